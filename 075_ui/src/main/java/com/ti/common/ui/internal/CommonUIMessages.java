/*
 * Holds the shared UI strings as public static fields, which NLS fills when the class loads,
 * taking each field's text from the bundle key of the same name.
 */
package com.ti.common.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The messages shared by the IDE's dialogs and pages (button labels and the summary box).
 */
public class CommonUIMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ti.common.ui.internal.messages"; //$NON-NLS-1$

	public static String btnAdd_label;
	public static String btnBrowse_label;
	public static String btnCollapseAll_label;
	public static String btnDeselectAll_label;
	public static String btnDown_label;
	public static String btnEdit_label;
	public static String btnExpandAll_label;
	public static String btnMore_label;
	public static String btnRemove_label;
	public static String btnSelectAll_label;
	public static String btnUp_label;
	public static String label_other;
	public static String messageBox_summaryMessage;
	public static String messageBox_summaryTitle;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CommonUIMessages.class);
	}

	/**
	 * The private constructor keeps the class a holder of static fields only, never instantiated.
	 */
	private CommonUIMessages() {
	}
}
