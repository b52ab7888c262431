package com.ti.dvt.datamodel.metadata;

/** Severity of a status report: INFO, WARNING or ERROR, ordered by intValue().
 */
public class Level {

	/**
	 * Compare levels by intValue(): INFO 800 < WARNING 900 < ERROR 1000. The protected constructor
	 * lets subclasses add levels in between.
	 */
	public static final Level INFO = new Level("INFO", 800);
	public static final Level WARNING = new Level("WARNING", 900);
	public static final Level ERROR = new Level("ERROR", 1000);

	private final String name;
	private final int value;

	protected Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int intValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
