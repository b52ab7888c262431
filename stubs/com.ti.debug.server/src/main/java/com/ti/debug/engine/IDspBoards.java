/*
 * Stand-in for the debug server's IDspBoards (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDspBoards {
	int getCount();
	IDspBoard getItem(int index);
}
