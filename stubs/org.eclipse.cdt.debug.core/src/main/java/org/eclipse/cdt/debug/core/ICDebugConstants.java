// Stand-in for CDT's ICDebugConstants: preference keys of CDT debug core.
package org.eclipse.cdt.debug.core;

public interface ICDebugConstants {

	String PLUGIN_ID = CDebugCorePlugin.PLUGIN_ID;

	/** Default number format of variables. */
	String PREF_DEFAULT_VARIABLE_FORMAT = PLUGIN_ID + "cDebug.default_variable_format"; //$NON-NLS-1$

	/** Default number format of expressions. */
	String PREF_DEFAULT_EXPRESSION_FORMAT = PLUGIN_ID + "cDebug.default_expression_format"; //$NON-NLS-1$

	/** Default number format of registers. */
	String PREF_DEFAULT_REGISTER_FORMAT = PLUGIN_ID + "cDebug.default_register_format"; //$NON-NLS-1$

	/** Project setting naming the breakpoint model the toggle-breakpoint actions create. */
	String PREF_TOGGLE_BREAKPOINT_MODEL_IDENTIFIER = PLUGIN_ID + ".toggleBreakpointModel"; //$NON-NLS-1$
}
