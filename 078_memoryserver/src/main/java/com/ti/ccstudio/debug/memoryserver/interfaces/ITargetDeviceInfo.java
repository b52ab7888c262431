/*
 * Getters describing the target device: its core and description strings, how many memory pages it
 * has and each page's address bounds, whether it is ARM, and where its XML device description
 * lives.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;

/**
 * What the memory server knows of its target device.
 */
public interface ITargetDeviceInfo {

	String getStrCoreId();

	String getStrTargetDescription();

	int getNumMemoryPages();

	long getMinAdrsInMemoryPage(short page);

	long getMaxAdrsInMemoryPage(short page);

	boolean isARMdevice();

	String getXmlDeviceDescriptionFileName();

	String getMemoryServerXmlPath();

	XmlDeviceInfoHandler getXmlDeviceInfoHandler();
}
