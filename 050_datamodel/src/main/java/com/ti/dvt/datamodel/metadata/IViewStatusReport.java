package com.ti.dvt.datamodel.metadata;

/** Interface for getting formatted status text and icon.
 *
 */
public interface IViewStatusReport {

	/**
	 * These are the only icon names StatusReport returns, apart from the empty string when nothing
	 * is shown.
	 */
	public static final String ERROR_ICON = "error";
	public static final String WARNING_ICON = "warning";
	public static final String INFO_ICON = "information";

	/** Text to show for status
	 *
	 * @return text to show for status
	 */
	String getStatusText();

	/** Text to show when status is hovered over
	 * 
	 * @return text to show when status is hovered over
	 */
	String getDetailSummaryText();
	
	/** Icon to use for status
	 *
	 * @return string representing the icon to use for display. 
	 */
	String getStatusIcon();

	/** Whether or not the status contents should be shown - generally
	 *
	 * @return whether or not something should be shown
	 */
	boolean getStatusVisible();

}
