/*
 * Checks the two stores without the plug-in running: a temporary configurations file is written
 * and read through ModelSystem, and an in-memory preference store backs a LaunchHistorySystem.
 */
package com.ti.dvt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * Profile configurations: they are read from the configurations file, and each debug task keeps
 * its own active one.
 */
public class ProfileConfigurationsTest {

	@Test
	public void eachTaskKeepsItsActiveConfiguration() throws Exception {
		File file = File.createTempFile("configurations", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("<configurations><configuration name=\"Cycles\" targetType=\"C64x+\"/>"
				+ "<configuration name=\"Coverage\"/></configurations>");
		writer.close();

		ArrayList<Model> models = new ModelSystem(file).getElements();
		assertEquals(2, models.size());
		assertEquals("Cycles", models.get(0).getName());
		assertEquals("C64x+", models.get(0).getTargetType());
		// Coverage has no targetType attribute, so its target type comes back null.
		assertNull(models.get(1).getTargetType());

		LaunchHistorySystem histories = new LaunchHistorySystem(new PreferenceStore());
		assertNull(histories.getHistory("Simulator/C64x+_0").getActive());
		histories.getHistory("Simulator/C64x+_0").changeActive("Cycles");
		assertEquals("Cycles", histories.getHistory("Simulator/C64x+_0").getActive());
		// Each history keys the store by its own task name, so activating Cycles for core 0 leaves
		// core 1 with none.
		assertNull(histories.getHistory("Simulator/C64x+_1").getActive());
	}
}
