package com.ti.dvt.profile;

/**
 * A profile configuration: a named set up of profiling for one target type.
 */
public class Model {

	private final String name;

	private final String targetType;

	/**
	 * Immutable. ModelSystem only creates it with a name; the target type may be null.
	 */
	public Model(String name, String targetType) {
		this.name = name;
		this.targetType = targetType;
	}

	/** @return the configuration's name */
	public String getName() {
		return name;
	}

	/** @return the target type (CPU type) the configuration is for, or null when it names none */
	public String getTargetType() {
		return targetType;
	}
}
