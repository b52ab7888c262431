/*
 * Holds per-CPU target metadata on top of the id, name and device link inherited from
 * EndpointInfo: family, sub-family and revision numbers, source file paths, clock frequency, an
 * ISA type string and an STM channel range. Every accessor is synchronized on the instance, so a
 * value set by one thread is seen by a getter on another. The nested Range has no setters.
 */
package com.ti.dvt.datamodel.metadata.target;

/*!
 *  ======== CpuInfo ========
 *
 *  Each CPU contains the information in this class
 */
public class CpuInfo extends EndpointInfo {

	private int cpuFamily;
	private int cpuSubFamily;
	private int cpuRevision;
	public synchronized int getCpuFamily() {
		return cpuFamily;
	}

	public synchronized void setCpuFamily(int cpuFamily) {
		this.cpuFamily = cpuFamily;
	}

	public synchronized int getCpuSubFamily() {
		return cpuSubFamily;
	}

	public synchronized void setCpuSubFamily(int cpuSubFamily) {
		this.cpuSubFamily = cpuSubFamily;
	}

	public synchronized int getCpuRevision() {
		return cpuRevision;
	}

	public synchronized void setCpuRevision(int cpuRevision) {
		this.cpuRevision = cpuRevision;
	}



private String sourceFilesPaths;

	public synchronized String getSourceFilesPaths() {
		return sourceFilesPaths;
	}

	public synchronized void setSourceFilesPaths(String sourceFilesPaths) {
		this.sourceFilesPaths = sourceFilesPaths;
	}

private Double cpuFrequencyInHz;

	public synchronized double getCpuFrequencyInHz() {
		return cpuFrequencyInHz;
	}

	public synchronized void setCpuFrequencyInHz(double cpuFrequencyInHz) {
		this.cpuFrequencyInHz = cpuFrequencyInHz;
	}

private String isaType;

	public synchronized String getIsaType() {
		return isaType;
	}

	public synchronized void setIsaType(String isaType) {
		this.isaType = isaType;
	}

	private Range stmChannelRange;

	/**
	 * The id goes to EndpointInfo, which has no setter for it, and EndpointInfoStore uses it to
	 * reject a second endpoint with the same id.
	 */
	public CpuInfo(int id) {
		super(id);
	}

	public synchronized Range getStmChannelRange() {
		return stmChannelRange;
	}

	public synchronized void setStmChannelRange(Range stmChannelRange) {
		this.stmChannelRange = stmChannelRange;
	}

	/**
	 * Pairs a start and an end channel number; the constructor does not check that start is not
	 * greater than end.
	 */
	public static class Range {
		int start;
		int end;

		public Range(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
	}

}
