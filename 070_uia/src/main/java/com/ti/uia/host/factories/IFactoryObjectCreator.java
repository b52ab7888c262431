package com.ti.uia.host.factories;

/**
 * The IFactoryObjectCreator interface is used by RecyclingFactory
 * for a plug-in method to create an object by the factory.
 */
public interface IFactoryObjectCreator {

	/**
	 * 
	 * createObject
	 * Creates the factory object that will be contained by the factory.
	 * It is assumed that the factory will provide the object with factory state info.
	 *  
	 */
	public abstract IFactoryCreatedObject createObject();

}
