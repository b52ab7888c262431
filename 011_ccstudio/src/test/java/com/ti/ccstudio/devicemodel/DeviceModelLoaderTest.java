package com.ti.ccstudio.devicemodel;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.project.core.internal.InTheProgram;
import com.ti.ccstudio.testsupport.Equinox;

import org.junit.Test;

/**
 * The device model of the running program: the device definitions contributed to the project core
 * and the devices of the target database whose CPUs have a contributed ISA.
 */
public class DeviceModelLoaderTest {

	@Test
	public void devicesComeFromTheContributionsAndTheTargetDatabase() throws Throwable {
		// The expected entries come from the "devices" repository that start registers and from
		// the target database it copies. Each entry reads "id name/isa".
		InTheProgram.start();

		// the generic device of the contribution, then the board and the device of the database
		assertEquals("[test.msp430 Generic MSP430 Device/MSP430,"
				+ " MSP430.MSP430F5529.MSP-EXP430F5529LP MSP-EXP430F5529LP LaunchPad/MSP430,"
				+ " MSP430.MSP430F5529 MSP430F5529/MSP430]",
				Equinox.call("com.ti.ccstudio.project.core.tests.ModelScenarios", "devices", "MSP430"));
	}
}
