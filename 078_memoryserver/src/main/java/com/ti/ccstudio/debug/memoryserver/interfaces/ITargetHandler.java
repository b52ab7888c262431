package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.debug.engine.IDspTask;

/**
 * The memory server's access to its target.
 */
public interface ITargetHandler {

	/**
	 * The debug engine task whose memory this handler reaches.
	 */
	IDspTask getDspTask();

	ITargetDeviceInfo getInfo();

	boolean isRunning();

	boolean isDisconnected();
}
