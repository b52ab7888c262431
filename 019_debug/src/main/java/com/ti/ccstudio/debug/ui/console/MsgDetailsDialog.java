/*
 * Shows a modal, resizable dialog with the details of one console message entry. The dialog area
 * is a two-column grid of caption and value rows: source, severity plus short message, a
 * scrollable read-only long message, and, only when the entry has a details URL, a link that opens
 * that URL in the external browser. A single Close button ends the dialog.
 */
package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the details of a message of the debug server's console: its source, severity, text, long
 * text and a link to more information.
 */
class MsgDetailsDialog extends Dialog
{
	private final MsgEntry fEntry;
	private final String fTitle;

	MsgDetailsDialog(Shell parentShell, MsgEntry entry, String title)
	{
		super(parentShell);
		fEntry = entry;
		fTitle = title;
		// Adds resizing to the default style so the details text, which fills both directions, can
		// grow.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(fTitle);
		// An entry without a severity image keeps the shell's default icon.
		if (fEntry.getSeverityImage() != null)
			shell.setImage(fEntry.getSeverityImage());
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));

		new Label(composite, SWT.NONE).setText(CCSDebugUIMessages.MsgDetailsDialog_SourceLabel);
		new Label(composite, SWT.NONE).setText(fEntry.getSource() != null ? fEntry.getSource() : ""); //$NON-NLS-1$

		new Label(composite, SWT.NONE).setText(CCSDebugUIMessages.MsgDetailsDialog_MessageLabel);
		// The severity becomes a prefix; e.g. severity "Error" and message "Timeout" show as
		// "Error: Timeout", and a null severity shows just "Timeout".
		String severity = fEntry.getSeverityText() != null ? fEntry.getSeverityText() + ": " : ""; //$NON-NLS-1$ //$NON-NLS-2$
		new Label(composite, SWT.WRAP).setText(severity + fEntry.getShortMessage());

		new Label(composite, SWT.NONE).setText(CCSDebugUIMessages.MsgDetailsDialog_DetailsLabel);
		Text details = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		details.setText(fEntry.getLongMessage() != null ? fEntry.getLongMessage() : ""); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_BOTH);
		// Size hints set the details box's starting size; FILL_BOTH lets it grow with the dialog.
		data.widthHint = 400;
		data.heightHint = 120;
		details.setLayoutData(data);

		final String url = fEntry.getDetailsURL();
		if (url != null && url.length() > 0)
		{
			// An empty label fills the caption column so the link lands in the value column of the
			// two-column grid.
			new Label(composite, SWT.NONE);
			Link link = new Link(composite, SWT.NONE);
			link.setText("<a>" + CCSDebugUIMessages.MsgDetailsDialog_DetailsLinkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			link.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					try
					{
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
					}
					catch (Exception e)
					{
						// Any failure, such as a malformed URL or no usable browser, is reported
						// in an error box that shows the URL.
						MessageDialog.openError(getShell(), fTitle, CCSDebugUIMessages.MsgDetailsDialog_OpenLinkError + " " + url); //$NON-NLS-1$
					}
				}
			});
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK_ID labelled Close is the only button, so every way out returns the OK code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
