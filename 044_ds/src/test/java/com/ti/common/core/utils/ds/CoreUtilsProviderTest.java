package com.ti.common.core.utils.ds;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.utility.filesystem.DirectoryService;

/**
 * With both providers of the common core's directories installed, CoreUtils picks this plug-in's
 * (the higher priority): the folders are the debug server's, and the plug-in's start set the
 * debug server folder found in the install.
 */
public class CoreUtilsProviderTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.start();
	}

	@Test
	public void coreUtilsGivesTheDebugServersFolders() throws Throwable {
		DirectoryService ds = DirectoryService.instance();
		// The scenario makes ccs_base/DebugServer in the parent of the platform's install folder;
		// this path holds only while that parent is target/osgi.
		String debugServer = new File("target/osgi/ccs_base/DebugServer").getAbsolutePath(); //$NON-NLS-1$
		// Expected: DirectoryService's own three folders and then the debug server folder, one a
		// line, in the order the scenario joins them.
		assertEquals(ds.getTemporaryFileDir() + "\n" + ds.getSharedTemporaryFileDir() + "\n" + ds.getGlobalFileDir() + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ debugServer, InPlatform.call("com.ti.common.core.utils.ds.tests.CoreUtilsScenarios", "directories")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
