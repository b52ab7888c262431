package com.ti.gui.composer.webserver;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web apps of the shell, through the initializer contributed to com.ti.base.rcp.webAppInitializer:
 * a LaunchWebApp link's app and the stand-alone shell's gc.webApp are served by the web server on
 * this machine after the progress page, and the app's web socket reaches the serial ports.
 */
public class WebAppInitializerTest {

	/**
	 * Class in the test bundle whose static methods run inside the platform through
	 * InPlatform.call.
	 */
	private static final String SCENARIOS = "com.ti.gui.composer.webserver.tests.WebAppScenarios"; //$NON-NLS-1$

	/**
	 * Started once for all tests; every scenario then runs in the same platform.
	 */
	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.start();
	}

	@Test
	public void linkOpensTheAppFromTheServerAfterTheProgressPage() throws Throwable {
		// The expected text comes from WebAppScenarios.show: the first page's kind, then the
		// server page's title.
		assertEquals("progress page, then MyWebApp from http://localhost", InPlatform.call(SCENARIOS, "openFromLink")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void standaloneShellOpensTheAppItNamesOrTheErrorPage() throws Throwable {
		assertEquals("progress page, then Standalone from http://localhost; error page", InPlatform.call(SCENARIOS, "openStandalone")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void webSocketAnswersThePortsAndAnUnknownPortsError() throws Throwable {
		// The second part is the server's error text, compared exactly as it is sent.
		assertEquals("ports of this machine; Port does not exists.", InPlatform.call(SCENARIOS, "serialOverWebSocket")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
