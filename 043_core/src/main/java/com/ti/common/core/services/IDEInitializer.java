package com.ti.common.core.services;

import com.ti.common.core.internal.headless.Initialize;

/**
 * Class that provides a startup function for the IDE before it truly starts.
 * 
 * There is no UI interaction here for the user so you should NOT be trying to do 
 * UI interaction here (imports, etc.).
 * 
 */
public class IDEInitializer
{
    /**
     * The singleton instance of this class.
     */
    public static final IDEInitializer INSTANCE = new IDEInitializer();

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private IDEInitializer()
    {
    }

    /**
     * Run the initializer with the specified profile tag.
     * 
     * @param profileTag
     *            The profile tag (could be null)
     */
    public void run(final String profileTag)
    {
        String args[] = new String[] {};

        // With no profile tag the initializer runs with an empty argument list, never a null one.
        if (profileTag != null)
        {
            // The tag is passed as a flag and value pair in the same form as a command-line
            // option.
            args = new String[] { "-ccs.profileTag", profileTag };
        }

        new Initialize().run(args);
    }
}
