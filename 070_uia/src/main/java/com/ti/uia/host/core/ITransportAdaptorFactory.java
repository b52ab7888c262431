/*
 * Creates a transport adaptor for a session, an endpoint and a port type.
 */
package com.ti.uia.host.core;

public interface ITransportAdaptorFactory extends IFactory {
    ITransportAdaptor createInstance(Session sess,Endpoint ep, ITransportAdaptor.PortType type) throws FactoryException;
}
