package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Denotes a node of the execution hierarchy.
 */
public interface IExecutionNodeDMContext extends IDMContext
{
    /**
     * The containing group, which may be changed later through setGroup.
     */
    IVurtualDMContainer getGroup();

    void setGroup(IVurtualDMContainer parent);

    boolean isVisible();

    void setVisible(boolean b);

}
