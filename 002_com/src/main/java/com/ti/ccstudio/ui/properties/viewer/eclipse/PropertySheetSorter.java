package com.ti.ccstudio.ui.properties.viewer.eclipse;

/**
 * Orders the entries of a {@link PropertySheetViewer}: by display name, categories by name.
 */
public class PropertySheetSorter extends org.eclipse.ui.views.properties.PropertySheetSorter {
}
