package com.ti.ccstudio.project.core.services;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.project.core.internal.InTheProgram;
import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The headless project services of the running program: a project created for a device of the
 * target database with a discovered compiler, modified, imported elsewhere and built there.
 */
public class ProjectServicesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void projectIsCreatedModifiedImportedAndBuilt() throws Throwable {
		InTheProgram.start();
		// The "tools" folder becomes the install's parent, which ServiceScenarios adds to the
		// discovery path.
		File install = InTheProgram.compilerInstall(tmp.newFolder("tools"), "4.1.2");

		// The expected build line shows -g in its long form --symdebug:dwarf and the output named
		// after the copy, svc1_copy.out. The "Note" entries are the creation's messages.
		String result = (String) Equinox.call("com.ti.ccstudio.project.core.tests.ServiceScenarios",
				"createModifyImportBuild", "svc1", "MSP430.MSP430F5529", install.getPath(), "4.1.2",
				tmp.newFolder("copy").getPath());

		// no errors; the copy is linked by the discovered compiler with the option set by the
		// modification
		assertEquals("create:Note: Defaulting to: No output type, executable;"
				+ "Note: Defaulting to: No endianness, little; modify: import:svc1_copy "
				+ "build:--symdebug:dwarf -z -osvc1_copy.out ./main.obj", result);
	}
}
