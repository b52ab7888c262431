package com.ti.ccstudio.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.junit.Test;

/**
 * Starts the program as the README does (start.sh) with the test hook of the product bundle,
 * which reports the workbench window, the perspectives, the support dialog of the Help menu, the
 * state of every bundle and the Resource Explorer's package files, then closes the workbench.
 */
public class StartTest {

	/**
	 * The same ids as StartupReport.PERSPECTIVES; the first is expected to be active when the
	 * window opens.
	 */
	private static final String[] PERSPECTIVES = { "com.ti.ccstudio.TICPerspective",
			"com.ti.ccstudio.TIDebugPerspective", "com.ti.ccstudio.TISimplePerspective" };

	@Test
	public void windowOpensInTheIdePerspectiveWithEveryPartBundleStarted() throws Exception {
		File product = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
		File target = new File(product, "target");
		File workspace = Files.createTempDirectory(target.toPath(), "workspace").toFile();
		File reportFile = new File(target, "startup-report.properties");
		// Deleted first, so a report left by an earlier run cannot pass.
		reportFile.delete();

		ProcessBuilder pb = new ProcessBuilder("sh", new File(product, "start.sh").getPath(), "-data",
				workspace.getPath());
		// a temporary folder of its own, so that no lock file of an earlier run is found
		File tmp = Files.createTempDirectory(target.toPath(), "tmp").toFile();
		// the App Center, whose startup participant offers pending add-ons, reads its apps of this machine
		File apps = new File(tmp, "apps.json");
		Files.write(apps.toPath(), "{\"managed\": []}".getBytes("UTF-8"));
		// This is the property that turns on StartupReport, and it names the file the report is
		// written to.
		pb.environment().put("JAVA_OPTS", "-Dccs.test.report=" + reportFile.getPath() + " -Djava.io.tmpdir=" + tmp.getPath()
				+ " -Dapps.json=" + apps.toURI());
		pb.redirectErrorStream(true).redirectOutput(new File(target, "start-test.log"));
		Process process = pb.start();
		if (!process.waitFor(3, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		assertTrue("the program ended within 3 minutes", !process.isAlive());
		// The program exits with 0 once the hook has closed the workbench.
		assertEquals("exit code", 0, process.exitValue());

		Properties report = new Properties();
		try (InputStream in = new FileInputStream(reportFile)) {
			report.load(in);
		}
		// "error" is set only when the hook's checks threw.
		assertNull(report.getProperty("error"));
		assertNotNull("workbench window", report.getProperty("window.title"));
		assertEquals("com.ti.ccstudio.branding.product", report.getProperty("product"));
		assertEquals(PERSPECTIVES[0], report.getProperty("perspective.active"));
		for (String id : PERSPECTIVES) {
			assertEquals(id, report.getProperty("perspective.opened." + id));
		}
		assertEquals("Support", report.getProperty("support.dialog"));
		// the Resource Explorer's Getting Started package is read where its pages are
		String gettingStarted = report.getProperty("resource.explorer.package.resource_explorer_getting_started.xml");
		// This throws if the package is missing from the report, because its path is then null.
		assertTrue(gettingStarted, new File(new File(gettingStarted).getParentFile(), "getting_started.html").isFile());

		List<String> notStarted = new ArrayList<String>();
		for (File jar : new File(target, "plugins").listFiles()) {
			// Only the build's own bundles, whose file names end in "-1.0.0-SNAPSHOT.jar", are
			// checked.
			if (!jar.getName().endsWith("-1.0.0-SNAPSHOT.jar")) {
				continue; // the platform and served libraries
			}
			String bsn;
			try (JarFile jf = new JarFile(jar)) {
				// The symbolic name is taken without directives such as ";singleton:=true".
				bsn = jf.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
			}
			String state = report.getProperty("bundle." + bsn);
			// STARTING: a lazily activated bundle that is resolved and waits for its first class load
			if (!"ACTIVE".equals(state) && !"RESOLVED".equals(state) && !"STARTING".equals(state)) {
				notStarted.add(bsn + "=" + state);
			}
		}
		assertTrue("part bundles not started or resolved: " + notStarted, notStarted.isEmpty());

		List<String> errors = new ArrayList<String>();
		File log = new File(workspace, ".metadata/.log");
		// Without a log file there are no errors.
		if (log.exists()) {
			List<String> lines = Files.readAllLines(log.toPath());
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				// the licence-server stand-in refuses: the debugger's licence monitor reports that its
				// free licence was refused, as the licence check in force says
				boolean licenceRefused = i + 1 < lines.size() && lines.get(i + 1).contains("\"Generate Free License\"");
				// A log entry line reads "!ENTRY <bundle> <severity> ...", and severity 4 is
				// IStatus.ERROR. An error is skipped when the next line mentions "Generate Free
				// License".
				if (line.startsWith("!ENTRY ") && line.split(" ")[2].equals("4") && !licenceRefused) {
					errors.add(line);
				}
			}
		}
		assertTrue("errors in the workspace log " + log + ": " + errors, errors.isEmpty());
	}

	/** The README's command of the web-app shell shows the app in the shell's own product and perspective. */
	@Test
	public void shellShowsTheWebAppInItsOwnPerspective() throws Exception {
		File product = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
		File target = new File(product, "target");
		File tmp = Files.createTempDirectory(target.toPath(), "tmp").toFile();
		File app = new File(tmp, "MyWebApp");
		app.mkdirs();
		Files.write(new File(app, "index.html").toPath(), "<html><body>app</body></html>".getBytes("UTF-8"));
		File reportFile = new File(tmp, "report.properties");
		ProcessBuilder pb = new ProcessBuilder("sh", new File(product, "start.sh").getPath(), "-data",
				Files.createTempDirectory(target.toPath(), "workspace").toString(), "-product", "com.ti.base.rcp.product",
				"-application", "com.ti.base.rcp.application");
		// gc.webApp names the folder of the app that the shell shows.
		pb.environment().put("JAVA_OPTS", "-Dccs.test.report=" + reportFile.getPath() + " -Djava.io.tmpdir=" + tmp.getPath()
				+ " -Dgc.webApp=" + app.getPath());
		Process process = pb.redirectErrorStream(true).redirectOutput(new File(tmp, "shell.log")).start();
		if (!process.waitFor(3, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		Properties report = new Properties();
		try (InputStream in = new FileInputStream(reportFile)) {
			report.load(in);
		}
		assertEquals("com.ti.base.rcp.product", report.getProperty("product"));
		// The shell's own perspective, not the IDE's.
		assertEquals("com.ti.base.rcp.perspective", report.getProperty("perspective.active"));
	}
}
