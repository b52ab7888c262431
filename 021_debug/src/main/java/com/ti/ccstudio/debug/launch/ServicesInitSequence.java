/*
 * Builds and runs, on the DSF session's executor, the ordered chain of steps that creates and
 * initializes each debugger service for a launch. Nine built-in steps come first, followed by
 * steps for any initializers contributed through the platform extension registry. As each step
 * runs, it adds a service class to toShutdown, so the list always reflects the start order.
 * getSteps assembles the merged array once and reuses it on every later call.
 */
package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.BreakpointService;
import com.ti.ccstudio.debug.service.Bridge2M;
import com.ti.ccstudio.debug.service.DSBackendService;
import com.ti.ccstudio.debug.service.DisassemblyService;
import com.ti.ccstudio.debug.service.MemoryService;
import com.ti.ccstudio.debug.service.ModulesService;
import com.ti.ccstudio.debug.service.RunControl;
import com.ti.ccstudio.debug.service.SourceLookup;
import com.ti.ccstudio.debug.service.StackService;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Debugger services initialization sequence.
 *
 * All services initialized here should be shutdown and disposed in
 * ServicesShutdownSequence.
 *
 */
public class ServicesInitSequence extends Sequence {

    /**
     * Hold list of started service classes, so that in case of error
     * these services will be shutdown by ServicesShutdownSequence.
     */
	ArrayList<Class<?>> toShutdown = new ArrayList<Class<?>>();

    /**
     * Holds merged steps of internal and external services.
     */
	Step[] mergedSteps = null;

	/*
	 * Step running an externally contributed service initializer.
	 */
	private static class ExternalStep extends Step {
		
		/**
		 * Contributed initializer; it receives the session and the step's monitor, and the class
		 * it returns is the one recorded for shutdown.
		 */
		private IServiceInitStep initStep;
		private ServicesInitSequence container;
		
		ExternalStep(IServiceInitStep istep, ServicesInitSequence iseq) {
			initStep = istep;
			container = iseq;
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public void execute(RequestMonitor rm) {
			// Unlike the built-in steps, the class is recorded only after the initializer's
			// execute call has returned.
			Class clazz = initStep.execute(container.fSession, rm);
			container.toShutdown.add(clazz);
		}
		
	}
	
    /**
     * Holds internal debugger service initialization steps.
     */
	Step[] internalSteps = new Step[] {

            // Create Application service.
            new StepWithProgress() {
                public void execute(RequestMonitor rm, IProgressMonitor pmon) {
                	// The class is recorded before the service is constructed, so a service whose
                	// initialization fails still ends up in the list passed to the shutdown
                	// sequence.
                	toShutdown.add(ApplicationService.class);
                    (new ApplicationService(fSession, fLaunch)).initialize2(rm, pmon);
                }
            },

			// Setup source lookup service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(SourceLookup.class);
					(new SourceLookup(fSession)).initialize(rm);
				}
			},

			// Setup Run Control service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(RunControl.class);
					(new RunControl(fSession)).initialize(rm);
				}
			},

			// Setup Breakpoint service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(BreakpointService.class);
					(new BreakpointService(fSession)).initialize(rm);;
				}
			},

			// Setup stack frames service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(StackService.class);
					(new StackService(fSession)).initialize(rm);;
				}
			},

			// Setup memory service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(MemoryService.class);
					(new MemoryService(fSession, fLaunch.getLaunchConfiguration()))
						.initialize(rm);;
				}
			},

			// Setup modules/objects service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(ModulesService.class);
					(new ModulesService(fSession)).initialize(rm);;
				}
			},

			// Setup disassembly service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(DisassemblyService.class);
					(new DisassemblyService(fSession)).initialize(rm);;
				}
			},

			// Setup debug server backend service.
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					toShutdown.add(DSBackendService.class);
					(new DSBackendService(fSession)).initialize(rm);;
				}
			},

	};

    /**
     * These fields are assigned in the constructor, after the step array already exists. The
     * anonymous steps read them only when they execute, and by then both are set.
     */
    private CCSLaunch fLaunch;
    private DsfSession fSession;

    public ServicesInitSequence(DsfSession session, CCSLaunch launch, IProgressMonitor progressMonitor,
        RequestMonitor requestMonitor)
    {
        // Completion is reported through a Bridge2M built from the session executor and both
        // caller monitors; the two task names are empty.
        super(
        		session.getExecutor(),
        		new Bridge2M(session.getExecutor(), progressMonitor, requestMonitor),
                "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        
        fLaunch = launch;
        fSession = session;
    }

    @Override
    public Step[] getSteps() {
		// Cached so that every call returns the same array, and the extension registry is queried
		// only once per sequence.
		if (mergedSteps == null) {
			ArrayList<IServiceInitStep> externalServices = getExternalServices();
			// External steps always follow all internal ones. For example, 9 internal steps plus 2
			// contributions give 11 steps, with the contributions at indexes 9 and 10.
			if (externalServices.size() > 0) {
				mergedSteps = new Step[internalSteps.length + externalServices.size()];
				System.arraycopy(internalSteps, 0, mergedSteps, 0, internalSteps.length);
				for (int i=0; i<externalServices.size(); i++) {
					mergedSteps[internalSteps.length + i] = new ExternalStep(externalServices.get(i),this);
				}
			} else mergedSteps = internalSteps;
		}
		return mergedSteps;
    }

	/**
	 * Reads the extension point named after this plug-in's symbolic name plus ".service", and
	 * returns an empty list when that point is not defined.
	 */
	private static ArrayList<IServiceInitStep> getExternalServices() {
		ArrayList<IServiceInitStep> ans = new ArrayList<IServiceInitStep>(4);
		String s = CCSDebugPlugin.getDefault().getBundle().getSymbolicName();
		IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(s+".service");
		if (p != null) {
			IExtension[] exts = p.getExtensions();
			for (int i = 0; i < exts.length; i++) {
				IConfigurationElement[] ces = exts[i].getConfigurationElements();
				for (int j = 0; j < ces.length; j++) {
					IConfigurationElement ce = ces[j];
					// Only elements named "debugservice" are considered; other element kinds under
					// the same extension are ignored.
					if ("debugservice".equals(ce.getName())) {
						try {
							Object clazz = ce.createExecutableExtension("class");
							// A class that does not implement IServiceInitStep is skipped without
							// any message.
							if (clazz instanceof IServiceInitStep) {
								ans.add((IServiceInitStep)clazz);
							}
						} catch (CoreException ex) {
							// A contribution that fails to instantiate is printed and skipped, so
							// the remaining contributions still load.
							ex.printStackTrace();
						}
					}
				}
			}
			return ans;
		}
		return ans;
	}
}
