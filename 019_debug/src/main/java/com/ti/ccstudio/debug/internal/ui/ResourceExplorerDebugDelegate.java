/*
 * Serves the resource explorer's debug delegate interface. It can launch a workspace project by
 * name, list the projects that pass the CCS project check, and list those that have a live launch.
 * It also passes launch-manager events on to its own ILaunchListener list. One shared
 * ILaunchesListener2 is registered with the launch manager when the first listener is added, and
 * it is removed when the list becomes empty.
 */
package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.resource.explorer.IDebugDelegate;
import com.ti.ccstudio.resource.explorer.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Lets the resource explorer debug CCS projects and query the imported
 * and launched projects.
 */
public class ResourceExplorerDebugDelegate implements IDebugDelegate {


    public ResourceExplorerDebugDelegate() {
        super();
    }

    /**
     * Searches the workspace for a project with exactly this name and launches the first match
     * through CCSLauncher as a one-item selection. If no name matches, an error dialog is shown
     * instead.
     */
    public void debugProject(String projectName) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
                .getProjects();
        for (IProject project : projects) {
            if (project.getName().equals(projectName)) {
                CCSLauncher.launch(new StructuredSelection(project));
                return;
            }
        }
        showError(CCSDebugUIMessages.CCSDebugLauncher_launch_project, Messages.Delegate_ProjectNotExist);
    }

    /**
     * A launch counts when it is not terminated and its launch configuration has the same name as
     * an imported project. The match is made on the configuration name, not on the project itself.
     * Two live launches with the same configuration name add that name twice. An exception from
     * one launch is swallowed so the scan goes on.
     */
    public String[] getLaunchedProjects() {
        List<String> launchedProjects = new ArrayList<String>();
        ILaunch launches[] = DebugPlugin.getDefault().getLaunchManager().getLaunches();
        for (ILaunch launch : launches) {
            try {
                if (!launch.isTerminated()) {
                    ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
                    if (launchConfig != null) {
                        String name = launchConfig.getName();
                        for (String project : getImportedProjects()){
                            if (project.equals(name)) {
                                launchedProjects.add(project);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return launchedProjects.toArray(new String[0]);
    }

    /**
     * Keeps only the projects that ProjectCoreUtils.isCCSProject accepts, in workspace order.
     */
    public String[] getImportedProjects(){
        List<String> names = new ArrayList<String>();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
                .getProjects();

        for (IProject project : projects) {
            if (ProjectCoreUtils.isCCSProject(project))
                names.add(project.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * SWT dialogs must open on the UI thread. syncExec makes the caller wait until the dialog has
     * been closed.
     */
    private void showError(final String title, final String message)
    {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                MessageDialog.openError(window.getShell(), title, message);
            }
        });
    }

    /**
     * Both fields are guarded by this object's lock. Because onLaunchChanged is synchronized too,
     * notifications cannot overlap with adding or removing listeners.
     */
    private List<ILaunchListener> listeners = new ArrayList<ILaunchListener>();
    private ILaunchesListener2 debugLaunchListener;

    /**
     * Each call is wrapped in its own try block, so a listener that throws does not stop the
     * others or the launch manager's dispatch.
     */
    private synchronized void onLaunchChanged() {
        for (ILaunchListener listener : listeners) {
            try {
                listener.onLaunchChanged();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * The first call creates the adapter and registers it, and it sends all four launch events to
     * onLaunchChanged. Later calls reuse it. A listener added twice is notified twice.
     */
    public synchronized void addLaunchListener(ILaunchListener listener) {
        if (debugLaunchListener == null) {
            debugLaunchListener = new ILaunchesListener2() {
                public void launchesRemoved(ILaunch[] launches) {
                    onLaunchChanged();
                }

                public void launchesChanged(ILaunch[] launches) {
                    onLaunchChanged();
                }

                public void launchesAdded(ILaunch[] launches) {
                    onLaunchChanged();
                }

                public void launchesTerminated(ILaunch[] launches) {
                    onLaunchChanged();
                }
            };
            DebugPlugin.getDefault().getLaunchManager().addLaunchListener(debugLaunchListener);
        }

        listeners.add(listener);
    }

    /**
     * When the last listener is removed, the adapter is unregistered and cleared, so the next add
     * registers a new one.
     */
    public synchronized void removeLaunchListener(ILaunchListener listener) {
        listeners.remove(listener);
        if (listeners.size() == 0) {
            DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(debugLaunchListener);
            debugLaunchListener = null;
        }
    }
}
