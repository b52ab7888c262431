/*
 * Gives the console package its own active-context type, adding nothing to CTIActiveContext.
 */
package com.ti.ccstudio.scripting.console;

import com.ti.common.ui.scripting.console.CTIActiveContext;

public interface IActiveContext extends CTIActiveContext {

}
