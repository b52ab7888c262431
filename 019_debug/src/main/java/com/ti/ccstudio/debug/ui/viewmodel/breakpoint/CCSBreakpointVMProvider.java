/*
 * Supplies the view model for the breakpoints view by swapping in custom column presentation,
 * model proxy strategy, breakpoint node and organizer context, and by building a tree of nested
 * organizer nodes, then breakpoints, then each breakpoint's children. When the presentation
 * context's "FilterSelection" property is true, the breakpoint list is narrowed to ICCSBreakpoints
 * whose attached thread matches the name of the breakpoint manager context of the thread in the
 * active debug context. Otherwise the base class filtering applies. Breakpoints for a given debug
 * context come from the triggered set held by that thread's breakpoint manager context.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.decorators.CCSBreakpointColumnPresentation;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointOrganizerVMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointOrganizerVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMModelProxy;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointOrganizer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.IDebugContextManager;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Provides view model for breakpoints view.
 * 
 */
@SuppressWarnings("restriction")
public class CCSBreakpointVMProvider extends BreakpointVMProvider {
	public CCSBreakpointVMProvider(AbstractVMAdapter adapter,
			IPresentationContext context) {
		super(adapter, context);
	}

	/**
	 * Creates CCSBreakpointColumnPresentation objects.
	 */
	@Override
	public IColumnPresentation createColumnPresentation(
			IPresentationContext context, Object element) {
		return new CCSBreakpointColumnPresentation();
	}

	/**
	 * Override in order to set identifier for CCSBreakpointColumnPresentation
	 */
	@Override
	public String getColumnPresentationId(IPresentationContext context,
			Object element) {
		// The same id is returned for every context and element, so all elements of the view share
		// the single column layout built by createColumnPresentation.
		return "com.ti.ccstudio.core.BREAKPOINT_COLUMN_PRESENTATION_ID";
	}

	/**
	 * Override in order to create our custom model proxy strategy,
	 * CCSBreakpointVMModelProxyStrategy.
	 */
	@Override
	protected IVMModelProxy createModelProxyStrategy(Object rootElement) {
		return new CCSBreakpointVMModelProxyStrategy(this, rootElement);
	}

	/**
	 * Override to create CCSBreakpointVMNode.
	 */
	@Override
	protected IVMNode createBreakpointVMNode() {
		return new CCSBreakpointVMNode(this);
	}

	/**
	 * Override to create CCSBreakpointOrganizerVMContext.
	 */
	@Override
	protected BreakpointOrganizerVMContext createBreakpointOrganizerVMContext(
			BreakpointOrganizerVMNode node, IAdaptable category,
			IBreakpoint[] breakpoints) {
		return new CCSBreakpointOrganizerVMContext(node, category, breakpoints);
	}

	/**
	 * Override to create CCSBreakpointChildVMNode under the breakpoint node.
	 */
	@Override
	protected void configureLayout() {
		// Set up the layout for the view.
		IBreakpointOrganizer[] organizers = (IBreakpointOrganizer[]) getPresentationContext()
				.getProperty("BreakpointOrganizers");

		// Organizer nodes are chained, each becoming the child of the previous one, so organizers
		// [A, B] give root → A → B → breakpoints → breakpoint children. With a null or empty
		// organizer array the breakpoint node hangs directly off the root.
		IVMNode parentNode = getRootVMNode();
		if (organizers != null) {
			for (IBreakpointOrganizer organizer : organizers) {
				IVMNode organizerNode = new BreakpointOrganizerVMNode(this,
						organizer);
				addChildNodes(parentNode, new IVMNode[] { organizerNode });
				parentNode = organizerNode;
			}
		}
		// Create a node for breakpoints
		IVMNode bpsNode = createBreakpointVMNode();
		// The breakpoint node is attached to the deepest organizer, so breakpoints appear only at
		// the innermost grouping level.
		addChildNodes(parentNode, new IVMNode[] { bpsNode });

		// Create a node for breakpoints' children
		IVMNode bpChildNode = new CCSBreakpointChildVMNode(this);
		// The child node is added under the breakpoint node rather than under parentNode, so each
		// breakpoint element can expand into its own children.
		addChildNodes(bpsNode, new IVMNode[] { bpChildNode });
	}

	/**
	 * Filters breakpoints by the thread attached to the active debug context.
	 */
	@Override
	protected void calcFileteredBreakpoints(
			DataRequestMonitor<IBreakpoint[]> rm) {
		// Only a Boolean true turns filtering on; a missing (null) property or false falls through
		// to the base class filtering in the else branch.
		Boolean filter = (Boolean) getPresentationContext().getProperty(
				"FilterSelection");
		if (filter != null && filter == true) {
			try {
				List<IBreakpoint> filteredBPs;
				IBreakpoint[] breakpoints;
				// Stays empty when no thread can be resolved from the active context, and the
				// match below then compares each breakpoint's attached thread against this default
				// rather than against a manager name.
				String threadName = "";
				IWorkbenchWindow window = getPresentationContext().getWindow();
				// Without a window no data is set here, so the finally block falls back to the
				// full breakpoint list.
				if (window != null) {
					IDebugContextManager manager = DebugUITools
							.getDebugContextManager();
					IDebugContextService debugContextService = manager
							.getContextService(window);
					ISelection activeContext = debugContextService
							.getActiveContext();

					Object element = null;
					if (activeContext instanceof IStructuredSelection)
						element = ((IStructuredSelection) activeContext)
								.getFirstElement();

					if (element instanceof IDMVMContext) {
						// Walks up the DM context ancestry of the first selected element to find
						// the enclosing thread. The name of that thread's breakpoint manager
						// context becomes the filter key.
						ThreadDMContext threadDmc = (ThreadDMContext) DMContexts
								.getAncestorOfType(
										((IDMVMContext) element).getDMContext(),
										ThreadDMContext.class);
						if (threadDmc != null) {
							threadName = threadDmc
									.getBreakpointManagerDMContext().getName();
						}
					}
					breakpoints = DebugPlugin.getDefault()
							.getBreakpointManager().getBreakpoints();
					filteredBPs = new ArrayList<IBreakpoint>(breakpoints.length);
					for (IBreakpoint bp : breakpoints) {
						// While filtering, breakpoints that are not ICCSBreakpoint are always
						// dropped, and CCS breakpoints are kept only when their attached thread
						// equals the key.
						if (bp instanceof ICCSBreakpoint
								&& threadName
										.equals(CCSBreakpointUtils
												.getAttachedThread(bp))) {
							filteredBPs.add(bp);
						}
					}
					// An empty match still produces a non-null empty array, so the finally block
					// keeps it and the view shows no breakpoints instead of all of them.
					rm.setData(
							filteredBPs.toArray(new IBreakpoint[filteredBPs
									.size()]));
				}
			} catch (Exception e) {
				// Ignore
			} finally {
				// Data is still null after any exception or when no window was available. In that
				// case the request gets every breakpoint from the platform manager, and done is
				// called on every path through this branch.
				if (rm.getData() == null) {
					rm.setData(DebugPlugin.getDefault()
							.getBreakpointManager().getBreakpoints());
				}
				rm.done();
			}
		} else {
			super.calcFileteredBreakpoints(rm);
		}

	}

	/**
	 * Override to retrieve the breakpoints that were invoked when the active
	 * context was last suspended
	 */
	@Override
	public void getBreakpointsForDebugContext(final ISelection debugContext,
			final DataRequestMonitor<IBreakpoint[]> rm) {
		ThreadDMContext threadDmc = null;

		if (debugContext instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) debugContext)
					.getFirstElement();
			if (element instanceof IDMVMContext) {
				threadDmc = (ThreadDMContext) DMContexts.getAncestorOfType(
						((IDMVMContext) element).getDMContext(),
						ThreadDMContext.class);
			}
		}

		// Fails with code 10002 when the selection is not structured, its first element is not an
		// IDMVMContext, or no thread ancestor exists.
		if (threadDmc == null) {
			CCSDebugPlugin.failRequest(rm, 10002,
					CCSDebugMessages.Context_invalid_thread);
			return;
		}

		BreakpointManagerDMContext bpManagerDmc = threadDmc
				.getBreakpointManagerDMContext();
		// The triggered set is copied into an ICCSBreakpoint array, which is assignable to
		// IBreakpoint[] because Java arrays are covariant. An empty set yields an empty array.
		Set<ICCSBreakpoint> bps = bpManagerDmc.getTriggeredBreakpoints();
		rm.setData(bps.toArray(new ICCSBreakpoint[bps.size()]));
		rm.done();
	}
}
