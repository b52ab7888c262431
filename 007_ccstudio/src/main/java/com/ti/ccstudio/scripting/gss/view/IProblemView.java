/*
 * Declares a problem-listing view, identified by its view ID, that exposes its content as a tree
 * control.
 */
package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.view.IView;

public interface IProblemView extends IView
{
	public static final String ID = "org.eclipse.ui.views.ProblemView";
	
	ITree getControl() throws ScriptingException;
}
