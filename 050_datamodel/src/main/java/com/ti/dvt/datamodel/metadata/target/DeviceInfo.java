/*
 * Describes one device by name, lookup key and whether it supports STM, behind synchronized
 * accessors. Its process method does nothing, so handing a DeviceInfo to a metadata store changes
 * nothing; DeviceInfoStore takes it through update or addDeviceInfo instead.
 */
package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataStore;

/*!
 *  ======== DeviceInfo ========
 *
 *  Each device contains the information in this class
 */
public class DeviceInfo implements IMetadata {

	private String deviceName;

	public synchronized String getDeviceName() {
		return deviceName;
	}

	public synchronized void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	private String deviceKey;

	public synchronized String getDeviceKey() {
		return deviceKey;
	}

	public synchronized void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	private Boolean stmSupport;

	public synchronized boolean isStmSupport() {
		return stmSupport;
	}

	public synchronized void setStmSupport(boolean stmSupport) {
		this.stmSupport = stmSupport;
	}

	public DeviceInfo (String deviceName, String deviceKey, Boolean stmSupport) {
		this.deviceName = deviceName;
		this.deviceKey = deviceKey;
		this.stmSupport = stmSupport;
	}

	/**
	 * Leaves name, key and STM flag null until the setters run.
	 */
	public DeviceInfo() {
		
	}

	@Override
	public void process(IMetadataStore metadataStore) {
	}
}
