package com.ti.dvt.datamodel.metadata;

/**
 * Contains the formatted status information as a string and an icon
 * to use in the status indicator.
 *
 */
public class StatusReport implements IViewStatusReport {
	// text for the status
	private final String statusText;

	// detail summary (displayed on mouse over)
	private final String detailSummaryText;

	// highest level found in the status information store: error, warning, or info
	private final Level highestLevel;

	// flag indicating if display is enabled
	private final Boolean visible;

	public StatusReport(StatusInfoStore statusInfoStore) {
		boolean generateReport = false;
		StatusInfo[] statusInfoList = null;
		if (statusInfoStore != null) {
			statusInfoList = statusInfoStore.getStatusInfoList();
			if (statusInfoList != null) {
				if (statusInfoList.length > 0) {
					generateReport = true;
				}
			}
		}

		// do we have anything to report?
		if (!generateReport) {
			statusText = "";
			detailSummaryText = "";
			this.highestLevel = null;
			visible = false;
			return;
		}

		// initialize processing
		Level highestLevel = Level.INFO;

		// acummulators for the status and detail report
		StringBuilder sbStatusText = new StringBuilder();
		StringBuilder sbDetailSummaryText = new StringBuilder();

		for (int i = 0; i < statusInfoList.length; i++) {
			String messageText = statusInfoList[i].getMessageText();
			// skip entries with no message text
			if (messageText != null) {
				// Empty messages are skipped, yet the separator test below uses the array index,
				// so a skipped last entry can leave a trailing " | ".
				if (messageText.length() != 0) {
					// constant between lines and sections
					String levelText = statusInfoList[i].getLevel().getName() + ": ";
					sbStatusText.append(levelText);
					sbStatusText.append(messageText);
					if (i < statusInfoList.length - 1) {
						sbStatusText.append(" | ");
					}

					sbDetailSummaryText.append(levelText.toUpperCase());
					sbDetailSummaryText.append(messageText).append("\n");
					// Adds each message and its detail text on separate lines, with a blank line
					// between entries.
					sbDetailSummaryText.append(statusInfoList[i].getDetailText()).append("\n");
					if (i < statusInfoList.length - 1) {
						sbDetailSummaryText.append("\n");
					}

					// update the highest level found
					if (statusInfoList[i].getLevel().intValue() > highestLevel.intValue()) {
						highestLevel = statusInfoList[i].getLevel();
					}
				}
			}
		}

		// combine status text
		this.statusText = sbStatusText.toString();
		this.detailSummaryText = sbDetailSummaryText.toString();

		// save the highest level
		this.highestLevel = highestLevel;
		// Visible even when every entry was skipped; getStatusIcon then returns "" because the
		// text is empty.
		visible = true;
	}

	public String getStatusText() {
		return statusText;
	}

	@Override
	public String getDetailSummaryText() {
		return detailSummaryText;
	}

	public String getStatusIcon() {
		// no icon when no status is in the list
		if ((highestLevel == null) || (statusText.equals(""))) {
			return "";
		}
		if (highestLevel.equals(Level.ERROR)) {
			return IViewStatusReport.ERROR_ICON;
		} else if (highestLevel.equals(Level.WARNING)) {
			return IViewStatusReport.WARNING_ICON;
		} else {
			return IViewStatusReport.INFO_ICON;
		}
	}
 
	public boolean getStatusVisible() {
		return visible;
	}
}
