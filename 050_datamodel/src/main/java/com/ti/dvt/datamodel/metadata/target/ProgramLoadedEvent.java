/*
 * Carries a CPU name with the output and source file paths of a loaded program, the same kinds of
 * values CpuInfo and EndpointInfo keep. Unlike EndpointInfo, its process method is empty, so
 * handing the event to a metadata store stores nothing.
 */
package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataStore;

/*!
 *  ======== ProgramLoadedEvent ========
 *  
 *  Holds the CPU name and file paths of a loaded program.
 */
public class ProgramLoadedEvent implements IMetadata {

	private String cpuName;

	/**
	 * The accessor pair is named getName and setName, as in EndpointInfo, though the field holds
	 * the CPU name.
	 */
	public synchronized String getName() {
		return cpuName;
	}

	public synchronized void setName(String name) {
		this.cpuName = name;
	}

	private String outFilesPaths;

	public synchronized String getOutFilesPaths() {
		return outFilesPaths;
	}

	public synchronized void setOutFilesPaths(String outFilesPaths) {
		this.outFilesPaths = outFilesPaths;
	}

	private String sourceFilesPaths;

	public synchronized String getSourceFilesPaths() {
		return sourceFilesPaths;
	}

	public synchronized void setSourceFilesPaths(String sourceFilesPaths) {
		this.sourceFilesPaths = sourceFilesPaths;
	}

	public ProgramLoadedEvent(String name, String outFilesPaths, String sourceFilesPaths) {
		this.cpuName = name;
		this.outFilesPaths = outFilesPaths;
		this.sourceFilesPaths = sourceFilesPaths;
	}

	@Override
	public void process(IMetadataStore metadataStore) {
	}
}
