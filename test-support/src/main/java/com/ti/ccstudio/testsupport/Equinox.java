package com.ti.ccstudio.testsupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs test scenarios inside Equinox, as the program runs: every bundle of the test class path,
 * the part's bundle (its manifest, plugin.xml and classes) and a test bundle (the test classes
 * with a plugin.xml of test contributions) are installed; a scenario is a static method of a
 * test class, called in the test bundle. The parts' tests reach it through their InPlatform.
 */
public final class Equinox {

	private static BundleContext context;
	private static Bundle testBundle;

	private Equinox() {
	}

	/**
	 * Starts the platform once for the test run, in the part's module folder.
	 *
	 * @param requires the bundles the test bundle requires
	 * @param testPluginXml the test bundle's plugin.xml, or null
	 * @param application the application of the test bundle the platform is set to run, or null
	 * @param product the product the platform runs, or null
	 * @param debugServer whether the debug server gets a folder of its own (ccs.debugServerDir)
	 * @return false if the platform was running already
	 */
	public static synchronized boolean start(String requires, String testPluginXml, String application, String product,
			boolean debugServer) throws Exception {
		if (context != null) {
			return false;
		}
		Path module = new File(".").getAbsoluteFile().toPath().normalize();
		Path osgi = module.resolve("target/osgi");
		// Clears any earlier run's links, copies and configuration, so only this run's bundles are
		// installed.
		delete(osgi);
		Manifest manifest;
		try (InputStream in = new FileInputStream(module.resolve("META-INF/MANIFEST.MF").toFile())) {
			manifest = new Manifest(in);
		}
		// The attribute may carry directives, so only the name before the first ';' is kept:
		// "com.a.b;singleton:=true" gives "com.a.b".
		String bsn = manifest.getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];

		// the bundles as the program configures them (product/src/launcher/Configure.java wraps
		// the jars that are no bundles), from the jars of the test class path
		Path plugins = osgi.resolve("plugins");
		Files.createDirectories(plugins);
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path jar = new File(entry).toPath();
			// A second jar with the same file name is skipped, because creating a link that
			// already exists throws; the first on the class path wins.
			if (entry.endsWith(".jar") && !Files.exists(plugins.resolve(jar.getFileName()))) {
				Files.createSymbolicLink(plugins.resolve(jar.getFileName()), jar.toAbsolutePath());
			}
		}
		Path configure = module.resolveSibling("product/src/launcher/Configure.java");
		// Runs Configure.java as a source-file program on the osgi folder; it writes
		// configuration/config.ini, which is read below.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", configure.toString(), osgi.toString())
				.redirectErrorStream(true).redirectOutput(osgi.resolve("configure.log").toFile()).start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("Configure failed");
		}
		Properties ini = new Properties();
		try (InputStream in = new FileInputStream(osgi.resolve("configuration/config.ini").toFile())) {
			ini.load(in);
		}
		// Keeps config.ini's order, with this part's bundle and its test bundle last.
		Map<String, String> bundles = new LinkedHashMap<String, String>();
		for (String b : ini.getProperty("osgi.bundles").split(",")) {
			String url = b.trim();
			// This part's own jar, named after the module folder plus '-', is replaced by its
			// classes folder.
			if (url.contains("/" + module.getFileName() + "-")) {
				continue; // this part: from its classes below
			}
			bundles.put(url, url);
		}
		Path own = osgi.resolve("bundles/" + bsn);
		copy(module.resolve("target/classes"), own);
		Files.createDirectories(own.resolve("META-INF"));
		Files.copy(module.resolve("META-INF/MANIFEST.MF"), own.resolve("META-INF/MANIFEST.MF"));
		if (Files.exists(module.resolve("plugin.xml"))) {
			Files.copy(module.resolve("plugin.xml"), own.resolve("plugin.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		// A reference: URL makes Equinox use the folder in place rather than copying it.
		bundles.put(bsn, "reference:" + own.toUri());

		Path tests = osgi.resolve("bundles/" + bsn + ".tests");
		copy(module.resolve("target/test-classes"), tests);
		Manifest tm = new Manifest();
		Attributes a = tm.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", bsn + ".tests;singleton:=true");
		a.putValue("Bundle-Version", "1.0.0");
		// requires is a comma-separated list of bundle names.
		a.putValue("Require-Bundle", bsn + ",test-support," + requires);
		Files.createDirectories(tests.resolve("META-INF"));
		try (FileOutputStream out = new FileOutputStream(tests.resolve("META-INF/MANIFEST.MF").toFile())) {
			tm.write(out);
		}
		if (testPluginXml != null) {
			Files.write(tests.resolve("plugin.xml"), testPluginXml.getBytes("UTF-8"));
		}
		bundles.put(bsn + ".tests", "reference:" + tests.toUri());

		String list = String.join(",", bundles.values());
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.bundles", list);
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.configuration.area", osgi.resolve("run").toUri().toString());
		props.put("osgi.instance.area", osgi.resolve("workspace").toUri().toString());
		props.put("osgi.install.area", osgi.resolve("install").toUri().toString());
		props.put("osgi.noShutdown", "true");
		if (application != null) {
			props.put("eclipse.application", application);
		} else {
			props.put("eclipse.ignoreApp", "true");
		}
		if (product != null) {
			props.put("eclipse.product", product);
		}
		// Lets bundle class loaders fall back to the boot class loader for classes they do not
		// import.
		props.put("osgi.compatibility.bootdelegation", "true");
		// Drops state cached in the run area from earlier starts.
		props.put("osgi.clean", "true");
		if (debugServer) {
			Files.createDirectories(osgi.resolve("DebugServer"));
			// Set before startup so that bundles read it when they start.
			System.setProperty("ccs.debugServerDir", osgi.resolve("DebugServer").toString());
		}
		// Must come before startup, which reads these properties.
		EclipseStarter.setInitialProperties(props);
		context = EclipseStarter.startup(new String[0], null);
		// If no bundle has this name, testBundle stays null and the start call below throws.
		for (Bundle b : context.getBundles()) {
			if (b.getSymbolicName().equals(bsn + ".tests")) {
				testBundle = b;
			}
		}
		testBundle.start();
		return true;
	}

	/**
	 * Runs the platform's application (the test bundle's workbench) on a thread of its own and
	 * returns once the static isRunning() of the application's class says it is up.
	 */
	public static void runWorkbench(String applicationClass) throws Throwable {
		// EclipseStarter.run blocks until the application ends, so it gets its own thread. It is a
		// daemon so it does not keep the JVM alive.
		Thread ui = new Thread(new Runnable() {
			public void run() {
				try {
					EclipseStarter.run(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "workbench");
		ui.setDaemon(true);
		ui.start();
		// Waits up to 120000 ms (two minutes), polling every 200 ms. It fails early if the
		// workbench thread has died.
		long end = System.currentTimeMillis() + 120000;
		while (!Boolean.TRUE.equals(call(applicationClass, "isRunning"))) {
			if (System.currentTimeMillis() > end || !ui.isAlive()) {
				throw new IllegalStateException("The workbench did not start");
			}
			Thread.sleep(200);
		}
	}

	/**
	 * @return a target configuration file of the given configurations
	 */
	public static String targetConfig(String configurations) throws IOException {
		File ccxml = File.createTempFile("board", ".ccxml");
		ccxml.deleteOnExit();
		// The configurations are inserted as raw XML, not escaped.
		Files.write(ccxml.toPath(), ("<configurations>" + configurations + "</configurations>").getBytes("UTF-8"));
		return ccxml.getPath();
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		// Needs a prior start; loading through the test bundle gives the class that bundle's class
		// space.
		Class<?> c = testBundle.loadClass(className);
		for (Method m : c.getMethods()) {
			// The first public method with this name and argument count is taken, without checking
			// argument types. An instance method fails, as there is no target.
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					// Unwraps the exception so the scenario's own exception reaches the test.
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(className + "." + method);
	}

	private static void copy(Path from, Path to) throws IOException {
		Files.createDirectories(to);
		// A missing source still leaves an empty target folder.
		if (!Files.exists(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> files = Files.walk(dir)) {
			// Reverse order deletes children before their folders. Files.walk does not follow
			// links, so the linked jars lose only their links.
			for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}
}
