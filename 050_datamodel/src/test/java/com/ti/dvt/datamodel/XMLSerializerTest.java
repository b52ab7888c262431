/*
 * XMLSerializer is checked both ways: a label manager with one label is stored into memory and
 * read back, and a hand-written document whose only object is a StringBuilder must load as null
 * with its failure reported. The second argument of store and load is the error callback.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;

import com.ti.dvt.datamodel.core.XMLSerializer;
import com.ti.dvt.datamodel.solution.GsbLabel;
import com.ti.dvt.datamodel.solution.GsbLabelManager;

/**
 * XMLSerializer loads what it stored, and loads nothing from a file that names a class outside
 * the data model.
 */
public class XMLSerializerTest {

	@Test
	public void storedObjectLoads() {
		GsbLabelManager labels = new GsbLabelManager();
		GsbLabel label = new GsbLabel();
		label.setGsbLabelContents("note");
		labels.getGsbLabelList().add(label);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stored bytes stay in memory, so load reads exactly what store wrote, with no file in
		// between.
		XMLSerializer.store(labels, out, null);

		// The cast holds only if the decoded top-level object is a GsbLabelManager; any other type
		// fails the test with ClassCastException.
		GsbLabelManager loaded = (GsbLabelManager) XMLSerializer.load(new ByteArrayInputStream(out.toByteArray()), null);

		assertEquals("note", loaded.getGsbLabelList().get(0).getGsbLabelContents());
	}

	@Test
	public void fileNamingAnotherClassLoadsNothing() {
		// The document is well-formed decoder XML, so a failed load can only come from the class
		// it names, not from a parse error.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java version=\"17\" class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"java.lang.StringBuilder\">\n  <string>text</string>\n </object>\n</java>\n";
		ArrayList<Exception> reported = new ArrayList<Exception>();

		// reported::add collects each exception load hands to the callback, so the count below
		// proves the rejection was reported exactly once.
		Object loaded = XMLSerializer.load(new ByteArrayInputStream(xml.getBytes()), reported::add);

		assertNull(loaded);
		assertEquals(1, reported.size());
	}
}
