package com.ti.ccstudio.portconnect.ui.internal;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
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
 * The Port Connect view: connects a memory range of the debugged CPU (a port) to a file, so the
 * target's reads of the port take their data from the file, or its writes go to the file. The
 * table lists the connected ports. Connect asks for the port ({@link PortConnectDialog}) and
 * then for the file, and has the debug server connect them; Disconnect has the server release
 * the selected ports.
 */
public class PortConnectView extends ViewPart
{
	public static final String ID = "com.ti.ccstudio.portconnect.ui.PortConnectView"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_ID = "com.ti.ccstudio.portconnect.ui.portConnectView"; //$NON-NLS-1$

	private static final String TITLE = "Port Connect"; //$NON-NLS-1$
	/**
	 * Disconnect reads the address from column 0 and the page name from column 2, so this order
	 * must hold.
	 */
	private static final String[] COLUMNS = { "Port Address", "Length", "Page", "Type", "File" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private Table fTable;
	private Action fDisconnectAction;

	@Override
	public void createPartControl(Composite parent)
	{
		fTable = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(true);
		for (String name : COLUMNS) {
			TableColumn column = new TableColumn(fTable, SWT.LEFT);
			column.setText(name);
			column.setWidth(name.equals("File") ? 300 : 90); //$NON-NLS-1$
		}
		fTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateActions();
			}
		});

		Action connectAction = new Action("Connect") { //$NON-NLS-1$
			@Override
			public void run()
			{
				connect();
			}
		};
		connectAction.setToolTipText("Connect"); //$NON-NLS-1$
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
		toolBar.add(connectAction);
		toolBar.add(fDisconnectAction);
		toolBar.add(helpAction);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fTable, HELP_CONTEXT_ID);
		updateActions();
	}

	/**
	 * @return the table of connected ports: address, length, page, type (Read or Write) and file
	 */
	public Table getTable()
	{
		return fTable;
	}

	/**
	 * Disconnected rows are removed, so every row is connected and any selection enables
	 * Disconnect.
	 */
	private void updateActions()
	{
		fDisconnectAction.setEnabled(fTable.getSelectionCount() > 0);
	}

	private void connect()
	{
		final PortConnectDialog dialog = new PortConnectDialog(fTable.getShell());
		if (dialog.open() != Window.OK)
			return;
		// A read port's file must already exist (OPEN); a write port may name a new one (SAVE).
		FileDialog fileDialog = new FileDialog(fTable.getShell(), dialog.isRead() ? SWT.OPEN : SWT.SAVE);
		fileDialog.setText(TITLE);
		final String fileName = fileDialog.open();
		if (fileName == null)
			return;
		// Address and length go in unquoted as typed, so the server evaluates them; only the file
		// is quoted. Address 0x100, page Data, length 1, Read, rewinding, file C:\in.dat give
		// GEL_PortConnect(0x100, 1, 1, "C:\\in.dat", 0, 0).
		String command = "GEL_PortConnect(" + dialog.getAddress() + ", " + dialog.getPageIndex() + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ dialog.getLength() + ", " + quote(fileName) + ", " + (dialog.isRead() ? 0 : 1) + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (dialog.isNoRewind() ? 1 : 0) + ")"; //$NON-NLS-1$
		request(command, new Runnable() {
			public void run()
			{
				// A row is added only on success; connecting the same port twice adds two rows.
				TableItem row = new TableItem(fTable, SWT.NONE);
				row.setText(new String[] { dialog.getAddress(), dialog.getLength(), dialog.getPage(),
						dialog.isRead() ? "Read" : "Write", fileName }); //$NON-NLS-1$ //$NON-NLS-2$
				updateActions();
			}
		});
	}

	private void disconnect()
	{
		for (final TableItem item : fTable.getSelection()) {
			// Turns the page name back into its server number; -1 if the name is not in PAGES.
			int page = java.util.Arrays.asList(PortConnectDialog.PAGES).indexOf(item.getText(2));
			request("GEL_PortDisconnect(" + item.getText(0) + ", " + page + ")", new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				public void run()
				{
					// The row may be gone by the time the answer arrives.
					if (!item.isDisposed())
						item.dispose();
					updateActions();
				}
			});
		}
	}

	/**
	 * Has the debug server of the active CPU evaluate the command; on success runs onDone on the
	 * UI thread, else shows the server's message.
	 */
	private void request(String command, final Runnable onDone)
	{
		ThreadDMContext context = DebugUIUtils.getActiveDebugThreadDMContext();
		if (context == null || context.getTask() == null) {
			MessageDialog.openError(fTable.getShell(), TITLE, "No CPU is being debugged."); //$NON-NLS-1$
			return;
		}
		try {
			// The answer arrives off the UI thread, hence asyncExec; a null or empty message means
			// success.
			context.getTask().getExpressionEvaluator().requestEvaluation(command,
					new IObjectEventListener<IExpressionEvaluationData>() {
						public void onEvent(final IExpressionEvaluationData data)
						{
							fTable.getDisplay().asyncExec(new Runnable() {
								public void run()
								{
									// The view may have been closed before the answer arrived.
									if (fTable.isDisposed())
										return;
									String error = data.getErrorMessage();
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
