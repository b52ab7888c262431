package com.ti.dvt.datamodel.metadata;

/** Interface for getting formatted progress text.
 *
 */
public interface IViewProgressReport {
		
	/** Text to show for progress
	 *
	 * @return text to show for progress
	 */
	String getProgressText();

	/** Value of progress that is shown on progress bar if progressVisible is true
	 *
	 * @return percent complete from 0 to 100. Return -1 for indeterminate.
	 */
	int getProgressValue();

	/** Whether or not the progress contents should be shown
	 *
	 * @return whether or not something should be shown.
	 */
	Boolean getProgressVisible();
}
