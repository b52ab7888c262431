// Stand-in for CDT DSF's BreakpointOrganizerVMNode: groups the breakpoints under it by the categories of one
// breakpoint organizer.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointOrganizer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class BreakpointOrganizerVMNode extends AbstractVMNode implements IElementLabelProvider {

	private final IBreakpointOrganizer fOrganizer;

	public BreakpointOrganizerVMNode(BreakpointVMProvider provider, IBreakpointOrganizer organizer) {
		super(provider);
		fOrganizer = organizer;
	}

	public IBreakpointOrganizer getOrganizer() {
		return fOrganizer;
	}

	private BreakpointVMProvider getBreakpointVMProvider() {
		return (BreakpointVMProvider) getVMProvider();
	}

	/** The categories of the breakpoints under the update's element, each with its breakpoints. */
	private void getCategories(IViewerUpdate update, final DataRequestMonitor<List<BreakpointOrganizerVMContext>> rm) {
		getBreakpointVMProvider().getBreakpointsForElement(update.getElement(),
				new DataRequestMonitor<IBreakpoint[]>(getExecutor(), rm) {
					@Override
					protected void handleSuccess() {
						Map<IAdaptable, List<IBreakpoint>> categories = new LinkedHashMap<IAdaptable, List<IBreakpoint>>();
						for (IBreakpoint bp : getData()) {
							IAdaptable[] cats = fOrganizer.getCategories(bp);
							if (cats == null) {
								continue;
							}
							for (IAdaptable c : cats) {
								List<IBreakpoint> list = categories.get(c);
								if (list == null) {
									categories.put(c, list = new ArrayList<IBreakpoint>());
								}
								list.add(bp);
							}
						}
						List<BreakpointOrganizerVMContext> result = new ArrayList<BreakpointOrganizerVMContext>();
						for (Map.Entry<IAdaptable, List<IBreakpoint>> e : categories.entrySet()) {
							result.add(getBreakpointVMProvider().createBreakpointOrganizerVMContext(BreakpointOrganizerVMNode.this,
									e.getKey(), e.getValue().toArray(new IBreakpoint[0])));
						}
						rm.done(result);
					}
				});
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (final IHasChildrenUpdate u : updates) {
			getCategories(u, new DataRequestMonitor<List<BreakpointOrganizerVMContext>>(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					u.setHasChilren(isSuccess() && !getData().isEmpty());
					u.done();
				}
			});
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (final IChildrenCountUpdate u : updates) {
			getCategories(u, new DataRequestMonitor<List<BreakpointOrganizerVMContext>>(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					u.setChildCount(isSuccess() ? getData().size() : 0);
					u.done();
				}
			});
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (final IChildrenUpdate u : updates) {
			getCategories(u, new DataRequestMonitor<List<BreakpointOrganizerVMContext>>(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess()) {
						for (int i = 0; i < getData().size(); i++) {
							u.setChild(getData().get(i), i);
						}
					}
					u.done();
				}
			});
		}
	}

	public void update(ILabelUpdate[] updates) {
		for (ILabelUpdate update : updates) {
			if (update.getElement() instanceof BreakpointOrganizerVMContext) {
				IAdaptable category = ((BreakpointOrganizerVMContext) update.getElement()).getCategory();
				IWorkbenchAdapter wa = category.getAdapter(IWorkbenchAdapter.class);
				update.setLabel(wa != null ? wa.getLabel(category) : category.toString(), 0);
				if (wa != null) {
					update.setImageDescriptor(wa.getImageDescriptor(category), 0);
				}
			}
			update.done();
		}
	}

	@Override
	public int getDeltaFlags(Object event) {
		return BreakpointVMProvider.isPresentationContextEvent(event) || event instanceof BreakpointsChangedEvent
				? org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta.CONTENT : 0;
	}
}
