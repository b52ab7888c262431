// Stand-in for CDT DSF's debug command base: finds the execution contexts of a command request's elements and
// answers or runs the command in the session's executor.
package org.eclipse.cdt.dsf.debug.ui.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.IRequest;
import org.eclipse.debug.core.commands.IDebugCommandHandler;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;

public abstract class DsfCommandRunnable implements IDebugCommandHandler {

	private final DsfSession fSession;
	private final DsfServicesTracker fTracker;

	protected DsfCommandRunnable(DsfSession session) {
		fSession = session;
		fTracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), session.getId());
	}

	protected DsfSession getSession() {
		return fSession;
	}

	protected IRunControl getRunControl() {
		return fTracker.getService(IRunControl.class);
	}

	/** The execution contexts of the request's elements that belong to this session. */
	protected List<IExecutionDMContext> getContexts(Object[] elements) {
		List<IExecutionDMContext> result = new ArrayList<IExecutionDMContext>();
		for (Object e : elements) {
			IDMContext dmc = e instanceof IDMVMContext ? ((IDMVMContext) e).getDMContext()
					: e instanceof IAdaptable ? ((IAdaptable) e).getAdapter(IDMContext.class) : null;
			IExecutionDMContext exec = DMContexts.getAncestorOfType(dmc, IExecutionDMContext.class);
			if (exec != null && fSession.getId().equals(exec.getSessionId())) {
				result.add(exec);
			}
		}
		return result;
	}

	private boolean runInSession(Runnable r, IRequest request) {
		try {
			fSession.getExecutor().execute(r);
			return true;
		} catch (RejectedExecutionException e) {
			request.done();
			return false;
		}
	}

	public void canExecute(final IEnabledStateRequest request) {
		final List<IExecutionDMContext> contexts = getContexts(request.getElements());
		if (contexts.isEmpty()) {
			request.setEnabled(false);
			request.done();
			return;
		}
		runInSession(new DsfRunnable() {
			public void run() {
				IRunControl runControl = getRunControl();
				if (runControl == null) {
					request.setEnabled(false);
					request.done();
					return;
				}
				canExecute(runControl, contexts.get(0), request);
			}
		}, request);
	}

	public boolean execute(final IDebugCommandRequest request) {
		final List<IExecutionDMContext> contexts = getContexts(request.getElements());
		if (contexts.isEmpty()) {
			request.done();
			return false;
		}
		runInSession(new DsfRunnable() {
			public void run() {
				IRunControl runControl = getRunControl();
				if (runControl != null) {
					execute(runControl, contexts.get(0));
				}
				request.done();
			}
		}, request);
		return false;
	}

	/** Answers whether the command can run on the context; completes the request. */
	protected abstract void canExecute(IRunControl runControl, IExecutionDMContext context, IEnabledStateRequest request);

	/** Runs the command on the context. */
	protected abstract void execute(IRunControl runControl, IExecutionDMContext context);

	public void dispose() {
		fTracker.dispose();
	}
}
