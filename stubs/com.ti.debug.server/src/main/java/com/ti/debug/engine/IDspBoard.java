/*
 * Stand-in for the debug server's IDspBoard (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDspBoard {
	IDspTasks getDspTasks();
	IDspTasks getNonDebugTasks();
}
