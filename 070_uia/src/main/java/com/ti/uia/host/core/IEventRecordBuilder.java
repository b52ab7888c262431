package com.ti.uia.host.core;

/**
 * converts an binary event record to an logical event record
 */
public interface IEventRecordBuilder {
	/**
	 * This fills in the logical fields of the given record in place.
	 */
	void build(EventRecord rec);
}
