package com.ti.common.ui.scripting.console;

/**
 * A service that contributes a scriptable object, command files, keyword files and completion
 * prefixes to the scripting console.
 */
public interface CTIScriptingService {

	/**
	 * @return the command files the console runs when it starts, or <code>null</code>
	 */
	String[] getExternalCommandFiles();

	/**
	 * @return the keyword files used for completion, or <code>null</code>
	 */
	String[] getKeywordFiles();

	/**
	 * @return the object published to scripts
	 */
	CTIScriptableObject getScriptableObject();

	/**
	 * @return the class name prefixes offered for completion, or <code>null</code>
	 */
	String[] getAutoCompleteClassPrefix();

	/**
	 * Releases the service.
	 */
	void dispose();
}
