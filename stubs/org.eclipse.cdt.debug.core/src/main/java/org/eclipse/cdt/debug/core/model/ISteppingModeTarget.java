// Stand-in for CDT's ISteppingModeTarget: a debug target that can step by source line or by instruction.
package org.eclipse.cdt.debug.core.model;

public interface ISteppingModeTarget {

	boolean supportsInstructionStepping();

	void enableInstructionStepping(boolean enabled);

	boolean isInstructionSteppingEnabled();
}
