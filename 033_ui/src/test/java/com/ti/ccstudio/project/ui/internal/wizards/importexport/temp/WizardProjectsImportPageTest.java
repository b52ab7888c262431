package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project import wizard finds the projects under the chosen directory: a folder with a
 * .project file is a project, whose subfolders are not searched, and hidden folders are skipped.
 */
public class WizardProjectsImportPageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File project(String path) throws Exception {
		File dir = new File(tmp.getRoot(), path);
		dir.mkdirs();
		File f = new File(dir, ".project");
		f.createNewFile();
		return f;
	}

	@Test
	public void findsTheProjectsUnderTheDirectory() throws Exception {
		File a = project("examples/a");
		File b = project("b");
		project("b/nested");
		project(".hidden/c");
		new File(tmp.getRoot(), "examples/empty").mkdirs();

		List<File> found = new ArrayList<File>();
		WizardProjectsImportPage.collectProjectFiles(tmp.getRoot(), found);
		found.sort(null);
		List<File> expected = new ArrayList<File>();
		expected.add(b);
		expected.add(a);
		expected.sort(null);
		assertEquals(expected, found);
	}
}
