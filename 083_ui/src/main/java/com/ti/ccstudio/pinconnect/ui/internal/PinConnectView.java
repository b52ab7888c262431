package com.ti.ccstudio.pinconnect.ui.internal;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The Pin Connect view: drives a pin of the debugged CPU from a file. The table lists the pins
 * with the file connected to each. Connect asks for the file of the selected pin (with no pin
 * selected, first for the pin's name) and has the debug server connect it; Disconnect has the
 * server release the selected pins. A pin keeps its row once disconnected.
 */
public class PinConnectView extends ViewPart
{
	/**
	 * Scenarios open the view through showView with this ID.
	 */
	public static final String ID = "com.ti.ccstudio.pinconnect.ui.PinConnectView"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_ID = "com.ti.ccstudio.pinconnect.ui.pinConnectView"; //$NON-NLS-1$

	private static final String TITLE = "Pin Connect"; //$NON-NLS-1$

	private Table fTable;
	private Action fConnectAction;
	private Action fDisconnectAction;

	@Override
	public void createPartControl(Composite parent)
	{
		// MULTI lets Disconnect act on several pins at once; Connect only ever uses the first
		// selected row.
		fTable = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(true);
		TableColumn pin = new TableColumn(fTable, SWT.LEFT);
		pin.setText("Pin"); //$NON-NLS-1$
		pin.setWidth(150);
		TableColumn file = new TableColumn(fTable, SWT.LEFT);
		file.setText("File"); //$NON-NLS-1$
		file.setWidth(350);
		fTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateActions();
			}
		});

		fConnectAction = new Action("Connect") { //$NON-NLS-1$
			@Override
			public void run()
			{
				connect();
			}
		};
		fConnectAction.setToolTipText("Connect"); //$NON-NLS-1$
		fDisconnectAction = new Action("Disconnect") { //$NON-NLS-1$
			@Override
			public void run()
			{
				disconnect();
			}
		};
		fDisconnectAction.setToolTipText("Disconnect"); //$NON-NLS-1$
		Action helpAction = new Action("Help") { //$NON-NLS-1$
			@Override
			public void run()
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HELP_CONTEXT_ID);
			}
		};
		helpAction.setToolTipText("Help"); //$NON-NLS-1$
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(fConnectAction);
		toolBar.add(fDisconnectAction);
		toolBar.add(helpAction);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fTable, HELP_CONTEXT_ID);
		// Starts with Disconnect disabled, as the table is still empty.
		updateActions();
	}

	/**
	 * @return the table of pins: the pin's name in column 0, the connected file (or nothing) in
	 *         column 1
	 */
	public Table getTable()
	{
		return fTable;
	}

	/**
	 * Disconnected pins keep their row with an empty file column, so a selection alone is not
	 * enough: Disconnect is enabled only when a selected row has a file.
	 */
	private void updateActions()
	{
		boolean connected = false;
		for (TableItem item : fTable.getSelection())
			connected |= item.getText(1).length() > 0;
		fDisconnectAction.setEnabled(connected);
	}

	private void connect()
	{
		TableItem[] selection = fTable.getSelection();
		String pinName;
		// With a row selected, its pin is used and no name is asked.
		if (selection.length > 0) {
			pinName = selection[0].getText(0);
		} else {
			InputDialog input = new InputDialog(fTable.getShell(), TITLE, "Pin name:", "", null); //$NON-NLS-1$ //$NON-NLS-2$
			// Cancel or a blank name ends here with no request; the name is trimmed of surrounding
			// spaces.
			if (input.open() != Window.OK || input.getValue().trim().length() == 0)
				return;
			pinName = input.getValue().trim();
		}
		FileDialog dialog = new FileDialog(fTable.getShell(), SWT.OPEN);
		dialog.setText(TITLE);
		final String fileName = dialog.open();
		// null when the file dialog is cancelled.
		if (fileName == null)
			return;
		final String pin = pinName;
		// The table changes only in the success callback, so a connect the server refuses leaves
		// the rows as they were. Pin INT1 and file C:\a.dat give GEL_PinConnect("INT1",
		// "C:\\a.dat").
		request("GEL_PinConnect(" + quote(pin) + ", " + quote(fileName) + ")", new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			public void run()
			{
				setPinFile(pin, fileName);
			}
		});
	}

	private void disconnect()
	{
		// Each selected pin gets its own request; rows with no file are skipped, so a pin already
		// disconnected is not sent again.
		for (TableItem item : fTable.getSelection()) {
			if (item.getText(1).length() == 0)
				continue;
			final String pin = item.getText(0);
			request("GEL_PinDisconnect(" + quote(pin) + ")", new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$
				public void run()
				{
					setPinFile(pin, ""); //$NON-NLS-1$
				}
			});
		}
	}

	/**
	 * Reuses the row whose pin name matches exactly (the last one if several do), else appends a
	 * row. An empty file name marks the pin disconnected but keeps its row.
	 */
	private void setPinFile(String pin, String fileName)
	{
		TableItem row = null;
		for (TableItem item : fTable.getItems()) {
			if (item.getText(0).equals(pin))
				row = item;
		}
		if (row == null) {
			row = new TableItem(fTable, SWT.NONE);
			row.setText(0, pin);
		}
		row.setText(1, fileName);
		updateActions();
	}

	/**
	 * Has the debug server of the active CPU evaluate the command; on success runs onDone on the
	 * UI thread, else shows the server's message.
	 */
	private void request(String command, final Runnable onDone)
	{
		// null when no debug thread is active.
		ThreadDMContext context = DebugUIUtils.getActiveDebugThreadDMContext();
		if (context == null || context.getTask() == null) {
			MessageDialog.openError(fTable.getShell(), TITLE, "No CPU is being debugged."); //$NON-NLS-1$
			return;
		}
		try {
			context.getTask().getExpressionEvaluator().requestEvaluation(command,
					new IObjectEventListener<IExpressionEvaluationData>() {
						// The answer arrives off the UI thread, hence asyncExec before any widget
						// is touched.
						public void onEvent(final IExpressionEvaluationData data)
						{
							fTable.getDisplay().asyncExec(new Runnable() {
								public void run()
								{
									// The view may have been closed before the answer arrived.
									if (fTable.isDisposed())
										return;
									String error = data.getErrorMessage();
									// A null or empty message counts as success.
									if (error != null && error.length() > 0)
										MessageDialog.openError(fTable.getShell(), TITLE, error);
									else
										onDone.run();
								}
							});
						}
					}, false);
		} catch (XPCOMException e) {
			// A request that cannot be sent is reported at once, and onDone never runs.
			MessageDialog.openError(fTable.getShell(), TITLE, e.getMessage());
		}
	}

	private static String quote(String text)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again: a"b\c becomes "a\"b\\c".
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public void setFocus()
	{
		fTable.setFocus();
	}
}
