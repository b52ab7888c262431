/*
 * Holds what every scripted web widget shares: the browser that runs its scripts, the selector or
 * id, an optional slash-separated iframe path, and the toolkit name. Subclasses build their
 * element reference on the prefix this class derives from the iframe path, and use the JavaScript
 * value conversion and escaping it provides. Waiting for a property value polls the subclass's get
 * through Waiter.
 */
package com.ti.ccstudio.scripting.ui.control.web.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.control.web.IWebWidget;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public abstract class WebWidget implements IWebWidget {
    
    protected final IWebBrowser browser;
    protected final String id;
    protected final String IFramePath;
    protected final String toolkit;
    
    public WebWidget(IWebBrowser browser, String id, String IFramePath, String toolkit) {
        this.browser = browser;
        this.toolkit = toolkit;
        this.IFramePath = IFramePath;
        this.id= id;
    }
    
    protected String getIFramePathPrefix() {
        return getIFramePathPrefix(IFramePath);
    }

    /**
     * "a/b" gives
     * "document.querySelector('a').contentWindow.document.querySelector('b').contentWindow.", and
     * null or "" gives "". StringTokenizer drops empty segments, so "/a//b/" gives the same prefix
     * as "a/b".
     */
    public static String getIFramePathPrefix(String IFramePath) {
        String prefix = "";
        List<String> domPath = new ArrayList<String>();
        if (IFramePath != null) {
            StringTokenizer st = new StringTokenizer(IFramePath,"/");
            while (st.hasMoreTokens()) {
                domPath.add(st.nextToken());
            }
        }
        for (String segment : domPath) {
            prefix += "document.querySelector('"+segment+"')";
            prefix += ".contentWindow.";
        }
        return prefix;
    }

    
    /**
     * Subclasses report true only when their element reference evaluates to a non-null value, and
     * false when the evaluation throws.
     */
    public abstract boolean testWidget() throws ScriptingException;

    public void waitUntilPropertyHasValue(final String property, final Object value) throws ScriptingException {
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            public boolean check() throws Exception {
                return checkProperty(property, value);
            }
        }); 
    }

    /**
     * A null from get never matches, even when value is null. Two arrays match element by element,
     * two strings go through StringUtils.match, and any other pair goes through equals.
     */
    protected boolean checkProperty(String property, Object value)
            throws ScriptingException {
        Object object = get(property);
        if (object != null) { 
            if (object instanceof Object[] && value instanceof Object[]) {
                return Arrays.equals((Object[])object, (Object[])value);
            } else if (object instanceof String && value instanceof String) {
                return StringUtils.match((String)object, (String)value);
            } else {
                return object.equals(value);
            }
        }
        return false;
    }

    /**
     * Strings are quoted and escaped, and arrays become e.g. "[1, 2]", with string elements
     * left unquoted.
     */
    protected String getJavascriptValue(Object value) {
        // Values that are neither strings nor arrays use toString, so Boolean.TRUE becomes "true"
        // and 5 becomes "5".
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return "'"+escapeScriptText((String)value)+"'";
        }
        if (value instanceof Object[]) {
            return Arrays.toString((Object[])value);
        }
        return value.toString();
    }
    
    protected static String escapeScriptText(String s) {
        // Backslashes are doubled before the quotes are escaped, so the backslashes added for
        // quotes are not doubled again: "it's" becomes "it\'s".
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
}
