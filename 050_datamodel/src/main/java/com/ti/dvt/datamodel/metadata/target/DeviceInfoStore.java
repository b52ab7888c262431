/*
 * Keeps an ordered list of DeviceInfo entries and answers lookups by position, name, key or STM
 * support, with every method locked on the store. Entries arrive through update, which ignores
 * anything that is not a DeviceInfo, or through addDeviceInfo, which refuses a second entry with
 * the same name.
 */
package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IInfoStore;
import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;

public class DeviceInfoStore implements IInfoStore {

	private ArrayList<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

	@Override
	public synchronized void update(IMetadata metaData) {
    	// update does no name check, so a device can be listed twice; the find methods then return
    	// the earlier entry.
    	if (!(metaData instanceof DeviceInfo)) { 
    		return; 
    	}
    	DeviceInfo info = (DeviceInfo) metaData;
    	deviceInfoList.add(info);
	}

	@Override
	public synchronized void clear() {
		deviceInfoList.clear();
	}


	public synchronized DeviceInfo getDeviceInfo(int nr) {
		return deviceInfoList.get(nr);
	}

	/**
	 * Adds the entry to the list unless an entry with the same name exists
	 * @param deviceInfo
	 * @return true if the entry was added
	 */
	public synchronized boolean addDeviceInfo(DeviceInfo deviceInfo) {
		DeviceInfo info = findDeviceInfoByName(deviceInfo.getDeviceName());
		if (info != null) {
			return false;
		}
		deviceInfoList.add(deviceInfo);
		return true;
	}

	public synchronized DeviceInfo findDeviceInfoByName(String name) {
		DeviceInfo info = null;
		for (DeviceInfo i : deviceInfoList) {
			// equals is called on the argument, so a null name throws, while stored entries with a
			// null name never match.
			if (name.equals(i.getDeviceName())) {
				info = i;
				break;
			}
		}
		return info;
	}


	public synchronized DeviceInfo findDeviceInfoByKey(String deviceKey) {
		DeviceInfo info = null;
		for (DeviceInfo i : deviceInfoList) {
			if (deviceKey.equals(i.getDeviceKey())) {
				info = i;
				break;
			}
		}
		return info;
	}


	public synchronized ArrayList<DeviceInfo> getDevicesWithStmSupport() {
		// A new list is built on each call, so callers can change it without touching the store's
		// list.
		ArrayList<DeviceInfo> ret = new ArrayList<>();
		for (DeviceInfo i : deviceInfoList) {
			if (i.isStmSupport()) {
				ret.add(i);
			}
		}
		return ret;
	}
}
