/*
 * Queues new source line numbers for debug-engine breakpoints and applies them once new symbols
 * are loaded. Callers record pending lines with add and drop them with remove. A listener on the
 * thread's new-symbols event calls applyChanges, which schedules a background job that walks the
 * cache, moves each breakpoint through setBpLine and then empties the cache. The cache is a
 * synchronized map shared between the callers and that job.
 */
package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocations;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Handle code shift when new symbols are loaded.
 *
 */
public class CodeShiftMonitor {
    /**
     * Maps each engine breakpoint to its target line; a second add for the same breakpoint
     * replaces the earlier line.
     */
    Map<IBreakpoint, Integer> fCache = Collections.synchronizedMap(new HashMap<IBreakpoint, Integer>());
    IBreakpointModifier fBpModifier;
    BreakpointManagerDMContext fBpManagerDmc;
    IBooleanEventListener onNewSymbolListener;

    public CodeShiftMonitor(ThreadDMContext threadDmc) {
        try {
            fBpModifier = threadDmc.getBreakpointManagerDMContext().getDSBreakpointManager();
            fBpManagerDmc = threadDmc.getBreakpointManagerDMContext();

            onNewSymbolListener = new IBooleanEventListener() {
                @Override
                public void onEvent(boolean data) {
                    // Only a false event value triggers the update; true is ignored.
                    if (data == false) {
                        applyChanges();
                    }
                }
            };

            // If any call above throws XPCOMException, it is swallowed, leaving fields not yet
            // assigned null and the listener unregistered.
            threadDmc.getUser().onNewSymbols().addIBooleanEventListener(onNewSymbolListener);
        } catch (XPCOMException e) {
        }
    }

    public synchronized void add(IBreakpoint bp, Integer newLine) {
        fCache.put(bp, newLine);
    }

    public synchronized void remove(IBreakpoint bp) {
        fCache.remove(bp);
    }

    private synchronized void applyChanges() {
        Job j = new Job("Apply breakpoint code shift operation") {
            {
                setSystem(true);
            }

            protected IStatus run(IProgressMonitor monitor) {
                Iterator<Map.Entry<IBreakpoint, Integer>> it = fCache.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<IBreakpoint, Integer> entry = it.next();
                    setBpLine(entry.getKey(), entry.getValue().intValue());
                }

                fCache.clear();
                return Status.OK_STATUS;
            }
        };
        
        // The job starts after a 1000 ms delay and reads the cache only when it runs, so lines
        // added during the delay are applied too.
        j.schedule(1000);
    }

    /**
     * Exceptions are caught here, so one failing breakpoint does not stop the loop over the rest
     * of the cache.
     */
    private void setBpLine(IBreakpoint dsBp, int line) {
        try {
            ICCSBreakpoint bp = fBpManagerDmc.getPlatformBreakpoint(dsBp);
            boolean enabled = bp.isEnabled();

            IBreakpoint clone = dsBp.getClone();
            IBreakpointLocations existingLoc = clone.getLocations();
            if (existingLoc.getCount() > 0) {
                int[] unused1 = new int[1];
                String[] unused2 = new String[1];
                IBreakpointLocation location = existingLoc.getItem(0);
                String path = location.getSourceLocation(unused1, unused2);
                location.setSourceLocation(line, path);
                clone.setPrecisePCBreak(location);
                IBreakpointProperties properties = clone.getProperties();

                fBpModifier.modify(dsBp, properties);

                /* restore the original enablement setting */
                if (enabled) {
                    // Enable is called only when the platform breakpoint was enabled before
                    // modify; a disabled one is left as modify leaves it.
                    fBpModifier.enable(dsBp);
                }
            }
        } catch (Exception e) {
        }
    }
}
