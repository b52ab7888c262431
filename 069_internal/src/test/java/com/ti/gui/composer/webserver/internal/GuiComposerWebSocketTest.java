/*
 * Drives a GuiComposerWebSocket against a hand-written binding registry and a proxy connection,
 * and checks that messages travel both ways. The registry writes what it receives into the test's
 * fields: bindings, server-listener calls, the client listener and the removed session id. The
 * proxy reports isOpen from the open flag and collects every sendMessage text. The socket is
 * opened before any message is sent, and onClose runs in a finally block so the session removal
 * can be checked afterwards.
 */
package com.ti.gui.composer.webserver.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;
import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;
import com.ti.gui.composer.webserver.adapter.internal.IServerFileOperations;
import com.ti.gui.composer.webserver.adapter.internal.IServerListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.websocket.WebSocket;
import org.junit.Test;

/**
 * A browser's web socket session: widget bindings go to the registry, widget changes to the
 * session's server listener, and server changes come back as JSON messages.
 */
public class GuiComposerWebSocketTest {

	/**
	 * Texts passed to the connection's sendMessage, in order; the last entry is the newest
	 * outgoing message.
	 */
	private final List<String> sent = new ArrayList<String>();
	/**
	 * Calls that reach the session's server listener, written as widget.property=value or
	 * operation#requestId, so one string comparison checks both order and content.
	 */
	private final List<String> serverCalls = new ArrayList<String>();
	private final List<IBindingInfo> bindings = new ArrayList<IBindingInfo>();
	/**
	 * The client listener the socket handed to createSession; the test calls it to act as the
	 * server pushing a value.
	 */
	private IClientListener client;
	/**
	 * Session id passed to removeSession; null until the socket closes.
	 */
	private String removed;
	/**
	 * Read by the proxy's isOpen; set to false before onClose so the connection reports closed.
	 */
	private boolean open = true;

	/**
	 * getUniqueSessionId always returns s1, so removed can be compared with it after the close.
	 */
	private final IBindingRegistry registry = new IBindingRegistry() {
		public IServerFileOperations getServerFileOperations() { return null; }
		public String getUniqueSessionId() { return "s1"; }
		// Adds the initial bindings and then delegates to the two-argument form, so client is set
		// on either path.
		public IServerListener createSession(String id, ArrayList<IBindingInfo> list, IClientListener listener) {
			bindings.addAll(list);
			return createSession(id, listener);
		}
		public IServerListener createSession(String id, IClientListener listener) {
			client = listener;
			return new IServerListener() {
				public void onValueChanged(String widgetId, String propertyName, Object newValue) {
					serverCalls.add(widgetId + "." + propertyName + "=" + newValue);
				}
				public void executeOperation(String operationName, Object arguments, String requestId) {
					serverCalls.add(operationName + "#" + requestId);
				}
			};
		}
		public void addBindings(String id, ArrayList<IBindingInfo> list) { bindings.addAll(list); }
		public void enableBindings(String id, boolean enable, ArrayList<IBindingInfo> list) { }
		public void setInitInfo(String id, Map<String, Object> info) { }
		public void removeSession(String id) { removed = id; }
	};

	@Test
	public void sessionCarriesBindingsAndValuesBothWays() {
		// Only isOpen and sendMessage have behaviour in this dynamic proxy; every other method of
		// the Jetty connection returns null.
		WebSocket.Connection connection = (WebSocket.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebSocket.Connection.class }, (p, m, a) -> {
					if (m.getName().equals("isOpen"))
						return open;
					if (m.getName().equals("sendMessage"))
						sent.add((String) a[0]);
					return null;
				});
		GuiComposerWebSocket socket = new GuiComposerWebSocket(registry, null, "127.0.0.1");
		try {
			socket.onOpen(connection);
			socket.onMessage("{\"requestName\":\"addWidgetBindings\",\"widgetBindings\":[{\"widgetId\":\"w1\",\"propertyName\":\"value\",\"serverBindName\":\"stream.$bauds.active\"}]}");
			// One binding in the request gives one entry, whether it arrives through createSession
			// or through addBindings.
			assertEquals(1, bindings.size());
			assertEquals("stream.$bauds.active", bindings.get(0).getServerBindName());

			socket.onMessage("{\"requestName\":\"propertyChange\",\"widgetId\":\"w1\",\"propertyName\":\"value\",\"newValue\":115200}");
			socket.onMessage("{\"requestName\":\"executeOperation\",\"operationName\":\"fileRead\",\"requestId\":\"r7\"}");
			// Both requests reach the same listener in the order they were sent: first the
			// property change with its value, then the operation with its request id.
			assertEquals("[w1.value=115200, fileRead#r7]", serverCalls.toString());

			// Pushes a value from the server side; the socket must send it as a propertyChange
			// message in spaced JSON ("key" : value).
			client.onValueChanged("w1", "value", 42);
			String last = sent.get(sent.size() - 1);
			assertTrue(last, last.contains("\"requestName\" : \"propertyChange\"") && last.contains("\"newValue\" : 42"));
		} finally {
			open = false;
			socket.onClose(1000, "done");
		}
		// Checked after the finally block: closing must remove the session under the id that the
		// registry issued.
		assertEquals("s1", removed);
	}
}
