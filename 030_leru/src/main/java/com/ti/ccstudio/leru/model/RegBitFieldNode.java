/*
 * Extends the DSF register bit-field view-model node to add three things: disabling of bit fields
 * through the provider, lookup of bit fields as expressions, and fetching of bit fields from an
 * extended register service when one is registered. If the provider implements
 * IEnableDisableSupport, a disabled register fails its child and count updates, its bit fields get
 * a disabled label, and the value editor is withheld. Child lists and counts come from
 * IExtRegService when present; otherwise they come from the base class. Refresh and
 * expression-change events become CONTENT deltas, format events become STATE deltas on the
 * affected bit fields, and select events become SELECT deltas.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.base.IRegContextExt;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.cdt.debug.core.model.IEnableDisableTarget;
import org.eclipse.cdt.debug.internal.ui.CDebugImages;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.IExpressionUpdate;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterBitFieldCellModifier;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterBitFieldVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.update.ElementFormatEvent;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.PropertiesUpdateStatus;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.VMDelegatingPropertiesUpdate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;

class RegBitFieldNode extends RegisterBitFieldVMNode implements IEnableDisableNode {

    /**
     * Set only in the constructor, and only when the provider implements IEnableDisableSupport;
     * otherwise it stays null. Every use checks it for null first, so without support every
     * element behaves as enabled.
     */
    IEnableDisableSupport enabledisable;
    /**
     * Created once in the constructor and handed out by getWatchExpressionFactory.
     */
    IWatchExpressionFactoryAdapter2 exprfactory;
    
    /**
     * Event that carries a bit-field context, produced by createEnableDisableEvent so an enable or
     * disable toggle is published as a bit-field change for that context.
     */
    private static class EnableDisableRegBitFieldEvent implements IRegisters.IBitFieldChangedDMEvent {

        private final IRegisters.IBitFieldDMContext dmctx;
        
        EnableDisableRegBitFieldEvent(IRegisters.IBitFieldDMContext ctx) {
            dmctx = ctx; 
        }
        
        @Override
        public IRegisters.IBitFieldDMContext getDMContext() {
            return dmctx;
        }
    }

    /**
     * Element that createVMContext makes for each bit field, so the adapter overrides below apply
     * to every element of this node.
     */
    class RegBitFieldVMC extends BitFieldVMC {

        public RegBitFieldVMC(IDMContext dmc) {
            super(dmc);
        }
        
        @Override
        @SuppressWarnings({"rawtypes"})
        public Object getAdapter(Class adapter) {
            // The enable/disable action adapter is offered only when support exists; otherwise the
            // lookup falls through to the superclass.
            if (adapter == IEnableDisableTarget.class && enabledisable != null) {
                return enabledisable.getEnableDisableTarget(getDMContext(), true, RegBitFieldNode.this);
            }
            if (adapter == IElementLabelProvider.class && enabledisable != null) {
                // The label lookup passes false and no node. The normal label is replaced only
                // when a target exists and reports itself disabled, so enabled bit fields keep the
                // standard label.
                EnableDisableElement disabletarget = enabledisable.getEnableDisableTarget(getDMContext(), false, null);
                if (disabletarget != null && !disabletarget.isEnabled()) {
                    return disabletarget.getLabelProvider();
                }
            }
            return super.getAdapter(adapter);
        }


    }
    
    /**
     * Watch-expression factory whose expression text comes from the bit-field context itself.
     */
    class BitFieldExprFactory extends BitFieldExpressionFactory {

        BitFieldExprFactory() {
            super();
        }
        
        /**
         * Walks up the element's DM context chain to the nearest bit-field context. Returns null
         * when the element is not a DM-VM context, or when the context found does not implement
         * IRegContextExt.
         */
        private IRegContextExt getContext(Object element) {
            if (element instanceof IDMVMContext) {
                IRegisters.IBitFieldDMContext dmc = 
                    DMContexts.getAncestorOfType(((IDMVMContext)element).getDMContext(), IRegisters.IBitFieldDMContext.class);
                if (dmc instanceof IRegContextExt) {
                    return (IRegContextExt)dmc;
                }
            } 
            return null;        
        }

        /* (non-Javadoc)
         * @see org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2#createWatchExpression(java.lang.Object)
         */
        public String createWatchExpression(Object element) throws CoreException {
        	// A null result, meaning the element has no extended context, yields no watch
        	// expression.
        	IRegContextExt dmc = getContext(element);
        	if (dmc != null) {
        		return dmc.createWatchExpression();
        	}
        	return null;
        }
    }


    RegBitFieldNode(AbstractDMVMProvider provider, DsfSession session, SyncRegisterDataAccess access) {
        super(provider, session, access);
        
        // Disabled-element handling applies only to providers that implement
        // IEnableDisableSupport.
        if (provider instanceof IEnableDisableSupport) {
            enabledisable = (IEnableDisableSupport)provider;
        }
        
        exprfactory = new BitFieldExprFactory();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterBitFieldVMNode#createVMContext(org.eclipse.cdt.dsf.datamodel.IDMContext)
     */
    @Override
    protected IDMVMContext createVMContext(IDMContext dmc) {
        // Every bit-field element is a RegBitFieldVMC, so getAdapter can supply the enable/disable
        // target and the disabled label.
        return new RegBitFieldVMC(dmc);
    }

    @Override
    public void buildDelta(Object e, VMDelta parentDelta, int nodeOffset, RequestMonitor rm) { 
        // A refresh or expression change reloads the whole subtree. The parent is flagged CONTENT,
        // and no child deltas are added.
        if (e instanceof IRefreshEvent) {
            parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            rm.done();
        } else if (e instanceof IExpressions.IExpressionChangedDMEvent) {
            parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            rm.done();
        } else if (e instanceof ElementFormatEvent) {
            // Format changes add nothing here, matching the NO_CHANGE that getDeltaFlags returns
            // for them.
            rm.done();
        } else if (e instanceof SelectEvent) {
            // Handle the case when the select register is for a bitfield context.
            SelectEvent se = (SelectEvent)e;
            // For select events, need to generate the select delta directly.
            IDMVMContext vmctx = se.getVMContext();
            // If no node has attached a VM context to the event yet, one is built from a bit-field
            // DM context. It is stored back on the event so later nodes reuse the same element.
            if (vmctx == null) {
                IDMContext dmctx = se.getDMContext();
                if (dmctx instanceof IRegisters.IBitFieldDMContext) {
                    vmctx = createVMContext((IRegisters.IBitFieldDMContext)dmctx);
                    se.associateVMContext(vmctx);
                }
            }
            if (vmctx != null) {
                // The parent is expanded so the selected child is visible. An existing child delta
                // is reused and given SELECT and the index, which avoids adding a second delta for
                // the same element.
                parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.EXPAND);
                VMDelta childDelta = parentDelta.getChildDelta(vmctx);
                if (childDelta == null) {
                    parentDelta.addNode(vmctx, se.getIndex(), IModelDelta.SELECT);
                } else {
                    childDelta.setFlags(childDelta.getFlags() | IModelDelta.SELECT);
                    childDelta.setIndex(se.getIndex());
                }
            }
            // The monitor completes even when the event does not target a bit field and no delta
            // was added.
            rm.done();
        } else {
            super.buildDelta(e, parentDelta, nodeOffset, rm);
        }
    }

    @Override
    public void buildDeltaForExpression(IExpression expression, int elementIdx, Object event, 
        VMDelta parentDelta, TreePath path, RequestMonitor rm) 
    {
        if (event instanceof IRefreshEvent) {
            parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            rm.done();
        } else if (event instanceof IExpressions.IExpressionChangedDMEvent) {
            parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            rm.done();
        } else if (event instanceof ElementFormatEvent) {
            // Only changed elements that are RegBitFieldVMC belong to this node. Each gets a STATE
            // delta, or has STATE merged into its existing child delta.
            ElementFormatEvent formatevent = (ElementFormatEvent)event;
            Set<Object> elements = formatevent.getElements();
            Iterator<Object> it = elements.iterator();
            while (it.hasNext()) {
                // Make sure that the model element that we add the delta to belongs toVM node that we're managing 
                Object changed = it.next();
                if (changed instanceof RegBitFieldVMC) {
                    VMDelta childDelta = parentDelta.getChildDelta(changed);
                    if (childDelta == null) {
                        parentDelta.addNode(changed, IModelDelta.STATE);
                    } else {
                        childDelta.setFlags(childDelta.getFlags()|IModelDelta.STATE);
                    }
                }
            }
            rm.done();
        } else {
            super.buildDeltaForExpression(expression, elementIdx, event, parentDelta, path, rm);
        }
    }

    @Override
    public void buildDeltaForExpressionElement(Object element, int elementIdx, Object event, 
        VMDelta parentDelta, RequestMonitor rm) 
    {
        // Skipped here because buildDeltaForExpression already added the STATE deltas; handling
        // the event again would duplicate them.
        if (event instanceof ElementFormatEvent) {
            // Element format events are taken care of in the buildDeltaForExpression() method.
            rm.done();
        } else {
            super.buildDeltaForExpressionElement(element, elementIdx, event, parentDelta, rm);
        }
    }

    
    /**
     * These flags must agree with buildDelta. For example, a SelectEvent for a plain register
     * context yields NO_CHANGE, so this node is not asked to build a delta for it.
     */
    @Override
    public int getDeltaFlags(Object e) {
        if (e instanceof IRefreshEvent) {
            return IModelDelta.CONTENT;
        } else if (e instanceof IExpressions.IExpressionChangedDMEvent) {
            return IModelDelta.CONTENT;
        } else if (e instanceof ElementFormatEvent) {
            return IModelDelta.NO_CHANGE;
        } else if (e instanceof SelectEvent) {
            if (((SelectEvent)e).getDMContext() instanceof IRegisters.IBitFieldDMContext) {
                return IModelDelta.SELECT;
            } else {
                return IModelDelta.NO_CHANGE;
            }
        } else {
            return super.getDeltaFlags(e);
        }
    }
    
    @Override
    public int getDeltaFlagsForExpression(IExpression expression, Object event) {
        if (event instanceof IRefreshEvent) {
            return IModelDelta.CONTENT;
        } else if (event instanceof IExpressions.IExpressionChangedDMEvent) {
            return IModelDelta.CONTENT;
        } else if (event instanceof ElementFormatEvent) {
            // STATE here, unlike NO_CHANGE in getDeltaFlags, because format deltas for this node
            // are built only along the expression path.
            return IModelDelta.STATE;
        } else {
            return super.getDeltaFlagsForExpression(expression, event);
        }
    }

    public IWatchExpressionFactoryAdapter2 getWatchExpressionFactory() {
        return exprfactory;
    }

    /**
     * An expression this node cannot parse is completed with no element. Otherwise the lookup
     * moves onto the session executor thread, and the update is failed if execute throws, for
     * instance when the executor rejects the task.
     */
    public void update(final IExpressionUpdate update) {
        if (!canParseExpression(update.getExpression())) {
            update.done();
            return;
        }
        try {
            getSession().getExecutor().execute(new DsfRunnable() {
                public void run() {
                    updateExpressionInSessionThread(update);
                }});
        } catch (Exception e) {
            handleFailedUpdate(update);
        }        
    }
    
    /**
     * Runs on the session thread and returns early if checkUpdate rejects the update. A missing
     * IRegisters service fails the update.
     */
    void updateExpressionInSessionThread(final IExpressionUpdate update) {
        if (!checkUpdate(update)) {
            return;
        }
        IRegisters regsvc = getServicesTracker().getService(IRegisters.class);
        if (regsvc == null) {
            handleFailedUpdate(update);
            return;
        }
        // Resolves the expression text against the composite context. On success, the found bit
        // field becomes the expression element and super.handleSuccess completes the update. On an
        // error or warning, an invalid-expression element is set and the update is completed
        // directly.
        regsvc.findBitField(createCompositeDMVMContext(update), update.getExpression().getExpressionText(), 
            new ViewerDataRequestMonitor<IRegisters.IBitFieldDMContext>(getSession().getExecutor(), update) {
            @Override
            protected void handleSuccess() {
                if (isSuccess()) {
                    fillExpressionUpdate(update, getData());
                }
                super.handleSuccess();
            }
            @Override
            protected void handleErrorOrWarning() {
                fillExpressionUpdate(update, null);
                update.done();
            }
        });
    }

    /**
     * A found context becomes a new VM context associated with the expression, so the element can
     * be mapped back to its expression. A null context yields an invalid-expression element
     * instead.
     */
    void fillExpressionUpdate(IExpressionUpdate update, IRegisters.IBitFieldDMContext regctx) {
        if (regctx != null) {
            Object element = createVMContext(regctx);
            associateExpression(element, update.getExpression());
            update.setExpressionElement(element);
        } else {
            update.setExpressionElement(createInvalidExpressionVMContext(update.getExpression()));
        }
    }    

    /**
     * Each incoming update is wrapped in a VMDelegatingPropertiesUpdate reporting to one counting
     * monitor whose done count equals the number of updates. With 3 updates the count is 3, so
     * handleCompleted runs once, inline, after the third wrapper finishes. Only then are the
     * originals completed, in order.
     */
    @Override
    public void update(final IPropertiesUpdate[] updates) {
        IPropertiesUpdate[] myupdates = new IPropertiesUpdate[updates.length];
        
        CountingRequestMonitor crm = new CountingRequestMonitor(ImmediateExecutor.getInstance(), null) {
            @Override
            protected void handleCompleted() {
                for (int i = 0; i < updates.length; i++) {
                    IStatus st = updates[i].getStatus();
                    // For a failed PropertiesUpdateStatus with child statuses: if the
                    // formatted-value property was requested and has no status of its own, it
                    // receives the first child status, so the failure shows on that cell.
                    if (!st.isOK() && st instanceof PropertiesUpdateStatus) {
                        IStatus[] stlist = st.getChildren();
                        PropertiesUpdateStatus p = (PropertiesUpdateStatus)st;
                        if (stlist != null && stlist.length > 0 
                            && updates[i].getProperties().contains("formatted_value_active_format_value")
                            && p.getStatus("formatted_value_active_format_value") == null)
                        {
                            p.setStatus("formatted_value_active_format_value", stlist[0]);
                        }
                    }
                    updates[i].done();
                }
            }
        };
        
        int count = 0;
        for (int i = 0; i < updates.length; i++) {
            myupdates[i] = new VMDelegatingPropertiesUpdate(updates[i], crm);
            count++;
        }
        crm.setDoneCount(count);

        super.update(myupdates);
    }

    /**
     * A disabled register fails the count update. Without IExtRegService the base class counts.
     * Otherwise the service supplies the count, and a failed query reports 0 children instead of
     * an error; the update completes in both cases.
     */
    @Override
    protected void updateElementCountInSessionThread(final IChildrenCountUpdate update) {
        IRegisters.IRegisterDMContext ctx = findDmcInPath(update.getViewerInput(), update.getElementPath(), IRegisters.IRegisterDMContext.class);
        if (enabledisable != null && ctx != null && enabledisable.isDisabled(ctx)) {
            handleFailedUpdate(update);
            return;
        }
        final IExtRegService regsvc = getServicesTracker().getService(IExtRegService.class);
        if (regsvc == null) {
            super.updateElementCountInSessionThread(update);
            return;
        }

        regsvc.getBitFieldsCount(ctx, 
            new ViewerDataRequestMonitor<Integer>(ImmediateExecutor.getInstance(), update) {
                @Override
                protected void handleCompleted() {
                    if (isSuccess()) {
                        update.setChildCount(getData());
                    } else {
                        update.setChildCount(0);
                    }
                    update.done();
                }
            });
    }
    
    /**
     * Disabled registers fail the update before any lookup. The extended service is used only when
     * the offset is non-negative and the service is registered; all other cases fall back to the
     * base class.
     */
    @Override
    protected void updateElementsInSessionThread(final IChildrenUpdate update) {
        if (enabledisable != null) {
            IRegisters.IRegisterDMContext ctx = findDmcInPath(
                update.getViewerInput(), update.getElementPath(), IRegisters.IRegisterDMContext.class);
            if (ctx != null && enabledisable.isDisabled(ctx)) {
                handleFailedUpdate(update);
                return;
            }
        }

        final int offset = update.getOffset(); 
        if (offset >= 0) {
            final IExtRegService regsvc = getServicesTracker().getService(IExtRegService.class);
            if (regsvc != null) {            
                IDMContext ctx = createCompositeDMVMContext(update);
                // Fetches update.getLength() bit fields starting at offset and places them at
                // their positions via fillUpdateWithVMCs. On failure the update completes with no
                // elements.
                regsvc.getBitFields(ctx, offset, update.getLength(), 
                    new ViewerDataRequestMonitor<IRegisters.IBitFieldDMContext[]>(ImmediateExecutor.getInstance(), update) {
                        @Override
                        protected void handleCompleted() {
                            if (isSuccess()) {
                                fillUpdateWithVMCs(update, getData(), offset);
                            }
                            update.done();
                        }
                    });
                // Returns so the base class does not fill the same update a second time.
                return;
            }
        }

        super.updateElementsInSessionThread(update);
    }

    /**
     * Same gating as the count update. Children exist only when the service's count is above zero:
     * a count of 0, or a failed query, reports no children.
     */
    @Override
    protected void updateHasElementsInSessionThread(final IHasChildrenUpdate update) {
        IRegisters.IRegisterDMContext ctx = findDmcInPath(update.getViewerInput(), update.getElementPath(), IRegisters.IRegisterDMContext.class);
        if (enabledisable != null && ctx != null && enabledisable.isDisabled(ctx)) {
            handleFailedUpdate(update);
            return;
        }
        
        IExtRegService regsvc = getServicesTracker().getService(IExtRegService.class);
        if (regsvc == null) {
            super.updateHasElementsInSessionThread(update);
            return;
        }

        regsvc.getBitFieldsCount(ctx, 
            new ViewerDataRequestMonitor<Integer>(ImmediateExecutor.getInstance(), update) {
                @Override
                protected void handleCompleted() {
                    if (isSuccess()) {
                        update.setHasChilren(getData() > 0);
                    } else {
                        update.setHasChilren(false);
                    }
                    update.done();
                }
            });
    }

    /**
     * Only bit-field contexts produce an enable/disable event; any other context yields null.
     */
    @Override
    public IDMEvent<? extends IDMContext> createEnableDisableEvent(IDMContext ctx) {
        if (ctx instanceof IRegisters.IBitFieldDMContext) {
            return new EnableDisableRegBitFieldEvent((IRegisters.IBitFieldDMContext)ctx);
        }
        return null;
    }
    

    /**
     * The disabled label uses the extended context's name and the disabled-register image.
     * Contexts without IRegContextExt get null.
     */
    @Override
    public IElementLabelProvider createLabelProvider(IDMContext ctx) {
        if (ctx instanceof IRegContextExt) {
            return new DisableElementLabel(((IRegContextExt)ctx).getName(), 
                CDebugImages.DESC_OBJS_REGISTER_DISABLED);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.internal.ui.viewers.model.provisional.IEditableValue#getCellEditor(org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext, java.lang.String, java.lang.Object, org.eclipse.swt.widgets.Composite)
     */
    @Override
    public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent) {

      // In the value column, a disabled element gets no editor, so its value cannot be edited.
      // Other columns and enabled elements use the base editor.
      if ("org.eclipse.cdt.dsf.ui.COLUMN_ID__VALUE".equals(columnId) && element instanceof IDMVMContext) {
          IDMContext x = ((IDMVMContext) element).getDMContext();

          if (enabledisable != null && enabledisable.isDisabled(x)) {
              return null;
          }   
      }
      return super.getCellEditor(context, columnId, element, parent);
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.internal.ui.viewers.model.provisional.IEditableValue#getCellModifier(org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext, java.lang.Object)
     */
    public ICellModifier getCellModifier(IPresentationContext context, Object element) {
    
      // Reads the bit-field data synchronously. A writable field with at least one mnemonic gets
      // the combo editor style; every other case, including unreadable data, gets the text style.
      IRegisters.IBitFieldDMData bitFieldData = getSyncRegisterDataAccess().readBitField(element);
      if( bitFieldData != null && bitFieldData.isWriteable() ){
          IRegisters.IMnemonic[] mnemonics = bitFieldData.getMnemonics();
          if (mnemonics != null && mnemonics.length != 0) {
              return new RegBitFieldCellModifier(getDMVMProvider(), RegisterBitFieldCellModifier.BitFieldEditorStyle.BITFIELDCOMBO, getSyncRegisterDataAccess());

          }
          return new RegBitFieldCellModifier(getDMVMProvider(), RegisterBitFieldCellModifier.BitFieldEditorStyle.BITFIELDTEXT, getSyncRegisterDataAccess());
      } else {
          return new RegBitFieldCellModifier(getDMVMProvider(), RegisterBitFieldCellModifier.BitFieldEditorStyle.BITFIELDTEXT, getSyncRegisterDataAccess());

      }
    }
}
