package com.ti.ccstudio.scripting.gss;

/**
 * Interface representation of debug contexts.
 */
public interface IDebugContexts {
    /**
     * Returns all the debug contexts associated with this container.
     * 
     * @return Array of debug context reference.
     */
    public IDebugContext[] getContexts();

    /**
     * Returns the name of launch configuration.
     * 
     * @return The launch configuration name.
     */
    public String getLaunchConfigName();

    /**
     * Finds the reference of IDebugContext for passed qualified CPU names.
     * 
     * @param qualifiedCpuNames
     *            The array of CPU names for which reference needs to be
     *            returned.
     * @return The array of IDebugContext references for specified CPU names.
     */
    public IDebugContext[] findDebugContext(String[] qualifiedCpuNames);
}
