/*
 * Runs a CSV export as an Eclipse background job, writing either every record of the buffer or
 * only the rows selected in the pane through CSVUtil.writeCsv. The progress monitor is sized from
 * the buffer's record count. Any IOException from either branch becomes an ERROR status, and
 * otherwise the job reports OK.
 */
package com.ti.dvt.datamodel.ui.actions;

import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.ui.views.IPane;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

class ExportCsvJob extends Job {
	final private IBuffer buffer;
	final private boolean selectedRows;
	final private String finalFullPath;
	final private String[] fields;
	final private String[] fieldsDisplayFormatView;
	final private IPane pane;
	
	ExportCsvJob(String name, IBuffer buffer, boolean selectedRows, String finalFullPath, String[] fields,
	String[] fieldsDisplayFormatView, IPane pane) {
		super(name);
		this.buffer = buffer;
		this.selectedRows = selectedRows;
		this.finalFullPath = finalFullPath;
		this.fields = fields;
		this.fieldsDisplayFormatView = fieldsDisplayFormatView;
		this.pane = pane;
	}
	
	protected IStatus run(final IProgressMonitor monitor) {
		// The total work is the whole buffer's count, even when only the selected rows are
		// exported.
		int totalRecord2Exports = buffer.count();

		monitor.beginTask("Data Export to CSV File", totalRecord2Exports);

		try {
			// In this branch the export runs on the UI thread and run waits for it to finish.
			// Reading the selection needs the UI thread because it comes from
			// the view.
			if (selectedRows) { // only export selected rows in the view
				// A one-element array lets the anonymous Runnable, which cannot throw a checked
				// exception, pass the IOException back to the job thread. It is rethrown there
				// after syncExec returns.
				final IOException[] failure = new IOException[1];
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						Object[] records = DataAction
								.getSelectedRows(pane);

						try {
							CSVUtil.writeCsv(monitor, finalFullPath,
									fields, fieldsDisplayFormatView, false,
									records,
									0, -1, buffer);
						} catch (IOException e) {
							e.printStackTrace();
							failure[0] = e;
						}
					}
				});
				if (failure[0] != null) {
					throw failure[0];
				}
			} else { // export all
				// This branch stays on the job thread and passes null instead of a record array.
				CSVUtil.writeCsv(monitor, finalFullPath,
						fields,	fieldsDisplayFormatView, false,
						null,
						0, -1, buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The status carries the exception so the job framework can report it. The plug-in id
			// slot holds this class name.
			return new Status(IStatus.ERROR, ExportCsvJob.class.getName(),
					"Data Export to CSV File failed", e);
		}

		return Status.OK_STATUS;
	}
}
