/*
 * Part of the stand-in for the debug server (the native server is not shipped): the debug
 * engine's application. configure() reads the target configuration (.ccxml) file it is handed:
 * each <connection> (or the file as a whole) is a board, and each <cpu> element in it is a
 * simulated CPU named by its id (or desc) attribute; a cpu whose attribute "isa" is missing
 * or whose attribute "debug" is "false" is a non-debug task. Events are delivered on one
 * event thread, after the call that caused them has returned.
 */
package com.ti.debug.engine.simulator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ti.debug.engine.IActionGroup;
import com.ti.debug.engine.IActivityProviderServer;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IProfDataServer;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

public class SimApplication implements IApplication {

	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Simulated debug server events");
		t.setDaemon(true);
		return t;
	});
	private final List<Board> boards = new ArrayList<Board>();
	private String configuration;
	private boolean configured;

	final Events.Str onInfo = new Events.Str();
	final Events.Str onWarning = new Events.Str();
	final Events.Str onError = new Events.Str();
	final Events.Str onFatal = new Events.Str();
	final Events.Obj<Object> onMessageDialog = new Events.Obj<Object>();
	final Events.Obj<Object> onTaskStart = new Events.Obj<Object>();

	/** Runs an event delivery on the event thread. */
	void post(Runnable r) {
		events.execute(r);
	}

	public synchronized ICancelable configure(final String configFile, final IObjectEventListener<InitializationException> listener) {
		InitializationException error = null;
		try {
			readConfiguration(configFile);
			configuration = configFile;
			configured = true;
		} catch (InitializationException e) {
			error = e;
		}
		final InitializationException result = error;
		post(() -> {
			if (result == null) {
				onInfo.fire("Configured target from " + configFile);
			}
			listener.onEvent(result);
		});
		return new SimData.Done();
	}

	private void readConfiguration(String configFile) {
		File file = new File(configFile);
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(file);
		} catch (Exception e) {
			throw new InitializationException("Cannot read the target configuration " + configFile + ": " + e.getMessage(), false);
		}
		List<Board> read = new ArrayList<Board>();
		NodeList connections = doc.getElementsByTagName("connection");
		if (connections.getLength() == 0) {
			read.add(readBoard(doc.getDocumentElement(), file.getName()));
		}
		for (int i = 0; i < connections.getLength(); i++) {
			Element c = (Element) connections.item(i);
			read.add(readBoard(c, nameOf(c, "Connection" + i)));
		}
		int cpus = 0;
		for (Board b : read) {
			cpus += b.debug.size();
		}
		if (cpus == 0) {
			throw new InitializationException("The target configuration " + configFile + " names no CPU.", false);
		}
		boards.clear();
		boards.addAll(read);
	}

	private Board readBoard(Element root, String boardName) {
		Board board = new Board();
		NodeList cpus = root.getElementsByTagName("cpu");
		for (int i = 0; i < cpus.getLength(); i++) {
			Element cpu = (Element) cpus.item(i);
			String name = nameOf(cpu, "CPU" + i);
			Element device = cpu.getParentNode() instanceof Element ? (Element) cpu.getParentNode() : null;
			String path = boardName + "/" + (device != null && device != root ? nameOf(device, "Device") + "/" : "") + name;
			SimTask task = new SimTask(new SimTarget(this, name, cpu.getAttribute("isa"), path));
			if (cpu.getAttribute("isa").isEmpty() || "false".equalsIgnoreCase(cpu.getAttribute("debug"))) {
				board.nonDebug.add(task);
			} else {
				board.debug.add(task);
			}
		}
		return board;
	}

	private static String nameOf(Element e, String dflt) {
		String id = e.getAttribute("id");
		if (id.isEmpty()) {
			id = e.getAttribute("desc");
		}
		return id.isEmpty() ? dflt : id;
	}

	public void deConfigure(final ISimpleEventListener listener) {
		List<Board> old;
		synchronized (this) {
			old = new ArrayList<Board>(boards);
			boards.clear();
			configured = false;
		}
		for (Board b : old) {
			for (IDspTask t : b.debug) {
				((SimTask) t).target.disconnect();
			}
		}
		post(() -> listener.onEvent());
	}

	public synchronized String getConfiguration() {
		return configuration;
	}

	public synchronized IDspBoards getDspBoards() {
		final List<Board> copy = new ArrayList<Board>(boards);
		return new IDspBoards() {
			public int getCount() {
				return copy.size();
			}

			public IDspBoard getItem(int index) {
				return copy.get(index);
			}
		};
	}

	/** @return the configured debug CPUs of every board */
	synchronized List<SimTarget> targets() {
		List<SimTarget> all = new ArrayList<SimTarget>();
		for (Board b : boards) {
			for (IDspTask t : b.debug) {
				all.add(((SimTask) t).target);
			}
		}
		return all;
	}

	public synchronized boolean isConfigured() {
		return configured;
	}

	public com.ti.debug.engine.events.types.IStringEvent onError() {
		return onError;
	}

	public com.ti.debug.engine.events.types.IStringEvent onFatal() {
		return onFatal;
	}

	public com.ti.debug.engine.events.types.IStringEvent onInfo() {
		return onInfo;
	}

	public com.ti.debug.engine.events.types.IStringEvent onWarning() {
		return onWarning;
	}

	public com.ti.debug.engine.events.types.IObjectEvent onMessageDialog() {
		return onMessageDialog;
	}

	public com.ti.debug.engine.events.types.IObjectEvent onTaskStart() {
		return onTaskStart;
	}

	/** One board of the configuration with its debug and non-debug tasks. */
	private static final class Board implements IDspBoard {
		final List<IDspTask> debug = new ArrayList<IDspTask>();
		final List<IDspTask> nonDebug = new ArrayList<IDspTask>();

		public IDspTasks getDspTasks() {
			return tasks(debug);
		}

		public IDspTasks getNonDebugTasks() {
			return tasks(nonDebug);
		}

		private static IDspTasks tasks(final List<IDspTask> list) {
			return new IDspTasks() {
				public int getCount() {
					return list.size();
				}

				public IDspTask getItem(int index) {
					return list.get(index);
				}
			};
		}
	}

	public IActionGroup createActionGroup() {
		return new SimActionGroup(this);
	}

	// The simulated target has no profiling activities or profile data.

	public IActivityProviderServer getActivityProviderServer() {
		return null;
	}

	public IProfDataServer getProfileDataServer() {
		return null;
	}
}
