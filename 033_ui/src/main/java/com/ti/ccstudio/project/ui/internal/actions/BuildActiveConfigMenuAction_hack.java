/*
 * Gives the "build active configuration" menu items that first switch the selected projects to a
 * configuration and then run an incremental build through a build action whose resource pruning is
 * turned off. init swaps that build action into the superclass's private field by reflection, and
 * makeAction reads the same field back for every item it creates. Items made before init carry
 * whatever build action the superclass holds.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.lang.reflect.Field;
import java.util.HashSet;

import org.eclipse.cdt.ui.actions.BuildActiveConfigMenuAction;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.BuildAction;

public class BuildActiveConfigMenuAction_hack extends BuildActiveConfigMenuAction
{
    /**
     * Menu item that does the configuration switch of its superclass and then builds the same
     * project set.
     */
    private static class BuildConfigAction_hack extends ChangeConfigAction_hack
    {
        private BuildAction buildAction = null;

        public BuildConfigAction_hack(HashSet<IProject> projects, String configName, String displayName, int accel, BuildAction builder)
        {

            super(projects, configName, displayName, accel);
            this.buildAction = builder;
        }

        @Override
        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.action.Action#run()
         */
        public void run()
        {

            // Switching first means the build that follows runs against the configuration that was
            // just activated.
            super.run();
            // The build action works on its current selection, so the projects this item was made
            // for are handed to it as a structured selection before run.
            buildAction.selectionChanged(new StructuredSelection(fProjects.toArray()));
            buildAction.run();
        }

    }

    public BuildActiveConfigMenuAction_hack()
    {

        super();
    }

    @Override
    /**
     * Replaces the private build action of the superclass with one that
     * skips resource pruning.
     */
    public void init(IWorkbenchWindow window)
    {

        super.init(window);
        try
        {
            // The field is private to the CDT superclass and is looked up by its exact name; if it
            // cannot be found, getDeclaredField throws and the superclass keeps its own action.
            Field f = BuildActiveConfigMenuAction.class.getDeclaredField("buildaction");
            f.setAccessible(true);
            // The replacement uses the workbench window as shell provider and performs
            // INCREMENTAL_BUILD, the same as the command handler in BuildProjectAction_hack.
            f.set(this, new BuildProjectAction_hack.CCSBuildAction(window, IncrementalProjectBuilder.INCREMENTAL_BUILD));
        }
        catch (Exception x)
        {
            // Failures are only logged, and the menu goes on with the superclass's build action.
            ProjectUIPlugin.log(x);
        }
    }

    @Override
    protected IAction makeAction(String sName, StringBuffer builder, int accel)
    {

        try
        {
            // Reads back the field that init wrote, so all items share one build action instance.
            Field f = BuildActiveConfigMenuAction.class.getDeclaredField("buildaction");
            f.setAccessible(true);
            BuildAction buildAction = (BuildAction)f.get(this);
            return new BuildConfigAction_hack(fProjects, sName, builder.toString(), accel + 1, buildAction);
        }
        catch (Exception x)
        {
            ProjectUIPlugin.log(x);
        }
        // Reached only when reflection failed; the item is then created by the superclass instead.
        return super.makeAction(sName, builder, accel);
    }
}
