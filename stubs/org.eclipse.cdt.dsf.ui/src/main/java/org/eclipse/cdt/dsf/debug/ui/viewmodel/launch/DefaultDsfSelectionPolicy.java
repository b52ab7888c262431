// Stand-in for CDT DSF's DefaultDsfSelectionPolicy: in the debug view, a selected context that is suspended is
// not replaced by a context that is not part of it.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.launch;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelSelectionPolicy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

public class DefaultDsfSelectionPolicy implements IModelSelectionPolicy {

	private final IDMContext fDMContext;

	public DefaultDsfSelectionPolicy(IDMContext dmContext) {
		fDMContext = dmContext;
	}

	private static Object first(ISelection selection) {
		return selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
	}

	public boolean contains(ISelection selection, IPresentationContext context) {
		if (!IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId())) {
			return false;
		}
		Object element = first(selection);
		return element instanceof IDMVMContext
				&& fDMContext.getSessionId().equals(((IDMVMContext) element).getDMContext().getSessionId());
	}

	public boolean overrides(ISelection existing, ISelection candidate, IPresentationContext context) {
		if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId())) {
			return overrides(first(existing), first(candidate));
		}
		return true;
	}

	/** A suspended selected context is kept unless the candidate lies in it. */
	protected boolean overrides(Object existing, Object candidate) {
		if (existing == null || existing.equals(candidate) || !(existing instanceof IDMVMContext)) {
			return true;
		}
		IExecutionDMContext current = DMContexts.getAncestorOfType(((IDMVMContext) existing).getDMContext(),
				IExecutionDMContext.class);
		if (current == null || !isSuspended(current)) {
			return true;
		}
		if (candidate instanceof IDMVMContext) {
			IExecutionDMContext next = DMContexts.getAncestorOfType(((IDMVMContext) candidate).getDMContext(),
					IExecutionDMContext.class);
			return next != null && (DMContexts.isAncestorOf(next, current) || DMContexts.isAncestorOf(current, next));
		}
		return false;
	}

	public boolean isSticky(ISelection selection, IPresentationContext context) {
		if (!IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId())) {
			return false;
		}
		Object element = first(selection);
		if (element instanceof IDMVMContext) {
			IExecutionDMContext exec = DMContexts.getAncestorOfType(((IDMVMContext) element).getDMContext(),
					IExecutionDMContext.class);
			return exec != null && isSuspended(exec);
		}
		return false;
	}

	/** A single selected element that is gone (a frame of a thread that resumed) gives way to its parent. */
	public ISelection replaceInvalidSelection(ISelection invalidSelection, ISelection newSelection) {
		if (invalidSelection instanceof ITreeSelection && ((ITreeSelection) invalidSelection).getPaths().length == 1) {
			TreePath path = ((ITreeSelection) invalidSelection).getPaths()[0];
			if (path.getSegmentCount() > 1) {
				return new TreeSelection(path.getParentPath());
			}
		}
		return newSelection;
	}

	private boolean isSuspended(final IExecutionDMContext context) {
		final DsfSession session = DsfSession.getSession(context.getSessionId());
		if (session == null || !session.isActive()) {
			return false;
		}
		Query<Boolean> query = new Query<Boolean>() {
			@Override
			protected void execute(DataRequestMonitor<Boolean> rm) {
				DsfServicesTracker tracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), session.getId());
				IRunControl runControl = tracker.getService(IRunControl.class);
				tracker.dispose();
				rm.done(runControl != null && runControl.isSuspended(context));
			}
		};
		try {
			if (session.getExecutor().isInExecutorThread()) {
				query.run();
			} else {
				session.getExecutor().execute(query);
			}
			return Boolean.TRUE.equals(query.get());
		} catch (RejectedExecutionException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		} catch (ExecutionException e) {
			return false;
		}
	}
}
