package com.ti.uia.autostart.view;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * The welcome page template the bundle ships has the line that takes the autostart plug-in's
 * custom text.
 */
public class ASVPluginTest {

	@Test
	public void templateCarriesTheCustomTextMarker() throws Exception {
		boolean marker = false;
		// The template is read from the class path, so its folder must be there. A missing file
		// fails with a NullPointerException.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				ASVPlugin.class.getClassLoader().getResourceAsStream(ASVPlugin.HTML_TEMPLATE)))) {
			for (String line; (line = r.readLine()) != null;)
				marker |= line.contains("####");
		}
		assertTrue(marker);
	}
}
