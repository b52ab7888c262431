/*
 * Plug-in activator that ties the debug session handler to the IDE lifecycle and persists the
 * shared Shortcuts.TransportParams map. On start it initializes DebugSessionHandler if an IDE is
 * already current. It then registers a listener that disposes the handler when the IDE closes and
 * reinitializes it when a new IDE opens. Finally it loads the map from TransportParams.xml in the
 * plug-in state location. On stop it unregisters the listener and writes the map back to the same
 * file, so the map survives restarts.
 */
package com.ti.dvt.analyzersuite;

import com.ti.dvt.ideadapter.IDEAdapterManager;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ti.dvt.analyzersuite";

	private MyIDEAdapterManagerEventListener m_myIDEAdapterManagerEventListener = null;

	/**
	 * Registers itself with IDEAdapterManager as soon as it is constructed, so creating an
	 * instance is enough to start receiving events.
	 */
	public class MyIDEAdapterManagerEventListener implements IDEAdapterManager.IIDEAdapterManagerEventListener {

		public MyIDEAdapterManagerEventListener() {
			IDEAdapterManager.addEventListener(this);
		}

		public void onIDEAdapterManagerEvent(int type) {

			// Only event types 1 and 2 are handled; any other type is ignored.
			switch(type) {
				// the current IDE is about to close
				case 1: {
					DebugSessionHandler.getInstance().dispose();
				}
				break;

				// a new current IDE has been opened
				case 2: {
					DebugSessionHandler.getInstance().initialize();
				}
				break;
			}
		}
	}

	/**
	 * On a missing file or any exception, TransportParams is replaced with an empty map; only the
	 * missing-file case prints no stack trace.
	 */
	public void readStateFromFile() {

		try {
			String filename = this.getStateLocation().toOSString() + File.separator + "TransportParams.xml";
			FileInputStream fin = new FileInputStream(filename);
			XMLDecoder decoder = new XMLDecoder(fin);

			// Unchecked cast: whatever object the XML decodes to is taken to be the HashMap
			// written by writeImportantState.
			Shortcuts.TransportParams = (HashMap) decoder.readObject();
			decoder.close();
			fin.close();

		}
		catch(FileNotFoundException fnf) {
			Shortcuts.TransportParams = new HashMap<>();
		}
		catch (IOException e) {
			Shortcuts.TransportParams = new HashMap<>();
			e.printStackTrace();
		}
		catch (Exception ee) {
			Shortcuts.TransportParams = new HashMap<>();
			ee.printStackTrace();
		}
	}

	/**
	 * Writes to the same path that readStateFromFile reads; I/O failures are printed and not
	 * rethrown, so stop() goes on to super.stop().
	 */
	public void writeImportantState() {

		String filename;
		try {
			FileOutputStream fout;
			filename = this.getStateLocation().toOSString() + File.separator + "TransportParams.xml";
			File file = new File(filename);

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			fout = new FileOutputStream(file);
			XMLEncoder e = new XMLEncoder(fout);
			e.writeObject(Shortcuts.TransportParams);
			e.close();
			fout.close();
		}
		catch(FileNotFoundException fnf) {
			fnf.printStackTrace();
		}
		catch(IOException io) {
			io.printStackTrace();
		}

	}

	public Activator() {
		// Force the Core Plug-in to be initialized as well
		com.ti.dvt.core.Activator.getDefault();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		// Force the Core Plug-in to be initialized as well
		com.ti.dvt.core.Activator.getDefault();

		// Boolean.valueOf returns false when the debug option is not set, because getDebugOption
		// then yields null.
		Activator.debug = Boolean.valueOf(Platform.getDebugOption("com.ti.dvt.analyzersuite/debug"));

		// see if an IDE is available
		if(IDEAdapterManager.getCurrentIDE() != null) {
			// The listener is registered only after this check, so an IDE that is already current
			// must be handled here directly.
			DebugSessionHandler.getInstance().initialize();
		}

		m_myIDEAdapterManagerEventListener = new MyIDEAdapterManagerEventListener();
		readStateFromFile();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		IDEAdapterManager.removeEventListener(m_myIDEAdapterManagerEventListener);

		plugin = null;

		writeImportantState();

		super.stop(context);
	}

	/**
	 * Returns null before start() and after stop().
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	private static Activator plugin;

	public static boolean debug = false;

	/**
	 * Traces the messages to stdout if plugin's debug option is on
	 *
	 * @param msg a trace message
	 */
	public static void trace(String msg) {

		// Both the platform debug mode and this plug-in's debug option must be on for anything to
		// print.
		if (Platform.inDebugMode() && debug) {
			System.out.println(
					"[" + System.currentTimeMillis() + "]:[" + PLUGIN_ID + "]-" + Thread.currentThread().getName() + ":" + msg);
		}
	}

}
