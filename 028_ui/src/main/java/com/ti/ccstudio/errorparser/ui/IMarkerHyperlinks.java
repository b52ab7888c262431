package com.ti.ccstudio.errorparser.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;

/**
 * A interface that represents hyperlinks
 */
public interface IMarkerHyperlinks {
	/**
	 * Returns the translated text which is to be displayed as the table cell value
	 * 
	 * @return String The display text
	 */
	public String getDisplayText();

	/**
	 * Returns the list of styleRanges to be rendered in the table cell. Each item in the list is a <code>StyleRange</code>
	 * object which describes the details and position information of a hyperlink.
	 * 
	 * @return ArrayList The list of style ranges corresponding to each hyperlink or <code>null</code>
	 */
	public ArrayList getStyleRanges();

	/**
	 * The callback that activates the event to open the hyperlink
	 * 
	 * @param event
	 *            the event that activates the hyperlink
	 * @param hyperlinkIndex
	 *            the index to the hyperlink that is to be activated
	 */
	public void activate(ColumnViewerEditorActivationEvent event, int hyperlinkIndex);

	/**
	 * The callback that activates the event to open the hyperlink
	 * 
	 * @param hyperlinkIndex
	 *            the index to the hyperlink that is to be activated
	 */
	public void activate(int hyperlinkIndex);
}
