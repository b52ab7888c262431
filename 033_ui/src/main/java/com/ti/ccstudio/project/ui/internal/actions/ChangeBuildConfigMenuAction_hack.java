package com.ti.ccstudio.project.ui.internal.actions;

import org.eclipse.cdt.ui.actions.ChangeBuildConfigMenuAction;
import org.eclipse.jface.action.IAction;

/**
 * Creates ChangeConfigAction_hack items, which switch the active
 * configuration directly on the project description.
 */
public class ChangeBuildConfigMenuAction_hack extends ChangeBuildConfigMenuAction
{
    public ChangeBuildConfigMenuAction_hack()
    {

        super();
    }

    @Override
    protected IAction makeAction(String sName, StringBuffer builder, int accel)
    {

        // accel + 1 matches the offset used by the other menu subclasses.
        return new ChangeConfigAction_hack(fProjects, sName, builder.toString(), accel + 1);
    }
}
