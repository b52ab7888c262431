package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The Expressions view's Export writes the watch expressions to a file; Import adds those of a
 * file that are not there yet.
 */
public class ExportImportTest {

	@BeforeClass
	public static void startPlatform() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void exportedExpressionsComeBackOnImport() throws Throwable {
		// The exported XML with whitespace between tags removed, then the expressions after the
		// import: "counter" comes back after "main", which stayed.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExportImportMemento.1>"
				+ "<VarMeta IMemento.internal.id=\"counter\"/><VarMeta IMemento.internal.id=\"main\"/></ExportImportMemento.1>"
				+ " -> main,counter", InPlatform.call("com.ti.ccstudio.leru.tests.ExpressionScenarios", "exportImport"));
	}
}
