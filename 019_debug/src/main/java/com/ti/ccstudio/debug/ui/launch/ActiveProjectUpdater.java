package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import java.text.MessageFormat;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class listens for project state events and updates the launch
 * config selection decorator
 * 
 */
public class ActiveProjectUpdater {
	
	/** The singleton instance */
	private static ActiveProjectUpdater inst = null;
	
	/** Simple reference to the last active project. May be null */
	private IProject project = null;
	
	/** The current active workbench window */
	private IWorkbenchWindow activeWindow = null;
	
	/**
	 * ISelectionListener for the active workbench window. We hold
	 * a reference to it so we can remove it from the window's selection service
	 * when necessary 
	 */
	private ISelectionListener selectionListener = null;

	public static synchronized ActiveProjectUpdater instance() {
		if (inst == null) {
			inst = new ActiveProjectUpdater();
		}
		return inst;
	}

	/**
	 * Refreshes the decorator when a project's active build configuration switches, since the
	 * decoration text names that configuration.
	 */
	class ProjectStateListener extends AProjectStateAdapter {

		@Override
		public void onActiveConfigurationChanged(
				final ICProjectDescription project,
				final ICConfigurationDescription newActiveConfiguration,
				final ICConfigurationDescription previousActiveConfiguration)
				throws CoreException {

			// Called even when the active configuration is unchanged; this guard skips the
			// redundant refresh.
			if (newActiveConfiguration.equals(previousActiveConfiguration)) {
				// nothing changed
				return;
			}

			// All decorator update operations need to be run from the UI thread
			Display display = PlatformUI.getWorkbench().getDisplay();
			if(display == null) {
				// The workbench is being shutdown or has not yet started
				return;
			}

			display.asyncExec(new Runnable() {
				public void run() {
					CCSLaunchSelectionDecorator.update();
				}
			});
		}
	}

	/** 
	 * Use {@link #instance()} to get the shared instance
	 */
	ActiveProjectUpdater() {
		// need to run from the UI thread
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// Window and selection listeners must be attached on the UI thread, so this is deferred;
		// the resource listener below is registered right away.
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				
				// Listen for changes to the active window and be sure to set that
				// window's ISelectionListener as the current selection listener
				onWindowActivated(workbench.getActiveWorkbenchWindow());
				
				workbench.addWindowListener(new IWindowListener() {
					public void windowOpened(IWorkbenchWindow window) {
					}
					public void windowClosed(IWorkbenchWindow window) {
					}
					public void windowDeactivated(IWorkbenchWindow window) {
					}
					public void windowActivated(IWorkbenchWindow window) {
						onWindowActivated(window);
					}
				});
			}
		});
		
		// We also need to know about projects being opened or closed, since
		// this may change the project the launch selection decorator shows
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IResourceChangeListener listener = new IResourceChangeListener(){
			public void resourceChanged(IResourceChangeEvent event) {
				// Only POST_CHANGE carries the delta being visited; other event types are ignored.
				if (event.getType() != IResourceChangeEvent.POST_CHANGE)
					return;
				try {
					event.getDelta().accept(new IResourceDeltaVisitor(){
					public boolean visit(IResourceDelta delta) {
						IResource res = delta.getResource();
						// Descending past the root reaches projects only; returning false for a
						// project stops the visit before its files.
						if (res.getType() == IResource.ROOT) {
							return true;
						} else if (res.getType() == IResource.PROJECT) {
							// Only a project being opened or closed triggers an update; both
							// outcomes refresh the selection the same way.
							if ((delta.getKind() == IResourceDelta.CHANGED) &&
								((delta.getFlags() & IResourceDelta.OPEN) != 0)) {
									if (((IProject)res).isOpen()) {
										updateSelection();
									} else {
										updateSelection();									
									}
							}
							return false;
						}
						return false;
					}});
				} catch (Exception e) {
				}
			}
		};
		workspace.addResourceChangeListener(listener);

		// Register a listener for project state events
		ProjectStateMonitor.INSTANCE.addListener(new ProjectStateListener());
	}

	/**
	 * The current workbench window has changed. All new commands will originate
	 * in this window
	 * @param window The new workbench window
	 */
	private void onWindowActivated(IWorkbenchWindow window) {
		// Activating the same window again keeps its existing listener instead of adding a
		// duplicate.
		if (activeWindow == window) {
			return;
		}
		
		if (activeWindow != null) {
			// Remove the set ISelectionListener
			ISelectionService ss = activeWindow.getSelectionService();
			// The listener is removed from the old window before the new one is stored, so only
			// the active window ever notifies.
			ss.removeSelectionListener(selectionListener);
			selectionListener = null;
		}
		
		activeWindow = window;
		if (window == null) {
			setLauchSelection(null);
		} else {
			
			ISelectionService ss = window.getSelectionService();
			
			setLauchSelection(ss.getSelection());

			// Listen for any selection changes from any part. The specific work required to handle
			// resource selection and special configurations is done in the LaunchableObject class.  
			selectionListener = new ISelectionListener() {
				public void selectionChanged(IWorkbenchPart part, ISelection selection) {
					// Determine the project associated with this selection
					// if any using the LaunchableObject class
					setLauchSelection(selection); 
				}
			};
			ss.addSelectionListener(selectionListener);
		}
	}

	private void setLauchSelection(ISelection selection){
		// activeWindow must be set before this call; when it is null, as it is on the null-window
		// path above, this dereference fails.
		IEditorPart activeEditor = activeWindow.getActivePage().getActiveEditor();
		IWorkbenchPart adtivePart = activeWindow.getActivePage().getActivePart();
		LaunchableObject lo = null;
		// When the active part is the editor, the project comes from the edited input rather than
		// the workbench selection.
		if(activeEditor == adtivePart){
			lo = new LaunchableObject(activeEditor);
		}else{
			lo = new LaunchableObject(selection);
		}
		setProject(lo.getProject());
	}
	
	/**
	 * Called when a notification is received that something has changed
	 * that may mean the decoration has changed. The decoration is run from the 
	 * UI thread, schedule the work now
	 */
	private void updateSelection() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if(display == null) {
			// The workbench is being shutdown or has not yet started
			return;
		}

		display.asyncExec(new Runnable() {
			public void run() {
				LaunchableObject lo = LaunchableObject.getLaunchableObject(activeWindow);
				setProject(lo.getProject());
			}
		});
	}

	/**
	 * Sets the active project
	 * @param newProject
	 */
	private void setProject(IProject newProject) {
		// Reference comparison; the decorator refreshes only when a different project object
		// becomes active.
		if (newProject == project) {
			return;
		}
		project = newProject;
		CCSLaunchSelectionDecorator.update();
	}
	
	/**
	 * @return whether the given element adapts to the active project
	 */
	public boolean matches(Object element) {
		// Elements that do not adapt to IProject never match, and nothing matches while there is
		// no active project.
		if (project != null) {
			IProject proj = Platform.getAdapterManager().getAdapter(element, IProject.class);
			if (proj != null) {
				return proj.equals(project);
			}
		}
		return false;
	}
	
	/**
	 * @return the decoration text for the given element if it adapts to the
	 *         active project, otherwise null
	 */
	public String getString(Object element) {
		if (project == null) {
			return null;
		}
		IProject proj = Platform.getAdapterManager().getAdapter(element, IProject.class);		
		if (proj == null) {
			return null;
		}
		if (!proj.equals(project)) {
			return null;
		}
		
		String buildConfigName = null;
		IManagedBuildInfo buildInfo = ProjectCoreUtils.getBuildInfo(project);
		if (buildInfo != null) {
			buildConfigName = buildInfo.getConfigurationName();
		}
		
		// Shows the build configuration name when one is known, otherwise the plain active label.
		if (buildConfigName != null) {
			return MessageFormat.format(
					CCSDebugUIMessages.CCSLaunchSelectionDecorator_active_config, 
					buildConfigName);
		}
		return CCSDebugUIMessages.CCSLaunchSelectionDecorator_active;
	}
}
