/*
 * Builds a file-replay session by hand and checks that the engine decodes it. record packs a
 * 16-byte header and a 12-byte body. fileSession writes two such records and a metadata file that
 * names module 0x8001 and event 3 and gives their format. The other UIA tests shown here reuse
 * fileSession. Each test sets a temporary root, calls init, connects the session and polls decode
 * until records appear.
 */
package com.ti.dvt.uia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine collects a session's records per logger, decodes them with the logger type's
 * decoder and labels them from the endpoint's metadata; here the session replays a capture file.
 */
public class UIAEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One record of logger 1 of endpoint 1: event evtId of module 0x8001 with one argument. */
	public static byte[] record(int seq, int evtId, int arg) {
		TargetEncoder enc = new TargetEncoder(TargetType.Endianess.LITTLE, 8);
		// 16 header bytes, then three 32-bit body words: 28 bytes in all.
		byte[] rec = new byte[16 + 12];
		// Upper half 12, lower half the sequence number; seq 2 gives 0x000C0002.
		enc.encodeBytes(rec, 16, (12 << 16) | seq, 4);
		// The upper half is the event ID and the lower half is 0x8001, which is 32769, the id the
		// metadata gives xdc.runtime.Main; evtId 3 gives 0x00038001.
		enc.encodeBytes(rec, 20, (evtId << 16) | 0x8001, 4);
		enc.encodeBytes(rec, 24, arg, 4);
		EvtRecHeader hdr = new EvtRecHeader();
		// The length counts the whole 28 bytes, header included.
		hdr.setEventLength(rec.length);
		hdr.setEventSequenceCount(seq);
		hdr.setLoggerId(1);
		hdr.setDestAdrs(0xFFFF);
		// Sender 1 equals the destID given to endpoint cpu0 below.
		hdr.setSenderAdrs(1);
		hdr.pack();
		// The packed header fills the 16 bytes left free at the start.
		System.arraycopy(hdr.getRaw(), 0, rec, 0, 16);
		return rec;
	}

	/**
	 * A session whose file transport replays two records (arguments 10 and 20) of logger 1 of
	 * endpoint cpu0, with that endpoint's metadata file.
	 */
	public static Session.Config fileSession(File dir) throws Exception {
		File rta = new File(dir, "app.rta.xml");
		// Maps module 32769 to xdc.runtime.Main and event 3 to L_info with format value %d, and
		// declares a logger with instance 1, the loggerId set in each header.
		Files.write(rta.toPath(), ("<xdc.runtime.Types.RtaDecoderData>"
				+ "<modMap key=\"xdc.runtime.Main\"><id>32769</id></modMap>"
				+ "<evtMap key=\"xdc.runtime.Log.L_info\"><id>3</id><msg>value %d</msg><moduleId>32769</moduleId></evtMap>"
				+ "<loggers><name>logger0</name><type>ti.uia.loggers.LoggerStopMode</type>"
				+ "<metaArgs><instanceId>1</instanceId><priority>0</priority></metaArgs></loggers>"
				+ "</xdc.runtime.Types.RtaDecoderData>").getBytes(StandardCharsets.UTF_8));
		File bin = new File(dir, "capture.bin");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(record(1, 3, 10));
		data.write(record(2, 3, 20));
		// Closing the stream here writes the whole capture before any session reads it.
		try (FileOutputStream out = new FileOutputStream(bin)) {
			data.writeTo(out);
		}

		Session.Config cfg = new Session.Config();
		Session.Config.Transport t = new Session.Config.Transport();
		t.setType(Session.TRANSPORT_FILE);
		t.setFile(bin.getPath());
		cfg.setEventTransport(t);
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("cpu0");
		ep.setDestID(1);
		ep.setRtaFile(rta.getPath());
		cfg.addEndpoint(ep);

		return cfg;
	}

	@Test
	public void engineDecodesAndLabelsTheSessionsRecords() throws Exception {
		Session.Config cfg = fileSession(tmp.getRoot());
		UIAEngine engine = new UIAEngine(cfg);
		// Each test gives the engine its own fresh folder before init.
		engine.setTempRoot(tmp.newFolder("fifo").getPath());
		engine.init();
		engine.getUiaSession().connect();
		try {
			EventRecord[] got = new EventRecord[2];
			int loggerID = -1;
			// decode returns null while nothing is ready, so it is polled up to 200 times, 50 ms
			// apart; n counts the records kept.
			for (int i = 0, n = 0; i < 200 && n < 2; i++) {
				UIAEngine.DvtEventRecord r = engine.decode();
				if (r == null)
					Thread.sleep(50);
				else {
					loggerID = r.getRecord().loggerID;
					// The clone keeps a copy for the assertions, separate from the engine's
					// object.
					got[n++] = r.getRecord().clone();
				}
			}
			assertNotNull(got[1]);
			assertEquals("L_info", got[0].eventName);
			assertEquals("value %d", got[0].formatString);
			assertEquals("xdc.runtime.Main", got[0].moduleName);
			assertEquals(10, got[0].args[0]);
			assertEquals(20, got[1].args[0]);
			// Matches the loggerId written into each record header.
			assertEquals(1, loggerID);
		} finally {
			// Shutdown runs even when an assertion fails.
			engine.shutdown();
		}
	}

	@Test
	public void reinitWithFewerEndpointsStillDecodes() throws Exception {
		Session.Config cfg = fileSession(tmp.getRoot());
		// A second endpoint, destID 2, reusing the same metadata; no replayed record has sender 2.
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("cpu1");
		ep.setDestID(2);
		ep.setRtaFile(cfg.getEndpoints().get(0).getRtaFile());
		cfg.addEndpoint(ep);
		UIAEngine engine = new UIAEngine(cfg);
		engine.setTempRoot(tmp.newFolder("fifo").getPath());
		engine.setReadStyle(UIAEngine.ReadStyle.RoundRibbon);
		engine.init();
		engine.getUiaSession().connect();
		try {
			// Waits until at least one record decodes, so removing the endpoint happens while data
			// is flowing.
			for (int i = 0; i < 200 && engine.decode() == null; i++)
				Thread.sleep(50);
			// The test has no assertions: it passes if this second init, run with one endpoint
			// fewer, and the decode after it throw nothing.
			engine.getUiaSession().getEndpoints().remove("cpu1");
			engine.init();
			engine.decode();
		} finally {
			engine.shutdown();
		}
	}
}
