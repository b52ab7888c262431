package com.ti.browser.tests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.browser.internal.TIBrowser;

/**
 * Scenario run inside the platform: a browser made by the factory, as the resource explorer and
 * the web apps make theirs.
 */
public class BrowserScenarios {

	/**
	 * Opens a page in a browser of the preferred engine.
	 *
	 * @return the engine's class, then what the page gets from the common bridge function
	 */
	public static String open() throws Exception {
		File page = File.createTempFile("page", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
		// The page file is removed only when the JVM exits.
		page.deleteOnExit();
		Files.write(page.toPath(), "<html><body>TI</body></html>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			ITIBrowser browser = TIBrowserFactory.createBrowser(shell);
			// A one-element array, because the anonymous listener can only capture an effectively
			// final local.
			final boolean[] loaded = new boolean[1];
			browser.addProgressListener(new ProgressAdapter() {
				@Override
				public void completed(ProgressEvent event) {
					loaded[0] = true;
				}
			});
			browser.setUrl(page.toURI().toString());
			// Events are pumped until the page has loaded or 60 s have passed; on timeout the page
			// is evaluated anyway.
			long end = System.currentTimeMillis() + 60000;
			while (!loaded[0] && System.currentTimeMillis() < end) {
				// Sleeps only when no event was waiting, so a busy queue is drained without delay.
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			// The cast holds only while the factory returns a TIBrowser.
			return ((TIBrowser) browser).getBrowser().getClass().getSimpleName() + ": " //$NON-NLS-1$
					+ browser.evaluate("return $TI_getCommonFunctionNames();"); //$NON-NLS-1$
		} finally {
			// Runs on every path, so the shell and its child controls never outlive the scenario.
			shell.dispose();
		}
	}
}
