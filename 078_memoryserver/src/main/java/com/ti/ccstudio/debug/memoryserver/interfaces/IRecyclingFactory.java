package com.ti.ccstudio.debug.memoryserver.interfaces;

/**
 * A factory that takes its objects back for reuse instead of discarding them.
 */
public interface IRecyclingFactory extends IDisposable {

	String getName();

	/**
	 * An object's release calls this to hand the object back for reuse.
	 */
	void onRelease(IFactoryCreatedObject obj);

	IFactoryCreatedObject createInstance();

	void setFactoryObjectCreator(IFactoryObjectCreator factoryObjCreator);
}
