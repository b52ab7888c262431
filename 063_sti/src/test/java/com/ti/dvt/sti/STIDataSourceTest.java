package com.ti.dvt.sti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.DataModel;

/**
 * A data model naming an STI source loads on a host without the STI libraries: the source's own
 * load of the native libraries fails, the failure reaches the model's exception listener, and
 * the rest of the model is kept.
 */
public class STIDataSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void modelLoadsWithoutNativeLibrary() throws Exception {
		File dm = tmp.newFile("sti.sol.dm");
		// This is an XMLDecoder document of a model with two sources: the OMAP3430 STI source and
		// a CSV reader.
		Files.write(dm.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<java class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"com.ti.dvt.datamodel.core.DataModel\">\n"
				+ "  <void method=\"addSource\">\n"
				+ "   <object class=\"com.ti.dvt.sti.STIDataSource$OMAP3430\">\n"
				+ "    <void property=\"name\"><string>sti</string></void>\n"
				+ "   </object>\n"
				+ "  </void>\n"
				+ "  <void method=\"addSource\">\n"
				+ "   <object class=\"com.ti.dvt.datamodel.core.CSVFileReader\">\n"
				+ "    <void property=\"name\"><string>csv</string></void>\n"
				+ "   </object>\n"
				+ "  </void>\n"
				+ " </object>\n"
				+ "</java>\n").getBytes());

		ArrayList<Exception> errors = new ArrayList<Exception>();
		// Load failures go to the listener instead of ending the load.
		DataModel model = DataModel.load(dm.getPath(), errors::add);

		assertNotNull(model.findProcessorByName("csv"));
		// The STI source whose construction failed is left out, while the CSV reader is kept.
		assertNull(model.findProcessorByName("sti"));
		// The innermost cause must be the native library link failure.
		Throwable cause = errors.get(0);
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		assertEquals(UnsatisfiedLinkError.class, cause.getClass());
	}
}
