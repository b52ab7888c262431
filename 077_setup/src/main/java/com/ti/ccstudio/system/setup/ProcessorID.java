package com.ti.ccstudio.system.setup;

import java.io.Serializable;
import java.util.Locale;

/**
 * Identifies the processor of a CPU of a target configuration: its family, sub-family and
 * revision, derived from the CPU's ISA as the target database names it (e.g.
 * <code>TMS320C28XX</code> is family 320, sub-family 0x28), and its type, which tells how the
 * debugger reaches it.
 */
public class ProcessorID implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A CPU debugged through a debug probe */
	public static final long TYPE_EMULATOR = 0;
	/** A simulated CPU */
	public static final long TYPE_SIMULATOR = 1;
	/** A CPU that is not debugged: only its memory is reached */
	public static final long TYPE_NON_DEBUG = 4;
	/** A bypassed CPU: one with no ISA, which the debugger skips */
	public static final long TYPE_BYPASS = 5;

	/** The family of the TMS320 processors (C2000, C5000, C6000) */
	public static final long FAMILY_TMS320 = 320;
	/** The family of the ARM processors */
	public static final long FAMILY_TMS470 = 470;
	/** The family of the MSP430 processors */
	public static final long FAMILY_MSP430 = 430;

	/** The ARM sub-families, by the ISA's name */
	private static final String[] ARM_ISAS = { "ARM7", "ARM9", "ARM11", "CORTEX_A9", "CORTEX_A8", "CORTEX_R4", "CORTEX_M3" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	/**
	 * Parallel to ARM_ISAS: the i-th sub-family belongs to the i-th ISA, so both arrays must keep
	 * the same length and order.
	 */
	private static final long[] ARM_SUBFAMILIES = { 1, 2, 3, 9, 12, 13, 14 };

	private final String isa;
	private final long family;
	private final long subFamily;
	private final long revision;
	private final long type;

	/**
	 * @param isa the CPU's ISA as the target database names it, empty or null for none
	 * @param revision the processor's revision
	 * @param type one of the <code>TYPE_</code> constants
	 */
	public ProcessorID(String isa, long revision, long type) {
		// null becomes "", so the name checks and toString never see null.
		this.isa = isa != null ? isa : ""; //$NON-NLS-1$
		this.revision = revision;
		this.type = type;
		// A fixed locale keeps upper-casing independent of the default locale.
		String name = this.isa.toUpperCase(Locale.ENGLISH);
		long f = 0;
		long sub = 0;
		// Characters 7 and 8 are the sub-family in hex: "TMS320C28XX" gives 0x28 (40). The regex
		// guarantees two hex digits there, so parseLong cannot fail.
		if (name.matches("TMS320C[0-9A-F]{2}.*")) { //$NON-NLS-1$
			f = FAMILY_TMS320;
			sub = Long.parseLong(name.substring(7, 9), 16);
		} else if (name.startsWith("MSP430")) { //$NON-NLS-1$
			f = FAMILY_MSP430;
		} else if (name.startsWith("ARM") || name.startsWith("CORTEX")) { //$NON-NLS-1$ //$NON-NLS-2$
			f = FAMILY_TMS470;
			// Only an exact name counts; an ARM or Cortex ISA missing from the list keeps
			// sub-family 0.
			for (int i = 0; i < ARM_ISAS.length; i++) {
				if (name.equals(ARM_ISAS[i])) {
					sub = ARM_SUBFAMILIES[i];
				}
			}
		}
		this.family = f;
		this.subFamily = sub;
	}

	/**
	 * @return true when the debugger does not debug the CPU (a non-debug or bypassed CPU)
	 */
	public boolean isNonDebug() {
		// Relies on the order of the TYPE_ values: only the non-debug (4) and bypass (5) types are
		// 4 or above.
		return type >= TYPE_NON_DEBUG;
	}

	/**
	 * @return the ISA family that projects for this processor name (C2000, C5400, C5500, C6000,
	 *         ARM, MSP430); the ISA itself for other processors
	 */
	public String toStringProjectType() {
		if (family == FAMILY_TMS320) {
			// The upper hex digit picks the line: 0x28 gives C2000, 0x54 gives "C5400", 0x55 gives
			// "C5500" and 0x64 gives C6000. Any other TMS320 sub-family falls through to the ISA.
			if (subFamily >> 4 == 2) {
				return "C2000"; //$NON-NLS-1$
			}
			if (subFamily >> 4 == 5) {
				return "C" + Long.toHexString(subFamily) + "00"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (subFamily >> 4 == 6) {
				return "C6000"; //$NON-NLS-1$
			}
		}
		if (family == FAMILY_TMS470) {
			return "ARM"; //$NON-NLS-1$
		}
		if (family == FAMILY_MSP430) {
			return "MSP430"; //$NON-NLS-1$
		}
		return isa;
	}

	/**
	 * @return the family (320, 470, 430), 0 when the ISA names none of them
	 */
	public long getFamily() {
		return family;
	}

	public long getSubFamily() {
		return subFamily;
	}

	public long getRevision() {
		return revision;
	}

	/**
	 * @return how the debugger reaches the CPU: one of the <code>TYPE_</code> constants
	 */
	public long getType() {
		return type;
	}

	/**
	 * @return family, sub-family and revision in one number
	 */
	public long getProcessorID() {
		// Example: family 320 (0x140), sub-family 0x28 and revision 3 give 0x1402803. The
		// sub-family and revision each have 8 bits, and larger values spill into their neighbour's
		// bits.
		return family << 16 | subFamily << 8 | revision;
	}

	@Override
	public String toString() {
		return isa;
	}
}
