package com.ti.ccstudio.debug.memoryserver.interfaces;

/**
 * Creates the objects a recycling factory hands out.
 */
public interface IFactoryObjectCreator {

	/**
	 * Must return an object the factory can later take back through onRelease.
	 */
	IFactoryCreatedObject createObject();
}
