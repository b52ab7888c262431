/*
 * Loads a one-connection configuration from memory and checks the tool tip and input validation
 * that PropertyDataProvider gives a numericfield property with bounds 1 and 100.
 */
package com.ti.ccstudio.system.setup.ui.editors;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupEditor.AbstractProperty;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A number property of a target configuration names its bounds in its tool tip, and a number
 * typed outside them is brought back to the nearest bound.
 */
public class NumberPropertyTest {

	@Test
	public void numberIsKeptWithinItsBounds() throws Exception {
		SystemSetupEditor model = new SystemSetupEditor();
		model.load(new ByteArrayInputStream(("<configurations><configuration name=\"c\"><connection name=\"Probe\">"
				+ "<property id=\"TCLK\" desc=\"JTAG clock\" type=\"numericfield\" low=\"1\" high=\"100\" value=\"10\"/>"
				+ "</connection></configuration></configurations>").getBytes(StandardCharsets.UTF_8)), "c.ccxml");
		Object connection = model.getChildren(model.getRoot())[0];
		// The connection's first property is the TCLK clock.
		AbstractProperty clock = model.getProperties(connection).get(0);
		PropertyDataProvider provider = new PropertyDataProvider(model, null);

		// The bounds are shown in hex: 1 is 0x1 and 100 is 0x64.
		assertEquals("Enter a number between 0x1 and 0x64", provider.getToolTip(clock));
		// 0x20 (32) is within 1..100, so it is returned as typed.
		assertEquals("0x20", provider.validateInput(clock, "0x20"));
		// 500 is above the high bound and comes back as "100".
		assertEquals("100", provider.validateInput(clock, "500"));
		// 0x0 is below the low bound and comes back as "0x1".
		assertEquals("0x1", provider.validateInput(clock, "0x0"));
		// Text that is not a number gives back the current value, 10.
		assertEquals("10", provider.validateInput(clock, "fast"));
	}
}
