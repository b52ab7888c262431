package com.ti.gui.composer.webserver.adapter.internal;

import com.ti.backplane.internal.Backplane;
import com.ti.binding.stream.internal.StreamModel;
import com.ti.gui.composer.webserver.internal.GuiComposerWebServer;
import com.ti.gui.composer.webserver.internal.WebAppInfo;

import java.util.ArrayList;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Runs the web server on this machine until the application is stopped. Settings (system
 * properties): gc.webserver.port (default 8008), gc.webserver.topContext (default "gc") and
 * gc.webserver.apps, a ';'-separated list of context=folder pairs served under
 * http://localhost:&lt;port&gt;/&lt;topContext&gt;/&lt;context&gt;/. The apps bind to the backplane
 * with the stream model.
 */
public class WebServerApplication implements IApplication, IStartupInfo {

	private final Object fLock = new Object();
	private boolean fStopped;
	private Backplane fBackplane;

	@Override
	public int getPort() {
		// A missing or unparsable property gives 8008.
		return Integer.getInteger("gc.webserver.port", 8008).intValue(); //$NON-NLS-1$
	}

	@Override
	public String getTopContext() {
		return System.getProperty("gc.webserver.topContext", "gc"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Starts the server with the apps of the gc.webserver.apps property and returns the registry
	 * its sessions use.
	 */
	public BackplaneBindingRegistry startServer() {
		// The stream model is added before any app is served, so app bindings can resolve its
		// binds.
		Backplane backplane = fBackplane = new Backplane(true);
		backplane.addFactory(new StreamModel(backplane));
		ArrayList<WebAppInfo> apps = new ArrayList<WebAppInfo>();
		String list = System.getProperty("gc.webserver.apps"); //$NON-NLS-1$
		if (list != null) {
			// For example "a=/x;b=/y" serves /x as context a and /y as context b.
			for (String entry : list.split(";")) { //$NON-NLS-1$
				int eq = entry.indexOf('=');
				// Entries without '=' or with nothing before it are skipped.
				if (eq > 0) {
					String context = entry.substring(0, eq).trim();
					String folder = entry.substring(eq + 1).trim();
					apps.add(new WebAppInfo(folder, context));
					backplane.setAppFolder(context, folder);
				}
			}
		}
		BackplaneBindingRegistry registry = new BackplaneBindingRegistry(backplane);
		GuiComposerWebServer.getInstance().start(this, apps, null, registry);
		return registry;
	}

	/**
	 * Serves the folder as the app of the given context of the started server and returns the
	 * app's URL on this machine.
	 */
	public String addApp(String context, String folder) {
		// Requires startServer first; until then the backplane is null.
		GuiComposerWebServer.getInstance().addApp(new WebAppInfo(folder, context));
		fBackplane.setAppFolder(context, folder);
		return "http://localhost:" + getPort() + "/" + getTopContext() + "/" + context + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		startServer();
		context.applicationRunning();
		synchronized (fLock) {
			// The loop guards against spurious wakeups; only stop ends it.
			while (!fStopped)
				fLock.wait();
		}
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
		synchronized (fLock) {
			fStopped = true;
			fLock.notifyAll();
		}
	}
}
