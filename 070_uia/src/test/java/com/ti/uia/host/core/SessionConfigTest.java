/*
 * Session.Config makes a round trip through store and load in a temporary folder, checking the
 * name, a custom property, and an endpoint's destination ID and transport port. A hand-written
 * file that adds a StringBuilder to the endpoints must load as null, with one exception reported.
 */
package com.ti.uia.host.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session configuration loads what store saved, and loads nothing from a file that names a
 * class a configuration is not made of.
 */
public class SessionConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storedConfigLoads() throws Exception {
		Session.Config cfg = new Session.Config();
		cfg.setName("saved");
		// A custom property and an endpoint with a nested transport make the round trip cover
		// nested objects, not just top-level fields.
		cfg.getCustomProperties().setProperty("mode", "stop");
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("dsp");
		ep.setDestID(5);
		Session.Config.Transport transport = new Session.Config.Transport();
		transport.setPort(1234);
		ep.setEventTransport(transport);
		cfg.addEndpoint(ep);
		File file = new File(tmp.getRoot(), "saved.usmxml");
		// A null callback here means any store error has nowhere to go; the assertions below catch
		// a bad save.
		cfg.store(file.getPath(), null);

		Session.Config loaded = Session.Config.load(file.getPath(), null);

		assertEquals("saved", loaded.getName());
		assertEquals("stop", loaded.getCustomProperties().getProperty("mode"));
		// The endpoint is found again by the name it had before storing.
		assertEquals(5, loaded.getEndpoint("dsp").getDestID());
		assertEquals(1234, loaded.getEndpoint("dsp").getEventTransport().getPort());
	}

	@Test
	public void fileNamingAnotherClassLoadsNothing() throws Exception {
		File file = tmp.newFile("other.usmxml");
		// The file uses the real endpoints property and its add method, so only the class of the
		// added object differs from a saved configuration.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java version=\"17\" class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"com.ti.uia.host.core.Session$Config\">\n  <void property=\"endpoints\">\n"
				+ "   <void method=\"add\">\n    <object class=\"java.lang.StringBuilder\"/>\n   </void>\n  </void>\n"
				+ " </object>\n</java>\n").getBytes());
		ArrayList<Exception> reported = new ArrayList<Exception>();

		// Both must hold: a null result and exactly one exception passed to the callback.
		assertNull(Session.Config.load(file.getPath(), reported::add));
		assertEquals(1, reported.size());
	}
}
