package com.ti.dvt.analyzersuite;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The analyzer menu lists the shortcuts; without a debug session none of them can be chosen.
 */
public class ShortcutsTest {

	@Test
	public void menuListsTheShortcutsDisabledWithoutADebugSession() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Menu menu = new Menu(shell, SWT.DROP_DOWN);
			new Shortcuts().fillMenu(menu, -1);
			ArrayList<String> items = new ArrayList<String>();
			for (MenuItem item : menu.getItems()) {
				items.add(item.getText() + (item.getEnabled() ? "" : " (disabled)"));
			}
			assertEquals("[Configuration (disabled), , Concurrency (disabled), CPU Load (disabled), "
					+ "Printf Logs (disabled), Task Load (disabled), Task Profiler (disabled), Execution Graph (disabled), "
					+ "Raw Logs (disabled)]", items.toString());
		} finally {
			shell.dispose();
		}
	}
}
