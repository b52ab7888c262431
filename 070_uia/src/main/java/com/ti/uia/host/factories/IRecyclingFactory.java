package com.ti.uia.host.factories;

/**
 * The IRecyclingFactory interface defines methods required for
 * a Factory that will have a singular work object inside 
 * that will be returned to an unused state and returned
 * to the Factory instead of being discarded.
 */
public interface IRecyclingFactory extends IDisposable {

	/**
	 * 
	 * getName
	 * 
	 */
	public abstract String getName();

	/**
	 * onRelease
	 * Receive a release call from this object.<BR>
	 * For a recycling factory, put this object back in a pool to be re-used.
	 *  
	 */
	public abstract void onRelease(IFactoryCreatedObject obj);

	/**
	 * createInstance
	 * Returns a reference to an object that can be configured for specific use.<BR>
	 * For a recycling factory, pull a used object from a pool and set it's state to 
	 * configured and return a reference to this object.
	 */
	public abstract IFactoryCreatedObject createInstance();

	/**
	 * 
	 * setFactoryObjectCreator
	 * Set the creator that this Factory will use in the createObject method to new one object that the factory will contain.
	 * @param factoryObjCreator
	 */
	public abstract void setFactoryObjectCreator(
			IFactoryObjectCreator factoryObjCreator);

}
