/*
 * Base description of an endpoint: an integer id fixed at construction, plus a name, an ETB-drain
 * flag, output file paths and the DeviceInfo it belongs to, all behind synchronized accessors.
 * process registers the object in the EndpointInfoStore of the given store and creates that
 * sub-store if it does not exist yet.
 */
package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataStore;
import com.ti.dvt.datamodel.metadata.MetadataStore;

/*!
 *  ======== EndpointInfo ========
 *
 *  Each endpoint contains the information in this class
 */
public class EndpointInfo implements IMetadata {

	private String name;
	private int id;
	private boolean etbDrain;
	private String outFilesPaths;
	private DeviceInfo deviceInfo;


	public synchronized String getName() {
		return name;
	}


	public synchronized void setName(String name) {
		this.name = name;
	}


	public synchronized int getId() {
		return id;
	}
	
	
	public synchronized boolean isEtbDrain() {
		return etbDrain;
	}

	public synchronized void setEtbDrain(boolean etbDrain) {
		this.etbDrain = etbDrain;
	}


	public synchronized DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public synchronized void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public synchronized String getOutFilesPaths() {
		return outFilesPaths;
	}

	public synchronized void setOutFilesPaths(String outFilesPaths) {
		this.outFilesPaths = outFilesPaths;
	}

	public EndpointInfo(int id) {
		this.id = id;
	}

	@Override
	public void process(IMetadataStore metadataStore) {
		if (metadataStore == null) {
			return;
		}
		// The cast needs a MetadataStore; any other IMetadataStore implementation throws
		// ClassCastException here.
		MetadataStore metaDataStore = ((MetadataStore) metadataStore);
		EndpointInfoStore s = metaDataStore.getEndpointInfoStore();
		if (s == null) {
			s = metaDataStore.createEndpointInfoStore();
		}
		// update adds only when no endpoint with this id is stored, so a second process call for
		// an equal id changes nothing.
		s.update(this);
	}
}
