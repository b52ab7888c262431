/*
 * Checks two things about the C6000 tool type. First, it recognizes an install from the revision
 * that the compiler script prints. Second, a family built with a versioned name pattern names its
 * compiler differently for two tool versions. Both tests reach ISAFamily's private createInstance
 * through reflection. The tool type is built once for the class, while each test writes its own
 * install into a temporary folder.
 */
package com.ti.ccstudio.buildmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Recognizes an installed code generation tool from the revision its compiler reports.
 */
public class CodegenToolTypeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static CodegenToolType toolType;

	/**
	 * Runs once before all tests, so both tests share one tool type; it is given the TI tool
	 * chain, which the first test expects to find on the recognized version.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		Method createFamily = ISAFamily.class.getDeclaredMethod("createInstance", String.class, String.class,
				String.class, String.class, Set.class);
		createFamily.setAccessible(true);
		ISAFamily family = (ISAFamily) createFamily.invoke(null, "C6000", "C6000", "%6x", null, null);
		toolType = new CodegenToolType("com.ti.ccstudio.C6000", "C6000", family, ICommonTypes.ToolChain.TI,
				"C6000_CG_ROOT") {
		};
	}

	/** A tool folder whose compiler answers the given revision. */
	private File install(String revision) throws Exception {
		// The script prints the revision only when its first argument is --compiler_revision and
		// prints nothing otherwise. The returned root is tmp/cgt, the parent of bin. Because
		// newFolder fails on an existing folder, install can be called only once per test.
		File bin = tmp.newFolder("cgt", "bin");
		File cl = new File(bin, "cl6x");
		Files.write(cl.toPath(), ("#!/bin/sh\n[ \"$1\" = --compiler_revision ] && echo " + revision + "\n")
				.getBytes(StandardCharsets.UTF_8));
		// setExecutable returns false where execute bits cannot be set; the assert stops the test
		// here instead of failing later at recognition.
		assertTrue(cl.setExecutable(true));
		return bin.getParentFile();
	}

	@Test
	public void recognizesTheToolFromItsCompilerRevision() throws Exception {
		// The install root is passed, not bin; for a script answering 7.4.2 the result equals
		// parseVersion("7.4.2") and carries the type's TI tool chain.
		Version version = toolType.testForRecognizedToolVersion(Path.fromOSString(install("7.4.2").getPath()));

		assertEquals(Version.parseVersion("7.4.2"), version);
		assertEquals(ICommonTypes.ToolChain.TI, version.toolChain);
	}

	@Test
	public void familyNamesItsCompilerByToolVersion() throws Exception {
		Method createFamily = ISAFamily.class.getDeclaredMethod("createInstance", String.class, String.class,
				String.class, String.class, Set.class);
		createFamily.setAccessible(true);
		// Built like the family in setUp but with its own name pattern; the asserts below show cl
		// becoming cl470 for 4.9.1 and armcl for 5.0.0.
		ISAFamily family = (ISAFamily) createFamily.invoke(null, "TMS470", "ARM", "%470,arm%:5.0", null, null);

		assertEquals("cl470", family.getBuildToolName("cl", Version.parseVersion("4.9.1")));
		assertEquals("armcl", family.getBuildToolName("cl", Version.parseVersion("5.0.0")));
	}
}
