/*
 * Checks how getListOfTargets names the CPUs of a configuration with two connections: a device CPU
 * under a simulator, a router with a CPU in a subpath, and a CPU with an empty ISA. It then checks
 * how device properties are merged, and how the flat file finds the router above a subpath CPU and
 * that subpath's port.
 */
package com.ti.ccstudio.system.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CPUs of a target configuration as the debugger names and sees them.
 */
public class TargetConfigurationTargetsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namesTheCpusByConnectionDeviceAndSubpath() throws Exception {
		File db = new File(getClass().getResource("/targetdb/devices").toURI()).getParentFile();
		SystemSetupWriter ssw = new SystemSetupWriter(db.getPath(), tmp.getRoot().getPath());
		File ccxml = tmp.newFile("board.ccxml");
		// The XDS110 connection nests a CPU in a subpath of an ICEPICK_C router, with a port
		// property of 0x11. It ends with a CPU whose isa attribute is empty, so the router,
		// subpath and empty-ISA cases are all covered.
		Files.write(ccxml.toPath(), ("<configurations><configuration id=\"board\"><connection id=\"Simulator\">"
				+ "<connectionType Type=\"Simulator\"/><device id=\"MSP430F5529\" file=\"MSP430F5529.xml\">"
				+ "<property id=\"HeapDefaultSize\" value=\"320\"/><cpu id=\"MSP430\" isa=\"MSP430\"/></device></connection>"
				+ "<connection id=\"XDS110\"><router id=\"IcePick_C_0\" isa=\"ICEPICK_C\"><subpath id=\"subpath_0\">"
				+ "<property id=\"Port Number\" value=\"0x11\"/><cpu id=\"C674X_0\" isa=\"TMS320C674X\"/></subpath></router>"
				+ "<cpu id=\"bypass\" isa=\"\"/></connection></configuration></configurations>").getBytes(StandardCharsets.UTF_8));

		List<String> targets = new ArrayList<String>();
		for (Cpu cpu : ssw.getListOfTargets(ccxml.getPath())) {
			targets.add(cpu.getBoardName() + "/" + cpu.getName() + ":" + cpu.getProcID().toStringProjectType() + ":"
					+ cpu.getProcID().getType() + (cpu.isRouter() ? ":router" : ""));
		}
		// Each entry reads connection/path:project type:type, with ":router" added for the router.
		// The subpath id appears in the path of the CPU beneath it.
		assertEquals("[Simulator/MSP430F5529/MSP430:MSP430:1, XDS110/IcePick_C_0:ICEPICK_C:4:router,"
				+ " XDS110/subpath_0/C674X_0:C6000:0, XDS110/bypass::5]", targets.toString());

		// The configuration's HeapDefaultSize of 320 wins over the 160 the database gives this
		// device in SystemSetupWriterTest. PrintfDefault_support is not in the configuration, so
		// it comes from the database.
		ArrayList<Cpu> cpus = ssw.getListOfTargets(ccxml.getPath());
		// the device's database properties, then the configuration's
		assertEquals("{HeapDefaultSize=320, PrintfDefault_support=minimal}",
				ssw.getTargetDeviceProperties(ccxml.getPath(), cpus.get(0)).toString());

		// The flat file answers by position in the target list: index 2 is the subpath CPU, with
		// its router and port 0x11. Index 0 is the device CPU, which has no router above it, so it
		// has no parent and its port is -1.
		IFlatSystemSetupFile flat = ssw.openFlatSystemSetupFile(ccxml.getPath());
		assertEquals("IcePick_C_0", flat.getParentCpu(cpus.get(2)).getName());
		assertEquals(0x11, flat.getSubpathPortProperty(cpus.get(2)));
		assertNull(flat.getParentCpu(cpus.get(0)));
		assertEquals(-1, flat.getSubpathPortProperty(cpus.get(0)));
	}
}
