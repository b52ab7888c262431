package com.ti.dvt.datamodel.metadata;

/** Metadata objects that contain information to be provided to the metadata store - i.e.,
 *  status info, progress info, etc.
 */
public interface IMetadata {
	// Optionally update information to the metadata store
	void process(IMetadataStore metadataStore);
}
