/*
 * Connects the Eclipse platform breakpoint manager to the breakpoint manager context of each
 * tracked thread in a DSF session. Platform add, change, remove and enablement callbacks are moved
 * onto the session executor and sent to the thread a breakpoint is attached to. When
 * startTrackingBreakpoint registers a thread, it installs the breakpoints attached to that thread
 * and clones unattached ones onto it. Installs for threads that are not yet connected are deferred
 * until installDeferredBreakpoints runs. Shared state is the tracked thread set, the deferred map,
 * the originals to remove on AppStartedEvent, and a last-activity timestamp that the waiter job
 * polls. initialize must finish before tracking or listener callbacks can work, and shutdown
 * detaches every listener.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.CodeShiftMonitor;
import com.ti.ccstudio.debug.internal.breakpoint.IIconBitmask;
import com.ti.ccstudio.debug.internal.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppStartedEvent;
import com.ti.debug.engine.IBreakpointModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.osgi.framework.BundleContext;

/**
 * Acts both as a DSF service and as a listener on the platform breakpoint manager, so it is called
 * both on the session executor and on platform notification threads.
 */
public class BreakpointService extends AbstractDsfService implements
		IBreakpoints, IBreakpointListener, IBreakpointManagerListener {

	/**
	 * Platform breakpoint manager, assigned in doInitialize; it stays null until base
	 * initialization has succeeded.
	 */
	private IBreakpointManager fBpManager;
	/**
	 * Threads passed to startTrackingBreakpoint and not yet stopped; remove, enable and skip-all
	 * operations search this set for the thread whose manager knows a breakpoint.
	 */
	private Set<ThreadDMContext> fTrackedTargetBpDmc;

	/**
	 * Original breakpoints that were cloned onto a thread; they are removed
	 * from the breakpoint manager on AppStartedEvent.
	 */
	private Set<IBreakpoint> fToRemoveBps = new HashSet<IBreakpoint>();

	/**
	 * Replaced on every new startTrackingBreakpoint, so it belongs to the most recently tracked
	 * thread; breakpointChanged caches line shifts here and breakpointRemoved drops them.
	 */
	private CodeShiftMonitor fCodeShiftMonitor;
	/**
	 * When true, the waiter loop and the listener callbacks print timestamps and remaining tries
	 * to standard output.
	 */
	private boolean debugWorkaround = false;
	/**
	 * Upper bound on the 50 ms sleeps of the waiter job; 20 tries cap one uninterrupted wait at
	 * about one second.
	 */
	private static int NUM_TRIES = 20;
    /**
     * Millisecond time of the last tracking start or breakpoint add, change or remove; the waiter
     * job waits until 500 ms have passed since it.
     */
    private long fLastInitActivityTime = 0;
    /**
     * Sleeps left in the waiter loop; listener callbacks reset it to NUM_TRIES along with the
     * timestamp, so a steady stream of events keeps the wait going past 20 sleeps.
     */
    private int fTries = NUM_TRIES;

	/**
	 * Breakpoints attached to a thread whose execution context was not connected during
	 * initializeBreakpoints, keyed by breakpoint and mapped to that thread.
	 */
	private Map<ICCSBreakpoint, ThreadDMContext> fDeferredInitBp;

	public BreakpointService(DsfSession session) {
		super(session);
	}

	@Override
	protected BundleContext getBundleContext() {
		return CCSDebugPlugin.getBundleContext();
	}

	/**
	 * doInitialize runs only if the base initialization succeeds; a failure reaches rm through the
	 * parent monitor.
	 */
	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				doInitialize(rm);
			}
		});
	}

	/**
	 * Registers under both the concrete class name and IBreakpoints so that a lookup by either
	 * finds this service; the null filter on the event listener delivers every session event,
	 * including AppStartedEvent.
	 */
	private void doInitialize(RequestMonitor rm) {
		fBpManager = DebugPlugin.getDefault().getBreakpointManager();
		fBpManager.addBreakpointListener(this);
		fBpManager.addBreakpointManagerListener(this);
		fTrackedTargetBpDmc = Collections
				.synchronizedSet(new HashSet<ThreadDMContext>());
		fDeferredInitBp = Collections
				.synchronizedMap(new HashMap<ICCSBreakpoint, ThreadDMContext>());
		register(new String[] { BreakpointService.class.getName(),
				IBreakpoints.class.getName() }, new Hashtable<String, String>());
		getSession().addServiceEventListener(this, null);
		rm.done();
	}

	/**
	 * rm completes as soon as the icon job is scheduled, not when it finishes, and listeners are
	 * removed first so the icon writes do not loop back into breakpointChanged.
	 */
	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		getSession().removeServiceEventListener(this);
		fBpManager.removeBreakpointListener(this);
		
		fBpManager.removeBreakpointManagerListener(this);
		IWorkspaceRunnable r = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				IBreakpoint[] bps = fBpManager
						.getBreakpoints("com.ti.ccstudio.debug.debugModel");
				for (IBreakpoint bp : bps) {
					// Clears only the hit and triggered bits and keeps every other bit; a mask
					// with hit, triggered and one other bit set keeps only that other bit.
					int mask = CCSBreakpointUtils.getIconMask(bp)
							& ~IIconBitmask.hit_bit.intValue()
							& ~IIconBitmask.triggered_bit.intValue();
					CCSBreakpointUtils.setIconMask(bp, mask, false);
				}
			}
		};
		// Clear the hit and triggered icon bits in a background job; any
		// errors are ignored.
		new Job("Updating Breakpoint Icons") {
			{
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// AVOID_UPDATE batches resource change notifications for all icon writes until
					// the runnable ends.
					ResourcesPlugin.getWorkspace().run(r, null,
							IWorkspace.AVOID_UPDATE, null);
				} catch (Exception e) {
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		rm.done();
	}

	/**
	 * Deletes the originals that initializeBreakpoints cloned onto threads, passing true to delete
	 * their markers; failures are ignored and the set is cleared anyway, so a failed removal is
	 * not retried.
	 */
	@DsfServiceEventHandler
	public void handleEvent(AppStartedEvent event) {
		for (Iterator<IBreakpoint> iterator = fToRemoveBps.iterator(); iterator
				.hasNext();) {
			IBreakpoint bp = iterator.next();
			try {
				fBpManager.removeBreakpoint(bp, true);
			} catch (CoreException e) {
			}
		}
		fToRemoveBps.clear();
	}

	/**
	 * A second call for an already tracked thread completes rm at once. Otherwise it mirrors the
	 * platform enable state to the thread, runs initializeBreakpoints, and possibly waits. Both
	 * steps use handleCompleted, so later steps run even if an earlier one failed.
	 */
	public void startTrackingBreakpoint(final ThreadDMContext threadDmc,
			final RequestMonitor rm) {
		if (fTrackedTargetBpDmc.contains(threadDmc))
		{
			rm.done();
			return;
		}
		// Starts the activity window that the waiter job measures.
		fLastInitActivityTime = System.currentTimeMillis();
		fCodeShiftMonitor = new CodeShiftMonitor(threadDmc);
		fTrackedTargetBpDmc.add(threadDmc);
		threadDmc.getBreakpointManagerDMContext().enableBreakpointManager(
				fBpManager.isEnabled(),
				new RequestMonitor(getExecutor(), rm) {
					@Override
					protected void handleCompleted() {
						initializeBreakpoints(threadDmc,
								new RequestMonitor(getExecutor(), rm) {
									@Override
									protected void handleCompleted() {
										// wait becomes true if any platform breakpoint of any
										// model is unattached or attached to this thread's display
										// name.
										boolean wait = false;
										IBreakpoint[] bps = fBpManager
												.getBreakpoints();
										String threadName = threadDmc
												.getDisplayName();
										for (IBreakpoint bp : bps) {
											String attachedTo = CCSBreakpointUtils
													.getAttachedThread(bp);
											if (attachedTo == null
													|| threadName
															.equals(attachedTo))
												wait = true;
										}
										if (wait) {
											// Wait until breakpoint activity has settled
											// before completing the request.
											(new Job("Waiter Job") {
												{
													setSystem(true);
												}

												@Override
												protected IStatus run(
														IProgressMonitor monitor) {
													// Resetting here means each waiter gets a full
													// budget, even if an earlier waiter left fTries at
													// zero.
													fTries = NUM_TRIES;
													while (((System
															.currentTimeMillis() - fLastInitActivityTime) < 500)
															&& (fTries > 0)) {
														try {
															Thread.sleep(50);
															fTries--;
															if (debugWorkaround)
															System.out.println("startTrackingBreakpoint: " + fTries);
														} catch (InterruptedException e) {
														}
													}
													rm.done();
													return Status.OK_STATUS;
												}
											}).schedule();
										} else
											rm.done();
									}
								});
					}
				});
	}

	/**
	 * Installs only the deferred entries for this thread whose type index is below the type count
	 * its manager reports. With a count of 3, a breakpoint of type 3 stays in the map. Insert
	 * results are not reported, because the monitor has a null parent.
	 */
	public void installDeferredBreakpoints(ThreadDMContext threadDmc) {
		IBreakpointModifier dsBpManager = threadDmc
				.getBreakpointManagerDMContext().getDSBreakpointManager();
		int numBreakpointTypes = dsBpManager.getNumBreakpointTypes();
		for (Iterator<Entry<ICCSBreakpoint, ThreadDMContext>> iterator = fDeferredInitBp
				.entrySet().iterator(); iterator.hasNext();) {
			Entry<ICCSBreakpoint, ThreadDMContext> entry = iterator.next();
			if (entry.getValue().equals(threadDmc)) {
				CCSBreakpoint bp = (CCSBreakpoint) entry.getKey();
				int hwType = CCSBreakpointUtils.getHWType(bp);
				if (hwType < numBreakpointTypes) {
					boolean restoreState = bp.isEnabled();
					// Passes false for the enabled argument and the breakpoint's platform enable
					// state as addToDebugState, the same convention as initializeBreakpoints.
					insertBreakpoint(
							threadDmc,
							bp,
							false,
							restoreState,
							new DataRequestMonitor<IBreakpointDMContext>(
									getExecutor(), null));
					// Removing the entry once the insert is issued keeps a later call from
					// installing it again.
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Breakpoints attached to this thread by manager context name are installed. Unattached ones
	 * are cloned, but only when apply-to-all is set or exactly one visible thread exists.
	 * Breakpoints attached to other threads are skipped. rm completes when every listed breakpoint
	 * has counted down once, or at once if none qualify.
	 */
	private void initializeBreakpoints(final ThreadDMContext threadDmc,
			final RequestMonitor rm) {
		IBreakpoint[] bps = fBpManager
				.getBreakpoints("com.ti.ccstudio.debug.debugModel");
		final ArrayList<ICCSBreakpoint> attachedBps = new ArrayList<ICCSBreakpoint>();
		final ArrayList<ICCSBreakpoint> unattachedBps = new ArrayList<ICCSBreakpoint>();
		final String threadName = threadDmc
				.getBreakpointManagerDMContext().getName();
		for (IBreakpoint bp : bps) {
			// filter clone-able breakpoint
			String attachedThread = CCSBreakpointUtils.getAttachedThread(bp);
			if (threadName.equals(attachedThread)) {
				attachedBps.add((ICCSBreakpoint) bp);
			} else if (attachedThread == null
					&& (BreakpointUtils.isApplyToAllThreads() || getApplicationDMContext()
							.getVisibleThreadContextCount() == 1)) {
				unattachedBps.add((ICCSBreakpoint) bp);
			}
		}

		int size = attachedBps.size() + unattachedBps.size();
		if (size > 0) {
			final CountingRequestMonitor crm = new CountingRequestMonitor(
					getExecutor(), rm);
			// Each insert, deferral or clone runnable counts down once; for example, 2 attached
			// and 1 unattached give a count of 3.
			crm.setDoneCount(size);
			for (Iterator<ICCSBreakpoint> iterator = attachedBps.iterator(); iterator
					.hasNext();) {
				ICCSBreakpoint bp = iterator.next();
				// A disconnected thread cannot take the insert yet, so the breakpoint is parked in
				// fDeferredInitBp and counted as done immediately.
				if (threadDmc.getExecutionDMContext().isConnected()) {
					
					boolean restoreState = ((CCSBreakpoint) bp).isEnabled();

					insertBreakpoint(
							threadDmc,
							bp,
							false,
							restoreState,
							new DataRequestMonitor<IBreakpointDMContext>(
									getExecutor(), crm));
				} else {
					fDeferredInitBp.put(bp, threadDmc);
					crm.done();
				}
			}
			for (Iterator<ICCSBreakpoint> iterator = unattachedBps.iterator(); iterator
					.hasNext();) {
				final CCSBreakpoint ccsBp = (CCSBreakpoint) iterator.next();
				// The platform then notifies breakpointAdded for the clone. There it has no data
				// and an attached thread name, so it is inserted on the tracked thread with that
				// name, and the activity timestamp is refreshed for the waiter.
				final CCSBreakpoint clone = ccsBp.clone(null);
				IWorkspaceRunnable r = new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor)
							throws CoreException {
						try {
							boolean enabled = ccsBp.isEnabled();
							clone.setData(null);
							clone.setEnabled(enabled);
							CCSBreakpointUtils.attachThread(clone,
									threadDmc.getBreakpointManagerDMContext()
											.getName());
							fBpManager.addBreakpoint(clone);
							// The original stays in the platform until AppStartedEvent so that the
							// clone and the original do not both get installed here.
							fToRemoveBps.add(ccsBp);
						} finally {
							// The finally block counts the clone even if attaching or adding it
							// throws, so the counting monitor still reaches zero.
							crm.done();
						}
					}
				};
				try {
					ResourcesPlugin.getWorkspace().run(r, null,
							IWorkspace.AVOID_UPDATE, null);
				} catch (CoreException e) {
				}
			}
		} else {
			rm.done();
		}
	}

	/**
	 * removeAll on the values view drops every deferred entry mapped to this thread, whatever the
	 * breakpoint.
	 */
	public void stopTrackingBreakpoint(ThreadDMContext threadDmc,
			RequestMonitor rm) {
		fTrackedTargetBpDmc.remove(threadDmc);
		fDeferredInitBp.values().removeAll(Collections.singleton(threadDmc));
		rm.done();
	}

	public void getBreakpointDMData(IBreakpointDMContext bpDmc,
			DataRequestMonitor<IBreakpointDMData> drm) {
	}

	public void getBreakpoints(IBreakpointsTargetDMContext bpTargetDmc,
			DataRequestMonitor<IBreakpointDMContext[]> drm) {
	}

	public void insertBreakpoint(IBreakpointsTargetDMContext bpTargetDmc,
			Map<String, Object> attributes,
			DataRequestMonitor<IBreakpointDMContext> drm) {
	}

	/**
	 * Finds the thread ancestor of the target context and then its breakpoint manager context,
	 * failing drm with code 10002 if either is missing. Otherwise the manager's result reaches drm
	 * through the parent monitor.
	 */
	public void insertBreakpoint(IBreakpointsTargetDMContext bpTargetDmc,
			ICCSBreakpoint bp, boolean enabled, boolean addToDebugState,
			final DataRequestMonitor<IBreakpointDMContext> drm) {
		ThreadDMContext threadDmc = (ThreadDMContext) DMContexts
				.getAncestorOfType(bpTargetDmc, ThreadDMContext.class);
		if (threadDmc == null) {
			CCSDebugPlugin.failRequest(drm, 10002,
					CCSDebugMessages.Context_invalid_thread);
			return;
		}
		BreakpointManagerDMContext bpManagerDmc = threadDmc
				.getBreakpointManagerDMContext();
		if (bpManagerDmc == null) {
			CCSDebugPlugin.failRequest(drm, 10002,
					CCSDebugMessages.Context_invalid_bpManager);
			return;
		}
		bpManagerDmc.insertBreakpoint(bp, enabled, addToDebugState,
				new DataRequestMonitor<IBreakpointDMContext>(getExecutor(), drm) {
					@Override
					protected void handleCompleted() {
						super.handleCompleted();
					}
				});
	}

	public void removeBreakpoint(IBreakpointDMContext bpDmc, RequestMonitor rm) {
	}

	/**
	 * Sends the removal to the first tracked thread whose manager holds a context for bp, and
	 * stops there.
	 */
	public void removeBreakpoint(ICCSBreakpoint bp, RequestMonitor rm) {
		for (Iterator<ThreadDMContext> iterator = fTrackedTargetBpDmc
				.iterator(); iterator.hasNext();) {
			ThreadDMContext threadDmc = iterator.next();
			BreakpointManagerDMContext bpManagerDmc = threadDmc
					.getBreakpointManagerDMContext();
			IBreakpointDMContext bpDmc = bpManagerDmc
					.getBreakpointDMContext(bp);
			if (bpDmc != null) {
				bpManagerDmc.removeBreakpoint(bp, rm);
				break;
			}
		}
	}

	public void updateBreakpoint(IBreakpointDMContext bpDmc,
			Map<String, Object> delta, RequestMonitor drm) {
	}

	/**
	 * Enables or disables bp on the first tracked thread that holds it; if no tracked thread holds
	 * it, rm completes with no target call.
	 */
	public void enableBreakpoint(ICCSBreakpoint bp, boolean enabled,
			RequestMonitor rm) {
		for (Iterator<ThreadDMContext> iterator = fTrackedTargetBpDmc
				.iterator(); iterator.hasNext();) {
			ThreadDMContext threadDmc = iterator.next();
			BreakpointManagerDMContext bpManagerDmc = threadDmc
					.getBreakpointManagerDMContext();
			IBreakpointDMContext bpDmc = bpManagerDmc.getBreakpointDMContext(bp);
			if (bpDmc != null) {
				bpManagerDmc.enableBreakpoint(bp, enabled, rm);
				return;
			}
		}
		rm.done();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse
	 * .debug.core.model.IBreakpoint)
	 */
	public void breakpointAdded(final IBreakpoint bp) {
		// Breakpoints that are not ICCSBreakpoint or have no marker are ignored.
		if (!supportsBreakpoint(bp))
			return;
		// Skip breakpoints whose markers are still being updated.
		final CCSBreakpoint ccsBp = (CCSBreakpoint) bp;
		BreakpointTargetData tmp = null;

		try {
			// If reading the data fails, data stays null and the breakpoint is treated as not yet
			// installed.
			tmp = (BreakpointTargetData) ccsBp.getData();
		} catch (CoreException e) {
		}

		final BreakpointTargetData data = tmp;
		if (data != null && data.pendingMarkerUpdate) {
			return;
		}
		// Platform callbacks arrive on other threads; the work runs on the session executor, where
		// the DSF contexts are used.
		getExecutor().execute(new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Resetting both values lets a running waiter job keep waiting while breakpoints
				// are still arriving.
				fLastInitActivityTime = System.currentTimeMillis();
				fTries = NUM_TRIES;
				if (debugWorkaround)
					System.out.println("breakpointAdded[fLastInitActivityTime]: " + fLastInitActivityTime);
				if (BreakpointUtils.debug) {
					CCSDebugPlugin
							.debug("bpEVENT On breakpoint added ("
									+ BreakpointUtils.getDebugMessage(bp
											.getMarker().getAttributes(), false)
									+ ")", IDebugFilter.BREAKPOINT);
				}
				// Only uninstalled breakpoints go on. One with a non-blank attached thread is
				// inserted on the tracked thread whose manager has that name; if none matches,
				// nothing is inserted.
				if (data == null) {// Breakpoint not yet installed on a target
					String attachedThread = CCSBreakpointUtils
							.getAttachedThread(ccsBp);
					if (attachedThread != null
							&& attachedThread.trim().length() > 0) {
						ThreadDMContext[] threadDmcs = getAllTrackedThreadDMContext();
						for (ThreadDMContext threadDmc : threadDmcs) {
							if (threadDmc.getBreakpointManagerDMContext()
									.getName().equals(attachedThread)) {
								// Here the platform enable state goes in as the enabled argument
								// with addToDebugState false, unlike the initialization path.
								insertBreakpoint(
										threadDmc,
										ccsBp,
										ccsBp.isEnabled(),
										false,
										new DataRequestMonitor<IBreakpointDMContext>(
												getExecutor(), null));
								break;
							}
						}
					} else {
						// For an unattached breakpoint, the file path of its symbol info, if any,
						// steers getAttachableThread.
						String filePath = null;
						ISymbolInfo info = ccsBp.getSymbolInfo();
						if (info != null) {
							filePath = info.getFilePath();
						}
						getAttachableThread(filePath,
								new DataRequestMonitor<ThreadDMContext[]>(
										getExecutor(), null) {
									@Override
									protected void handleCompleted() {
										final ThreadDMContext[] threadDmcs = getData();
										if (threadDmcs != null
												&& threadDmcs.length > 0) {
											boolean enabled = ccsBp.isEnabled();

											insertBreakpoint(
													threadDmcs[0],
													ccsBp,
													ccsBp.isEnabled(),
													false,
													new DataRequestMonitor<IBreakpointDMContext>(
															getExecutor(), null) {
														@Override
														protected void handleCompleted() {
															// Any status other than the shared OK_STATUS
															// instance that has a non-blank message is shown to
															// the user.
															if (getStatus() != Status.OK_STATUS) {
																String message = getStatus()
																		.getMessage();
																if (message != null
																		&& message
																				.trim()
																				.length() > 0) {
																	BreakpointUtils
																			.getUIDelegate()
																			.showMessage(
																					message);
																}
															}
															super.handleCompleted();
														}
													});

											// Clone the breakpoint onto every other selected thread
											for (int i = 1; threadDmcs != null
													&& i < threadDmcs.length; i++) {
												CCSBreakpoint clone = ccsBp
														.clone(null);
												try {
													clone.setData(null);
													clone.setEnabled(enabled);
													CCSBreakpointUtils
															.attachThread(
																	clone,
																	threadDmcs[i]
																			.getBreakpointManagerDMContext()
																			.getName());
													fBpManager
															.addBreakpoint(clone);
												} catch (CoreException e) {
												}
											}
										} else
											super.handleCompleted();
									}
								});
					}
				}
			}
		});
	}

	/**
	 * Returns true if the maps differ in size or any marker attribute other than the icon mask
	 * differs from the delta's value for the same key. For example, equal sizes where only the
	 * icon mask changed give false, so icon updates are not sent to the target.
	 */
	private boolean isRequiredUpdate(Map<String, Object> bpAttribute,
			Map<String, Object> deltaAttributes) {
		if (bpAttribute.size() != deltaAttributes.size())
			return true;
		for (Iterator<Entry<String, Object>> it = bpAttribute.entrySet()
				.iterator(); it.hasNext();) {
			Entry<String, Object> bpAttr = it.next();
			String bpKey = bpAttr.getKey();
			Object bpValue = bpAttr.getValue();
			if (bpKey
					.equals("com.ti.ccstudio.debug.CCSBreakpointMarker.iconMask")) {
				continue;
			}
			Object deltaValue = deltaAttributes.get(bpKey);
			if (!bpValue.equals(deltaValue)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse
	 * .debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
	 */
	public void breakpointChanged(IBreakpoint bp, final IMarkerDelta delta) {
		// If nothing but the icon mask changed, it clears a pending callback flag and returns.
		// Errors while reading attributes are ignored, and the change is processed as if it were
		// required.
		if (!supportsBreakpoint(bp))
			return;
		final CCSBreakpoint ccsBp = (CCSBreakpoint) bp;
		try {
			Map<String, Object> bpAttribute = bp.getMarker().getAttributes();
			Map<String, Object> deltaAttributes = new HashMap<String, Object>();
			if (delta != null) {
				deltaAttributes = delta.getAttributes();
			}
			if (!isRequiredUpdate(bpAttribute, deltaAttributes)) {
				if (CCSBreakpointUtils.isDSCallback(ccsBp))
					CCSBreakpointUtils.setDSEnableCallback(ccsBp, false);
				return;
			}
		} catch (Exception e) {
		}
		// A change flagged as a callback, or one with no delta, is not sent back to the target.
		// The flag is cleared on the executor, and one bpEnable request is counted off in the
		// SyncRequestTracker.
		if (CCSBreakpointUtils.isDSCallback(ccsBp) || (delta == null)) {
			if (BreakpointUtils.debug) {
				try {
					CCSDebugPlugin
							.debug("bpEVENT On breakpoint changed [ignored] ("
									+ BreakpointUtils.getDebugMessage(ccsBp
											.getMarker().getAttributes(), false)
									+ ")", IDebugFilter.BREAKPOINT);
				} catch (CoreException e) {
				}
			}
			getExecutor().execute(new SafeRunnable() {
				@Override
				protected void safeRun() throws Exception {
					CCSBreakpointUtils.setDSEnableCallback(ccsBp, false);
				}
			});
			SyncRequestTracker.getTracker().dec(
					SyncRequestTracker.RTYPE.bpEnable);
			return;
		}
		getExecutor().execute(new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Marks activity so a waiter job keeps waiting.
				fLastInitActivityTime = System.currentTimeMillis();
				fTries = NUM_TRIES;
				if (debugWorkaround)
					System.out.println("breakpointChanged[fLastInitActivityTime]: " + fLastInitActivityTime);
				BreakpointTargetData data = (BreakpointTargetData) ccsBp
						.getData();
				// Breakpoints not installed on a target have no data, so there is nothing to
				// change on the target.
				if (data != null) {
					com.ti.debug.engine.IBreakpoint dsBp = data.bpDmc
							.getBreakpoint();
					IMarker marker = bp.getMarker();
					ISymbolInfo symInfo = ccsBp.getSymbolInfo();
					if (marker != null && symInfo != null) {
						int type = CCSBreakpoint.getType(marker
								.getAttributes());
						// For a breakpoint of type 2 whose marker line differs from its symbol
						// line, only the new line is cached. For example, a symbol line of 40 with
						// the marker at 42 calls add(dsBp, 42) and returns without changing target
						// properties.
						if (type == 2) {
							int newLine = (Integer) marker
									.getAttribute(IMarker.LINE_NUMBER);
							int oldLine = symInfo.getLineNumber();
							if (newLine != oldLine) {
								if (BreakpointUtils.debug) {
									CCSDebugPlugin
											.debug("\tCaching line shift",
													IDebugFilter.BREAKPOINT);
								}
								fCodeShiftMonitor.add(dsBp, newLine);
								return;
							}
						}
					}
					// something else has changed
					boolean bpState = ccsBp.isEnabled();
					BreakpointManagerDMContext bpDmc = data.threadDmc
							.getBreakpointManagerDMContext();
					String serializeData = CCSBreakpointUtils
							.getSerializeData(ccsBp);
					bpDmc.modifyBreakpointProperties(ccsBp,
							serializeData, bpState, new RequestMonitor(
									getExecutor(), null) {
								@Override
								protected void handleCompleted() {
									try {
										// The platform enable state is then overwritten with the
										// target breakpoint's state, so the two agree even if the
										// target did not apply the request.
										ccsBp.setEnabled(dsBp.isEnabled());
										if (getStatus() != Status.OK_STATUS) {
											String message = getStatus()
													.getMessage();
											if (message != null
													&& message.trim().length() > 0) {
												BreakpointUtils.getUIDelegate()
														.showMessage(message);
											}
										}
										super.handleCompleted();
									} catch (CoreException e) {
									}
									super.handleCompleted();
								}
							});
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse
	 * .debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
	 */
	public void breakpointRemoved(IBreakpoint bp, IMarkerDelta delta) {
		// Only breakpoints installed on a target take this path.
		if (!supportsBreakpoint(bp))
			return;
		// Skip breakpoints not installed on a target or whose markers are
		// still being updated.
		final CCSBreakpoint ccsBp = (CCSBreakpoint) bp;
		BreakpointTargetData tmp = null;
		Map tmpAttr = null;
		try {
			tmp = (BreakpointTargetData) ccsBp.getData();
			// Attributes are read on the calling thread; they are used only for the debug message.
			tmpAttr = ccsBp.getMarker().getAttributes();
		} catch (CoreException e) {
		}

		final BreakpointTargetData data = tmp;
		if (data == null || (data != null && data.pendingMarkerUpdate)) {
			return;
		}

		final Map bpAttributes = tmpAttr;
		getExecutor().execute(new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				fLastInitActivityTime = System.currentTimeMillis();
				fTries = NUM_TRIES;
				if (debugWorkaround)
					System.out.println("breakpointRemoved [fLastInitActivityTime]: " + fLastInitActivityTime);
				if (bpAttributes != null && BreakpointUtils.debug) {
					CCSDebugPlugin
							.debug("bpEVENT On breakpoint removed ("
									+ BreakpointUtils.getDebugMessage(
											bpAttributes, false) + ")",
									IDebugFilter.BREAKPOINT);
				}
				if (data != null) {
					com.ti.debug.engine.IBreakpoint dsBp = data.bpDmc
							.getBreakpoint();
					// The cached line shift is dropped before the removal is sent to the target.
					fCodeShiftMonitor.remove(dsBp);
					removeBreakpoint(ccsBp,
							new RequestMonitor(getExecutor(), null) {
								@Override
								protected void handleCompleted() {
									// Any severity other than OK shows the status message followed
									// by the reapply hint.
									IStatus status = getStatus();
									int severity = status.getSeverity();
									if (severity != IStatus.OK) {
										String message = status.getMessage()
												+ "\n\n";
										message += Messages.Breakpoint__RemoveBreakpointsReapply;
										BreakpointUtils.getUIDelegate()
												.showMessage(message);
									}
									super.handleCompleted();
								}
							});
				}
			}
		});
	}

	/**
	 * Sends the enable flag to every tracked thread through one counting monitor with one count
	 * per thread. On failure it joins the ERROR and WARNING child messages, adds the hint and
	 * shows them. Every completion counts off one bpSkipAll request.
	 */
	public void breakpointManagerEnablementChanged(final boolean enabled) {
		getExecutor().execute(new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				if (BreakpointUtils.debug) {
					CCSDebugPlugin.debug("bpEVENT On breakpoint manager "
							+ enabled, IDebugFilter.BREAKPOINT);
				}
				CountingRequestMonitor crm = new CountingRequestMonitor(
						getExecutor(), null) {
					@Override
					protected void handleFailure() {
						String message = "";
						IStatus[] statuses = getStatus().getChildren();
						for (IStatus status : statuses) {
							int severity = status.getSeverity();
							if (severity == IStatus.ERROR
									|| severity == IStatus.WARNING) {
								message += status.getMessage() + "\n\n";
							}
						}
						message += Messages.Breakpoint__SkipAllBreakpointsReapply;
						BreakpointUtils.getUIDelegate().showMessage(message);
						super.handleFailure();
					}

					@Override
					protected void handleCompleted() {
						super.handleCompleted();
						SyncRequestTracker.getTracker().dec(
								SyncRequestTracker.RTYPE.bpSkipAll);
					}
				};
				crm.setDoneCount(fTrackedTargetBpDmc.size());
				for (Iterator<ThreadDMContext> iterator = fTrackedTargetBpDmc
						.iterator(); iterator.hasNext();) {
					ThreadDMContext threadDmc = iterator.next();
					BreakpointManagerDMContext bpManagerDmc = threadDmc
							.getBreakpointManagerDMContext();
					bpManagerDmc.enableBreakpointManager(enabled, crm);
				}
			}
		});
	}

	/**
	 * A blank path takes all visible threads when apply-to-all is set, or else the thread selected
	 * in the UI. With a path, the candidates are the visible threads filtered by location. Then
	 * apply-to-all takes all candidates. Otherwise the selection within the candidates is used if
	 * it is not empty. Failing that, several candidates open a dialog, a single candidate is used
	 * directly, then the selection, and finally an empty array.
	 */
	private void getAttachableThread(String filePath,
			final DataRequestMonitor<ThreadDMContext[]> drm) {
		final ApplicationDMContext applicationDmc = getApplicationDMContext();
		final boolean applyToAllThread = BreakpointUtils.isApplyToAllThreads();
		if (filePath == null || filePath.trim().length() == 0) {
			if (applyToAllThread) {
				getVisibleThreadContexts(drm);
			} else {
				BreakpointUtils.getUIDelegate().getSelectedThreadContext(
						applicationDmc, drm);
			}
		} else {
			final ThreadDMContext[] threadDmcs = BreakpointUtils
					.filterThreadForLocation(
							applicationDmc.getAllVisibleThreads(), filePath);
			DataRequestMonitor<ThreadDMContext[]> threadDmcsDrm = new DataRequestMonitor<ThreadDMContext[]>(
					getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					ThreadDMContext[] selectedThreadDmcs = getData();
					ThreadDMContext[] filterThreadInSet = BreakpointUtils
							.filterThreadInSet(selectedThreadDmcs, threadDmcs);

					if (applyToAllThread) {
						drm.setData(threadDmcs);
						drm.done();
					} else if (filterThreadInSet.length > 0) {
						drm.setData(filterThreadInSet);
						drm.done();
					} else if (threadDmcs.length > 1) {
						// For example, candidates A and B with C selected reach this branch, and
						// the dialog completes drm.
						BreakpointUtils.getUIDelegate()
								.openThreadSelectionDialog(threadDmcs, drm);
					} else if (threadDmcs.length == 1) {
						drm.setData(threadDmcs);
						drm.done();
					} else if (selectedThreadDmcs.length > 0) {
						drm.setData(selectedThreadDmcs);
						drm.done();
					} else {
						drm.setData(new ThreadDMContext[0]);
						drm.done();
					}
					super.handleCompleted();
				}
			};
			BreakpointUtils.getUIDelegate().getSelectedThreadContext(
					applicationDmc, threadDmcsDrm);
		}
	}

	/**
	 * If ApplicationService is not registered, drm completes with an empty array instead of
	 * failing.
	 */
	private void getVisibleThreadContexts(
			DataRequestMonitor<ThreadDMContext[]> drm) {
		ApplicationService appService = getServicesTracker().getService(
				ApplicationService.class);
		if (appService != null) {
			appService.getVisibleThreads(drm);
		} else {
			drm.setData(new ThreadDMContext[0]);
			drm.done();
		}
	}

	/**
	 * Returns a snapshot array, so callers can loop over it while the set changes.
	 */
	private ThreadDMContext[] getAllTrackedThreadDMContext() {
		return fTrackedTargetBpDmc.toArray(new ThreadDMContext[fTrackedTargetBpDmc.size()]);
	}

	/**
	 * Reads the thread's boolean property "EnableInstalledBreakpoint".
	 */
	public static boolean isRestoreDebugStateSelected(ThreadDMContext threadDmc) {
		return threadDmc.getPropertiesDMContext().getBooleanProperty(
				"EnableInstalledBreakpoint");
	}

	/**
	 * Precondition: at least one thread is tracked, since index 0 of the snapshot is read.
	 */
	private ApplicationDMContext getApplicationDMContext() {
		ThreadDMContext aServiceThreadDmc = getAllTrackedThreadDMContext()[0];
		if (aServiceThreadDmc != null)
			return (ApplicationDMContext) DMContexts.getAncestorOfType(
					aServiceThreadDmc, ApplicationDMContext.class);
		return null;
	}

	/**
	 * Accepts only ICCSBreakpoint instances whose marker is not null.
	 */
	private boolean supportsBreakpoint(IBreakpoint bp) {
		if (bp instanceof ICCSBreakpoint) {
			IMarker marker = bp.getMarker();
			if (marker == null) 
				return false;
			else 
				return true;
		}
		return false;
	}
}
