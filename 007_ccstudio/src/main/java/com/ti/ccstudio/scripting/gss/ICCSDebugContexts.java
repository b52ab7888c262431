package com.ti.ccstudio.scripting.gss;

import org.eclipse.core.runtime.IPath;

/**
 * Interface representation of the CCS-specific debug contexts.
 */
public interface ICCSDebugContexts extends IDebugContexts {
    /**
     * Returns the target config file path associated with this debug contexts.
     * 
     * @return A reference to the instance of target configuration file path.
     */
    public IPath getTargetConfigPath();

    /**
     * Returns the path of the initialization script tied to these contexts.
     */
    public IPath getInitScriptPath();

    /**
     * Returns all of the debug contexts, including that from a GEL initialized
     * cpu that does not have a debug license.
     * 
     * @return An array of debug contexts.
     */
    public ICCSDebugContext[] getNonDebuggableAndDebuggableContexts();

    /**
     * Returns only the debug contexts that can be debugged on, i.e., it
     * excludes the cpus that are initialized and do not have a debug license.
     * For multicore cpu types, not available cpus are also excluded.
     * 
     * @return An array of debug contexts.
     */
    public ICCSDebugContext[] getContexts();
}
