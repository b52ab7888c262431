/*
 * Looks up an enable/disable target for a data-model context and node, and reports whether a
 * context is disabled.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

interface IEnableDisableSupport {
    public EnableDisableElement getEnableDisableTarget(IDMContext dmc, boolean add, IEnableDisableNode node);
    public boolean isDisabled(IDMContext dmc);
}
