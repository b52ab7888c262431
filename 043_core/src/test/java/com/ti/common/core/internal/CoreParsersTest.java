/*
 * Tests the JavaScript doc parser and the external reference parser against files written to the
 * temporary folder: doc comments keyed by function or var name, a reference file's single-valued
 * keys, and the choice among reference files kept in a user folder and a global folder.
 */
package com.ti.common.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.osgi.framework.Version;

import com.ti.common.core.CoreUtils;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;

public class CoreParsersTest {

	@Test
	public void docParserReadsFunctionTags() throws Exception {
		File js = File.createTempFile("doc", ".js");
		Files.writeString(js.toPath(), "/**\n * Adds two numbers.\n * @param a first\n * @param b second\n"
				+ " * @return the sum\n */\nfunction add(a, b) {\n\treturn a + b;\n}\n");
		HashMap<String, DocNode> nodes = new JavaScriptDocParser().parse(js.getPath());
		// Functions are keyed by their name and parameter list with the spaces removed, so add(a,
		// b) in the source is looked up as add(a,b).
		DocNode add = nodes.get("add(a,b)");
		assertEquals(2, add.getArguments().length);
		assertEquals("a", add.getArguments()[0].getName());
		assertEquals("the sum", add.getReturnValue());
		// A path with no file behind it gives null, not an empty map.
		assertNull(new JavaScriptDocParser().parse(js.getPath() + ".missing"));
	}

	@Test
	public void docParserReadsAVarAssignedAWrappedFunction() throws Exception {
		File js = File.createTempFile("doc", ".js");
		Files.writeString(js.toPath(), "/**\n * Doubles a number.\n */\nvar twice = wrap(function (n) { return 2 * n; });\n");
		HashMap<String, DocNode> nodes = new JavaScriptDocParser().parse(js.getPath());
		// A var assigned a call that wraps a function is keyed by the var's name alone; the
		// failure message lists the keys that were found.
		assertTrue(nodes.keySet().toString(), nodes.containsKey("twice"));
	}

	@Test
	public void referenceFileKeepsFirstSingleValuedKey() throws Exception {
		File ref = File.createTempFile("ref", ".txt");
		Files.writeString(ref.toPath(), "path=a=b\npath=/opt/tools\npath=/other\n");
		// The line path=a=b holds a second equals sign and is expected to be passed over; of the
		// two single-valued lines, the first wins over /other.
		assertEquals("/opt/tools", ExternalReferenceParser.getReferenceFilePropertyValue(ref, "path"));
	}

	@Test
	public void referenceFilesKeepTheLatestVersionOfAProductAcrossDirectories() throws Exception {
		File user = Files.createTempDirectory("home").toFile();
		File allUsers = Files.createTempDirectory("global").toFile();
		// Both files name product tools with qualifier a: version 1.0.0 sits under the user
		// folder's ti subfolder, 2.0.0 directly under the global folder, and each gives the user
		// folder as its path.
		File older = new File(user, "ti/" + ExternalReferenceParser.CCS_REF_DIR_NAME + "/tools_1_0_0_a");
		File newer = new File(allUsers, ExternalReferenceParser.CCS_REF_DIR_NAME + "/tools_2_0_0_a");
		for (File ref : new File[] { older, newer }) {
			ref.getParentFile().mkdirs();
			Files.writeString(ref.toPath(), "path=" + user.getPath() + "\n");
		}
		String home = System.getProperty("user.home");
		String tmp = System.getProperty("java.io.tmpdir");
		try {
			try {
				CoreUtils.instance();
			} catch (RuntimeException e) {
				// outside the platform the first call finds no install folder, and none is looked for again
			}
			// the global file folder is the temp folder when no provider is installed
			System.setProperty("user.home", user.getPath());
			System.setProperty("java.io.tmpdir", allUsers.getPath());
			// Only the 2.0.0 file is expected back, the 1.0.0 file of the same product from the
			// other folder being dropped as older.
			assertEquals("[" + newer + "]", Arrays.toString(ExternalReferenceParser.getReferenceFiles(new Version(12, 0, 0))));
		} finally {
			// The real folders are put back even when the assertion fails, so later tests see the
			// normal home and temp folders.
			System.setProperty("user.home", home);
			System.setProperty("java.io.tmpdir", tmp);
		}
	}
}
