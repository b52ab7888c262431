package com.ti.uia.host.factories;

/**
 * The IFactoryCreatedObject interface provides common methods for querying
 * status and disposing of Factory created objects.
 */
public interface IFactoryCreatedObject  {

	/**
	* Factory object state enum, 
	* The enum represents possible factory object states.
	* Members can be added to the enum as needed.
	 */
	public enum EnumFactoryObjectStates {
		/**
		 * The trailing numbers are ordinals, and CONFIGURED is 1, so inserting a member shifts
		 * every later one. RecyclingFactory moves objects to CREATED, then IN_USE on
		 * createInstance and RECYCLED on onRelease. AbstractFactoryObject.release sets RELEASED
		 * just before onRelease.
		 */
		CREATED,	// 0 - base class is freshly created
		CONFIGURED,
		IN_USE,		// 2 - Base class is being used and by who
		RECYCLED,	// 3 - Factory has taken the object back after use
		RELEASED	// 4 - base class has issued a release of itself
	}

	/**
	 * 
	 * release
	 * Releases the factory object to the factory for re-use preferably placing the released object on the free object pool.
	 * 
	 */	
	public abstract void release();

	/**
	 * RecyclingFactory tests this before calling dispose, so a marked object is not disposed again
	 * during its sweep.
	 */
	public abstract boolean isDisposed();

	/**
	 * dispose
	 * Disposes of the contents of the factory object so that they can be garbage collected.
	 * Call when the application no longer needs the factory object's container and no references are held.
	 * In effect, the factory is performing garbage collection on the objects it creates.
	 * 
	 * Implementor classes should call dispose for member objects they contain, then call

	 * super.dispose to correctly dispose of the containing object.
	 * 
	 * @param factory
	 */
	public abstract void dispose(IRecyclingFactory factory);

	/**
	 * 
	 * getFactory
	 * Returns the reference to the factory that creates the object.
	 * 
	 */
	public abstract IRecyclingFactory getFactory();

	/**
	 * 
	 * setFactory
	 * @param factory
	 */
	public abstract void setFactory(IRecyclingFactory factory);

	/**
	 * getFactoryObjectStatus
	 * 
	 */
	public abstract String getFactoryObjectStatus();

	/**
	 * setFactoryObjectStatus
	 * 
	 * @param state
	 */
	public abstract void setFactoryObjectState(EnumFactoryObjectStates state);

	/**
	 * getFactoryObjectId
	 * Returns a short identifier string for the factory object.
	 * 
	 */
	public abstract String getFactoryObjectId();

	/**
	 * setFactoryObjectId
	 * Sets a short identifier for the factory object.
	 * 
	 * @param factoryObjectId
	 */
	public abstract void setFactoryObjectId(String factoryObjectId);

}
