/*
 * Recycling pool for CtrvCacheLineHdlr objects that can return every in-use hdlr to the free queue
 * in one step and report queue counts. inUseQueue and freeQueue come from RecyclingFactory, and
 * each hdlr is reset before it is moved.
 */
package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

public class CtrvCacheLineHdlrFactory extends RecyclingFactory
{
	public CtrvCacheLineHdlrFactory(String name,
			IFactoryObjectCreator factoryObjectCreator)
	{
		super(name, factoryObjectCreator);
	}

	/**
	 * The in-use size is captured before the queue is cleared, so the trace message can report how
	 * many hdlrs were moved.
	 */
	public void flushInUseHdlrs()
	{
		// Copy hdlrs from inUse queue to free queue
		int numHdlrs = inUseQueue.size();
		CtrvCacheLineHdlr pteDisplayHdlr = null;
		for (int i = 0; i < numHdlrs; i++)
		{
			pteDisplayHdlr = (CtrvCacheLineHdlr) inUseQueue.get(i);
			pteDisplayHdlr.reset();
			freeQueue.add(pteDisplayHdlr);
		}

		// Clear the inUse queue
		inUseQueue.clear();

		if (CtrvTrace.IsTraceInfoEnabled)
		{
			CtrvTrace.logInfo("flushing "
					+ Integer.toString(numHdlrs)
					+ " CtrvCacheLineHdlrs : "
					+ getStatus(),
					"CtrvCacheLineHdlrFactory.flushInUseHdlrs", null);
		}
	}

	/**
	 * The result starts with a space, e.g. " InUse queue count = 0, Free queue count = 12" after
	 * 12 hdlrs are flushed into an empty free queue.
	 */
	public String getStatus()
	{
		String result = " InUse queue count = " + inUseQueue.size()
		+ ", Free queue count = " + freeQueue.size();

		return result;
	}
}
