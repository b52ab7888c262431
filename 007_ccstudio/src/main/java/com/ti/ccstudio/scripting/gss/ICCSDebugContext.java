package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.system.ICpu;

/**
 * Interface representation of the CCS-specific debug context entity.
 */
public interface ICCSDebugContext extends IDebugContext {
    /**
     * Returns the reference of parent debug contexts for this entity.
     * 
     * @return A reference of parent debug contexts.
     */
    public ICCSDebugContexts getParentContainer();

    /**
     * Returns the CPU description behind this context.
     */
    public ICpu getCpuInfo();

    /**
     * Returns the qualified CPU name.
     * 
     * @param includeConfig
     *            Boolean to indicate if the target config path should be
     *            included in the cpu name.
     * @return The qualified CPU name.
     */
    public String getQualifiedCpuName(boolean includeConfig);

    /**
     * Sets the name of the project.
     * 
     * @param project
     *            The name of the project.
     */
    public void setProject(String project);

    /**
     * Returns the name of the project.
     * 
     * @return The name of the Project.
     */
    public String getProject();
}
