/*
 * Opens a saved solution after moving a labels file in beside it, and checks what ends up in its
 * label manager. One test writes a GsbLabelManager with java.beans.XMLEncoder and expects its
 * label back. The other writes XML by hand that adds a StringBuilder to the label list, and
 * expects no manager plus one recorded model exception. All tests run with the "scripting" system
 * property set.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.solution.GsbLabel;
import com.ti.dvt.datamodel.solution.GsbLabelManager;
import com.ti.dvt.datamodel.solution.Solution;

/**
 * A solution opens with the labels saved beside it, and without them when their file names a
 * class that labels are not made of. Headless, as under scripting.
 */
public class SolutionLabelsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The property is set once, before any Solution is built, and stays set for the rest of the
	 * JVM.
	 */
	@BeforeClass
	public static void headless() {
		System.setProperty("scripting", "true");
	}

	/**
	 * Files.move without REPLACE_EXISTING fails if demo.sol.gsb already exists, so the save must
	 * not write one. The reopened solution then finds the moved file beside demo.sol.
	 */
	private Solution open(File labels) throws Exception {
		Solution sol = new Solution();
		sol.init(new File(tmp.getRoot(), "demo").getPath());
		assertTrue(sol.save());
		Files.move(labels.toPath(), new File(tmp.getRoot(), "demo.sol.gsb").toPath());
		Solution reopened = new Solution();
		assertTrue(reopened.open(new File(tmp.getRoot(), "demo.sol").getPath()));
		return reopened;
	}

	@Test
	public void savedLabelsLoad() throws Exception {
		GsbLabelManager labels = new GsbLabelManager();
		GsbLabel label = new GsbLabel();
		label.setGsbLabelContents("note");
		labels.getGsbLabelList().add(label);
		File file = tmp.newFile("labels.xml");
		// The encoder writes the manager with its one label, and close flushes and ends the
		// document.
		XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file));
		encoder.writeObject(labels);
		encoder.close();

		Solution sol = open(file);

		assertEquals("note", sol.getGsbLabelManager().getGsbLabelList().get(0).getGsbLabelContents());
	}

	@Test
	public void labelsNamingAnotherClassAreNotLoaded() throws Exception {
		File file = tmp.newFile("labels.xml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java version=\"17\" class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"com.ti.dvt.datamodel.solution.GsbLabelManager\">\n  <void property=\"gsbLabelList\">\n"
				+ "   <void method=\"add\">\n    <object class=\"java.lang.StringBuilder\"/>\n   </void>\n  </void>\n"
				+ " </object>\n</java>\n").getBytes());

		Solution sol = open(file);

		// Opening still succeeds, but the manager is left null and one model exception is
		// recorded.
		assertNull(sol.getGsbLabelManager());
		assertEquals(1, sol.getGsbModelExceptionList().size());
	}
}
