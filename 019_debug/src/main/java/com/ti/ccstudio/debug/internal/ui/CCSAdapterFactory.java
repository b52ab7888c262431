/*
 * Attaches a set of DSF adapters to the session of each CCSLaunch the first time the platform asks
 * this factory to adapt that launch, and tears them down when the launch is removed. getAdapter
 * builds the LaunchAdapterSet lazily and answers only content-provider and model-proxy queries
 * from it; the other adapters are reached through the session's model adapter registry. The
 * constructor registers the factory as a launch listener, so launchesRemoved leads to
 * disposeAdapterSet, which disposes the set and records the launch so it is never rebuilt. Both
 * static maps are shared by all instances and guarded by the lock on fgLaunchAdapterSets.
 */
package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.internal.ui.disassembly.CCSDisassemblyBackend;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.ui.commands.CCSRestartHandler;
import com.ti.ccstudio.debug.ui.commands.CCSTerminateHandler;
import com.ti.ccstudio.debug.ui.launch.CCSModelSelectionPolicyFactory;
import com.ti.ccstudio.debug.ui.sourcelookup.CCSSourcePresentation;
import com.ti.ccstudio.debug.ui.sourcelookup.SourceDirectorChangeListener;
import com.ti.ccstudio.debug.ui.viewmodel.CCSVMAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyBackend;
import org.eclipse.cdt.debug.ui.IPinProvider;
import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.sourcelookup.DsfSourceLookupParticipant;
import org.eclipse.cdt.dsf.debug.ui.actions.DsfResumeCommand;
import org.eclipse.cdt.dsf.debug.ui.actions.DsfStepIntoCommand;
import org.eclipse.cdt.dsf.debug.ui.actions.DsfStepOverCommand;
import org.eclipse.cdt.dsf.debug.ui.actions.DsfStepReturnCommand;
import org.eclipse.cdt.dsf.debug.ui.actions.DsfSuspendCommand;
import org.eclipse.cdt.dsf.debug.ui.sourcelookup.DsfSourceDisplayAdapter;
import org.eclipse.cdt.dsf.debug.ui.sourcelookup.IInstructionPointerPresentation;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.ui.text.c.hover.ICEditorTextHover;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.debug.core.commands.IResumeHandler;
import org.eclipse.debug.core.commands.IStepIntoHandler;
import org.eclipse.debug.core.commands.IStepOverHandler;
import org.eclipse.debug.core.commands.IStepReturnHandler;
import org.eclipse.debug.core.commands.ISuspendHandler;
import org.eclipse.debug.core.commands.ITerminateHandler;
import org.eclipse.debug.core.model.IDebugModelProvider;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelSelectionPolicyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerInputProvider;
import org.eclipse.debug.ui.ISourcePresentation;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CCSAdapterFactory implements IAdapterFactory, ILaunchesListener2 {
	// Holds every adapter created for one launch so they can be released together; each field is
	// assigned once in the constructor.
	@Immutable
	private static class LaunchAdapterSet {
		final CCSVMAdapter fViewModelAdapter;
		final DsfSourceDisplayAdapter fSourceDisplayAdapter;
		/**
		 * The owning factory, which is itself registered on the session as the IAdapterFactory
		 * model adapter.
		 */
		final CCSAdapterFactory factory;
		final DsfStepIntoCommand fStepIntoCommand;
		final DsfStepOverCommand fStepOverCommand;
		final DsfStepReturnCommand fStepReturnCommand;
		final DsfSuspendCommand fSuspendCommand;
		final DsfResumeCommand fResumeCommand;
		final CCSTerminateHandler fTerminateCommand;
		final CCSRestartHandler  fRestartCommand;
		final IDebugModelProvider fDebugModelProvider;
		final CCSLaunch fLaunch;
		/**
		 * Shared by the view model adapter and the source display adapter, both of which are built
		 * on it.
		 */
		final SteppingController fSteppingController;
		final IModelSelectionPolicyFactory fModelSelectionPolicyFactory;
		final CCSDebugTextHover fDebugTextHover;
		final CCSSourcePresentation fSourcePresentation;
		final CCSPinProvider fPinProvider;
		/**
		 * Created last in the constructor; dispose checks it for null before disposing it.
		 */
		final SourceDirectorChangeListener sourceDirectorChangeListener;
                final CCSInstructionPointerPresentation ipPresentation;

		// /////////////////////////////////////////////////////////////////////////
		// Constructor
		// /////////////////////////////////////////////////////////////////////////
		LaunchAdapterSet(CCSLaunch launch, final CCSAdapterFactory factory) {
			this.factory = factory;
			fLaunch = launch;
			// Every adapter below is registered on this session under its interface class, and
			// dispose unregisters by the same class keys.
			final DsfSession session = launch.getSession();

			// /////////////////////////////////////////////////////////////////
			// - DataModel Adapters -
			// /////////////////////////////////////////////////////////////////

			fSteppingController = new SteppingController(session);
			// The timeout is set before the controller is handed to the view model and source
			// display adapters, so both use the configured value.
			fSteppingController.setStepTimeout(1000);
			session.registerModelAdapter(SteppingController.class,
					fSteppingController);

			// getAdapter returns this same instance for both IElementContentProvider and
			// IModelProxyFactory requests.
			fViewModelAdapter = new CCSVMAdapter(session, fSteppingController);
			session.registerModelAdapter(IViewerInputProvider.class,
					fViewModelAdapter);

			ipPresentation = new CCSInstructionPointerPresentation();
			session.registerModelAdapter(IInstructionPointerPresentation.class,
					ipPresentation);

			// The launch's source locator serves both as the director for the source display
			// adapter and as the target of the participant filtering below.
			final ISourceLookupDirector ccsSourceLookupDirector = launch
					.getSourceLocator();
			fSourceDisplayAdapter = new DsfSourceDisplayAdapter(session,
					ccsSourceLookupDirector, fSteppingController);

			fSourcePresentation = new CCSSourcePresentation();
			session.registerModelAdapter(ISourcePresentation.class,
					fSourcePresentation);

			// Drop the generic DSF source lookup participants from the director.
			for (ISourceLookupParticipant participant : ((ccsSourceLookupDirector)
				.getParticipants())) {
				// Each participant of this type is removed on its own, and participants of any
				// other type stay in the director.
				if (participant instanceof DsfSourceLookupParticipant)
					ccsSourceLookupDirector
							.removeParticipants(new ISourceLookupParticipant[]{participant});
			}

			// ISourceDisplay is registered only after the director has been filtered, so source
			// display goes through the remaining participants.
			session.registerModelAdapter(ISourceDisplay.class,
					fSourceDisplayAdapter);

			// Register the CCS debug model ID.
			fDebugModelProvider = new IDebugModelProvider() {
				@Override
				public String[] getModelIdentifiers() {
					// This is the same model ID that CCSDebugTextHover.getModelId returns.
					return new String[] { "com.ti.ccstudio.debug.debugModel" };
				}
			};
			session.registerModelAdapter(IDebugModelProvider.class,
					fDebugModelProvider);

			// Registers the launch itself, so session elements can be adapted back to the ILaunch
			// that owns them.
			session.registerModelAdapter(ILaunch.class, fLaunch);

			// /////////////////////////////////////////////////////////////////
			// - Command Adapters -
			// /////////////////////////////////////////////////////////////////

			fStepIntoCommand = new DsfStepIntoCommand(session, null);
			fStepOverCommand = new DsfStepOverCommand(session, null);
			fStepReturnCommand = new DsfStepReturnCommand(session);
			fSuspendCommand = new DsfSuspendCommand(session);
			fResumeCommand = new DsfResumeCommand(session);
			fTerminateCommand = new CCSTerminateHandler(session);
			fRestartCommand = new CCSRestartHandler(session);

			// The selection policy factory and the hover are built without the session; the pin
			// provider is bound to it and is disposed with the set.
			fModelSelectionPolicyFactory = new CCSModelSelectionPolicyFactory();
			fDebugTextHover = new CCSDebugTextHover();
			fPinProvider = new CCSPinProvider(session);

			//////////////////////////////////////////////////////////////////
			//  - Register adapters for the IDE commands -
			//////////////////////////////////////////////////////////////////

			// Adapters for controlling the debug session.
			session.registerModelAdapter(IStepIntoHandler.class,
					fStepIntoCommand);
			session.registerModelAdapter(IStepOverHandler.class,
					fStepOverCommand);
			session.registerModelAdapter(IStepReturnHandler.class,
					fStepReturnCommand);
			session.registerModelAdapter(ISuspendHandler.class,
					fSuspendCommand);
			session.registerModelAdapter(IResumeHandler.class,
					fResumeCommand);
			session.registerModelAdapter(ITerminateHandler.class,
					fTerminateCommand);
			session.registerModelAdapter(IRestartHandler.class,
					fRestartCommand);

			// Adapters for general UI interaction.
			session.registerModelAdapter(IModelSelectionPolicyFactory.class,
					fModelSelectionPolicyFactory);
			session.registerModelAdapter(ICEditorTextHover.class,
					fDebugTextHover);
			session.registerModelAdapter(IPinProvider.class, fPinProvider);
			// Exposes this factory through the session as well, keyed by IAdapterFactory.
			session.registerModelAdapter(IAdapterFactory.class, this.factory);

			sourceDirectorChangeListener =
				new SourceDirectorChangeListener(launch);
		};

		void dispose() {
			final DsfSession session = fLaunch.getSession();

			if (sourceDirectorChangeListener != null)
				sourceDirectorChangeListener.dispose();

			fViewModelAdapter.dispose();

			// Unregistering before disposing means the session stops handing out these adapters
			// before they are torn down.
			session.unregisterModelAdapter(ISourcePresentation.class);
			session.unregisterModelAdapter(ISourceDisplay.class);
            if (fSourceDisplayAdapter != null)
                fSourceDisplayAdapter.dispose();
			session.unregisterModelAdapter(SteppingController.class);
			// Disposed after the view model and source display adapters, which were both
			// constructed with this controller.
			fSteppingController.dispose();

			// These were registered as ModelAdapters also.
			session.unregisterModelAdapter(IStepIntoHandler.class);
			session.unregisterModelAdapter(IStepOverHandler.class);
			session.unregisterModelAdapter(IStepReturnHandler.class);
			session.unregisterModelAdapter(ISuspendHandler.class);
			session.unregisterModelAdapter(IResumeHandler.class);
			session.unregisterModelAdapter(ITerminateHandler.class);
			session.unregisterModelAdapter(IRestartHandler.class);

			session.unregisterModelAdapter(ICEditorTextHover.class);
			session.unregisterModelAdapter(IPinProvider.class);
			session.unregisterModelAdapter(IAdapterFactory.class);

			// The command objects are disposed only after their handler interfaces have been
			// unregistered above.
			fStepIntoCommand.dispose();
			fStepOverCommand.dispose();
			fStepReturnCommand.dispose();
			fSuspendCommand.dispose();
			fResumeCommand.dispose();
			fTerminateCommand.dispose();
			fRestartCommand.dispose();
			fPinProvider.dispose();
		}
	};

	// HashMap is not thread-safe, so it is wrapped with
	// Collections.synchronizedMap(..)
	private static Map<CCSLaunch, LaunchAdapterSet> fgLaunchAdapterSets = Collections
			.synchronizedMap(new HashMap<CCSLaunch, LaunchAdapterSet>());

	// Keep track of what launches are already disposed
	private static Map<ILaunch, Object> fgDisposedLaunchAdapterSets = new WeakHashMap<ILaunch, Object>();

	/**
	 * Clients need to call this method when a launch is destroyed to allow the
	 * CCSAdapterSet to clean up any resources it created.
	 *
	 * @param aLaunch
	 *            the launch whose adapter set is disposed
	 */
	public static void disposeAdapterSet(ILaunch aLaunch) {
		// This lock also guards fgDisposedLaunchAdapterSets, a WeakHashMap with no synchronization
		// of its own; getAdapter takes the same lock for both maps.
		synchronized (fgLaunchAdapterSets) {
			// A launch with no set, or one already disposed, falls through; a second call for the
			// same launch does nothing because the first call removed it.
			if (fgLaunchAdapterSets.containsKey(aLaunch)) {
				LaunchAdapterSet launchAdapterSet = fgLaunchAdapterSets
						.remove(aLaunch);
				launchAdapterSet.dispose();
				// Only the key matters, so the value is null; weak keys let the entry drop once
				// the launch itself is no longer referenced.
				fgDisposedLaunchAdapterSets.put(aLaunch, null);
			}
		}
	}

	// Each instance adds itself as a listener, so every factory created receives the launch
	// removal events.
	public CCSAdapterFactory() {
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
	}

	/**
	 * Return specified adapter object for this context, or null.
	 * <p>
	 * For every launch, a set of adapters is injected into the model.
	 * </p>
	 *
	 * @param adaptableObject
	 *            Typically the launch for which adapters should be injected.
	 * @param adapterType
	 *            The particular interface being queried. The following are
	 *            handled:
	 *            <ul>
	 *            <li><code>IDisassemblyBackend.class</code></li>
	 *            <li><code>IElementContentProvider.class</code></li>
	 *            <li><code>IModelProxyFactory.class</code></li>
	 *            </ul>
	 *
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 *      java.lang.Class)
	 *
	 */
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {

		// Trap request for our disassembly backend.
		if (adapterType.equals(IDisassemblyBackend.class)
				&& (adaptableObject instanceof IAdaptable)
				&& CCSDisassemblyBackend
						.supportsDebugContext_((IAdaptable) adaptableObject)) {
			// A new backend is created on every request and is not kept in any adapter set; this
			// check runs before the CCSLaunch test, so any supported IAdaptable context qualifies.
			return new CCSDisassemblyBackend();
		}

		// Anything other than a CCSLaunch gets no adapter.
		if (!(adaptableObject instanceof CCSLaunch))
			return null;
		CCSLaunch launch = (CCSLaunch) adaptableObject;

		DsfSession session = launch.getSession();
		// A launch without a session returns null and no set is created for it.
		if (session == null)
			return null;

		LaunchAdapterSet adapterSet;
		synchronized (fgLaunchAdapterSets) {
			// A request arriving after launchesRemoved returns null instead of building new
			// adapters on the removed launch's session.
			if (fgDisposedLaunchAdapterSets.containsKey(launch))
				return null;

			adapterSet = fgLaunchAdapterSets.get(launch);

			// If this is the first time we are seeing this launch,
			// create its adapter set
			if (adapterSet == null) {
				// Construction runs while the lock is held, so two threads querying the same
				// launch at the same time create only one set.
				adapterSet = new LaunchAdapterSet(launch, this);

				fgLaunchAdapterSets.put(launch, adapterSet);
			}
		}

		// The set is created before the type is checked, so any adapter request for a CCSLaunch
		// builds and registers the full set even when the answer is null.
		if (adapterType.equals(IElementContentProvider.class)) {
			return adapterSet.fViewModelAdapter;
		} else if (adapterType.equals(IModelProxyFactory.class)) {
			return adapterSet.fViewModelAdapter;
		}

		return null;
	}

	/**
	 * Adapter Classes implemented by this factory.
	 *
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 *
	 */
	@Override
	public Class[] getAdapterList() {
		// The platform reads this list to decide which adapter types it routes to this factory.
		return new Class[] { IElementContentProvider.class,
				IModelProxyFactory.class, IColumnPresentationFactory.class,
				IDisassemblyBackend.class };
	}

	/**
	 * @see org.eclipse.debug.core.ILaunchesListener2#launchesAdded(org.eclipse.debug.core.ILaunch[])
	 */
	@Override
	public void launchesAdded(ILaunch[] launches) {
	}

	/**
	 * @see org.eclipse.debug.core.ILaunchesListener2#launchesChanged(org.eclipse.debug.core.ILaunch[])
	 */
	@Override
	public void launchesChanged(ILaunch[] launches) {
	}

	/**
	 * @see org.eclipse.debug.core.ILaunchesListener2#launchesRemoved(org.eclipse.debug.core.ILaunch[])
	 */
	// Disposes the adapter sets of removed CCS launches.
	// See disposeAdapterSet() for details.
	@Override
	public void launchesRemoved(ILaunch[] launches) {
		// Only CCSLaunch instances can have a set in fgLaunchAdapterSets, so other launches are
		// skipped.
		for (ILaunch launch : launches) {
			if (launch instanceof CCSLaunch) {
				disposeAdapterSet(launch);
			}
		}
	}

	/**
	 * @see org.eclipse.debug.core.ILaunchesListener2#launchesTerminated(org.eclipse.debug.core.ILaunch[])
	 */
	@Override
	public void launchesTerminated(ILaunch[] launches) {
	}

}
