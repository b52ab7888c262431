package com.ti.ccstudio.tests.scripting.action.impl;

import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

/**
 * Class implementing RulerBreakpointActions.
 * 
 */
public class RulerBreakpointActions
        extends com.ti.ccstudio.scripting.ui.action.impl.RulerBreakpointActions {

    /** Whether breakpoints are toggled by double-clicking the ruler line. */
    public static boolean gsUseDoubleClicks = false;

    /**
     * Constructor.
     * 
     * @param text IRulerText the ruler text
     * @param parent IActivatable the parent
     */
    public RulerBreakpointActions(IRulerText text, IActivatable parent) {
        super(text, parent);
    }

    /**
     * Toggles a breakpoint at the specified line number. Synchronized to ensure
     * command to debuggee finishes before returning.
     * 
     * @param lineNumber int the line number
     */
    @Override
    public void toggleBreakpoint(int lineNumber) throws ScriptingException {

        // The ruler text is read before toggling to decide whether this is an add or a remove.
        publicAPIProlog(lineNumber);

        IMenuAction action = getAction(lineNumber,
                "Toggle Breakpoint"); //$NON-NLS-1$

        if (action != null) {

            // Determine if there is currently no breakpoint
            final boolean add = (fText.getBreakpointRulerTextType(lineNumber)).length == 0;

            // Setup the tracking sync request so until the debuggee notifies
            // that it received our request we will not continue
            if (add) {
                // The pending count is raised before the action runs so the wait cannot miss a
                // debuggee reply that arrives quickly.
                SyncRequestTracker.getTracker()
                        .inc(SyncRequestTracker.RTYPE.bpAdd);
            } else {
                SyncRequestTracker.getTracker()
                        .inc(SyncRequestTracker.RTYPE.bpRemove);
            }

            // Both paths are expected to toggle the same breakpoint; the flag is static, so it
            // applies to every instance.
            if (gsUseDoubleClicks) {
                doubleClicksRulerLine(lineNumber);
            } else {
                action.run();
            }

            // The wait watches the same request type that was raised above, so add and remove stay
            // paired.
            Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                @Override
                public boolean check() throws Exception {
                    if (add) {
                        // Adding: wait until the add request has completed
                        return !SyncRequestTracker.getTracker().hasPending(
                                SyncRequestTracker.RTYPE.bpAdd);
                    } else {
                        // Removing: wait until the remove request has
                        // completed
                        return !SyncRequestTracker.getTracker().hasPending(
                                SyncRequestTracker.RTYPE.bpRemove);
                    }
                }

                @Override
                public void fail() throws ScriptingException {
                    // On timeout, drop the request raised above so later toggles are not blocked
                    // by it, then report the failure.
                    if (add) {
                        // Adding: drop the pending add request
                        SyncRequestTracker.getTracker()
                                .dec(SyncRequestTracker.RTYPE.bpAdd);
                    } else {
                        // Removing: drop the pending remove request
                        SyncRequestTracker.getTracker()
                                .dec(SyncRequestTracker.RTYPE.bpRemove);
                    }
                    super.fail();
                }
            });

            /*
             * Wait twice for the UI to be updated.
             */
            Waiter.waitUntilUIUpdates();
            // A single UI update wait may leave the ruler annotations not yet redrawn, so it waits
            // a second time.
            Waiter.waitUntilUIUpdates();
        }
    }

    /**
     * Enables or disables a breakpoint at the specified line number.
     * 
     * @param lineNumber int the line number
     * @param isEnabled boolean true to enable; false to disable
     */
    @Override
    public void enableBreakpoint(int lineNumber, boolean isEnabled)
            throws ScriptingException {

        publicAPIProlog(lineNumber);

        // Before enabling, the breakpoint must first show as disabled, and before disabling it
        // must show as enabled; otherwise the menu item sought below may not match.
        if (isEnabled) {
            fText.waitUntilBreakpointRulerTextDoesNotHaveType(lineNumber,
                    IRulerText.bp_enabled_bit);
        } else {
            fText.waitUntilBreakpointRulerTextHasType(lineNumber,
                    IRulerText.bp_enabled_bit);
        }

        IMenuAction action = null;

        if (isEnabled) {
            action = getAction(lineNumber, "Enable Breakpoint"); //$NON-NLS-1$
        } else {
            action = getAction(lineNumber,
                    "Disable Breakpoint"); //$NON-NLS-1$
        }

        // A null action means the menu item was not found, and the method returns without acting
        // or waiting.
        if (action != null) {
            // Indicate synchronous update waiting
            SyncRequestTracker.getTracker()
                    .inc(SyncRequestTracker.RTYPE.bpEnable);

            // Wait until ALL updates to UI are complete before proceeding
            Waiter.waitUntilUIUpdates();

            action.run();

            Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                @Override
                public boolean check() throws Exception {
                    return !SyncRequestTracker.getTracker().hasPending(
                            SyncRequestTracker.RTYPE.bpEnable);
                }

                @Override
                public void fail() throws ScriptingException {
                    // On timeout, drop the pending enable request so it does not stall later
                    // waits.
                    SyncRequestTracker.getTracker()
                            .dec(SyncRequestTracker.RTYPE.bpEnable);
                    super.fail();
                }
            });
        }
    }
}
