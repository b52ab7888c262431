package com.ti.ccstudio.portconnect.ui.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the port to connect: its address, length and memory page, whether the target reads
 * it (from the file) or writes it (to the file), and, for a read port, whether the file is
 * read once instead of rewound at its end.
 */
public class PortConnectDialog extends Dialog
{
	/** The memory pages a port can lie in, as the table shows them */
	public static final String[] PAGES = { "Program", "Data", "I/O" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Text fAddressText;
	private Text fLengthText;
	private Combo fPageCombo;
	private Button fReadButton;
	private Button fNoRewindButton;

	private String fAddress;
	private String fLength;
	private String fPage;
	private boolean fRead;
	private boolean fNoRewind;

	public PortConnectDialog(Shell parent)
	{
		super(parent);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Port Connect"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Port Address:"); //$NON-NLS-1$
		fAddressText = new Text(area, SWT.BORDER);
		fAddressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(area, SWT.NONE).setText("Length:"); //$NON-NLS-1$
		fLengthText = new Text(area, SWT.BORDER);
		// A new port defaults to length 1.
		fLengthText.setText("1"); //$NON-NLS-1$
		fLengthText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(area, SWT.NONE).setText("Page:"); //$NON-NLS-1$
		fPageCombo = new Combo(area, SWT.READ_ONLY);
		fPageCombo.setItems(PAGES);
		// Data is the default page.
		fPageCombo.select(1);
		// Radios in the same parent form one group, so Write is selected exactly when Read is not;
		// Write needs no field of its own.
		fReadButton = new Button(area, SWT.RADIO);
		fReadButton.setText("Read"); //$NON-NLS-1$
		fReadButton.setSelection(true);
		Button writeButton = new Button(area, SWT.RADIO);
		writeButton.setText("Write"); //$NON-NLS-1$
		// Offered for either direction and sent to the server as chosen.
		fNoRewindButton = new Button(area, SWT.CHECK);
		fNoRewindButton.setText("No Rewind"); //$NON-NLS-1$
		return area;
	}

	@Override
	protected void okPressed()
	{
		// Values are copied before super.okPressed closes the dialog and disposes the widgets; the
		// getters return null until OK succeeds.
		fAddress = fAddressText.getText().trim();
		fLength = fLengthText.getText().trim();
		fPage = fPageCombo.getText();
		fRead = fReadButton.getSelection();
		fNoRewind = fNoRewindButton.getSelection();
		// An empty address or length beeps and keeps the dialog open. Neither is checked as a
		// number; both go into the command as typed.
		if (fAddress.length() == 0 || fLength.length() == 0) {
			getButton(IDialogConstants.OK_ID).getShell().getDisplay().beep();
			return;
		}
		super.okPressed();
	}

	public String getAddress()
	{
		return fAddress;
	}

	public String getLength()
	{
		return fLength;
	}

	public String getPage()
	{
		return fPage;
	}

	/**
	 * @return the index of the page in {@link #PAGES}, as the debug server numbers pages
	 */
	public int getPageIndex()
	{
		// -1 when fPage is not one of PAGES, as before OK; the read-only combo only ever gives one
		// of them.
		return java.util.Arrays.asList(PAGES).indexOf(fPage);
	}

	public boolean isRead()
	{
		return fRead;
	}

	public boolean isNoRewind()
	{
		return fNoRewind;
	}
}
