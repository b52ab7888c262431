/*
 * Defines an endpoint type whose config, launch and terminate hand straight to RuntimeEndpoint
 * unchanged, plus a factory that builds it. getFactory creates one shared factory on its first
 * call and returns that same object on later calls.
 */
package com.ti.uia.host.extensions.endpoints;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IEndpointFactory;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.endpoint.RuntimeEndpoint;

public class XDCRuntimeEndpoint extends RuntimeEndpoint {

    static XDCRuntimeEndpointFactory xdcRuntimeEndpointFactory = null;
    
    public static IEndpointFactory getFactory(){
        if(null==xdcRuntimeEndpointFactory)
            xdcRuntimeEndpointFactory = new XDCRuntimeEndpointFactory();
        return xdcRuntimeEndpointFactory;
    }
    
    
    public XDCRuntimeEndpoint(){
        super();
    }
    
    @Override
    public void config(com.ti.uia.host.core.Session.Config.Endpoint endpoint) {
        super.config(endpoint);
    }

    @Override
    public void launch() {
        super.launch();
    }

    @Override
    public void terminate() {
        super.terminate();
    }
    
    /**
     * Holds no state; each createInstance call returns a fresh endpoint.
     */
    public static class XDCRuntimeEndpointFactory implements IEndpointFactory{
    
        public Endpoint createInstance() throws IFactory.FactoryException {
            return new XDCRuntimeEndpoint();
        }
        
    }

}
