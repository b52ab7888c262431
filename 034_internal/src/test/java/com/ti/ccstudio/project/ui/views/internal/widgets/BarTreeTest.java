package com.ti.ccstudio.project.ui.views.internal.widgets;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tree of the Memory Allocation view: a memory range whose size is not given takes the sum of
 * its sections, and the input files of a section show their sizes, shortened from 100000 up.
 */
public class BarTreeTest {

	private Shell shell;
	private Locale locale;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		// Sizes are formatted with grouping separators, so the locale is fixed to US to get
		// "2,500k" and "99,999". The previous default is restored in tearDown.
		Locale.setDefault(Locale.US);
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		shell.dispose();
		Locale.setDefault(locale);
	}

	@Test
	public void rangeSumsItsSectionsAndFilesShowShortenedSizes() {
		BarTree tree = new BarTree(shell);
		TreeItem flash = tree.addItem("FLASH", 0, 4000000);
		TreeItem text = tree.addItem(".text", 3000000, flash);
		tree.addItem(".const", 200, flash);
		// 3000000 + 200 = 3000200, the sum of the two sections.
		assertEquals(3000200L, flash.getData("DERIVED_SIZE"));

		TreeItem obj = tree.addItem("main.obj", 2500000, text);
		// 99999 is just below 100000, so it is shown in full, while 2500000 shows as "2,500k".
		TreeItem small = tree.addItem("isr.obj", 99999, text);
		assertEquals("2,500k", obj.getText(1));
		assertEquals("99,999", small.getText(1));
		// a section with its own size keeps it
		assertEquals(3000000L, text.getData("SIZE"));
		assertEquals(null, text.getData("DERIVED_SIZE"));
	}
}
