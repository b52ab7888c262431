package com.ti.ccstudio.debug.ui.msp430.commands;

import com.ti.ccstudio.debug.ui.commands.propertytester.DebugTester;

/**
 *
 * Extensible property tester which can be configured via
 * plugin.xml extensions.
 * <p>
 * This tester feeds values to {@link org.eclipse.core.expressions} for
 * components which we need them to know what is selected.
 *
 * See the individual components for descriptions of the property names.
 *
 */
public class PropertyTester extends DebugTester {
}
