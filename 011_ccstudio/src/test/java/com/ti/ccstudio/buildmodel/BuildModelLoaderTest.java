package com.ti.ccstudio.buildmodel;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.project.core.internal.InTheProgram;
import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The build model of the running program: the family's build definitions generated and loaded,
 * then the definitions of an installed tool generated from its option description.
 */
public class BuildModelLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void familyAndToolDefinitionsJoinTheManagedBuildModel() throws Throwable {
		InTheProgram.start();
		// The expected "4.1 MSP430 Compiler" joins the definition's version with the TOOLNAME that
		// compilerInstall writes into options.xml.
		File install = InTheProgram.compilerInstall(tmp.getRoot(), "4.1.2");

		// the family's project type with its TI and GNU tool types; the tool's definition for its
		// basic version, whose compiler comes from the option description
		assertEquals("MSP430; TI GNU; 4.1 MSP430 Compiler", Equinox.call("com.ti.ccstudio.project.core.tests.ModelScenarios", "buildModel", "MSP430",
				install.getPath(), "4.1.2"));
	}
}
