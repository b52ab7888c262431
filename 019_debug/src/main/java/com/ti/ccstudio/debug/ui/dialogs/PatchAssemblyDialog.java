package com.ti.ccstudio.debug.ui.dialogs;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * PatchAssemblyDialog controls a dialog for the user to patch assembly
 * 
 * Implements TITLE, ADDRESS, INSTRUCTION, STATUS, and "Apply" and "Done" buttons
 */
public class PatchAssemblyDialog extends Dialog {

	Text addressText;
	Text instructionText;
	Text statusText;
	
	String address;
	String instruction;
	String status;
	Runnable callback;
	
	/**
	 * Custom button id passed to createButton and matched in buttonPressed; JFace reserves ids
	 * below IDialogConstants.CLIENT_ID for its own buttons, and 1025 lies above that bound.
	 */
	private static int APPLY_ID = 1025;
	
	/**
	 * Create a new PatchAssemblyDialog.
	 * 
	 * @param parentShell Parent shell accessor
	 * @param address Address to patch
	 * @param instruction Instruction to patch
	 * @param status Status of patched results
	 */
	public PatchAssemblyDialog(Shell parentShell, String address, String instruction,
			String status) {
		super(parentShell);

		this.address = address;
		this.status = status;
		this.instruction = instruction;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(CCSDebugUIMessages.PatchAssembly_dialog_title);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * Add "Apply" and "Done" buttons to button bar
	 * 
	 * @param parent Parent composite accessor
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Apply is the default button, so pressing Enter in a text field applies the patch rather
		// than closing the dialog.
		createButton(parent, PatchAssemblyDialog.APPLY_ID, "&Apply", true);
		// Done reuses CANCEL_ID so closing the dialog goes through the standard cancel path and
		// returns CANCEL from open().
		createButton(parent, IDialogConstants.CANCEL_ID, "&Done", false);
	}
	
	/**
	 * Populate dialog display
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Keeps the two-column grid at least 300 pixels wide when the dialog is resized smaller.
		gd.minimumWidth = 300;
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(2, false));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(CCSDebugUIMessages.PatchAssembly_address);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		addressText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// Text.setText throws on null, so address, instruction and status must be non-null before
		// the dialog area is built.
		addressText.setText(address);
		addressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addressText.selectAll();
		
		label = new Label(composite, SWT.NONE);
		label.setText(CCSDebugUIMessages.PatchAssembly_instruction);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		instructionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		instructionText.setText(instruction);
		instructionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		instructionText.selectAll();
		
		label = new Label(composite, SWT.NONE);
		label.setText(CCSDebugUIMessages.PatchAssembly_status);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		statusText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		statusText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statusText.setText(status);
		
		return composite;
	}

	/**
	 * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
	@Override
    protected void buttonPressed(int buttonId) {
		// The base Dialog only acts on OK_ID and CANCEL_ID, so Done closes the dialog here and
		// Apply leaves it open for further patches.
		super.buttonPressed(buttonId);
		
		if (APPLY_ID == buttonId) {
			// Fields are copied from the widgets before the callback runs, so the callback reads
			// the edited values through getAddress and getInstruction.
			address = addressText.getText();
			instruction = instructionText.getText();
			if (callback != null) {
				callback.run();
			}
		}
	}
	
	/**
	 * Set patched callback runnable
	 * 
	 * @param r Callback Runnable instance
	 */
	public void setCallback(Runnable r) {
		callback = r;
	}
	
	/**
	 * Set status text output
	 * 
	 * @param text Status text output for display
	 */
	public void setStatusText(String text) {
		// statusText exists only after createDialogArea has run; earlier calls are silently
		// ignored.
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * Get instruction value
	 * 
	 * @return Instruction value
	 */
	public String getInstruction() {
		return instruction;
	}
	
	/**
	 * Get address value
	 * 
	 * @return address value
	 */
	public String getAddress() {
		return address;
	}
}
