/*
 * Bundles what console commands need into one object, which CommandHandler fills in its
 * constructor and passes to every execute call.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.internal.JLineAdapter;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;
import com.ti.common.ui.scripting.console.CTIScriptableObject;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.swt.custom.ConsoleText;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class CommandContext {
    CommandHandler handler;
    ConsoleText textCtrl;
    JLineAdapter jLineAdapter;
    Context scriptContext;
    ScriptableObject scriptable;
    JavaScriptDocParser docParser;
    Set<CTIScriptableObject> scriptableObjects;
    /**
     * This is the same map instance as the handler's help table, keyed by prototype strings such
     * as cls().
     */
    HashMap<String, DocNode> helpDoc;
}
