/*
 * Command handler that builds the current structured selection incrementally through a CDT build
 * action whose shouldPerformResourcePruning always returns false.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import org.eclipse.cdt.internal.ui.cview.BuildGroup;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.handlers.HandlerUtil;

public class BuildProjectAction_hack extends AbstractHandler
{
    /**
     * Also installed by reflection in BuildActiveConfigMenuAction_hack, so the menu build and this
     * command skip pruning alike.
     */
    protected static class CCSBuildAction extends BuildGroup.CDTBuildAction
    {
        public CCSBuildAction(IShellProvider shellprov, int b)
        {

            super(shellprov, b);
        }

        @Override
        protected boolean shouldPerformResourcePruning()
        {

            return false;
        }

    }

    /**
     * Created on the first execute and reused after that, tied to the window that was active at
     * that time.
     */
    protected BuildAction delegate = null;

    public BuildProjectAction_hack()
    {

        super();
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {

        ISelection s1 = HandlerUtil.getCurrentSelection(event);

        // Selections that are not structured are ignored and nothing is built.
        if (!(s1 instanceof IStructuredSelection))
            return null;

        if (delegate == null)
        {
            delegate = new CCSBuildAction(HandlerUtil.getActiveWorkbenchWindow(event), IncrementalProjectBuilder.INCREMENTAL_BUILD);
        }

        // The selection is set again on each call, so the reused action always builds what is
        // selected now.
        delegate.selectionChanged((IStructuredSelection)s1);
        delegate.run();

        return null;
    }

}
