// Stand-in for CDT DSF's BreakpointVMNode: the node of breakpoints, labelled by the debug model presentation and
// checked when enabled.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ICheckUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class BreakpointVMNode extends AbstractVMNode implements IElementLabelProvider, IElementEditor {

	private IDebugModelPresentation fPresentation;

	public BreakpointVMNode(BreakpointVMProvider provider) {
		super(provider);
	}

	private BreakpointVMProvider getBreakpointVMProvider() {
		return (BreakpointVMProvider) getVMProvider();
	}

	/** The element of a breakpoint. */
	protected Object createBreakpiontElement(IBreakpoint bp) {
		return new BreakpointVMContext(this, bp);
	}

	public void update(final IHasChildrenUpdate[] updates) {
		for (final IHasChildrenUpdate u : updates) {
			getBreakpointVMProvider().getBreakpointsForElement(u.getElement(),
					new DataRequestMonitor<IBreakpoint[]>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							u.setHasChilren(isSuccess() && getData().length > 0);
							u.done();
						}
					});
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (final IChildrenCountUpdate u : updates) {
			getBreakpointVMProvider().getBreakpointsForElement(u.getElement(),
					new DataRequestMonitor<IBreakpoint[]>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							u.setChildCount(isSuccess() ? getData().length : 0);
							u.done();
						}
					});
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (final IChildrenUpdate u : updates) {
			getBreakpointVMProvider().getBreakpointsForElement(u.getElement(),
					new DataRequestMonitor<IBreakpoint[]>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							if (isSuccess()) {
								int start = Math.max(u.getOffset(), 0);
								int end = u.getLength() < 0 ? getData().length : Math.min(getData().length, start + u.getLength());
								for (int i = start; i < end; i++) {
									u.setChild(createBreakpiontElement(getData()[i]), i);
								}
							}
							u.done();
						}
					});
		}
	}

	public void update(ILabelUpdate[] updates) {
		if (fPresentation == null) {
			fPresentation = DebugUITools.newDebugModelPresentation();
		}
		for (ILabelUpdate update : updates) {
			if (update.getElement() instanceof BreakpointVMContext) {
				IBreakpoint bp = ((BreakpointVMContext) update.getElement()).getBreakpoint();
				update.setLabel(fPresentation.getText(bp), 0);
				Image image = fPresentation.getImage(bp);
				if (image != null) {
					update.setImageDescriptor(org.eclipse.jface.resource.ImageDescriptor.createFromImage(image), 0);
				}
				if (update instanceof ICheckUpdate) {
					try {
						((ICheckUpdate) update).setChecked(bp.isEnabled(), false);
					} catch (CoreException e) {
						// not checked
					}
				}
			}
			update.done();
		}
	}

	@Override
	public int getDeltaFlags(Object event) {
		return event instanceof BreakpointsChangedEvent || BreakpointVMProvider.isPresentationContextEvent(event)
				? IModelDelta.CONTENT : IModelDelta.NO_CHANGE;
	}

	/**
	 * Every breakpoint event here only marks the parent's content as changed. CDT instead builds
	 * deltas per added, removed or changed breakpoint.
	 */
	@Override
	public void buildDelta(Object event, VMDelta parent, int nodeOffset, RequestMonitor rm) {
		parent.setFlags(parent.getFlags() | IModelDelta.CONTENT);
		rm.done();
	}

	public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent) {
		return null;
	}

	public ICellModifier getCellModifier(IPresentationContext context, Object element) {
		return null;
	}

	@Override
	public void dispose() {
		if (fPresentation != null) {
			fPresentation.dispose();
		}
		super.dispose();
	}
}
