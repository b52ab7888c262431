package com.ti.ccstudio.debug.ui.targetStatus.statusBar;

import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusInfo;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;

import java.util.List;

/**
 * Registers with TargetStatusManager when filled and unregisters on dispose.
 */
public class TargetStatusBar extends CCSStatusBar {
    // This is required to update the labels
    List<TargetStatusInfo>    statusInfoItems;

    public TargetStatusBar() {
    }

    /*
     * @see CCSStatusBar#fill()
     */
    @Override
    protected void fill() {
        TargetStatusManager.INSTANCE.addStatusBar(this);
    }

    /*
     * @see CCSStatusBar#doDispose()
     */
    @Override
    protected void doDispose() {
       TargetStatusManager.INSTANCE.removeStatusBar(this);
    }

    /*
     * Stores the status items if the status is a list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setStatus(Object status) {
        // Any other status, including null, is ignored and the stored list stays as it was.
        if (status instanceof List<?>) {
            // The cast is unchecked; an element that is not a TargetStatusInfo fails only in
            // doUpdate.
            statusInfoItems = (List<TargetStatusInfo>) status;
        }
    }

    /*
     * Updates the message labels of the stored status items.
     */
    @Override
    protected void doUpdate() {
        // Until a list has been set, updates do nothing.
        if (statusInfoItems != null) {
            for (TargetStatusInfo i : statusInfoItems) {
                i.getStatusCI().updateMessageLabel();
            }
            return;
        }
    }



}
