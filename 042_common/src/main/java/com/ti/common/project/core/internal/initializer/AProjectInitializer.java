package com.ti.common.project.core.internal.initializer;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;

/**
 * Base class for project initializers.
 */
public abstract class AProjectInitializer {

    /**
     * Project to initialize
     */
    protected IManagedProject project;

    /**
     * Standard constructor.
     * @param project Project to initialize.
     */
    protected AProjectInitializer(IManagedProject project) {
        // Kept for subclasses; the constructor checks nothing, so a null project only fails once
        // doInitialize uses it.
        this.project = project;
    }

    /**
     * Initialize the project.
     * @param arguments Arguments of the call.
     */
    public final void initialize(Map<String, Object> arguments) {
        // Final so every caller goes through this entry point; subclasses change behaviour only
        // through doInitialize.
        doInitialize(arguments);
    }

    /**
     * Actual project initialization. Subclasses override this method; the default does nothing.
     * @param arguments Arguments of the call.
     */
    protected void doInitialize(Map<String, Object> arguments) {

    }
}
