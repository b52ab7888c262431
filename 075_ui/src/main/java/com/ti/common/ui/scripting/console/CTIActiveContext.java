package com.ti.common.ui.scripting.console;

/**
 * A scriptable object that also publishes the currently active context under an alias.
 */
public interface CTIActiveContext {

	/**
	 * @return the global name of the active context in scripts
	 */
	String getContextAlias();

	/**
	 * @return the active context object
	 */
	Object getContextObject();
}
