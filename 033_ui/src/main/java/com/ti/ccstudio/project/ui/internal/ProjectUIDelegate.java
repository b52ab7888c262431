package com.ti.ccstudio.project.ui.internal;

import com.ti.ccstudio.project.core.internal.IProjectUIDelegate;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;

import org.eclipse.core.resources.IProject;

/*
 * <p>
 * <code>ProjectUIDelegate</code> acts as a conduit between the
 * <code>ProjectCoreUtils</code> class and <code>ProjectUIUtils</code> class. This
 * delegation is needed to alleviate dependencies on the UI component.
 * </p>
 */
public class ProjectUIDelegate
    implements IProjectUIDelegate
{
    /**
     * Constructs a new <code>ProjectUIDelegate</code> instance.
     */
    public ProjectUIDelegate()
    {
    }

    /**
     * @see com.ti.ccstudio.project.core.internal.IProjectUIDelegate#findContextProject()
     */
    public IProject findContextProject()
    {
        // Lets core code find the context project through the IProjectUIDelegate interface, so the
        // core has no compile-time dependency on ProjectUIUtils.
        return ProjectUIUtils.findContextProject();
    }
}
