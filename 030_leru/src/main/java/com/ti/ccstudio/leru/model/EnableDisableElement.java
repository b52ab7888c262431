/*
 * Holds an enabled flag for an element and, when the flag really changes, makes its view model
 * show the new state: a register view model is refreshed, and any other provider is handed the
 * stored event. It also carries an optional label provider that its owner sets and reads.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.debug.core.model.IEnableDisableTarget;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;

class EnableDisableElement implements IEnableDisableTarget {
    boolean enable = true;
    AbstractDMVMProvider dmvmProvider;
    IDMEvent<? extends IDMContext> event;
    IElementLabelProvider labelProvider;
    EnableDisableElement(AbstractDMVMProvider provider, IDMEvent<? extends IDMContext> evt) {
        dmvmProvider = provider;
        event = evt;
    }
    void setLabelProvider(IElementLabelProvider lp) {
        labelProvider = lp;
    }
    IElementLabelProvider getLabelProvider() {
        return labelProvider;
    }
    @Override
    public boolean canEnableDisable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enable;
    }

    @Override
    public void setEnabled(boolean enabled) throws DebugException {
        // Setting the value it already has returns at once, so no refresh or event follows.
        if (enable == enabled) {
            return;
        }

        enable = enabled;

        // With no provider or no event, only the flag changes and the view is not updated.
        if (dmvmProvider != null && event != null) {
            // The register view model is refreshed rather than sent the event.
            if (dmvmProvider instanceof RegViewModel) {
                dmvmProvider.refresh();
            } else {
                dmvmProvider.handleEvent(event);
            }
        }
    }
}
