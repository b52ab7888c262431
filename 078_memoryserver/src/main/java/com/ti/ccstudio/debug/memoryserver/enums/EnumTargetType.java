package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The kind of target behind a debug task, by the debug engine's target type code.
 */
public enum EnumTargetType {
	EMULATOR(0),

	SIMULATOR(1),

	DSK(2),

	RESERVED_TYPE3(3),

	RESERVED_TYPE4(4),

	NON_DEBUGGABLE_DEVICE(5),

	/**
	 * A target type newer than the others; every code above 5 is taken as this one.
	 */
	NEW_TARGET_TYPE(6);

	private final int targetType;

	private EnumTargetType(int targetType) {
		this.targetType = targetType;
	}

	/**
	 * @param i the debug engine's target type code
	 * @return the type of that code; a code above 5 gives NEW_TARGET_TYPE
	 */
	public static EnumTargetType fromOrdinal(int i) {
		for (EnumTargetType t : values()) {
			if (t.targetType == i) {
				return t;
			}
		}
		// No constant matched: any code above 5 maps to NEW_TARGET_TYPE, so both 6 and 42 do,
		// while 3 and 4 match the reserved constants.
		if (i > NON_DEBUGGABLE_DEVICE.targetType) {
			return NEW_TARGET_TYPE;
		}
		// Negative codes match nothing and end here.
		throw new IndexOutOfBoundsException("Invalid ordinal"); //$NON-NLS-1$
	}

	public int getInt() {
		return targetType;
	}
}
