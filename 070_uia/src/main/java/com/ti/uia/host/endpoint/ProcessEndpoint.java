/*
 * Supplies endpoints of this class through a shared factory that is built on first use. They
 * configure exactly like RuntimeEndpoint, because config delegates to it.
 */
package com.ti.uia.host.endpoint;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IEndpointFactory;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.Session;

public class ProcessEndpoint extends RuntimeEndpoint{


	static ProcessEndpointFactory processEndpointFactory = null;
	/**
	 * Gets the process endpoint factory
	 * @return endpoint factory
	 */
	public static IEndpointFactory getFactory(){
		// The factory is created on the first call and the same instance is returned on every
		// later call.
		if(processEndpointFactory == null){
			processEndpointFactory = new ProcessEndpointFactory();
		}

		return processEndpointFactory;
	}

	/**
	 * Configure the endpoint
	 * @param deploymentEndpointData
	 */
	@Override
	public void config(Session.Config.Endpoint deploymentEndpointData) {
		// Because of this delegation, the RTA and UIA files are parsed just as in RuntimeEndpoint.
		super.config(deploymentEndpointData);
	}


	/**
	 * Process endpoint factory
	 */
	public static class ProcessEndpointFactory implements IEndpointFactory {
		public Endpoint createInstance() throws IFactory.FactoryException{
			return new ProcessEndpoint();
		}

	}

}
