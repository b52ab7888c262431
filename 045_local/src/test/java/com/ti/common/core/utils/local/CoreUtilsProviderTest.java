package com.ti.common.core.utils.local;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.runtime.Path;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CoreUtils picks this plug-in's provider, the only one installed; its native fsutil library is
 * not shipped (nor its libs folder), so the provider cannot be made: that is logged, and CoreUtils,
 * left without a provider, gives the system's temporary folder for every directory.
 */
public class CoreUtilsProviderTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.start();
	}

	@Test
	public void withoutTheNativeLibraryCoreUtilsFallsBackToTheTempFolder() throws Throwable {
		// Passed through Path so that separators take the same toOSString form as the folders in
		// the scenario's result.
		String tmp = new Path(System.getProperty("java.io.tmpdir")).toOSString(); //$NON-NLS-1$
		// The same folder three times, then the error list in List.toString form: the failed
		// instantiation first, then the empty provider list, in the order they were logged.
		assertEquals(tmp + "\n" + tmp + "\n" + tmp + "\n[Plug-in \"com.ti.common.core.utils.local\" was unable to instantiate " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "class \"com.ti.common.core.utils.local.CoreUtilsProvider\"., There is no BaseUtilProvider contributions!]", //$NON-NLS-1$
				InPlatform.call("com.ti.common.core.utils.local.tests.CoreUtilsScenarios", "directories")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
