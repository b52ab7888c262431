package com.ti.ccstudio.debug.internal.ui.modules;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * While the Modules view has the focus, its decorator activates the view's context, which the
 * plug-in defines.
 */
public class ModulesViewDecoratorTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void activatesTheDefinedContextOfTheView() throws Throwable {
		// Both values must be true, for the context that the plug-in defines and for the context
		// the decorator activates.
		assertEquals("true true", InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "modulesViewContext"));
	}
}
