/*
 * Round-trips three kinds of solution files: the data model, the user actions, and the view model.
 * Each pair of tests first saves with the program's own method and expects a load to return an
 * object. It then writes XML by hand that puts a java.lang.StringBuilder where a model part
 * belongs, and expects the load to return null. The file helper supplies the java.beans XMLDecoder
 * document wrapper, so each test writes only the object element.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.SolutionUserAction;
import com.ti.dvt.datamodel.ui.views.ModelLoader;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.PaneInfo;
import com.ti.dvt.ui.views.core.ViewModel;

/**
 * The data model and user action files of a solution load as the program saves them, and not
 * when they name a class that these files are not made of.
 */
public class SolutionFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * newFile fails if the name already exists. Each test writes at most one such file.
	 */
	private File file(String name, String body) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java version=\"17\" class=\"java.beans.XMLDecoder\">\n"
				+ body + "</java>\n").getBytes());
		return file;
	}

	@Test
	public void savedDataModelLoads() throws Exception {
		DataModel dm = new DataModel();
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("records");
		dm.addProcessor(buffer);
		dm.connectOutput(reader.getOutput(0), buffer.getInput(0));
		File file = new File(tmp.getRoot(), "demo.sol.dm");
		// The model holds one reader connected to one buffer named "records".
		dm.store(file.getPath(), null);

		DataModel loaded = DataModel.load(file.getPath(), null);

		// The connection must survive the round trip: the reader's output 0 must still lead to the
		// processor named "records".
		assertEquals("records", loaded.findProcessorByName("reader").getOutput(0).getInput().getDataProcessor().getName());
	}

	@Test
	public void dataModelNamingAnotherClassIsNotLoaded() throws Exception {
		File file = file("demo.sol.dm", " <object class=\"com.ti.dvt.datamodel.core.DataModel\">\n  <void method=\"addSource\">\n"
				+ "   <object class=\"java.lang.StringBuilder\"/>\n  </void>\n </object>\n");

		// The failure must come back as a null result, not as a thrown exception.
		assertNull(DataModel.load(file.getPath(), null));
	}

	@Test
	public void savedUserActionsLoad() throws Exception {
		File file = new File(tmp.getRoot(), "demo.sol.act");
		new SolutionUserAction().store(file.getPath());

		assertNotNull(SolutionUserAction.load(file.getPath()));
	}

	@Test
	public void userActionsNamingAnotherClassAreNotLoaded() throws Exception {
		File file = file("demo.sol.act", " <object class=\"com.ti.dvt.datamodel.solution.SolutionUserAction\">\n"
				+ "  <void property=\"subroutines\">\n   <void method=\"add\">\n    <object class=\"java.lang.StringBuilder\"/>\n"
				+ "   </void>\n  </void>\n </object>\n");

		assertNull(SolutionUserAction.load(file.getPath()));
	}

	@Test
	public void savedViewModelLoads() throws Exception {
		ViewModel vm = new ViewModel();
		vm.addView("com.ti.dvt.ui.views.restorable.table:Coverage", "Coverage").getPanes().add(new PaneInfo());
		// The save uses the temporary folder and the base name "demo.sol", and the load below uses
		// the same pair.
		ViewManager.getDefault().save(vm, tmp.getRoot().getPath(), "demo.sol", false);

		assertNotNull(new ModelLoader().load(tmp.getRoot().getPath(), "demo.sol", null, true, true, null));
	}

	@Test
	public void viewModelNamingAnotherClassIsNotLoaded() throws Exception {
		// The .vmd name lets ModelLoader.load with base "demo.sol" pick up this hand-written file.
		file("demo.sol.vmd", " <object class=\"com.ti.dvt.ui.views.core.ViewModel\">\n  <void property=\"views\">\n"
				+ "   <void method=\"add\">\n    <object class=\"java.lang.StringBuilder\"/>\n   </void>\n  </void>\n </object>\n");

		assertNull(new ModelLoader().load(tmp.getRoot().getPath(), "demo.sol", null, true, true, null));
	}
}
