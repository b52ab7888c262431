package com.ti.dvt.datamodel.metadata;

/**
 * Interface for accessing status and progress information that controls on the view can
 * query to change user interface entries.
 *
 * This generally correlates with a data provider.
 */
public interface IMetadataProvider {
	/** Get the status text and icon information.
	 *
	 * @return status text to be displayed to the user
	 */
	IViewStatusReport getStatusReport();

	/** Get the progress information to be displayed to the user.
	 *
	 * @return progress information to be displayed on the view
	 */
	IViewProgressReport getProgressReport();
}
