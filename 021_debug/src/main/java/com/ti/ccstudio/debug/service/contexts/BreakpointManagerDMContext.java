/*
 * Keeps, for one thread's task, a map from platform breakpoints to the contexts that wrap their
 * backend breakpoints, and drives the task's breakpoint modifier to add, enable, modify and remove
 * them. The public request methods take a request monitor and set its status from the private ds*
 * helpers. Most of them also call dec on SyncRequestTracker for the request type and then call
 * done. A failed removal, or a failed change to the manager's enabled state, is kept as retry
 * state that retryRemoveBps and retryEnableManager replay later. A listener bound to the session
 * executor supplies triggered and changed breakpoints, and a source lookup listener makes the
 * modifier re-resolve source files.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointFactory;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointManagerListener;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.xpcom.XPCOMException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Breakpoint context attached to a thread context; every backend call goes through the breakpoint
 * modifier of that thread's task, held in fBpManager.
 */
@ThreadSafe
public class BreakpointManagerDMContext extends ThreadChildDMContext {
    
    /**
     * Null when no session is registered for the thread context's session id; in that case the
     * manager listener is not created either.
     */
    private final DsfSession            fSession;
    /**
     * Taken from the thread's task at construction; every ds* helper and allowModifyBreakpoint
     * calls into it.
     */
    private final IBreakpointModifier   fBpManager;
    /**
     * Null when the session is missing; dispose, fakeBreakpointUpdate and getTriggeredBreakpoints
     * all check for null before using it.
     */
    private final BreakpointManagerListener fBpManagerListener;
    /**
     * Keys are platform breakpoints and values are contexts wrapping backend breakpoints; lookups
     * by backend breakpoint scan all entries, because the map is keyed by the platform side only.
     */
    private final Map<ICCSBreakpoint, BreakpointDMContext> fTrackedBreakpoint;
    /**
     * Backend breakpoints whose removal returned a non-OK status, kept so that retryRemoveBps can
     * try removing them again.
     */
    private final Set<IBreakpoint>      fRetryRemoveBps;
    /**
     * Null means no retry is pending; otherwise it holds the last requested manager state, which
     * retryEnableManager will reapply.
     */
    private Boolean                     fRetryEnableManager;
    /**
     * Task path name used in debug output and as a prefix in the status messages built by
     * dsEnableManager.
     */
    private String                      fName;
    
    public BreakpointManagerDMContext (ThreadDMContext threadCtx) {
        super(threadCtx, "BreakpointManager");
        
        // A failed name lookup is not fatal; a fixed text is stored so that later messages still
        // have a name.
        try {
            fName = threadCtx.getTask().getFullPathName();
        } catch (XPCOMException e1) {
            fName = "XPCOM Exception";
        }
        
        fBpManager = threadCtx.getTask().getBreakpointModifier();
        fSession = DsfSession.getSession(threadCtx.getSessionId());
        // The listener is only built when a session exists, because it needs the session's
        // executor.
        if (fSession != null){
            fBpManagerListener = new BreakpointManagerListener (fSession.getExecutor(), threadCtx, this);
        } else {
            fBpManagerListener = null;
        }
        
        // Synchronized wrappers, because several accessors such as getTriggeredBreakpoints,
        // getPlatformBreakpoint and stopTracking are not synchronized on this object.
        fTrackedBreakpoint = Collections.synchronizedMap(new HashMap<ICCSBreakpoint, BreakpointDMContext>());
        fRetryRemoveBps = Collections.synchronizedSet(new HashSet<IBreakpoint>());
        
        /*
        * Add a source lookup listener to flush the resolved source information when
        * something changes in the source lookup.
        */
        ApplicationDMContext   appCtx = (ApplicationDMContext)DMContexts.getAncestorOfType(threadCtx, ApplicationDMContext.class);
        // The source lookup hook is installed only when an ApplicationDMContext ancestor exists
        // and provides a change listener.
        if (appCtx != null) {
            SourceLookupChangeListener listener = appCtx.getSourceLookupChangeListener();
            if (listener != null) {
                listener.addListener(new SourceLookupChangeListener.IListener () {
                    @Override
                    public void onSourceLookupChanged() {
                       // On any source lookup change, the modifier is asked to resolve the source
                       // files of its breakpoints again.
                       fBpManager.forceSourceFileResolve();
                    }
                });
            }
        }
    }
    
    /**
     * Stops the listener, clears the data of every tracked breakpoint, then empties the map. The
     * cast requires every key to be a CCSBreakpoint. A CoreException on one breakpoint is ignored,
     * so the remaining ones are still cleared.
     */
    void dispose() {
        if (fBpManagerListener != null) {
            fBpManagerListener.dispose();
        }
        
        for (Iterator<ICCSBreakpoint> i = fTrackedBreakpoint.keySet().iterator(); i.hasNext();) {
            CCSBreakpoint bp = (CCSBreakpoint) i.next();
            try {
                bp.setData(null);
            } catch (CoreException e) {
            }
        }
        
        fTrackedBreakpoint.clear();
    }

    /**
     * Queued on the session executor, so the call returns before the refresh runs; a CoreException
     * from the listener is logged, not passed back to the caller.
     */
    public void fakeBreakpointUpdate(final BreakpointDMContext bpDmc) {
        // Tell the breakpoint manager listener to handle this breakpoint as if
        // it had changed, so its state gets refreshed.
        fSession.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (fBpManagerListener != null){
                    IBreakpoint dsBp = bpDmc.getBreakpoint();
                    try {
                        fBpManagerListener.handleBreakpointChanged(dsBp);
                    } catch (CoreException e) {
                        CCSDebugPlugin.log(e);
                    }
                }
            }
        });
    }
    
    public String getName() {
        return fName;
    }
    
    /**
     * Get the set of tracked breakpoints that were last triggered. Returned set
     * may be empty, e.g. if the reason for suspend is not a breakpoint.
     */
    public Set<ICCSBreakpoint> getTriggeredBreakpoints() {
        // A new set is returned each time, so callers may change it. For example, if the listener
        // reports {A} and the map holds P1 to a context of A and P2 to a context of B, the result
        // is {P1}.
        Set<ICCSBreakpoint> bps = new HashSet<ICCSBreakpoint>();
        
        if (fBpManagerListener != null){
            Set<IBreakpoint> dsBps = fBpManagerListener.getTriggeredBreakpoints();
            
            Iterator <Map.Entry<ICCSBreakpoint, BreakpointDMContext>> i =  fTrackedBreakpoint.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<ICCSBreakpoint, BreakpointDMContext> entry = i.next();
                IBreakpoint bp = entry.getValue().getBreakpoint();
                
                if (dsBps.contains(bp)){
                    bps.add(entry.getKey());
                }
            }
            
            return bps;
        }
        
        return bps;
    }
    
    /**
     * Returns the platform key of the first entry whose backend breakpoint equals dsBp, or null
     * when none matches.
     */
    public ICCSBreakpoint getPlatformBreakpoint(IBreakpoint dsBp) {
        Iterator <Map.Entry<ICCSBreakpoint, BreakpointDMContext>> i =  fTrackedBreakpoint.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<ICCSBreakpoint, BreakpointDMContext> entry = i.next();
            IBreakpoint bp = entry.getValue().getBreakpoint();
            
            if (bp.equals(dsBp)){
                return entry.getKey();
            }
        }
        
        return null;
    }
    
    /**
     * Read-only view over the live entry set, so later startTracking and stopTracking calls show
     * through it.
     */
    public Collection<Map.Entry<ICCSBreakpoint, BreakpointDMContext>> getPlatformBreakpoints() {
        Set<Map.Entry<ICCSBreakpoint, BreakpointDMContext>> entry =  fTrackedBreakpoint.entrySet();
        return Collections.unmodifiableCollection(entry);
    }
    
    /**
     * Compares each key with equals and returns null for an untracked breakpoint; startTracking
     * relies on that null to detect duplicates.
     */
    public BreakpointDMContext getBreakpointDMContext(ICCSBreakpoint bp) {
        Iterator <Map.Entry<ICCSBreakpoint, BreakpointDMContext>> i =  fTrackedBreakpoint.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<ICCSBreakpoint, BreakpointDMContext> entry = i.next();
            if (entry.getKey().equals(bp)){
                return entry.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Removes at most the first entry whose backend breakpoint equals dsBp and leaves the backend
     * breakpoint itself untouched; an unknown breakpoint is a no-op.
     */
    public void stopTracking(IBreakpoint dsBp) {
        Iterator <Map.Entry<ICCSBreakpoint, BreakpointDMContext>> i =  fTrackedBreakpoint.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<ICCSBreakpoint, BreakpointDMContext> entry = i.next();
            IBreakpoint bp = entry.getValue().getBreakpoint();
            
            if (bp.equals(dsBp)){
                i.remove();
                return;
            }
        }
    }
    
    /**
     * The duplicate check is an assert, so with assertions disabled a second call simply replaces
     * the existing context.
     */
    public void startTracking(ICCSBreakpoint bp, BreakpointDMContext bpDmc) {
        BreakpointDMContext existingBpDmc = getBreakpointDMContext(bp);
        assert(existingBpDmc == null);
        fTrackedBreakpoint.put(bp, bpDmc);
    }
 
    //---------------- operations act on DSF Breakpoint Manager
    public IBreakpointModifier getDSBreakpointManager() {
        return fBpManager;
    }
    
    /**
     * Creates an unadded backend breakpoint of the given type; returns null when the modifier
     * throws an XPCOMException.
     */
    public synchronized BreakpointDMContext newBreakpoint (int bpType) {
        try {
            IBreakpoint bp = fBpManager.createBreakpoint(bpType);
            return new BreakpointDMContext(this, bp);
        } catch (XPCOMException e) {
        }

        return null;
    }
    
    /**
     * Wraps an existing backend breakpoint without adding it to the target.
     */
    public synchronized BreakpointDMContext newBreakpoint (IBreakpoint bp) {             
        return new BreakpointDMContext(this, bp);
    }
    

    /**
     * Synchronously adds the backend breakpoint of the given context and sets
     * its enabled state.
     * 
     * @param ctx
     * @param addToDebugState
     * @param enabled
     * @return the resulting status
     */
    public synchronized IStatus insertBreakpoint (BreakpointDMContext ctx, boolean addToDebugState, boolean enabled) {
        if (BreakpointUtils.debug) {
            CCSDebugPlugin.debug("dsfREQUEST Inserting breakpoint without create (id:" + ctx.getBreakpoint().getIdentifier() +")", IDebugFilter.BREAKPOINT);
        }
        
        IBreakpoint bp = ctx.getBreakpoint();
        assert(bp != null);

        // The enable step runs only after a clean add; an error from dsAdd is returned as it is
        // and the enabled state is left alone.
        IStatus status = dsAdd(bp, addToDebugState);
        if (status.isOK()){
            status = dsEnabled(bp, enabled);
        }
        
        // Called once per call on every path, whatever status results.
        SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpAdd);
        return status;
    }
    
    /**
     * Creates and inserts a backend breakpoint from the marker attributes of
     * the given breakpoint and starts tracking it.
     * 
     * @param ccsBp
     * @param enabled
     * @param addToDebugState
     * @param rm
     */
    public synchronized void insertBreakpoint (final ICCSBreakpoint ccsBp, boolean enabled, boolean addToDebugState, final DataRequestMonitor<IBreakpoints.IBreakpointDMContext> rm)    
    {
        try {
            // The private overload completes rm before it returns, so rm's data is already final
            // when it is read below.
            insertBreakpoint(ccsBp.getMarker().getAttributes(), enabled, addToDebugState, rm);
        } catch (CoreException e) {
            CCSDebugPlugin.failRequest(rm, 10004, e.getMessage());
            return;
        }
        
        // Data is null only when the backend breakpoint could not be built. An add or enable error
        // still leaves a context in rm, so that breakpoint is tracked.
        if (rm.getData() != null){
            fTrackedBreakpoint.put(ccsBp, (BreakpointDMContext) rm.getData());
        }
    }
    
    /**
     * Creates and inserts a backend breakpoint from the given attributes.
     */
    private synchronized void insertBreakpoint (Map<String, Object> attributes, boolean enabled, boolean addToDebugState, final DataRequestMonitor<IBreakpoints.IBreakpointDMContext> rm)    
    {
        IBreakpoint bp = null;
        
        try {
            // The factory builds the backend breakpoint from the marker attributes; null is
            // reported with code 10004 + 1 = 10005.
            bp = BreakpointFactory.newDSBreakpoint(this, attributes);
            if (bp == null){
                CCSDebugPlugin.failRequest(rm, 10004 + 1, "Failed to install backend breakpoint");
                return;
            }
            
            if (BreakpointUtils.debug) {
                String message = "!- error -!";
                
                try {
                    message = BreakpointUtils.getDebugMessage(attributes, true);
                } catch (CoreException e) {
                }
                
                CCSDebugPlugin.debug("dsfREQUEST Inserting breakpoint (id:" + bp.getIdentifier() +" " + message+")", IDebugFilter.BREAKPOINT);
            }
            
            IStatus status = dsAdd(bp, addToDebugState);
            // Severity OK (0) or INFO (1) goes on to set the enabled state, while WARNING or ERROR
            // skips it; dsAdd only returns OK or ERROR.
            if (status.getSeverity() <= IStatus.INFO){
                status = dsEnabled(bp, enabled);
            }
            rm.setStatus(status);
            // A context is created even when the status is an error, so the caller can still track
            // the breakpoint.
            rm.setData(new BreakpointDMContext(this, bp));
        } finally {
            // Runs even if the factory throws, so the bpAdd count is updated and rm is completed
            // on every path.
            SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpAdd);
            rm.done();
        }
    }

    /**
     * Removes the backend breakpoint associated with the given breakpoint and
     * stops tracking it.
     * @param bp
     */
    public synchronized void removeBreakpoint(ICCSBreakpoint bp, RequestMonitor rm) {
        BreakpointDMContext bpDmc = getBreakpointDMContext(bp);
        if (bpDmc != null){
            // The backend removal happens first. The map entry is dropped even if that removal
            // failed, in which case the breakpoint now lives only in the retry set.
            removeBreakpoint(bpDmc, rm);
            fTrackedBreakpoint.remove(bp);
        } else {
            CCSDebugPlugin.failRequest(rm, 10004, "Breakpoint not tracked");
        }
    }
    
    private synchronized void removeBreakpoint (IBreakpoints.IBreakpointDMContext ctx, final RequestMonitor rm) {
        IBreakpoint bp = null;
        try {
            bp = ((BreakpointDMContext)ctx).getBreakpoint();

            if (BreakpointUtils.debug){
                CCSDebugPlugin.debug("dsfREQUEST Removing breakpoint (" + bp.getIdentifier() +")", IDebugFilter.BREAKPOINT);
            }
        
            IStatus status = dsRemove(bp);
            rm.setStatus(status);
            
            int severity = status.getSeverity();
            // The given entity could not be removed and should be retried.
            if (severity != IStatus.OK){
                fRetryRemoveBps.add(bp);
            }
        } finally {
            SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpRemove);
            rm.done();
        }
    }
    
    public synchronized void modifyBreakpointProperties(ICCSBreakpoint bp, String serializeData, boolean enabled, final RequestMonitor rm) {
        try {
            BreakpointDMContext bpDmc = getBreakpointDMContext(bp);
            if (bpDmc != null){
                IStatus status = Status.OK_STATUS;
                IBreakpoint dsBp = bpDmc.getBreakpoint();
                    
                if (BreakpointUtils.debug){
                    CCSDebugPlugin.debug("dsfREQUEST Modify breakpoint properties (" + dsBp.getIdentifier() + ")", IDebugFilter.BREAKPOINT);
                }
                
                // If reading the current serialization fails, the empty default makes any
                // non-blank input count as a change.
                String bpSerializeStr = "";
                try {
                    bpSerializeStr = dsBp.getSerializationData();
                } catch (IBreakpointManager.BreakpointException e) {
                }
                
                // Blank input or input equal to the current serialization skips the modify. For
                // example, "  " is ignored and status stays OK.
                if (serializeData != null && serializeData.trim().length() != 0 && !serializeData.equals(bpSerializeStr)){
                    status = dsModify(dsBp, serializeData);
                    // bpModify is decremented only when a modify call was actually made.
                    SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpModify);
                }
                
                // An INFO result from dsModify still lets the enabled state be applied; ERROR
                // skips it, together with its bpEnable decrement.
                if (status.getSeverity() <= IStatus.INFO){
                    status = dsEnabled(dsBp, enabled);
                    SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpEnable);
                }
                
                rm.setStatus(status);
            } else {
                CCSDebugPlugin.failRequest(rm, 10004, "Breakpoint not tracked");
            }
        } finally {
            rm.done();
        }
    }
    
    public synchronized void modifyBreakpointProperties(ICCSBreakpoint bp, IBreakpointProperties properties, final RequestMonitor rm) {
        try {
            BreakpointDMContext bpDmc = getBreakpointDMContext(bp);
            if (bpDmc != null){
                IBreakpoint dsBp = bpDmc.getBreakpoint();

                if (BreakpointUtils.debug){
                    CCSDebugPlugin.debug("dsfREQUEST Modify breakpoint properties (" + dsBp.getIdentifier() + ")", IDebugFilter.BREAKPOINT);
                }
               
                // Unlike the serialized variant, this one decrements bpModify in finally, even
                // when the breakpoint is not tracked.
                rm.setStatus(dsModify(dsBp, properties));
            } else {
                CCSDebugPlugin.failRequest(rm, 10004, "Breakpoint not tracked");
            }
        } finally {
            SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpModify); 
            rm.done();
        }
    }
    
    public synchronized void enableBreakpoint (ICCSBreakpoint bp, boolean enabled, final RequestMonitor rm) {
        // An untracked breakpoint fails the request here without reaching the overload below, so
        // no bpEnable decrement happens.
        BreakpointDMContext bpDmc = getBreakpointDMContext(bp);
        if (bpDmc != null){
            enableBreakpoint(bpDmc, enabled, rm);
        } else {
            CCSDebugPlugin.failRequest(rm, 10004, "Breakpoint not tracked");
        }
    }
    
    synchronized void enableBreakpoint (IBreakpoints.IBreakpointDMContext ctx, boolean enabled, final RequestMonitor rm) {
        try {
            IBreakpoint bp = ((BreakpointDMContext)ctx).getBreakpoint();
                
            if (BreakpointUtils.debug){
                CCSDebugPlugin.debug("dsfREQUEST Enabling breakpoint (id:" + bp.getIdentifier() +" " + enabled +")", IDebugFilter.BREAKPOINT);
            }
            IStatus status = dsEnabled(bp, enabled);
            rm.setStatus(status);
        } finally {
            // Always decremented and completed, including when the cast or the enable call throws.
            SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.bpEnable);
            rm.done();
        }
    }

    /**
     * Enable or disable DS breakpoint manager for this target.
     * @param enabled
     * @param rm
     */
    public synchronized void enableBreakpointManager(boolean enabled, final RequestMonitor rm) {
        try {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("dsfREQUEST " + (enabled?"Enable":"Disable") +" breakpoint manager ("+ fName  +")", IDebugFilter.BREAKPOINT);
            }
        
            // A retry is pending; only remember the latest requested state.
            if (fRetryEnableManager != null) {
                // rm keeps its default status here, and the finally block still completes it; only
                // the stored state changes.
                fRetryEnableManager = enabled;
                return;
            }
            
            IStatus status = dsEnableManager(enabled);
            rm.setStatus(status);
            
            int severity = status.getSeverity();
            // dsEnableManager returns only OK or WARNING, so in practice a WARNING records the
            // state for retryEnableManager.
            if ( (severity  == IStatus.ERROR) || (severity  == IStatus.WARNING)) {
                fRetryEnableManager = enabled;
            }
        } finally {
            rm.done();
        }
    }
    
    /**
     * The pending state is cleared only on an OK status; otherwise it stays, and the next call
     * tries again with the same value.
     */
    public synchronized void retryEnableManager() {
        if (fRetryEnableManager != null) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("dsfREQUEST Retry setting breakpoint manager (" + fRetryEnableManager +")", IDebugFilter.BREAKPOINT);
            }
            
            IStatus status = dsEnableManager(fRetryEnableManager);
            if (status.isOK()){
                fRetryEnableManager = null;
            }
        } 
    }
    
    public synchronized void retryRemoveBps() {
        // Each successful removal is dropped from the set, while failures stay queued for the next
        // call.
        for (Iterator<IBreakpoint>iterator = fRetryRemoveBps.iterator(); iterator.hasNext();) {
            IBreakpoint bp = iterator.next();
            IStatus status = dsRemove (bp);
            if (status.isOK()){
                iterator.remove();
            }
        }
    }
    
    /**
     * Query if the target can change breakpoint.
     * @param drm
     * @param bp
     */
    public synchronized void allowModifyBreakpoint(DataRequestMonitor<Boolean> drm, IBreakpoint bp) {
        try {
            // Answered synchronously: the data is set and the monitor completed before returning.
            drm.setData(allowModifyBreakpoint(bp));
        } finally {
            drm.done();
        }
    }
    
    /**
     * Not synchronized; the answer comes from the modifier's allowUserToModify for the
     * breakpoint's type.
     */
    public boolean allowModifyBreakpoint(IBreakpoint bp) {
        if (BreakpointUtils.debug) {
            CCSDebugPlugin.debug("dsfREQUEST allowModifyBreakpoint(" + bp.getType() +")", IDebugFilter.BREAKPOINT);
        }
        
        boolean allowed = fBpManager.allowUserToModify (bp.getType());
        
        if (BreakpointUtils.debug) {
            if (allowed) {
                CCSDebugPlugin.debug("\t Modify allowed", IDebugFilter.BREAKPOINT);
            } else {
                CCSDebugPlugin.debug("\t Modify not allowed", IDebugFilter.BREAKPOINT);
            }
        }
        
        return allowed;
    }
   
    private IStatus dsEnableManager(boolean enabled) {
        try {
            // Enabling the manager means not skipping breakpoints, so the flag is inverted.
            fBpManager.setSkipBreakpoints(!enabled);
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + (enabled?"Enable ":"Disabled ") + getName() + " - " + " manager - succeeded", IDebugFilter.BREAKPOINT);
            }
        } catch (IBreakpointManager.BreakpointExpectedException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.error("\t" + (enabled?"Enable":"Disabled") + " manager - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            }
            // Both breakpoint exception kinds map to WARNING, prefixed with the task name; any
            // other exception is swallowed and the result is OK.
            return CCSDebugPlugin.createStatus(IStatus.WARNING, 10004, getName() + " - " + e.getMessage(), e);
        } catch (IBreakpointManager.BreakpointException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.error("\t" + (enabled?"Enable":"Disabled") + " manager - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            }
            return CCSDebugPlugin.createStatus(IStatus.WARNING, 10004, getName() + " - " + e.getMessage(), e);
        } catch (Exception e) {
        }
        return Status.OK_STATUS;
    }
    
    private IStatus dsRemove(IBreakpoint bp) {
        try {
            // Disables first. Any non-OK result, INFO included, is returned before removal, which
            // leaves the breakpoint added.
            IStatus status = dsEnabled(bp, false);

            if (status.getSeverity() != IStatus.OK){
                return status;
            }
            
            // A breakpoint that was never added counts as removed, and the result is OK.
            if (bp.isAdded()){
                fBpManager.remove(bp);
                if (BreakpointUtils.debug) {
                    CCSDebugPlugin.debug("\t" + "Removing breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
                }
            } else if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + "Removing breakpoint {not added} (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
        } catch (Exception e) {
            return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
        }
        return Status.OK_STATUS;
    }
    
    private IStatus dsAdd(IBreakpoint bp, boolean addToDebugState) {
        try {
            if (addToDebugState){
                // The choice between the two add calls follows addToDebugState.
                fBpManager.addAndPlaceInLastDebugState(bp);
            } else {
                fBpManager.add(bp);
            }

            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + "Adding breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }    

        } catch (Exception e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.error("\t" + "Adding breakpoint (" + bp.getIdentifier() + ")" + " - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            }        
            
            // If the add threw but the breakpoint still reports itself added, the exception is
            // treated as success and the result is OK.
            if (!bp.isAdded()){
                return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
            }
        }
        
        return Status.OK_STATUS;
    }
    
    private IStatus dsEnabled(IBreakpoint bp, boolean enabled) {
        try {
            // Nothing to do when the state already matches, so the modifier is not called.
            if (bp.isEnabled() == enabled){
                return Status.OK_STATUS;
            }
            
            // Only added breakpoints are changed. For example, enabled=true on an unadded,
            // disabled breakpoint matches neither branch and still returns OK with the state
            // unchanged.
            if (enabled && !bp.isEnabled() && bp.isAdded()){
                fBpManager.enable(bp);
            }
            else if (bp.isEnabled() && bp.isAdded()){
                fBpManager.disable(bp);
            }
            
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + (enabled?"Enabling":"Disabling")+ " breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
            
        } catch (IBreakpointManager.BreakpointExpectedException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.error("\t" + (enabled?"Enabling":"Disabling")+ " breakpoint (" + bp.getIdentifier() + ")" + " - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            }
            // The expected exception maps to INFO with code 0, which callers that accept severity
            // up to INFO treat as success, but dsRemove does not.
            return CCSDebugPlugin.createStatus(IStatus.INFO, 0, e.getMessage(), e);
        } catch (Exception e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.error("\t" + (enabled?"Enabling":"Disabling")+ " breakpoint (" + bp.getIdentifier() + ")" + " - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            }
            // Any other failure becomes ERROR with code 10004.
            return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
        }
        
        return Status.OK_STATUS;
    }
        
    private IStatus dsModify(IBreakpoint bp, IBreakpointProperties properties) {
        try {
            // The expected breakpoint exception maps to INFO, and any other breakpoint exception
            // or other exception maps to ERROR.
            fBpManager.modify (bp, properties);
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + " Modifying breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
        } catch (IBreakpointManager.BreakpointExpectedException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + " Modifying breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
            return CCSDebugPlugin.createStatus(IStatus.INFO, 10004, e.getMessage(), e);
        } catch (IBreakpointManager.BreakpointException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + " Modifying breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
            return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
        } catch (Exception e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.error("\t" + "Modifying breakpoint (" + bp.getIdentifier() + ")" + " - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            }
            return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
        }
        return Status.OK_STATUS;
    }
    
    private IStatus dsModify(IBreakpoint bp, String serializeData) {
        try {
            // Same mapping as the properties variant, except that the last catch logs an error
            // even when breakpoint debugging is off.
            fBpManager.modify (bp, serializeData);
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + " Modifying breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
        } catch (IBreakpointManager.BreakpointExpectedException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + " Modifying breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
            return CCSDebugPlugin.createStatus(IStatus.INFO, 10004, e.getMessage(), e);
        } catch (IBreakpointManager.BreakpointException e) {
            if (BreakpointUtils.debug) {
                CCSDebugPlugin.debug("\t" + " Modifying breakpoint (" + bp.getIdentifier() + ")" + " - succeeded", IDebugFilter.BREAKPOINT);
            }
            return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
        } catch (Exception e) {
            CCSDebugPlugin.error("\t" + "Modifying breakpoint (" + bp.getIdentifier() + ")" + " - failed: " +e.getMessage(), IDebugFilter.BREAKPOINT);
            return CCSDebugPlugin.createStatus(IStatus.ERROR, 10004, e.getMessage(), e);
        }
        return Status.OK_STATUS;
    }    
}
