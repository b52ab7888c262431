/*
 * Pools objects: createInstance takes the oldest released object from freeQueue, or builds one
 * through the creator when freeQueue is empty, records it in inUseQueue and stamps it IN_USE, and
 * onRelease moves it back and stamps it RECYCLED. Disposal disposes the objects of both queues
 * once.
 */
package com.ti.ccstudio.debug.memoryserver.util;

import java.util.Vector;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;

/**
 * A factory that hands out objects from a pool of released ones, creating new objects through
 * its creator only when the pool is empty.
 */
public class RecyclingFactory implements IRecyclingFactory {

	protected Vector<IFactoryCreatedObject> freeQueue = new Vector<IFactoryCreatedObject>();

	public Vector<IFactoryCreatedObject> inUseQueue = new Vector<IFactoryCreatedObject>();

	protected String name = ""; //$NON-NLS-1$

	protected IFactoryObjectCreator factoryObjCreator = null;

	private volatile boolean disposed = false;

	public RecyclingFactory(String factoryName, IFactoryObjectCreator factoryObjCreator) {
		this.name = factoryName;
		this.factoryObjCreator = factoryObjCreator;
	}

	public RecyclingFactory() {
	}

	public String getName() {
		return name;
	}

	public synchronized IFactoryCreatedObject createInstance() {
		IFactoryCreatedObject workObject;
		if (freeQueue.size() > 0) {
			workObject = freeQueue.remove(0);
		} else {
			// Only a new object gets the CREATED state and this factory as owner. With freeQueue
			// empty this step needs a creator, set by the constructor or by
			// setFactoryObjectCreator.
			workObject = factoryObjCreator.createObject();
			workObject.setFactoryObjectState(EnumFactoryObjectStates.CREATED);
			workObject.setFactory(this);
		}
		inUseQueue.add(workObject);
		// Logged before the IN_USE stamp below, so the trace reports the object's status as it was
		// on leaving the pool or the creator.
		if (MemoryServerTrace.IsTraceObjectLifecycleEnabled) {
			MemoryServerTrace.logLifecycle(workObject.getFactoryObjectStatus(), name + " Factory.CreateInstance", //$NON-NLS-1$
					null);
		}
		workObject.setFactoryObjectState(EnumFactoryObjectStates.IN_USE);
		return workObject;
	}

	public void setFactoryObjectCreator(IFactoryObjectCreator factoryObjCreator) {
		this.factoryObjCreator = factoryObjCreator;
	}

	public String getStatus() {
		StringBuilder msg = new StringBuilder(name).append(".freeQueue: "); //$NON-NLS-1$
		for (IFactoryCreatedObject workObj : freeQueue) {
			msg.append(workObj.getFactoryObjectId()).append(' ');
		}
		msg.append('\n').append(name).append(".inUse queue: "); //$NON-NLS-1$
		for (IFactoryCreatedObject workObj : inUseQueue) {
			msg.append(workObj.getFactoryObjectId()).append(' ');
		}
		return msg.toString();
	}

	public synchronized void onRelease(IFactoryCreatedObject obj) {
		// Pools the object if it was in use or was in neither queue. Releasing an object already
		// pooled does nothing, so it can't sit in freeQueue twice and be handed out twice.
		if (inUseQueue.remove(obj) || !freeQueue.contains(obj)) {
			freeQueue.add(obj);
			obj.setFactoryObjectState(EnumFactoryObjectStates.RECYCLED);
		}
	}

	public void dispose() {
		dispose(true);
	}

	public synchronized void dispose(boolean disposeObjects) {
		// Objects are disposed only on the first call, and only when disposeObjects is true. After
		// dispose(false), a later dispose(true) disposes nothing.
		if (!disposed && disposeObjects) {
			disposeAllObjects(freeQueue);
			disposeAllObjects(inUseQueue);
		}
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Drains the queue from its head and calls dispose only on objects not yet disposed.
	 */
	private void disposeAllObjects(Vector<IFactoryCreatedObject> queue) {
		while (queue.size() > 0) {
			IFactoryCreatedObject workObj = queue.get(0);
			if (!workObj.isDisposed()) {
				workObj.dispose(this);
			}
			queue.remove(0);
		}
	}
}
