/*
 * Single-selection, scrolling FilteredTree backed by a ResourcePatternFilter. filterChanged sets
 * the device and application tags, then reapplies filtering through textChanged, just as typing in
 * the filter box would.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.ccstudio.internal.resource.explorer.tree.FilteredTree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ResourceFilteredTree extends FilteredTree {
	
	ResourcePatternFilter fFilter;
	
	protected ResourceFilteredTree(Composite parent) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE,  new ResourcePatternFilter(), true);
		// The cast holds because getPatternFilter returns the ResourcePatternFilter handed to
		// super.
		fFilter = (ResourcePatternFilter)getPatternFilter();
	}

	public void filterChanged(String device, String application) {
		fFilter.setFilterTags(device, application);
		textChanged();
	}
	
	@Override
	public void setFilterText(String filter) {
		super.setFilterText(filter);
	}
}
