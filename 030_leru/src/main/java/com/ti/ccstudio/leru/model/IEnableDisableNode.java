/*
 * Declares what a node must supply to be enabled or disabled: an event for a data-model context
 * and a label provider for it.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;

interface IEnableDisableNode {
    public IDMEvent<? extends IDMContext> createEnableDisableEvent(IDMContext dmc);
    public IElementLabelProvider createLabelProvider(IDMContext dmc);
}
