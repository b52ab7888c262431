/*
 * Checks that a custom MSP430 device reports the CUSTOM type and defaults to ELF output only when
 * the argument is true, giving null when it is false.
 */
package com.ti.ccstudio.deviceModel.MSP430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.common.core.ICommonTypes;

import org.junit.Test;

public class CustomMSP430DeviceTest {

	@Test
	public void customDeviceDefaultsToElfWhenTheToolSupportsIt() {
		CustomMSP430Device device = new CustomMSP430Device();

		assertEquals(Device.Type.CUSTOM, device.getType());
		assertEquals(ICommonTypes.OutputFormat.ELF, device.getDefaultOutputFormat(true));
		assertNull(device.getDefaultOutputFormat(false));
	}
}
