package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.PathUtils;
import com.ti.ccstudio.debug.service.BreakpointService;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager.BreakpointException;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IBreakpointHitData;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.ISourceFileResolveEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;

/**
 * The BreakpointManagerListener class subscribes to events from the debug
 * server and reacts to them, keeping the platform breakpoint markers in sync
 * with the debug server breakpoint manager.
 */
public class BreakpointManagerListener {

	/**
	 *  The session this listener belongs to.
	 */
	final DsfSession fSession;

	/**
	 *  The DSBreakpoint manager being wrapped.
	 */
	final IBreakpointModifier fBpManager;

	/**
	 *  The 'parent' thread context
	 */
	final ThreadDMContext fThreadDmc;

	/**
	 *  The 'parent' BreakpointManagerDMContext
	 */
	final BreakpointManagerDMContext fBpManagerDmc;

	/**
	 *  The executor that will be used to keep events coming in
	 *  from the back-end synchronous and in the proper order.
	 */
	final DsfExecutor fExecutor;

	/**
	 *  The set of breakpoints that have been triggered for this
	 *  particular target context.
	 */
	final Set<IBreakpoint> fTriggeredBps;

	/**
	 * These events are subscribed to so
	 *
	 * @item  deferred / conditional breakpoints can be installed on target connect
	 *
	 * @item  tagging of breakpoints as triggered will be done
	 *
	 * @item  synchronization of existing breakpoints
	 *
	 */
	private ISimpleEventListener onConnect;

	private ISimpleEventListener onWaitingToConnect;

	private ISimpleEventListener onAccessChanged;

	private ISimpleEventListener onRunning;

	private IObjectEventListener<IEventData<IDspValue>> onHalt;

	private IObjectEventListener<IEventData<IBreakpoint>> onBreakpointAdded;

	private IObjectEventListener<IEventData<IBreakpoint>> onBreakpointRemoved;

	private IObjectEventListener<IEventData<IBreakpoint>> onBreakpointChanged;

	private IObjectEventListener<IBreakpointHitData> onBreakpointHit;

	private IObjectEventListener<ISourceFileResolveEventData> onSourceFileResolve;

	/**
	 * A separate single-thread executor, outside the DSF executor, used to
	 * handle breakpoint hits and target running events.
	 */
	private Executor fTriggerExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Constructor.
	 * 
	 * @param executor
	 *            DSF executor to use
	 * @param threadDmc
	 * @param bpManagerDmc
	 */
	public BreakpointManagerListener(DsfExecutor executor,
			ThreadDMContext threadDmc, BreakpointManagerDMContext bpManagerDmc) {
		fThreadDmc = threadDmc;
		fBpManagerDmc = bpManagerDmc;
		fBpManager = bpManagerDmc.getDSBreakpointManager();
		fSession = DsfSession.getSession(bpManagerDmc.getSessionId());
		fExecutor = executor;
		fTriggeredBps = new HashSet<IBreakpoint>();
		initListeners();
	}

	/**
	 * Disposes the listener.
	 * 
	 * Unsubscribes from the debug server events.
	 */
	public void dispose() {
		if (onConnect != null)
			fThreadDmc.getTask().getTargetConnection().onConnected()
					.removeISimpleEventListener(onConnect);
		if (onWaitingToConnect != null)
			fThreadDmc.getTask().getTargetConnection().onWaitingToConnect()
					.removeISimpleEventListener(onWaitingToConnect);
		fThreadDmc.getUser().onAllowedUserAccessesChanged()
				.removeISimpleEventListener(onAccessChanged);
		fThreadDmc.getUser().onRunning().removeISimpleEventListener(onRunning);
		fThreadDmc.getUser().onHalt().removeIObjectEventListener(onHalt);
		fBpManager.onBreakpointAdded().removeIObjectEventListener(
				onBreakpointAdded);
		fBpManager.onBreakpointRemoved().removeIObjectEventListener(
				onBreakpointRemoved);
		fBpManager.onModified().removeIObjectEventListener(onBreakpointChanged);
		fBpManager.onBreakpointHit().removeIObjectEventListener(onBreakpointHit);
		fBpManager.onSourceFileResolve().removeIObjectEventListener(onSourceFileResolve);
		if (BreakpointUtils.debug)
			CCSDebugPlugin.debug("BreakpointManagerListener unsubscribed to DS events", IDebugFilter.BREAKPOINT);
	}

	/**
	 * Initializes all listeners.
	 */
	private void initListeners() {
		// Connect listeners are only registered when the target is not yet connected; dispose()
		// checks them for null because they may never be created.
		if (!fThreadDmc.getExecutionDMContext().isConnected()) {
			onConnect = new ISimpleEventListener() {
				@Override
				public void onEvent() {
					fExecutor.execute(new SafeRunnable() {
						@Override
						protected void safeRun() throws Exception {
							if (BreakpointUtils.debug)
								CCSDebugPlugin.debug(
										"dsEVENT On target connected ("
												+ fBpManagerDmc.getName() + ")",
										IDebugFilter.BREAKPOINT);
							// Deferred breakpoints go in before the debug state is restored, so a
							// restored session still sees them installed.
							installDeferredBreakpoints();
							boolean restore = BreakpointService
									.isRestoreDebugStateSelected(fThreadDmc);
							if (restore) {
								if (BreakpointUtils.debug)
									CCSDebugPlugin.debug("	Restoring last debug state", IDebugFilter.BREAKPOINT);							
								fThreadDmc
									.restoreDebugState(new RequestMonitor(fExecutor, null));
							}
						}
					});
				}
			};
			fThreadDmc.getTask().getTargetConnection().onConnected()
					.addISimpleEventListener(onConnect);
			onWaitingToConnect = new ISimpleEventListener() {
				@Override
				public void onEvent() {
					fExecutor.execute(new SafeRunnable() {
						@Override
						protected void safeRun() throws Exception {
							if (BreakpointUtils.debug)
								CCSDebugPlugin.debug(
										"dsEVENT On target waiting to connect ("
												+ fBpManagerDmc.getName() + ")",
										IDebugFilter.BREAKPOINT);
							// Deferred breakpoints are also installed while waiting to connect,
							// not only on connect.
							installDeferredBreakpoints();
						}
					});
				}
			};
			fThreadDmc.getTask().getTargetConnection().onWaitingToConnect()
					.addISimpleEventListener(onWaitingToConnect);
		}
		onAccessChanged = new ISimpleEventListener() {
			@Override
			public void onEvent() {
				fExecutor.execute(new SafeRunnable() {
					@Override
					protected void safeRun() throws Exception {
						if (BreakpointUtils.debug)
							CCSDebugPlugin.debug(
									"dsEVENT On target access changed ("
											+ fBpManagerDmc.getName() + ")",
									IDebugFilter.BREAKPOINT);
						handleAccessChanged();
					}
				});
			}

		};
		fThreadDmc.getUser().onAllowedUserAccessesChanged()
				.addISimpleEventListener(onAccessChanged);
		onRunning = new ISimpleEventListener() {
			@Override
			public void onEvent() {
				// Running events go to fTriggerExecutor, the same single thread that handles hits,
				// so a clear runs in arrival order with the hits that precede and follow it.
				fTriggerExecutor.execute(new Runnable() {
					@Override
					public void run() {
						if (BreakpointUtils.debug)
							CCSDebugPlugin.debug(
									"dsEVENT On target running ("
											+ fBpManagerDmc.getName() + ")",
									IDebugFilter.BREAKPOINT);
						handleTargetRunning();
					}
				});
			}

		};
		fThreadDmc.getUser().onRunning().addISimpleEventListener(onRunning);

		onHalt = new IObjectEventListener<IEventData<IDspValue>>() {
			@Override			
			public void onEvent(IEventData<IDspValue> dspValue) {
				// Runs on the event source's thread, not on fExecutor; handleBreakpointChanged is
				// called from here directly.
				updateCounters();
			}			
		};
		fThreadDmc.getUser().onHalt().addIObjectEventListener(onHalt);

		onBreakpointAdded = new IObjectEventListener<IEventData<IBreakpoint>>() {
			@Override
			public void onEvent(IEventData<IBreakpoint> data) {
				final IBreakpoint bp = data.getEventData();
				// System breakpoints are dropped before any work is queued, so they never get a
				// platform marker.
				if (bp.getSystem())
					return;
				fExecutor.execute(new SafeRunnable() {
					@Override
					protected void safeRun() throws Exception {
						if (BreakpointUtils.debug)
							CCSDebugPlugin.debug("dsEVENT On breakpoint added ("
									+ bp.getIdentifier() + ")",
									IDebugFilter.BREAKPOINT);
						handleBreakpointAdded(bp);
					}

				});
			}
		};
		fBpManager.onBreakpointAdded()
				.addIObjectEventListener(onBreakpointAdded);
		onBreakpointRemoved = new IObjectEventListener<IEventData<IBreakpoint>>() {
			@Override
			public void onEvent(IEventData<IBreakpoint> data) {
				final IBreakpoint bp = data.getEventData();
				if (bp.getSystem())
					return;
				fExecutor.execute(new SafeRunnable() {
					@Override
					protected void safeRun() throws Exception {
						if (BreakpointUtils.debug)
							CCSDebugPlugin.debug(
									"dsEVENT On breakpoint removed ("
											+ bp.getIdentifier() + ")",
									IDebugFilter.BREAKPOINT);
						handleBreakpointRemoved(bp);
					}
				});
			}
		};
		fBpManager.onBreakpointRemoved().addIObjectEventListener(
				onBreakpointRemoved);
		onBreakpointChanged = new IObjectEventListener<IEventData<IBreakpoint>>() {
			@Override
			public void onEvent(IEventData<IBreakpoint> data) {
				final IBreakpoint bp = data.getEventData();
				if (bp.getSystem())
					return;
				SafeRunnable r = new SafeRunnable() {
					@Override
					protected void safeRun() throws Exception {
						if (BreakpointUtils.debug)
							CCSDebugPlugin.debug("dsEVENT On breakpoint changed ("
											+ bp.getIdentifier() + ")",
									IDebugFilter.BREAKPOINT);
						handleBreakpointChanged(bp);
					}
				};
				fExecutor.execute(r);
			}
		};
		fBpManager.onModified().addIObjectEventListener(onBreakpointChanged);
		onBreakpointHit = new IObjectEventListener<IBreakpointHitData>() {
			@Override
			public void onEvent(final IBreakpointHitData data) {
				final IBreakpoint bp = data.getTriggeredBreakpoint();
				if (bp.getSystem())
					return;
				// Hits use the single-thread executor, so tagging is ordered against the clear
				// done on running.
				fTriggerExecutor.execute(new SafeRunnable() {
					@Override
					protected void safeRun() throws Exception {
						if (BreakpointUtils.debug)
							CCSDebugPlugin.debug("dsEVENT On breakpoint hit ("
											+ bp.getIdentifier() + ")",
									IDebugFilter.BREAKPOINT);
						// A CoreException while tagging is dropped, so one failed hit does not
						// stop later events.
						try {
							handleBreakpointHit(data);
						} catch (CoreException ignored) {
						}
					}
				});
			}
		};
		fBpManager.onBreakpointHit().addIObjectEventListener(onBreakpointHit);
		
		onSourceFileResolve = new IObjectEventListener<ISourceFileResolveEventData>() {
			@Override
			public void onEvent(final ISourceFileResolveEventData data) {					
				final String file = data.getSourceFile();
				if (BreakpointUtils.debug)
					CCSDebugPlugin.debug("dsEVENT On source file resolve ("
									+ file + ")",
							IDebugFilter.BREAKPOINT);
				// One-element array used as an out parameter; PathUtils fills moduleFile[0]
				// alongside the returned path.
				final String[] moduleFile = new String[1];
				final String combinedPath = PathUtils.getReversePathPath(fThreadDmc, file, moduleFile);
				// When no path is found the event data is left as is.
				if (combinedPath != null)
					data.setResolvedSourceFile(combinedPath, moduleFile[0]);
			}
		};
		fBpManager.onSourceFileResolve().addIObjectEventListener(onSourceFileResolve);

		if (BreakpointUtils.debug)
			CCSDebugPlugin.debug("BreakpointManagerListener subscribed to DS events", IDebugFilter.BREAKPOINT);
	}

	/**
	 * Retrieves the platform breakpoint manager. It's needed to associate the
	 * breakpoint that will be spawned.
	 * 
	 * @return The platform breakpoint manager
	 */
	private IBreakpointManager getPlatformManager() {
		return DebugPlugin.getDefault().getBreakpointManager();
	}

	/**
	 * Retrieves the 'parent' ThreadDMContext
	 * 
	 * @return The threadDmc
	 */
	private ThreadDMContext getThreadDMContext() {
		// The thread context is looked up as an ancestor of the manager context each time; the
		// assert only fires with assertions enabled.
		ThreadDMContext threadDmc = (ThreadDMContext) DMContexts
				.getAncestorOfType(fBpManagerDmc, ThreadDMContext.class);
		assert threadDmc != null;
		return threadDmc;
	}

	/**
	 * This method is called when a new breakpoint is added to the system.
	 * 
	 * @param dsBp
	 * @throws CoreException
	 */
	private void handleBreakpointAdded(final IBreakpoint dsBp)
			throws CoreException {
		// Marker changes are done in a workspace runnable.
		IWorkspaceRunnable r = new IWorkspaceRunnable() {
			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				// First check whether the manager already contains this
				// breakpoint.
				CCSBreakpoint bp = (CCSBreakpoint) fBpManagerDmc
						.getPlatformBreakpoint(dsBp);

				// A new BreakpointDMContext is created even when a marker already exists, so the
				// reused marker points at the current server breakpoint.
				BreakpointDMContext bpDmc = fBpManagerDmc
						.newBreakpoint(dsBp);
				if (bp == null) {
					bp = (CCSBreakpoint) BreakpointFactory.newCCSBreakpoint(
							getThreadDMContext(), 
							bpDmc,
							new BreakpointTargetData(
									getThreadDMContext(), 
									bpDmc));
					// Tracking starts before the marker is added to the platform manager, so
					// platform callbacks can already resolve it to its context.
					assert bp != null;
					fBpManagerDmc.startTracking(bp, bpDmc);
					getPlatformManager().addBreakpoint(bp);
				} else {
					// Reuse the existing marker with new target data.
					bp.setData(new BreakpointTargetData(
							getThreadDMContext(), 
							bpDmc));
				}
				// These attributes are set on both new and reused markers.
				CCSBreakpointUtils.setHWAttribute(bp, dsBp.isHardware());
				CCSBreakpointUtils.setIconMask(bp, dsBp.getBitfieldForIcon(), dsBp.isHardware());
				CCSBreakpointUtils.attachThread(bp, fBpManagerDmc.getName());

				// Sync the marker when the symbol file is resolved or the
				// enabled states differ.
				if (!dsBp.hasUnresolvedSymbolFile() || bp.isEnabled() != dsBp.isEnabled())
					BreakpointManagerListener.this.handleBreakpointChanged(dsBp);
			}
		};
		try {
			// AVOID_UPDATE batches the marker changes into a single resource delta; failures are
			// ignored.
			ResourcesPlugin.getWorkspace().run(r, null,
					IWorkspace.AVOID_UPDATE, null);
		} catch (CoreException ignored) {}
	}

	/**
	 * @param dsBp
	 */
	private void handleBreakpointRemoved(final IBreakpoint dsBp)
			throws CoreException {
		// Marker changes are done in a workspace runnable.
		IWorkspaceRunnable r = new IWorkspaceRunnable() {
			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				CCSBreakpoint bp = (CCSBreakpoint) fBpManagerDmc
						.getPlatformBreakpoint(dsBp);
				// An untracked breakpoint is skipped, so a duplicate remove event does nothing.
				if (bp != null) {
					// Tracking stops and target data is cleared before removal, so callbacks fired
					// by removeBreakpoint no longer find the server breakpoint; true also deletes
					// the marker.
					fBpManagerDmc.stopTracking(dsBp);
					bp.setData(null);
					getPlatformManager().removeBreakpoint(bp, true);
				}
			}
		};
		try {
			ResourcesPlugin.getWorkspace().run(r, null,
					IWorkspace.AVOID_UPDATE, null);
		} catch (CoreException ignored) {}
	}

	/**
	 * This method is called when the breakpoint 'data' has changed. The
	 * platform marker is updated from the debug server breakpoint.
	 * 
	 * @param dsBp
	 * @throws CoreException
	 */
	public void handleBreakpointChanged(final IBreakpoint dsBp)
			throws CoreException {
		final CCSBreakpoint bp = (CCSBreakpoint) fBpManagerDmc
				.getPlatformBreakpoint(dsBp);
		// Breakpoints without a platform marker are ignored.
		if (bp != null) {
			// Marker changes are done in a workspace runnable.
			IWorkspaceRunnable r = new IWorkspaceRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					// Updates enabled / HW attributes first
					CCSBreakpointUtils.setDSEnableCallback(bp, true);
					CCSBreakpointUtils.setHWType(bp, dsBp.getType());
					CCSBreakpointUtils.setIconMask(bp, dsBp
							.getBitfieldForIcon(), false);
					// Sync the marker's enabled state
					bp.setEnabled(dsBp.isEnabled());
					// Serialized data is written before the location update, which may swap in a
					// new marker.
					doUpdateSerializedData(bp, dsBp);
					doUpdateLocation(bp, dsBp);
				}
			};
			try {
				ResourcesPlugin.getWorkspace().run(r, null,
						IWorkspace.AVOID_UPDATE, null);
			} catch (CoreException ignored) {}
		}
	}

	/**
	 * @param dsBpData
	 */
	private void handleBreakpointHit(IBreakpointHitData dsBpData)
			throws CoreException {
		boolean triggered = dsBpData.getActionTriggered();
		IBreakpoint dsBp = dsBpData.getTriggeredBreakpoint();
		// Only hits whose action was triggered tag the marker; the set and icon change only when a
		// marker exists.
		if (triggered) {
			CCSBreakpoint bp = (CCSBreakpoint) fBpManagerDmc
					.getPlatformBreakpoint(dsBp);
			if (bp != null) {
				fTriggeredBps.add(dsBp);
				CCSBreakpointUtils.setIconMask(bp,
						IIconBitmask.triggered_bit, true);
			}
		}
	}

	/**
	 * This method is called when the target gets out of suspended state
	 */
	private void handleTargetRunning() {
		doClearTriggeredBps();
	}

	/**
	 * This method is called when the user accesses to the target have changed.
	 * Retries enabling the manager and removing breakpoints.
	 *
	 * @throws CoreException
	 */
	private void handleAccessChanged() throws CoreException {
		// Both retries run on every access change; a CoreException from the first skips the
		// second.
		fBpManagerDmc.retryEnableManager();
		fBpManagerDmc.retryRemoveBps();
	}

	/**
	 * Clear all IIconBitmask.triggered_bit flags from the breakpoints
	 */
	private void doClearTriggeredBps() {
		// The icon mask is reset to each server breakpoint's own bitfield, which drops the
		// triggered bit.
		fTriggeredBps.clear();
		Collection<Entry<ICCSBreakpoint, BreakpointDMContext>> bpEntries = 
				fBpManagerDmc.getPlatformBreakpoints();
		// Iterates over a snapshot array so the tracking collection may change while icons are
		// reset.
		for (Object element : bpEntries.toArray()) {
			@SuppressWarnings("unchecked")
			Entry<ICCSBreakpoint, BreakpointDMContext> e = 
				(Entry<ICCSBreakpoint, BreakpointDMContext>) element;
			try {
				IBreakpoint dsBp = e.getValue().getBreakpoint();
				CCSBreakpointUtils.setIconMask(
										(org.eclipse.debug.core.model.IBreakpoint) e.getKey(), 
										dsBp.getBitfieldForIcon(), 
										false);
			} catch (Throwable ignored) { }
		}
	}

	/**
	 * Updates the breakpoint marker resource location
	 *
	 * Must be executed on a workspace runnable
	 *
	 * @param bp
	 * @param dsBp
	 */
	private void doUpdateLocation(final CCSBreakpoint bp, final IBreakpoint dsBp) {
		// The callback receives the marker created by the location update in result; when
		// non-null, tracking is moved from the old marker to it.
		BreakpointUtils.updateMarkerLocation(bp, dsBp, getThreadDMContext(), new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Re-track the breakpoint under the updated marker
				CCSBreakpoint newBp = (CCSBreakpoint) result;
				if (newBp != null) {
					fBpManagerDmc.stopTracking(dsBp);
					fBpManagerDmc.startTracking(newBp, 
							((BreakpointTargetData) newBp.getData()).bpDmc);
				}
			}
		});
	}

	/**
	 * Updates the breakpoint serialized data to see changes on UI
	 *
	 * Must be executed on a workspace runnable
	 *
	 * @param bp
	 * @param dsBp
	 */
	private void doUpdateSerializedData(final CCSBreakpoint bp,
			final IBreakpoint dsBp) {
		try {
			CCSBreakpointUtils.setSerializeData(bp,
					dsBp.getSerializationData());
		} catch (BreakpointException e) {
			CCSDebugPlugin.log(e);
		}
	}

	/**
	 * Notifies the BP manager service so it will install the breakpoints
	 * previously deferred.
	 */
	private void installDeferredBreakpoints() {
		String sessionId = fBpManagerDmc.getSessionId();
		DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin
				.getBundleContext(), sessionId);
		// The tracker is always non-null after construction; getService can return null when the
		// service is not registered.
		if (tracker != null) {
			BreakpointService bpService = tracker
					.getService(BreakpointService.class);
			bpService.installDeferredBreakpoints(fThreadDmc);
			tracker.dispose();
		}
	}

	/**
	 * Retrieves the breakpoints which have been triggered and are
	 * waiting to be untagged.
	 *
	 * @return The set of triggered breakpoints
	 */
	public Set<IBreakpoint> getTriggeredBreakpoints() {
		// The live set is returned, not a copy, and it is touched from both executors.
		return fTriggeredBps;
	}

	private void updateCounters() {
		// Refresh all breakpoints that have a hit counter
		Collection<Entry<ICCSBreakpoint, BreakpointDMContext>> entires = fBpManagerDmc.getPlatformBreakpoints();
		// Counting breakpoints are refreshed on every halt so their hit count shows in the marker.
		for (Entry<ICCSBreakpoint, BreakpointDMContext> entry : entires) {
			BreakpointDMContext bpDmc = entry.getValue();
			boolean counter = bpDmc.getBreakpoint().isCounter();
			if (counter)
				try {
					handleBreakpointChanged(bpDmc.getBreakpoint());
				} catch (CoreException ignored) {}
		}
		
	}
}
