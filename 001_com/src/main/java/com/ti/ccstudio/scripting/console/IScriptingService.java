/*
 * Gives the console package its own scripting-service type, adding nothing to CTIScriptingService.
 */
package com.ti.ccstudio.scripting.console;

import com.ti.common.ui.scripting.console.CTIScriptingService;

public interface IScriptingService extends CTIScriptingService {

}
