package com.ti.uia.autostart;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;
import com.ti.uia.transport.jtag.JTAGTransport;

/**
 * The workbench's early start brings up the autostart plug-in, which joins the JTAG transport to
 * the UIA sessions.
 */
public class StartupTest {

	@Test
	public void earlyStartupRegistersTheJtagTransport() {
		// Early start registers the JTAG factory in the shared session manager under
		// TRANSPORT_JTAG.
		new Startup().earlyStartup();
		assertSame(JTAGTransport.getFactory(),
				SessionManager.getDefault().getTransportAdaptorFactory(Session.TRANSPORT_JTAG));
		// Both accessors must return the single plug-in instance.
		assertSame(ASPlugin.getDefault(), ASPlugin.getInstance());
	}
}
