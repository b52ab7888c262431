package com.ti.ccstudio.scripting.gss;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.scripting.console.IActiveContext;
import com.ti.ccstudio.scripting.console.IScriptableObject;

import org.junit.Test;

/**
 * The console's script objects of the workbench API: gss_N, a freed N taken again first, and the
 * active window as activeWB.
 */
public class ScriptingServiceTest {

    @Test
    public void namesObjectsGssNAndReusesFreedNumbers() {
        ScriptingService service = new ScriptingService();
        IScriptableObject first = service.getScriptableObject();
        IScriptableObject second = service.getScriptableObject();
        // The first number depends on objects taken earlier in the JVM, so only offsets from it
        // are checked.
        int n = Integer.parseInt(first.getName().substring("gss_".length()));
        assertEquals("gss_" + (n + 1), second.getName());
        // Every object also carries the activeWB alias.
        assertEquals("activeWB", ((IActiveContext) second).getContextAlias());

        first.dispose();
        // A freed number is handed out again before a new one, and the count then carries on from
        // the highest.
        assertEquals("gss_" + n, service.getScriptableObject().getName());
        assertEquals("gss_" + (n + 2), service.getScriptableObject().getName());
    }
}
