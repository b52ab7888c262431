package com.ti.uia.host.factories;

/**
 * The AbstractFactoryObject is an implementation of IFactoryCreatedObject interface.<BR>
 * It provides functionality to calling thread and calling thread's parent
 * to discover factory status for the instance of the AbstractFactoryObject.
 */
public class AbstractFactoryObject implements IFactoryCreatedObject {

	/**
	 * Holds reference to the factory that produced the object.
	 */
	private IRecyclingFactory factory = null;
	
	/**
	 * String that identifies the factory object.
	 */
	private String factoryObjectId = "";
	
	// For use by exception objects provide a factory object status
	//  when they are caught by some outer exception handler
	private EnumFactoryObjectStates factoryObjectState = EnumFactoryObjectStates.RELEASED;

	// This containing object is disposed.
	private boolean isDisposed = false;

	/**
	* 
	* getFactory
	* Returns the reference to the factory that creates the object.
	*/
	public IRecyclingFactory getFactory() {
		return factory;
	}

	/**
	 * setFactory
	 * 
	 * @param factory
	 */
	public void setFactory(IRecyclingFactory factory) {
		this.factory = factory;
	}

	/**
	 * getFactoryObjectId
	 * Returns a short identifier string for the factory object.
	 */
	public String getFactoryObjectId() {
		return factoryObjectId;
	}

	/**
	 * setFactoryObjectId
	 * Sets a short identifier for the factory object.
	 * 
	 * @param factoryObjectId
	 */
	public void setFactoryObjectId(String factoryObjectId) {
		this.factoryObjectId = factoryObjectId;
	}

	/**
	 * 
	 * getFactoryObjectStatus
	 * Returns the factory object's current state.
	 */
	public String getFactoryObjectStatus () { return factoryObjectState.toString(); }

	/**
	 * setFactoryObjectState
	 * Updates the objects current state.
	 * @param state
	 */
	public void setFactoryObjectState (EnumFactoryObjectStates state) {factoryObjectState = state;}

	/**
	 * release
	 * Releases the factory object to the factory for re-use
	 * preferably placing the release object on the free object pool.
	 */
	public void release () {
		// The state is set before the factory is notified. RecyclingFactory.onRelease then
		// overwrites RELEASED with RECYCLED.
		factoryObjectState = EnumFactoryObjectStates.RELEASED;
		// factory stays null until setFactory is called. If it was never set, release throws
		// NullPointerException. RecyclingFactory.createInstance sets it on every object it
		// creates.
		factory.onRelease(this);		
	}


	/**
	 * isDisposed
	 * Determines if the object has been disposed. Useful if a thread needs to determine
	 * if a factory object is reusable before actually resuing it.
	 * @return
	 */
	public boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * dispose
	 * Disposes of the contents of the object so that they can be garbage collected.
	 * Call when the application no longer needs the factory object's container and no references are held.
	 * In effect, the factory is performing garbage collection on the objects it creates.
	 * 
	 * Implementor classes should call dispose for objects they contain, then call
	 * super.dispose to correctly dispose of the containing object.
	 *
	 */
	public void dispose(IRecyclingFactory factory) {
		// Only raises the flag. The factory argument is not used and no contents are freed here.
		// RecyclingFactory checks this flag before disposing, so an object already marked is
		// skipped.
		isDisposed = true;
	}

}
