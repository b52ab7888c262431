/*
 * Holds the translated UI strings for the forms plug-in in two ways. The static fields are filled
 * by Eclipse NLS from the properties bundle when the class loads, while getString looks keys up at
 * run time in a ResourceBundle of the same name and runs them through MessageFormat. A key absent
 * from the bundle comes back as the key itself.
 */
package com.ti.ccstudio.ui.forms;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Common CCS Forms Messages.
 */

public class CCSFormsMessages {

	private static final String BUNDLE_NAME = "com.ti.ccstudio.ui.forms.CCSFormsMessages"; //$NON-NLS-1$

	/**
	 * Loaded during class initialization, so a missing bundle makes getBundle throw and the whole
	 * class fail to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Each public String field must match a key in the bundle by name, because NLS assigns them by
	 * reflection.
	 */
	public static String CCSFormsPlugin_DetailsBlock_horizontal;

	public static String CCSFormsPlugin_DetailsBlock_vertical;

	public static String CCSFormsPlugin_TreeSection_collapseAll;
	
	public static String CCSFormsPlugin_CCSFormPage_help;
	
	public static String CCSFormsPlugin_EditorActions_cut;
	public static String CCSFormsPlugin_EditorActions_paste;
	public static String CCSFormsPlugin_EditorActions_copy;
	public static String CCSFormsPlugin_EditorActions_save;
	public static String CCSFormsPlugin_EditorActions_revert;
	public static String CCSFormsPlugin_EditorActions_delete;
	public static String CCSFormsPlugin_EditorActions_undo;
	public static String CCSFormsPlugin_EditorActions_redo;
	public static String CCSFormsPlugin_EditorActions_selectAll;
	public static String CCSFormsPlugin_EditorActions_find;
	public static String CCSFormsPlugin_EditorActions_bookmark;
	
	public static String CCSFormsPlugin_BrowsePropertyField_browse;
	
	public static String CCSFormsPlugin_EditableTablePart_renameAction;
	public static String CCSFormsPlugin_EditableTablePart_renameTitle;
	
	public static String CCSFormsPlugin_FilteredList_filter_tooltip;
	
	public static String CCSFormsPlugin_RenameDialog_label;
	public static String CCSFormsPlugin_RenameDialog_validationError;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CCSFormsMessages.class);
	}

	private CCSFormsMessages() {
	}

	/**
	 * Get a translatable string from the messages property file.
	 * 
	 * @param key
	 *            the key of the desired string
	 */
	public static String getString(String key) {
		try {
			// Even without arguments the text goes through MessageFormat, so an apostrophe must be
			// doubled in the bundle to appear once, and a placeholder such as {0} is written back
			// literally.
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), null);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Placeholders are filled by position: "Rename {0}" with {"x"} gives "Rename x".
	 */
	public static String getString(String key, Object[] arguments) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), arguments);
		} catch (MissingResourceException e) {
			return key;
		}
	}

}
