/*
 * Stateless and not instantiable; it simply returns the scripting environment's own shared
 * instance.
 */
package com.ti.ccstudio.debug.server;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;

public class ScriptingEnvironmentFactory {
    private ScriptingEnvironmentFactory() {
    }

    public static synchronized ScriptingEnvironment createInstance() {
        return ScriptingEnvironment.instance();
    }
}
