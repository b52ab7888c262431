package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.layout.IMenuLayout;
import com.ti.ccstudio.scripting.ui.layout.IToolbarLayout;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Defines methods for using the currently active window.
 */
public interface IWorkbenchWindowService extends IService {
	/**
	 * Identifier the CCS debug perspective.
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String CCS_DEBUG_PERSPECTIVE_ID = "com.ti.ccstudio.TIDebugPerspective"; //$NON-NLS-1$

	/**
	 * Identifier the CCS C perspective.
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String CCS_C_PERSPECTIVE_ID = "com.ti.ccstudio.TICPerspective"; //$NON-NLS-1$

	/**
	 * Identifier the Eclipse debug perspective.
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String ECLIPSE_DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
	/**
	 * Identifier the Eclipse C perspective.
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String ECLIPSE_C_PERSPECTIVE_ID = "org.eclipse.cdt.ui.CPerspective"; //$NON-NLS-1$
	/**
	 * Default (CCS) debug perspective
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String DEBUG_PERSPECTIVE_ID = CCS_DEBUG_PERSPECTIVE_ID;
	/**
	 * Default C perspective
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String C_PERSPECTIVE_ID = CCS_C_PERSPECTIVE_ID;

	/**
	 * Identifier of the Eclipse Java perspective.
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String JAVA_PERSPECTIVE_ID = "org.eclipse.jdt.ui.JavaPerspective"; //$NON-NLS-1$

	/**
	 * Identifier of the Eclipse Resource perspective.
	 * 
	 * @see #switchToPerspective(String)
	 */
	public final static String RESOURCE_PERSPECTIVE_ID = "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$

	/**
	 * Switches current perspective to a perspective indicated by the given perspective identifier.
	 * 
	 * @see IWorkbenchWindowService#RESOURCE_PERSPECTIVE_ID
	 * @see IWorkbenchWindowService#JAVA_PERSPECTIVE_ID
	 * @see IWorkbenchWindowService#DEBUG_PERSPECTIVE_ID
	 * @see IWorkbenchWindowService#C_PERSPECTIVE_ID
	 * 
	 * @param perspectiveId specifies perspective id to switch current perspective to
	 * @throws ScriptingException on failure to set the given perspective
	 */
	void switchToPerspective (String perspectiveId) throws ScriptingException;

	/**
	 * Returns id of a current perspective.
	 * 
	 * @return String which identifies currently active perspective
	 * @throws ScriptingException on failure to get current perspective id
	 */
	String getCurrentPerspective () throws ScriptingException;

	/**
	 * Returns the menu layout of the window.
	 * 
	 * @return An interface to the menu layout
	 */
	IMenuLayout getMenuLayout () throws ScriptingException;

	/**
	 * Returns the toolbar layout of the window.
	 * 
	 * @return An interface to the toolbar layout
	 * @throws ScriptingException
	 * @see #getMenuLayout()
	 */
	IToolbarLayout getToolbarLayout () throws ScriptingException;

	/**
	 * Reset the current perspective.
	 *  
	 * @throws ScriptingException on failure to reset perspective
	 */
	void resetPerspective() throws ScriptingException;
}
