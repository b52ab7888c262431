// Stand-in for CDT DSF's DefaultVMModelProxyStrategy: the model proxy of a view model for one viewer input; it
// builds an event's delta by walking the nodes that have delta flags for the event.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

public class DefaultVMModelProxyStrategy extends AbstractModelProxy implements IVMModelProxy {

	private final AbstractVMProvider fProvider;
	private final Object fRootElement;
	private boolean fAllowRecursiveVMNodes;
	private Viewer fViewer;

	public DefaultVMModelProxyStrategy(AbstractVMProvider provider, Object rootElement) {
		fProvider = provider;
		fRootElement = rootElement;
	}

	public AbstractVMProvider getVMProvider() {
		return fProvider;
	}

	public Object getRootElement() {
		return fRootElement;
	}

	public Object getViewerInput() {
		return fRootElement;
	}

	public TreePath getRootPath() {
		return TreePath.EMPTY;
	}

	public void setAllowRecursiveVMNodes(boolean allow) {
		fAllowRecursiveVMNodes = allow;
	}

	public boolean getAllowRecursiveVMNodes() {
		return fAllowRecursiveVMNodes;
	}

	@Override
	public void installed(Viewer viewer) {
		fViewer = viewer;
		super.installed(viewer);
	}

	public Viewer getViewer() {
		return fViewer;
	}

	@Override
	public IPresentationContext getPresentationContext() {
		return fProvider.getPresentationContext();
	}

	/**
	 * Returns false once this proxy is disposed, and otherwise needs more than the root node's own
	 * isDeltaEvent check: the root node, or some node reachable below it, must also have delta
	 * flags for the event. CDT's strategy returns the root node's isDeltaEvent result alone.
	 */
	public boolean isDeltaEvent(Object event) {
		IRootVMNode root = fProvider.getRootVMNode();
		if (root == null || isDisposed() || !root.isDeltaEvent(getRootElement(), event)) {
			return false;
		}
		return root.getDeltaFlags(event) != IModelDelta.NO_CHANGE || hasDeltaFlags(root, event);
	}

	/** Whether a node below the given one has delta flags for the event. */
	private boolean hasDeltaFlags(IVMNode node, Object event) {
		java.util.Set<IVMNode> visited = new java.util.HashSet<IVMNode>();
		java.util.List<IVMNode> queue = new java.util.ArrayList<IVMNode>();
		queue.add(node);
		for (int i = 0; i < queue.size(); i++) {
			for (IVMNode child : fProvider.getChildVMNodes(queue.get(i))) {
				if (visited.add(child)) {
					if (child.getDeltaFlags(event) != IModelDelta.NO_CHANGE) {
						return true;
					}
					queue.add(child);
				}
			}
		}
		return false;
	}

	public void createDelta(final Object event, final DataRequestMonitor<IModelDelta> rm) {
		final IRootVMNode root = fProvider.getRootVMNode();
		root.createRootDelta(getRootElement(), event, new DataRequestMonitor<VMDelta>(fProvider.getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				final VMDelta rootDelta = getData();
				buildChildDeltas(root, event, rootDelta, 0, new RequestMonitor(fProvider.getExecutor(), rm) {
					@Override
					protected void handleSuccess() {
						VMDelta top = rootDelta;
						while (top.getParentDelta() != null) {
							top = top.getParentDelta();
						}
						rm.done(top);
					}
				});
			}
		});
	}

	/** Lets each child node of the node add its changes under the delta, then goes down to their elements. */
	protected void buildChildDeltas(final IVMNode node, final Object event, final VMDelta parentDelta, int depth,
			final RequestMonitor rm) {
		IVMNode[] children = fProvider.getChildVMNodes(node);
		CountingRequestMonitor crm = new CountingRequestMonitor(fProvider.getExecutor(), rm);
		int count = 0;
		for (final IVMNode child : children) {
			if (depth > 32 || (!fAllowRecursiveVMNodes && child == node)) {
				continue;
			}
			int flags = child.getDeltaFlags(event);
			boolean below = hasDeltaFlags(child, event);
			if (flags == IModelDelta.NO_CHANGE && !below) {
				continue;
			}
			count++;
			final int childDepth = depth + 1;
			final boolean goDown = below;
			RequestMonitor afterBuild = new RequestMonitor(fProvider.getExecutor(), crm) {
				@Override
				protected void handleCompleted() {
					if (!goDown) {
						crm.done();
						return;
					}
					final DataRequestMonitor<Object[]> contextsRm = new DataRequestMonitor<Object[]>(fProvider.getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							if (!isSuccess() || getData() == null || getData().length == 0) {
								crm.done();
								return;
							}
							CountingRequestMonitor elementsRm = new CountingRequestMonitor(fProvider.getExecutor(), crm);
							int started = 0;
							for (Object ctx : getData()) {
								if (ctx == null) {
									continue;
								}
								if (child == node && ctx.equals(parentDelta.getElement())) {
									continue;
								}
								started++;
								VMDelta d = parentDelta.getChildDelta(ctx);
								if (d == null) {
									d = parentDelta.addNode(ctx, IModelDelta.NO_CHANGE);
								}
								buildChildDeltas(child, event, d, childDepth, elementsRm);
							}
							elementsRm.setDoneCount(started);
						}
					};
					child.getContextsForEvent(parentDelta, event, new DataRequestMonitor<IVMContext[]>(fProvider.getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							if (isSuccess()) {
								contextsRm.done(getData());
							} else {
								// the node can't tell which of its elements the event is about: all of them under
								// the delta's element
								allElements(child, parentDelta, contextsRm);
							}
						}
					});
				}
			};
			if (flags != IModelDelta.NO_CHANGE) {
				child.buildDelta(event, parentDelta, 0, afterBuild);
			} else {
				afterBuild.done();
			}
		}
		crm.setDoneCount(count);
	}

	/** The node's elements under the element of the delta. */
	private void allElements(IVMNode node, VMDelta delta, final DataRequestMonitor<Object[]> rm) {
		java.util.LinkedList<Object> segments = new java.util.LinkedList<Object>();
		for (VMDelta d = delta; d.getParentDelta() != null; d = d.getParentDelta()) {
			segments.addFirst(d.getElement());
		}
		node.update(new org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate[] {
				new VMChildrenUpdate(new TreePath(segments.toArray()), delta.getElement(), getViewerInput(),
						getPresentationContext(), -1, -1, new DataRequestMonitor<java.util.List<Object>>(fProvider.getExecutor(), rm) {
							@Override
							protected void handleSuccess() {
								synchronized (getData()) {
									rm.done(getData().toArray());
								}
							}
						}) });
	}
}
