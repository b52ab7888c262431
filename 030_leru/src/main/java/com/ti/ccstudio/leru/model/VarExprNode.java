/*
 * Supplies the tree node for variable and expression elements in debug views, extending the DSF
 * variable node with enable/disable handling, format-driven deltas and custom cell editors. Each
 * element is wrapped in a VarExprVMC, whose getAdapter withdraws casting, array casting and normal
 * labels when the provider, if it implements IEnableDisableSupport, reports the element disabled.
 * The same check makes child-count, child and has-children updates fail at once for disabled
 * expressions. Refresh, register and bit-field events only mark the parent's content, while
 * ElementFormatEvent marks each listed element for a state and content refresh. Property updates
 * are wrapped so that, once all of them complete, a failed status can be copied onto the active
 * format value before each original update is finished.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.ui.SymbolCompletionProvider;
import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;

import java.util.Set;

import org.eclipse.cdt.debug.core.model.ICastToArray;
import org.eclipse.cdt.debug.core.model.ICastToType;
import org.eclipse.cdt.debug.core.model.IEnableDisableTarget;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionChangedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMData;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMData.BasicType;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IBitFieldChangedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterChangedDMEvent;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.update.ElementFormatEvent;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.SyncVariableDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableVMNode;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.PropertiesUpdateStatus;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.VMDelegatingPropertiesUpdate;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class VarExprNode extends VariableVMNode implements IEnableDisableNode {

    /**
     * Set from the provider in the constructor only when the provider implements
     * IEnableDisableSupport, otherwise null; every use below checks for null first.
     */
    IEnableDisableSupport enabledisable;
    /**
     * Kept here so the inner element class and the cell modifier can read variable data
     * synchronously.
     */
    SyncVariableDataAccess mydataaccess;

    /**
     * Change event for an expression context whose enabled state was toggled; it carries only the
     * context, so anything reacting to IExpressionChangedDMEvent treats that expression as
     * changed.
     */
    private static class EnableDisableVarEvent implements IExpressionChangedDMEvent {
        private final IExpressionDMContext exprctx;

        EnableDisableVarEvent(IExpressionDMContext ctx) {
            exprctx = ctx;
        }

        @Override
        public IExpressionDMContext getDMContext() {
            return this.exprctx;
        }

    }

    /**
     * A single factory instance, handed out by every element's adapter lookup for watch-expression
     * creation.
     */
    VarExprFactory varexprfactory = new VarExprFactory();

    /**
     * Element wrapper produced by createVMContext; it is an inner class because its adapter lookup
     * reads this node's enabledisable, mydataaccess and varexprfactory fields.
     */
    class VarExprVMC extends VariableVMNode.VariableExpressionVMC {
        public VarExprVMC(IDMContext dmc) {
            super(dmc);
        }

        /**
         * Returning null withdraws a capability from the element; each branch that does not return
         * early falls through to the superclass lookup at the end.
         */
        @Override
        public Object getAdapter(Class adapter) {
            if (adapter == ICastToType.class) {
                if (enabledisable != null && enabledisable.isDisabled(this.getDMContext())) {
                    return null;
                }
                IDMContext ctx = this.getDMContext();
                // Contexts that carry format data can also veto casting to a type through
                // canCastToType, even when the element is enabled.
                if (ctx instanceof IExprFmtDataDMContext) {
                    if (!((IExprFmtDataDMContext)ctx).canCastToType()) {
                        return null;
                    }
                }
            }
            else if (adapter == ICastToArray.class) {
                if (enabledisable != null && enabledisable.isDisabled(this.getDMContext())) {
                    return null;
                }
                // Synchronous read of the variable; when no data comes back the cast-to-array
                // adapter is still offered, and only a known non-pointer basic type removes it, so
                // an int variable gets null here while a pointer falls through to the superclass.
                IExpressionDMData data = mydataaccess.readVariable(getDMContext());
                if (data != null) {
                    BasicType bt = data.getBasicType();
                    if (bt != BasicType.pointer) {
                        return null;
                    }
                }
            }
            else if (adapter.isAssignableFrom(IWatchExpressionFactoryAdapter2.class)) {
                return varexprfactory;
            }
            else if (adapter == IEnableDisableTarget.class) {
                if (enabledisable != null) {
                    // Passing true and this node lets the support object create the target with
                    // this node as the source of its events and labels; the label branch below
                    // passes false and null to look up an existing target only.
                    return enabledisable.getEnableDisableTarget(this.getDMContext(), true, VarExprNode.this);
                }
            }
            else if (adapter == IElementLabelProvider.class) {
                if (enabledisable != null) {
                    EnableDisableElement disabletarget = enabledisable.getEnableDisableTarget(this.getDMContext(), false, null);
                    if (disabletarget != null) {
                        // Only a disabled element swaps in the disable label provider; an enabled
                        // element or one with no target gets the superclass label provider.
                        if (!disabletarget.isEnabled()) {
                            return disabletarget.getLabelProvider();
                        }
                    }                    
                }
            }
            return super.getAdapter(adapter);
        }
    }

    /**
     * Watch-expression factory that lets format-data contexts refuse watch creation before the
     * default checks run.
     */
    class VarExprFactory extends VariableVMNode.VariableExpressionFactory {

        VarExprFactory() {
            super();
        }

        @Override
        public boolean canCreateWatchExpression(Object element) {
            // Accepts either an element wrapper or a bare DM context; for any other object dmctx
            // stays null and the superclass alone decides.
            IDMContext dmctx = null;
            if (element instanceof VarExprVMC) {
                dmctx = ((VarExprVMC) element).getDMContext();
            }
            else if (element instanceof IDMContext) {
                dmctx = (IDMContext) element;
            }
            if (dmctx instanceof IExprFmtDataDMContext) {
                if (!((IExprFmtDataDMContext)dmctx).canCreateWatchExpression()) {
                    return false;
                }
            }
            return super.canCreateWatchExpression(element);
        }

    }


    /**
     * Enable/disable support comes from the provider itself, so a provider that does not implement
     * IEnableDisableSupport leaves every enable/disable check below switched off.
     */
    public VarExprNode(AbstractDMVMProvider provider, DsfSession session,
                   SyncVariableDataAccess syncVariableDataAccess)
    {
        super(provider, session, syncVariableDataAccess);
        if (provider instanceof IEnableDisableSupport) {
            enabledisable = (IEnableDisableSupport) provider;
        }
        mydataaccess = syncVariableDataAccess;
    }

    /**
     * Makes each element this node creates a VarExprVMC so the adapter rules above apply to it.
     */
    @Override
    protected IDMVMContext createVMContext(IDMContext dmc) {
        return new VarExprVMC(dmc);
    }

    @Override
    public void buildDelta(final Object e, final VMDelta parentDelta,
                           final int nodeOffset, final RequestMonitor rm)
    {
        // These events only set CONTENT on the parent delta and complete the monitor at once, so
        // the parent's whole content is refreshed and no per-element deltas are built.
        if ( e instanceof IRefreshEvent
             ||   e instanceof IRegisterChangedDMEvent
             ||   e instanceof IBitFieldChangedDMEvent)
        {
            parentDelta
                .setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            rm.done();
            return;
        }
        // Each element named by the format event gets its own delta node with STATE and CONTENT,
        // so only those rows are refreshed; an empty set adds nothing but still completes rm.
        if (e instanceof ElementFormatEvent) {
            Set<Object> elements = ((ElementFormatEvent) e).getElements();
            for (Object changed : elements) {
                parentDelta.addNode(changed, IModelDelta.STATE | IModelDelta.CONTENT);
            }
            rm.done();
            return;
        }
        super.buildDelta(e, parentDelta, nodeOffset, rm);
    }

    @Override
    public void buildDeltaForExpression(final IExpression e,
                                        final int elementIdx, final Object event,
                                        final VMDelta parentDelta,
                                        final TreePath path, final RequestMonitor rm)
    {
        // Same short-circuit as buildDelta, applied when this node sits under an expression in the
        // expressions view.
        if ( event instanceof IRefreshEvent
             ||   event instanceof IRegisterChangedDMEvent
             ||   event instanceof IBitFieldChangedDMEvent)
        {
            parentDelta
                .setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            rm.done();
            return;
        }

        if (event instanceof ElementFormatEvent) {
            Set<Object> elements = ((ElementFormatEvent) event).getElements();
            for (Object changed : elements) {
                // Elements of other node types are skipped; if a child delta for the element
                // already exists its flags are OR-ed in, so the same element never gets a second
                // delta node.
                if (changed instanceof VarExprVMC) {
                    VMDelta childDelta = parentDelta.getChildDelta(changed);
                    if (childDelta == null) {
                        parentDelta.addNode(changed, IModelDelta.STATE | IModelDelta.CONTENT);
                    }
                    else {
                        childDelta.setFlags(childDelta.getFlags() | IModelDelta.STATE | IModelDelta.CONTENT);
                    }
                }
            }
            rm.done();
            return;
        }

        super.buildDeltaForExpression(e, elementIdx, event, parentDelta, path, rm);
    }

    @Override
    public void buildDeltaForExpressionElement(final Object element, final int elementIdx,
                                                  final Object event, final VMDelta parentDelta,
                                                  final RequestMonitor rm)
    {
        // Format events are fully handled at the expression level, so nothing more is added per
        // element and the monitor completes at once.
        if (event instanceof ElementFormatEvent) {
            rm.done();
            return;
        }
        super.buildDeltaForExpressionElement(element, elementIdx, event, parentDelta, rm);
    }

    @Override
    public int getDeltaFlags(Object e) {
        // Reports CONTENT for refresh, register and bit-field events and STATE for format events,
        // the same event split that buildDelta handles above; other events get the superclass
        // flags.
        if ( e instanceof IRefreshEvent
             ||   e instanceof IRegisterChangedDMEvent
             ||   e instanceof IBitFieldChangedDMEvent)
        {
            return IModelDelta.CONTENT;
        }
        else if (e instanceof ElementFormatEvent) {
            return IModelDelta.STATE;
        }
        return super.getDeltaFlags(e);
    }

    @Override
    public int getDeltaFlagsForExpression(IExpression e, Object event) {
        // Expression-view counterpart of getDeltaFlags with the same mapping from events to flags.
        if ( event instanceof IRefreshEvent
             ||   event instanceof IRegisterChangedDMEvent
             ||   event instanceof IBitFieldChangedDMEvent)
        {
            return IModelDelta.CONTENT;
        }
        else if (event instanceof ElementFormatEvent) {
            return IModelDelta.STATE;
        }
        return super.getDeltaFlagsForExpression(e, event);
    }

    @Override
    public void update(final IPropertiesUpdate[] updates) {
        // Each incoming update is wrapped in a VMDelegatingPropertiesUpdate that reports to one
        // counting monitor, and the superclass fills the wrappers, so the original updates are
        // finished only in handleCompleted after every wrapper is done.
        IPropertiesUpdate[] myupdates = new IPropertiesUpdate[updates.length];

        // Runs on ImmediateExecutor with no parent monitor, so handleCompleted runs on whichever
        // thread completes the last wrapped update.
        CountingRequestMonitor crm =
            new CountingRequestMonitor(ImmediateExecutor.getInstance(), null)
        {
            @Override
            protected void handleCompleted() {
                // Every original update gets done called exactly once here, whether or not its
                // status is OK.
                for (int i = 0; i < updates.length; ++i) {
                    IStatus st = updates[i].getStatus();
                    if (!st.isOK()) {
                        // On failure, give the active format value an error status if it has none yet.
                        if (st instanceof PropertiesUpdateStatus) {
                            IStatus[] stlist = st.getChildren();
                            PropertiesUpdateStatus propStatus = (PropertiesUpdateStatus) st;
                            // The first child status becomes the active format value's error only
                            // when that property was requested and has no status of its own; a
                            // failed update with children s1 and s2 gives that property s1.
                            if (stlist != null && stlist.length > 0) {
                                if (updates[i].getProperties().contains("formatted_value_active_format_value"))
                                {
                                    if (propStatus.getStatus("formatted_value_active_format_value") == null) {
                                        propStatus.setStatus("formatted_value_active_format_value", stlist[0]);
                                    }
                                }
                            }
                        }
                    }
                    updates[i].done();
                }
            }
        };
        // One count per wrapped update, so done ends equal to updates.length.
        int done = 0;
        for (int i = 0; i < updates.length; ++i) {
            myupdates[i] = new VMDelegatingPropertiesUpdate(updates[i], crm);
            ++done;
        }
        crm.setDoneCount(done);

        super.update(myupdates);
    }

    @Override
    protected void updateElementCountInSessionThread(IChildrenCountUpdate update) {
        // A disabled expression reports a failed update instead of asking for its child count;
        // without support or an expression context in the path, the default handling runs.
        if (enabledisable != null) {
            IExpressionDMContext exprctx = findDmcInPath(update.getViewerInput(),
                                                         update.getElementPath(), IExpressionDMContext.class);
            if (exprctx != null && enabledisable.isDisabled(exprctx)) {
                handleFailedUpdate(update);
                return;
            }
        }
        super.updateElementCountInSessionThread(update);
    }

    @Override
    protected void updateElementsInSessionThread(IChildrenUpdate update) {
        // Same disabled check as for the child count, applied to fetching the children themselves.
        if (enabledisable != null) {
            IExpressionDMContext exprctx = findDmcInPath(update.getViewerInput(),
                                                         update.getElementPath(), IExpressionDMContext.class);
            if (exprctx != null && enabledisable.isDisabled(exprctx)) {
                handleFailedUpdate(update);
                return;
            }
        }
        super.updateElementsInSessionThread(update);
    }

    @Override
    protected void updateHasElementsInSessionThread(IHasChildrenUpdate update) {
        // Same disabled check, applied to the has-children query.
        if (enabledisable != null) {
            IExpressionDMContext exprctx = findDmcInPath(update.getViewerInput(),
                                                         update.getElementPath(), IExpressionDMContext.class);
            if (exprctx != null && enabledisable.isDisabled(exprctx)) {
                handleFailedUpdate(update);
                return;
            }
        }
        super.updateHasElementsInSessionThread(update);
    }

    /**
     * Builds the change event for an enable/disable toggle; only expression contexts get one, any
     * other context yields null.
     */
    public IDMEvent<? extends IDMContext> createEnableDisableEvent(IDMContext ctx) {
        if (ctx instanceof IExpressionDMContext) {
            return new EnableDisableVarEvent((IExpressionDMContext) ctx);
        }
        return null;
    }

    /**
     * Label for a disabled row shows the expression's text with the standard expression image;
     * non-expression contexts yield null.
     */
    public IElementLabelProvider createLabelProvider(IDMContext ctx) {
        if (ctx instanceof IExpressionDMContext) {
            return new DisableElementLabel(((IExpressionDMContext) ctx).getExpression(),
                                           DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_OBJS_EXPRESSION));
        }
        return null;
    }

    @Override
    public CellEditor getCellEditor(IPresentationContext context,
                                    String columnId, Object element, Composite parent)
    {
        // In the value column a disabled element gets no editor, and a format-data context that
        // offers a choice list gets a read-only combo; in every other case the superclass editor
        // is used.
        if ("org.eclipse.cdt.dsf.ui.COLUMN_ID__VALUE".equals(columnId)) {
            if (element instanceof IDMVMContext) {
                IDMContext dmc = ((IDMVMContext)element).getDMContext();
                // check if this is disabled, if so, nothing should be editable
                if (enabledisable != null && enabledisable.isDisabled(dmc)) {
                    return null;
                }
                if (dmc instanceof IExprFmtDataDMContext) {
                    Object[] choices = ((IExprFmtDataDMContext)dmc).getEditorChoiceContent();
                    if (choices != null) {
                        return new EditorFactory.ComboEditor(choices, parent, SWT.READ_ONLY).getCellEditor();
                    }
                }

            }
        }
        else if ("org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_NAME".equals(columnId)) {
            // The name column gets a text editor with symbol completion, for enabled and disabled
            // elements alike.
            return new TextCompletionCellEditor(parent, context);
        }
        return super.getCellEditor(context, columnId, element, parent);
    }

    public ICellModifier getCellModifier(IPresentationContext context, Object element) {
        // A new modifier is made on each call; it shares this node's provider and synchronous data
        // access.
        return new VarExprCellModifier(getDMVMProvider(), mydataaccess);
    }

    /**
     * Text cell editor that attaches symbol completion to its text widget when it is activated.
     */
    static class TextCompletionCellEditor extends TextCellEditor {
        IPresentationContext pctx;

        TextCompletionCellEditor(Composite parent, IPresentationContext pctx) {
            super(parent);
            this.pctx = pctx;
        }

        @Override
        public void activate() {
            super.activate();
            // set text editor completion provider and context.
            if (this.text != null) {
                // text is the widget field inherited from TextCellEditor; the provider is given
                // that widget and the thread context found from pctx, and is not stored, so each
                // activation creates a new one.
                new SymbolCompletionProvider(this.text, LervmBuddy.getThreadDMContext(pctx));
            }
        }
    }
}
