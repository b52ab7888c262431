/*
 * Stand-in for the debug server's IProcessorInfo (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IProcessorInfo {
	int getProcessorID();
	int getTargetFamilyID();
	int getTargetRev();
	int getTargetSubFamilyID();
	int getTargetType();
}
