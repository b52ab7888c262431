package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.ccstudio.debug.memoryserver.util.UInt63;

/**
 * Argument that gets passed to the halt event observers, carrying the
 * program counter of the CPU that halted
 */
public class MptvHaltEventArgs extends EventArgs
{
	/**
	 * Public getter for this value
	 * @return Long that indicates the current program counter
	 */
	public long getCurrentPC()
	{
		return currentPC;
	}

	private long currentPC = 0;

	/**
	 * Public constructor for the halt event args. Takes the current program counter (PC)
	 *   as an argument, as this is a common argument that gets used for halt events.
	 * @param programCounter The current program counter value for the CPU that halted.
	 */
	public MptvHaltEventArgs(long programCounter)
	{
		// The program counter is passed through UInt63.getFromSignedLong, so the stored value is
		// whatever that conversion returns, not always the raw argument.
		currentPC = UInt63.getFromSignedLong(programCounter);
	}
}
