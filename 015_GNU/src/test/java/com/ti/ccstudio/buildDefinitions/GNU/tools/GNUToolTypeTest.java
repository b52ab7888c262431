/*
 * Checks that a GNU tool type recognizes a tools folder made from this machine's own gcc and ar,
 * linked into a temporary bin folder under the target-prefixed names that gcc -dumpmachine prints.
 * The family for the tool type comes from a private ISAFamily factory method reached by
 * reflection. Both tests are skipped through Assume when gcc prints no machine triple. One test
 * expects a version that carries the GNU tool-chain, the gcc version and the prefix. The other
 * expects no version when the family is MSP430.
 */
package com.ti.ccstudio.buildDefinitions.GNU.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Finds the gcc of this machine as a GNU tool-chain install of an ISA family named after the
 * machine's architecture.
 */
public class GNUToolTypeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Starts the command with stderr merged into stdout, keeps only the first output line,
	 * trimmed, and then waits for exit. With no output it returns "", which makes the tests skip.
	 */
	private static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = r.readLine();
		p.waitFor();
		return line != null ? line.trim() : "";
	}

	private static ISAFamily family(String id) throws Exception {
		Method m = ISAFamily.class.getDeclaredMethod("createInstance", String.class, String.class, String.class,
				String.class, Set.class);
		m.setAccessible(true);
		return (ISAFamily) m.invoke(null, id, id, "%", null, null);
	}

	/** A tool folder whose bin holds the machine's gcc and ar under the target's prefix. */
	private File installFolder(String prefix) throws Exception {
		File bin = tmp.newFolder("gnu", "bin");
		// The links are named prefix plus gcc and ar, e.g. x86_64-linux-gnu-gcc for the machine
		// x86_64-linux-gnu. The folder returned is the parent of bin, tmp/gnu, the folder the tool
		// type is asked about.
		Files.createSymbolicLink(new File(bin, prefix + "gcc").toPath(), new File(run("which", "gcc")).toPath());
		Files.createSymbolicLink(new File(bin, prefix + "ar").toPath(), new File(run("which", "ar")).toPath());
		return bin.getParentFile();
	}

	@Test
	public void findsTheGccOfThisMachine() throws Exception {
		String machine = run("gcc", "-dumpmachine");
		Assume.assumeTrue(machine.length() > 0);
		// The architecture is the text before the first '-' of the triple, e.g. x86_64 from
		// x86_64-linux-gnu. For a triple without '-', indexOf gives -1 and substring throws.
		String arch = machine.substring(0, machine.indexOf('-'));
		File install = installFolder(machine + '-');

		GNUToolFactory factory = new GNUToolFactory();
		GNUToolType toolType = (GNUToolType) factory.createToolType(family(arch), ICommonTypes.ToolChain.GNU);
		Version version = toolType.testForRecognizedToolVersion(Path.fromOSString(install.getPath()));

		assertNotNull(version);
		assertEquals(ICommonTypes.ToolChain.GNU, version.toolChain);
		assertTrue(version.toDisplayString(false).startsWith(run("gcc", "-dumpversion")));
		assertEquals(machine + '-', version.properties.get(GNUToolType.PROP__TOOL_PREFIX));
		assertTrue(factory.createToolDefinition(version, toolType) instanceof GNUToolDefinition);
	}

	@Test
	public void rejectsAnInstallWhosePrefixNamesAnotherFamily() throws Exception {
		String machine = run("gcc", "-dumpmachine");
		Assume.assumeTrue(machine.length() > 0);
		File install = installFolder(machine + '-');

		GNUToolType toolType = new GNUToolType(family("MSP430"));
		assertNull(toolType.testForRecognizedToolVersion(Path.fromOSString(install.getPath())));
	}
}
