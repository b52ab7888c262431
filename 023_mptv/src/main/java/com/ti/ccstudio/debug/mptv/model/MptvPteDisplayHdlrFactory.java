package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.ccstudio.debug.mptv.MptvTrace;

/**
 * Recycling factory for MptvPteDisplayHdlr objects. Rather than New-ing up
 * MptvPteDisplayHdlr objects, callers ask the factory for an instance, which
 * is taken from the free queue when one is available.
 * 
 */

public class MptvPteDisplayHdlrFactory extends
		RecyclingFactory
{
	public MptvPteDisplayHdlrFactory(String name, IFactoryObjectCreator factoryObjectCreator) {
		super(name, factoryObjectCreator);

	}


	/**
	 * Creates a PteDisplayHdlr from the pool of objects. 
	 * 
	 * @return The configured PteDisplayHdlr
	 */
	@Override
	public synchronized IFactoryCreatedObject createInstance() {

		IFactoryCreatedObject FactoryCreatedObj;

		if (freeQueue.size() > 0) {
			// A recycled handler is reset before reuse; new ones come from the creator already
			// reset.
			FactoryCreatedObj = (IFactoryCreatedObject) freeQueue.get(0);
			((MptvPteDisplayHdlr) FactoryCreatedObj).reset();
		
			freeQueue.remove(FactoryCreatedObj);
			inUseQueue.add(FactoryCreatedObj);
		} else {
			// The creator passed to the constructor must be non-null or this throws a
			// NullPointerException.
			FactoryCreatedObj = factoryObjCreator
					.createObject();

			FactoryCreatedObj.setFactoryObjectState(EnumFactoryObjectStates.CREATED);
			FactoryCreatedObj.setFactory(this);
			inUseQueue.add(FactoryCreatedObj);
		}
		if (MemoryServerTrace.IsTraceObjectLifecycleEnabled) {
			MemoryServerTrace.logLifecycle(
					FactoryCreatedObj.getFactoryObjectStatus(),
					name + " Factory.CreateInstance",
					null);
		}
		// Logged state is CREATED for new objects; recycled objects keep whatever state they had.
		FactoryCreatedObj.setFactoryObjectState(EnumFactoryObjectStates.IN_USE);

		return FactoryCreatedObj;
	}
	
	/**
	 * Resets all the MptvPteDisplayHdlrs in the in use queue and moves
	 * them to the free queue so they can be re-used.
	 */ 
	public synchronized void flushInUseHdlrs() {
		MptvPteDisplayHdlr pteDisplayHdlr = null;
		// The count is captured before the loop empties the queue, for the trace message.
		int flushedCount = inUseQueue.size();
		while (inUseQueue.size() > 0) {
			pteDisplayHdlr = (MptvPteDisplayHdlr) inUseQueue.get(0);
			pteDisplayHdlr.reset();
			
			// The contains check keeps a handler from appearing twice in the free queue, which
			// would let it be handed out to two callers.
			if (!freeQueue.contains(pteDisplayHdlr)) {				
				freeQueue.add(pteDisplayHdlr);
			}
			// Removing index 0 each pass drains the queue; the loop ends when it is empty.
			inUseQueue.remove(0);
		}
		if (MptvTrace.IsTraceInfoEnabled) {
			MptvTrace.logInfo("flushing " + Integer.toString(flushedCount) + 
					" MptvPteDisplayHdlrs : " + getStatus(),
					"MptvPteDisplayHdlrFactory.flushInUseHdlrs",
					null);
		}
	}
	
	/**
	 * Gets the current status of the factory.
	 * 
	 * @return Status of the factory
	 */
	public String getStatus() {
		return " InUse queue count = " + inUseQueue.size() + ", Free queue count = " + freeQueue.size();
	}


}
