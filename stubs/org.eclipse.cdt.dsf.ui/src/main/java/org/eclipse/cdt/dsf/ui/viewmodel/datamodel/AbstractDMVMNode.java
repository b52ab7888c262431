// Stand-in for CDT DSF's AbstractDMVMNode: a view-model node whose elements wrap data-model contexts of one type;
// it serves the viewer's requests in the session's executor.
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.jface.viewers.TreePath;

public abstract class AbstractDMVMNode extends AbstractVMNode {

	/** An element of this node: a data-model context. */
	protected class DMVMContext extends AbstractVMContext implements IDMVMContext {
		private final IDMContext fDmc;
		private IExpression fExpression;

		public DMVMContext(IDMContext dmc) {
			super(AbstractDMVMNode.this);
			fDmc = dmc;
		}

		public IDMContext getDMContext() {
			return fDmc;
		}

		/** Sets the watch expression this element shows. */
		public void setExpression(IExpression expression) {
			fExpression = expression;
		}

		/**
		 * Tries the data-model context first, then the watch expression, then the base class's
		 * adapters, and last the context's own getAdapter. CDT's DMVMContext asks the base class
		 * first and has no watch expression.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			if (adapter.isInstance(fDmc)) {
				return (T) fDmc;
			}
			// the expression actions (remove, edit, enable, disable) act on the row's watch expression
			if (fExpression != null && adapter.isInstance(fExpression)) {
				return (T) fExpression;
			}
			T a = super.getAdapter(adapter);
			if (a == null) {
				a = fDmc.getAdapter(adapter);
			}
			return a;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof DMVMContext && ((DMVMContext) other).getVMNode() == getVMNode()
					&& ((DMVMContext) other).fDmc.equals(fDmc);
		}

		@Override
		public int hashCode() {
			return fDmc.hashCode();
		}

		@Override
		public String toString() {
			return fDmc.toString();
		}
	}

	private final DsfSession fSession;
	private final Class<? extends IDMContext> fDMCClassType;
	private final DsfServicesTracker fServicesTracker;

	public AbstractDMVMNode(AbstractDMVMProvider provider, DsfSession session, Class<? extends IDMContext> dmcClassType) {
		super(provider);
		fSession = session;
		fDMCClassType = dmcClassType;
		fServicesTracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), session.getId());
	}

	public DsfSession getSession() {
		return fSession;
	}

	protected DsfServicesTracker getServicesTracker() {
		return fServicesTracker;
	}

	protected AbstractDMVMProvider getDMVMProvider() {
		return (AbstractDMVMProvider) getVMProvider();
	}

	@Override
	public void dispose() {
		fServicesTracker.dispose();
		super.dispose();
	}

	protected IDMVMContext createVMContext(IDMContext dmc) {
		return new DMVMContext(dmc);
	}

	/** Puts an element for each context into the update, from index firstIndex on. */
	protected void fillUpdateWithVMCs(IChildrenUpdate update, IDMContext[] dmcs, int firstIndex) {
		int start = update.getOffset() > 0 ? update.getOffset() : 0;
		int end = update.getLength() >= 0 ? start + update.getLength() : Integer.MAX_VALUE;
		for (int i = 0; i < dmcs.length; i++) {
			int index = firstIndex + i;
			if (index >= start && index < end) {
				update.setChild(createVMContext(dmcs[i]), index);
			}
		}
	}

	protected void fillUpdateWithVMCs(IChildrenUpdate update, IDMContext[] dmcs) {
		fillUpdateWithVMCs(update, dmcs, 0);
	}

	/** A context made of the data-model contexts in the update's path. */
	protected IDMContext createCompositeDMVMContext(IViewerUpdate update) {
		return new CompositeDMVMContext(update.getViewerInput(), update.getElementPath());
	}

	/** The nearest data-model context of the type in the path (or in the input). */
	protected <T extends IDMContext> T findDmcInPath(Object inputObject, TreePath path, Class<T> dmcType) {
		for (int i = path.getSegmentCount() - 1; i >= 0; i--) {
			IDMContext dmc = toDMC(path.getSegment(i));
			T found = dmc != null ? DMContexts.getAncestorOfType(dmc, dmcType) : null;
			if (found != null) {
				return found;
			}
		}
		IDMContext dmc = toDMC(inputObject);
		return dmc != null ? DMContexts.getAncestorOfType(dmc, dmcType) : null;
	}

	private static IDMContext toDMC(Object o) {
		if (o instanceof IDMVMContext) {
			return ((IDMVMContext) o).getDMContext();
		}
		if (o instanceof IDMContext) {
			return (IDMContext) o;
		}
		if (o instanceof IAdaptable) {
			return ((IAdaptable) o).getAdapter(IDMContext.class);
		}
		return null;
	}

	/** Whether the update should still be served; completes it when not. */
	protected boolean checkUpdate(IViewerUpdate update) {
		if (update.isCanceled() || isDisposed() || !DsfSession.isSessionActive(fSession.getId())) {
			update.done();
			return false;
		}
		return true;
	}

	private boolean inSession(Runnable r, IViewerUpdate update) {
		try {
			fSession.getExecutor().execute(r);
			return true;
		} catch (RejectedExecutionException e) {
			handleFailedUpdate(update);
			return false;
		}
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (final IHasChildrenUpdate update : updates) {
			inSession(new DsfRunnable() {
				public void run() {
					if (checkUpdate(update)) {
						updateHasElementsInSessionThread(update);
					}
				}
			}, update);
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (final IChildrenCountUpdate update : updates) {
			inSession(new DsfRunnable() {
				public void run() {
					if (checkUpdate(update)) {
						updateElementCountInSessionThread(update);
					}
				}
			}, update);
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (final IChildrenUpdate update : updates) {
			inSession(new DsfRunnable() {
				public void run() {
					if (checkUpdate(update)) {
						updateElementsInSessionThread(update);
					}
				}
			}, update);
		}
	}

	/** Fills the update with this node's elements under the update's element. */
	protected abstract void updateElementsInSessionThread(IChildrenUpdate update);

	/** Counts the elements by asking for all of them. */
	protected void updateElementCountInSessionThread(final IChildrenCountUpdate update) {
		updateElementsInSessionThread(new org.eclipse.cdt.dsf.ui.viewmodel.VMChildrenUpdate(update, -1, -1,
				new DataRequestMonitor<List<Object>>(fSession.getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						int count = 0;
						if (isSuccess()) {
							for (Object o : getData()) {
								if (o != null) {
									count++;
								}
							}
						}
						update.setChildCount(count);
						update.done();
					}
				}));
	}

	protected void updateHasElementsInSessionThread(final IHasChildrenUpdate update) {
		updateElementCountInSessionThread(new org.eclipse.cdt.dsf.ui.viewmodel.VMChildrenCountUpdate(update,
				new DataRequestMonitor<Integer>(fSession.getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						update.setHasChilren(isSuccess() && getData() != null && getData() > 0);
						update.done();
					}
				}));
	}

	/** The element of the event's context when it is of this node's type. */
	@Override
	public void getContextsForEvent(VMDelta parentDelta, Object event, DataRequestMonitor<IVMContext[]> rm) {
		if (event instanceof IDMEvent<?>) {
			IDMContext dmc = DMContexts.getAncestorOfType(((IDMEvent<?>) event).getDMContext(), fDMCClassType);
			if (dmc != null) {
				rm.done(new IVMContext[] { createVMContext(dmc) });
				return;
			}
		} else {
			// an event of the view model (e.g. a format change) names no context: the node can't tell
			rm.done(new Status(IStatus.ERROR, DsfUIPlugin.PLUGIN_ID, IStatus.ERROR, "Not supported", null)); //$NON-NLS-1$
			return;
		}
		rm.done(new IVMContext[0]);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + fSession.getId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
