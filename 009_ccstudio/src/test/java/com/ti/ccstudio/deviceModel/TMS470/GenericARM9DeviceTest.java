/*
 * Checks the defaults a generic ARM9 device gives for a little-endian project context: its runtime
 * library, chosen by tool version and output format, and its compiler options.
 */
package com.ti.ccstudio.deviceModel.TMS470;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.Arrays;

import org.junit.Test;

public class GenericARM9DeviceTest {

	/**
	 * Builds a partial project context from the tool version and output format; the endianness is
	 * LITTLE in every case here.
	 */
	private static ProjectAttributes context(String toolVersion, ICommonTypes.OutputFormat format) {
		return ProjectAttributes.createPartial(ICommonTypes.Endianness.LITTLE, Version.parseVersion(toolVersion), format);
	}

	@Test
	public void suppliesTheRuntimeLibraryAndOptionsOfTheTool() {
		GenericARM9Device device = new GenericARM9Device();

		assertEquals(ICommonTypes.Endianness.LITTLE, device.getDefaultEndianness());
		assertEquals("rtsv5_A_le_tiarm9.lib",
				device.getDefaultRuntimeSupportLibrary(context("4.9.1", ICommonTypes.OutputFormat.COFF), false).toString());
		assertEquals(Arrays.asList("-mv5e", "--code_state=32"),
				device.getDefaultCompilerBuildOptions(context("4.9.1", ICommonTypes.OutputFormat.COFF), "Debug"));
	}

	@Test
	public void oldToolsGetTheLegacyLibraryAndElfGetsNone() {
		GenericARM9Device device = new GenericARM9Device();

		// With tool 2.5.0 the COFF library is rts32e.lib instead of the 4.9.1 name; for ELF with
		// 4.9.1 no library is given at all.
		assertEquals("rts32e.lib",
				device.getDefaultRuntimeSupportLibrary(context("2.5.0", ICommonTypes.OutputFormat.COFF), false).toString());
		assertNull(device.getDefaultRuntimeSupportLibrary(context("4.9.1", ICommonTypes.OutputFormat.ELF), false));
	}
}
