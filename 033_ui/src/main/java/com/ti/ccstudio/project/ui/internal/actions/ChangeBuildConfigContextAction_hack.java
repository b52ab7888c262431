/*
 * Context menu whose items switch the active configuration through ChangeConfigAction_hack.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import org.eclipse.cdt.ui.actions.ChangeBuildConfigContextAction;
import org.eclipse.jface.action.IAction;

/**
 * Subclassed for the same reason as ChangeBuildConfigMenuAction_hack
 */
public class ChangeBuildConfigContextAction_hack extends ChangeBuildConfigContextAction
{
    public ChangeBuildConfigContextAction_hack()
    {

        super();
    }

    @Override
    protected IAction makeAction(String sName, StringBuffer builder, int accel)
    {

        // Each item carries the current project set and the name of the configuration it
        // activates.
        return new ChangeConfigAction_hack(fProjects, sName, builder.toString(), accel + 1);
    }

}
