package com.ti.ccstudio.scripting.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ti.ccstudio.scripting.console.IActiveContext;
import com.ti.ccstudio.scripting.console.IScriptableObject;

import org.junit.Test;

/**
 * The console publishes the debug server of the scripting library as "ds" and its session of the
 * debug view's selection as "activeDS".
 */
public class DebugServerScriptingServiceTest {

	@Test
	public void dsIsTheDebugServerAndActiveDSItsSelectedSession() throws Exception {
		DebugServerScriptingService service = new DebugServerScriptingService();
		// The debug server exists as soon as the service is constructed, before any script object
		// is asked for.
		assertNotNull(service.fDebugServer);
		IScriptableObject ds = service.getScriptableObject();
		assertEquals("ds", ds.getName());
		assertEquals("activeDS", ((IActiveContext) ds).getContextAlias());
		assertEquals("com.ti.debug.engine.scripting", service.getAutoCompleteClassPrefix()[0]);
		service.dispose();
	}
}
