package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.analyzers.MemoryAnalyzerList;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Recycling factory for MptvPageTableHdlr objects. Rather than New-ing up
 * MptvPageTableHdlr objects, callers ask the factory for an instance, which
 * is taken from the free queue when one is available.
 * 
 */

public class MptvPageTableHdlrFactory extends
		RecyclingFactory implements IFactoryObjectCreator
{
	public MptvPageTableHdlrFactory(String name, ITargetHandler targetHdlr) {
		// The creator starts as null and is set by config; targetHdlr is not kept.
		super(name,
				(IFactoryObjectCreator) 
				null);

	}
	/**
	 * Unique ID counter
	 */
	private int factoryObjID = 0;
	

	// ////////////////////////////////////////////////////////////////////////
	// Public methods

	/**
	 * Gets the list of mem srvr config options
	 * 
	 * @return list of config options for this memory server
	 */
	public Vector<IConfigOption> getConfigOptionList() {
		// Nothing in this class adds to this list, so it stays empty unless a caller fills it.
		return list;
	}

	/**
	 * Vector list of config options
	 */
	private final Vector<IConfigOption> list = new Vector<IConfigOption>();

	/**
	 * @return is memory level visibility supported for this PageTableHdlr
	 */
	public boolean isMemoryLevelVisibilitySupported() {
		// The support flags below are never set in this class, so each getter returns false.
		return isMemoryLevelVisibilitySupported;
	}

	/**
	 * Memory level visibility support flag
	 */
	private boolean isMemoryLevelVisibilitySupported = false;

	/**
	 * @return is memory analysis supported for this PageTableHdlr
	 */
	public boolean isMemoryAnalysisSupported() {
		return isMemoryAnalysisSupported;
	}

	/**
	 * Memory analysis support flag
	 */
	private boolean isMemoryAnalysisSupported = false;

	/**
	 * @return is virtual memory supported for this PageTableHdlr
	 */
	public boolean isVirtualMemorySupported() {
		return isVirtualMemorySupported;
	}

	/**
	 * Virtual memory support flag
	 */
	private boolean isVirtualMemorySupported = false;

	/**
	 * @return is Cache tag viewing supported for this PageTableHdlr 
	 */
	public boolean isCacheTagRamSupported() {
		return isCacheTagRamSupported;
	}

	/**
	 * Cache Tag support flag
	 */
	private boolean isCacheTagRamSupported = false;

	/**
	 * Registers this factory as its own object creator.
	 * 
	 * @param isMemoryAnalysisSupported
	 * @param listOfMemoryLevels
	 * @param listOfCaches
	 * @param memoryAnalyzerList
	 * 
	 */
	public void config(final boolean isMemoryAnalysisSupported,
			final ArrayList<MemoryTypeDescriptor> listOfMemoryLevels,
			final ArrayList<MemoryTypeDescriptor> listOfCaches,
			final MemoryAnalyzerList memoryAnalyzerList) {


		// The arguments are not stored; the only effect is making this factory its own creator.
		// Until this runs the creator passed to super in the constructor is null.
		super.setFactoryObjectCreator(this);
	}
 
	/**
	 * Creates a PageTableHdlr from the pool of recycled objects. If there
	 * are no objects in the pool, this method creates and returns a new
	 * MptvPageTableHdlr object. A recycled object is re-configured with the
	 * given arguments.
	 * 
	 * @param hdlrToCopy
	 * @param domainIdForThisPageTable
	 * @param pageTableAdrs
	 * @param parentPteHdlr
	 * 
	 * @return The configured page table handler
	 */
	public synchronized MptvPageTableHdlr createPageTableHdlr(
			MptvPageTableHdlr hdlrToCopy,
			long domainIdForThisPageTable, 
			long pageTableAdrs, 
			MptvPageTableEntryHdlr parentPteHdlr) {

		IFactoryCreatedObject pageTblHdlr;

		// Reuse the oldest free handler first; a recycled one is reconfigured with the new
		// arguments before it goes back into the in-use queue.
		if (freeQueue.size() > 0) {
			pageTblHdlr = (IFactoryCreatedObject) freeQueue.get(0);

			freeQueue.remove(pageTblHdlr);
			((MptvPageTableHdlr) pageTblHdlr).config(hdlrToCopy, 
					domainIdForThisPageTable, pageTableAdrs, parentPteHdlr);
			inUseQueue.add(pageTblHdlr);
			pageTblHdlr
					.setFactoryObjectState(EnumFactoryObjectStates.RECYCLED);
		} else {
			// IDs come from a per-factory counter, so they are unique only within this factory,
			// and the counter is bumped only for new objects, never for recycled ones.
			pageTblHdlr = new MptvPageTableHdlr(factoryObjID++,
					hdlrToCopy, domainIdForThisPageTable, pageTableAdrs, parentPteHdlr);

			pageTblHdlr.setFactoryObjectState(EnumFactoryObjectStates.CREATED);
			// Setting the factory lets a released handler come back to this factory's free queue.
			pageTblHdlr.setFactory(this);
			inUseQueue.add(pageTblHdlr);
		}
		if (MemoryServerTrace.IsTraceObjectLifecycleEnabled) {
			MemoryServerTrace.logLifecycle(
					pageTblHdlr.getFactoryObjectStatus(),
					super.getName() + " Factory.CreateInstance",
					null);
		}
		// The state logged above is CREATED or RECYCLED; every returned handler ends up IN_USE
		// regardless.
		pageTblHdlr.setFactoryObjectState(EnumFactoryObjectStates.IN_USE);

		return (MptvPageTableHdlr) pageTblHdlr;
	}

	/**
	 * Not supported; use createPageTableHdlr instead.
	 * 
	 * @deprecated
	 * @return null
	 */
	@Override
	@Deprecated
	public synchronized IFactoryCreatedObject createInstance() {

		// Always returns null because a page table handler needs its domain, address and parent;
		// use createPageTableHdlr.
		return null;
	}

	/**
	 * Releases the object from its in-use state 
	 * 
	 * @param obj
	 *            instance to be released
	 */
	@Override
	public synchronized void onRelease(IFactoryCreatedObject obj) {
		super.onRelease(obj);
    }

	/**
	 * Not supported; use createPageTableHdlr instead.
	 * 
	 * @deprecated
	 * @return null
	 */
	@Override
	@Deprecated
	public IFactoryCreatedObject createObject() {

		// Always returns null for the same reason as createInstance.
		return null;
	}
}
