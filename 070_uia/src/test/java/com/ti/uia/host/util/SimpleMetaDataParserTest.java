/*
 * Lays out a Debug/configPkg/package/cfg folder in a temporary root and checks the metadata
 * lookups against it. getRtaMetaFile maps Debug/app.out to the app_pe66.rta.xml in that folder,
 * and gives null for a program path with no such folder. getUiaMetaFile gives null until
 * app_pe66.uia.xml exists beside the .rta.xml.
 */
package com.ti.uia.host.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A program's metadata files are found in its configPkg/package/cfg folder; the .uia.xml goes
 * with the .rta.xml of the same name.
 */
public class SimpleMetaDataParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsTheProgramsMetadataFiles() throws Exception {
		File cfg = tmp.newFolder("Debug", "configPkg", "package", "cfg");
		File rta = new File(cfg, "app_pe66.rta.xml");
		File uia = new File(cfg, "app_pe66.uia.xml");
		rta.createNewFile();
		// app.out is never created, so the lookup does not need the program file itself to exist.
		String out = new File(tmp.getRoot(), "Debug/app.out").getPath();

		assertEquals(rta.getPath(), SimpleMetaDataParser.getRtaMetaFile(out));
		assertNull(SimpleMetaDataParser.getUiaMetaFile(rta.getPath()));
		uia.createNewFile();
		assertEquals(uia.getPath(), SimpleMetaDataParser.getUiaMetaFile(rta.getPath()));
		assertNull(SimpleMetaDataParser.getRtaMetaFile(new File(tmp.getRoot(), "other.out").getPath()));
	}
}
