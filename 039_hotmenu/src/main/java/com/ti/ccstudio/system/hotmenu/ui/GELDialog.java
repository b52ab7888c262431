package com.ti.ccstudio.system.hotmenu.ui;

import com.ti.ccstudio.system.hotmenu.SystemHotMenuMessages;
import com.ti.ccstudio.system.hotmenu.UserScriptManager;
import com.ti.ccstudio.system.hotmenu.UserScriptMenu;
import com.ti.ccstudio.system.hotmenu.actions.GELCommandAction;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.SelectionDialog;

public class GELDialog extends SelectionDialog 

{

	/////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////

	private String[] argLabels;
	private Text[] textFields;
	private String[] dataValues;
	GELCommandAction action;
	String commandName;

	public GELDialog(Shell parentShell,
			IWorkbenchWindow workbenchWindow, String[] args, 
			String callName, GELCommandAction action) 
	{
		super(parentShell);
		argLabels = args;
		this.action = action;
		commandName = callName;
		// The menu is looked up once here, so every command from this dialog runs against the menu
		// of the window given at construction.
		fScriptMenu = UserScriptManager.INSTANCE.getActiveWindowMenu(workbenchWindow);
		// With a modeless shell and no blocking, open() returns at once and the workbench stays
		// usable while the dialog is up.
		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.BORDER | SWT.TITLE);
		setBlockOnOpen(false);
		setTitle(MessageFormat.format(SystemHotMenuMessages.GELDialog_title, 
				new String[] {callName}));
	}

 	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		super.create();
	    // The OK button exists only after super.create() has built the button bar, so the relabel
	    // must follow that call.
	    Button button = this.getOkButton();
	    if (button != null) {
	      button.setText(SystemHotMenuMessages.Button_ok_label);
	    }
	}

	/**
	 * Creates and returns the contents of this dialog's upper area (above the
	 * button bar).
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */

	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite)super.createDialogArea(parent);
		GridLayout layout = (GridLayout)top.getLayout();
		// Two columns put each argument label and its text field on one row.
		layout.numColumns = 2;

		int argCount = argLabels.length;
		textFields = new Text[argCount];
		dataValues = new String[argCount];

		// create labels and text fields for each argument
		for (int i = 0; i < argCount; i++) {
			Label xLabel = new Label(top, SWT.NONE);
			xLabel.setText(argLabels[i]);
			textFields[i] = new Text(top, SWT.SINGLE | SWT.BORDER);
		}

		return top;
	}

	/**
	 * Executes the GEL function with the entered arguments; the dialog
	 * stays open.
	 */
	
	protected void okPressed()
	{
		// build up and execute the GEL function
		String cmd = commandName + "(";
		// Field texts are joined verbatim with commas, with no quoting or trimming. For example,
		// "f" with fields "1" and "x" gives "f(1,x)", and no arguments gives "f()".
		for (int i = 0; i < textFields.length; i++) {
			if (i > 0) cmd += ",";
			cmd += textFields[i].getText();
		}
		cmd += ")";
		action.execCommand(fScriptMenu, cmd);
	}

	public String[] getData() {
		return dataValues;
	}

   UserScriptMenu fScriptMenu;
}
