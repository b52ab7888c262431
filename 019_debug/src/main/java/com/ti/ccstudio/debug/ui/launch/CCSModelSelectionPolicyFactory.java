/*
 * Supplies the custom selection policy only to Debug view elements that wrap a DSF data-model
 * context, building the policy from that inner context; for any other view or element it returns
 * null and provides no policy.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelSelectionPolicy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelSelectionPolicyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Gives the elements of the Debug view the CCS selection policy.
 */
@SuppressWarnings("restriction")
public class CCSModelSelectionPolicyFactory implements IModelSelectionPolicyFactory {

    public IModelSelectionPolicy createModelSelectionPolicyAdapter(Object element, IPresentationContext context) {
        // Both the view id and the element type must match; otherwise null is returned.
        if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId()) && element instanceof IDMVMContext) {
            return new CCSSelectionPolicy(((IDMVMContext) element).getDMContext());
        }
        return null;
    }
}
