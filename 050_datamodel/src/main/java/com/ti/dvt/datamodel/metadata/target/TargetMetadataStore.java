/*
 * Owns one EndpointInfoStore and one DeviceInfoStore, both made in the constructor, and clears
 * them together.
 */
package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IMetadataStore;

public class TargetMetadataStore implements IMetadataStore {
	
	private EndpointInfoStore	endpointInfoStore;
	private DeviceInfoStore		deviceInfoStore;
	
	private static TargetMetadataStore singleInstance = null;
	/**
	 * Builds the shared instance on first call; the public constructor still allows separate
	 * stores that getInstance never returns.
	 */
	public static synchronized TargetMetadataStore getInstance() {
		if (singleInstance == null) {
			singleInstance = new TargetMetadataStore();
		}
		return singleInstance;
	}
		
	public TargetMetadataStore() {
		endpointInfoStore = new EndpointInfoStore();
		deviceInfoStore = new DeviceInfoStore();
	}

	public EndpointInfoStore getEndpointInfoStore() {
		return endpointInfoStore;
	}


	public DeviceInfoStore getDeviceInfoStore() {
		return deviceInfoStore;
	}

	/**
	 * Not locked itself: each sub-store clears under its own lock, so the two clears are not one
	 * atomic step.
	 */
	public void clear() {
		endpointInfoStore.clear();
		deviceInfoStore.clear();
	}

}
