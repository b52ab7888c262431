package com.ti.dvt.profileanalysis;

import static org.junit.Assert.assertEquals;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.util.install.Install;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * For coverage data of a file, the coverage profile opens the coverage solution shipped in the
 * install folder's dvt/ and finds its line counts (headless, as under scripting).
 */
public class CoverageProfileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void coverageDataOpensTheShippedSolution() {
		System.setProperty("scripting", "true");
		System.setProperty("dirPath", tmp.getRoot().getPath());
		System.setProperty(Install.INSTALL_PROPERTY, new File("target/classes").getAbsolutePath());
		CoverageProfile profile = new CoverageProfile();
		IDECPUProfileMetaData metaData = new IDECPUProfileMetaData(null);
		metaData.setEnabled(true);
		metaData.setProfileDataFileName("run.pdat");
		profile.setProfileMetaData(metaData);

		Solution[] solutions = profile.getSolutions("run.pdat");
		assertEquals(1, solutions.length);
		assertEquals(1, profile.getDataBuffers(solutions[0]).length);
		profile.dispose();
	}
}
