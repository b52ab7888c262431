package com.ti.dvt.datamodel.metadata.time;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataStore;

/*!
 *  ======== TimeInfo ========
 *  
 *  Information about the clock and time stamps:
 *  the time unit and the frequency of the timer source.
 */
public class TimeInfo implements IMetadata {

	/**
	 * Unlike unit, the frequency accessors are not synchronized, so a frequency write is not
	 * guaranteed to be seen by other threads.
	 */
	TimeUnit unit;
	double frequencyInHz;

	public double getFrequencyInHz() {
		return frequencyInHz;
	}

	public void setFrequencyInHz(double frequencyInHz) {
		this.frequencyInHz = frequencyInHz;
	}

	public synchronized TimeUnit getUnit() {
		return unit;
	}

	public synchronized void setUnit(TimeUnit unit) {
		this.unit = unit;
	}
	
	/**
	 * Does nothing, so time information is not stored by processing.
	 */
	@Override
	public void process(IMetadataStore metadataStore) {
	}
}
