package com.ti.ccstudio.apps.internal.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * runScript: the command line is parsed as the application's start does, then the script runs through
 * Rhino on the runner thread while this thread waits for the end signal.
 */
public class RunScriptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsAJavaScriptFileWithItsArguments() throws Exception {
		File script = tmp.newFile("write.js");
		Files.write(script.toPath(), ("var w = new java.io.FileWriter(arguments[0]);"
				+ "w.write(arguments[1] + ':' + arguments.length); w.close();").getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out dir.txt");

		RunScript app = new RunScript();
		Method m = BaseHeadlessApp.class.getDeclaredMethod("parseArguments", String[].class, File.class);
		m.setAccessible(true);
		assertTrue((Boolean) m.invoke(app, new String[] { "-ccs.script", script.getPath(),
				"-ccs.rhinoArgs", "\"" + out.getPath() + "\"  hello" }, null));
		assertTrue(app.processArguments());
		app.doRun();

		assertEquals("hello:2", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}
}
