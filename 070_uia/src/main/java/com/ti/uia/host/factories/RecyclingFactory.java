package com.ti.uia.host.factories;

import com.ti.uia.host.util.UIATrace;

import java.util.Vector;

/**
 * The RecyclingFactory is an implementation of IRecyclingFactory interface.<BR>
 * It provides functionality to discover factory state and dispose of the
 * object created through the createInstance method.
 */
public class RecyclingFactory implements IRecyclingFactory {

	/**
	 * A freeQueue holds objects produced by the factory when they are "free". i.e. no other object holds a reference to them.
	 */
	protected Vector<IFactoryCreatedObject>freeQueue = null;

	/**
	 * An inUseQueue contains references to the objects currently handed out by the factory
	 */
	public Vector<IFactoryCreatedObject> inUseQueue = null;

	/**
	 * A name of the factory
	 */
	protected String name = "";
	

	/**
	 * Must be set, by the constructor or setFactoryObjectCreator, before createInstance runs with
	 * an empty freeQueue. Otherwise that call throws NullPointerException.
	 */
	protected IFactoryObjectCreator factoryObjCreator = null;
	
	// internal variable for dispose state
	private volatile boolean disposed = false;

 
	/** 
	 * Constructor
	 * Sets up the base objects for the object queues.
	 * 
	 * @param factoryName String name for the Factory
	 * 
	 * @param factoryObjCreator Object that can create a Factory object
	 * 
	 */
	public RecyclingFactory (String factoryName, IFactoryObjectCreator factoryObjCreator) {
		name = factoryName;
		freeQueue = new Vector<IFactoryCreatedObject>();
		inUseQueue = new Vector<IFactoryCreatedObject>();
		this.factoryObjCreator = factoryObjCreator;
	}

	/**
	 * Constructor
	 * Sets up the base objects for the object queues.
	 */
	public RecyclingFactory() {
		// Leaves the name empty and the creator null.
		freeQueue = new Vector<IFactoryCreatedObject>();
		inUseQueue = new Vector<IFactoryCreatedObject>();
	}
 
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	 * createInstance
	 * For a recycling factory, pull a used object from a pool and set it's state to 
	 * in use and return a reference to this object.  If no objects are stored in the pool return a 
	 * new one.  This operation guarded by synchronized and bottleneck.
	 * 
	 * @return IFactoryCreatedObject 
	 */
	public synchronized IFactoryCreatedObject createInstance () {
		IFactoryCreatedObject workObject = null;
		
		// See if the factory has reusable objects
		if (freeQueue.size() > 0) {
			// Takes the oldest freed object first, because onRelease appends to the end. The
			// object keeps its earlier id and contents; nothing resets them here.
			workObject = freeQueue.get(0);
			freeQueue.remove(workObject);				
			inUseQueue.add(workObject);
		}else {
			workObject = factoryObjCreator.createObject();
			workObject.setFactoryObjectState (IFactoryCreatedObject.EnumFactoryObjectStates.CREATED);
			workObject.setFactory(this);		
			inUseQueue.add(workObject);
		}
		
		// Logs the state the object had before this call, CREATED for a new object and usually
		// RECYCLED for a reused one, then marks it IN_USE.
		UIATrace.logString(workObject.getFactoryObjectStatus().toString() + ": " + this.name + " Factory.CreateInstance");
		workObject.setFactoryObjectState(IFactoryCreatedObject.EnumFactoryObjectStates.IN_USE);

		return workObject;
	}

	/**
	 * setFactoryObjectCreator
	 * Set the creator that this Factory will use in the createObject 
	 * method to new one object that the factory will contain.
	 *
	 */
	public void setFactoryObjectCreator(IFactoryObjectCreator factoryObjCreator) {
		this.factoryObjCreator = factoryObjCreator;
	}
	
	/**
	 * 
	 * getStatus
	 * Returns a string representation of the objects in the factory.
	 *  
	 */
	public String getStatus () {
		String msg = name + ".freeQueue: ";
		for (IFactoryCreatedObject workObj : freeQueue) {
			msg += workObj.getFactoryObjectId() + " ";
			}
		msg += "\n" + name + ".inUse queue: ";
		for (IFactoryCreatedObject workObj : inUseQueue) {
			msg += workObj.getFactoryObjectId() + " ";
			}
		return msg;
	}
	
	/**
	 * 
	 * getNumInUse
	 * Returns a count of the objects that are currently in use.
	 *  
	 */
	public int getNumInUse() {
		
		// Vector synchronizes each call, so this count is read without the factory lock.
		return inUseQueue.size();

	}

/**
 * 
 * onRelease
 * For a recycling factory, put a used object back in the factory's 
 * freeQueue that has't been allocated by the createInstance method.
 * This operation guarded by synchronized and bottleneck.
 * 
 * @param obj object used by another object and has been released. 
 */
	public synchronized void onRelease(IFactoryCreatedObject obj) {
		// An in-use object moves to freeQueue. An unknown object is adopted into freeQueue and
		// logged. An object already free is left alone, so releasing twice never puts it in the
		// pool twice.
		if(inUseQueue.contains(obj)) {
			inUseQueue.remove(obj);					// Free the object in the Factory queue ref'd by object			
			freeQueue.add(obj);						// Add the object to the Factory freeQueue
			obj.setFactoryObjectState(IFactoryCreatedObject.EnumFactoryObjectStates.RECYCLED);
		}else if (!freeQueue.contains(obj)){		
			freeQueue.add(obj);						// Add orphaned object to the Factory freeQueue
			obj.setFactoryObjectState(IFactoryCreatedObject.EnumFactoryObjectStates.RECYCLED);
			UIATrace.logString("RecyclingFactory.onRelease: Factory object not in either freeQueue or inUseQueue. obj = :" + obj.getFactoryObjectStatus() + "\n" + getStatus());
		}
		UIATrace.logString(this.getStatus() + ": RecyclingFactory.onRelease");
		
	}

	/**
	 * Dispose factory contents together with the contained objects
	 */
	public void dispose() {
		// Always disposes the contained objects. Once disposed is true, further calls do nothing
		// more.
		dispose(true);
	}

	/**
	 * Dispose factory contents. If disposeObjects is true, also dispose of the factory;s contents.
	 * 
	 * @param disposeObjects
	 */
	public synchronized void dispose(boolean disposeObjects) {

		// Only dispose objects if disposeObjects true
		if (disposed == false && disposeObjects) {
			// A RuntimeException from one object's dispose ends the sweep but is caught here.
			// disposed still becomes true, and that object and the rest stay queued.
			try {
				disposeAllObjects();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// Set even when disposeObjects is false, so a later dispose(true) will not dispose the
		// objects.
		disposed = true;

	}

	/**
	 * 
	 * @return true if disposed
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Dispose all of the contained object queues
	 */
	protected synchronized void disposeAllObjects () {
		IFactoryCreatedObject workObj = null;		
		// Uses the same monitor as createInstance and onRelease, so no object is handed out or
		// returned mid-sweep. Each object is removed only after its dispose returns.
		while (freeQueue.size() > 0) {
			workObj = freeQueue.get(0);
			if (!workObj.isDisposed()) {
				workObj.dispose(this);	// Factory passes a reference of itself to the object it contains so it can dispose properly.
				}
			freeQueue.remove(0);
		}

		// Dispose object that factory currently allocated
		while (inUseQueue.size() > 0) {
			workObj = inUseQueue.get(0);
			if (!workObj.isDisposed()) {
				workObj.dispose(this);	// Factory passes a reference of itself to the object it contains for disposal 
				}
			inUseQueue.remove(0);			
		}
	}

}
