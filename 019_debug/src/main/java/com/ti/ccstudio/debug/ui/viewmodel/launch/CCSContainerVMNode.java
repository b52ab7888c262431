/*
 * Builds the container (group) nodes of the debug view for a DSF session. Children are fetched
 * through ApplicationService.getVisibleContainers, starting from the container found in the
 * element path or, when the parent is a CCSLaunch, from the application's DM context. Labels join
 * the group's display name and extended state, and pick an icon from the Boolean properties for
 * all disconnected, all running and all halted, with a stateless image last. Suspend, resume, full
 * refresh and state change events on a thread, and state changes on a container itself, map to the
 * owning container and yield a STATE delta on that node alone. AppStartedEvent expands the parent
 * instead.
 */
package com.ti.ccstudio.debug.ui.viewmodel.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ICCSExecutionDMContext.IStateChangedEvent;
import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppStartedEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IResumedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.ISuspendedDMEvent;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.AbstractContainerVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.FullStackRefreshEvent;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.MessagesForLaunchVM;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.LabelAttribute;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.LabelColumnInfo;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.LabelImage;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.LabelText;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.PropertiesBasedLabelProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;

public class CCSContainerVMNode extends AbstractContainerVMNode {
	/**
	 * MessageFormat pattern where {0} is the name and {1} the extended state, so name "G" and
	 * state "S" give "G S". An empty state leaves a trailing space.
	 */
	private static final String CCS_GROUP_FORMAT = "{0} {1}"; //$NON-NLS-1$

	public CCSContainerVMNode(AbstractDMVMProvider provider, DsfSession session) {
		super(provider, session);
	}

	@Override
	protected IElementLabelProvider createLabelProvider() {
		// The column combines a formatted text, the base framework's error text, three state
		// images each enabled only by a true Boolean property, and a final stateless image that
		// has no override of isEnabled.
		PropertiesBasedLabelProvider labelProvider = new PropertiesBasedLabelProvider();
		// Provide label for the thread column of thread view.
		labelProvider.setColumnInfo(
				"ID_COLUMN_NO_COLUMNS",
				new LabelColumnInfo(
						new LabelAttribute[] {
								new LabelText(CCS_GROUP_FORMAT, new String[] {
										"name", "extended_target_state" }),
								new LabelText(
										MessagesForLaunchVM.AbstractContainerVMNode_No_columns__Error__label,
										new String[] {}),
								new LabelImage(CCSDebugUIPlugin.getDefault()
										.getImageDesc(
												"IMG_GROUP_DISCONNECTED")) {
									{
										// Registering the property name makes the update request
										// "group_all_disconnected", which
										// updatePropertiesInSessionThread fills from the
										// container.
										setPropertyNames(new String[] { "group_all_disconnected" });
									}

									@Override
									public boolean isEnabled(
											IStatus status,
											java.util.Map<String, Object> properties) {
										Object prop = properties
												.get("group_all_disconnected");
										// An absent or non-Boolean value counts as false, so this
										// image stays disabled until the property has actually
										// been set.
										if (prop instanceof Boolean) {
											return ((Boolean) prop)
													.booleanValue();
										}
										return false;
									};
								},
								new LabelImage(
										CCSDebugUIPlugin.getDefault()
												.getImageDesc(
														"IMG_GROUP_RUNNING")) {
									{
										setPropertyNames(new String[] { "group_all_running" });
									}

									@Override
									public boolean isEnabled(
											IStatus status,
											java.util.Map<String, Object> properties) {
										Object prop = properties
												.get("group_all_running");
										// Same rule as the disconnected image: only a Boolean true
										// enables it.
										if (prop instanceof Boolean) {
											return ((Boolean) prop)
													.booleanValue();
										}
										return false;
									};

								},
								new LabelImage(CCSDebugUIPlugin.getDefault().getImageDesc(
										"IMG_GROUP_HALTED")) {
									{
										setPropertyNames(new String[] { "group_all_halted" });
									}

									@Override
									public boolean isEnabled(
											IStatus status,
											java.util.Map<String, Object> properties) {
										Object prop = properties
												.get("group_all_halted");
										// Same rule again, here for the all halted state.
										if (prop instanceof Boolean) {
											return ((Boolean) prop)
													.booleanValue();
										}
										return false;
									};
								},
								new LabelImage(
										CCSDebugUIPlugin.getDefault()
												.getImageDesc(
														"IMG_GROUP_STATELESS")) }));
		return labelProvider;
	}

	
	
	@Override
	protected void updateElementsInSessionThread(final IChildrenUpdate update) {
		ApplicationService appService = getServicesTracker().getService(ApplicationService.class);
		
        // Without the application service neither the container lookup nor the child query can
        // run, so the update fails immediately.
        if (appService == null) {
            handleFailedUpdate(update);
            return;
        }

        // Declared as the IVurtualDMContainer interface so that the application context from the
        // launch fallback below can be stored in the same variable.
        IVurtualDMContainer containerDmc = findDmcInPath(update.getViewerInput(), update.getElementPath(), ContainerXDMContext.class);
        
        if ( containerDmc == null) {
        	// The count > 0 check keeps getSegment(count-1) from being called with -1 on an empty
        	// path.
        	int count = update.getElementPath().getSegmentCount();

        	// If the parent is a CCS launch, then set the parent data to be the DM context of the ApplicationService
        	if ( count > 0 && update.getElementPath().getSegment(count-1) instanceof CCSLaunch ) {
                containerDmc = appService.getApplcationDMContext();

        	}
        }

        // Still null when the path holds no container and its last segment is not a CCSLaunch.
        if (containerDmc == null) {
            handleFailedUpdate(update);
            return;
        }

        // The query completes asynchronously on the session executor. The viewer update is
        // finished only inside handleCompleted, never on return from this method.
        appService.getVisibleContainers(containerDmc, new ViewerDataRequestMonitor<ContainerXDMContext[]>(getSession().getExecutor(), update) {
            @Override
            protected void handleCompleted() {
                // A failed query goes through handleFailedUpdate, and nothing is filled into the
                // update.
                if (!isSuccess()) {
                    handleFailedUpdate(update);
                    return;
                }

                fillUpdateWithVMCs(update, getData());
                update.done();
            }
        });
        
    }

	@Override
	protected void updatePropertiesInSessionThread(
			final IPropertiesUpdate[] updates) {

		for (int i = 0; i < updates.length; i++) {
			// Each update is resolved on its own. Updates whose path has no container skip all
			// custom properties and get only what the base class sets.
			ContainerXDMContext container = findDmcInPath(
					updates[i].getViewerInput(),
					updates[i].getElementPath(),
					ContainerXDMContext.class);
			if (container != null) {
				if (updates[i].getProperties().contains("name")) {
					updates[i].setProperty("name",
							container.getDisplayName());
				}
				if (updates[i].getProperties()
						.contains("extended_target_state")) {
					String stateEx = container.getExtendedState();
					// A null extended state becomes an empty string, so the {1} slot of the label
					// format still receives a value.
					updates[i].setProperty("extended_target_state",
							stateEx != null ? stateEx : "");
				}
				if (updates[i].getProperties()
						.contains("group_all_disconnected")) {
					updates[i].setProperty("group_all_disconnected",
							container.allDisconnected());
				}
				if (updates[i].getProperties().contains("group_all_running")) {
					updates[i].setProperty("group_all_running",
							container.allRunning());
				}
				if (updates[i].getProperties().contains("group_all_halted")) {
					updates[i].setProperty("group_all_halted",
							container.allHalted());
				}
			}
		}
		// Every update, including those with no container, is passed on afterwards so the base
		// class can fill its own properties.
		super.updatePropertiesInSessionThread(updates);
	}

	@Override
	public int getDeltaFlags(Object e) {
		// Events that resolve to a group produce only a STATE change. AppStartedEvent requests
		// EXPAND, and anything else is handled by the base class.
		ContainerXDMContext container = getContainer(e);
		if (container != null) {
			return IModelDelta.STATE;
		}
		if ( e instanceof AppStartedEvent )
		{
			return IModelDelta.EXPAND;
		}

		return super.getDeltaFlags(e);
	}

	@Override
	public void buildDelta(final Object e, final VMDelta parentDelta,
			final int nodeOffset, final RequestMonitor requestMonitor) {
		ContainerXDMContext container = getContainer(e);
		if (container != null) {
			if ( CCSDebugPlugin.DEBUG ) 
			{
				CCSDebugPlugin.debug("CCSContainerVMNode.buildDelta()", IDebugFilter.GROUPS);
			}

			ModelDelta delta = parentDelta;
			// Adds the container's VM context as a STATE-only child of the parent delta, so only
			// that group's label and icon refresh and its children are not re-fetched. The monitor
			// completes synchronously.
			delta = delta.addNode(createVMContext(container),
					IModelDelta.STATE);
			requestMonitor.done();
		}
		else if ( (e instanceof AppStartedEvent) )
		{
			// EXPAND is set on the parent delta before the base class adds its own changes for the
			// same event.
			parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.EXPAND);
			super.buildDelta(e, parentDelta, nodeOffset, requestMonitor);
		}
		else
		{
			super.buildDelta(e, parentDelta, nodeOffset, requestMonitor);
		}
	}
	@Override
	public void getContextsForEvent(VMDelta parentDelta, Object e,
			DataRequestMonitor<IVMContext[]> rm) {
		ContainerXDMContext container = getContainer(e);
		if (container != null) {
			if ( CCSDebugPlugin.DEBUG ) 
			{
				CCSDebugPlugin
					.debug("CCSContainerVMNode.getContextsForEvent()", IDebugFilter.GROUPS);
			}
			// Returns just the one affected group, so only that element is considered for the
			// event.
			IVMContext[] contexts = new IVMContext[] { createVMContext(container) };
			rm.setData(contexts);
			rm.done();
		}
		else 
		{
			super.getContextsForEvent(parentDelta, e, rm);
		}	}

	/**
	 * The checks below are not exclusive. If an event implements several of these interfaces, the
	 * last matching one sets execCtx. For example, an event that is both ISuspendedDMEvent and
	 * IStateChangedEvent takes its context from the IStateChangedEvent cast.
	 */
	private ContainerXDMContext getContainer(Object e) {
		IExecutionDMContext execCtx = null;
		
		if ( e instanceof ISuspendedDMEvent )
		{
			execCtx = ((ISuspendedDMEvent)e).getDMContext();
		}
		
		if ( e instanceof FullStackRefreshEvent)
		{
			execCtx = ((FullStackRefreshEvent)e).getDMContext();
		}
		
		if ( e instanceof IResumedDMEvent )
		{
			execCtx = ((IResumedDMEvent)e).getDMContext();
		}
		
		if ( e instanceof IStateChangedEvent )
		{
			execCtx = ((IStateChangedEvent)e).getDMContext();
		}
		
		// A thread resolves to its group only when that group is a ContainerXDMContext. Any other
		// group type yields null here.
		if (execCtx instanceof ThreadDMContext) {
			ThreadDMContext thread = (ThreadDMContext) execCtx;

			IVurtualDMContainer groupContext = thread.getGroup();
			
			if ( groupContext instanceof ContainerXDMContext )
			{
				return (ContainerXDMContext)groupContext;
			}
		}
		
		// A container is accepted directly only for IStateChangedEvent. A suspended or resumed
		// event whose context is a container returns null and falls back to base class handling.
		if ( execCtx instanceof ContainerXDMContext && e instanceof IStateChangedEvent)
		{
			return (ContainerXDMContext)execCtx;
		}
		
		return null;
	}

}
