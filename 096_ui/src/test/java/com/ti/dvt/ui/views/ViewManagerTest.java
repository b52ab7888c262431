/*
 * Checks that a view model written by ViewManager.save reads back through ViewManager.load with
 * the same view id and the data source and title of its first pane.
 */
package com.ti.dvt.ui.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.ViewModel;

/**
 * A solution's view model, with its views and their data sources, is saved and read back.
 */
public class ViewManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void viewModelSavesAndLoads() throws Exception {
		ViewManager manager = ViewManager.getDefault();
		ViewModel vm = (ViewModel) manager.createModel();
		// The id joins a view type and a secondary name with a colon.
		vm.addView("com.ti.dvt.ui.views.restorable.table:Records", "Records");
		vm.getConnectionMgr().connect("records", "com.ti.dvt.ui.views.restorable.table:Records");
		assertTrue(manager.save(vm, tmp.getRoot().getPath(), "demo.sol", false));

		ArrayList<Exception> errors = new ArrayList<Exception>();
		// Any read problem is collected in errors rather than thrown, so the test asserts the list
		// is empty.
		IViewModel loaded = manager.load(tmp.getRoot().getPath(), "demo.sol", null, true, false, errors);

		assertEquals(0, errors.size());
		assertArrayEquals(new String[] { "com.ti.dvt.ui.views.restorable.table:Records" }, loaded.getViewIDs());
		PaneProp prop = (PaneProp) loaded.getViewInfo("com.ti.dvt.ui.views.restorable.table:Records").getPaneInfo(0).getProperties();
		assertEquals("records", prop.getDataSource());
		// The pane title comes from the title given to addView.
		assertEquals("Records", prop.getTitle());
	}
}
