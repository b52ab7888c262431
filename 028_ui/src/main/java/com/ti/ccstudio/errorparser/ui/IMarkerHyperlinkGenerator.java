package com.ti.ccstudio.errorparser.ui;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * An interface to compose hyperlinks for the given marker.
 */
public interface IMarkerHyperlinkGenerator {
	/**
	 * Returns if a marker field has hyperlinks.
	 * 
	 * @param item
	 *            the marker item
	 * @param field
	 *            the marker field
	 * @return <code>true</code> if the field has hyperlinks
	 *         declared in it
	 */
	public boolean hasHyperlinks(MarkerItem item, MarkerField field);

	/**
	 * Translate the content and compose a list of hyperlinks if there are any. Return null if there is
	 * no hyper links.
	 * 
	 * @param markerItem
	 *            the marker item represents the marker row
	 * @param field
	 *            the marker field for the column
	 * @param text
	 *            the original text before translation
	 * @return IMarkerHyperlinks the composed list of hyperlinks. It could be null if no hyperlinks
	 *         is found
	 */
	public IMarkerHyperlinks getHyperlinks(MarkerItem markerItem, MarkerField field, String text);

}
