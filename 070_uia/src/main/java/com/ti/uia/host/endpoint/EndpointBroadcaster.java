/*
 * An endpoint subclass whose launch, terminate and config overrides all do nothing, so it adds no
 * behaviour to Endpoint.
 */
package com.ti.uia.host.endpoint;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.Session;

public class EndpointBroadcaster extends Endpoint{
	public EndpointBroadcaster() {
		super();
	}

	@Override
	public void launch() {

	}

	@Override
	public void terminate() {

	}

	@Override
	public void config(Session.Config.Endpoint deploymentEndpointData) {


	}

}
