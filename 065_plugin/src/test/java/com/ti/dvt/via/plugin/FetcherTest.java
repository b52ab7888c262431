package com.ti.dvt.via.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.ui.views.core.AbstractImageProp;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.RGBProp;
import com.ti.dvt.ui.views.core.RGBm;

/**
 * An image read from a raw file: the fetcher reads the file's bytes as data words, and the RGB
 * model decodes them into pixels.
 */
public class FetcherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rawRgbFileBecomesPixels() throws Exception {
		File raw = tmp.newFile("image.raw");
		// 2 x 2 pixels, packed R, G, B bytes: red, green / blue, white
		Files.write(raw.toPath(), new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255 });
		RGBProp prop = new RGBProp();
		prop.setImageSource(AbstractImageProp.SOURCE_FILE);
		prop.setFilename1(raw.getPath());
		// The same value is passed below as the fetcher's read width.
		prop.setReadAs(8);
		prop.setPixelCountPerLine(2);
		prop.setLineCount(2);
		// Bytes per line: 2 pixels × 3 bytes = 6, with no padding.
		prop.setLineStride(6);

		Fetcher fetcher = new Fetcher();
		// Reads from offset 0 for stride × lines = 6 × 2 = 12 bytes, exactly the file's length.
		Fetcher.Request req = new Fetcher.Request(prop.getFilename1(), 0, prop.getReadAs(), prop.getLineStride() * prop.getLineCount());
		fetcher.addRequest(req);
		assertTrue(fetcher.runRequests(null, ImagePane.feedback(new NullProgressMonitor())));

		RGBm model = new RGBm(prop);
		model.setInput(req.buf);
		model.process();
		// getRgb takes column, then line, and returns opaque ARGB: 0xFFFF0000 is red.
		assertEquals(0xFFFF0000, model.getRgb(0, 0));
		assertEquals(0xFF00FF00, model.getRgb(1, 0));
		assertEquals(0xFF0000FF, model.getRgb(0, 1));
		assertEquals(0xFFFFFFFF, model.getRgb(1, 1));
	}
}
