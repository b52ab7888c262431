/*
 * Checks quickParse on a spec with one project and on a truncated XML file.
 */
package com.ti.ccstudio.project.core.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ti.ccstudio.project.core.internal.services.ProjectSpecParser.ProjectSpecDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectSpecParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void quickParseDescribesTheFirstProject() throws Exception {
		File spec = tmp.newFile("blink.projectspec");
		Files.write(spec.toPath(), ("<projectSpec><project name=\"blink\" title=\"Blink LED\" device=\"MSP430F5529\">"
				+ "<file path=\"main.c\"/></project></projectSpec>").getBytes(StandardCharsets.UTF_8));

		// The spec has no description attribute, so the descriptor holds an empty string. The
		// device id MSP430F5529 is non-empty, so isApplicableTo(null) is false.
		ProjectSpecDescriptor descriptor = new ProjectSpecParser(spec).quickParse();
		assertEquals("blink", descriptor.projectName);
		assertEquals("Blink LED", descriptor.title);
		assertEquals("", descriptor.description);
		assertFalse(descriptor.isApplicableTo(null));
	}

	@Test
	public void unreadableSpecHasNoDescriptor() throws Exception {
		File spec = tmp.newFile("broken.projectspec");
		Files.write(spec.toPath(), "<projectSpec>".getBytes(StandardCharsets.UTF_8));

		// The unclosed root makes the XML parse throw; quickParse catches the exception and
		// returns null instead of propagating it.
		assertNull(new ProjectSpecParser(spec).quickParse());
	}
}
