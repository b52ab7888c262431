/*
 * Stores a one-endpoint session configuration to a file, loads it through the default
 * SessionManager, and checks the endpoint and the metadata model built from its rta file. The rta
 * file is written into a temporary folder before the configuration refers to it, because loading
 * reads it. The default manager is shared, so the finally block removes the session from it and
 * closes the session.
 */
package com.ti.uia.host.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.endpoint.RuntimeEndpoint;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session file saved from a configuration loads into a session whose endpoints read their
 * target's metadata file.
 */
public class SessionManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Minimal rta metadata: the header values sit inside targInfo and are reached by the parser's
	 * document-wide search; one module, one event and one logger are linked by module id 32769 and
	 * logger name mainLogger.
	 */
	static final String RTA = "<?xml version=\"1.0\"?>\n<xdc.runtime.Types.RtaDecoderData>\n"
			+ " <targInfo><endian>BIG</endian><bitsPerChar>8</bitsPerChar><argSize>4</argSize></targInfo>\n"
			+ " <modMap key=\"xdc.runtime.Main\"><id>32769</id><logger>mainLogger</logger></modMap>\n"
			+ " <evtMap key=\"xdc.runtime.Log.L_info\"><id>2</id><msg>%s</msg><moduleId>32769</moduleId></evtMap>\n"
			+ " <loggers><name>mainLogger</name><type>ti.uia.loggers.LoggerStopMode</type>"
			+ "<metaArgs><instanceId>1</instanceId><priority>2</priority></metaArgs></loggers>\n"
			+ " <loggers-length>1</loggers-length>\n"
			+ "</xdc.runtime.Types.RtaDecoderData>\n";

	@Test
	public void savedSessionLoadsWithEndpointsFromTheirMetadata() throws Exception {
		// The path is set on the endpoint directly, so the file name only has to end in .rta.xml.
		File rta = tmp.newFile("app_pe66.rta.xml");
		Files.write(rta.toPath(), RTA.getBytes(StandardCharsets.UTF_8));
		Session.Config cfg = new Session.Config();
		cfg.setName("saved");
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("dsp");
		ep.setDestID(5);
		ep.setRtaFile(rta.getPath());
		ep.setClockFreq(600000000L);
		cfg.addEndpoint(ep);
		File file = new File(tmp.getRoot(), "saved.usmxml");
		cfg.store(file.getPath(), null);

		// loadSession registers the session under the name stored in the file, which getSession
		// then returns.
		Session s = SessionManager.getDefault().loadSession(file.getPath());
		try {
			assertSame(s, SessionManager.getDefault().getSession("saved"));
			Endpoint e = s.getEndpoints().get("dsp");
			assertTrue(e instanceof RuntimeEndpoint);
			assertEquals(5, e.getDestID());
			assertEquals(600000000L, e.getTimeDomain().getClockFrequency());
			EndpointMetaModel mm = e.getMetaModel();
			assertEquals(EndpointMetaModel.Endian.Big, mm.getHeader().endian);
			assertEquals("%s", mm.lookupEvent(2).message);
			// shortName is the part of the event key after its last dot.
			assertEquals("L_info", mm.lookupEvent(2).shortName);
			assertEquals("xdc.runtime.Main", mm.lookupModule(32769).name);
			// Logger 1 is found by its metaArgs instanceId, and priority 2 comes from the same
			// block.
			assertEquals(2, mm.lookupLogger(1).priority);
			// The module names its logger, so the logger lookup lists xdc.runtime.Main among its
			// modules.
			assertTrue(mm.lookupLogger("mainLogger").modules.contains("xdc.runtime.Main"));
		} finally {
			SessionManager.getDefault().removeSession(s);
			s.close();
		}
	}
}
