/*
 * Writes a small legacy project file into a temporary folder and checks what fullParse reads from
 * it: name, project type, CPU family, configurations and sources in file order, and the compiler
 * options of each configuration.
 */
package com.ti.ccstudio.project.core.internal.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads a legacy project file, as the legacy project import does.
 */
public class PJTFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsSettingsSourcesAndToolOptionsPerConfiguration() throws Exception {
		File pjt = tmp.newFile("blink.pjt");
		// Only compiler sections are given, one per configuration. The Debug options contain
		// quoted paths with $(Proj_dir) and a backslash, so Debug is checked only for containing
		// -g, while Release must yield exactly the one item -o3.
		Files.write(pjt.toPath(), ("; Project File, Version 2.0\n"
				+ "\n[Project Settings]\nProjectDir=\"" + tmp.getRoot().getPath() + "/\"\nProjectType=Executable\n"
				+ "CPUFamily=TMS320C67XX\nTool=\"Compiler\"\nTool=\"Linker\"\nConfig=\"Debug\"\nConfig=\"Release\"\n"
				+ "\n[Source Files]\nSource=\"main.c\"\nSource=\"link.cmd\"\n"
				+ "\n[\"Compiler\" Settings: \"Debug\"]\nOptions=-g -fr\"$(Proj_dir)\\Debug\" -d\"_DEBUG\"\n"
				+ "\n[\"Compiler\" Settings: \"Release\"]\nOptions=-o3\n").getBytes(StandardCharsets.UTF_8));

		PJTFileParser parser = PJTFileParser.fullParse(pjt);

		// The file holds no name setting, so blink must come from the file name blink.pjt.
		assertEquals("blink", parser.getProjectName());
		assertEquals(PJTFileParser.PROJ_TYPE__EXECUTABLE, parser.getProjectType());
		assertEquals("TMS320C67XX", parser.getCPUFamily());
		assertEquals(Arrays.asList("Debug", "Release"), parser.getBuildConfigurationNames());
		assertEquals(Arrays.asList("main.c", "link.cmd"), parser.getProjectSources());
		assertEquals(Arrays.asList("-o3"), parser.getToolOptionSettings(PJTFileParser.TOOL__COMPILER, "Release"));
		assertTrue(parser.getToolOptionSettings(PJTFileParser.TOOL__COMPILER, "Debug").contains("-g"));
	}
}
