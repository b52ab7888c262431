/*
 * Runs BackplaneBindingRegistry against a real Backplane with the stream model and a recording
 * IClientListener. Because the registry's work is queued on the backplane realm, the test waits on
 * the realm before each check. It checks the initial value push, a client edit reaching the bind,
 * and an operation's error id.
 */
package com.ti.gui.composer.webserver.adapter.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.internal.Backplane;
import com.ti.binding.stream.internal.StreamModel;
import com.ti.gui.composer.webserver.internal.WebBindingInfo;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A web page's widget bound to a backplane bind: it gets the bind's value, its edits reach the
 * bind, and operations run the backplane's actions.
 */
public class BackplaneBindingRegistryTest {

	/**
	 * The listener is called from the realm thread while the test reads the list on its own
	 * thread, hence the synchronized list.
	 */
	private final List<String> clientCalls = Collections.synchronizedList(new ArrayList<String>());

	private final IClientListener client = new IClientListener() {
		public void onValueChanged(String widgetId, String propertyName, Object newValue) {
			clientCalls.add(widgetId + "." + propertyName + "=" + newValue);
		}
		public void onValueChanged(String widgetId, String propertyName, Object newValue, Map<String, Object> attributes) { }
		public void onOperationCompleted(String requestId, Object result) {
			// Records only the result's errorId, so each operation result must be a map.
			clientCalls.add(requestId + "->" + ((Map<?, ?>) result).get("errorId"));
		}
		public void onStatusChanged(String widgetId, String propertyName, String statusType, String statusMessage) { }
		public void requestWidgetConnect(String widgetId, String propertyName) { }
		public String resolveAppPath(String appPath) { return null; }
	};

	/**
	 * Queues a countdown task on the realm and fails the test if it has not run within ten
	 * seconds.
	 */
	private static void waitForRealm(Backplane backplane) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		backplane.getRealm().asyncExec(latch::countDown);
		assertTrue(latch.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void widgetFollowsAndWritesItsServerBind() throws Exception {
		Backplane backplane = new Backplane(Files.createTempDirectory("backplane").toFile(), true);
		backplane.addFactory(new StreamModel(backplane));
		BackplaneBindingRegistry registry = new BackplaneBindingRegistry(backplane);

		ArrayList<IBindingInfo> bindings = new ArrayList<IBindingInfo>();
		bindings.add(new WebBindingInfo("baud", "value", "stream.$bauds.active", null));
		IServerListener server = registry.createSession(registry.getUniqueSessionId(), bindings, client);
		waitForRealm(backplane);
		// Creating the session pushes the bind's current value once, 9600 here.
		assertEquals("[baud.value=9600]", clientCalls.toString());

		server.onValueChanged("baud", "value", "115200");
		// The operation is expected to fail with errorId invalid_remote_path_name for the path
		// "../x.txt".
		server.executeOperation("stream.fileRead", Collections.singletonMap("path", "../x.txt"), "r1");
		waitForRealm(backplane);
		// A second wait lets work queued by the first round, such as the change notification from
		// setValue, run as well.
		waitForRealm(backplane);
		assertEquals("115200", ((IBindValue) backplane.getBinding("stream.$bauds.active")).getValue());
		// The second baud entry is the push from the binding's change listener after the client's
		// own edit reached the bind.
		assertEquals("[baud.value=9600, baud.value=115200, r1->invalid_remote_path_name]", clientCalls.toString());
	}
}
