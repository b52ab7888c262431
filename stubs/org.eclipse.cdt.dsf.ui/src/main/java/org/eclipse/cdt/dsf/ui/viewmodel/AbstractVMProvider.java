// Stand-in for CDT DSF's AbstractVMProvider: a view model made of a graph of nodes under a root node. It answers
// the viewer's content requests by asking the nodes under an element's node, and turns events into deltas through
// its model proxies.
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerInputUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public abstract class AbstractVMProvider implements IVMProvider {

	private static DsfExecutor fgExecutor;

	private final AbstractVMAdapter fVMAdapter;
	private final IPresentationContext fPresentationContext;
	private IRootVMNode fRootNode;
	private final Map<IVMNode, IVMNode[]> fChildNodes = new LinkedHashMap<IVMNode, IVMNode[]>();
	private final List<IVMModelProxy> fModelProxies = new ArrayList<IVMModelProxy>();
	private volatile boolean fDisposed;

	public AbstractVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext) {
		fVMAdapter = adapter;
		fPresentationContext = presentationContext;
	}

	/** The executor on which view models do their work. */
	public DsfExecutor getExecutor() {
		return getSharedExecutor();
	}

	static DsfExecutor getSharedExecutor() {
		synchronized (AbstractVMProvider.class) {
			if (fgExecutor == null) {
				fgExecutor = new DefaultDsfExecutor("View Model Executor"); //$NON-NLS-1$
			}
			return fgExecutor;
		}
	}

	public IVMAdapter getVMAdapter() {
		return fVMAdapter;
	}

	public IPresentationContext getPresentationContext() {
		return fPresentationContext;
	}

	// --- the node graph ---

	protected void setRootNode(IRootVMNode rootNode) {
		fRootNode = rootNode;
	}

	public IRootVMNode getRootVMNode() {
		return fRootNode;
	}

	public void addChildNodes(IVMNode parentNode, IVMNode[] childNodes) {
		synchronized (fChildNodes) {
			IVMNode[] old = fChildNodes.get(parentNode);
			List<IVMNode> all = new ArrayList<IVMNode>();
			if (old != null) {
				all.addAll(Arrays.asList(old));
			}
			all.addAll(Arrays.asList(childNodes));
			fChildNodes.put(parentNode, all.toArray(new IVMNode[0]));
		}
	}

	public IVMNode[] getChildVMNodes(IVMNode node) {
		synchronized (fChildNodes) {
			IVMNode[] children = fChildNodes.get(node);
			return children != null ? children : new IVMNode[0];
		}
	}

	public IVMNode[] getAllVMNodes() {
		List<IVMNode> all = new ArrayList<IVMNode>();
		if (fRootNode != null) {
			all.add(fRootNode);
		}
		synchronized (fChildNodes) {
			for (IVMNode[] children : fChildNodes.values()) {
				for (IVMNode n : children) {
					if (!all.contains(n)) {
						all.add(n);
					}
				}
			}
		}
		return all.toArray(new IVMNode[0]);
	}

	/** Disposes and removes all nodes. */
	protected void clearNodes() {
		for (IVMNode node : getAllVMNodes()) {
			node.dispose();
		}
		synchronized (fChildNodes) {
			fChildNodes.clear();
		}
		fRootNode = null;
	}

	/** The node that made the element; the root node for the viewer's input. */
	protected IVMNode getNodeForElement(Object element) {
		if (element instanceof IVMContext) {
			IVMNode node = ((IVMContext) element).getVMNode();
			if (node != null && node.getVMProvider() == this) {
				return node;
			}
		}
		return fRootNode;
	}

	private boolean execute(Runnable r, IViewerUpdate[] updates) {
		try {
			getExecutor().execute(r);
			return true;
		} catch (RejectedExecutionException e) {
			for (IViewerUpdate u : updates) {
				u.done();
			}
			return false;
		}
	}

	// --- content ---

	public void update(final IHasChildrenUpdate[] updates) {
		execute(new DsfRunnable() {
			public void run() {
				for (IHasChildrenUpdate u : updates) {
					updateHasChildren(u);
				}
			}
		}, updates);
	}

	private void updateHasChildren(final IHasChildrenUpdate update) {
		IVMNode node = getNodeForElement(update.getElement());
		IVMNode[] children = node != null ? getChildVMNodes(node) : new IVMNode[0];
		if (isDisposed() || children.length == 0) {
			update.setHasChilren(false);
			update.done();
			return;
		}
		final boolean[] result = new boolean[1];
		CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				update.setHasChilren(result[0]);
				update.done();
			}
		};
		for (IVMNode child : children) {
			child.update(new IHasChildrenUpdate[] { new VMHasChildrenUpdate(update,
					new DataRequestMonitor<Boolean>(getExecutor(), crm) {
						@Override
						protected void handleCompleted() {
							if (isSuccess() && Boolean.TRUE.equals(getData())) {
								result[0] = true;
							}
							crm.done();
						}
					}) });
		}
		crm.setDoneCount(children.length);
	}

	public void update(final IChildrenCountUpdate[] updates) {
		execute(new DsfRunnable() {
			public void run() {
				for (final IChildrenCountUpdate u : updates) {
					IVMNode node = getNodeForElement(u.getElement());
					IVMNode[] children = node != null ? getChildVMNodes(node) : new IVMNode[0];
					if (isDisposed()) {
						u.setChildCount(0);
						u.done();
						continue;
					}
					countChildren(u, children, new DataRequestMonitor<Integer[]>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							int total = 0;
							for (Integer c : getData()) {
								total += c;
							}
							u.setChildCount(total);
							u.done();
						}
					});
				}
			}
		}, updates);
	}

	/** Counts the elements of each of the given nodes under the update's element. */
	private void countChildren(IViewerUpdate update, IVMNode[] nodes, final DataRequestMonitor<Integer[]> rm) {
		final Integer[] counts = new Integer[nodes.length];
		Arrays.fill(counts, 0);
		rm.setData(counts);
		CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				rm.done();
			}
		};
		for (int i = 0; i < nodes.length; i++) {
			final int idx = i;
			nodes[i].update(new IChildrenCountUpdate[] { new VMChildrenCountUpdate(update,
					new DataRequestMonitor<Integer>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							if (isSuccess() && getData() != null) {
								counts[idx] = getData();
							}
							crm.done();
						}
					}) });
		}
		crm.setDoneCount(nodes.length);
	}

	public void update(final IChildrenUpdate[] updates) {
		execute(new DsfRunnable() {
			public void run() {
				for (IChildrenUpdate u : updates) {
					updateChildren(u);
				}
			}
		}, updates);
	}

	private void updateChildren(final IChildrenUpdate update) {
		IVMNode node = getNodeForElement(update.getElement());
		final IVMNode[] children = node != null ? getChildVMNodes(node) : new IVMNode[0];
		if (isDisposed() || children.length == 0) {
			update.done();
			return;
		}
		if (children.length == 1) {
			fetchChildren(update, children[0], 0, update.getOffset(), update.getLength(), new RequestMonitor(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					update.done();
				}
			});
			return;
		}
		countChildren(update, children, new DataRequestMonitor<Integer[]>(getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				Integer[] counts = getData();
				int from = Math.max(update.getOffset(), 0);
				int to = update.getLength() < 0 ? Integer.MAX_VALUE : from + update.getLength();
				CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						update.done();
					}
				};
				int started = 0;
				int nodeStart = 0;
				for (int i = 0; i < children.length; i++) {
					int nodeEnd = nodeStart + counts[i];
					int a = Math.max(from, nodeStart);
					int b = Math.min(to, nodeEnd);
					if (a < b) {
						fetchChildren(update, children[i], nodeStart, a - nodeStart, b - a, crm);
						started++;
					}
					nodeStart = nodeEnd;
				}
				crm.setDoneCount(started);
			}
		});
	}

	/** Asks the node for elements [offset, offset+length) and puts them into the update at base + index. */
	private void fetchChildren(final IChildrenUpdate update, IVMNode node, final int base, final int offset,
			int length, final RequestMonitor rm) {
		node.update(new IChildrenUpdate[] { new VMChildrenUpdate(update, offset, length,
				new DataRequestMonitor<List<Object>>(getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						List<Object> elements = getData();
						int first = Math.max(offset, 0);
						synchronized (elements) {
							for (int i = 0; i < elements.size(); i++) {
								if (elements.get(i) != null) {
									update.setChild(elements.get(i), base + first + i);
								}
							}
						}
						rm.done();
					}
				}) });
	}

	public void update(IViewerInputUpdate update) {
		update.setInputElement(update.getElement());
		update.done();
	}

	// --- columns ---

	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		return null;
	}

	public String getColumnPresentationId(IPresentationContext context, Object element) {
		return null;
	}

	// --- model proxies and events ---

	public IModelProxy createModelProxy(Object element, IPresentationContext context) {
		IVMModelProxy proxy = createModelProxyStrategy(element);
		synchronized (fModelProxies) {
			fModelProxies.add(proxy);
		}
		return proxy;
	}

	/** Makes the model proxy for a viewer input. */
	protected IVMModelProxy createModelProxyStrategy(Object rootElement) {
		return new DefaultVMModelProxyStrategy(this, rootElement);
	}

	protected List<IVMModelProxy> getActiveModelProxies() {
		synchronized (fModelProxies) {
			for (int i = fModelProxies.size() - 1; i >= 0; i--) {
				if (fModelProxies.get(i).isDisposed()) {
					fModelProxies.remove(i);
				}
			}
			return new ArrayList<IVMModelProxy>(fModelProxies);
		}
	}

	/** Handles an event for the views of this view model. */
	public void handleEvent(Object event) {
		handleEvent(event, null);
	}

	/**
	 * This stub hands each event to the model proxies as soon as it comes, with no queue. CDT's
	 * provider queues events per model proxy, and it can skip an event that a later one makes
	 * redundant.
	 */
	public void handleEvent(final Object event, final RequestMonitor rm) {
		try {
			getExecutor().execute(new DsfRunnable() {
				public void run() {
					processEvent(event, rm);
				}
			});
		} catch (RejectedExecutionException e) {
			if (rm != null) {
				rm.done();
			}
		}
	}

	private void processEvent(Object event, final RequestMonitor rm) {
		List<IVMModelProxy> proxies = isDisposed() ? new ArrayList<IVMModelProxy>() : getActiveModelProxies();
		CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				if (rm != null) {
					rm.done();
				}
			}
		};
		int count = 0;
		for (final IVMModelProxy proxy : proxies) {
			if (!proxy.isDeltaEvent(event)) {
				continue;
			}
			count++;
			proxy.createDelta(event, new DataRequestMonitor<IModelDelta>(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess() && getData() != null && !proxy.isDisposed()) {
						proxy.fireModelChanged(getData());
					}
					crm.done();
				}
			});
		}
		crm.setDoneCount(count);
	}

	protected boolean isDisposed() {
		return fDisposed;
	}

	/** Whether an event must be fully handled before the next is taken: this provider handles them as they come. */
	protected boolean shouldWaitHandleEventToComplete() {
		return false;
	}

	public void dispose() {
		fDisposed = true;
		for (IVMModelProxy proxy : getActiveModelProxies()) {
			proxy.dispose();
		}
		synchronized (fModelProxies) {
			fModelProxies.clear();
		}
		for (IVMNode node : getAllVMNodes()) {
			node.dispose();
		}
	}
}
