package com.ti.ccstudio.debug.mptv.ui;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.properties.IPropertyChangedEventHandler;
import com.ti.ccstudio.debug.mptv.properties.IPropertyValidationErrorEventHandler;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_MaxAdrsToDisplay;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_MinAdrsToDisplay;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_ShowOnlyMasterPageTable;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_ShowPageFaultEntries;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;

import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * MPTV Get Filter Dialog
 * <p>
 * Displays dialog with Max/Min evaluated logical addresses fields so user
 * can filter which entries get displayed in the MPTV display.
 * <p>
 * Note: When the dialog is first opened, the user need not enter anything in the
 * two address fields as both fields are initialized from the address properties
 * passed to the constructor.
 * <p>
 * Validation of the entered values is run in a Job thread.
 */
@SuppressWarnings("restriction")
public class MptvViewFilterDialog extends StatusDialog
			implements IPropertyValidationErrorEventHandler,
					   IPropertyChangedEventHandler
{
	/**
	 * Constructs a Dialog box for user to set filter values.
	 *
	 * @param parent Parent shell/widget.
	 * @param targetName Name of target processor (such as "C6678").
	 * @param property_MinAdrs Property to update with min address value evaluated from (symbol) text entered by user.
	 * @param property_MaxAdrs Property to update with max address value evaluated from (symbol) text entered by user.
	 * @param property_ShowOnlyMasterPageTable Property to update with user's setting re: whether or not to display only the Master Page table.
	 * @param property_ShowPageFaultEntries Property to update with user's setting re: whether or not to display page table entries that are not mapped.
	 */
	public MptvViewFilterDialog(Shell parent,
								String targetName,
								MptvProperty_MinAdrsToDisplay property_MinAdrs,
								MptvProperty_MaxAdrsToDisplay property_MaxAdrs,
								MptvProperty_ShowOnlyMasterPageTable property_ShowOnlyMasterPageTable,
								MptvProperty_ShowPageFaultEntries property_ShowPageFaultEntries)
	{
		super(parent);

		this.targetName = targetName;

		this.property_MinAdrs = property_MinAdrs;
		// Listeners are attached for the life of the dialog and are removed when it closes.
		// They drive both validation feedback and the automatic close.
		this.property_MinAdrs.getOnPropertyValidationErrorEvent().addListener(this);
		this.property_MinAdrs.getOnPropertyChangedEvent().addListener(this);

		this.property_MaxAdrs = property_MaxAdrs;
		this.property_MaxAdrs.getOnPropertyValidationErrorEvent().addListener(this);
		this.property_MaxAdrs.getOnPropertyChangedEvent().addListener(this);

		this.property_ShowOnlyMasterPageTable = property_ShowOnlyMasterPageTable;
		// Check box state starts from the property value. It is written back to the property only
		// by the validation job.
		isShowOnlyMasterPageTable = this.property_ShowOnlyMasterPageTable.getValue();

		this.property_ShowPageFaultEntries = property_ShowPageFaultEntries;
		isShowPageFaultEntries = this.property_ShowPageFaultEntries.getValue();

		// Both address fields start invalid, so no change event can close the dialog until the
		// validation job has evaluated the entered text.
		isMinAdrsFieldValid = false;
		isMaxAdrsFieldValid = false;

		// Add help link
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ti.ccstudio.debug.ui.mptv_help");
	}

	// Name of target processor (such as "C6678").
	private String targetName = "";

	// Property object storing the entered minimum address to display
	private MptvProperty_MinAdrsToDisplay property_MinAdrs = null;

	// Property object storing the entered maximum address to display
	private MptvProperty_MaxAdrsToDisplay property_MaxAdrs = null;

	// Property object storing the flag indicating whether or not to show only the master page table
	private MptvProperty_ShowOnlyMasterPageTable property_ShowOnlyMasterPageTable = null;

	// Property object storing the flag indicating whether or not to show page table entries that are not mapped
	private MptvProperty_ShowPageFaultEntries property_ShowPageFaultEntries = null;

	// Text box in which users enter minimum address to show in the display
	private Text txtBoxMinAdrsField;

	// Text box in which users enter maximum address to show in the display
	private Text txtBoxMaxAdrsField;

	// Check box for user to specify whether or not to show page fault entries (entries not mapped to physical addresses).
	private Button chkBox_PageFaultEntries;

	// Check box for user to specify whether or not to show only the master page table.
	private Button chkBox_MasterPageTable;

	private MessageLine statusLine;

	private boolean isClosing = false;

	/**
	 * When true, the MMU Page Table Viewer GUI will show only the
	 * 'master' (L1) page table entries in its display.
	 */
	public void setShowOnlyMasterPageTable(boolean value)
	{
		// This only sets the field. It affects the check box only if called before the dialog area
		// is created, and okPressed overwrites it with the check box state.
		isShowOnlyMasterPageTable = value;
	}

	/**
	 * When true, the MMU Page Table Viewer GUI will show only the
	 * 'master' (L1) page table entries in its display.
	 */
	public boolean isShowOnlyMasterPageTable()
	{
		return isShowOnlyMasterPageTable;
	}
	private boolean isShowOnlyMasterPageTable = false;


	/**
	 * When true, the MMU Page Table Viewer GUI will show page table entries
	 * that are not mapped to physical addesses.
	 */
	public void setShowPageFaultEntries(boolean value)
	{
		// This only sets the field. It affects the check box only if called before the dialog area
		// is created, and okPressed overwrites it with the check box state.
		isShowPageFaultEntries = value;
	}

	/**
	 * When true, the MMU Page Table Viewer GUI will show page table entries
	 * that are not mapped to physical addesses.
	 */
	public boolean isShowPageFaultEntries()
	{
		return isShowPageFaultEntries;
	}
	private boolean isShowPageFaultEntries = true;

	/**
	 * Once the dialog has been closed this method will
	 * return the addres value entered by the user for the Minimum
	 * Logical Address to display in the MPTV Display.
	 */
	public long getMinAdrs()
	{
		// The value reflects the property, so it matches the user's text only after a successful
		// evaluation; before that it is the value passed in.
		return property_MinAdrs.getValue();
	}

	/**
	 * Once the dialog has been closed this method will
	 * return the address value entered by the user for the Maximum
	 * Logical Address to display in the MPTV Display.
	 */
	public long getMaxAdrs()
	{
		// The value reflects the property, so it matches the user's text only after a successful
		// evaluation; before that it is the value passed in.
		return property_MaxAdrs.getValue();
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Contains icon and message that are displayed in the Dialog's
	 * message area.
	 */
	private class MessageLine extends CLabel
	{
		public MessageLine(Composite parent)
		{
			this(parent, SWT.LEFT);
		}

		public MessageLine(Composite parent, int style)
		{
			super(parent, style);
			// The initial background is captured so that clearing a message can restore it after
			// the error background was applied.
			fNormalMsgAreaBackground = getBackground();
		}

		private Color fNormalMsgAreaBackground;


		/**
		 * Determines the image corresponding to the given status.
		 * Returns <code>null</code> if there is no corresponding image.
		 *
		 * @param status the status whose severity selects the image
		 * @return the image used for message decoration
		 */
		public Image findImage(IStatus status)
		{
			// An OK status gets no icon. Other severities are checked from most to least severe,
			// and any severity not listed also yields null.
			if(status.isOK())
			{
				return null;
			}

			if(status.matches(IStatus.ERROR))
			{
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			}

			if(status.matches(IStatus.WARNING))
			{
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			}

			if(status.matches(IStatus.INFO))
			{
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			}

			return null;
		}

		/**
		 * Reports an error to be displayed in the error display area.
		 *
		 * @param status Status to display
		 */
		public void setErrorStatus(IStatus status)
		{
			// A null or OK status does nothing at all. It neither clears nor changes the displayed
			// message.
			if(status != null && !status.isOK())
			{
				String message = status.getMessage();
				// An error status with an empty message clears the line instead of showing an
				// empty error.
				if(message != null && message.length() > 0)
				{
					// Need to show message.  Set icon & message
					setText(message);
					setImage(findImage(status));
				
					//-- Get the user's attention
					setBackground(JFaceColors.getErrorBackground(getDisplay()));
				}
				else
				{
					// Need to clear message
					setText("");
					setImage(null);
					setBackground(fNormalMsgAreaBackground);
					setForeground(JFaceColors.getErrorText(getDisplay()));
				}
			}
		}
	}// end MessageLine

	//-----------------------------------------------------------------------------------------------

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("MMU Page Table Entry Filter");

		// The current position is kept while the size is fixed at 360 by 280.
		Rectangle bounds = newShell.getBounds();
		bounds.width = 360;
		bounds.height = 280;
		newShell.setBounds(bounds);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		//-- Container
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		// This places the status area below the button bar.
		setStatusLineAboveButtons(false);

		//-- Label
		java.lang.String strLabel = "Target device: ";
		strLabel += targetName;
		Label lblUsage = new Label(container, SWT.NONE);
		// The label spans both grid columns, so it takes a full row above the label and text
		// pairs.
		lblUsage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, false, false, 2, 1));
		lblUsage.setText(strLabel);
		lblUsage.setVisible(true);

		//-- Master page table only check box
		chkBox_MasterPageTable = new Button(parent, SWT.CHECK);
		GridData gridDataMasterPageTable = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridDataMasterPageTable.horizontalIndent = 30;
		gridDataMasterPageTable.verticalIndent = 12;
		chkBox_MasterPageTable.setLayoutData(gridDataMasterPageTable);
		chkBox_MasterPageTable.setText("Show only master (L1) page table entries");
		chkBox_MasterPageTable.setToolTipText("Controls whether the Level 2 page table entries are shown in the MMU Page Table Viewer display or not.");
		chkBox_MasterPageTable.setSelection(isShowOnlyMasterPageTable);

		//-- Page fault entries check box
		chkBox_PageFaultEntries = new Button(parent, SWT.CHECK);
		GridData gridDataPageFaultEntries = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridDataPageFaultEntries.horizontalIndent = 30;
		gridDataPageFaultEntries.verticalIndent = 10;
		chkBox_PageFaultEntries.setLayoutData(gridDataPageFaultEntries);
		chkBox_PageFaultEntries.setText("Show page fault entries");
		chkBox_PageFaultEntries.setToolTipText("Controls whether Page Fault page table entries are shown in the MMU Page Table Viewer display or not.");
		chkBox_PageFaultEntries.setSelection(isShowPageFaultEntries);

		//-- Label for minimum address field
		Label lblMinAdrs = new Label(container, SWT.NONE);
		GridData gridData_lblMinAdrs = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData_lblMinAdrs.verticalIndent = 30;
		lblMinAdrs.setLayoutData(gridData_lblMinAdrs);
		lblMinAdrs.setText("Minimum Logical Address to Display:");

		//-- Text box where user enters filter min address
		GridData gridDataTxtBoxMinAdrs = new GridData(SWT.FILL,
													  GridData.CENTER,
													  true,
													  false);
		gridDataTxtBoxMinAdrs.verticalIndent = 30;
		txtBoxMinAdrsField = new Text(container, SWT.BORDER);
		txtBoxMinAdrsField.setToolTipText("Symbolic names can be used to specify the address.");
		// The field is prefilled from the property, so pressing OK without editing re-evaluates
		// the current minimum.
		txtBoxMinAdrsField.setText(MptvUtils.get0x8HexString(property_MinAdrs.getValue()));
		txtBoxMinAdrsField.setLayoutData(gridDataTxtBoxMinAdrs);

		//-- Label for maximum address field
		Label lblMaxAdrs = new Label(container, SWT.NONE);
		GridData gridData_lblMaxAdrs = new GridData(GridData.END,
													GridData.CENTER,
													false,
													false);
		lblMaxAdrs.setLayoutData(gridData_lblMaxAdrs);
		lblMaxAdrs.setText("Maximum Logical Address to Display:");

		//-- Text box where user enters filter max address
		txtBoxMaxAdrsField = new Text(container, SWT.BORDER);
		txtBoxMaxAdrsField.setToolTipText("Symbolic names can be used to specify the address.");
		// The field is prefilled from the property, so pressing OK without editing re-evaluates
		// the current maximum.
		txtBoxMaxAdrsField.setText(MptvUtils.get0x8HexString(property_MaxAdrs.getValue()));
		txtBoxMaxAdrsField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		//-- Message line text area
		statusLine = new MessageLine(parent);
		GridData gridData_msgLine = new GridData(GridData.FILL_HORIZONTAL);
		gridData_msgLine.verticalIndent = 10;
		statusLine.setLayoutData(gridData_msgLine);
		// A null status leaves the label unchanged, so the line starts empty.
		statusLine.setErrorStatus(null);

		return container;
	}


	//==============================================================================================
	//-- Buttons ---------------------------------------------------------------------------------
	/**
	 * Add OK & Cancel buttons to the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
	}


	@Override
	protected void okPressed()
	{
		// Normally OK only starts validation and the dialog stays open; the job closes it through
		// async_Close. When isClosing is true, OK closes at once without validating.
		if(!isClosing)
		{
			// Grab field values
			strMaxAdrsField = txtBoxMaxAdrsField.getText();
			strMinAdrsField = txtBoxMinAdrsField.getText();
			isShowOnlyMasterPageTable = chkBox_MasterPageTable.getSelection();
			isShowPageFaultEntries = chkBox_PageFaultEntries.getSelection();

			// Kick off job to parse/check inputted values and close
			// the dialog if user entered valid results.
			startJobToValidateResults();
		}
		else
		{
			setReturnCode(OK);
			close();
		}
	}

	/**
	 * However the dialog closes (OK, Cancel or the window), it stops listening on the shared
	 * address properties.
	 */
	@Override
	public boolean close()
	{
		property_MinAdrs.getOnPropertyValidationErrorEvent().removeListener(this);
		property_MinAdrs.getOnPropertyChangedEvent().removeListener(this);
		property_MaxAdrs.getOnPropertyValidationErrorEvent().removeListener(this);
		property_MaxAdrs.getOnPropertyChangedEvent().removeListener(this);
		return super.close();
	}

	//------------------------------------------------------------------------------------------
	//-- MptvProperty Event Handlers ---------------------------------------------------------

	/**
	 * Handles events triggered when an MptvProperty object
	 * fails to validate a property value.
	 */
	@Override
	public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg)
	{
		// Events from other property types leave both flags as they are and only update the status
		// line.
		if(sender.getSource() instanceof MptvProperty_MinAdrsToDisplay)
		{
			// MinAddressProperty invalid entry entered, inform user
			isMinAdrsFieldValid = false;
		}
		else
		if(sender.getSource() instanceof MptvProperty_MaxAdrsToDisplay)
		{
			// MaxAddressProperty invalid entry entered, inform user
			isMaxAdrsFieldValid = false;
		}

		// Inform user of property entry error
		async_UpdateStatus(errorMsg, IStatus.ERROR);
	}

	/**
	 * Handles events triggered when a property value is changed
	 * and successfully validated by an MptvProperty object.
	 */
	@Override
	public void handlePropertyChangedEvent(EventObject sender)
	{
		// A successful evaluation marks only the field whose property fired the event.
		if(sender.getSource() instanceof MptvProperty_MinAdrsToDisplay)
		{
			isMinAdrsFieldValid = true;
		}
		else
		if(sender.getSource() instanceof MptvProperty_MaxAdrsToDisplay)
		{
			isMaxAdrsFieldValid = true;
		}

		// If user entered valid values for min & max address
		// and the values make sense, close the dialog.
		if(isMinAdrsFieldValid && isMaxAdrsFieldValid)
		{
			// Ensure that MaxAdrs >= MinAdrs
			if(getMaxAdrs() >= getMinAdrs())
			{
				async_Close();
			}
			else
			{
				String errorMsg = "Max address must be greater than or equal to Min address";
				async_UpdateStatus(errorMsg, IStatus.ERROR);
			}
		}
	}

	//-- Input field processing job ------------------------------------------------------------
	private boolean isMinAdrsFieldValid = false;
	private boolean isMaxAdrsFieldValid = false;
	private String strMinAdrsField = "";
	private String strMaxAdrsField = "";

	private void startJobToValidateResults()
	{
		// Evaluation runs off the UI thread, so any UI work started from the property handlers
		// must go through the async_ helpers below.
		Job validateDlgJob = new Job("closing dialog...")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				IStatus result = Status.OK_STATUS;

				try
				{
					// Validate dialog settings (triggers user errors if necessary or closes dialog if
					// user entered true results
					MptvViewFilterDialog dlg = MptvViewFilterDialog.this;

					// Resetting the max flag here keeps the change event from the min evaluation
					// below from closing the dialog before the max text has been evaluated.
					// Closing needs both flags true at once, and only the max evaluation can set
					// the second one.
					dlg.isMinAdrsFieldValid = true;
					dlg.isMaxAdrsFieldValid = false;

					//-- Set the value of the "show only master table" flag
					dlg.property_ShowOnlyMasterPageTable.setValue(dlg.isShowOnlyMasterPageTable);

					//-- Set the value of the "show page faults entries" flag
					dlg.property_ShowPageFaultEntries.setValue(dlg.isShowPageFaultEntries);

					//-- Set the User Entered Text value for the Min Adrs to display
					//-- Calling 'evaluate' method causes the Property -- upon successfully
					//-- evaluating user results -- to fire an event that this Dialog's
					//-- 'handlePropertyChangedEvent' method can use to close the Dialog.
					dlg.property_MinAdrs.setUserEnteredText(dlg.strMinAdrsField);
					// Evaluation reports back through the listeners registered in the constructor.
					// Success runs handlePropertyChangedEvent and failure runs
					// handlePropertyValidationErrorEvent, both on this job thread.
					dlg.property_MinAdrs.evaluateUserEnteredText();

					//-- Set the User Entered Text value for the Max Adrs to display
					//-- Calling 'evaluate' method causes the Property -- upon successfully
					//-- evaluating user results -- to fire an event that this Dialog's
					//-- 'handlePropertyChangedEvent' method can use to close the Dialog.
					dlg.property_MaxAdrs.setUserEnteredText(dlg.strMaxAdrsField);
					// This is evaluated last, so its change event is the one that can find both
					// flags true and close the dialog.
					dlg.property_MaxAdrs.evaluateUserEnteredText();
				}
				catch(Exception ex)
				{
					MptvTrace.logException("Exception validating Filter dialog settings.",
										   "MptvViewFilterDialog.startJobToValidateResults.run",
										   ex, null);
				}

				// Always returns OK, even after an exception. A failure is only logged, and the
				// dialog then stays open because no close is requested.
				return result;
			}
		};// end job

		// Kick off Job
		validateDlgJob.schedule();
	}

	//-- Status message support --------------------------------------------------------
	private String statusMsg = "";
	
	/**
	 * Shows the given message in the dialog's status line.
	 */
	protected void async_UpdateStatus(String statusMsg, int statusType)
	{
		// The message is kept in a field because the runnable reads it from there, not from the
		// parameter.
		this.statusMsg = statusMsg;

		Runnable r = new Runnable()
		{
			public void run()
			{
				MptvViewFilterDialog dlg = MptvViewFilterDialog.this;
				// The status is built with severity 2, which is IStatus.WARNING, so findImage
				// picks the warning icon for the message.
				MptvStatus dlgStatus = new MptvStatus(MptvViewFilterDialog.this.statusMsg, 2/*IStatus.WARNING*/);
				dlg.statusLine.setImage(dlg.statusLine.findImage(dlgStatus));
				dlg.statusLine.setText(dlgStatus.getMessage());
			}
		};

		// Called from the UI thread the update runs inline. Otherwise syncExec blocks the calling
		// job until the status line has been updated.
		if(Display.getCurrent() != null)
		{
			r.run();
		}
		else
		{
			Display.getDefault().syncExec(r);
		}
	}

	/**
	 * Removes the property listeners and closes the dialog.
	 */
	protected void async_Close()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Close dialog; close() removes the property listeners
				setReturnCode(OK);
				close();
			}
		};

		// From a non-UI thread the close is queued with asyncExec, so the job returns without
		// waiting for the dialog to close.
		if(Display.getCurrent() != null)
		{
			r.run();
		}
		else
		{
			Display.getDefault().asyncExec(r);
		}
	}// end async_Close
}
