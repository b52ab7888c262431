/*
 * Exports a view's buffered data to CSV files and switches a tap's streaming to or from a file,
 * acting as a workbench view action delegate that also supplies a drop-down menu. run dispatches
 * on the action id to the save and stream methods, and each of these first locates the buffer that
 * is the input of the view's pane. Saving goes through exportData, which picks one of two paths.
 * The table path offers visible and hidden grid columns in on-screen order, and the plain path
 * offers all format fields. Both show a column selection dialog and hand the write to a background
 * job. Streaming finds the first Tap among the buffer's parents in the active solution's data
 * model and sets or clears that tap's file.
 */
package com.ti.dvt.datamodel.ui.actions;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Tap;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.ui.dialogs.ColumnSelectionDialog;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.TableContentBase;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.TablePane;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.osgi.framework.Bundle;

/**
 * View action delegate for exporting and streaming the data of a view's buffer.
 */
public class DataAction implements IViewActionDelegate, IMenuCreator {

	/**
	 * Drop-down menu built by getMenu(Menu); it is disposed and replaced on each rebuild and
	 * released in dispose.
	 */
	Menu menu;
	/**
	 * View given by init; getViewInputBuffer and saveAs read it, so init must run before any
	 * action is run.
	 */
	IViewPart view;
	public static final int fileCSV = 0;

	public DataAction() {
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * Dispatches on the suffix of the action id; an id matching none of the four suffixes does
	 * nothing. The true passed for saveVisibleAs reaches the table export as its selected-rows
	 * flag.
	 */
	public void run(IAction action) {
		String s = action.getId();

		if (s.endsWith("saveAs")) {
			saveAs(action, false);
		} else if (s.endsWith("saveVisibleAs")) {
			saveAs(action, true);
		} else if (s.endsWith("streamFrom")) {
			streamFrom(action);
		} else if (s.endsWith("streamTo")) {
			streamTo(action);
		}
	}

	/**
	 * Finds the first Tap among the parents of the processor
	 * passed in. If there is more than one tap upstream of it, the others
	 * are ignored.
	 * @param processor Tap's child Processor
	 * @return Tap
	 */
	private Tap getParentTap(IDataProcessor processor) {
		// Without an active solution or data model there is no graph to search, so null is
		// returned, which the stream methods treat as having no tap.
		Solution currentSol = SolutionManager.getDefault().getActiveSolution();
		if (currentSol == null) {
			return null;
        }
		DataModel dm = currentSol.getDataModel();
		if (dm == null) {
			return null;
        }
		// Parents are scanned in list order and each element is cast to DataProcessor, so the list
		// must hold only DataProcessor instances; the first Tap found is returned.
		ArrayList<?> dps = dm.getParents(processor);
		for (int i = 0; i < dps.size(); i++) {
			DataProcessor dp = (DataProcessor) dps.get(i);
			if (dp instanceof Tap) {
				return (Tap) dp;
            }
		}
		return null;
	}

	/**
	 * Static, so the directory chosen in one export dialog is offered by the next one across all
	 * instances; it stays null until the first confirmed export.
	 */
	private static String lastPath = null;

	/**
	 * Sorts columns in place into the order the user sees on screen, which can differ from
	 * creation order after headers are dragged; handles either the table or the tree of a
	 * TablePane.
	 */
	private static void orderColumns( IPane pane, GridColumnMeta[] columns )
	{
		TablePane			tp = (TablePane)pane;
		TableViewer			tv = tp.getTableViewer();
		TreeViewer treeViewer = tp.getTreeViewer();
		// Maps header text to display position. Example: headers A, B, C with column order [2, 0,
		// 1] give C→0, A→1, B→2.
		HashMap<String, Integer>	ordered_column_to_index_map = new HashMap<String, Integer>();
		if (tv != null) {
			Table				table = tv.getTable();
			TableColumn[]	tc = table.getColumns();
			int[]				co_index = table.getColumnOrder();
			for ( int i = 0; i < co_index.length; i++ )
			{
				String colName = tc[co_index[i]].getText();
	            // Strips a unit suffix so header text matches display names, e.g. "Time (ns)"
	            // becomes "Time".
	            int unitIndex = colName.indexOf(" (");
	            if(unitIndex != -1)
	            	colName = colName.substring(0, unitIndex);
				ordered_column_to_index_map.put(colName, i);
			}
		} else {
			// With no table viewer, the pane is expected to hold a tree viewer.
			Tree table = treeViewer.getTree();
			TreeColumn[]	tc = table.getColumns();
			int[]				co_index = table.getColumnOrder();
			for ( int i = 0; i < co_index.length; i++ )
			{
				String colName = tc[co_index[i]].getText();
	            int unitIndex = colName.indexOf(" (");
	            if(unitIndex != -1)
	            	colName = colName.substring(0, unitIndex);
				ordered_column_to_index_map.put(colName, i);
			}
		}

		
		GridColumnMeta	temp = new GridColumnMeta();
		// Exchange sort by display position. Example: positions [2, 0, 1] become [0, 2, 1] at i=0,
		// then [0, 1, 2] at i=1. Every display name must be a key of the map, since the looked-up
		// Integer is unboxed directly.
		for ( int i = 0; i < columns.length - 1; i++ )
		{
			for ( int j = i+1; j < columns.length; j++ )
			{
				int v_i = ordered_column_to_index_map.get(columns[i].getDisplayName()).intValue();
				int v_j = ordered_column_to_index_map.get(columns[j].getDisplayName()).intValue();
				if ( v_i > v_j )
				{
					temp = columns[i];
					columns[i] = columns[j];
					columns[j] = temp;
				}
			}
		}
	}

	/**
	 * Builds fresh metadata for the columns the viewer marks visible. Defaults and current
	 * metadata are walked in parallel by index, so both arrays must list the same columns in the
	 * same order.
	 */
	private static GridColumnMeta[] getVisibleColumns(IPane pane)
	{
		TablePane			tp = (TablePane)pane;
		TableViewer			tv = null;
		Table 				table = null;
		Tree 				tree = null;
		TreeViewer treeViewer = null;
		TableContentBase		cp = null;
		Object				input = null;
		GridMeta			gridMeta = null;
		Composite parent = null;
		int width;
		if (tp.getTableViewer() != null) {
			tv = tp.getTableViewer();
			table = tv.getTable();

			cp = (TableContentBase) tv.getContentProvider();

			input = tv.getInput();
			// The grid metadata is read from widget data stored under the "GridMeta" key.
			gridMeta = (GridMeta) table.getData("GridMeta");
			width = table.getSize().x;
			parent = table.getParent();
		} else {
			treeViewer = tp.getTreeViewer();
			tree = treeViewer.getTree();

			cp = (TableContentBase) treeViewer.getContentProvider();

			input = treeViewer.getInput();
			gridMeta = (GridMeta) tree.getData("GridMeta");
			width = tree.getSize().x;
			parent = tree.getParent();
		}
		// Name, type and field index come from the default metadata, while visibility and display
		// format come from the current metadata.
		GridColumnMeta[]	defaults = (GridColumnMeta[])cp.getDefaultColumnMeta( input, gridMeta, width );
		GridColumnMeta[]	new_defaults = (GridColumnMeta[])cp.getColumnMeta( input, gridMeta, parent, width );
		ArrayList<GridColumnMeta>		visibleColumns = new ArrayList<GridColumnMeta>();
		for ( int i = 0; i < defaults.length; i++ )
		{
			if ( new_defaults[i].getVisible() == true )
			{
				GridColumnMeta data = new GridColumnMeta();
				if ( new_defaults[i].getDisplayFormat() != null ) {
					// Normalizes the format to an enum name by exact name or prefix, e.g.
					// "hexadecimal" starts with "hex" and becomes Hex's name. A format matching
					// none of the four is not set by this code.
					String display = new_defaults[i].getDisplayFormat().toString().toLowerCase();
					if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Decimal.name()) || display.startsWith("dec") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Decimal.name());
					} else if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Hex.name()) || display.startsWith("hex") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Hex.name());
					} else if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Scientific.name()) || display.startsWith("sci") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Scientific.name());
					} else if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Binary.name()) || display.startsWith("bin") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Binary.name());
					}
				} else {
					data.setDisplayFormat(null);
				}
				
				data.setDisplayName(defaults[i].getDisplayName());
				data.setType(defaults[i].getClass());
				data.setFieldIndex(defaults[i].getFieldIndex());
				visibleColumns.add(data);
			}
		}
		return visibleColumns.toArray(new GridColumnMeta[0]);
	}
	/**
	 * Same construction as getVisibleColumns, but for columns marked not visible, and each copy is
	 * also flagged not visible.
	 */
	private static GridColumnMeta[] getHiddenColumns(IPane pane)
	{
		TablePane			tp = (TablePane)pane;
		TableViewer			tv = null;
		Table 				table = null;
		Tree 				tree = null;
		TreeViewer treeViewer = null;
		TableContentBase		cp = null;
		Object				input = null;
		GridMeta			gridMeta = null;
		Composite parent = null;
		int width;
		if (tp.getTableViewer() != null) {
			tv = tp.getTableViewer();
			table = tv.getTable();

			cp = (TableContentBase) tv.getContentProvider();

			input = tv.getInput();
			gridMeta = (GridMeta) table.getData("GridMeta");
			width = table.getSize().x;
			parent = table.getParent();
		} else {
			treeViewer = tp.getTreeViewer();
			tree = treeViewer.getTree();

			cp = (TableContentBase) treeViewer.getContentProvider();

			input = treeViewer.getInput();
			gridMeta = (GridMeta) tree.getData("GridMeta");
			width = tree.getSize().x;
			parent = tree.getParent();
		}
		GridColumnMeta[]	defaults = (GridColumnMeta[])cp.getDefaultColumnMeta( input, gridMeta, width );
		GridColumnMeta[]	new_defaults = (GridColumnMeta[])cp.getColumnMeta( input, gridMeta, parent, width );
		ArrayList<GridColumnMeta>		hiddenColumns = new ArrayList<GridColumnMeta>();
		for ( int i = 0; i < defaults.length; i++ )
		{
			if ( new_defaults[i].getVisible() == false )
			{
				GridColumnMeta data = new GridColumnMeta();
				if ( new_defaults[i].getDisplayFormat() != null ) {
					String display = new_defaults[i].getDisplayFormat().toString().toLowerCase();
					if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Decimal.name()) || display.startsWith("dec") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Decimal.name());
					} else if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Hex.name()) || display.startsWith("hex") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Hex.name());
					} else if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Scientific.name()) || display.startsWith("sci") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Scientific.name());
					} else if ( display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Binary.name()) || display.startsWith("bin") ) {
						data.setDisplayFormat(IChannelDescriptor.DisplayFormat.Binary.name());
					}
				} else {
					data.setDisplayFormat(null);
				}
				
				data.setDisplayName(defaults[i].getDisplayName());
				data.setType(defaults[i].getClass());
				data.setFieldIndex(defaults[i].getFieldIndex());
				data.setVisible(false);
				hiddenColumns.add(data);
			}
		}
		return hiddenColumns.toArray(new GridColumnMeta[0]);
	}

	/**
	 * Returns the pane's current table selection as an array; the pane must be a TablePane whose
	 * selected object is a StructuredSelection.
	 */
	static Object[] getSelectedRows(IPane pane)
	{
		TablePane	tp= (TablePane)pane;

		StructuredSelection select = (StructuredSelection)tp.getSelectedTableObject();

		Object[] selection = select.toArray();
		if (selection != null) {
			return selection;
		}

		return new Object[] {};

	}

    /**
     * Finds the buffer which is the input of the Pane on the View.
     * The Pane must have a 'GetInput' method that returns an IBuffer.
     *
     * 1. PaneViews are supported
     * 2. Other IPaneViewParts are supported only if they hold exactly 1 pane
     *
     * @return null if it doesn't find buffer.
     */
    private IBuffer getViewInputBuffer() {
        // The buffer is taken only from the pane's input; an input that is not an IBuffer yields
        // null.
        IBuffer buffer = null;
        if((view == null) || (view instanceof IPaneViewPart)) {

            // PaneView pane
            if ( view instanceof PaneView ) {
                PaneView paneView = (PaneView) view;
                Object input = paneView.getPane().getInput();
                if ( input != null && (input instanceof IBuffer)) {
                    buffer = (IBuffer)input;
                }
            } else { // retrieve the single Pane out of the IPaneViewPart
                IPaneViewPart paneview = (IPaneViewPart) view;
                // A part with zero or several panes has no single input, so no buffer is returned.
                int paneCount = paneview.getViewInfo().getPaneCount();
                if (paneCount != 1)
                    return buffer;
                Object input = paneview.getViewInfo().getPaneInfo(0).getPane().getInput();
                if ( input != null && (input instanceof IBuffer)) {
                    buffer = (IBuffer)input;
                }
            }
        }
        return buffer;

    }

    /*
     * The pane type is only examined in exportData, which does the actual work.
     */
    private void saveAs(IAction action, boolean visible) {
        // A null buffer means there is no exportable input, and nothing happens. The message
        // returned by exportData is not used here.
        IBuffer buffer = getViewInputBuffer();
        if ( buffer != null ) {
			// The buffer may come from a PaneView or from the single pane of an IPaneViewPart.
			IPane pane = (this.view instanceof PaneView) ? ((PaneView)this.view).getPane()
					: ((IPaneViewPart)this.view).getViewInfo().getPaneInfo(0).getPane();
			DataAction.exportData(visible, buffer, pane);
		}
    }


    private void streamFrom(IAction action) {
        // The checked state decides between starting (checked) and stopping (unchecked) the
        // stream. Each failure path below unchecks the action so it does not show a stream that is
        // not set.
        boolean checked = action.isChecked();

        IBuffer buffer= getViewInputBuffer();
        Tap tap = null;

        // the connected buffer must be an IDataProcessor
        if  (buffer instanceof IDataProcessor) {
            tap = getParentTap((IDataProcessor)buffer);
        } else {
            action.setChecked(false);
            return;
        }
        if (tap == null) {
            action.setChecked(false);
            return;
        }
        if (checked) {
            String fileName = "";
            // The file name is the buffer format's name with ".bin" appended, resolved to an
            // absolute path by the solution manager.
            fileName = SolutionManager.getDefault().findAbsoluteFileName(buffer.getFormat().name() + ".bin");
            tap.setStreamFromFile(fileName);

            if (tap.getStreamFromFile() == null) {
                // The file could not be set, so revert the check
                action.setChecked(false);
            }
        } else {
            // Setting the file to null stops streaming from it.
            tap.setStreamFromFile(null);
        }
    }

    /**
     * Mirrors streamFrom but sets the tap's output file, with the name derived from the buffer
     * format in the same way, so both directions use one file per format.
     */
    private void streamTo(IAction action) {
        boolean checked = action.isChecked();

        IBuffer buffer= getViewInputBuffer();
        Tap tap = null;

        if  (buffer instanceof IDataProcessor) {
            tap = getParentTap((IDataProcessor)buffer);
        } else {
            // the connected buffer must be an IDataProcessor
            action.setChecked(false);
            return;
        }
        if (tap == null) {
            action.setChecked(false);
            return;
        }
        if (checked) {
            String fileName = "";
            fileName = SolutionManager.getDefault().findAbsoluteFileName(buffer.getFormat().name() + ".bin");
            tap.setStreamToFile(fileName);
            // If the tap did not accept the file, the check is reverted.
            if (tap.getStreamToFile() == null) {
                action.setChecked(false);
            }
        } else {
            tap.setStreamToFile(null);
        }
    }

	/**
	 * Returns null on success, including a cancelled dialog, or an error message otherwise. A
	 * buffer without a format cannot be mapped to fields, so it is rejected before any dialog
	 * opens.
	 */
	private static String exportData(boolean visible, IBuffer buffer, IPane pane)
	{
		IChannelDescriptor	format = buffer.getFormat();
		if (format == null)
			return "Buffer format is null! View is not connected to a buffer";

		// Only a TablePane offers grid column metadata and an on-screen order; any other pane
		// exports the raw format fields.
		if (pane instanceof TablePane) {
			return exportDataFromTable(visible, buffer, pane, format);
		} else {
			return exportDataFromNonTable(buffer, pane, format);
		}
	}

	/**
	 * In case you are exporting something else than a TablePane, we assume
	 * you are simply exporting all buffer data.
	**/
	private static String exportDataFromNonTable(IBuffer buffer, IPane pane, IChannelDescriptor format) {
		try {
			Shell shell = Display.getDefault().getActiveShell();
			// Every field of the format starts in the export list and the exclusion list starts
			// empty, so confirming at once exports all fields in format order.
			int numFields = format.fieldCount();
			String[] leftListData = new String[]{};
			String[] rightListData = new String[numFields];
			for (int i = 0; i < numFields; i++) {
				rightListData[i] = format.fieldName(i);
			}
			Bundle bundle = RtaPlugin.getDefault().getBundle();
			ImageDescriptor exportImageDesciptor = ImageDescriptor.createFromURL(FileLocator.find(bundle, new Path("icons/export.gif"), null));
			Image exportImage = null;
			// A null descriptor leaves the dialog without an image.
			if (exportImageDesciptor != null) {
				exportImage = exportImageDesciptor.createImage();
			}
			ColumnSelectionDialog csvExportSelectionDialog = new ColumnSelectionDialog(shell, "Export Data", exportImage, "Please set the export file name and select the columns you want exported.\nYou may also, set the column order using 'move-up' and 'move-down' buttons", "Fields not to export:", "Fields to export:", lastPath, leftListData, rightListData, null);

			// Cancelling leaves lastPath unchanged and returns null, the same result as success.
			if (csvExportSelectionDialog.open() == Window.OK) {
				// Remember last Path
				lastPath = csvExportSelectionDialog.getLastPath();

				final String fullPath = csvExportSelectionDialog.getAbsoluteFileName();
				final String[] fieldsToExport = csvExportSelectionDialog.getSelection();

				final String finalFullPath = fullPath;
				// The write runs in a background job so the UI thread does not block on large
				// buffers. An IOException ends the job with an error status.
				Job job = new Job("Data Export to CSV File") {
					protected IStatus run(IProgressMonitor monitor) {
						// The progress total is the buffer's record count read when the job runs,
						// not when the dialog closed.
						int totalRecord2Exports = buffer.count();
						monitor.beginTask("Data Export to CSV File", totalRecord2Exports);
						try {
							CSVUtil.writeCsv(monitor, finalFullPath, fieldsToExport, null, false, null, 0, -1, buffer);
						} catch (IOException e) {
							e.printStackTrace();
							return new Status(IStatus.ERROR, DataAction.class.getName(),
									"Data Export to CSV File failed", e);
						}
						return Status.OK_STATUS;
					}
				};
				job.setUser(true);
				job.schedule();
			}
		} catch (Exception e) {
			// Exceptions while building or opening the dialog are logged and returned as the
			// message. Failures inside the job are reported only through the job's status.
			Logger.error("Export was not successful. IOException during export.", e);
			return "Export was not successful. IOException during export: " + e.getMessage();
		}
		return null;
	}

	/**
	 * The first parameter is the flag that saveAs receives as visible, passed on unchanged to
	 * ExportCsvJob.
	 */
	private static String exportDataFromTable(final boolean selectedRows, final IBuffer buffer, IPane pane, IChannelDescriptor format) 
	{
		// Both lists are put in on-screen order before being offered in the dialog.
		GridColumnMeta[] visibleColumns = getVisibleColumns(pane);
		DataAction.orderColumns( pane, visibleColumns );
		GridColumnMeta[] hiddenColumns = getHiddenColumns(pane);
		DataAction.orderColumns( pane, hiddenColumns );
		if (visibleColumns == null) {
			return "TableView does not have any visible columns!";
		}

		String fullPath = "";
		try {
			TablePane tp = (TablePane)pane;
			tp.getDataProvider();

			Shell shell = Display.getDefault().getActiveShell();

			// Seeds the dialog with each column's normalized display format, keyed by display
			// name; columns without a format get no entry.
			HashMap<String, String> initialColumnFormatMap = new HashMap<String, String>();
			String[] leftListData = new String[visibleColumns.length];
			for (int i = 0; i < visibleColumns.length; i++) {
				leftListData[i] = visibleColumns[i].getDisplayName();
				Object displayFormat = visibleColumns[i].getDisplayFormat();
				if(displayFormat!=null && displayFormat instanceof String)
				{
					initialColumnFormatMap.put(leftListData[i], (String)displayFormat);
				}
			}
			String[] rightListData = new String[hiddenColumns.length];
			for (int i = 0; i < hiddenColumns.length; i++) {
				rightListData[i] = hiddenColumns[i].getDisplayName();
				Object displayFormat = hiddenColumns[i].getDisplayFormat();
				if(displayFormat!=null && displayFormat instanceof String)
				{
					initialColumnFormatMap.put(rightListData[i], (String)displayFormat);
				}
			}
			Bundle bundle = RtaPlugin.getDefault().getBundle();
			ImageDescriptor exportImageDesciptor = ImageDescriptor.createFromURL(FileLocator.find(bundle, new Path("icons/export.gif"), null));
			Image exportImage = null;
			if (exportImageDesciptor != null) {
				exportImage = exportImageDesciptor.createImage();
			}
			// Hidden columns go to the not-to-export list and visible columns to the export list,
			// so by default the export matches what the table shows.
			ColumnSelectionDialog csvExportSelectionDialog = new ColumnSelectionDialog(shell, "Export Data", exportImage, "Please set the export file name and select the columns you want exported.\nYou may also, set the column order using 'move-up' and 'move-down' buttons", "Columns not to export:", "Colums to export:", lastPath, rightListData, leftListData, initialColumnFormatMap);

			if (csvExportSelectionDialog.open() == Window.OK) {
				// Remember last Path
				lastPath = csvExportSelectionDialog.getLastPath();

				fullPath = csvExportSelectionDialog.getAbsoluteFileName();
				String[] columnsToExport0 = csvExportSelectionDialog.getSelection();
				HashMap<String, String> columnFormatMap = csvExportSelectionDialog.getColumnFormatMap();
				final GridColumnMeta[] columnsToExport = new GridColumnMeta[columnsToExport0.length];

				// Maps each selected name back to its metadata by searching visible columns, then
				// hidden ones, so a hidden match replaces a visible one. A format chosen in the
				// dialog overrides the column's own. Each selected name is expected to be one the
				// dialog was given.
				for (int col = 0; col < columnsToExport0.length; col++) {
					String columnToExport = columnsToExport0[col];
					GridColumnMeta gridColumnMetaExport = null;
					for (GridColumnMeta tmpGridColumnMeta: visibleColumns) {
						if (tmpGridColumnMeta.getDisplayName().equals(columnToExport)) {
							gridColumnMetaExport = tmpGridColumnMeta;

							String columnFormat = columnFormatMap.get(columnToExport);
							if(columnFormat!=null)
							{
								// The old and new formats are printed to standard error before the
								// override.
								System.err.println(columnToExport+": old="+gridColumnMetaExport.getDisplayFormat()+" new="+columnFormat);
								gridColumnMetaExport.setDisplayFormat(columnFormat);
							}

							break;
						}
					}
               for (GridColumnMeta tmpGridColumnMeta: hiddenColumns) {
               	if (tmpGridColumnMeta.getDisplayName().equals(columnToExport)) {
               		gridColumnMetaExport = tmpGridColumnMeta;

               		String columnFormat = columnFormatMap.get(columnToExport);
               		if(columnFormat!=null)
               		{
               			System.err.println(columnToExport+": old="+gridColumnMetaExport.getDisplayFormat()+" new="+columnFormat);
               			gridColumnMetaExport.setDisplayFormat(columnFormat);
               		}

               		break;
               	}
               }
					columnsToExport[col] = gridColumnMetaExport;
				}

				// Parallel arrays in the order the dialog returned: fields[i] and
				// fieldsDisplayFormatView[i] describe the same column. Formats are stored as
				// strings by the column builders and by the dialog map, so the cast holds.
				final String[] fields = new String[columnsToExport.length];
				final String[] fieldsDisplayFormatView = new String[columnsToExport.length];
				for (int i = 0; i < columnsToExport.length; i++) {
					fields[i] = columnsToExport[i].getDisplayName();
					fieldsDisplayFormatView[i] = (String)columnsToExport[i].getDisplayFormat();
				}
				final String finalFullPath = fullPath;
				Job job = new ExportCsvJob("Data Export to CSV File", buffer, selectedRows, finalFullPath, fields, fieldsDisplayFormatView, pane);
				job.setUser(true);
				job.schedule();
			}
		} catch (Exception e) {
			// Any exception in dialog setup or column mapping is logged and returned as the
			// message, and no job is scheduled.
			Logger.error("Export was not successful. IOException during export.", e);
			return "Export was not successful. IOException during export: " + e.getMessage();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IViewActionDelegate#selectionChanged(org.eclipse.jface
	 * .action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		// Releases the drop-down built by getMenu(Menu), if one exists.
		if (menu != null)
			menu.dispose();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets
	 * .Control)
	 */
	public Menu getMenu(Control parent) {
		// No menu is supplied for a control parent.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets
	 * .Menu)
	 */
	public Menu getMenu(Menu parent) {
		// The previous menu is disposed before a new one is built, so repeated calls do not keep
		// old SWT menus alive.
		if (menu != null)
			menu.dispose();
		/*
		 * populate the drop down
		 */
		menu = new Menu(parent);

		 // Adds three radio items labelled abc0 to abc2, with the first one checked.
		 for (int i = 0; i < 3; i++){
		 Action action = new Action("abc"+i, Action.AS_RADIO_BUTTON){

		 };
		 if (i==0){
		 action.setChecked(true);
		 }
		 ActionContributionItem item = new ActionContributionItem(action);
		 item.fill(menu, -1);
		 }

		// sperate the two sections
		Separator seperator = new Separator(IWorkbenchActionConstants.MB_ADDITIONS);
		seperator.fill(menu, -1);

		// add more sections
		Action saveAction = new Action("Location ...") {

			// Prints the action's text to standard output.
			public void run() {
				System.out.println(getText());
			}
		};
		ActionContributionItem item1 = new ActionContributionItem(saveAction);
		item1.fill(menu, -1);

		return menu;
	}

}
