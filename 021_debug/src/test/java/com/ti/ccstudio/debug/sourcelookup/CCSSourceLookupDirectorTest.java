package com.ti.ccstudio.debug.sourcelookup;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.InPlatform;

/**
 * A source folder given for one CPU is kept, with the CPU's default containers, in the
 * director's memento.
 */
public class CCSSourceLookupDirectorTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void cpuSourceFolderSurvivesTheMemento() throws Throwable {
		// The temp folder is used as a directory that exists on any machine; only its name appears
		// in the result, followed by the CPU's default and library containers.
		File folder = new File(System.getProperty("java.io.tmpdir"));
		// the folder first, then the CPU's defaults: the default container and the run-time
		// library's sources
		assertEquals("org.eclipse.debug.core.containerType.directory:" + folder.getName()
				+ " org.eclipse.debug.core.containerType.default:Default"
				+ " com.ti.ccstudio.debug.containerType.library.source:RTS Library Source -",
				InPlatform.call("com.ti.ccstudio.debug.tests.ConfigScenarios", "cpuSourceFolder", folder.getPath()));
	}
}
