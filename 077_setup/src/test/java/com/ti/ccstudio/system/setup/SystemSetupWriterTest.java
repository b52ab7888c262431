/*
 * Tests SystemSetupWriter against the target database in the test resources, with a temporary
 * folder as the user directory. They cover reading boards, their included devices and device
 * properties, CPUs filtered by ISA, the connections that suit a board, the error for a missing
 * file, and a generated configuration that keeps its device when its connection is replaced. Each
 * test builds its own writer through database(), so cached lists do not carry from one test to the
 * next.
 */
package com.ti.ccstudio.system.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemSetupWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SystemSetupWriter database() throws Exception {
		// The devices resource folder is found and its parent taken as the install directory, so
		// the writer sees the devices, boards and connections folders side by side.
		File db = new File(SystemSetupWriterTest.class.getResource("/targetdb/devices").toURI()).getParentFile();
		return new SystemSetupWriter(db.getPath(), tmp.getRoot().getPath());
	}

	@Test
	public void readsBoardsDevicesCpusAndTheirConnections() throws Exception {
		SystemSetupWriter ssw = database();

		// getItems sorts the files by name, so the first board is the same on every run.
		SetupItem board = ssw.getListOfBoards().getComponents().get(0);
		IFlatSystemSetupFile flatBoard = ssw.openFlatSystemSetupFile(board.fileName);
		assertTrue(flatBoard.isBoard());
		SetupItem device = ssw.findDevice(flatBoard.getIncludedDeviceFileNames().get(0));
		assertEquals("MSP430F5529", device.name);
		assertEquals("160", flatBoard.getDeviceProperties(device.fileName).get("HeapDefaultSize"));

		ArrayList<Cpu> cpus = ssw.getListOfCpus(board.fileName, true);
		assertEquals(1, ssw.filterListOfCpus(cpus, "msp430", null).size());

		List<String> connections = new ArrayList<String>();
		for (SetupItem c : ssw.getFilteredListOfConnections(board)) {
			connections.add(c.name);
		}
		// Connections keep the database's file order. A connection is listed only if it names no
		// ISA or names an ISA of one of the board's CPUs.
		assertEquals("[Simulator, TI MSP430 USB1]", connections.toString());

		// A plain file name misses the first pass of find, which compares absolute names, and is
		// matched in its second pass on the simple file name.
		SetupItem am335x = ssw.findDevice("AM335x.xml");
		assertEquals(2, ssw.filterListOfCpus(ssw.getListOfCpus(am335x.fileName, false), "PRU", null).size());
	}

	@Test(expected = HardwareDbException.class)
	public void missingFileIsADatabaseError() throws Exception {
		database().openFlatSystemSetupFile(new File(tmp.getRoot(), "none.xml").getPath());
	}

	@Test
	public void targetConfigurationKeepsItsBoardWhenTheConnectionChanges() throws Exception {
		SystemSetupWriter ssw = database();
		SetupItem device = ssw.findDevice("TMS320C6748.xml");
		File ccxml = new File(tmp.getRoot(), DefaultSystemSetupGenerator.composeDefaultTargetConfigurationFileName(device));
		DefaultSystemSetupGenerator.createSystemSetup(ccxml, ssw.findConnection("Simulator.xml"), device);

		SystemSetupEditor sse = new SystemSetupEditor();
		sse.setInstallDirectory(ssw.getInstallDirectory());
		InputStream is = new FileInputStream(ccxml);
		try {
			sse.load(is, ccxml.getPath());
		} finally {
			is.close();
		}
		assertEquals("Simulator", sse.getConnection().name);
		// Replacing the connection must drop every reference to Simulator.xml while the device
		// stays. SetupItem equality compares file names only.
		sse.setConnection(ssw.findConnection("TIXDS110_Connection.xml"));
		assertFalse(sse.getXmlText().contains("Simulator.xml"));
		assertEquals(device, sse.getBoardOrDevice());
		assertEquals("Texas Instruments XDS110 USB Debug Probe", sse.getConnection().name);
	}
}
