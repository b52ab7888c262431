package com.ti.common.core.resource.explorer;

/**
 * Supplies one highlighted entry for the resource explorer as a label, a description and a link.
 */
public interface CTIHighlightsProvider {
	/**
	 * @return the label to display in the resource explorer
	 */
	public String getLabel();

	/**
	 * @return the description to display in the resource explorer
	 */
	public String getDescription();

	/**
	 * @return the link to use for this item in the resource explorer
	 */
	public String getHref();

}
