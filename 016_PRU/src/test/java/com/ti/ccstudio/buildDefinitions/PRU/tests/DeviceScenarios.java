package com.ti.ccstudio.buildDefinitions.PRU.tests;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the device model of the running program for the devices of an ISA family.
 */
public final class DeviceScenarios {

	private DeviceScenarios() {
	}

	/**
	 * @return the names of the family's devices and the ids of their ISAs, "name/isa"
	 */
	public static String devices(String familyId) {
		List<String> devices = new ArrayList<String>();
		for (Device device : Device.getInstances(ISAFamily.getInstance(familyId))) {
			devices.add(device.getName() + '/' + device.getISA().getId());
		}
		// Gives "[AM3359/PRU]" for the PRU family in the shown test, and "[]" for a family without
		// devices.
		return devices.toString();
	}
}
