// Stand-in for CDT DSF's BreakpointVMProvider: the breakpoints view model: the platform's breakpoints, grouped by
// the view's breakpoint organizers; it follows the breakpoint manager and the view's settings.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMModelProxy;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointsListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointOrganizer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;

public class BreakpointVMProvider extends AbstractVMProvider {

	private final IBreakpointsListener fBreakpointsListener = new IBreakpointsListener() {
		public void breakpointsAdded(IBreakpoint[] breakpoints) {
			handleEvent(new BreakpointsChangedEvent(BreakpointsChangedEvent.Type.ADDED, breakpoints));
		}

		public void breakpointsRemoved(IBreakpoint[] breakpoints, IMarkerDelta[] deltas) {
			handleEvent(new BreakpointsChangedEvent(BreakpointsChangedEvent.Type.REMOVED, breakpoints));
		}

		public void breakpointsChanged(IBreakpoint[] breakpoints, IMarkerDelta[] deltas) {
			handleEvent(new BreakpointsChangedEvent(BreakpointsChangedEvent.Type.CHANGED, breakpoints));
		}
	};

	private final IPropertyChangeListener fPresentationContextListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			clearNodes();
			setRootNode(new RootDMVMNode(BreakpointVMProvider.this));
			configureLayout();
			handleEvent(event);
		}
	};

	public BreakpointVMProvider(AbstractVMAdapter adapter, IPresentationContext context) {
		super(adapter, context);
		setRootNode(new RootDMVMNode(this));
		configureLayout();
		if (DebugPlugin.getDefault() != null) {
			DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(fBreakpointsListener);
		}
		context.addPropertyChangeListener(fPresentationContextListener);
	}

	/** Whether the event is a change of the view's settings (organizers, filter). */
	public static boolean isPresentationContextEvent(Object event) {
		return event instanceof PropertyChangeEvent && ((PropertyChangeEvent) event).getSource() instanceof IPresentationContext;
	}

	/** Builds the node graph: an organizer node for each organizer of the view, then the breakpoints. */
	protected void configureLayout() {
		IBreakpointOrganizer[] organizers = (IBreakpointOrganizer[]) getPresentationContext().getProperty("BreakpointOrganizers"); //$NON-NLS-1$
		IVMNode parentNode = getRootVMNode();
		if (organizers != null) {
			for (IBreakpointOrganizer organizer : organizers) {
				IVMNode organizerNode = new BreakpointOrganizerVMNode(this, organizer);
				addChildNodes(parentNode, new IVMNode[] { organizerNode });
				parentNode = organizerNode;
			}
		}
		addChildNodes(parentNode, new IVMNode[] { createBreakpointVMNode() });
	}

	protected IVMNode createBreakpointVMNode() {
		return new BreakpointVMNode(this);
	}

	protected BreakpointOrganizerVMContext createBreakpointOrganizerVMContext(BreakpointOrganizerVMNode node,
			IAdaptable category, IBreakpoint[] breakpoints) {
		return new BreakpointOrganizerVMContext(node, category, breakpoints);
	}

	@Override
	protected IVMModelProxy createModelProxyStrategy(Object rootElement) {
		return new BreakpointVMModelProxyStrategy(this, rootElement);
	}

	/** The breakpoints the view shows; all of the breakpoint manager's. */
	protected void calcFileteredBreakpoints(DataRequestMonitor<IBreakpoint[]> rm) {
		rm.done(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints());
	}

	/** The breakpoints related to a debug context; this base knows none. */
	public void getBreakpointsForDebugContext(ISelection debugContext, DataRequestMonitor<IBreakpoint[]> rm) {
		rm.done(new Status(IStatus.ERROR, DsfUIPlugin.PLUGIN_ID, IStatus.ERROR, "Not supported", null)); //$NON-NLS-1$
	}

	/** The breakpoints under an element: those of an organizer category, or all shown ones. */
	void getBreakpointsForElement(final Object element, final DataRequestMonitor<IBreakpoint[]> rm) {
		calcFileteredBreakpoints(new DataRequestMonitor<IBreakpoint[]>(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				if (!(element instanceof BreakpointOrganizerVMContext)) {
					rm.done(getData());
					return;
				}
				BreakpointOrganizerVMContext category = (BreakpointOrganizerVMContext) element;
				List<IBreakpoint> result = new ArrayList<IBreakpoint>();
				for (IBreakpoint bp : getData()) {
					if (category.contains(bp)) {
						result.add(bp);
					}
				}
				rm.done(result.toArray(new IBreakpoint[0]));
			}
		});
	}

	@Override
	public void dispose() {
		if (DebugPlugin.getDefault() != null) {
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(fBreakpointsListener);
		}
		getPresentationContext().removePropertyChangeListener(fPresentationContextListener);
		super.dispose();
	}
}
