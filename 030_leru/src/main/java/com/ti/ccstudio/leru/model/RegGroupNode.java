/*
 * Provides the tree view-model node for register groups in a DSF debug session. It adds
 * enable/disable state, select and refresh event handling, and watch expressions, and it can use
 * an optional extended register service for child counts and paged children. Every context it
 * creates is a RegGroupVMC wrapper, which asks the provider's enable/disable support, when the
 * provider has it, for a target or for a disabled label. Expression updates enter through update,
 * move to the session executor, and resolve the expression text to a group through IRegisters
 * before fillExpressionUpdate builds the element. Child count, has-children and child list
 * requests go to IExtRegService when it is registered and fall back to the superclass otherwise.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.base.IRegContextExt;

import java.util.ArrayList;

import org.eclipse.cdt.debug.core.model.IEnableDisableTarget;
import org.eclipse.cdt.debug.internal.ui.CDebugImages;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IGroupsChangedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.IExpressionUpdate;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.InvalidExpressionVMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterGroupVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.TreePath;

/**
 * Also acts as the IEnableDisableNode callback, supplying the event and label objects used for
 * groups that have been disabled.
 */
class RegGroupNode extends RegisterGroupVMNode implements IEnableDisableNode
{
    /**
     * Wrapper class for to add the enable/disable functionality to the node's
     * context.
     */
    class RegGroupVMC extends RegisterGroupVMC
    {
        RegGroupVMC(IDMContext dmc)
        {
            super(dmc);
        }

        @Override
        public Object getAdapter(Class adapter)
        {
            // Both adapter branches need enable/disable support; without it every adapter request
            // falls through to the superclass.
            if (adapter == IEnableDisableTarget.class && enabledisable != null) {
                return enabledisable.getEnableDisableTarget(getDMContext(),
                        true, RegGroupNode.this);
            }
            if (adapter == IElementLabelProvider.class && enabledisable != null) {
                EnableDisableElement disabletarget = enabledisable.getEnableDisableTarget(
                        getDMContext(), false, null);
                // A disabled-label provider is returned only for groups whose element reports
                // itself disabled; enabled groups keep the default label from the superclass
                // adapter.
                if (disabletarget != null && !disabletarget.isEnabled()) {
                    return disabletarget.getLabelProvider();
                }
            }
            return super.getAdapter(adapter);
        }
    }

    /**
     * Typed as a groups-changed event that carries only the affected context; instances come from
     * createEnableDisableEvent.
     */
    private static class EnableDisableRegGroupEvent implements IGroupsChangedDMEvent
    {
        private final IDMContext dmctx;

        EnableDisableRegGroupEvent(IDMContext ctx)
        {
            dmctx = ctx;
        }

        @Override
        public IDMContext getDMContext()
        {
            return dmctx;
        }
    }

    /**
     * Enable/disable support, if the VM provider offers it.
     */
    IEnableDisableSupport           enabledisable;

    /**
     * Watch expression factory adapter for register groups.
     */
    IWatchExpressionFactoryAdapter2 exprfactory;

    /**
     * Creates watch expressions for register groups whose contexts support it.
     */
    class RegGroupExprFactory extends RegisterGroupExpressionFactory
    {
        RegGroupExprFactory()
        {
            super(RegGroupNode.this);
        }

        /**
         * Walks up from the element's DM context to the nearest register group context and returns
         * it only if it implements IRegContextExt; elements that are not DM contexts, and plain
         * group contexts, give null.
         */
        private IRegContextExt getContext(Object element)
        {
            if (element instanceof IDMVMContext) {
                IRegisterGroupDMContext dmc = DMContexts.getAncestorOfType(
                        ((IDMVMContext)element).getDMContext(), IRegisterGroupDMContext.class);
                if (dmc instanceof IRegContextExt)
                    return (IRegContextExt)dmc;
            }
            return null;            
        }

        public boolean canCreateWatchExpression(Object element)
        {
            // delegate to the register group context, if there is one
            IRegContextExt dmc = getContext(element);

            // Elements without an extended group context can never produce a watch expression.
            if (dmc != null) {
                return dmc.canCreateWatchExpression();
            }
            return false;
        }

        public String createWatchExpression(Object element) throws CoreException
        {
            IRegContextExt dmc = getContext(element);
            // The expression text comes from the group context itself; null is returned when no
            // extended context is found.
            if (dmc != null) {
                return dmc.createWatchExpression();
            }

            return null;
        }
    }

    RegGroupNode(AbstractDMVMProvider provider, DsfSession session,
            SyncRegisterDataAccess syncDataAccess)
    {
        super(provider, session, syncDataAccess);
        // Enable/disable support stays null when the provider does not implement it, which turns
        // off the enable/disable adapters in RegGroupVMC.
        if (provider instanceof IEnableDisableSupport) {
            enabledisable = (IEnableDisableSupport)provider;
        }        
        exprfactory = new RegGroupExprFactory();
    }

    /**
     * Returns a new enable/disable enabled vm context for this node.
     * 
     * @param dmc
     *            DM context of the register group.
     * @return New instance of the vm context wrapper.
     */
    @Override
    protected IDMVMContext createVMContext(IDMContext dmc)
    {
        // Every group element this node produces goes through here, including those for select
        // events, expressions and child updates, so all of them carry the enable/disable adapters.
        return new RegGroupVMC(dmc);
    }

    /**
     * Handles refresh and select events; other events are passed to the
     * superclass.
     */
    @Override
    public void buildDelta(
        Object e, final VMDelta parentDelta,
        final int nodeOffset, RequestMonitor rm)
    {
        // Refresh events mark the whole parent content as changed without building per-element
        // deltas.
        if (e instanceof IRefreshEvent) {
            parentDelta.setFlags(parentDelta.getFlags()|IModelDelta.CONTENT);
            rm.done();
        }
        else if (e instanceof SelectEvent) {
            SelectEvent se = (SelectEvent) e;
            IDMVMContext vmctx = se.getVMContext();
            IDMContext dmctx = se.getDMContext();
            boolean create = false;

            // A context is created here only when the select event has none yet and names a
            // register group; it is stored in the event so later processing of the same event
            // reuses it.
            if (vmctx == null && dmctx instanceof IRegisterGroupDMContext) {
                vmctx = createVMContext(dmctx);
                se.associateVMContext(vmctx);
                create = true;
            }

            // Because create is set only in the branch above, an event that already carried a VM
            // context adds nothing to the delta here.
            if ( vmctx != null && create ) {
                // Expand the parent unless this is a top-level group.
                boolean top = dmctx instanceof IRegisterGroupDMContext &&
	                DMContexts.getParentOfType(dmctx, IRegisterGroupDMContext.class) == null;
                if (!top) {
	                parentDelta.setFlags(parentDelta.getFlags()|IModelDelta.EXPAND);
                }                
                VMDelta childDelta = parentDelta.getChildDelta(vmctx);
                // If the delta already has a child for this context, its flags and index are
                // updated instead of adding a duplicate node.
                if (childDelta == null) {
                    parentDelta.addNode(vmctx, se.getIndex(), IModelDelta.SELECT);
                }else {
                    childDelta.setFlags(childDelta.getFlags() | IModelDelta.SELECT);
                    childDelta.setIndex(se.getIndex());
                }                  
            }
            // rm is completed for every select event, including when nothing was added.
            rm.done();
        } else {
            super.buildDelta(e, parentDelta, nodeOffset, rm);
        }
    }

    /**
     * Marks the content as changed on refresh events.
     */
    @Override
    public void buildDeltaForExpression(
        IExpression expression,
        int elementIdx,
        Object event,
        VMDelta parentDelta,
        TreePath path,
        RequestMonitor rm)
    {
        if (event instanceof IRefreshEvent) {
            parentDelta.setFlags(parentDelta.getFlags()|IModelDelta.CONTENT);
            rm.done();
        } else {
            super.buildDeltaForExpression(expression, elementIdx, event, parentDelta, path, rm);
        }
    }

    @Override
    public void buildDeltaForExpressionElement(
        Object element,
        int elementIdx,
        Object event,
        VMDelta parentDelta,
        RequestMonitor rm)
    {
        super.buildDeltaForExpressionElement(element, elementIdx, event, parentDelta, rm);
    }

    /**
     * Refresh events change the content; select events select register group
     * contexts and change nothing otherwise.
     * 
     * @param e
     * @return
     */
    @Override
    public int getDeltaFlags(Object e)
    {
        if (e instanceof IRefreshEvent) {
            return IModelDelta.CONTENT;
        }
        else if (e instanceof SelectEvent) {
	        // A select event that names a context other than a group reports no change from this
	        // node, though getContextsForEvent can still map it to its ancestor groups.
	        if( ((SelectEvent)e).getDMContext() instanceof IRegisterGroupDMContext) {
	            return IModelDelta.SELECT;
	        }
            return IModelDelta.NO_CHANGE;
        }
        return super.getDeltaFlags(e);
    }

    /**
     * Refresh events change the content of expressions.
     */
    @Override
    public int getDeltaFlagsForExpression(IExpression expression, Object event)
    {
        if (event instanceof IRefreshEvent) {
            return IModelDelta.CONTENT;
        }
        return super.getDeltaFlagsForExpression(expression, event);
    }

    /**
     * Returns the hierarchy of IRegisterGroupDMC for a particular DMC (context
     * ID passed in the select event).
     */
    @Override
    public void getContextsForEvent(VMDelta parentDelta, Object event,
            DataRequestMonitor<IVMContext[]> rm)
    {
        if (event instanceof SelectEvent) {
            SelectEvent se = (SelectEvent) event;
            IRegisterGroupDMContext[] grpctxs = null;
            IDMContext dmctx = se.getDMContext();
            // A group context falls through to the superclass; only other contexts are mapped to
            // their enclosing groups.
            if (!(dmctx instanceof IRegisterGroupDMContext)) {
                grpctxs = DMContexts
                        .getAllAncestorsOfType(dmctx,
                                IRegisterGroupDMContext.class);
            }
            if (grpctxs != null && grpctxs.length > 0) {
                ArrayList<IVMContext> ans = new ArrayList<IVMContext>(
                        grpctxs.length);
                // Iterates from the last ancestor to the first, so the result holds the groups in
                // the reverse of the order returned by getAllAncestorsOfType; ancestors [A, B]
                // yield [B, A], each as a new RegGroupVMC.
                for (int g = grpctxs.length; --g >= 0;) {
                    ans.add(createVMContext(grpctxs[g]));
                }
                rm.setData(ans.toArray(new IVMContext[ans.size()]));
                rm.done();
                return;
            }
        }

        // Also reached when a context that is not a group has no group ancestors.
        super.getContextsForEvent(parentDelta, event, rm);
    }

    public IWatchExpressionFactoryAdapter2 getWatchExpressionFactory()
    {
        return exprfactory;
    }

    public void update(IExpressionUpdate update)
    {
        // Expressions this node cannot parse are completed at once with no element set.
        if (!canParseExpression(update.getExpression())) {
            update.done();
            return;
        }

        try {
            // The lookup must run on the DSF session executor; if submitting it throws, the update
            // is failed instead.
            getSession().getExecutor().execute(new DsfRunnable() {
                public void run()
                {
                    updateExpressionInSessionThread(update);
                }
            });
        } catch (Exception e) {
            handleFailedUpdate(update);
        }
    }

    /**
     * Looks up the register group named by the expression text and fills the
     * update with it.
     * 
     * @param update
     */
    void updateExpressionInSessionThread(final IExpressionUpdate update)
    {
        // If checkUpdate rejects the update, nothing more is done with it here.
        if (!checkUpdate(update)) {
            return;
        }
        IRegisters regsvc = (IRegisters)getServicesTracker().getService(IRegisters.class);
        // Without a register service the update is failed rather than filled with an
        // invalid-expression element.
        if ( regsvc == null ) {
            handleFailedUpdate(update);
            return;
        }

        // The raw expression text is used as the group name, searched within the composite context
        // built from the update's path.
        regsvc.findRegisterGroup(createCompositeDMVMContext(update), update.getExpression().getExpressionText(),
            new ViewerDataRequestMonitor<IRegisterGroupDMContext>(getSession().getExecutor(), update) {
                @Override
                protected void handleSuccess() {
                    if(isSuccess()) {
                        fillExpressionUpdate(update, getData());
                    }
                    super.handleSuccess();
                }

                @Override
                protected void handleErrorOrWarning() {
                    // Lookup errors and warnings produce an invalid-expression element rather than
                    // a failed update, and this handler completes the update itself.
                    fillExpressionUpdate(update, null);
                    update.done();
                }
            });
    }

    /**
     * Fills the expression update with the register group's VM context, or
     * with an invalid expression context if there is no register group.
     * 
     * @param update Expression update to be filled.
     * @param regctx DMC of the register group.         
     */
    void fillExpressionUpdate(IExpressionUpdate update, IRegisterGroupDMContext regctx) 
    {
        if (regctx != null) {
            Object element = createVMContext(regctx);
            // The expression is associated with the new element before the element is handed to
            // the update.
            associateExpression(element, update.getExpression());
            update.setExpressionElement(element);
        }
        else {
            update.setExpressionElement( 
                createInvalidExpressionVMContext(update.getExpression()) );
        }
    }

    @Override
    protected void updateElementCountInSessionThread(
        final IChildrenCountUpdate update)
    {
        // Invalid-expression elements have no children, so no service is called for them.
        if(update.getElement() instanceof InvalidExpressionVMContext) {
            update.setChildCount(0);
            update.done();
            return;
        }
        
        // The extended service is optional; when it is not registered, the count comes from the
        // superclass.
        IExtRegService regsvc = (IExtRegService)getServicesTracker().getService(IExtRegService.class);

        if (regsvc == null) {
            super.updateElementCountInSessionThread(update);
            return;
        }
        
        IDMContext ctx = createCompositeDMVMContext(update);
        regsvc.getRegisterGroupsCount(
            ctx, 
            new ViewerDataRequestMonitor<Integer>(ImmediateExecutor.getInstance(), update) {
                @Override
                protected void handleCompleted() {
                    if (isSuccess()) {
                        update.setChildCount(getData());
                    }
                    else {
                        update.setChildCount(0);
                    }
                    update.done();
                }
            });
    }
    
    @Override
    protected void updateElementsInSessionThread(final IChildrenUpdate update)
    {
        final int offset = update.getOffset();
        // A negative offset is passed to the superclass instead of to the paged service call.
        if (offset < 0) {
            super.updateElementsInSessionThread(update);
            return;
        }
        
        IExtRegService regsvc = (IExtRegService)getServicesTracker().getService(IExtRegService.class);
        if (regsvc == null) {
            super.updateElementsInSessionThread(update);
            return;
        }

        IDMContext ctx = createCompositeDMVMContext(update);
        // Only the requested window of offset and length is fetched, and fillUpdateWithVMCs places
        // the results starting at that offset; on failure the update completes with no children
        // filled.
        regsvc.getRegisterGroups(
            ctx, offset, update.getLength(), 
            new ViewerDataRequestMonitor<IRegisterGroupDMContext[]>(ImmediateExecutor.getInstance(), update) {
                @Override
                protected void handleCompleted() {
                    if (isSuccess()) {
                        fillUpdateWithVMCs(update, getData(), offset);
                    }
                    update.done();
                }
            });
    }
    
    @Override
    protected void updateHasElementsInSessionThread(final IHasChildrenUpdate update)
    {
        // Invalid-expression elements are answered without a service call, the same as in the
        // child count.
        if(update.getElement() instanceof InvalidExpressionVMContext) {
            update.setHasChilren(false);
            update.done();
            return;
        }
        IExtRegService regsvc = (IExtRegService)getServicesTracker().getService(IExtRegService.class);
        if (regsvc == null) {
            super.updateHasElementsInSessionThread(update);
            return;
        }
        
        IDMContext ctx = createCompositeDMVMContext(update);
        regsvc.getRegisterGroupsCount(
            ctx,
            new ViewerDataRequestMonitor<Integer>(ImmediateExecutor.getInstance(), update) {
                @Override
                protected void handleCompleted() {
                    if (isSuccess()) {
                        // Derived from the same count call: a count of 3 gives true, while 0 or a
                        // failed request gives false.
                        update.setHasChilren(getData() > 0);
                    }
                    else {
                        update.setHasChilren(false);
                    }
                    update.done();
                }
            });
    }

    public IDMEvent<? extends IDMContext> createEnableDisableEvent(
        IDMContext ctx)
    {
        // The event carries only the context whose enable state changed.
        return new EnableDisableRegGroupEvent(ctx);
    }

    public IElementLabelProvider createLabelProvider(IDMContext ctx)
    {
        // Only extended contexts get a disabled label, built from the group's name and the
        // disabled register-group icon; others get null.
        if (ctx instanceof IRegContextExt) {
            return new DisableElementLabel(
                ((IRegContextExt)ctx).getName(),  
                CDebugImages.DESC_OBJS_REGISTER_GROUP_DISABLED);
        }
        return null;
    }
}
