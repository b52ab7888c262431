package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;

/**
 * An object handed out by a recycling factory, returned to it by release.
 */
public interface IFactoryCreatedObject {

	/**
	 * Hands the object back to its factory for reuse; the caller must not use it afterwards.
	 */
	void release();

	boolean isDisposed();

	void dispose(IRecyclingFactory factory);

	IRecyclingFactory getFactory();

	void setFactory(IRecyclingFactory factory);

	String getFactoryObjectStatus();

	void setFactoryObjectState(EnumFactoryObjectStates state);

	String getFactoryObjectId();

	void setFactoryObjectId(String factoryObjectId);
}
