package com.ti.gui.composer.webserver.tests;

import com.ti.base.internal.rcp.ApplicationWorkbenchWindowAdvisor;
import com.ti.base.rcp.IWebAppInitializer;
import com.ti.binding.stream.internal.ComManager;
import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.gui.composer.webserver.internal.GuiComposerHelper;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Scenarios run inside the platform: web apps opened in a browser of the shell's engine by the
 * initializer that the program finds in the extension registry, as the shell's browser editor
 * opens them.
 */
public class WebAppScenarios {

	/**
	 * Chosen once per run and shared by all scenarios through the gc.webserver.port system
	 * property.
	 */
	private static int gPort;

	private static IWebAppInitializer initializer() throws Exception {
		// Only on first use, so the property is set before the first initializer is created and
		// every scenario uses the same port.
		if (gPort == 0) {
			// Port 0 lets the system choose a free port; the socket is closed at once so the
			// server can bind it, though another process could take the port in between.
			try (ServerSocket socket = new ServerSocket(0)) {
				gPort = socket.getLocalPort();
			}
			System.setProperty("gc.webserver.port", String.valueOf(gPort)); //$NON-NLS-1$
		}
		// Takes the first contribution to the extension point; when there are several, the
		// registry decides which one comes first.
		return (IWebAppInitializer) Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ti.base.rcp.webAppInitializer")[0].createExecutableExtension("class"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A minimal app whose title is its name, so show can tell which app was loaded.
	 */
	private static File app(String name) throws Exception {
		// A new temporary folder on each call, so apps of different scenarios never clash.
		File folder = new File(Files.createTempDirectory("apps").toFile(), name); //$NON-NLS-1$
		folder.mkdirs();
		Files.write(new File(folder, "index.html").toPath(), //$NON-NLS-1$
				("<html><head><title>" + name + "</title></head><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return folder;
	}

	/**
	 * Runs the opening in a browser and waits until it has loaded a page of the server or the error
	 * page.
	 *
	 * @return what the browser showed: the first page's kind, then the server page's title
	 */
	private static String show(Runnable init, ITIBrowser browser) throws Exception {
		// Every location the browser visited, in order.
		final List<String> shown = new ArrayList<String>();
		// An array so the listener can set it; holds the latest location at the time a load
		// completed.
		final String[] loaded = new String[1];
		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(LocationEvent event) {
				shown.add(event.location);
			}
		});
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// A load that completes before any location change records nothing.
				if (!shown.isEmpty())
					loaded[0] = shown.get(shown.size() - 1);
			}
		});
		init.run();
		Display display = browser.getDisplay();
		// Waits up to 60 seconds; on timeout the title of whatever page is showing is returned.
		long end = System.currentTimeMillis() + 60000;
		// Finished once a page under /gc/ on the chosen port has loaded.
		while (System.currentTimeMillis() < end && (loaded[0] == null || !loaded[0].startsWith("http://localhost:" + gPort + "/gc/"))) { //$NON-NLS-1$ //$NON-NLS-2$
			// Pumps the SWT event loop on this thread and sleeps briefly when there is nothing to
			// do, so it does not spin.
			if (!display.readAndDispatch())
				Thread.sleep(10);
			// The error page ends the wait at once and is the whole result.
			if (loaded[0] != null && loaded[0].contains("WebContents/error_message.html")) //$NON-NLS-1$
				return "error page"; //$NON-NLS-1$
		}
		// The progress page is recognised by its path and status query; any other first page is
		// reported as its location.
		String first = shown.isEmpty() ? "nothing" : shown.get(0).contains("WebContents/progress.html?status=") ? "progress page" : shown.get(0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The title comes from the app's index.html, so it names the app.
		return first + ", then " + browser.evaluate("return document.title;") + " from http://localhost"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static String openFromLink() throws Exception {
		final IWebAppInitializer initializer = initializer();
		final File app = app("MyWebApp"); //$NON-NLS-1$
		Shell shell = new Shell(Display.getDefault());
		try {
			final ITIBrowser browser = TIBrowserFactory.createBrowser(shell);
			return show(() -> initializer.initTiRexWebapp(browser, app.getPath()), browser);
		} finally {
			shell.dispose();
			// The app is released by its folder path, through a newly created initializer.
			initializer().deinitWebapp(app.getPath());
		}
	}

	public static String openStandalone() throws Exception {
		final IWebAppInitializer initializer = initializer();
		Shell shell = new Shell(Display.getDefault());
		try {
			final ITIBrowser browser = TIBrowserFactory.createBrowser(shell);
			// The stand-alone opening takes its app from this static field, so the field is set
			// before the browser opens it.
			ApplicationWorkbenchWindowAdvisor.gsWebApp = app("Standalone").getPath(); //$NON-NLS-1$
			String opened = show(() -> initializer.initStandaloneWebapp(browser, ""), browser); //$NON-NLS-1$
			// A folder that does not exist, so the same call now has to show the error page.
			ApplicationWorkbenchWindowAdvisor.gsWebApp = "NoSuchWebApp"; //$NON-NLS-1$
			// A new browser, so the first browser's listeners do not see this load.
			final ITIBrowser second = TIBrowserFactory.createBrowser(shell);
			return opened + "; " + show(() -> initializer.initStandaloneWebapp(second, ""), second); //$NON-NLS-1$
		} finally {
			shell.dispose();
			initializer.deinitWebapp(""); //$NON-NLS-1$
		}
	}

	/**
	 * Binds a widget to stream.$ports and sends a command to a port that does not exist over the
	 * web socket of the server that an opened app uses.
	 */
	public static String serialOverWebSocket() throws Exception {
		// Opens an app first, so the server and its web socket are running.
		openFromLink();
		// read before the server uses the serial library: RXTX lists a port it is probing at the same time as busy
		String thisMachine = "\"newValue\" : " + GuiComposerHelper.object2Jason(ComManager.getPorts()); //$NON-NLS-1$
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		// Uses the JDK client to reach the server's web socket as a browser would.
		WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
				.buildAsync(URI.create("ws://localhost:" + gPort + "/ws/"), new WebSocket.Listener() { //$NON-NLS-1$ //$NON-NLS-2$
					// A message can arrive in parts; the parts are joined until the last one.
					StringBuilder text = new StringBuilder();

					public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
						text.append(data);
						if (last) {
							messages.add(text.toString());
							text = new StringBuilder();
						}
						// Without this request the JDK client delivers no further messages.
						webSocket.request(1);
						// Null tells the client that the data may be reused at once.
						return null;
					}
				}).get(30, TimeUnit.SECONDS);
		try {
			// Binding stream.$ports makes the server send the port list under widgetId ports.
			socket.sendText("{\"requestName\":\"addWidgetBindings\",\"widgetBindings\":[{\"widgetId\":\"ports\",\"propertyName\":\"value\",\"serverBindName\":\"stream.$ports\"}]}", true).get(); //$NON-NLS-1$
			// A port that does not exist, so the reply carries an error.
			socket.sendText("{\"requestName\":\"executeOperation\",\"operationName\":\"stream.sendCommand\",\"requestId\":\"r1\",\"arguments\":{\"portName\":\"/dev/ttyNOPE\",\"sendBuffer\":\"1\"}}", true).get(); //$NON-NLS-1$
			String ports = null;
			String error = null;
			// Stops once both replies have arrived, or when no message comes for 30 seconds; a
			// reply that never came is returned as null.
			for (String m; (ports == null || error == null) && (m = messages.poll(30, TimeUnit.SECONDS)) != null;) {
				// The spaced format matches the server's JSON; the error field inside the reply is
				// written without spaces, hence the different pattern below.
				if (m.contains("\"widgetId\" : \"ports\"")) //$NON-NLS-1$
					ports = m.contains(thisMachine) ? "ports of this machine" : m; //$NON-NLS-1$
				else if (m.contains("\"requestId\" : \"r1\"")) //$NON-NLS-1$
					error = m.replaceAll(".*\"error\":\"([^\"]*)\".*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return ports + "; " + error; //$NON-NLS-1$
		} finally {
			// Closes even when a wait failed.
			socket.sendClose(WebSocket.NORMAL_CLOSURE, "done"); //$NON-NLS-1$
		}
	}
}
