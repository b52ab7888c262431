/*
 * Holds the upload settings for one target task, which CustomWelcomePageGenerator switches on to
 * build its page text; fields start as no transport, no upload, no NDK and simulator.
 */
package com.ti.uia.autostart;

import com.ti.uia.autostart.enums.EnumNonJTAGTransportType;
import com.ti.uia.autostart.enums.EnumTargetType;
import com.ti.uia.autostart.enums.EnumUploadMode;

/**
 * This class is for storing transport properties found in UIA xml file
 */
public class UiaTransportProperties
{
	public EnumNonJTAGTransportType nonJTAGTransportType;
	public EnumUploadMode uploadMode;
	public boolean isNDK;
	public EnumTargetType targetType;

	public UiaTransportProperties()
	{
		this.nonJTAGTransportType = EnumNonJTAGTransportType.NONE;
		this.uploadMode = EnumUploadMode.NONE;
		this.isNDK = false;
		// TaskMonitor overwrites this default with the task's detected target type after the
		// properties are parsed.
		this.targetType = EnumTargetType.SIMULATOR;
	}
}
