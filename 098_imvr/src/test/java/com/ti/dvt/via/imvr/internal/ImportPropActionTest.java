/*
 * Checks that importProperties reads back what XMLEncoder wrote and refuses a file that names a
 * class it does not allow.
 */
package com.ti.dvt.via.imvr.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.ui.views.core.ImageProp;
import com.ti.dvt.ui.views.core.YUVProp;

/**
 * Image properties import as XMLEncoder writes them, and not from a file that names another class.
 */
public class ImportPropActionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenPropertiesImport() throws Exception
	{
		ImageProp saved = new ImageProp();
		YUVProp yuv = new YUVProp();
		// A YUV delegate with non-default values, so that a default could not pass the checks by
		// chance.
		yuv.setLineCount(480);
		yuv.setResolution("4:2:0");
		// The angle brackets check that escaped text survives the pre-check and the decode.
		yuv.setFilename1("frame<1>.yuv");
		saved.setDelegateProp(yuv);
		saved.setTitle("Camera");
		// Any file name works, since only the content is checked.
		File file = new File(tmp.getRoot(), "camera.txt");
		try (XMLEncoder e = new XMLEncoder(new FileOutputStream(file)))
		{
			e.writeObject(saved);
		}
		ImageProp prop = new ImageProp();

		assertTrue(new ImportPropAction().importProperties(file.getPath(), prop));
		assertEquals("Camera", prop.getTitle());
		assertEquals(480, prop.getDelegateProp().getLineCount());
		assertEquals("4:2:0", ((YUVProp) prop.getDelegateProp()).getResolution());
		assertEquals("frame<1>.yuv", prop.getDelegateProp().getFilename1());
	}

	@Test
	public void fileNamingAnotherClassIsRefused() throws Exception
	{
		File file = tmp.newFile("other.txt");
		// The title is set to a ProcessBuilder; check rejects that class at its <object> element
		// with an IllegalArgumentException, which importProperties catches as a RuntimeException
		// and turns into false.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java version=\"17\" class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"com.ti.dvt.ui.views.core.ImageProp\">\n  <void property=\"title\">\n"
				+ "   <object class=\"java.lang.ProcessBuilder\">\n    <array class=\"java.lang.String\" length=\"0\"/>\n"
				+ "   </object>\n  </void>\n </object>\n</java>\n").getBytes());

		assertFalse(new ImportPropAction().importProperties(file.getPath(), new ImageProp()));
	}
}
