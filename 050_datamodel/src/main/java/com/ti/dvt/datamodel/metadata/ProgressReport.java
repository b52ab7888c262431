package com.ti.dvt.datamodel.metadata;

import com.ti.dvt.datamodel.core.IBuffer;

import java.text.DecimalFormat;

/** Contains the formatted progress text and value for the view.
 *
 */
public class ProgressReport implements IViewProgressReport {

	// text of progress to display
	private final String text;
	
	// value of percent complete from 0 to 100 or -1 for indeterminate
	private final int progressValue;
	
	// whether or not progress value and text is visible
	private final Boolean visible;
	
	/** Constructor to prime progress report structure
	 *
	 * @param progressInfoStore reference to the progress store inside the metadata store
	 * @param buffer used to determine number of records in the buffer
	 */
	public ProgressReport(ProgressInfoStore progressInfoStore, IBuffer buffer) {
		// Without a store or stored progress, the report is hidden with value -1.
		boolean generateReport = false;
		ProgressInfo progressInfo = null;
		if (progressInfoStore != null) {
			progressInfo = progressInfoStore.getProgressInfo();
			if (progressInfo != null) {
				generateReport = true;
			}
		}

		// progress information not available
		if (!generateReport) {
			this.text = "";
			this.progressValue = -1;
			this.visible = false;
			return;
		}
		visible = true;
		// establish the values for the progress information
		StringBuilder sbText = new StringBuilder();
		if (progressInfo.isShowNumberOfRecords()) {
			// Groups digits with commas, for example 1234567 becomes "1,234,567".
			final DecimalFormat recordsFormat = new DecimalFormat("###,###.###");
			// buffer must be non-null whenever record counts are shown.
			String sRecords = recordsFormat.format(buffer.count());
			sbText.append("Showing ").append(sRecords).append(" records ");
		}
		// establish progress value and whether or not it is determinate
		if (!progressInfo.getDone()) {
			// The value is truncated, not rounded, for example 42.9 shows as 42%.
			this.progressValue = (int) progressInfo.getProgressValue();
			if (sbText.length() > 0) {
				sbText.append("| ");
			}
			sbText.append("Processing: ").append(Integer.toString(this.progressValue)).append("% ");
		} else {
			// A finished task shows no percentage, and the value -1 tells the view it is
			// indeterminate.
			this.progressValue = -1;
		}
		// save the result text
		this.text = sbText.toString();
	}

	public String getProgressText() {
		return text;
	}
	
	public int getProgressValue() {
		return progressValue;
	}
	
	public Boolean getProgressVisible() {
		return visible;
	}
}
