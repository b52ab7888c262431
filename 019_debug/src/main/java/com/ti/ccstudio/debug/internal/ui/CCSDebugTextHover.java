package com.ti.ccstudio.debug.internal.ui;

import org.eclipse.cdt.dsf.debug.ui.AbstractDsfDebugTextHover;

/**
 * Hover evaluation for CCS sessions. It is registered per session as the ICEditorTextHover
 * adapter.
 */
public class CCSDebugTextHover extends AbstractDsfDebugTextHover {

	/**
	 * Returns the CCS debug model ID.
	 */
	@Override
	protected String getModelId() {
		// Must match the model identifier published by the session's IDebugModelProvider, or
		// hovers will not bind to CCS debug contexts.
		return "com.ti.ccstudio.debug.debugModel";
	}

	/**
	 * Returns the "natural" format used for hover values.
	 */
	@Override
	protected String getHoverFormat() {
		return "NATURAL.Format";
	}

	/**
	 * Method useExpressionExplorer
	 *
	 * @return <code>boolean</code> <code>true</code> if DSF Expression
	 *         Explorer is available otherwise <code>false</code>
	 */
	@Override
	protected boolean useExpressionExplorer() {
		return true;
	}

}
