/*
 * Formats how a source-line breakpoint is labelled so scripts can find it, either as plain text or
 * as a <regexp> pattern, and only for CCS debug contexts; any other kind of context is reported as
 * an error.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IBreakpointService;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.PathUtils;

public class BreakpointService implements IBreakpointService
{
	protected IWorkbenchWindow fWindow;

	public BreakpointService(IWorkbenchWindow window)
	{
		fWindow = window;
	}
	
	public String formatSrcLineText(IDebugContext debugContext, String path, int line, boolean isRegExp) throws ScriptingException 	
	{
		UIScripting.log();
		if (debugContext instanceof ICCSDebugContext)
		{
			if (isRegExp)
				return "<regexp>.*" + PathUtils.quotePath(path) + ", line " + line + "(\\D.*)?";
			return path + ", line " + line;
		}		
		UIScripting.throwException("Debug context type not supported.");
		return null;
	}
}
