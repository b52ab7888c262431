/*
 * Tracks which CDT projects the IDE handles through their lifecycle (created, imported, loaded,
 * unloaded, built, configuration changed) and forwards each transition to project state listeners.
 * Two workspace listeners registered by initialize() feed it: a CDT project description listener
 * and a resource change listener. They share the sets of loaded projects, projects queued as newly
 * created, and failed imports. A project whose active configuration moves off a default
 * configuration is queued at APPLIED and reported as created at the next PRE_BUILD. An import
 * vetoed at POST_CHANGE is deleted at PRE_BUILD. Threads can block in ensureIsLoaded() until a
 * handler adds the project to the loaded set and calls notifyAll().
 */
package com.ti.common.project.core.internal.events;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.events.NotificationManager;
import org.eclipse.core.internal.events.ResourceChangeListenerList;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Class for monitoring project states and
 * notifying additional listeners.
 */
public class ProjectStateMonitor {

	//operation visitor interface
	private static interface IListenerVisitor {
		/**
		 * Wraps one listener callback so notifyListeners() can run the same event against every
		 * registered listener.
		 */
		public void visit(IProjectStateListener l) throws CoreException;
	}
	

	//singleton instance
	public final static ProjectStateMonitor INSTANCE = new ProjectStateMonitor();

	
	/**
	 * Construct new project state monitor.
	 */
	private ProjectStateMonitor() {
		// The singleton is built when the class loads, so this tracing listener is added only if
		// the flag is already set then. The call works here even though the listeners field is
		// declared below, because Java runs instance field initializers before the constructor
		// body.
		if (CommonProjectCoreTracing.TRACE__PROJECT_STATE) {
			addListener(new IProjectStateListener() {
				@Override public void onProjectCreated(ICProjectDescription project) {
					System.out.println(MessageFormat.format("onProjectCreated() : {0}", project.getProject().getName()));
				}
				@Override public void onProjectImported(ICProjectDescription project) {
					System.out.println(MessageFormat.format("onProjectImported() : {0}", project.getProject().getName()));
				}
				@Override public void onProjectLoaded(ICProjectDescription project) {
					System.out.println(MessageFormat.format("onProjectLoaded() : {0}", project.getProject().getName()));
				}
				@Override public void onProjectUnloaded(IProject project) {
					System.out.println(MessageFormat.format("onProjectUnloaded() : {0}", project.getName()));
				}
				@Override public void onProjectBuild_Pre(ICProjectDescription project, int buildKind) {
					System.out.println(MessageFormat.format("onProjectBuild_Pre() : {0}", project.getProject().getName()));
				}
				@Override public void onProjectBuild_Post(ICProjectDescription project, int buildKind) {
					System.out.println(MessageFormat.format("onProjectBuild_Post() : {0}", project.getProject().getName()));	
				}
				@Override public void onConfigurationModified(ICProjectDescription project, ICConfigurationDescription configuration) {
					System.out.println(MessageFormat.format("onConfigurationModified() : {0} : {1}", project.getProject().getName(), configuration.getName()));				
				}
				@Override public void onActiveConfigurationChanged(ICProjectDescription project, ICConfigurationDescription newActiveConfiguration, ICConfigurationDescription previousActiveConfiguration) {
					// Prints the previous configuration before the new one, which is the reverse
					// of the callback's argument order.
					System.out.println(MessageFormat.format("onActiveConfigurationChanged() : {0} : {1} -> {2}", project.getProject().getName(), previousActiveConfiguration.getName(), newActiveConfiguration.getName()));				
				}
				@Override public void onCustomEvent(String eventId, IProject project) {
					System.out.println(MessageFormat.format("onCustomEvent() : {0} : {1}", eventId, project.getName()));
				}
			});	
		}
	}
	
	
	//set of projects created in registered handlers queue
	private final Set<IProject> projectCreationQueue = new HashSet<IProject>(); 
	
	//set of loaded projects (imported and created)
	private final Set<IProject> loadedProjects = new HashSet<IProject>();
	
	
	//map of projects failed import by reason string
	private final Map<IProject, String> projectsFailedImport = new HashMap<IProject, String>();
	
	
	//other additional listeners
	private final Set<IProjectStateListener> listeners = new LinkedHashSet<IProjectStateListener>();
	

	
	/* [01] Management
	 ***********************************************************************/
	
	//fields
	private boolean isInitialized;
	/**
	 * Set by initialize() and cleared by dispose(), which uses them to deregister from the
	 * workspace and CoreModel.
	 */
	private ProjectDescriptionListener projectDescriptionListener;
	private ResourceChangeListener resourceChangeListener;
	
	
	/**
	 * Initialize project state monitor.
	 */
	public synchronized void initialize() {
		// initialize() is synchronized and guarded by this flag, so repeated calls register each
		// listener only once.
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		
		//register project description listener 
		CoreModel.getDefault().addCProjectDescriptionListener(
			projectDescriptionListener = new ProjectDescriptionListener(),
			CProjectDescriptionEvent.LOADED | CProjectDescriptionEvent.ABOUT_TO_APPLY | CProjectDescriptionEvent.APPLIED
		);
		
		//register resource change listener
		ResourcesPlugin.getWorkspace().addResourceChangeListener( 
			resourceChangeListener = new ResourceChangeListener(),
			IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_BUILD | IResourceChangeEvent.POST_BUILD | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE
		);
		
		//move the resource change listener to the front of the workspace listener list
		try {
			// Reaches into the workspace's internal notification manager by reflection so this
			// listener is notified before the others already registered. Without the move it would
			// run after them in registration order.
			Workspace workspace = (Workspace)ResourcesPlugin.getWorkspace();
			NotificationManager nm = workspace.getNotificationManager();
			Field f_nmListeners = NotificationManager.class.getDeclaredField("listeners");
			f_nmListeners.setAccessible(true);
			// Locking the list object keeps the workspace from changing the entries while they are
			// reordered in place.
			ResourceChangeListenerList rcll = (ResourceChangeListenerList)f_nmListeners.get(nm);
			synchronized (rcll) {
				Field f_rcllListeners = ResourceChangeListenerList.class.getDeclaredField("listeners");
				f_rcllListeners.setAccessible(true);
				// Newer workspaces keep the entries in a copy-on-write list instead of an array.
				Object entries = f_rcllListeners.get(rcll);
				// When the field holds an array, the cast keeps the same array object, so the
				// shifts below change the workspace's own array. When it holds a list, toArray()
				// gives a copy used only to find the index, and the list itself is edited.
				Object[] listeners = entries instanceof java.util.List ? ((java.util.List<?>)entries).toArray() : (Object[])entries;
				// Treats the first nested class of the list type as the entry type, whose
				// "listener" field holds the registered listener object.
				Class<?> c_ListenerEntry = ResourceChangeListenerList.class.getDeclaredClasses()[0];
				Field f_listener = c_ListenerEntry.getDeclaredField("listener");
				f_listener.setAccessible(true);
				for (int i = 0; i < listeners.length; ++i) {
					IResourceChangeListener listener = (IResourceChangeListener)f_listener.get(listeners[i]);
					// The match is by identity against the instance registered just above.
					if (listener == resourceChangeListener) {
						Object temp = listeners[i];
						// For a list, removing at i and inserting at 0 moves the entry to the
						// front and shifts the entries that were before it back by one.
						if (entries instanceof java.util.List) {
							@SuppressWarnings("unchecked")
							java.util.List<Object> list = (java.util.List<Object>)entries;
							list.remove(i);
							list.add(0, temp);
							break;
						}
						// Shifts entries 0..i-1 up by one, then puts the match at 0. Example: [A,
						// B, R] with R at 2 becomes [A, A, B], then [R, A, B].
						System.arraycopy(listeners, 0, listeners, 1, i);
						listeners[0] = temp;
						break;
					}
				}
			}
		} catch (Exception x) {
			// Any reflection failure, such as a missing field, is only logged. The listener then
			// stays registered at its original position and still receives events.
			CommonProjectCorePlugin.log(x);
		}
	}
	
	
	/**
	 * Dispose project state monitor.
	 */
	public void dispose() {
		// The null checks make dispose() a no-op when initialize() never ran or dispose() already
		// ran.
		if (resourceChangeListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
			resourceChangeListener = null;
		}
		if (projectDescriptionListener != null) {
			CoreModel.getDefault().removeCProjectDescriptionListener(projectDescriptionListener);
			projectDescriptionListener = null;
		}
	}
	
	
	
	/* [02] State Realization API
	 ***********************************************************************/

	/**
	 * Check if specified project is loaded. 
	 * @param project checked project
	 * @return {@code true} if project is loaded
	 */
	public boolean isLoaded(IProject project) {
		// Reads under the same lock that the event handlers hold when they change the set.
		synchronized (loadedProjects) {
			return loadedProjects.contains(project);
		}
	}
	
	
	/**
	 * Wait until specified project is loaded or the timeout expires.
	 * @param project checked project
	 * @param timeout timeout in milliseconds
	 * @return {@code true} if project is loaded
	 */
	public boolean ensureIsLoaded(IProject project, long timeout) {
		// The check and the wait share this monitor, so a notifyAll() from a handler cannot slip
		// in between them and be missed.
		synchronized (loadedProjects) {
			if (loadedProjects.contains(project)) {
				return true;
			}
			//wait for notification
			long start = System.currentTimeMillis();
			while (true) {
				// The time elapsed since the first wait is checked before each wait, so a timeout
				// of zero or less returns false at once.
				long time = System.currentTimeMillis() - start;
				if (time >= timeout) {
					return false;
				}
				try {
					// wait() releases the lock until a handler calls notifyAll(), which happens on
					// load, unload, or after the timeout. Unloads also wake waiters, so the loop
					// checks the set again after each wake-up.
					loadedProjects.wait(timeout);
				} catch (InterruptedException x) {
					return false;
				}
				// An interrupt returns false above instead of looping again.
				if (loadedProjects.contains(project)) {
					return true;
				}
			}
		}
	}
	
	
	
	/* [03] Listener Management API
	 ***********************************************************************/
	
	/**
	 * Register additional project listener.
	 */
	public void addListener(IProjectStateListener l) {
		// The set is a LinkedHashSet, so listeners are called in the order they were added, and
		// adding a listener that is already present has no effect.
		synchronized (listeners) {
			listeners.add(l);
		}
	}
	
	
	/**
	 * Deregister additional project listener.
	 */
	public void removeListener(IProjectStateListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	
	
	/* [04] Custom Events API
	 ***********************************************************************/
	
	/**
	 * Fire custom project event.
	 * @param eventId event ID
	 * @param project event project
	 */
	public void fireCustomEvent(final String eventId, final IProject project) {
		// Runs through the same path as lifecycle events, so plugin listeners are called first.
		// Nothing is delivered when the project is null.
		notifyListeners(new IListenerVisitor() {
			@Override public void visit(IProjectStateListener l) throws CoreException {
				l.onCustomEvent(eventId, project);
			}
		}, project);
	}

	
	
	/* [05] Project Description Listener
	 ***********************************************************************/

	/*
	 * Project description listener.
	 */
	private class ProjectDescriptionListener implements ICProjectDescriptionListener {
		/**
		 * Events for projects the IDE services do not handle are ignored, as are events for
		 * projects whose import an interceptor has already rejected; those are left for deletion
		 * at PRE_BUILD.
		 */
		public void handleEvent(CProjectDescriptionEvent event) {
			IProject project = event.getProject();
			if (!CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
				return;
			}
			if (projectsFailedImport.containsKey(project)) {
				return;
			}
			
			//project description loaded
			if (event.getEventType() == CProjectDescriptionEvent.LOADED) {
				final ICProjectDescription newProjectDesc = event.getNewCProjectDescription();
				
				//close managed projects without a project type
				IManagedProject managedProject = CTIProjectCoreUtils.getManagedProject(project);
				// A managed project with no project type is closed and not marked as loaded. A
				// failed close is ignored, and no listener is notified either way.
				if (managedProject != null && managedProject.getProjectType() == null) {
					try {
						project.close(null);
					} catch (CoreException x) {
						//skip
					}
					return;
				}
				
				//initialize Eclipse project description for CDT project
				List<String> configNames = new LinkedList<String>();
				// Copies the CDT configuration names and the active configuration into the Eclipse
				// project description so the two models list the same build configurations.
				for (ICConfigurationDescription cConfigurationDescription : newProjectDesc.getConfigurations()) {
					configNames.add(cConfigurationDescription.getName());
				}
				Project eProject = (Project)project;
				IProjectDescription projectDescription = eProject.internalGetDescription();
				projectDescription.setBuildConfigs(configNames.toArray(new String[configNames.size()]));
				projectDescription.setActiveBuildConfig(newProjectDesc.getActiveConfiguration().getName());
												
				//add project to set of loaded projects
				synchronized (loadedProjects) {
					// Marking the project loaded and calling notifyAll() happen together under the
					// lock, so isLoaded() turns true before the deferred onProjectLoaded callback
					// runs.
					loadedProjects.add(project);
					loadedProjects.notifyAll();
				}
				
				//notify listeners once the IDE services are ready
				CommonCorePlugin.getDefault().getIDEServices().runWhenReady(new Runnable() {
					@Override
					public void run() {
						// Runs later through runWhenReady, possibly on another thread. The final
						// description and project captured here are the values from this event.
						notifyListeners(new IListenerVisitor() {
							@Override public void visit(IProjectStateListener l) throws CoreException {
								l.onProjectLoaded(newProjectDesc);
							}
						}, project);
					}
				});
			}
			
			//about to apply (active configuration may be changing)
			else if (event.getEventType() == CProjectDescriptionEvent.ABOUT_TO_APPLY) {
				ICProjectDescription newProjectDesc = event.getNewCProjectDescription();
				ICConfigurationDescription newConfigurationDesc = newProjectDesc.getActiveConfiguration();

				// The Eclipse build configurations are refreshed only when the active
				// configuration ID differs. A change that keeps the same active ID leaves them
				// alone here.
				ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
				ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
				
				//also update synchronized Eclipse project description
				if (!newConfigurationDesc.getId().equals(oldConfigurationDesc.getId())) {
					List<String> configNames = new LinkedList<String>();
					for (ICConfigurationDescription cConfigurationDescription : newProjectDesc.getConfigurations()) {
						configNames.add(cConfigurationDescription.getName());
					}
					Project eProject = (Project)project;
					IProjectDescription projectDescription = eProject.internalGetDescription();
					projectDescription.setBuildConfigs(configNames.toArray(new String[configNames.size()]));
					projectDescription.setActiveBuildConfig(newConfigurationDesc.getName());
				}
			}
			
			//project applied
			else if (event.getEventType() == CProjectDescriptionEvent.APPLIED) {
				// The three branches below are exclusive. A project still being created only gets
				// queued, so no configuration-changed or modified event is sent for that apply.
				ICProjectDescription appliedProjectDesc = event.getAppliedCProjectDescription();
				ICConfigurationDescription appliedConfigurationDesc = appliedProjectDesc.getActiveConfiguration();

				ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
				ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();

				//check special condition that correlates to project creation
				if (isProjectStillCreating(event)) {
					// The project stays queued until the PRE_BUILD handler takes it out and
					// reports it as created.
					projectCreationQueue.add(project);
				}
				
				//changing the active configuration
				else if (!appliedConfigurationDesc.getId().equals(oldConfigurationDesc.getId())) {
					// Fires only when the active configuration ID differs between the old and
					// applied descriptions.
					notifyListeners(new IListenerVisitor() {
						@Override public void visit(IProjectStateListener l) throws CoreException {
							l.onActiveConfigurationChanged(appliedProjectDesc, appliedConfigurationDesc, oldConfigurationDesc);
						}
					}, appliedProjectDesc.getProject());
				}
				
				//updating the active configuration
				else if (appliedConfigurationDesc.isModified()) {
					// Fires only when the active configuration is unchanged but reports it has
					// been modified.
					notifyListeners(new IListenerVisitor() {
						@Override public void visit(IProjectStateListener l) throws CoreException {
							l.onConfigurationModified(appliedProjectDesc, appliedConfigurationDesc);
						}
					}, appliedProjectDesc.getProject());
				}
			}
		}
		
		//check if we are in the middle of project creation (active configuration switches away from the default one)
		private boolean isProjectStillCreating(CProjectDescriptionEvent event) {
			// Returns true only when the active configuration ID changes from one starting with
			// the CDT default-config prefix to one without it. Example: old
			// "org.eclipse.cdt.core.default.config.1" and applied "app.debug" gives true, while
			// "app.debug" to "app.release" gives false.
			ICProjectDescription appliedProjectDesc = event.getAppliedCProjectDescription();
			ICConfigurationDescription appliedConfigurationDesc = appliedProjectDesc.getActiveConfiguration();
			ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
			ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
			if (!appliedConfigurationDesc.getId().equals(oldConfigurationDesc.getId())) {
				String oldCfgId = oldConfigurationDesc.getId();
				String appliedCfgId = appliedConfigurationDesc.getId();
				if (oldCfgId.startsWith("org.eclipse.cdt.core.default.config") && !appliedCfgId.startsWith("org.eclipse.cdt.core.default.config")) {
					return true;
				}
			}
			return false;
		}
	}

	
	
	/* [06] Resource Change Listener
	 ***********************************************************************/
	
	/*
	 * Resource change listener.
	 */
	private class ResourceChangeListener implements IResourceChangeListener { 

		/**
		 * Buckets the projects in the event, deletes rejected imports on PRE_BUILD, then handles
		 * the affected projects in the order the workspace computes for them, by event type.
		 */
		public void resourceChanged(IResourceChangeEvent event) {
			
			//collect affected projects
			Set<IProject> allAffectedProjects = new LinkedHashSet<IProject>();
			// The added and moved sets are filled only when the event source is the workspace and
			// the delta is walked.
			final Set<IProject> addedProjects = new LinkedHashSet<IProject>();
			Set<IProject> movedProjects = new LinkedHashSet<IProject>();
			Set<IProject> failedProjects = new LinkedHashSet<IProject>();
			collectAffectedProjects(event, allAffectedProjects, addedProjects, movedProjects, failedProjects);
			
			//DELETE failed projects
			if (!failedProjects.isEmpty() && event.getType() == IResourceChangeEvent.PRE_BUILD) {
				for (IProject failedProject : failedProjects) {
					// Removing the entry returns the reason an interceptor gave, so it can be
					// logged. After that, later events for the project are no longer dropped as a
					// failed import.
					String error = projectsFailedImport.remove(failedProject); 
					CommonProjectCorePlugin.log(NLS.bind(CommonProjectCoreMessages.projectStateMonitor_msg_importFailed, failedProject.getName(), error), null);
					try {
						// The flag value is passed through unchanged to IResource.delete. A failed
						// delete is only logged.
						failedProject.delete(8, null);
					} catch (CoreException x) {
						CommonProjectCorePlugin.log(x);
					}
				}
			}
			
			//no need to proceed if no affected projects found
			if (allAffectedProjects.isEmpty()) {
				return;
			}

			//create ordered set of affected projects
			IWorkspace.ProjectOrder order = ResourcesPlugin.getWorkspace().computeProjectOrder(allAffectedProjects.toArray(new IProject[allAffectedProjects.size()]));
			
			//PRE-IMPORT
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				// POST_CHANGE comes before the build events, so interceptors can veto an import
				// before the PRE_BUILD handler would report it as imported.
				for (final IProject project : order.projects) {
					
					//determine whether the project is on creation queue, added, moved 
					boolean isNewlyCreatedProject = projectCreationQueue.contains(project);
					boolean isAddedProject = addedProjects.contains(project);
					boolean isMovedProject = movedProjects.contains(project);
					// A project counts as an import only if it was added but is neither queued as
					// newly created nor moved from another location.
					if (isAddedProject) {
						if (!isNewlyCreatedProject && !isMovedProject) {
							
							//let interceptors decide whether the import fails
							notifyListeners(new IListenerVisitor() {
								@Override public void visit(IProjectStateListener l) throws CoreException {
									if (l instanceof IProjectEventInterceptor) {
										// A non-null return rejects the import. The recorded
										// reason makes both listeners skip the project, and the
										// PRE_BUILD handler deletes it.
										String err = ((IProjectEventInterceptor)l).onProjectImportIntercepted(project);
										if (err != null) {
											projectsFailedImport.put(project, err);
										}
									}
								}
							}, project);
						}
					}
				}
			}
			
			//PRE-PROJECT CLOSE / PRE-PROJECT DELETE
			else if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE) {
				for (final IProject project : order.projects) {
					
					//project unloaded
					synchronized (loadedProjects) {
						// Removed before listeners are told about the unload, so isLoaded() is
						// already false inside onProjectUnloaded. Waiters are woken but find the
						// project still missing.
						loadedProjects.remove(project);
						loadedProjects.notifyAll();
					}
					
					//notify listeners
					notifyListeners(new IListenerVisitor() {
						@Override public void visit(IProjectStateListener l) throws CoreException {
							l.onProjectUnloaded(project);
						}
					}, project);
				}
			}

			//PROJECT PRE-BUILD
			else if (event.getType() == IResourceChangeEvent.PRE_BUILD) {
				
				//force core settings update of loaded projects
				if (event.getBuildKind() != IncrementalProjectBuilder.AUTO_BUILD || ResourcesPlugin.getWorkspace().isAutoBuilding()) {
					// Core settings are refreshed for any explicit build, and for an auto-build
					// only while workspace auto-building is on. Any exception skips the remaining
					// projects without logging.
					try {
						for (IProject project : order.projects) {
							if (isLoaded(project)) {
								ManagedBuildManager.updateCoreSettings(project, null, true);
							}
						}
					} catch (Exception x) {
						//pass
					}
				}
				
				
				//process each affected managed project
				for (final IProject project : order.projects) {
					// Projects without a CDT project description get no lifecycle or pre-build
					// callbacks.
					final ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project);
					if (projectDesc == null) {
						continue;
					}
					
					//determine whether the project is on creation queue, added, moved 
					boolean isNewlyCreatedProject = projectCreationQueue.remove(project);
					boolean isAddedProject = addedProjects.contains(project);
					boolean isMovedProject = movedProjects.contains(project);
					if (isAddedProject) {
						// Imported projects are not added to the loaded set here; the description
						// LOADED handler does that. Created or moved projects are marked loaded
						// here, then reported as loaded and, if created, as created.
						if (!isNewlyCreatedProject && !isMovedProject) {
							//IMPORTED
							notifyListeners(new IListenerVisitor() {
								@Override public void visit(IProjectStateListener l) throws CoreException {
									l.onProjectImported(projectDesc);
								}
							}, project);
						} else {
							//LOADED
							synchronized (loadedProjects) {
								loadedProjects.add(project);
								loadedProjects.notifyAll();
							}
							notifyListeners(new IListenerVisitor() {
								@Override public void visit(IProjectStateListener l) throws CoreException {
									l.onProjectLoaded(projectDesc);
								}
							}, project);
							//CREATED
							if (isNewlyCreatedProject) {
								notifyListeners(new IListenerVisitor() {
									@Override public void visit(IProjectStateListener l) throws CoreException {
										l.onProjectCreated(projectDesc);
									}
								}, project);
							}
						}
					}
					//PRE-BUILD
					notifyListeners(new IListenerVisitor() {
						// Sent for every project with a CDT description, after any import, load,
						// or create callback for the same project in this event.
						@Override public void visit(IProjectStateListener l) throws CoreException {
							l.onProjectBuild_Pre(projectDesc, event.getBuildKind());
						}
					}, project);
				}
			}
			
			//POST-BUILD
			else if (event.getType() == IResourceChangeEvent.POST_BUILD) {
				// Like pre-build, only projects with a CDT description are reported.
				for (final IProject project : order.projects) {
					final ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project);
					if (projectDesc == null) {
						continue;
					}
					notifyListeners(new IListenerVisitor() {
						@Override public void visit(IProjectStateListener l) throws CoreException {
							l.onProjectBuild_Post(projectDesc, event.getBuildKind());
						}
					}, project);
				}
			}
		}
		
		/*
		 * Collects affected projects from supplied resource change event 
		 */
		private void collectAffectedProjects(IResourceChangeEvent event, 
											 Set<IProject> allAffectedProjects, 
											 final Set<IProject> addedProjects, 
											 Set<IProject> movedProjects, 
											 final Set<IProject> failedProjects) 
		{
			//check resource hint
			Object resource = event.getResource();
			// The resource, then the source, are checked as hints for one project. Only a
			// workspace source leads to a walk of the delta.
			Object source = event.getSource();
			// A project that failed import goes to the failed set instead of the affected set, so
			// it is only ever deleted, never reported.
			if (resource instanceof IProject) {
				IProject project = (IProject)resource;
				if (projectsFailedImport.containsKey(project)) {
					failedProjects.add(project);
				} else if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
					allAffectedProjects.add(project);
				}
			}
			else if (source instanceof IProject) { 
				// Covers events whose source is a single project rather than the workspace.
				IProject project = (IProject)source;
				if (projectsFailedImport.containsKey(project)) {
					failedProjects.add(project);
				} else if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
					allAffectedProjects.add(project);
				}
			}
			
			//for workspace-wide events visit events on workspace level to detect affected projects
			else if (source instanceof IWorkspace) { 
				// A CoreException from the walk is ignored, leaving whatever the sets collected
				// before it.
				try {
					event.getDelta().accept(new IResourceDeltaVisitor() {
						public boolean visit(IResourceDelta delta) throws CoreException {
							IResource r = delta.getResource();
							// Returning true for the root visits its child projects. Returning
							// false for projects and any other resource stops the walk below them.
							switch (r.getType()) {
								case IResource.ROOT:
									return true;
								case IResource.PROJECT: {
									IProject project = (IProject)r;
									if (projectsFailedImport.containsKey(project)) {
										failedProjects.add(project);
										break;
									}
									if (!CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
										break;
									}
									allAffectedProjects.add(project);
									if (delta.getKind() == IResourceDelta.ADDED) {
										addedProjects.add(project);
									}
									// Marks a project added by a move, so it is reported as loaded
									// instead of imported.
									if ((delta.getFlags() & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM) {
										movedProjects.add(project);
									}
									break;
								}
							}
							return false;
						}
					});
				} catch (CoreException x) {
					//pass
				}
			}
		}
	}

	
	
	/* [07] Notify All Listeners Routine
	 ***********************************************************************/
	
	//notifies all listeners about project state changing
	private void notifyListeners(IListenerVisitor v, IProject project) {
		// A null project returns before any listener is called.
		if (project == null) {
			return;
		}
		// Listeners supplied by the plugin are always called before the ones added through
		// addListener().
		for (IProjectStateListener l : CommonProjectCorePlugin.getDefault().getProjectStateListeners()) {
			try {
				v.visit(l);
			} catch (CoreException cx) {
				// A CoreException whose status code is 372 is dropped silently. Other
				// CoreExceptions are logged, and the remaining listeners still run. Unchecked
				// exceptions are not caught.
				if (cx.getStatus().getCode() != 372) {
					CommonProjectCorePlugin.log(cx);
				}
			}
		}
		
		// Callbacks run on a snapshot taken under the lock, so listeners may add or remove
		// listeners during a callback, and the lock is not held while they run.
		List<IProjectStateListener> listeners_copy = new LinkedList<IProjectStateListener>();
		synchronized (listeners) {
			listeners_copy.addAll(listeners);
		}
		for (IProjectStateListener l : listeners_copy) {
			try {
				v.visit(l);
			} catch (CoreException cx) {
				if (cx.getStatus().getCode() != 372) {
					CommonProjectCorePlugin.log(cx);
				}
			}
		}
	}
}
