package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.project.ui.internal.wizards.project.NewCCSProjectWizardTest;
import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project import wizard finds the projects under the chosen directory: a folder with a
 * .project file is a project, whose subfolders are not searched, hidden folders are skipped and a
 * folder that a link leads back to is searched once; in the workbench, the folder typed into the
 * CCS Projects import page is searched when Enter is pressed, and its projects are imported.
 */
public class WizardProjectsImportPageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File project(String path) throws Exception {
		File dir = new File(tmp.getRoot(), path);
		dir.mkdirs();
		File f = new File(dir, ".project");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>" + dir.getName()
				+ "</name></projectDescription>").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void findsTheProjectsUnderTheDirectory() throws Exception {
		File a = project("examples/a");
		File b = project("b");
		// This is not found, because its parent b is already a project.
		project("b/nested");
		// This is not found, because it is under a hidden folder.
		project(".hidden/c");
		new File(tmp.getRoot(), "examples/empty").mkdirs();
		// The link leads back to the root, so the search goes round in a cycle. The shared set of
		// visited folders must end it.
		Files.createSymbolicLink(new File(tmp.getRoot(), "examples/empty/up").toPath(), tmp.getRoot().toPath());

		List<File> found = new ArrayList<File>();
		WizardProjectsImportPage.collectProjectFiles(tmp.getRoot(), found, new HashSet<File>(), new NullProgressMonitor());
		// Both lists are sorted, because the order of the search is not part of what is checked.
		found.sort(null);
		List<File> expected = new ArrayList<File>();
		expected.add(b);
		expected.add(a);
		expected.sort(null);
		assertEquals(expected, found);
	}

	@Test
	public void typedFolderIsSearchedOnEnterAndItsProjectsImport() throws Throwable {
		// The import scenario needs the workbench that this starts.
		NewCCSProjectWizardTest.startWithGcc();
		project("imported1");

		// No project is listed while the folder is typed, one is listed after Enter, the wizard
		// finishes, and the project is open.
		assertEquals("0, 1, true, true", Equinox.call("com.ti.ccstudio.project.ui.tests.ProjectWizardScenarios",
				"importProjects", tmp.getRoot().getAbsolutePath(), "imported1"));
	}
}
