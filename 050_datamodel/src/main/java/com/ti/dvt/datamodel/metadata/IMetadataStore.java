package com.ti.dvt.datamodel.metadata;

/** Marker for a store that metadata objects are processed into.
 */
public interface IMetadataStore {
}
