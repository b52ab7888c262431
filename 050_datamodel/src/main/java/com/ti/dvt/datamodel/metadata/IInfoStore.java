package com.ti.dvt.datamodel.metadata;

/** Generic object to maintain and update information within the model.
 *  Each object must properly maintain its own information for the specific type of object that it contains.
 */
public interface IInfoStore {
	// process update to the data store
	void update(IMetadata iMetadata);
	/**
	 * Each store decides what clearing keeps; StatusInfoStore keeps persistent entries.
	 */
	void clear();
}
