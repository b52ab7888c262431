/*
 * Writes a small RTA metadata file that maps module id 32800 to ti.sysbios.knl.Task and event id 7
 * to LM_switch, then configures a runtime endpoint with it. A hand-built 12-byte record is decoded
 * with both LoggerBuff2Decoder and LoggerCircBuffDecoder. Both must take the event name, module
 * names and format string from the metadata, and pass the third word as the first argument.
 */
package com.ti.uia.host.extensions.loggers;

import static org.junit.Assert.assertEquals;

import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.host.endpoint.RuntimeEndpoint;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The logger decoders label a decoded record with the event and module names and the format
 * string of the endpoint's metadata.
 */
public class LoggerBuff2DecoderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decodedRecordIsLabelledFromTheEndpointMetadata() throws Exception {
		File rta = tmp.newFile("app.rta.xml");
		Files.write(rta.toPath(), ("<xdc.runtime.Types.RtaDecoderData>"
				+ "<modMap key=\"ti.sysbios.knl.Task\"><id>32800</id></modMap>"
				+ "<evtMap key=\"ti.sysbios.knl.Task.LM_switch\"><id>7</id><msg>LM_switch: oldtsk: 0x%x</msg>"
				+ "<module>ti.sysbios.knl.Task</module><moduleId>32800</moduleId></evtMap>"
				+ "</xdc.runtime.Types.RtaDecoderData>").getBytes(StandardCharsets.UTF_8));
		RuntimeEndpoint ep = new RuntimeEndpoint();
		ep.config(null, rta.getPath(), null);

		// The record is three little-endian 32-bit words. The upper half of the first word holds
		// 12, the record's byte length.
		byte[] rec = new byte[12];
		TargetEncoder enc = new TargetEncoder(TargetType.Endianess.LITTLE, 8);
		enc.encodeBytes(rec, 0, (12 << 16) | 1, 4);
		// (7 << 16) | 32800 puts event id 7 in the upper half and module id 32800 in the lower
		// half, matching the evtMap's id and moduleId.
		enc.encodeBytes(rec, 4, (7 << 16) | 32800, 4);
		// 0xbeef is the one argument that both decoders must return as args[0].
		enc.encodeBytes(rec, 8, 0xbeef, 4);
		for (EventRecord r : new EventRecord[] { new LoggerBuff2Decoder(ep).decode(rec, 0),
				new LoggerCircBuffDecoder(ep).decode(rec, 0) }) {
			assertEquals("LM_switch", r.eventName);
			assertEquals("LM_switch: oldtsk: 0x%x", r.formatString);
			assertEquals("ti.sysbios.knl.Task", r.moduleName);
			assertEquals("ti.sysbios.knl.Task", r.parentModuleName);
			assertEquals(0xbeef, r.args[0]);
		}
	}
}
