/*
 * Runs DirectorApplication installs inside an Equinox that is started once per class, against
 * throw-away p2 repositories that repository() writes to disk. The first test installs a unit and
 * checks both the profile's roots and the bundle pool. The second installs a unit with an unmet
 * execution-environment requirement and checks that install2 returns null and that the log holds
 * the reason. Both go through InstallScenario by Equinox.call, so the calls run inside the started
 * platform.
 */
package com.ti.ccstudio.p2app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * The App Center installs an app of a local p2 repository into the running install's profile
 * (_SELF_, as the program's configuration lays it out), and its bundle into the bundle pool; an
 * install that cannot be resolved is logged with what is missing.
 */
public class DirectorApplicationTest {

	private static final File OSGI = new File("target/osgi").getAbsoluteFile();

	@BeforeClass
	public static void startPlatform() throws Throwable {
		// Set before Equinox.start, so the p2 bundles started with it use a data area under
		// target/osgi/p2 and the profile name DefaultProfile.
		System.setProperty("eclipse.p2.data.area", new File(OSGI, "p2").toURI().toString());
		System.setProperty("eclipse.p2.profile", "DefaultProfile");
		Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.p2.core,org.eclipse.equinox.p2.engine,"
				+ "org.eclipse.equinox.p2.metadata,org.eclipse.equinox.p2.operations", null, null, null, false);
	}

	@Test
	public void appOfALocalRepositoryIsInstalledIntoTheRunningProfile() throws Throwable {
		// install returns the bare id only when the profile has exactly one root afterwards, so
		// this also checks that nothing else became a root.
		assertEquals("com.example.hello", Equinox.call("com.ti.ccstudio.p2app.InstallScenario", "install",
				repository("com.example.hello", "<required namespace='osgi.bundle' name='org.eclipse.core.runtime' range='0.0.0'/>")
						.toURI().toString(), "com.example.hello"));
		// The bundle is copied into the pool under the p2 data area set in startPlatform.
		assertTrue(new File(OSGI, "p2/pool/plugins/com.example.hello_1.0.0.jar").isFile());
	}

	/** An app that needs a Java runtime that the profile does not hold is not installed, and the log says why. */
	@Test
	public void unresolvedInstallLogsWhatIsMissing() throws Throwable {
		String log = (String) Equinox.call("com.ti.ccstudio.p2app.InstallScenario", "logOfInstall",
				repository("com.example.java99", "<requiredProperties namespace='osgi.ee' match='(&amp;(osgi.ee=JavaSE)(version=99))'/>")
						.toURI().toString(), "com.example.java99");
		// install2 returned null, which the concatenation renders as "null ", followed by the
		// messages the log listener collected, including the unmet requirement.
		assertTrue(log, log.startsWith("null ") && log.contains("requires 'osgi.ee; (&(osgi.ee=JavaSE)(version=99))' but it could not be found"));
	}

	/** A repository of one bundle with one requirement. */
	private static File repository(String id, String requirement) throws Exception {
		// A fresh temporary directory for each call keeps the two tests' repositories apart.
		File repo = Files.createTempDirectory(new File("target").toPath(), "repo").toFile();
		File jar = new File(repo, "plugins/" + id + "_1.0.0.jar");
		jar.getParentFile().mkdirs();
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", id);
		a.putValue("Bundle-Version", "1.0.0");
		// The jar also requires org.eclipse.core.runtime, which is among the bundles the platform
		// was started with.
		a.putValue("Require-Bundle", "org.eclipse.core.runtime");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write("<plugin/>".getBytes(StandardCharsets.UTF_8));
		}
		// The requirement XML is pasted in as given, so callers must escape it themselves, as the
		// &amp; in the second test does. The unit's id and version 1.0.0 must match the jar's name
		// and the artifact key below.
		write(new File(repo, "content.xml"), "<?xml version='1.0' encoding='UTF-8'?><?metadataRepository version='1.2.0'?>"
				+ "<repository name='apps' type='org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository' version='1'>"
				+ "<units size='1'><unit id='" + id + "' version='1.0.0'><provides size='2'>"
				+ "<provided namespace='org.eclipse.equinox.p2.iu' name='" + id + "' version='1.0.0'/>"
				+ "<provided namespace='osgi.bundle' name='" + id + "' version='1.0.0'/></provides>"
				+ "<requires size='1'>" + requirement + "</requires>"
				+ "<artifacts size='1'><artifact classifier='osgi.bundle' id='" + id + "' version='1.0.0'/></artifacts>"
				+ "<touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/><touchpointData size='1'><instructions size='1'>"
				+ "<instruction key='manifest'>Bundle-SymbolicName: " + id + "&#xA;Bundle-Version: 1.0.0&#xA;</instruction>"
				+ "</instructions></touchpointData></unit></units></repository>");
		// The mapping rule turns the artifact key into repoUrl/plugins/id_version.jar, which is
		// where the jar was written above.
		write(new File(repo, "artifacts.xml"), "<?xml version='1.0' encoding='UTF-8'?><?artifactRepository version='1.1.0'?>"
				+ "<repository name='apps' type='org.eclipse.equinox.p2.artifact.repository.simpleRepository' version='1'>"
				+ "<mappings size='1'><rule filter='(&amp; (classifier=osgi.bundle))' output='${repoUrl}/plugins/${id}_${version}.jar'/></mappings>"
				+ "<artifacts size='1'><artifact classifier='osgi.bundle' id='" + id + "' version='1.0.0'/></artifacts></repository>");
		return repo;
	}

	/**
	 * Overwrites the file in UTF-8, the encoding the XML headers declare.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
