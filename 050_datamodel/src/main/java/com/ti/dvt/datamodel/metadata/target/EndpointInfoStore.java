/*
 * Holds the known endpoints in arrival order, at most one per id, and lets callers look them up,
 * copy them out or replay them to a listener. Every method locks the store, so sendAll holds the
 * lock while each listener callback runs.
 */
package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IInfoStore;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataUpdateListener;

import java.util.ArrayList;

public class EndpointInfoStore implements IInfoStore {

	private ArrayList<EndpointInfo> endpointInfoList = new ArrayList<EndpointInfo>();

	@Override
	public synchronized void update(IMetadata metaData) {
    	// Metadata of any other type is dropped without notice.
    	if (!(metaData instanceof EndpointInfo)) { 
    		return; 
    	}
    	EndpointInfo endpointInfo = (EndpointInfo) metaData;
    	add(endpointInfo);
	}

	public synchronized void sendAll(IMetadataUpdateListener listener) {
		for ( EndpointInfo i : endpointInfoList ) {
			listener.onMetadataUpdate(i);
		}
	}

	@Override
	public synchronized void clear() {
		endpointInfoList.clear();
	}


	/**
	 * nr is a list position, not an endpoint id; a value outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized EndpointInfo get(int nr) {
		return endpointInfoList.get(nr);
	}


	public synchronized EndpointInfo[] getAll() {
		// With an empty list this returns an empty array.
		return endpointInfoList.toArray(new EndpointInfo[0]);
	}


	/**
	 * The first endpoint stored for an id stays: a later object with the same id is dropped rather
	 * than replacing it, so its name and paths are never stored.
	 */
	public synchronized void add(EndpointInfo endpointInfo) {
		EndpointInfo info = findEndpointInfoById(endpointInfo.getId());
		if (info != null) {
			return;
		}
		endpointInfoList.add(endpointInfo);		
	}

	public synchronized EndpointInfo findEndpointInfoByName(String name) {
		EndpointInfo info = null;
		for (EndpointInfo i : endpointInfoList) {
			if (name.equals(i.getName())) {
				info = i;
				break;
			}
		}
		return info;
	}

	public synchronized EndpointInfo findEndpointInfoById(int id) {
		EndpointInfo info = null;
		for (EndpointInfo i : endpointInfoList) {
			if (id == i.getId()) {
				info = i;
				break;
			}
		}
		return info;
	}

}
