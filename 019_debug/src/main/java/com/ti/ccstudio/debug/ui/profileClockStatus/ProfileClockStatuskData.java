/*
 * Holds one thread context's profile clock and turns raw counts into a comma-grouped display
 * string. updateClock reads the count from the task's profile clock manager and adds the change
 * since the last read into a running total. resetClock zeroes that total, and both methods rebuild
 * the display text. The no-argument constructor leaves the manager, context and display text null.
 */
package com.ti.ccstudio.debug.ui.profileClockStatus;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.targetStatus.TargetEventHandler;
import com.ti.debug.engine.IProfileClockManager;
import com.ti.xpcom.XPCOMException;

/**
 * Profile clock data of a thread context.
 * 
 */
public class ProfileClockStatuskData {
    /**
     * The default clock display text.
     */
    private final static String DEFAULT_CLOCK_TEXT = ": 0";

    String id;

    /**
     * The thread DM Context.
     */
    private ThreadDMContext threadDMContext = null;

    /**
     * The event handler for this DSP target.
     */
    TargetEventHandler eventHandler;

    /**
     * The clock count.
     */
    private long clockValue = 0;

    /**
     * Clock total counted since the last reset; this is what gets displayed.
     */
    private long userClock = 0;
    /**
     * Last raw count read, used as the baseline for the next difference.
     */
    private long userClockTick = 0;

    /**
     * The display text for the clock.
     */
    private String clockDisplayText = null;

    /**
     * The profile clock manager of the task.
     */
    private IProfileClockManager profileClockManager;

    /**
     * Has the data been disposed.
     */
    boolean isDisposed = false;

    public ProfileClockStatuskData() {
    }

    public ProfileClockStatuskData(String id, ThreadDMContext tdmc,
            TargetEventHandler eventHandler) {
        this.id = id;
        this.threadDMContext = tdmc;
        // The manager is taken from the thread's task once, here, and reused by every later query.
        this.profileClockManager = threadDMContext.getTask()
                .getProfileClockManager();
        this.eventHandler = eventHandler;
        clockDisplayText = DEFAULT_CLOCK_TEXT;
    }

    public void resetClock() {
        userClock = 0;
        updateClockText();
    }

    public void updateClock() {
        try {
            if (profileClockManager != null) {
                clockValue = profileClockManager.readClockCount();
            }
            if (clockValue != 0) {
                // A raw count below the last baseline is treated as a restart, so the total and
                // baseline start over. For example, after 1500, a reading of 200 gives a total of
                // 200.
                if (clockValue < userClockTick) {
                    userClock = 0;
                    userClockTick = 0;
                }
                if (isEnabled()) {
                    // Adds the change since the last read. For example, from total 0 and baseline
                    // 0, a reading of 1000 gives 1000, and a later reading of 1500 gives 1500.
                    userClock = (userClock + clockValue) - userClockTick;
                }
                // The baseline advances even when the clock is disabled, so counts from a disabled
                // period are never added later.
                userClockTick = clockValue;
                updateClockText();
            }
        } catch (XPCOMException e) {
        }
    }

    private void updateClockText() {
        String displayText = new Long(userClock).toString();
        if (clockDisplayText.compareTo(displayText) != 0) {
            clockDisplayText = ": ";
            clockDisplayText += addCommas(displayText);
        }
    }

    /**
     * Walks the digits from the right, prepending each one and putting a comma before every third.
     * For example, "1234567" becomes "1,234,567".
     */
    private String addCommas(String numbericText) {
        int length = numbericText.length();
        String returnText = ""; //$NON-NLS-1$
        for (int i = 0; i < (length); i++) {
            if ((i % 3 == 0) && (i > 0)) {
                returnText = "," + returnText; //$NON-NLS-1$
            }
            returnText = numbericText.charAt((length - 1) - i) + returnText;
        }
        return returnText;
    }

    public String getClockDisplayText() {
        return clockDisplayText;
    }

    public boolean isAutoReset() {
        return profileClockManager.getIsClockAutoReset();
    }

    public boolean isEnabled() {
        return profileClockManager.getClockEnabled();
    }

    public boolean isVisible() {
        return threadDMContext.isProfileClockVisible();
    }

    /**
     * Returns an empty string when there is no manager, no event list, an index outside the list,
     * or an XPCOM failure.
     */
    public String getClockEventName() {
        if (profileClockManager == null) {
            return ""; //$NON-NLS-1$
        }
        String result = ""; //$NON-NLS-1$
        try {
            String[] eventNames = profileClockManager.getClockEvents();
            if ((eventNames == null) || (eventNames.length == 0)) {
                return ""; //$NON-NLS-1$
            }
            int event = profileClockManager.getCurrentClockEvent();
            if (event < 0 || event >= eventNames.length) {
                return ""; //$NON-NLS-1$
            }
            result = eventNames[event];
        } catch (XPCOMException e) {
            // Do Nothing.
        }
        return result;
    }

    /**
     * 
     * @return The ThreadDMContext.
     */
    public ThreadDMContext getThreadDMContext() {
        return this.threadDMContext;
    }

    /**
     * Mark the profile clock data as disposed.
     */
    public void dispose() {
        // Repeated calls only set the flag once.
        if (isDisposed) {
            return;
        }

        isDisposed = true;
    }

}
