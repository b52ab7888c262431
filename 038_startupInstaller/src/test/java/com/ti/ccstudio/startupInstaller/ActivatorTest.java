package com.ti.ccstudio.startupInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The bundle's start in a temporary install area whose utils folder holds tiny updater scripts
 * (each writes its own name to downloads/ran).
 */
public class ActivatorTest {

	@Rule
	public TemporaryFolder install = new TemporaryFolder();

	@After
	public void clearProperties() {
		// start sets these system properties, so they are cleared for the next test.
		System.clearProperty("osgi.install.area");
		System.clearProperty("eclipse.ignoreApp");
	}

	/**
	 * A driver picked for download leaves a manifest in downloads: the start copies the updaters
	 * there and runs the newest, and the IDE's application is skipped.
	 */
	@Test
	public void pendingDownloadRunsTheNewestUpdater() throws Exception {
		File downloads = install.newFolder("downloads");
		new File(downloads, "msp430_manifest.xml").createNewFile();
		// 1.10.0 must beat 1.9.0, so versions are compared as numbers, not as text.
		updaters("ccs_update_1.9.0.sh", "ccs_update_1.10.0.sh");

		new Activator().start(null);

		assertEquals("ccs_update_1.10.0.sh", ran(downloads));
		assertEquals("true", System.getProperty("eclipse.ignoreApp"));
	}

	/** Of one version, the script is preferred to the binary. */
	@Test
	public void scriptWinsOverBinaryOfTheSameVersion() throws Exception {
		File downloads = install.newFolder("downloads");
		new File(downloads, "msp430_manifest.xml").createNewFile();
		updaters("ccs_update_1.0.0.bin", "ccs_update_1.0.0.sh");

		new Activator().start(null);

		assertEquals("ccs_update_1.0.0.sh", ran(downloads));
	}

	/** Without a manifest nothing is pending: no updater runs and the application starts. */
	@Test
	public void nothingPendingRunsNothing() throws Exception {
		File downloads = install.newFolder("downloads");
		updaters("ccs_update_2.0.0.sh");

		new Activator().start(null);

		// downloads stays empty: no updater was copied there and no ran file was written.
		assertEquals(0, downloads.list().length);
		assertNull(System.getProperty("eclipse.ignoreApp"));
	}

	/** Puts the updater scripts into utils (not executable there) and points the install area here. */
	private void updaters(String... names) throws Exception {
		File utils = install.newFolder("utils");
		for (String name : names) {
			Files.write(new File(utils, name).toPath(),
					"#!/bin/sh\nd=$(dirname \"$0\")\nbasename \"$0\" > \"$d/ran.tmp\" && mv \"$d/ran.tmp\" \"$d/ran\"\n"
							.getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("osgi.install.area", install.getRoot().toURI().toString());
	}

	/** Waits for the updater that ran (it is not waited for) and returns its name. */
	private static String ran(File downloads) throws Exception {
		File ran = new File(downloads, "ran");
		// Up to 100 polls of 100 ms, about 10 s.
		for (int i = 0; i < 100 && !ran.exists(); i++) {
			Thread.sleep(100);
		}
		return new String(Files.readAllBytes(ran.toPath()), StandardCharsets.UTF_8).trim();
	}
}
