package com.ti.uia.host.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session whose event transport is a capture file replays the file's records to the decoder.
 */
public class BinFileTransportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileSessionReplaysRecordsToTheDecoder() throws Exception {
		File bin = tmp.newFile("capture.bin");
		try (FileOutputStream out = new FileOutputStream(bin)) {
			// Source address 2 matches the endpoint's destID 2. The first record carries one
			// argument; the second carries none.
			out.write(UDPTransportTest.eventRecord(2, 1, 5, 9, 42));
			out.write(UDPTransportTest.eventRecord(2, 2, 6, 9));
		}
		Session.Config cfg = new Session.Config();
		cfg.setName("fileTest");
		Session.Config.Transport t = new Session.Config.Transport();
		t.setType(Session.TRANSPORT_FILE);
		t.setFile(bin.getPath());
		cfg.setEventTransport(t);
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("cpu1");
		ep.setDestID(2);
		cfg.addEndpoint(ep);

		Session session = new Session("fileTest");
		session.config(cfg);
		try {
			// The receiver is registered before connect so replay cannot begin before anything
			// listens.
			BlockingQueue<EventRecord> events = UDPTransportTest.decodeInto(session.getEndpoints().get("cpu1"));
			session.connect();
			// Each poll waits up to 10 s and returns null if replay stalls, so the second record
			// is checked for null first.
			EventRecord first = events.poll(10, TimeUnit.SECONDS);
			EventRecord second = events.poll(10, TimeUnit.SECONDS);
			assertNotNull(second);
			assertEquals(5, first.eventID);
			assertEquals(42, first.args[0]);
			assertEquals(6, second.eventID);
			assertEquals(0, second.args.length);
		} finally {
			session.close();
		}
	}

	@Test
	public void aRecordCutOffAtTheEndOfTheFileEndsTheReplay() throws Exception {
		File bin = tmp.newFile("cut.bin");
		try (FileOutputStream out = new FileOutputStream(bin)) {
			// A full record is 16 + 4 × 3 = 28 bytes. Cutting it to 20 leaves the header and one
			// word.
			out.write(Arrays.copyOf(UDPTransportTest.eventRecord(2, 1, 5, 9, 42), 20));
		}
		BinFileTransport t = new BinFileTransport("File", bin.getPath());
		t.setTargetCodec(new TargetDecoder(TargetType.Endianess.BIG, 8), null);
		t.connect();
		// The transport is a thread; it must end at the cut-off record rather than wait for more
		// data.
		t.join(10000);
		assertFalse(t.isAlive());
	}
}
