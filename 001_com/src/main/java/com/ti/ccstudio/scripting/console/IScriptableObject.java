/*
 * Gives the console package its own scriptable-object type, adding nothing to CTIScriptableObject.
 */
package com.ti.ccstudio.scripting.console;

import com.ti.common.ui.scripting.console.CTIScriptableObject;

public interface IScriptableObject extends CTIScriptableObject {

}
