/*
 * Builds the expression view's node tree (register groups, registers, bit fields, variables and
 * expressions) and keeps it refreshed and formatted for one debug session. The constructor
 * schedules work on the session executor: it looks up the expression, register and run-control
 * services, registers a format contributor, seeds the numeric style, and installs preference
 * listeners and refresh hooks. Incoming events are first filtered through
 * LervmBuddy.needHandleEvent. Thread start and terminate events add or remove per-thread hooks,
 * and refresh events flush service caches before a full refresh. Per-element number formats live
 * in a VarPersistable stored as a presentation-context property. getActiveFormat reads them from
 * the deepest path segment upward and then along parent expressions, and setActiveFormat writes
 * them. dispose undoes the registrations the constructor made.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.SuspendedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;
import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.events.data.IRefreshEventData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.debug.core.ICDebugConstants;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.internal.ui.viewmodel.DsfCastToTypeSupport;
import org.eclipse.cdt.dsf.debug.service.ICachingService;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.DisabledExpressionVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.ExpressionManagerVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.ExpressionVMProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.IExpressionVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.SingleExpressionVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.IElementFormatProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.update.ElementFormatEvent;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.SyncVariableDataAccess;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;

/**
 * This class should achieve four goals.<br>
 * 
 * (1) display the register groups, registers, and register fields.<br>
 * (2) display the expressions, local and global variables.<br>
 * (3) allow users to add any arbitrary expressions.<br>
 * (4) allow users to edit and change variable values.<br>
 */
public class ExprViewModel extends ExpressionVMProvider implements IElementFormatProvider {
    
    // presentation context property holding the stored per-expression formats
    private static final String myPersistId = "com.ti.ccstudio.varPersistable";

    /**
     * Created only inside the executor runnable, and only when the expression service was found.
     * Its non-null value is the signal that dispose and the thread event branches use to decide
     * whether hooks and listeners were installed.
     */
    LervmBuddy buddy;
    /**
     * Registered on two preference nodes in the constructor. It is removed in dispose under the
     * same buddy-not-null condition that governs its creation.
     */
    PreferenceListener preferenceListener;
    /**
     * Kept as a field so the exact instance added as a DSF event listener can be removed again in
     * dispose.
     */
    RefreshEventBond refreshEventBond = new RefreshEventBond();
    /**
     * Added to the viewer only when a refresh event asks for update tracking. Its removal in
     * dispose is attempted whether or not it was ever added.
     */
    LervmBuddy.MyViewerUpdateListener viewerUpdateListener = new LervmBuddy.MyViewerUpdateListener();
    /**
     * The same instance is added to and removed from the expression service, so the pair must use
     * this field and not a new object.
     */
    MyFormatContributor formatContributor = new MyFormatContributor();
    
    /**
     * The service fields are assigned asynchronously on the session executor. They stay null until
     * that runs, and for good if the executor rejected the task, so every reader must cope with
     * null. The instanceof checks used with them are false on null.
     */
    IExpressions exprsvc;
    IRegisters regsvc;
    IRunControl runsvc;
    
    //==========================================================================

    class PreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {
        /**
         * Reacts only to two keys. A new default expression format is pushed into the context
         * property, and a change to the details preference triggers a full cache-flushing refresh.
         */
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            String key = event.getKey();
            
            // if default number format changes, update the property;
            // if the detail format preference changes, refresh
            if (ICDebugConstants.PREF_DEFAULT_EXPRESSION_FORMAT.equals(key)) {
                // The view may already have lost its presentation context, in which case there is
                // nothing to update.
                IPresentationContext ctx = getPresentationContext();
                if (ctx == null)
                    return;
                // Writes the same "CurrentNumericStyle" property that the constructor seeds, so
                // the latest preference value replaces the earlier one.
                String fmt = LervmBuddy.translateCdifmt(event.getNewValue());
                ctx.setProperty("CurrentNumericStyle", fmt);
            } else if ("Pref_Default_Format_Details__".equals(key)) {
                refresh();
            }
        }
    };
    
    //==========================================================================

    public class RefreshEventBond {
        
        /**
         * Every view model registers its own bond, while refresh events reach the whole session.
         * The identity check on the event source keeps each model from refreshing for events meant
         * for another model. Accepted events go into this provider's normal handleEvent path.
         */
        @DsfServiceEventHandler
        public final void eventDispatched(IRefreshEvent event) {
            // accept refresh events only belonging to this view model
            if (event.getSource() != ExprViewModel.this) {
                return;
            }
            handleEvent(event);
        }
    }

    //==========================================================================

    class MyFormatContributor implements IExtFormattedValues.IFormatContributor {

        /**
         * Wraps the data context in a one-segment path, so getActiveFormat examines only this
         * context. It uses the context's expression key and then its parent expressions. The node
         * and viewer input are passed as null because getActiveFormat never reads them.
         */
        public void getFormat(IFormattedValues.IFormattedDataDMContext dmc, DataRequestMonitor<String> rm) {
            getActiveFormat(
                    getPresentationContext(), null, null,
                    new TreePath(new Object[] {dmc}),
                    rm
            );
        }
    }
    
    //==========================================================================

    public ExprViewModel(AbstractVMAdapter adapter, IPresentationContext presentationContext,
            DsfSession dsfSession) {
        super(adapter, presentationContext, dsfSession);
        
        // initialize the view model in executor thread. 
        try {
            // Services must be obtained on the session executor, so this work runs later and not
            // inside the constructor. If the executor is already shut down, the catch below leaves
            // all service fields and buddy null, and the view works without refresh hooks or
            // format contribution.
            dsfSession.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
        
                    DsfSession session = getSession();
                    IPresentationContext context = getPresentationContext(); 
                    
                    // initialize the runsvc and expression service
                    String sid = session.getId();
                    // The tracker is needed only during this runnable and is disposed after the
                    // last lookup.
                    DsfServicesTracker tracker = new DsfServicesTracker(
                            CCSDebugPlugin.getBundleContext(), sid); 
                    exprsvc = tracker.getService(IExpressions.class);
                    regsvc = tracker.getService(IRegisters.class);
                    
                    // register self as the format contributor
                    if (exprsvc instanceof IExtFormattedValues) {
                        ((IExtFormattedValues) exprsvc).addFormatContributor(formatContributor);
                    }
        
                    // Buddy, the numeric-style seed, the listeners and the refresh hooks all
                    // depend on the expression service. Without that service none of them is set
                    // up, and dispose then skips their removal.
                    if (exprsvc != null) {
                        
                        // initialize buddy
                        buddy = new LervmBuddy();
                        
                        // sync with the preference value if not set yet
                        if (context != null) {
                            Object current = context.getProperty("CurrentNumericStyle");
                            
                            // Fills the property only when it is absent, so a style already set on
                            // this context is kept. The lookup defaults to -1 when the preference
                            // is not set.
                            if (current == null) {
                                int cdifmt = Platform.getPreferencesService().getInt(
                                        "org.eclipse.cdt.debug.core",
                                        ICDebugConstants.PREF_DEFAULT_EXPRESSION_FORMAT, 
                                        -1, null
                                );
                                String fmt = LervmBuddy.translateCdifmt(cdifmt);
                                context.setProperty("CurrentNumericStyle", fmt);
                            }
                        }
                        
                        // setup refresh hooks
                        preferenceListener = new PreferenceListener();
                        // One listener serves both preference nodes. preferenceChange tells the
                        // cases apart by key alone.
                        LervmBuddy.addPreferenceListener(preferenceListener,
                                "org.eclipse.cdt.debug.core");
                        LervmBuddy.addPreferenceListener(preferenceListener,
                                "com.ti.ccstudio.lerm");
                        
                        ApplicationService appsvc = tracker.getService(ApplicationService.class); 
                        buddy.addRefreshHooks(ExprViewModel.this, context, session, appsvc);
                        
                        // Registers the bond that receives IRefreshEvents on the session thread.
                        // dispose removes it with removeDsfRefresh.
                        LervmBuddy.addDsfRefreshInSessionThread(refreshEventBond, session);
                    }
                    // The run-control service is fetched even when the expression service is
                    // missing, because handleEvent passes it to needHandleEvent.
                    runsvc = tracker.getService(IRunControl.class); 
                    tracker.dispose();
                }
            });
        }
        catch (RejectedExecutionException e) {
            // the dispatch thread is down.
        }

        // align the continuous-refresh action state with the setting for new view
        ContinuousRefresh.alignState(
                presentationContext.getPart(),
                "com.ti.ccstudio.leru.exprview.continuousrefresh",
                true);
    }

    /**
     * Builds the node hierarchy that maps data-model elements to view elements. Register and
     * variable nodes share one access object of each kind.
     */
    @Override
    protected void configureLayout() {
        
        DsfSession session = getSession();

        // one memory access class per view model instance is supposed to be the
        //  adequate level of granularity
        SyncRegisterDataAccess regaccess = new SyncRegisterDataAccess(session);
        SyncVariableDataAccess varaccess = new SyncVariableDataAccess(session);
        
        IRootVMNode rootNode = new RootDMVMNode(this);

        // when activated as an expression hover popup, display only the
        // typed expression, not the whole expression manager stuff
        if ("org.eclipse.cdt.dsf.ui.expression_hover".equals(
                getPresentationContext().getId())) {
            // The hover shows only the typed expression, so it gets a single-expression node
            // instead of the full expression manager.
            SingleExpressionVMNode mgrnode = new SingleExpressionVMNode(this);
            addChildNodes(rootNode, new IVMNode[] { mgrnode });
        }
        else {
            // Gives the text-completion editor to the variable-name column, or to the name column
            // when the variable-name column is not shown. Other columns get no editor. Example:
            // columns {NAME, VALUE} give NAME the editor, while columns {VAR_NAME, NAME} give it
            // only to VAR_NAME.
            ExpressionManagerVMNode mgrnode = new ExpressionManagerVMNode(this) {
                @Override
                public CellEditor getCellEditor(IPresentationContext context,
                        String columnId, Object element, Composite parent) {
                    
                    // Attach the text completion editor to the variable name column,
                    //  or to the name column when the variable name column is not shown.
                    
                    if (!"org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_NAME".equals(columnId) 
                            && !"org.eclipse.cdt.dsf.ui.COLUMN_ID__NAME".equals(columnId)) 
                        return null;
                    if ("org.eclipse.cdt.dsf.ui.COLUMN_ID__NAME".equals(columnId)) {
                        List<String> list = Arrays.asList(context.getColumns());
                        if (list.contains("org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_NAME"))
                            return null;
                    }
                    return new VarExprNode.TextCompletionCellEditor(parent, context);
                }
            };
            addChildNodes(rootNode, new IVMNode[] { mgrnode });
        }

        // Expression nodes are passed in the order disabled, register group, variable.
        IExpressionVMNode disablednode = new DisabledExpressionVMNode(this);
        // register groups accept registers and nested register groups as children
        IExpressionVMNode grpnode = new RegGroupNode(this, session, regaccess);
        IExpressionVMNode regnode = new RegNode(this, session, regaccess);
        // A group node is its own child, which allows groups nested to any depth. Registers then
        // expand into bit-field nodes.
        addChildNodes(grpnode, new IExpressionVMNode[] { regnode, grpnode });
        IVMNode fieldnode = new RegBitFieldNode(this, session, regaccess);
        addChildNodes(regnode, new IVMNode[] { fieldnode });
        
        VarExprNode varnode = new VarExprNode(this, session, varaccess);
        // A variable node is its own child, so members of variables appear as further variable
        // elements.
        addChildNodes(varnode, new IExpressionVMNode[] { varnode });
        
        // enables Cast-to-Type on variable nodes
        varnode.setCastToTypeSupport(new DsfCastToTypeSupport(session, this, varaccess));

        setExpressionNodes(new IExpressionVMNode[] { disablednode, grpnode, varnode });
        
        setRootNode(rootNode);
    }
    
    //==========================================================================

    @Override
    public void dispose() {
        // Makes repeated calls a no-op, for example when a PROPERTY_DISPOSED event arrives after
        // an explicit dispose.
        if (isDisposed()) {
            return;
        }
        
        // unregister self as the format contributor
        if (exprsvc instanceof IExtFormattedValues) {
            ((IExtFormattedValues) exprsvc).removeFormatContributor(formatContributor);
        }
        
        IPresentationContext context = getPresentationContext();
        
        // buddy being non-null means the executor runnable created the listener and hooks, so
        // these removals pair with those additions.
        if (buddy != null) {
            // remove preference listeners
            LervmBuddy.removePreferenceListener(preferenceListener, "org.eclipse.cdt.debug.core");
            LervmBuddy.removePreferenceListener(preferenceListener, "com.ti.ccstudio.lerm");

            buddy.removeRefreshHooks();

            LervmBuddy.removeDsfRefresh(refreshEventBond, getSession());
            LervmBuddy.removeViewerUpdateListener(viewerUpdateListener, context);
            ContinuousRefresh.cancelTask(this);
        }
        super.dispose();
    }
    
    /**
     * Delegates unchanged to the base class.
     */
    @Override
    protected boolean isDisposed() {
        return super.isDisposed();
    }
    
    @Override
    public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
        // A new presentation is made on each call, but its id is constant, which is what
        // getColumnPresentationId reports.
        return new ExprColumnPresentation();
    }
    
    @Override
    public String getColumnPresentationId(IPresentationContext context, Object element) {
        return ExprColumnPresentation.getDefaultId();
    }

    @Override
    public void handleEvent(Object event) {
        // A PROPERTY_DISPOSED change whose new value is TRUE disposes this model and stops there.
        // All other events go to the base handler.
        if (event instanceof PropertyChangeEvent) {
            PropertyChangeEvent e = (PropertyChangeEvent) event;
            String p = e.getProperty();
            if ("PROPERTY_DISPOSED".equals(p) && Boolean.TRUE.equals(e.getNewValue())) {
                dispose();
                return;
            }
        }
        super.handleEvent(event);
    }

    @Override
    public void handleEvent(Object event, RequestMonitor rm) {
        // When the filter says the event is not needed, the monitor is completed at once so a
        // caller waiting on it is not left pending.
        if (!LervmBuddy.needHandleEvent(event,
                isDisposed(), getPresentationContext(),
                shouldWaitHandleEventToComplete(),
                runsvc)) {
            if (rm != null) {
                rm.done();
            }
            return;
        }
        
        // suspended due to a target write. don't need to do anything for it
        if (event instanceof SuspendedEvent) {
            // A suspend caused by a target write is skipped without a refresh, but the monitor is
            // still completed.
            IRefreshEventData data = ((SuspendedEvent) event).getRefreshEventData();
            if (data != null) {
                IRefreshEventData.RefreshReason rr = data.getReasonForRefresh();
                if (IRefreshEventData.RefreshReason.TargetWrite.equals(rr)) {
                    if (rm != null) {
                        rm.done();
                    } 
                    return;
                }
            }
        }

        // A new thread gets its own refresh hook. Contexts that are not ThreadDMContext are
        // ignored.
        if (event instanceof ThreadStartedEvent) {   
            IRunControl.IExecutionDMContext c = (IRunControl.IExecutionDMContext) ((ThreadStartedEvent) event).getDMContext();

            // add refresh hook for children
            if (buddy != null && c instanceof ThreadDMContext) {
                buddy.addRefreshHook(this, getPresentationContext(), (ThreadDMContext) c);
            }
        }
        else if (event instanceof ThreadTerminatedEvent) {  
            // for terminated threads
            IRunControl.IExecutionDMContext c = (IRunControl.IExecutionDMContext) ((ThreadTerminatedEvent) event).getDMContext();
            
            if (buddy != null && c instanceof ThreadDMContext) {
                buddy.removeRefreshHook((ThreadDMContext) c);
            }
        }
        // from updates due to the refresh hook
        else if (event instanceof IRefreshEvent) {
            // Tracked events are marked as refreshed and handed to the viewer update listener,
            // which is added to the context before the first such event.
            if (((IRefreshEvent) event).needTrackUpdate()) {
                // need to add the model to the refresh tracker for this view
                LervmBuddy.addViewerUpdateListener(viewerUpdateListener, getPresentationContext());
                
                // mark that refresh has been called on the refresh event
                // then add it to the tracked refresh list
                ((IRefreshEvent) event).markRefreshCalled();
                viewerUpdateListener.addEvent((IRefreshEvent) event);
            }
            
            // Flushes the caches for the thread that owns the event's context, then refreshes the
            // view.
            refreshFor((ThreadDMContext) DMContexts.getAncestorOfType(
                    ((IRefreshEvent) event).getDMContext(),
                    ThreadDMContext.class));
        }
        else {
            // Unhandled events go to the base class with the monitor. The early return keeps the
            // monitor from being completed a second time below.
            super.handleEvent(event, rm);
            return;
        }
        // Only the three branches handled here reach this point, and each completes the monitor
        // exactly once.
        if (rm != null) {
            rm.done();
        }
    }
    
    //========================================================================== 

    /**
     * Flush the cache for both the register and expression service using the given
     * context
     * 
     * @param ctx
     */
    private void flushServiceCache(IDMContext ctx) {
        // Only services that implement ICachingService are flushed. A null service fails the
        // instanceof test and is skipped.
        if (exprsvc instanceof ICachingService) {
            ((ICachingService) exprsvc).flushCache(ctx);
        }
        if (regsvc instanceof ICachingService) {
            ((ICachingService) regsvc).flushCache(ctx);
        }
    }
    
    /**
     * Called for refresh-hook events. The cache flush must come first so the full refresh reads
     * fresh values instead of cached ones.
     */
    void refreshFor(ThreadDMContext threadctx) {
        flushServiceCache(threadctx);
        
        // it is OK to call to super.refresh(), which will refresh everything,
        // as this is called due to the refresh event dispatchment
        super.refresh();
    }
    
    // Flush cache for the current thread, then proceed with the regular refresh.
    @Override
    public void refresh() {
        // The flush uses the thread taken from the presentation context, so a manual refresh does
        // not reuse stale cached values.
        flushServiceCache(LervmBuddy.getThreadDMContext(getPresentationContext()));
        
        super.refresh();
    }
    
    //========================================================================== 
    
    // Find the stored format, if any, for element at the given elementpath.
    // Reports null if no stored value.
    @Override
    public void getActiveFormat(final IPresentationContext context,
            IVMNode node, Object viewerInput, final TreePath elementPath,
            final DataRequestMonitor<String> rm
    ) {
        // look for the stored format info for the elements applicable to 
        // children including themselves, and return the first non-empty one
        Object p = context.getProperty(myPersistId);
        // Before any format has been stored there is no VarPersistable, and the result is null,
        // meaning no stored format.
        if (!(p instanceof VarPersistable)) {
            rm.setData(null);
            rm.done();
            return;
        }
        VarPersistable persist = (VarPersistable) p;
        
        VarMeta meta;
        String format;
        IExpressions.IExpressionDMContext ctx;
        IExprFmtDataDMContext exprParent = null;
        // Walks the path from the last segment toward the root. Expression segments let the walk
        // continue to the parent segment, while a register or other segment stops it after one
        // lookup. Example: for path [A, VMC(s), VMC(s.a)], "s.a" is tried first, then "s", then A
        // ends the walk.
        int count = elementPath.getSegmentCount();
        
        for (int i = count; --i >= 0;) {
            Object x = elementPath.getSegment(i);
            String key = null;
            boolean searchparent = false;
            
            if (x instanceof VarExprNode.VarExprVMC || x instanceof IFormattedValues.IFormattedDataDMContext) {
                ctx = null;
                if (x instanceof VarExprNode.VarExprVMC) {
                    ctx = DMContexts.getAncestorOfType(((VarExprNode.VarExprVMC) x).getDMContext(),
                            IExpressions.IExpressionDMContext.class); 
                }
                else {
                    ctx = DMContexts.getAncestorOfType((IFormattedValues.IFormattedDataDMContext) x,
                            IExpressions.IExpressionDMContext.class);
                }
                // A segment without an expression ancestor ends the path walk, and the search
                // moves on to the parent-expression chain.
                if (ctx == null) {
                    break;
                }
                
                // Each expression segment visited overwrites exprParent, so the chain search below
                // starts from the parent of the segment nearest the root whose context has that
                // type.
                if (ctx instanceof IExprFmtDataDMContext) {
                    exprParent = ((IExprFmtDataDMContext) ctx).getParentExpressionDMContext();
                }
                key = ctx.getExpression();
                searchparent = true;
            }
            else if (x instanceof IDMVMContext) {
                IDMContext dmctx = ((IDMVMContext) x).getDMContext();
                if (dmctx instanceof IRegContextExt) {
                    key = ((IRegContextExt) dmctx).getExpression();
                }
            }
            // look up the stored format for this key
            meta = persist.getMeta(key, false);
            format = (meta != null) ? meta.getFormat() : null;
            if (format != null) {
                // this is how we report the stored format to caller
                rm.setData(format);
                rm.done();
                return;
            }
            if (searchparent == false)
                break;
        }
        
        // search the parent expressions of the target node
        for ( ; exprParent != null; exprParent = exprParent.getParentExpressionDMContext()) {
            String key = exprParent.getExpression();
            meta = persist.getMeta(key, false);
            format = (meta != null) ? meta.getFormat() : null;
            if (format != null) {
                rm.setData(format);
                rm.done();
                return;
            }
        }

        // Reports null when neither the path nor the parent chain has a stored format.
        rm.setData(null);
        rm.done();
        return;
    }

    /**
     * Creates the VarPersistable on first use. For each selected element it derives a key from the
     * element's last segment; a plain String is used as the key directly. It then sets the format
     * on that key's record.
     */
    @Override
    public void setActiveFormat(IPresentationContext context, IVMNode[] node,
            Object viewerInput, TreePath[] elementPath, String format)
    {   
        // find the record for this key
        Object p = context.getProperty(myPersistId);
        VarPersistable persist = null;
        if (p instanceof VarPersistable) {
            persist = (VarPersistable) p;
        }
        else {
            // Stored on the context so later getActiveFormat calls see the same instance.
            persist = new VarPersistable();
            context.setProperty(myPersistId, persist);
        }
        
        VarMeta meta;
        ArrayList<Object> changed = new ArrayList<Object>(elementPath.length);
        
        // for each element, store the format info.
        for (int i = 0; i < elementPath.length; ++i) {
            Object x = elementPath[i].getLastSegment();
            String key = null;
            
            if (x instanceof VarExprNode.VarExprVMC) {
                IExpressions.IExpressionDMContext ctx = DMContexts.getAncestorOfType(
                        ((VarExprNode.VarExprVMC) x).getDMContext(), IExpressions.IExpressionDMContext.class); 
                // An expression element without an expression context is skipped, not stored under
                // a null key.
                if (ctx == null)
                    continue;
                key = ctx.getExpression();
            }
            else if (x instanceof IDMVMContext) {
                IDMContext dmctx = ((IDMVMContext) x).getDMContext();
                if (dmctx instanceof IRegContextExt) {
                    key = ((IRegContextExt) dmctx).getExpression();
                }
            }
            else if (x instanceof String) {
                key = (String) x;
            }

            // VarMeta is needed only if user attempts to store a new/different value
            meta = persist.getMeta(key, (format != null));
            if (meta != null) {
                meta.setFormat(format);
                changed.add(x);
            }
        }
        if (changed.size() > 0) {
            // Only elements whose record was actually updated are sent, through this provider's
            // own handleEvent.
            handleEvent(new ElementFormatEvent(new HashSet<Object>(changed), -1));
        }
    }

    /**
     * Returns true for every context, so formatting is offered on all elements.
     */
    @Override
    public boolean supportFormat(IVMContext context) {
        // we support this for all
        return true;
    }

}
