/*
 * Unit tests that load a small target configuration from memory into a SystemSetupEditor and check
 * how it edits and exposes it. They cover setting a property on one named CPU or on every match,
 * the tree of connection, device and CPU nodes and the text each node prints as, and putting a
 * device in place of a board. Each test loads its own editor from the CCXML constant, so no state
 * passes between tests.
 */
package com.ti.ccstudio.system.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

public class SystemSetupEditorTest {

	/**
	 * One configuration whose Simulator connection holds device D. The device and both its CPUs
	 * each carry a Mode property of "a", so a test can tell which of the three a setter touched.
	 */
	private static final String CCXML = "<configurations><configuration name=\"c\"><connection name=\"Simulator\">" //$NON-NLS-1$
			+ "<device name=\"D\"><property id=\"Mode\" value=\"a\"/>" //$NON-NLS-1$
			+ "<cpu id=\"CPU_0\"><property id=\"Mode\" value=\"a\"/></cpu>" //$NON-NLS-1$
			+ "<cpu id=\"CPU_1\"><property id=\"Mode\" value=\"a\"/></cpu>" //$NON-NLS-1$
			+ "</device></connection></configuration></configurations>"; //$NON-NLS-1$

	@Test
	public void propertyByNameIsSetOnTheNamedCpuOnlyOrEverywhereWithoutCpu() throws Exception {
		SystemSetupEditor sse = new SystemSetupEditor();
		sse.load(new ByteArrayInputStream(CCXML.getBytes(StandardCharsets.UTF_8)), "test.ccxml"); //$NON-NLS-1$

		assertTrue(sse.setPropertyByName(null, "CPU_1", "Mode", "b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Whitespace is stripped so the checks do not depend on how the editor indents the XML it
		// writes.
		String xml = sse.getXmlText().replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(xml, xml.contains("<cpuid=\"CPU_0\"><propertyid=\"Mode\"value=\"a\"/>")); //$NON-NLS-1$
		assertTrue(xml, xml.contains("<cpuid=\"CPU_1\"><propertyid=\"Mode\"value=\"b\"/>")); //$NON-NLS-1$

		// With no CPU named, Mode is expected to change on the device and on both CPUs, leaving no
		// "a" or "b" anywhere.
		sse.setPropertyByName(null, null, "Mode", "c"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(sse.getXmlText(), !sse.getXmlText().contains("\"a\"") && !sse.getXmlText().contains("\"b\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void nodesOfTheTreePrintAsTheirNames() throws Exception {
		SystemSetupEditor sse = new SystemSetupEditor();
		sse.load(new ByteArrayInputStream(CCXML.getBytes(StandardCharsets.UTF_8)), "test.ccxml"); //$NON-NLS-1$

		Object connection = sse.getChildren(sse.getRoot())[0];
		Object device = sse.getChildren(connection)[0];
		assertEquals("Simulator", connection.toString()); //$NON-NLS-1$
		assertEquals("D", device.toString()); //$NON-NLS-1$
		assertEquals("CPU_1", sse.getChildren(device)[1].toString()); //$NON-NLS-1$
		assertTrue(sse.getParent(device) == connection && sse.getChildren(connection)[0] == device);
	}

	@Test
	public void settingADeviceReplacesTheBoardInTheConnection() throws Exception {
		SystemSetupEditor sse = new SystemSetupEditor();
		// Every "device" tag is renamed to "board", so the loaded configuration has a board that
		// the device then replaces.
		sse.load(new ByteArrayInputStream(CCXML.replace("device", "board").getBytes(StandardCharsets.UTF_8)), "test.ccxml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		sse.setBoardOrDevice(new SetupItem("E", "E.xml", "device")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("E", sse.getBoardOrDevice().name); //$NON-NLS-1$
	}
}
