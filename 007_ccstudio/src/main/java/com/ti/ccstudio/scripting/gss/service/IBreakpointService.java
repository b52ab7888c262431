package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Defines methods to get information about breakpoints.
 */
public interface IBreakpointService extends IService {
	/**
	 * Formats breakpoint location for a breakpoint on a specific source line by using the given
	 * context information, source code file, source code line number, and whether this breakpoint
	 * is a Unified breakpoint: <code>false</code> if it is a non-enhanced breakpoint,
	 * <code>true</code> otherwise.
	 * 
	 * @param ctx Debug context object which describes a context, such as a process, to debug.
	 * @param srcFilePath Path to an existing source code file for which to format the breakpoint
	 *            address.
	 * @param lineNumber Line number in the given source file at which to set a breakpoint.
	 * @param bUnified Whether this breakpoint is a Unified breakpoint: <code>false</code> if it is a
	 *            non-enhanced breakpoint, <code>true</code> otherwise.
	 * @return Formatted breakpoint address.
	 * @throws ScriptingException in case of failing to format breakpoint address for a breakpoint
	 *             on a specific source code line.
	 */
	String formatSrcLineText(IDebugContext ctx, String srcFilePath, int lineNumber, boolean bUnified)
			throws ScriptingException;
}
