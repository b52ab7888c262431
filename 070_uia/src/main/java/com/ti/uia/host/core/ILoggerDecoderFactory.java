/*
 * Builds an ILoggerDecoder for a target Endpoint, or fails with FactoryException.
 */
package com.ti.uia.host.core;

public interface ILoggerDecoderFactory extends IFactory {

    ILoggerDecoder createInstance(Endpoint target) throws FactoryException;
}
