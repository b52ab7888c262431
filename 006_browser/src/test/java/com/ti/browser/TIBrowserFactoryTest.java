package com.ti.browser;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With no Chrome bundle and no TIBrowserType, the factory's browser comes from the SWT engine
 * contributed to com.ti.browser.browserContributor, and pages reach the common bridge function.
 */
public class TIBrowserFactoryTest {

	/**
	 * The platform is started once for the whole class, before the first test.
	 */
	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.start();
	}

	@Test
	public void factoryBrowserIsTheSwtEngineWithTheBridge() throws Throwable {
		// Expected: the engine class's simple name, then ": ", then the text evaluate returned for
		// the page's call of the bridge function.
		assertEquals("SWTBrowser: [\"$TI_getCommonFunctionNames\"]", //$NON-NLS-1$
				InPlatform.call("com.ti.browser.tests.BrowserScenarios", "open")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
