package com.ti.ccstudio.system;

import com.ti.ccstudio.system.setup.ProcessorID;

/**
 * A CPU of a target configuration as the debugger sees it.
 */
public interface ICpu {

	/**
	 * The byte order of a CPU.
	 */
	enum Endianness {
		LITTLE,
		BIG
	}

	/**
	 * @return the CPU's name qualified by the board (and device) that holds it, as the debugger
	 *         names the CPU
	 */
	String getFullyQualifiedName();

	/**
	 * @return the identification of the CPU's processor
	 */
	ProcessorID getProcID();

	/**
	 * @return true when the CPU is a router, which opens the way to other CPUs
	 */
	boolean isRouter();
}
