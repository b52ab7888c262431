package com.ti.ccstudio.buildDefinitions.C6000;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;

/**
 * The C6000 device definitions, contributed to the project core's device model, give a device
 * for each C674x device of the target database.
 */
public class C6000DeviceDefinitionsTest {

	/** Copies the target database of the target-setup bundle to the install's ccs_base. */
	static void installTargetDatabase(Path ccsBase) throws Exception {
		// The cast holds only when targetdb/devices is inside a jar.
		JarURLConnection c = (JarURLConnection) Thread.currentThread().getContextClassLoader()
				.getResource("targetdb/devices").openConnection();
		try (JarFile jar = c.getJarFile()) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				// Only files under targetdb/ are copied, to ccs_base/common/targetdb/... Folders
				// are created as needed.
				if (entry.getName().startsWith("targetdb/") && !entry.isDirectory()) {
					Path to = ccsBase.resolve("common").resolve(entry.getName());
					Files.createDirectories(to.getParent());
					try (InputStream in = jar.getInputStream(entry)) {
						// Files.copy fails if the file already exists, so the target folder must
						// not hold the database yet.
						Files.copy(in, to);
					}
				}
			}
		}
	}

	@Test
	public void theTargetDatabaseGivesTheC674xDevices() throws Throwable {
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		Equinox.start("org.eclipse.core.runtime,com.ti.ccstudio.project.core", null, null, null, true);
		// The database is copied after the platform starts but before the devices are asked for.
		installTargetDatabase(new File("target/osgi").getAbsoluteFile().toPath());

		assertEquals("[TMS320C6748/C674X]",
				Equinox.call("com.ti.ccstudio.buildDefinitions.C6000.tests.DeviceScenarios", "devices", "C6000"));
	}
}
