package com.ti.uia.host.extensions;

import static org.junit.Assert.assertTrue;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.extensions.endpoints.XDCRuntimeEndpoint;
import com.ti.uia.host.extensions.loggers.LoggerCircBuffDecoder;

import org.junit.Test;

/**
 * Starting the bundle registers the XDC runtime endpoint type and the logger decoders, so a
 * session configured afterwards creates its endpoints through them.
 */
public class ActivatorTest {

	@Test
	public void startedBundleSuppliesEndpointsAndDecodersToSessions() throws Exception {
		// The bundle context passed is null, so starting the bundle must not depend on it.
		new Activator().start(null);

		Session.Config cfg = new Session.Config();
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("cpu0");
		cfg.addEndpoint(ep);
		Session session = new Session("xdc");
		// Configuring only after the bundle has started is what lets the endpoint be created
		// through the registered XDC runtime endpoint type.
		session.config(cfg);

		assertTrue(session.getEndpoints().get("cpu0") instanceof XDCRuntimeEndpoint);
		assertTrue(SessionManager.getDefault().getLoggerDecoderFactory("LoggerCircBuffDecoder")
				.createInstance(session.getEndpoints().get("cpu0")) instanceof LoggerCircBuffDecoder);
	}
}
