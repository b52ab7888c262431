package com.ti.dvt.datamodel.metadata.target;

/*!
 *  ======== StmInfo ========
 *
 *  Each STM port contains the information in this class
 */
public class StmInfo extends EndpointInfo {

	/**
	 * Adds no fields; it sets STM ports apart from CPUs by type alone.
	 */
	public StmInfo(int id) {
		super(id);
	}

}
