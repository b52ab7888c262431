package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.debug.engine.IApplication;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * The launch delegate for debugging on CCS
 */
public class CCSLaunchDelegate extends LaunchConfigurationDelegate 
{
	@Override
	public ILaunch getLaunch(final ILaunchConfiguration configuration, String mode)
	throws CoreException 
	{
	    // Handle the config change of the previous glue
	    CPUsWithProjectInfo.updateLaunchConfigIfTargetConfigChanged(configuration);
	    
		ILaunch ret = new CCSLaunch(configuration, mode, null);
		
		// Source Lookup.
		ISourceLocator locator = this.getSourceLocator(configuration, (CCSLaunch)ret);
		((CCSLaunch)ret).setSourceLocator(locator);
		
		return ret;
	}
	
	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
	        ILaunch launch, IProgressMonitor monitor)
	        throws CoreException 
    {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		try {
			// Only debug mode is launched.
			if (!mode.equals("debug")) { //$NON-NLS-1$
				return;
			}
		    
			launchDebugger(configuration, launch, monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * This function does the setup for the launch and then kicks the launch
	 * off. It will:
	 * <ol><li>Setup the DSF services.</li>
	 * <li>Launch the debugger.</li>
	 * </ol>
	 */
	private void launchDebugger(ILaunchConfiguration configuration, 
			ILaunch launch, IProgressMonitor monitor) throws CoreException 
	{
		monitor.setTaskName(CCSDebugMessages.LaunchDelegate_task_launching);

		if (monitor.isCanceled()) return;
		final CCSLaunch ccsLaunch = (CCSLaunch) launch;
		
		
		// Init the DSF engine.
		if (initServices(ccsLaunch, monitor)) {
			kickDebugger(ccsLaunch);
		}
	}
	
	/**
	 * Initializes the services of the launch on the session executor.
	 * 
	 * @param launch The launch whose services are initialized.
	 * @param pm The monitor for showing progress.
	 * @return True if the services were initialized.
	 * @throws CoreException
	 */
	private boolean initServices(final CCSLaunch launch, final IProgressMonitor pm)
			throws CoreException
	{
		Query<Object> initQuery = new Query<Object>() {
			@Override protected void execute(DataRequestMonitor<Object> rm) {
				launch.initializeServices(rm, pm);
			}
		};
		
		launch.getSession().getExecutor().execute(initQuery);
		try {
			initQuery.get();
		} catch (Exception e) {
			initFailed(launch, e);
			return false;
		}
		return true;
	}
	
    /**
     * Start the debugger. Most of the work is
     * done by ApplicationService.getCpuBeingDebugged.
     * 
     * @param launch
     *            The launch to start debugging.
     * @throws CoreException
     */
    private void kickDebugger(final CCSLaunch launch) throws CoreException {
        final DsfServicesTracker tracker = new DsfServicesTracker(
                CCSDebugPlugin.getBundleContext(), launch.getSession().getId());

        // Start init right away.
        Query<ThreadDMContext[]> initQuery = new Query<ThreadDMContext[]>() {
            @Override
            protected void execute(
                    DataRequestMonitor<ThreadDMContext[]> rm) {
                ApplicationService appService = tracker
                        .getService(ApplicationService.class);
                appService.getCpuBeingDebugged(rm);
            }
        };

        launch.getSession().getExecutor().execute(initQuery);
        try {
            initQuery.get();
            launch.setInitialzedDebugger();
        } catch (Exception e) {
            // The debugger is marked initialized on failure too, so anything waiting on that flag
            // is released before the failure is reported.
            launch.setInitialzedDebugger();
            initFailed(launch, e);
        } finally {
            // The tracker holds OSGi service references for this session and is disposed on both
            // paths, including when getCpuBeingDebugged fails.
            tracker.dispose();
        }
    }
	
	private void initFailed(CCSLaunch launch, Exception exception)
	{
		// Query.get wraps a failure from the session executor in ExecutionException. Only a
		// CoreException whose status carries a LaunchValidationException gets the prompt and
		// cleanup; any other failure is logged and the launch is marked as failed to initialize.
		if (exception instanceof ExecutionException && exception.getCause() instanceof CoreException) {
			CoreException coreException = (CoreException)exception.getCause();
			if (coreException.getStatus().getException() instanceof LaunchValidationException) {
				LaunchValidationException validattionException = 
					(LaunchValidationException)coreException.getStatus().getException();
				
				boolean needsErrorMsg = true;
				Throwable cause = validattionException.getCause();
				if (cause instanceof IApplication.InitializationException) {
					// An InitializationException that says the user has already seen its message
					// suppresses the second prompt. Launch removal or marking still happens.
					needsErrorMsg = !((IApplication.InitializationException)cause).UserHasSeenMessage();
				}
				if (needsErrorMsg) {
					CCSDebugPlugin.getDefault().getDebugUIDelegate().promptLaunchFailed(validattionException, false);
				}
				// The exception decides whether the launch is dropped from the launch manager or
				// kept and marked as failed to initialize.
				if (validattionException.removeLaunch()) {
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				} else {
					launch.failToInitialze();
				}
				return;
			}
		}
		
		System.out.println("CCSLaunchDelegate.initFailed()" + exception);
		DebugPlugin.log(exception);
		launch.failToInitialze();
	}
	
	/**
	 * Creates the source locator.
	 * 
	 * @param configuration
	 * @param ccsLaunch The launch the locator belongs to.
	 * @return The source locator. (Which should be the CCS Director)
	 * @throws CoreException
	 */
	private ISourceLocator getSourceLocator(ILaunchConfiguration configuration, CCSLaunch ccsLaunch)
	throws CoreException 
	{
		CCSDsfSourceLookupDirector locator = new CCSDsfSourceLookupDirector(ccsLaunch);
		String memento = configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
													(String) null);
		if (memento == null) {
			locator.initializeDefaults(configuration);
		} else {
			locator.initializeFromMemento(memento, configuration);
		}
		return locator;
	}
	
	/**
	 * Pre-launch. Called by
	 * {@link #preLaunchCheck(ILaunchConfiguration, String, IProgressMonitor)}
	 * 
	 * Saves the configuration and prompts the users if there is a
	 * launch in progress or a severe error that will block the launch.
	 * 
	 * @param configuration The configuration for the given launch.
	 * @param mode must be debug.
	 * @param monitor The monitor for showing progress.
	 * @return True if we can launch the program without error.
	 * @throws CoreException
	 */
	private boolean preLaunchCheck0(ILaunchConfiguration configuration, 
			String mode, IProgressMonitor monitor)
	throws CoreException 
	{
		// Save.
		if (!saveBeforeLaunch(configuration, mode, monitor)) {
			return false;
		}
		
		// Check for launch in progress. Don't barf if the user wants to
		// proceed anyway.
		if (!CCSLaunch.getCanLaunch()) {
			LaunchValidationException exception = 
				new LaunchValidationException(
					LaunchValidationException.AttributeError.DEBUGGER_SESSION_ALREADY_IN_PROGRESS);
			boolean answer = CCSDebugPlugin.getDefault().getDebugUIDelegate().
				promptLaunchFailed(exception, true);
			if (answer) { // User wants to continue.
				// After the user accepts, the launch goes ahead without the remaining checks
				// below; the result depends only on whether the launch block can be taken.
				return CCSLaunch.blockLaunching();
			} else {
				return false;
			}
		}
		
		CCSLaunchConfig ccsConfig = new CCSLaunchConfig(configuration);
		String targetConfigFile = ccsConfig.getTargetConfigFile();
		if (targetConfigFile == null || targetConfigFile.length() == 0)
		{
			LaunchValidationException exception = 
				new LaunchValidationException(
					LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_NOT_SPECIFIED);
			CCSDebugPlugin.getDefault().getDebugUIDelegate().promptLaunchFailed(exception, false);
			return false;
		}
		
		// Target config file must exist.
		if (!(new File(targetConfigFile)).exists())
		{
			LaunchValidationException exception = 
				new LaunchValidationException(
					LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_NOT_ACCESSIBLE, 
					targetConfigFile);
			CCSDebugPlugin.getDefault().getDebugUIDelegate().promptLaunchFailed(exception, false);
			return false;
		}
		

		// CCS Launches only one session at a time.
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager()
			.getLaunches();
		for (ILaunch launch : launches) {
			// A CCS launch that has not terminated blocks a new one, so only one CCS debug session
			// runs at a time.
			// The launch being checked is already registered and not yet initialized: only
			// initialized ones count (one initializing is caught by getCanLaunch above).
			if (launch instanceof CCSLaunch && !launch.isTerminated() && ((CCSLaunch) launch).isInitialized()) {
				LaunchValidationException exception = 
					new LaunchValidationException(
							LaunchValidationException.AttributeError.DEBUGGER_SESSION_ALREADY_IN_PROGRESS);
				CCSDebugPlugin.getDefault().getDebugUIDelegate().promptLaunchFailed(exception, false);
				return false;
			}
		}
		
		// Check there are no closed or deleted projects.
		String deletedOrClosedProjects = getDeletedOrClosedProjects(configuration, mode);
		if (deletedOrClosedProjects != null && deletedOrClosedProjects.length() > 0) {
			LaunchValidationException exception = 
				new LaunchValidationException(
						LaunchValidationException.AttributeError.PROJECTS_CLOSED_OR_DELETED, 
						deletedOrClosedProjects);
			// Closed or deleted projects are a soft failure: the prompt is asked to allow
			// continuing, and a true answer lets the checks go on.
			if (!CCSDebugPlugin.getDefault().getDebugUIDelegate().promptLaunchFailed(exception, true)) {
				return false;
			}
		}

		// Don't allow the user to relaunch while we are launching.
		if (!CCSLaunch.blockLaunching())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Pre-launch. Calls preLaunchCheck0 and ends the recently created
	 * DSF session if the launch should not go on.
	 * 
	 * Saves the configuration and prompts the users if there is a
	 * launch in progress or a severe error that will block the launch.
	 * 
	 * @param configuration The configuration for the given launch.
	 * @param mode must be debug.
	 * @param monitor The monitor for showing progress.
	 * @return True if we can launch the program without error.
	 * @throws CoreException
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, 
			String mode, IProgressMonitor monitor)
	throws CoreException 
	{
		boolean ret = preLaunchCheck0(configuration, mode, monitor);
		
		// Any false result, whether a failed save, a refusal or a validation error, ends the DSF
		// session that was just created.
		if (!ret) {
			// This means that we have just created a DSF session. We need to close it.
		    CCSLaunch.endRecentlyCreatedDsfSession();
		}
		
		return ret;
	}
	
	@Override
	protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode)
			throws CoreException 
	{
	  CCSLaunchConfig ccsConfig = new CCSLaunchConfig(configuration);
	  CPUWrapper[] cpus = CPUWrapper.newCPUWrappers(ccsConfig.getTargetConfigFile(), false);
	  
      HashSet<IProject> projs = new HashSet<IProject>();
      for (int i = 0; i < cpus.length; i++) {
        IProject p = ccsConfig.getProject(cpus[i]);
        if (p != null) {
          projs.add(p);
        }
      }
	        
        return getAllProjects(configuration, mode, projs);
	}

    private IProject[] getAllProjects(ILaunchConfiguration configuration, String mode, HashSet<IProject> projs) {
        // The base projects are copied out before projs is cleared, because the same set is
        // refilled with the closure of base projects plus their references.
        IProject []baseProjects = projs.toArray(new IProject[projs.size()]);
        
        IProject []allProjects = null;
        try {
          projs.clear();
          for (int i = 0; i < baseProjects.length; i++) {
              projs.add(baseProjects[i]);
              addReferencedProjects(baseProjects[i], projs);
          }
          allProjects = projs.toArray(new IProject[projs.size()]);

          // The closure is returned only when it is non-empty. On a CoreException partway through,
          // the partial closure is thrown away and only the base projects are returned.
          if (allProjects.length > 0) {
            return allProjects;
          } 
        } catch (CoreException e) {
          // do nothing.
        }
        // No referenced project.
        return baseProjects;
    }
  
	/**
	 * Returns the closed or deleted projects, one per line.
	 * @param configuration
	 * @param mode
	 * @return The project names, or null if there are none.
	 */
	private String getDeletedOrClosedProjects(ILaunchConfiguration configuration, String mode) {
	  HashSet<String> names = new HashSet<String>();
	  CCSLaunchConfig ccsConfig = new CCSLaunchConfig(configuration);
	  CPUWrapper[] cpus = CPUWrapper.newCPUWrappers(ccsConfig.getTargetConfigFile(), false);
	  
	  HashSet<IProject> projs = new HashSet<IProject>();
      for (int i = 0; i < cpus.length; i++) {
        // The raw project attribute is read for each CPU so that a name with no matching workspace
        // project can still be reported as deleted.
        String attr = (String)ccsConfig.getCPUSpecificAttribute(cpus[i], "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT"); //$NON-NLS-1$
        IProject p = CCSLaunchConfig.findProject(attr);
        if (p != null) {
          projs.add(p);
        } else if (attr != null && attr.length() > 0) {
          names.add(attr);
        }
      }
      
      IProject[] allProjects = getAllProjects(configuration, mode, projs);
        
	  // Projects that exist but are closed fail isAccessible and are reported here along with
	  // missing ones.
	  for (IProject project : allProjects) {
	    if (!project.exists() || !project.isAccessible()) {
	      names.add(project.getName());
	    }
	  }
	  
	  // Null rather than an empty string means nothing to report. A non-empty result ends with a
	  // newline, e.g. "a\nb\n", in HashSet order.
	  if (names.size() == 0) {
	    return null;
	  }
	  
      String deletedOrCLosedProjects = ""; //$NON-NLS-1$
      for (String name : names) {
        deletedOrCLosedProjects += name + "\n"; //$NON-NLS-1$
      }
	  return deletedOrCLosedProjects;
	}

	/**
	 * Refresh and check all projects. Closed projects get skipped. This could be the case
	 * when we have a multicore scenario.
	 */
	@Override
	protected boolean existsProblems(IProject proj) throws CoreException 
	{
		if (proj == null || !proj.isAccessible()) {
			return false;
		}
		
		return super.existsProblems(proj);
	}

	/**
	 * Checks for errors and advice before the launch.
	 */
	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration,
            String mode, IProgressMonitor monitor) throws CoreException {
        boolean ret = super.finalLaunchCheck(configuration, mode, monitor);
        if (ret) { // Build succeeded without any error. Now check advise.
            try {
                // An exception here leaves ret true, so a failure while searching for advice never
                // stops the launch.
                ret = continueLaunchAfterAdvice(configuration, mode, monitor);
            } catch (Exception e) {
                // eat the exception
            }
        }

        // Any false result, whether from build errors, the user refusing advice, or an exception
        // while checking advice, releases the launch block taken in preLaunchCheck0.
        if (!ret) {
            CCSLaunch.allowLaunching(true);
        }
        return ret;
    }

    /*
     * Searches for build advice. These are ULP advice markers. These are not
     * errors so we do not need to prevent the user from launching. The user
     * gets a chance to not launch if they try to launch with these present.
     * 
     * @param configuration
     * @param mode Launch mode - debug/run
     * @param monitor Progress monitor.
     * @return True if the launch should continue.
     * @throws CoreException
     */
    protected boolean continueLaunchAfterAdvice(
            ILaunchConfiguration configuration, String mode,
            IProgressMonitor monitor) throws CoreException {
        // Look for advise.
        monitor.beginTask("", 1); //$NON-NLS-1$
        try {
            IProject[] projects = getProjectsForProblemSearch(configuration,
                    mode);
            if (projects == null) {
                return true;
            }

            boolean continueLaunch = true;
            monitor.subTask(CCSDebugMessages.LaunchDelegate_searching_for_advice);
            // List of projects that need user interaction to decide on.
            List<Object> errors = new ArrayList<Object>();
            for (int i = 0; i < projects.length; i++) {
                monitor.subTask(MessageFormat
                        .format(CCSDebugMessages.LaunchDelegate_searching_for_advice_in,
                                projects[i].getName()));
                if (existsAdvise(projects[i])) {
                    errors.add(projects[i]);
                }
            }

            if (!errors.isEmpty()) {
                IStatus promptStatus = new Status(IStatus.INFO,
                        "com.ti.ccstudio.debug", //$NON-NLS-1$
                        CCSLaunchConfig.ID_CONTINUE_LAUNCH_WITH_ADVICE, "", //$NON-NLS-1$
                        null);
                IStatusHandler prompter = DebugPlugin.getDefault()
                        .getStatusHandler(promptStatus);

                // If there is no prompter, then continue as usual.
                if (prompter != null) {
                    // The handler is expected to return a Boolean. A null result would throw on
                    // unboxing, and finalLaunchCheck catches that and continues the launch.
                    continueLaunch = (Boolean) prompter.handleStatus(
                            promptStatus, errors.toArray());
                }
            }

            return continueLaunch;
        } finally {
            monitor.done();
        }
    }

    /**
     * Checks if the project has ULP errors. ULP errors are considered advice.
     * 
     * @param project The project to search for issues.
     * @return True if there is an ULP error.
     * @throws CoreException
     */
    protected boolean existsAdvise(IProject project) throws CoreException {
        /*
         * Avoid the markers lookup if project can't have
         * build issues.
         */
        ISAFamily isa = ProjectCoreUtils.getISAFamily(project);
        if (isa == null) {
            return false;
        }
        // Only projects whose ISA family id is exactly "MSP430" are scanned for advice markers.
        if (!isa.getId().equals("MSP430")) { //$NON-NLS-1$
            return false;
        }

        // A null type with includeSubtypes true returns every marker on the project and all its
        // members; problem markers are filtered below.
        IMarker[] markers = project.findMarkers(null, true, IResource.DEPTH_INFINITE);
        if (markers.length > 0) {
            for (int i = 0; i < markers.length; i++) {
                boolean advice = false;
                try {
                    if (markers[i]
                            .isSubtypeOf("org.eclipse.core.resources.problemmarker")) { //$NON-NLS-1$
                        String message = markers[i].getAttribute(
                                IMarker.MESSAGE, ""); //$NON-NLS-1$
                        if (message != null) {
                            // If it has "ULP" in the message, then this is
                            // advise.
                            advice = message.contains("ULP"); //$NON-NLS-1$
                        }
                        if (advice) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Eat it, in case there are any problems getting the marker
                    // type
                    // or attributes.
                }
            }
        }

        return false;
    }
    
    /**
     * Returns the projects to search for problems in build order.
     */
    protected IProject[] getBuildOrder(
    		ILaunchConfiguration configuration, String mode)
    throws CoreException 
    {
        ArrayList<IProject> orderedProjList = null;

        IProject[] allReferencedProjects = 
        	getProjectsForProblemSearch(configuration, mode);
        
        IProject[] orderedProjects = null;
        
        // getProjectsForProblemSearch never returns null here, because getAllProjects always
        // returns an array.
        if (allReferencedProjects.length == 0) {
        	// must create an array without any element
        	return new IProject[0]; 
        }
        
        // way 1
        String[] orderedNames = ResourcesPlugin.getWorkspace().
        		getDescription().getBuildOrder();
        // If the workspace has an explicit build order, the projects it names come first in that
        // order. Projects it leaves out are appended in their original order, e.g. order [b,a]
        // with projects {a,b,c} gives [b,a,c].
        if (orderedNames != null) {
        	// need to build in order
            ArrayList<IProject> unorderedProjects = new ArrayList<IProject>();
        	for (IProject proj : allReferencedProjects) {
        		unorderedProjects.add(proj);
        	}
            orderedProjList = new ArrayList<IProject>();
            // first add projects listed in the build order
            for (String projectName : orderedNames) {
                for (IProject proj : unorderedProjects) {
                    if (proj.getName().equals(projectName)) {
                        orderedProjList.add(proj);
                        // Removal inside the for-each over unorderedProjects is safe only because
                        // the loop breaks right after it; dropping the break would throw
                        // ConcurrentModificationException. Each name matches at most one project,
                        // so a project is never added twice.
                        unorderedProjects.remove(proj);
                        break;
                    }
                }
            }
            // add any remaining projects
            orderedProjList.addAll(unorderedProjects);
            orderedProjects = orderedProjList.toArray(new IProject[0]);
            return orderedProjects;
        }
        
        // way 2
        orderedProjects = ResourcesPlugin.getWorkspace().
        		computeProjectOrder(allReferencedProjects).projects;
        
        return orderedProjects;
    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration configuration,
            String mode, IProgressMonitor monitor) throws CoreException {
        try {
            return super.buildForLaunch(configuration, mode, monitor);
        } catch (OperationCanceledException e) {
            // A workspace build operation has been cancelled.
            CCSLaunch.allowLaunching(true);
            throw e;
        }
    }

	
	/**
	 * Recursively adds the existing dependencies of an open project.
	 * @see #getProjectsForProblemSearch
	 */
	@SuppressWarnings("unchecked")
    protected void addReferencedProjects(IProject project, Set references) throws CoreException {
		if (project.isOpen()) {
			Set<IProject> projects = ProjectCoreUtils.getDependencies(project);

			for (IProject current : projects) {
				if (current.exists()) {
					// Checking membership before recursing stops cycles between dependencies from
					// recursing forever. Dependencies of a closed project are not followed.
					if (!references.contains(current)) {
						references.add(current);
						addReferencedProjects(current, references);
					}
				}
			}
		}
	}

}
