/*
 * Stand-in for the debug server's IDspTasks (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDspTasks {
	int getCount();
	IDspTask getItem(int index);
}
