package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

import java.util.Vector;

/**
 * Factory class for creating page table entry handlers. This class implements
 * {@link IFactoryObjectCreator}.
 * 
 */
public class MptvPageTableEntryHdlrFactory extends RecyclingFactory implements IFactoryObjectCreator
{
	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of the object
	 */
	public MptvPageTableEntryHdlrFactory(String name) {
		super(name, null);
	}

	private int factoryObjID = 0;

	/**
	 * Gets the list of ConfigOption objects. Currently nothing is added to
	 * this list.
	 */
	public Vector<IConfigOption> getConfigOptionList() {
		return list;
	}

	private final Vector<IConfigOption> list = new Vector<IConfigOption>();

	/**
	 * Indicates whether or not the factory supports memory level visibility.
	 */
	public boolean isMemoryLevelVisibilitySupported() {
		return isMemoryLevelVisibilitySupported;
	}

	private boolean isMemoryLevelVisibilitySupported = false;

	/**
	 * Indicates whether or not the factory supports memory analysis.
	 * 
	 */
	public boolean isMemoryAnalysisSupported() {
		return isMemoryAnalysisSupported;
	}

	private boolean isMemoryAnalysisSupported = false;

	/**
	 * Indicates whether or not the factory supports virtual memory.
	 * 
	 */
	public boolean isVirtualMemorySupported() {
		return isVirtualMemorySupported;
	}

	private boolean isVirtualMemorySupported = false;

	/**
	 * Indicates whether or not the factory supports cache tag RAM.
	 * 
	 */
	public boolean isCacheTagRamSupported() {
		return isCacheTagRamSupported;
	}

	private boolean isCacheTagRamSupported = false;

	/**
	 * Creates a page table entry handler, reusing one from the free queue if
	 * available.
	 * 
	 * @param pageTableHdlr
	 *            The {@link MptvPageTableHdlr} object that owns the created
	 *            page table entry handler.
	 * @return The created {@link MptvPageTableEntryHdlr} object.
	 */
	public synchronized MptvPageTableEntryHdlr createPageTableEntryHdlr(MptvPageTableHdlr pageTableHdlr) {
		MptvPageTableEntryHdlr instance = null;
		// A recycled handler is reset and re-owned before it moves from the free queue to the
		// in-use queue, so no stale owner or state carries over.
		if (freeQueue.size() > 0) {
			instance = (MptvPageTableEntryHdlr) freeQueue.get(0);
			instance.reset();
			instance.setPageTableHdlrThatOwnsThisPte(pageTableHdlr);
			freeQueue.remove(instance);
			inUseQueue.add(instance);

			// Instance is RECYCLED (taken from the queue of free resources)
			instance.setFactoryObjectState(EnumFactoryObjectStates.RECYCLED);
		} else {
			// Only new handlers get a fresh ID and the factory reference. Recycled handlers keep
			// the ID and factory they were given when first created.
			instance = new MptvPageTableEntryHdlr(pageTableHdlr, factoryObjID++);

			instance.setFactoryObjectState(EnumFactoryObjectStates.CREATED);
			instance.setFactory(this);

			inUseQueue.add(instance);
		}

		// The lifecycle trace logs CREATED or RECYCLED before the state is overwritten with
		// IN_USE.
		if (MemoryServerTrace.IsTraceObjectLifecycleEnabled == true) {
			MemoryServerTrace.logLifecycle(instance.getFactoryObjectStatus(),
					super.getName() + " Factory.CreateInstance", null);
		}

		instance.setFactoryObjectState(EnumFactoryObjectStates.IN_USE);

		return instance;
	}

	/**
	 * Not supported; always returns null. Use
	 * {@link #createPageTableEntryHdlr(MptvPageTableHdlr)} instead.
	 */
	@Override
	@Deprecated
	public synchronized IFactoryCreatedObject createInstance() {
		// This returns null because a handler needs an owning page table. Callers must use
		// createPageTableEntryHdlr.
		return null;
	}

	/**
	 * Called when an object is released to the factory
	 * 
	 * @param factoryObj
	 *            the object that was released back to the factory
	 */
	@Override
	public synchronized void onRelease(IFactoryCreatedObject factoryObj) {
		super.onRelease(factoryObj);
	}

	/**
	 * This function should not be called. Defer to
	 * {@link #createPageTableEntryHdlr(MptvPageTableHdlr)}.
	 */
	@Override
	@Deprecated
	public IFactoryCreatedObject createObject() {
		return null;
	}

}
