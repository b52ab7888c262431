package com.ti.ccstudio.debug.ui.tests;

import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.ui.console.Console;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

/**
 * Scenarios of the debug console, run in the workbench.
 */
public class ConsoleScenarios {

	/**
	 * Launches the target configuration file and connects its CPU; waits for the launch's console
	 * to show the debug server's messages.
	 *
	 * @return the consoles of the debugger: name and text
	 */
	public static String launchConsole(String ccxml) throws Exception {
		MemoryScenarios.launchAndConnect(ccxml);
		try {
			// A one-element array, so the anonymous class can store the last text it read.
			final String[] shown = { "" }; //$NON-NLS-1$
			// The result of the wait is not checked: after 10 s the last consoles read are
			// returned anyway, and the caller's pattern fails on them.
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					shown[0] = consoles();
					return shown[0].contains("Configured"); //$NON-NLS-1$
				}
			}, 10000);
			return shown[0];
		} finally {
			// The session is ended even when the wait throws.
			MemoryScenarios.end();
		}
	}

	/**
	 * Only the plug-in's own consoles are listed, with no separator between them.
	 */
	private static String consoles() {
		StringBuilder sb = new StringBuilder();
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (console instanceof Console) {
				sb.append(console.getName()).append(": ").append(((Console) console).getDocument().get()); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
}
