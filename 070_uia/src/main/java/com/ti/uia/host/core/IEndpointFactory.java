/*
 * Factory contract whose createInstance builds an Endpoint or reports failure through
 * FactoryException.
 */
package com.ti.uia.host.core;

public interface IEndpointFactory extends IFactory
{
	Endpoint createInstance() throws FactoryException;
}
