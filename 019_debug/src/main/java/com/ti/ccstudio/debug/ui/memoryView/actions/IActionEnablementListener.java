package com.ti.ccstudio.debug.ui.memoryView.actions;

/**
 * Listener used to trigger an action's updateEnablement() method.
 * 
 * The logic for enabling/disabling the actions is found inside each action;
 * this listener serves as a trigger point so the decision about whether the
 * action should be enabled can be made.
 */
public interface IActionEnablementListener {
  
    /**
     * Re-evaluates whether the action should be enabled.
     */
    void updateEnablement();
}
