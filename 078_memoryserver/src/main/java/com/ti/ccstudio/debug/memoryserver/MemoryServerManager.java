/*
 * Keeps two maps in step under the instance's lock: servers finds a task's server and clients
 * counts its holders, and a server sits in both maps or in neither.
 */
package com.ti.ccstudio.debug.memoryserver;

import java.util.HashMap;
import java.util.Map;

import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.debug.engine.IDspTask;

/**
 * Hands out one memory server per debug task, shared by its clients: the server is disposed when
 * the last client has released it.
 */
public class MemoryServerManager {

	private static MemoryServerManager instance;

	private final Map<IDspTask, MemoryServer> servers = new HashMap<IDspTask, MemoryServer>();
	private final Map<MemoryServer, Integer> clients = new HashMap<MemoryServer, Integer>();

	private MemoryServerManager() {
	}

	public static synchronized MemoryServerManager getInstance() {
		if (instance == null) {
			instance = new MemoryServerManager();
		}
		return instance;
	}

	public synchronized IMemoryServer getMemoryServer(IDspTask task) {
		MemoryServer server = servers.get(task);
		if (server == null) {
			server = new MemoryServer(task);
			servers.put(task, server);
			// Starting at 0 lets the increment below give the first caller a count of 1.
			clients.put(server, 0);
		}
		clients.put(server, clients.get(server) + 1);
		return server;
	}

	public synchronized void releaseMemoryServer(IMemoryServer memoryServer) {
		Integer count = clients.get(memoryServer);
		// A server this manager does not hold, such as one already disposed, is ignored, so an
		// extra release does nothing.
		if (count == null) {
			return;
		}
		if (count > 1) {
			clients.put((MemoryServer) memoryServer, count - 1);
			return;
		}
		MemoryServer server = (MemoryServer) memoryServer;
		clients.remove(server);
		// Dropping the task's entry means the next request for that task builds a fresh server
		// instead of getting the disposed one.
		servers.remove(server.getDspTask());
		server.dispose();
	}
}
