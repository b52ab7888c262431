package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

/**
 * Base class for TI model services
 * 
 * @noextend This class is not intended to be subclassed by clients.
 * @noinstantiate This class is not intended to be instantiated by clients.
 */
public abstract class AbstractModelService extends AbstractDsfService {
	/**
	 * Constructor
	 * 
	 * @param session
	 *            The DSF session.
	 */
	public AbstractModelService(DsfSession session) {
		super(session);
	}

	/**
	 * Return the bundle context the service is running in
	 * 
	 * @return The bundle context
	 */
	protected BundleContext getBundleContext() {
		return CCSDebugPlugin.getBundleContext();
	}

	/**
	 * Check if a context is a thread context. If the context is a process or
	 * container with only one thread, return the single thread.
	 * 
	 * @param ctx
	 *            The context to be checked
	 */
	protected static ThreadDMContext checkThreadContext(IDMContext ctx, RequestMonitor rm) {
		ThreadDMContext threadctx = DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
		if (threadctx == null) {
			// Got process/container context. Check if the process has only one
			// thread.
			ContainerXDMContext containerCtx = DMContexts.getAncestorOfType(ctx, ContainerXDMContext.class);
			if (containerCtx != null) {
				ThreadDMContext[] threads = containerCtx.getVisibleThreads();
				if (threads == null || threads.length != 1 || threads[0] == null) {
					// A container is accepted only when it has exactly one visible thread; zero,
					// several or a null entry fails the request.
					failRequest(rm, 10002, ExtMsg.AbstractModelService_ContextError, null);
				} else {
					threadctx = threads[0];
				}
			} else {
				// Got invalid context.
				failRequest(rm, 10002, ExtMsg.AbstractModelService_ThreadError, null);
			}
		}
		// Returns null whenever rm has been failed, so callers must check for null before going
		// on.
		return threadctx;
	}

	/**
	 * Check if a context is valid for task level operation.
	 * 
	 * @param ctx
	 *            The context to be checked
	 */
	protected static IDspTask checkTask(IDMContext ctx, RequestMonitor rm) {
		// On failure rm has already been failed, so we simply return.
		ThreadDMContext threadctx = checkThreadContext(ctx, rm);
		if (threadctx == null) {
			return null;
		}

		IDspTask dsptask = threadctx.getTask();
		// A thread with no task fails the request, but null is still returned to the caller.
		if (dsptask == null)
			failRequest(rm, 10002, ExtMsg.AbstractModelService_TaskError, null);

		return dsptask;
	}

	/**
	 * Wrapper of CCSDebugPlugin.failRequest.
	 */
	protected static void failRequest(RequestMonitor rm, int status, String message, Throwable throwable) {
		// A null rm is silently ignored.
		if (rm != null)
			CCSDebugPlugin.failRequest(rm, status, message, throwable);
	}

	/**
	 * Each call makes a new tracker, which the caller owns and must dispose.
	 */
	static DsfServicesTracker getServicesTracker(String sessionId) {
		return new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sessionId);
	}
}
