package com.ti.ccstudio.ui.properties.viewer.eclipse;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * A property sheet entry whose descriptor is visible to the property viewers, so that they can
 * ask it whether the property is editable, expanded or coloured.
 */
public class PropertySheetEntry extends org.eclipse.ui.views.properties.PropertySheetEntry {

	/**
	 * @return the descriptor of the property this entry shows, or <code>null</code> for the root
	 */
	@Override
	public IPropertyDescriptor getDescriptor() {
		// Public so that PropertySheetViewer can read the descriptor of an entry.
		return super.getDescriptor();
	}

	/**
	 * Child entries are of this class as well.
	 */
	@Override
	protected org.eclipse.ui.views.properties.PropertySheetEntry createChildEntry() {
		// Children are of this class too, so entries at every level below the root expose their
		// descriptor.
		return new PropertySheetEntry();
	}
}
