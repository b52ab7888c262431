package com.ti.ccstudio.ui.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class FindDialogElement
{
	/**
	 * Used for matching, sorting and labels; it must not be null, because the comparator and label
	 * code call methods on it directly.
	 */
	public abstract String getSimpleName();

	public ImageDescriptor getImageDescriptor( ) {
		return null;
	}
	
	/**
	 * Must never be null: the comparator and label text call length() on it; return "" when there
	 * is none.
	 */
	public String getFullNamePrefix( ) {
		return "";
	}
	
	/**
	 * @return the name of the element's container, or an empty string
	 */
	public String getContainerName( ) {
		return "";
	}

	/**
	 * A sorting priority used in case sorting on local (partial) names did not make a difference.
	 */
	public int getCategory( ) {
		return 0;
	}

	public String getDescription( ) {
		return null;
	}
	
}
