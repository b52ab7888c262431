/*
 * Describes how one property is offered for editing: a mode constant picks the editor kind, combo
 * holds the choices for COMBO mode, and label, category and description give the display name,
 * grouping and tooltip.
 */
package com.ti.dvt.datamodel.ui;

public class PropertyInfo {
	public static final int TEXTBOX = 0;
	public static final int FILE_RELATIVE = 1;
	public static final int FILE_ABSOLUTE = 2;
	public static final int CHECKBOX = 3;
	public static final int COMBO = 4;
	public static final int COLOR = 5;
	public static final int READONLY = 6;
	public static final int EXCLUDE = 7;
	
	/**
	 * The no-argument constructor leaves the property as a plain text box.
	 */
	private int mode = TEXTBOX;
	private String[] combo = null;
	//Label to display in the GUI instead of the name
	private String label = null;
	//Category to group the properties under
	private String category = null;
	//Description for the tooltip
	private String description = null;
	
	public PropertyInfo() {}
	/**
	 * The mode is stored as given, without a check against the constants above.
	 */
	public PropertyInfo(int mode) {
		this.mode = mode;
	}
	
	/**
	 * The array is kept as passed, not copied, so later changes to it show in getCombo().
	 */
	public PropertyInfo(String[] combo) {
		this.mode = COMBO;
		this.combo = combo;
	}

	public int getMode() {
		return mode;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	
	/**
	 * Null unless the combo constructor was used.
	 */
	public String[] getCombo() {
		return combo;
	}
}
