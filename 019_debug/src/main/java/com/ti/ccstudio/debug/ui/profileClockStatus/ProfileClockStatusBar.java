/*
 * Shows a profile clock in the status bar for a chosen thread. fill registers the bar with
 * ProfileClockStatusManager and builds the contribution item, and doDispose unregisters it and
 * frees the two icons. setStatus records the ThreadDMContext and looks up its clock from the
 * manager. doUpdate then pushes that clock's text, tooltip, visibility and icon into the item. A
 * double-click resets the clock and asks the manager to refresh the current thread.
 */
package com.ti.ccstudio.debug.ui.profileClockStatus;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusContributionItem;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.xpcom.XPCOMException;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;

public class ProfileClockStatusBar extends CCSStatusBar {

    /**
     * Null until fill runs, which is why each helper checks it before use.
     */
    private TargetStatusContributionItem statusCI = null;
    /**
     * Both images are created in the constructor, owned by this bar and released in doDispose.
     */
    private Image fEnableIcon;
    private Image fDisableIcon;
    private ProfileClockStatuskData clock;
    private ThreadDMContext currentTdm;

    public ProfileClockStatusBar() {
        super();

        // Create images
        fEnableIcon =
                CCSDebugUIPlugin.getImageDescriptor(
                        "icons/elcl16/clock.ico").createImage();
        fDisableIcon =
                CCSDebugUIPlugin.getImageDescriptor(
                        "icons/dlcl16/clock.ico").createImage();
    }

    @Override
    protected void fill() {
        // Registers so the manager can reach this bar; doDispose removes it again.
        ProfileClockStatusManager.INSTANCE.addStatusBar(this);
        statusCI =
                new TargetStatusContributionItem(
                        "clockStatus", false, //$NON-NLS-1$ 
                        "com.ti.ccstudio.debug.ui.profileClockStatus:"
                ); // $NON-NLS-1$
        // fTopControl is the parent control supplied by CCSStatusBar.
        statusCI.fill(fTopControl);
        statusCI.addMouseHandler(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {
                // Reset clock and update UI
                if (clock != null) {
                    clock.resetClock();
                    // The manager takes an array of contexts, so the single current thread is
                    // wrapped in one.
                    ProfileClockStatusManager.INSTANCE.updateProfileClock(new ThreadDMContext[]{currentTdm});
                }
            }

            public void mouseDown(MouseEvent e) {
                // Do nothing
            }

            public void mouseUp(MouseEvent e) {
                // Do nothing
            }
        });
    }

    @Override
    protected void doDispose() {
        ProfileClockStatusManager.INSTANCE.removeStatusBar(this);
        // Checking isDisposed and then nulling the field keeps a second doDispose call from
        // disposing the image twice.
        if (fEnableIcon != null) {
            if (!fEnableIcon.isDisposed())
                fEnableIcon.dispose();
            fEnableIcon = null;
        }

        if (fDisableIcon != null) {
            if (!fDisableIcon.isDisposed())
                fDisableIcon.dispose();
            fDisableIcon = null;
        }
    }

    @Override
    public void setStatus(Object status) {
        // Any other status object is ignored, so the previous thread and clock stay in effect.
        if (status instanceof ThreadDMContext) {
            currentTdm = (ThreadDMContext)status;
            clock = ProfileClockStatusManager.INSTANCE.getProfileClock((ThreadDMContext)status);
        }
    }

    @Override
    protected void doUpdate() {
        // Update text, tool-tip, and state.
        setClockText(clock);
        // Each helper accepts a null clock and leaves the item blank or hidden.
        setClockToolTip(clock);
        setClockState(clock);
        if (statusCI != null)
            statusCI.updateMessageLabel();
    }

    /**
     * Sets the ClockStatusBar text to the target's current clock time.
     * 
     */
    private void setClockText(ProfileClockStatuskData clock) {
        if (statusCI != null) {
            // Text is cleared first, so a missing clock or an XPCOMException leaves the label
            // empty instead of showing stale text.
            statusCI.setText("");
            if (clock != null) {
                try {
                    statusCI.setText(clock.getClockDisplayText());
                } catch (XPCOMException e) {
                }
            }

        }
    }

    /**
     * Sets the clock status icon to reflect the clock state.
     * 
     */
    private void setClockState(ProfileClockStatuskData clock) {
        if (statusCI != null) {
            // Starts hidden with the disabled icon. If isEnabled throws after visibility is set,
            // the item shows with the disabled icon.
            statusCI.setVisible(false);
            statusCI.setImage(fDisableIcon);
            if (clock != null) {
                try {
                    statusCI.setVisible(clock.isVisible());
                    boolean enabled = clock.isEnabled();
                    statusCI.setImage(enabled ? fEnableIcon : fDisableIcon);
                } catch (XPCOMException e) {
                }
            }
        }
    }

    /**
     * Sets the tool tip associated with the clock status icon to match the type
     * of clock being managed.
     * 
     */
    private void setClockToolTip(ProfileClockStatuskData clock) {
        if (statusCI != null) {
            // Cleared first, so a failed lookup leaves no tooltip.
            statusCI.setToolTipText("");
            if (clock != null) {
                try {
                    String eventName = clock.getClockEventName();
                    // A null or blank event name gives "Profile Clock". A name such as "cycles"
                    // gives "Profile Clock <cycles>".
                    if (eventName != null && eventName.trim().length() > 0) {
                        statusCI.setToolTipText("Profile Clock <"
                                + clock.getClockEventName() + ">");
                    }
                    else {
                        statusCI.setToolTipText("Profile Clock");
                    }
                } catch (XPCOMException e) {
                }
            }
        }
    }

}
