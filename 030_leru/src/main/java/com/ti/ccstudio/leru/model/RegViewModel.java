/*
 * Provides the register view model, with a tree of register groups, registers and bit fields under
 * a root node. On top of the standard register provider it adds thread-aware refresh, per-register
 * number formats and enable/disable tracking. The constructor builds the node layout, then queues
 * work on the session executor. That work finds the register and run-control services, seeds the
 * "CurrentNumericStyle" presentation property from the CDT register-format preference, and
 * installs the preference listener and refresh hooks that dispose later removes. Events go through
 * handleEvent(Object, RequestMonitor), which filters them, keeps per-thread refresh hooks in step
 * with thread start and end, and flushes the register service cache before refreshing.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.SuspendedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.events.data.IRefreshEventData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.debug.core.ICDebugConstants;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.ICachingService;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.IElementFormatProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterRootDMVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterVMProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.update.ElementFormatEvent;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.DefaultVMModelProxyStrategy;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMModelProxy;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewActionProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.actions.ActionFactory;

/**
 * TI View Model for CCS register view.
 * 
 * Based on the standard RegisterVMProvider
 * but adds additional handling of
 * - IRefreshEvent
 * - Enable/Disable
 * - manage view preference
 */
public class RegViewModel extends RegisterVMProvider 
		implements
			IElementFormatProvider, // manage view preference
			IViewActionProvider,
			IEnableDisableSupport
{
	/**
	 * Key under which the VarPersistable holding per-expression formats is stored in the
	 * presentation context; getActiveFormat and setActiveFormat must both use it.
	 */
	private static final String myPersistId = "com.ti.ccstudio.varPersistable";
	
	/**
	 * Created only when the session runnable finds an IRegisters service; dispose treats a
	 * non-null value as the sign that listeners and hooks were installed and must be removed.
	 */
	LervmBuddy buddy;
	/**
	 * Registered on the "org.eclipse.cdt.debug.core" preference node by the constructor's session
	 * runnable and removed in dispose.
	 */
	PreferenceListener preferenceListener;
    /**
     * Registered as a DSF event listener on the session so that IRefreshEvent instances reach
     * handleEvent.
     */
    RefreshEventBond refreshEventBond = new RefreshEventBond();
    /**
     * Added to the presentation context only when an IRefreshEvent asks for its viewer update to
     * be tracked; it then collects those events.
     */
    LervmBuddy.MyViewerUpdateListener viewerUpdateListener = new LervmBuddy.MyViewerUpdateListener();
    
     /**
      * Set on the session executor after the constructor returns, so it is null until then or when
      * the session has no register service; flushServiceCache then does nothing.
      */
     IRegisters regsvc;
     // enable/disable
     HashMap<IDMContext, EnableDisableElement> disableElementMap = 
 				new HashMap<IDMContext, EnableDisableElement>();
 	
 	 /**
 	  * Passed to LervmBuddy.needHandleEvent; it is assigned at the end of the constructor's
 	  * session runnable and stays null until that runs.
 	  */
 	 IRunControl runsvc;
     
     /**
      * Reacts only to the default register format key: it translates the new preference value and
      * stores it as the view's "CurrentNumericStyle". Any other key is ignored.
      */
     class PreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {
       	public void preferenceChange(org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent event){
			final String key = event.getKey();
    		if (ICDebugConstants.PREF_DEFAULT_REGISTER_FORMAT.equals(key)){    		
    			IPresentationContext ctx = getPresentationContext();
    	    		// The presentation context can be gone by the time the preference changes; the
    	    		// change is then dropped.
    	    		if (ctx == null) return;
    	    	String value = LervmBuddy.translateCdifmt(event.getNewValue());
    	    	ctx.setProperty("CurrentNumericStyle", value);
    		}
        }
    }
    
    /**
     * Refresh events on the session can be raised for other view models, so the source check
     * passes on only events aimed at this instance.
     */
    public class RefreshEventBond {
    	@DsfServiceEventHandler
    	public final void eventDispatched(IRefreshEvent e){
    		if (e.getSource() != RegViewModel.this)
    			return;
    		handleEvent(e);
    	}
    }
    
    /**
     * The node layout is ready when the constructor returns, but every field set inside the
     * session runnable (regsvc, buddy, runsvc, the listeners) is filled in later on the session
     * thread.
     */
    public RegViewModel(AbstractVMAdapter adapter, IPresentationContext context, DsfSession session) {
        super(adapter, context, session);
        clearNodes(); // ensure-initial
        configureLayout();
        
        // look up services and install hooks on the session thread
        try {
            // If the executor rejects the runnable because the session is already disposed, no
            // services are looked up and buddy stays null, so dispose removes nothing.
            session.getExecutor().execute(new Runnable() {
                public void run() {
                    DsfSession session = getSession();
                    IPresentationContext context = getPresentationContext();
                    String sid = session.getId();
                    DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sid);
                    regsvc = (IRegisters)tracker.getService(IRegisters.class);
                    if (regsvc != null) {
                    	buddy = new LervmBuddy();
                    	// set initial format from the register format preference
                    	if (context != null && context.getProperty("CurrentNumericStyle") == null) {
                    		// With -1 as the default for an unset preference, translateCdifmt
                    		// supplies the style string; the property is written only when it is
                    		// still null, so a style already on the context is kept.
                    		int cdifmt = Platform.getPreferencesService().getInt(
    								"org.eclipse.cdt.debug.core",
    								ICDebugConstants.PREF_DEFAULT_REGISTER_FORMAT,
    	        					-1, null);
                    		String value = LervmBuddy.translateCdifmt(cdifmt);
	    			    	context.setProperty("CurrentNumericStyle", value);
                    	}
                    	preferenceListener = new PreferenceListener();
                    	LervmBuddy.addPreferenceListener(preferenceListener, "org.eclipse.cdt.debug.core");
                    	ApplicationService appsvc = (ApplicationService)tracker.getService(ApplicationService.class);
    					buddy.addRefreshHooks(RegViewModel.this, context, session, appsvc);
                    	// Registers refreshEventBond with the session so IRefreshEvent dispatches
                    	// reach this model.
                    	LervmBuddy.addDsfRefreshInSessionThread(refreshEventBond, session);
                    }
                    runsvc = (IRunControl)tracker.getService(IRunControl.class);
                    // The tracker is released right after lookup; regsvc and runsvc keep the
                    // references it returned.
                    tracker.dispose();
                }
            });
        } catch (RejectedExecutionException e) {
            // Ignore -- session is disposed already.
        }
        // Runs on the calling thread whether or not the session runnable was accepted.
        ContinuousRefresh.alignState(context.getPart(), "com.ti.ccstudio.leru.regview.continuousrefresh", true);
        
    } 
    
    /**
     * Root holds groups; a group holds both groups and registers; a register holds bit fields. All
     * three nodes share one SyncRegisterDataAccess.
     */
    protected void configureLayout() {
    	DsfSession session = getSession();
        SyncRegisterDataAccess access = new SyncRegisterDataAccess(session);
        IRootVMNode rootNode = new RegisterRootDMVMNode(this);
        // group
        IVMNode grpnode = new RegGroupNode(this, session, access);
        addChildNodes(rootNode, new IVMNode[] { grpnode });
        // reg
        IVMNode regnode = new RegNode(this, session, access);
        // Listing the group node as its own child lets groups nest to any depth, which is why
        // createModelProxyStrategy enables recursive nodes.
        addChildNodes(grpnode, new IVMNode[] { grpnode, regnode });
        // field
        IVMNode fieldnode = new RegBitFieldNode(this, session, access);
        addChildNodes(regnode, new IVMNode[] { fieldnode });
        setRootNode(rootNode);
    }

    @Override
    protected IVMModelProxy createModelProxyStrategy(Object rootElement) {
        // group nodes contain group nodes, so the proxy must allow
        // recursive VM nodes
        DefaultVMModelProxyStrategy ans = new DefaultVMModelProxyStrategy(this, rootElement);
        ans.setAllowRecursiveVMNodes(true);
        return ans;
    }
    
    @Override
    public void dispose() {
    	// Makes a second call a no-op, since dispose can be reached both from the framework and
    	// from handleEvent on a PROPERTY_DISPOSED change.
    	if (isDisposed())
    		return;
    	IPresentationContext context = getPresentationContext();
    	// Hooks exist only when the constructor's runnable found a register service and created
    	// buddy, so without it there is nothing to undo.
    	if (buddy != null) {
    		LervmBuddy.removePreferenceListener(preferenceListener, "org.eclipse.cdt.debug.core");
    		buddy.removeRefreshHooks();
    		LervmBuddy.removeDsfRefresh(refreshEventBond, getSession());
    		LervmBuddy.removeViewerUpdateListener(viewerUpdateListener, context);
    		ContinuousRefresh.cancelTask(this);
    	}
        super.dispose();
    }
    
    @Override
    protected boolean isDisposed() { // expose
    	return super.isDisposed();
    }

    @Override
    public void handleEvent(Object event) {
        if (event instanceof PropertyChangeEvent) {
            PropertyChangeEvent e = (PropertyChangeEvent)event;
            String p = e.getProperty();
            // A PROPERTY_DISPOSED change with new value TRUE disposes this model and is not passed
            // to the base class.
            if ("PROPERTY_DISPOSED".equals(p) && Boolean.TRUE.equals(e.getNewValue())) {
                dispose();
                return;
            }
        }
        super.handleEvent(event);
    }
    
    @Override
    public void handleEvent(final Object event, final RequestMonitor rm) {
    	// Events that LervmBuddy rejects still complete the monitor, so a caller waiting on rm is
    	// not left blocked.
    	if (!LervmBuddy.needHandleEvent(event, isDisposed(), getPresentationContext(), this.shouldWaitHandleEventToComplete(), runsvc)) {
    		if (rm != null) rm.done();
    		return;
    	}
    	// A suspend caused by a target write completes without any refresh. Suspends with another
    	// reason, or with no refresh data, go on to the base class.
    	if (event instanceof SuspendedEvent) {
    		// special check to reduce unnecessary refresh
    		IRefreshEventData data = ((SuspendedEvent) event).getRefreshEventData();
    		if (data != null) {
    			IRefreshEventData.RefreshReason rr = data.getReasonForRefresh();
    			if (IRefreshEventData.RefreshReason.TargetWrite.equals(rr)) {
    				if (rm != null) rm.done();
    				return;
    			}
    		}
    	}
    	if (event instanceof ThreadStartedEvent) {
    		// A thread start installs a refresh hook for that thread; the monitor is completed
    		// here and the base class never sees the event.
    		IRunControl.IExecutionDMContext c = (IRunControl.IExecutionDMContext)((ThreadStartedEvent)event).getDMContext();
    		if (buddy != null && c instanceof ThreadDMContext)
    			// buddy adds/removes the RefreshHook per thread
    			buddy.addRefreshHook(this, getPresentationContext(), (ThreadDMContext)c);
    		if (rm != null) rm.done();
    	} else if (event instanceof ThreadTerminatedEvent) {
    		// A thread end removes that thread's hook; as with start, the event stops here.
    		IRunControl.IExecutionDMContext c = (IRunControl.IExecutionDMContext)((ThreadTerminatedEvent)event).getDMContext();
    		if (buddy != null && c instanceof ThreadDMContext)
    			buddy.removeRefreshHook((ThreadDMContext)c);
    		if (rm != null) rm.done();
    	} else if (event instanceof IRefreshEvent) {
    		// track the viewer update for this refresh event if requested
    		if (((IRefreshEvent)event).needTrackUpdate()) {
    			// When tracking is requested, the listener is attached to the presentation context
    			// and the event is marked and queued before the refresh starts, so the coming
    			// viewer update can be matched to it.
    			LervmBuddy.addViewerUpdateListener(viewerUpdateListener, getPresentationContext());
    			((IRefreshEvent)event).markRefreshCalled();
    			viewerUpdateListener.addEvent((IRefreshEvent)event);
    		}
    		// Flushes the cache for the thread that owns the event's context, then refreshes the
    		// whole view through the base refresh.
    		refreshFor(
                   (ThreadDMContext)DMContexts.getAncestorOfType(
                       ((IRefreshEvent)event).getDMContext(), ThreadDMContext.class));
    		if (rm != null) rm.done();
    	} else {
            // An expression change flushes the register cache for its context first, so the base
            // class handling that follows reads fresh values rather than cached ones.
            if (event instanceof IExpressions.IExpressionChangedDMEvent) {
               flushServiceCache(((IExpressions.IExpressionChangedDMEvent)event).getDMContext());
            }
    		super.handleEvent(event, rm);
    	}
    }
    
    /**
     * Does nothing when regsvc is null or the service does not implement ICachingService.
     */
    private void flushServiceCache(IDMContext ctx) {
    	if (regsvc instanceof org.eclipse.cdt.dsf.debug.service.ICachingService) {
        	((ICachingService)regsvc).flushCache(ctx);
    	}
    }
    
    /**
     * Unlike refresh, the thread comes from the caller rather than from the presentation context.
     */
    void refreshFor(ThreadDMContext threadctx) {
        flushServiceCache(threadctx);
    	super.refresh();
    }
    
    @Override
    public void refresh() {
    	// Flushes the cache for the thread taken from the presentation context before the base
    	// refresh.
    	flushServiceCache(LervmBuddy.getThreadDMContext(getPresentationContext()));
    	super.refresh();
    }
    
    ///////////////////////////////////////////////////////////////////
    // IElementFormatProvider
    ///////////////////////////////////////////////////////////////////
    @Override
	public void getActiveFormat(
			IPresentationContext context,
			IVMNode node,
			Object viewerInput,
			TreePath elementPath,
			DataRequestMonitor<String> rm)
	{
    	// A null result means no per-element format. It is returned when no VarPersistable is
    	// stored yet or when the last path segment is not a register context.
    	Object p = context.getProperty(myPersistId);
		if (!(p instanceof VarPersistable)) {
			rm.setData(null);
			rm.done();
			return;
		}
		VarPersistable persist = (VarPersistable)p;
		Object x = elementPath.getLastSegment();
		if (x instanceof IDMVMContext) {
			IDMContext dmctx = ((IDMVMContext)x).getDMContext();
			if (dmctx instanceof IRegContextExt) {
				// Passing false means a read never creates a meta entry; a register with no entry
				// yields null.
				VarMeta meta = persist.getMeta(((IRegContextExt)dmctx).getExpression(), false);
				String format = meta != null ? meta.getFormat() : null;
				rm.setData(format);
				rm.done();
				return;
			}
		}
		rm.setData(null);
		rm.done();
	}
	
    @Override
	public void setActiveFormat(
			IPresentationContext context,
			IVMNode[] node,
			Object viewerInput,
			TreePath[] elementPath,
			String format)
	{
    	// The VarPersistable is created and stored on the first call, so later getActiveFormat
    	// calls find it.
    	Object p = context.getProperty(myPersistId);
		VarPersistable persist = null;
		if (p instanceof VarPersistable)
			persist = (VarPersistable)p;
		else {
			persist = new VarPersistable();
			context.setProperty(myPersistId, persist);
		}
    	ArrayList<IDMVMContext> changed = new ArrayList<IDMVMContext>(elementPath.length);
		for (int i=0; i < elementPath.length; ++i) {
			Object x = elementPath[i].getLastSegment();
			if (x instanceof IDMVMContext) {
				IDMContext dmctx = ((IDMVMContext)x).getDMContext();
				if (dmctx instanceof IRegContextExt) {
					// A meta entry is created only when a format is being set; clearing a format
					// (null) on a register with no entry adds nothing and does not mark that
					// element as changed.
					VarMeta meta = persist.getMeta(((IRegContextExt)dmctx).getExpression(), format != null);
					if (meta != null) {
						meta.setFormat(format);
			    		changed.add((IDMVMContext)x);
					}
				}
			}
		}
		// Example: two register paths and one group path with format "hex" update two entries, and
		// one ElementFormatEvent carries those two contexts; with no changes no event is sent.
		if (changed.size() > 0) {
			handleEvent(new ElementFormatEvent(new HashSet<>(changed), 1));
		}
	}
	
    @Override
	public boolean supportFormat(IVMContext context) {
		// Every context is reported as supporting formats.
		return true;
	}
    
    ///////////////////////////////////////////////////////////////////
    // IViewActionProvider
    ///////////////////////////////////////////////////////////////////
    @Override // find
    public IAction getAction(IPresentationContext presentationContext, String actionID) {
        // Only the Find action is provided; any other action id yields null.
        if (ActionFactory.FIND.getId().equals(actionID)) {
        	return new Find.MyFindAction(presentationContext.getPart());
        }
        return null;
    }
    
    ///////////////////////////////////////////////////////////////////
    // IEnableDisableSupport
    ///////////////////////////////////////////////////////////////////
    @Override
	public EnableDisableElement getEnableDisableTarget(
			IDMContext ctx,
			boolean create,
			IEnableDisableNode node)
	{
		// Lookup and insert run as one step under the map's lock, so concurrent callers for the
		// same context receive the same element.
		synchronized(disableElementMap){
			EnableDisableElement ans = disableElementMap.get(ctx);
			if (ans == null && create){
				// The node is used only when creating an element, which is why isDisabled can pass
				// null together with create=false.
				ans = new EnableDisableElement(this, node.createEnableDisableEvent(ctx));
				ans.setLabelProvider(node.createLabelProvider(ctx));
				disableElementMap.put(ctx, ans);
			}
			return ans;
		}
	}
	
    @Override
	public boolean isDisabled(IDMContext ctx) {
		// A context with no element, or with one that is enabled, is reported as not disabled.
		EnableDisableElement disabletarget = getEnableDisableTarget(ctx, false, null);
		if (disabletarget != null && !disabletarget.isEnabled())
			return true;
		return false;
	}
}
