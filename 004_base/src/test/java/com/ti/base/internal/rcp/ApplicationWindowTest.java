/*
 * Drives the window advisor's preWindowOpen against two reflection proxies and a real shell. The
 * window proxy answers getShell with the shell. The configurer proxy answers getWindow and
 * getShellStyle, records every other one-argument call by method name in the map, and returns null
 * otherwise. The test checks size, style, cool bar and title from those records.
 */
package com.ti.base.internal.rcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.junit.Test;

/**
 * The shell's window: the advisor sizes it from the window.* properties, drops the resize flag on
 * window.noresize, and titles it after the package shown in mixed mode.
 */
public class ApplicationWindowTest {

	@Test
	public void windowTakesSizeStyleAndTitleFromProperties() {
		final Shell shell = new Shell(Display.getDefault());
		final Map<String, Object> set = new HashMap<String, Object>();
		// Any method other than getShell returns null.
		final IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (p, m, a) -> m.getName().equals("getShell") ? shell : null);
		IWorkbenchWindowConfigurer configurer = (IWorkbenchWindowConfigurer) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IWorkbenchWindowConfigurer.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getWindow": return window;
					// SWT.SHELL_TRIM includes SWT.RESIZE, so the resize bit starts out set.
					case "getShellStyle": return Integer.valueOf(SWT.SHELL_TRIM);
					default:
						// Setters such as setShellStyle and setTitle take one argument, so the map
						// captures what the advisor passed.
						if (a != null && a.length == 1)
							set.put(m.getName(), a[0]);
						return null;
					}
				});
		// Set before preWindowOpen, which the test expects to read them.
		System.setProperty("window.width", "640");
		System.setProperty("window.height", "480");
		System.setProperty("window.noresize", "");
		System.setProperty("tirex.viewPackage", "Getting Started");
		try {
			new ApplicationWorkbenchWindowAdvisor(configurer).preWindowOpen();
			assertEquals(640, shell.getSize().x);
			assertEquals(480, shell.getSize().y);
			// A zero after masking with SWT.RESIZE shows the advisor cleared the bit from the trim
			// style.
			assertEquals(0, ((Integer) set.get("setShellStyle")).intValue() & SWT.RESIZE);
			assertFalse((Boolean) set.get("setShowCoolBar"));
			// Static flag, expected to be turned on because tirex.viewPackage is set.
			assertTrue(ApplicationWorkbenchWindowAdvisor.gsMixedMode);
			assertTrue(((String) set.get("setTitle")).endsWith(" - Getting Started"));
		} finally {
			// System properties are JVM-wide, so they are cleared to keep them out of other tests.
			System.clearProperty("window.width");
			System.clearProperty("window.height");
			System.clearProperty("window.noresize");
			System.clearProperty("tirex.viewPackage");
			shell.dispose();
		}
	}
}
