/*
 * Each test builds a Backplane over a fresh temporary folder and adds a StreamModel to it. The run
 * helper looks up and runs an action on the backplane's realm, and the test thread waits on a
 * latch for the action's callback. The tests check file paths kept inside storage, serial bytes
 * delivered as unsigned values, and byte-range checks on serial commands.
 */
package com.ti.binding.stream.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.Backplane;
import com.ti.backplane.internal.bind.StreamValue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The stream model's actions as a web app calls them through the backplane, on its realm.
 */
public class StreamModelTest {

	private Backplane fBackplane;
	private File fRoot;

	@Before
	public void setUp() throws Exception {
		// A new folder per test keeps files from earlier tests out of sight.
		fRoot = Files.createTempDirectory("backplane").toFile();
		fBackplane = new Backplane(fRoot, true);
		fBackplane.addFactory(new StreamModel(fBackplane));
	}

	/** Runs the action on the realm and returns {status, result}. */
	private Object[] run(final String action, final Object... params) throws InterruptedException {
		final Object[] answer = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		final Map<String, Object> parameters = new HashMap<String, Object>();
		// Parameters come as alternating name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			parameters.put((String) params[i], params[i + 1]);
		// Lookup and run happen on the realm; the callback stores {status, result} and releases
		// the latch.
		fBackplane.getRealm().asyncExec(() -> {
			// Action URIs are the model name, a dot and the action, for example
			// "stream.fileWrite".
			AbstractBindAction bind = (AbstractBindAction) fBackplane.getBinding(StreamModel.NAME + "." + action);
			bind.run(parameters, (status, result) -> {
				answer[0] = status;
				answer[1] = result;
				done.countDown();
			});
		});
		// The 10-second bound makes a missing callback fail the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return answer;
	}

	@Test
	public void fileBindingWritesAndReadsInsideItsStorageAndRefusesOutside() throws Exception {
		// A null status means success; the file is expected under temporary/ in the root.
		assertNull(run("fileWrite", "path", "logs/run.txt", "data", "hello")[0]);
		assertTrue(new File(fRoot, "temporary/logs/run.txt").isFile());
		Object[] read = run("fileRead", "path", "logs/run.txt");
		assertNull(read[0]);
		assertEquals("hello", read[1]);

		// A path climbing out with ".." is expected to be refused with this id.
		IStatus refused = (IStatus) run("fileRead", "path", "../persistent/x.txt")[0];
		assertEquals("invalid_remote_path_name", refused.getId());

		// Climbing out of the app folder is expected to give this message.
		IStatus outside = (IStatus) run("loadAppData", "appPath", "gc/apps/demo", "filePath", "../../../../secret.txt")[0];
		assertEquals("filePath is outside of the application folder!", outside.getMessage());
	}

	@Test
	public void portInputRecordsEachByteAsItsUnsignedValue() throws Exception {
		final List<Object> records = new ArrayList<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		// Runs on the realm, where the binds are built and used.
		fBackplane.getRealm().asyncExec(() -> {
			// the port names are given here, not scanned by the platform
			StreamModel model = new StreamModel(fBackplane) {
				@Override
				protected IBind createBind(String uri) {
					// Replacing $ports with a plain bind over an empty list keeps the model from
					// scanning real ports.
					return uri.equals("$ports") ? new StreamBaseValueBind(this, new ArrayList<String>()) : super.createBind(uri);
				}
			};
			// StreamModel.getBinding splits this into array "port", index "COM9" and child "$in",
			// taking COM9 from $ports.all and then its $in child.
			InStreamBind in = (InStreamBind) model.getBinding("port[COM9].$in");
			((StreamValue) in.getValue()).addStreamListener((record, callback) -> records.add(record));
			for (byte b : new byte[] { 0x41, (byte) 0x80, (byte) 0xFF })
				in.listener.onNewByte(b);
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Integers 65, 128 and 255 are expected, that is, each byte masked to 0..255.
		assertEquals(Arrays.asList(0x41, 0x80, 0xFF), records);
	}

	@Test
	public void serialCommandRefusesValuesAboveAByte() throws Exception {
		// 0x1FF is 511, above the 255 limit of one byte.
		IStatus status = (IStatus) run("sendCommand", "portName", "COM9", "baud", "9600", "sendBuffer", "0x10, 0x1FF")[0];
		// The actual message is passed as the failure text, so a mismatch shows it.
		assertTrue(status.getMessage(), status.getMessage().startsWith("Numbers are too big"));
	}
}
