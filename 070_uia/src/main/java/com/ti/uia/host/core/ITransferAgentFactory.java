/*
 * Creates a transfer agent for a session and a target endpoint.
 */
package com.ti.uia.host.core;

public interface ITransferAgentFactory extends IFactory {
    ITransferAgent createInstance(Session sess,  Endpoint target) throws FactoryException;
}
