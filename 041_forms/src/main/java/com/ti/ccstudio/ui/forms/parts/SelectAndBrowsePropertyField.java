package com.ti.ccstudio.ui.forms.parts;

/**
 * A value that is typed in, or picked with a file browser.
 */
public class SelectAndBrowsePropertyField extends FilePropertyField {

	public SelectAndBrowsePropertyField(Object id, IStringPropertyDataProvider dataProvider, String[] extensions,
			String[] extensionNames) {
		// Adds no behaviour of its own to FilePropertyField.
		super(id, dataProvider, extensions, extensionNames);
	}
}
