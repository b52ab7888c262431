package com.ti.gui.composer.webserver.adapter.internal;

import com.ti.base.internal.rcp.ApplicationWorkbenchWindowAdvisor;
import com.ti.base.rcp.IWebAppInitializer;
import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.gui.composer.common.internal.WebContent;
import com.ti.gui.composer.webserver.internal.GuiComposerWebServer;
import com.ti.gui.composer.webserver.internal.WebAppInfo;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens web apps in the shell's browser editors: shows the progress page, starts the web server on
 * this machine (once, see {@link WebServerApplication} for its settings), serves the app's folder
 * under the folder's name and then loads the app's page from the server. An app is a folder (its
 * page is index.html) or an HTML file in it; what is not found gets the error page.
 */
public class WebAppInitializer implements IWebAppInitializer {

	/**
	 * One server per JVM, shared by all initializers and created under the class lock.
	 */
	private static WebServerApplication gServer;
	private final Map<String, WebAppInfo> fApps = new HashMap<String, WebAppInfo>();

	/**
	 * Whether the shell's browser engine can be created here.
	 */
	@Override
	public boolean isXULRunnerAvaliable() {
		// Must run on the display thread, since Display.getCurrent is null on any other.
		Shell shell = new Shell(Display.getCurrent());
		try {
			TIBrowserFactory.createBrowser(shell).dispose();
			return true;
		} catch (Throwable e) {
			return false;
		} finally {
			shell.dispose();
		}
	}

	@Override
	public String getXULRunnerErrorURI() {
		return WebContent.getInstance().getXULRunnerErrorURI();
	}

	/**
	 * The product is the path of the app's folder or page, as the LaunchWebApp link gives it.
	 */
	@Override
	public void initTiRexWebapp(ITIBrowser browser, String product) {
		open(browser, product, new File(product));
	}

	/**
	 * The app is the one the gc.webApp property names, resolved against the base path.
	 */
	@Override
	public void initStandaloneWebapp(ITIBrowser browser, String basepath) {
		// If gsWebApp is an absolute path, resolve returns it unchanged and the base path is
		// ignored.
		open(browser, basepath, Paths.get(basepath).toAbsolutePath().resolve(ApplicationWorkbenchWindowAdvisor.gsWebApp).toFile());
	}

	@Override
	public void deinitWebapp(String product) {
		WebAppInfo app;
		synchronized (fApps) {
			app = fApps.remove(product);
		}
		if (app != null)
			GuiComposerWebServer.getInstance().removeApp(app);
	}

	private void open(final ITIBrowser browser, final String product, File app) {
		// A file names its page; a folder opens its index.html.
		final File folder = app.isFile() ? app.getParentFile() : app;
		final String page = app.isFile() ? app.getName() : "index.html"; //$NON-NLS-1$
		if (!new File(folder, page).isFile()) {
			// Spaces are encoded because the message travels in the error page's URL.
			browser.setUrl(WebContent.getInstance().getErrorURI(("No web app at " + app).replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		// the app's page follows once the progress page is shown and the server serves the app
		final String[] url = new String[1];
		// Both the listener and the posted runnable run on the display thread, so these flags need
		// no lock; whichever comes second loads the app.
		final boolean[] shown = new boolean[1];
		final Display display = browser.getDisplay();
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// Ignores loads before the progress page, such as the one already showing.
				if (!browser.getUrl().contains("progress.html")) //$NON-NLS-1$
					return;
				browser.removeProgressListener(this);
				shown[0] = true;
				if (url[0] != null)
					browser.setUrl(url[0]);
			}
		});
		browser.setUrl(WebContent.getInstance().getProgressURI(("Loading " + folder.getName()).replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new Thread(new Runnable() {
			public void run() {
				// Starting the server can block, so it runs off the display thread.
				final String appUrl = start(product, folder) + page;
				display.asyncExec(new Runnable() {
					public void run() {
						url[0] = appUrl;
						// The editor may be closed while the server starts.
						if (shown[0] && !browser.getControl().isDisposed())
							browser.setUrl(appUrl);
					}
				});
			}
		}, "Web app " + folder.getName()).start(); //$NON-NLS-1$
	}

	/**
	 * Starts the server if it is not running and serves the folder; returns the app's URL.
	 */
	private String start(String product, File folder) {
		// Checked and created under the class lock, so two apps opening at once start only one
		// server.
		synchronized (WebAppInitializer.class) {
			if (gServer == null) {
				gServer = new WebServerApplication();
				gServer.startServer();
			}
		}
		synchronized (fApps) {
			// Keyed by product, so opening the same product again replaces the entry that
			// deinitWebapp removes.
			fApps.put(product, new WebAppInfo(folder.getAbsolutePath(), folder.getName()));
		}
		return gServer.addApp(folder.getName(), folder.getAbsolutePath());
	}
}
