/*
 * Switches each project in its set to the configuration whose name it was created with.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import java.util.HashSet;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.ui.actions.ChangeConfigAction;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

class ChangeConfigAction_hack extends ChangeConfigAction
{
    /**
     * Kept separately because run matches configurations by this name, while the menu shows the
     * display name.
     */
    private String fConfigName = null;

    public ChangeConfigAction_hack(HashSet<IProject> projects, String configName, String displayName, int accel)
    {

        super(projects, configName, displayName, accel);
        fConfigName = configName;
    }

    @Override
    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run()
    {

        // This is a modified version of the original CDT
        // code. The matching configuration is activated directly
        // on the project description, which is then stored.
        for (IProject p : fProjects)
        {
            ICProjectDescription prjd = CoreModel.getDefault().getProjectDescription(p);
            boolean changed = false;
            // Names are compared exactly and only the first match is activated; a project without
            // that name is neither changed nor stored.
            for (ICConfigurationDescription c : prjd.getConfigurations())
            {
                if (c.getName().equals(fConfigName))
                {
                    c.setActive();
                    changed = true;
                    break;
                }
            }

            if (changed)
            {
                try
                {
                    // Storing the description is what makes the new active configuration take
                    // effect; on a CoreException that project stays as it was and the loop moves
                    // on to the next project.
                    CProjectDescriptionManager.getInstance().setProjectDescription(p, prjd, 2, null);
                }
                catch (CoreException e)
                {
                }
            }
        }
    }
}
