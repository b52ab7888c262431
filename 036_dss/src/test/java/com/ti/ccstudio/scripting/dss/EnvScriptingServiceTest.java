package com.ti.ccstudio.scripting.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.debug.engine.scripting.DebugServer;

import org.junit.Test;

/**
 * The console publishes the debug server's scripting environment as "env": a script reaches the
 * debug server through it.
 */
public class EnvScriptingServiceTest {

	@Test
	public void envIsTheScriptingEnvironmentThatServesTheDebugServer() throws Exception {
		EnvScriptingService service = new EnvScriptingService();
		IScriptableObject object = service.getScriptableObject();
		assertEquals("env", object.getName());
		// The environment is obtained with a null argument, so no workbench window is needed.
		ScriptingEnvironment env = (ScriptingEnvironment) object.getScriptObject(null);
		// The cast makes the test fail if the server named "DebugServer.1" is not a DebugServer.
		assertNotNull((DebugServer) env.getServer("DebugServer.1"));
		assertEquals("com.ti.ccstudio.scripting", service.getAutoCompleteClassPrefix()[0]);
	}
}
