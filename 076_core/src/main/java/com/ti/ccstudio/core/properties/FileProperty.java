package com.ti.ccstudio.core.properties;

/**
 * A file path property, browsed with file filters given as "name|extension" wildcards.
 */
public class FileProperty extends Property {

	private final String[] fWildcards;

	public FileProperty(String parentName, String name, String value, String[] wildcards, String description,
			boolean editable, boolean disabled) {
		super(parentName, name, value, description, editable, disabled);
		// null becomes an empty array, so getWildcards never returns null. A given array is kept,
		// not copied.
		fWildcards = wildcards != null ? wildcards : new String[0];
	}

	public String[] getWildcards() {
		return fWildcards;
	}
}
