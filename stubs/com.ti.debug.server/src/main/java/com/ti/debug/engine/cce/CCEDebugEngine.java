/*
 * Stand-in for the debug server's debug engine entry point (the native server is not shipped):
 * it creates the one simulated application. testConnection has no probe to test: it checks the
 * simulated connection (the CPUs that the configuration gives it) and reports that through the
 * process it returns.
 */
package com.ti.debug.engine.cce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.simulator.SimApplication;

public class CCEDebugEngine {

	private static CCEDebugEngine instance;

	private SimApplication application;

	public static synchronized CCEDebugEngine instance() {
		if (instance == null) {
			instance = new CCEDebugEngine();
		}
		return instance;
	}

	synchronized IApplication application() {
		if (application == null) {
			application = new SimApplication();
		}
		return application;
	}

	synchronized boolean hasApplication() {
		return application != null;
	}

	/**
	 * Tests connection index (counted from 0) of a target configuration. There is no debug probe:
	 * the check runs the command on the simulated connection, whose CPUs are the configuration's
	 * cpu elements below the connection. The returned process has ended: its output reports the
	 * check, and its exit code is 0 when the connection has a CPU to debug, 1 otherwise.
	 */
	public Process testConnection(String configFile, int index, String command) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = f.newDocumentBuilder().parse(new File(configFile));
		} catch (Exception e) {
			throw new IOException("Cannot read the target configuration " + configFile + ": " + e.getMessage(), e);
		}
		StringBuilder out = new StringBuilder();
		NodeList connections = doc.getElementsByTagName("connection");
		int exit = 1;
		if (index < 0 || index >= connections.getLength()) {
			out.append("The target configuration has no connection ").append(index).append('\n');
		} else {
			Element connection = (Element) connections.item(index);
			out.append("Connection ").append(connection.getAttribute("name")).append(" is simulated (no debug probe is attached).\n");
			out.append("Running \"").append(command).append("\" on the simulated target.\n");
			NodeList cpus = connection.getElementsByTagName("cpu");
			int debuggable = 0;
			for (int i = 0; i < cpus.getLength(); i++) {
				Element cpu = (Element) cpus.item(i);
				String name = cpu.getAttribute("id").isEmpty() ? cpu.getAttribute("name") : cpu.getAttribute("id");
				if (cpu.getAttribute("isa").isEmpty() || "false".equalsIgnoreCase(cpu.getAttribute("debug"))) {
					out.append("CPU ").append(name).append(": not debugged (bypassed)\n");
				} else {
					out.append("CPU ").append(name).append(" (").append(cpu.getAttribute("isa")).append("): responds\n");
					debuggable++;
				}
			}
			exit = debuggable > 0 ? 0 : 1;
			out.append(exit == 0 ? "The simulated connection works: " + debuggable + " CPU(s) respond.\n"
					: "The test failed: the connection has no CPU to debug.\n");
		}
		return new Ended(out.toString(), exit);
	}

	/** A process that has ended with its output and exit code. */
	private static final class Ended extends Process {
		private final byte[] output;
		private final int exit;

		Ended(String output, int exit) {
			this.output = output.getBytes(StandardCharsets.UTF_8);
			this.exit = exit;
		}

		/**
		 * Each call gives a new buffer, so writes are dropped; a real Process passes them to the
		 * child's standard input.
		 */
		public OutputStream getOutputStream() {
			return new ByteArrayOutputStream();
		}

		public InputStream getInputStream() {
			return new ByteArrayInputStream(output);
		}

		public InputStream getErrorStream() {
			return new ByteArrayInputStream(new byte[0]);
		}

		public int waitFor() {
			return exit;
		}

		public int exitValue() {
			return exit;
		}

		/**
		 * There is no child to end, so this does nothing; a real Process kills its subprocess.
		 */
		public void destroy() {
		}
	}

	/** The factory 024's DebugEngineFactory uses. */
	public static class Factory implements IDebugEngine.IFactory {
		public IApplication createInstance() {
			return instance().application();
		}

		public boolean hasInstance() {
			return instance().hasApplication();
		}
	}
}
