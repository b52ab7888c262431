package com.ti.common.ui.scripting.console;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * An object published to scripts under a global name.
 */
public interface CTIScriptableObject {

	/**
	 * @return the global name of the object in scripts
	 */
	String getName();

	/**
	 * @return the object scripts see in the given window
	 */
	Object getScriptObject(IWorkbenchWindow workbenchWindow);

	/**
	 * Releases the object.
	 */
	void dispose();
}
