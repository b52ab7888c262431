package com.ti.ccstudio.project.core.internal;

import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The project core in the running program (see {@link Equinox}), with the install it finds: the
 * target database of the target-setup bundle in ccs_base, the MSP430 device definitions of the
 * test bundle, and code generation tools that tests create.
 */
public final class InTheProgram {

	private InTheProgram() {
	}

	/** Starts the program once for the test run. */
	public static void start() throws Exception {
		// Set before the platform starts, so anything read from user.home resolves under
		// target/home.
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		// The plugin XML registers the relative repository location "devices". The database is
		// copied only when start returns true, so later calls in the same run reuse the first
		// copy.
		if (Equinox.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.cdt.core,"
				+ "org.eclipse.cdt.managedbuilder.core,com.ti.common.core,com.ti.common.project.core,com.ti.ccstudio.project.core",
				"<?xml version=\"1.0\"?><plugin><extension point=\"com.ti.ccstudio.project.core.deviceDefinitionContributions\">"
						+ "<xmlRepository location=\"devices\"/></extension></plugin>", null, null, true)) {
			// target/osgi serves as ccs_base, so files land in target/osgi/common/targetdb/.
			Path ccsBase = new File("target/osgi").getAbsoluteFile().toPath();
			// The targetdb resources must come from a jar. The cast fails if they are plain
			// folders on the class path, and getResource gives null if they are missing.
			JarURLConnection c = (JarURLConnection) Thread.currentThread().getContextClassLoader()
					.getResource("targetdb/devices").openConnection();
			try (JarFile jar = c.getJarFile()) {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					// Copies every file under targetdb/, not only devices, and keeps its path
					// within the jar.
					if (entry.getName().startsWith("targetdb/") && !entry.isDirectory()) {
						Path to = ccsBase.resolve("common").resolve(entry.getName());
						Files.createDirectories(to.getParent());
						try (InputStream in = jar.getInputStream(entry)) {
							// Files.copy throws FileAlreadyExistsException when the target exists,
							// so a second copy into the same folder fails.
							Files.copy(in, to);
						}
					}
				}
			}
		}
	}

	/**
	 * Creates an MSP430 code generation tool install as the discovery finds it: bin/cl430 answers
	 * its revision and writes the files it is asked for, and options.xml describes the compiler's
	 * and the linker's options.
	 *
	 * @return the install folder
	 */
	public static File compilerInstall(File parent, String version) throws Exception {
		// The folder is named msp430_<version>, for example msp430_4.1.2.
		File install = new File(parent, "msp430_" + version);
		File cl = new File(install, "bin/cl430");
		// The script writes its own arguments into its output file. "-osvc1_copy.out ./main.obj"
		// therefore writes that line to svc1_copy.out, and tests read back the exact command line.
		cl.getParentFile().mkdirs();
		// compiling writes the object file, linking the -o file
		Files.write(cl.toPath(), ("#!/bin/sh\n[ \"$1\" = --compiler_revision ] && echo " + version + " && exit 0\n"
				+ "for a; do case \"$a\" in -o*) out=\"${a#-o}\";; *.obj) [ -z \"$obj\" ] && obj=\"$a\";; esac; done\n"
				+ "echo \"$*\" > \"${out:-$obj}\"\n").getBytes(StandardCharsets.UTF_8));
		// setExecutable returns false where the file cannot be marked, failing here rather than at
		// discovery.
		assertTrue(cl.setExecutable(true));
		// The compiler gets --symdebug:dwarf with alias -g and --include_path with alias -I. The
		// linker gets --output_file with alias -o.
		Files.write(new File(install, "options.xml").toPath(), ("<?xml version=\"1.0\"?><TOOLS>\n"
				+ "<TOOL><TAG>Compiler</TAG><TOOLNAME>MSP430 Compiler</TOOLNAME><DEFINITIONS>"
				+ "<OPTION tag=\"SYMDEBUG\"><NAME>--symdebug:dwarf</NAME><ALIAS>-g</ALIAS><TIP>Debug</TIP><TYPE>gui</TYPE></OPTION>"
				+ "<OPTION tag=\"INCLUDE_PATH\"><NAME>--include_path</NAME><ALIAS>-I</ALIAS><TIP>Include</TIP><TYPE>gui</TYPE>"
				+ "<ARG><TYPE>STRING</TYPE><STATUS>required</STATUS><DESCRIPTION>dir</DESCRIPTION></ARG></OPTION>"
				+ "</DEFINITIONS><CATEGORY tag=\"GENERAL\"><NAME>General:</NAME><MEMBER>SYMDEBUG</MEMBER><MEMBER>INCLUDE_PATH</MEMBER></CATEGORY></TOOL>"
				+ "\n<TOOL><TAG>Linker</TAG><TOOLNAME>MSP430 Linker</TOOLNAME><DEFINITIONS>"
				+ "<OPTION tag=\"OUTPUT_FILE\"><NAME>--output_file</NAME><ALIAS>-o</ALIAS><TIP>Output</TIP><TYPE>gui</TYPE>"
				+ "<ARG><TYPE>STRING</TYPE><STATUS>required</STATUS><DESCRIPTION>file</DESCRIPTION></ARG></OPTION>"
				+ "</DEFINITIONS><CATEGORY tag=\"BASIC\"><NAME>Basic:</NAME><MEMBER>OUTPUT_FILE</MEMBER></CATEGORY></TOOL>"
				+ "\n</TOOLS>").getBytes(StandardCharsets.UTF_8));
		return install;
	}
}
