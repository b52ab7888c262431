/*
 * Lets the user edit the Cache View filter: an address range typed as text, and a set of show/hide
 * flags. Each value is held in a property object that the caller passes in. When the dialog area
 * is built, its widgets are filled from those properties. On OK, the flags are written back at
 * once, the two address strings are copied off the widgets, and a background Job hands the strings
 * to the address properties for evaluation. The dialog listens to both address properties: error
 * events are shown on its status line, and once both addresses are accepted with max not below
 * min, the dialog closes with OK. Status updates and closing check for the UI thread first, since
 * the evaluation that raises these events runs inside a Job.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_MaxAdrsToDisplay;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_MinAdrsToDisplay;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowInvalidCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1DCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1PCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL2CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL3CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyChangedCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyDirtyCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyMemoryDifferences;
import com.ti.ccstudio.debug.cacheview.properties.IPropertyChangedEventHandler;
import com.ti.ccstudio.debug.cacheview.properties.IPropertyValidationErrorEventHandler;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;

import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
 * Dialog that allows the user to filter the cache entries to be displayed.
 */
public class CtrvViewFilterDialog extends StatusDialog
	implements IPropertyValidationErrorEventHandler,
	  	       IPropertyChangedEventHandler
{
	/**
	 * Keeps references to the caller's property objects instead of copying their values, so every
	 * setter here writes into state the caller shares. Only the min and max address properties get
	 * listeners; the boolean properties are read and written, but this dialog reacts to no events
	 * from them.
	 */
	public CtrvViewFilterDialog(
		Shell parent,
		String targetName,
		CtrvProperty_MinAdrsToDisplay property_MinAdrs,
		CtrvProperty_MaxAdrsToDisplay property_MaxAdrs,
		CtrvProperty_ShowInvalidCacheLines property_ShowInvalidCacheLines,
		CtrvProperty_ShowOnlyDirtyCacheLines property_ShowOnlyDirtyCacheLines,
		CtrvProperty_ShowOnlyChangedCacheLines property_ShowOnlyChangedCacheLines,
		CtrvProperty_ShowOnlyMemoryDifferences property_ShowOnlyMemoryDifferences,
		CtrvProperty_ShowL1CacheLines property_ShowL1CacheLines,
		CtrvProperty_ShowL1DCacheLines property_ShowL1DCacheLines,		
		CtrvProperty_ShowL1PCacheLines property_ShowL1PCacheLines,
		CtrvProperty_ShowL2CacheLines property_ShowL2CacheLines,
		CtrvProperty_ShowL3CacheLines property_ShowL3CacheLines,
		CtrvColorMgr colorMgr)
	{
		super(parent);
		
		this.targetName = targetName;
		this.colorMgr = colorMgr;
				
		this.property_MinAdrs = property_MinAdrs;
		// The dialog listens on both address properties for its whole life until close removes it.
		this.property_MinAdrs.getOnPropertyValidationErrorEvent().addListener(this);
		this.property_MinAdrs.getOnPropertyChangedEvent().addListener(this);
		
		this.property_MaxAdrs = property_MaxAdrs;
		this.property_MaxAdrs.getOnPropertyValidationErrorEvent().addListener(this);
		this.property_MaxAdrs.getOnPropertyChangedEvent().addListener(this);
		
		// The boolean filter properties are only stored; no listener is added to them.
		this.property_ShowOnlyDirtyCacheLines = property_ShowOnlyDirtyCacheLines;
		this.property_ShowInvalidCacheLines = property_ShowInvalidCacheLines;
		this.property_ShowOnlyChangedCacheLines = property_ShowOnlyChangedCacheLines;
		this.property_ShowOnlyMemoryDifferences = property_ShowOnlyMemoryDifferences;
		this.property_ShowL1CacheLines = property_ShowL1CacheLines;
		this.property_ShowL1DCacheLines = property_ShowL1DCacheLines;
		this.property_ShowL1PCacheLines = property_ShowL1PCacheLines;
		this.property_ShowL2CacheLines = property_ShowL2CacheLines;
		this.property_ShowL3CacheLines = property_ShowL3CacheLines;
		
		// Both address flags start false, so a changed event from one address property alone
		// cannot close the dialog; both must report success first.
		isMinAdrsFieldValid = false;
		isMaxAdrsFieldValid = false;
		
		//----------------------------
		// Setup the help information
		//----------------------------
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
			parent, "com.ti.ccstudio.debug.cacheView.ctrv_help");
	}

		
	//--------------------------------
	// Accessors to user settings
	//--------------------------------
	
	public void setShowOnlyDirtyCacheLines(boolean value)
	{
		// Writes straight through to the shared property, with no local copy, so the new value is
		// live before the dialog closes.
		property_ShowOnlyDirtyCacheLines.setValue(value);
	}
	
	/**
	 * Reads the live property value; createDialogArea uses these getters to preset each check box.
	 */
	public boolean isShowOnlyDirtyCacheLines()
	{
		return property_ShowOnlyDirtyCacheLines.getValue();
	}
	
	public void setShowInvalidCacheLines(boolean value)
	{
		property_ShowInvalidCacheLines.setValue(value);
	}
	
	public boolean isShowInvalidCacheLines()
	{
		return property_ShowInvalidCacheLines.getValue();
	}
	
	public void setShowOnlyChangedCacheLines(boolean value)
	{
		property_ShowOnlyChangedCacheLines.setValue(value);
	}
	
	public boolean isShowOnlyChangedCacheLines()
	{
		return property_ShowOnlyChangedCacheLines.getValue();
	}
		
	public void setShowOnlyMemoryDifferences(boolean value)
	{
		property_ShowOnlyMemoryDifferences.setValue(value);
	}
	
	public boolean isShowOnlyMemoryDifferences()
	{
		return property_ShowOnlyMemoryDifferences.getValue();
	}
	
	public void setShowL1CacheLines(boolean value)
	{		
		property_ShowL1CacheLines.setValue(value);
	}
	
	public boolean isShowL1CacheLines()
	{
		return property_ShowL1CacheLines.getValue();
	}
	
	public void setShowL1DCacheLines(boolean value)
	{		
		property_ShowL1DCacheLines.setValue(value);
	}
	
	public boolean isShowL1DCacheLines()
	{
		return property_ShowL1DCacheLines.getValue();
	}
	
	public void setShowL1PCacheLines(boolean value)
	{		
		property_ShowL1PCacheLines.setValue(value);
	}
	
	public boolean isShowL1PCacheLines()
	{
		return property_ShowL1PCacheLines.getValue();
	}
	
	public void setShowL2CacheLines(boolean value)
	{		
		property_ShowL2CacheLines.setValue(value);
	}
	
	public boolean isShowL2CacheLines()
	{
		return property_ShowL2CacheLines.getValue();
	}
	
	public void setShowL3CacheLines(boolean value)
	{		
		property_ShowL3CacheLines.setValue(value);
	}
	
	public boolean isShowL3CacheLines()
	{
		return property_ShowL3CacheLines.getValue();
	}
	
	/**
	 * Returns the property's stored value, not the text in the box; handlePropertyChangedEvent
	 * compares this getter with getMaxAdrs to enforce max >= min.
	 */
	public long getMinAdrs()
	{
		return property_MinAdrs.getValue();
	}
	
	public long getMaxAdrs()
	{
		return property_MaxAdrs.getValue();
	}	
	
	/**
	 * Shown only in the heading label of the dialog area.
	 */
	private String targetName = "";
	/**
	 * Supplies the background colours of the L1, L1D, L1P, L2 and L3 check boxes.
	 */
	private CtrvColorMgr colorMgr = null;
	/**
	 * Address bounds. Unlike the flags, these are set from free text through setUserEnteredText
	 * and evaluateUserEnteredText, and they report success or failure back to this dialog through
	 * events.
	 */
	private CtrvProperty_MinAdrsToDisplay property_MinAdrs = null;
	private CtrvProperty_MaxAdrsToDisplay property_MaxAdrs = null;
	/**
	 * Boolean filter flags; okPressed writes each one through its setter, and the validation Job
	 * writes it again.
	 */
	private CtrvProperty_ShowOnlyDirtyCacheLines property_ShowOnlyDirtyCacheLines = null;
	private CtrvProperty_ShowInvalidCacheLines property_ShowInvalidCacheLines = null;
	private CtrvProperty_ShowOnlyChangedCacheLines property_ShowOnlyChangedCacheLines = null;
	private CtrvProperty_ShowOnlyMemoryDifferences property_ShowOnlyMemoryDifferences = null;
	private CtrvProperty_ShowL1CacheLines property_ShowL1CacheLines = null;
	private CtrvProperty_ShowL1DCacheLines property_ShowL1DCacheLines = null;
	private CtrvProperty_ShowL1PCacheLines property_ShowL1PCacheLines = null;
	private CtrvProperty_ShowL2CacheLines property_ShowL2CacheLines = null;
	private CtrvProperty_ShowL3CacheLines property_ShowL3CacheLines = null;
		
	/**
	 * Address text boxes. okPressed copies their raw text into strMinAdrsField and strMaxAdrsField
	 * on the UI thread, before the Job runs.
	 */
	private Text txtBoxMinAdrsField;
	private Text txtBoxMaxAdrsField;
	private Button chkBox_showInvalidCacheLines;
	private Button chkBox_showOnlyChangedCacheLines;
	private Button chkBox_showOnlyDirtyCacheLines;
	private Button chkBox_showOnlyMemoryDifferences;
	/**
	 * A cache-level check box exists only when its property reports isMemoryLevelSupported;
	 * otherwise the field stays null, which is why okPressed checks support before reading it.
	 */
	private Button chkBox_showL1Cache;
	private Button chkBox_showL1DCache;
	private Button chkBox_showL1PCache;
	private Button chkBox_showL2Cache;
	private Button chkBox_showL3Cache;

	/** Message label to display dialog messages */		
	private MessageLine statusLine;
	
	/**
	 * When true, okPressed skips the validation Job and closes directly with an OK return code.
	 */
	private boolean isClosing = false;	
	
	/**
	 * A custom label that can be configured to display informational messages
	 * in a status dialog.
	 */
	private class MessageLine extends CLabel 
	{
		public MessageLine(Composite parent) 
		{
			this(parent, SWT.LEFT);
		}

		public MessageLine(Composite parent, int style) 
		{
			// Field initialisers run after this super call, so fNormalMsgAreaBackground captures
			// the label's starting background before any error colour is applied.
			super(parent, style);
		}

		/** The default status line background color */
		private Color fNormalMsgAreaBackground = getBackground();

		/**
		 * Finds the proper image for a status
		 */
		@SuppressWarnings("deprecation")
		public Image findImage(IStatus status)
		{
			// An OK status gets no image. Other severities are tested in the order error, warning,
			// info, and a status matching none of them also gets no image.
			if (status.isOK())
			{
				return null;
			}
			if (status.matches(IStatus.ERROR))
				return JFaceResources.getImage(org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_ERROR);
			if (status.matches(IStatus.WARNING))
				return JFaceResources.getImage(org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_WARNING);
			if (status.matches(IStatus.INFO))
				return JFaceResources.getImage(org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_INFO);
			return null;
		}

		public void setErrorStatus(IStatus status) 
		{
			// A null or OK status returns without touching the label, so any earlier text and
			// colours stay as they were.
			if (status == null || status.isOK()) 
			{
				return;
			}
			String message = status.getMessage();
			// A non-empty message gets its severity image and the error background. An empty one
			// clears the text and image, restores the saved background and switches the text
			// colour to the error colour.
			if (message != null && message.length() > 0) 
			{
				setText(message);
				setImage(findImage(status));
				setBackground(JFaceColors.getErrorBackground(getDisplay()));
			} else 
			{
				setText(""); //$NON-NLS-1$
				setImage(null);
				setBackground(fNormalMsgAreaBackground);
				setForeground(JFaceColors.getErrorText(getDisplay()));
			}
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText("Cache View Filter");
		// Keeps the location the superclass chose, but fixes the size at 360 by 430 pixels.
		Rectangle bounds = newShell.getBounds();		
		bounds.width = 360;
		bounds.height = 430;
		newShell.setBounds(bounds);
	}
	
	/**
	 * Builds the content once. Every widget is preset from the current property values, and which
	 * level boxes appear depends on isMemoryLevelSupported at build time.
	 */
	@Override
	protected Control createDialogArea(Composite parent) 
	{
		//-------------------------------------------------
		// Create a container to hold all of the labels and 
		// fields to be displayed
		//-------------------------------------------------
		Composite container = (Composite) super.createDialogArea(parent);
		
		//-------------------------------------------------
		// Create the layout to be used for the container.
		// The layout is created to allow two columns
		//-------------------------------------------------
		GridLayout gridLayout = new GridLayout();
		// Two columns: labels go in the first column and the address text boxes in the second.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		//--------------------------------------------
		// Create the UI elements
		//--------------------------------------------
		setStatusLineAboveButtons(false);
	
		//----------------------------------
		// Specify the target device
		//----------------------------------
		Label lblUsage = new Label(container, SWT.NONE);
		// Spans both columns, so the target name sits on its own row above the address rows.
		lblUsage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, false, false, 2, 1));
		lblUsage.setText("Target device: " + targetName);
		lblUsage.setVisible(true);
		
		//--------------------------------------------
		// Min Address to Display
		//--------------------------------------------
		Label lblMinAdrs = new Label(container, SWT.NONE);
		GridData gridData_lblMinAdrs = new GridData(GridData.END, GridData.CENTER, false, false);
		// The 30-pixel indent on both the label and the text box of the min row separates the
		// address rows from the heading; the max row has no indent.
		gridData_lblMinAdrs.verticalIndent = 30;
		lblMinAdrs.setLayoutData(gridData_lblMinAdrs);
		lblMinAdrs.setText("Minimum Address to Display:");
		
		//--------------------------------------------
		// Create the textbox for the address field.
		//--------------------------------------------
		GridData gridDataTxtBoxMinAdrs = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gridDataTxtBoxMinAdrs.verticalIndent = 30;
		txtBoxMinAdrsField = new Text(container, SWT.BORDER);
		txtBoxMinAdrsField.setToolTipText("Symbolic names can be used to specify the address.");
		// Preset with the property's current value, formatted by CtrvUtils.get0x8HexString.
		// Whatever text is left here is passed unparsed to the property on OK and evaluated there,
		// not in this dialog.
		txtBoxMinAdrsField.setText(CtrvUtils.get0x8HexString(property_MinAdrs.getValue()));
		txtBoxMinAdrsField.setLayoutData(gridDataTxtBoxMinAdrs);
				
		//--------------------------------------------
		// Max Address to Display
		//--------------------------------------------
		Label lblMaxAdrs = new Label(container, SWT.NONE);
		GridData gridData_lblMaxAdrs = new GridData(GridData.END, GridData.CENTER, false, false);
		lblMaxAdrs.setLayoutData(gridData_lblMaxAdrs);
		lblMaxAdrs.setText("Maximum Address to Display:");
		
		//--------------------------------------------
		// Create the textbox for the address field.
		//--------------------------------------------
		txtBoxMaxAdrsField = new Text(container, SWT.BORDER);
		txtBoxMaxAdrsField.setToolTipText("Symbolic names can be used to specify the address.");
		txtBoxMaxAdrsField.setText(CtrvUtils.get0x8HexString(property_MaxAdrs.getValue()));
		txtBoxMaxAdrsField.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		//--------------------------------
		// Show invalid cache lines - chkbox
		//--------------------------------
		chkBox_showInvalidCacheLines = new Button(parent, SWT.CHECK);
		// The check boxes and the status line are created on parent, not on container, so they are
		// placed by parent's layout below the two-column grid. Each has its own GridData, with a
		// 30-pixel left indent and 12 or 8 pixels above.
		GridData gridData_1 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData_1.horizontalIndent = 30;
		gridData_1.verticalIndent = 12;
		chkBox_showInvalidCacheLines.setLayoutData(gridData_1);
		chkBox_showInvalidCacheLines.setText("Show invalid cache lines");
		chkBox_showInvalidCacheLines.setToolTipText("When checked, invalid cache lines are included in the Cache View display.");
		// Preset from the live property value, so the box shows the current filter setting when
		// the dialog opens.
		chkBox_showInvalidCacheLines.setSelection(isShowInvalidCacheLines());
				
		//--------------------------------
		// Show only changed cache lines - chkbox
		//--------------------------------
		chkBox_showOnlyChangedCacheLines = new Button(parent, SWT.CHECK);
		GridData gridData_2 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData_2.horizontalIndent = 30;
		gridData_2.verticalIndent = 8;
		chkBox_showOnlyChangedCacheLines.setLayoutData(gridData_2);
		chkBox_showOnlyChangedCacheLines.setText("Show only changed cache lines");
		chkBox_showOnlyChangedCacheLines.setToolTipText("When checked, only cache lines that have changed since the view was last updated are shown.");
		chkBox_showOnlyChangedCacheLines.setSelection(isShowOnlyChangedCacheLines());
		
		//--------------------------------
		// Show only dirty cache lines - chkbox
		//--------------------------------
		chkBox_showOnlyDirtyCacheLines = new Button(parent, SWT.CHECK);
		GridData gridData_3 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData_3.horizontalIndent = 30;
		gridData_3.verticalIndent = 8;
		chkBox_showOnlyDirtyCacheLines.setLayoutData(gridData_3);
		chkBox_showOnlyDirtyCacheLines.setText("Show only dirty cache lines");
		chkBox_showOnlyDirtyCacheLines.setToolTipText("When checked, only cache lines that are marked as dirty are shown.");
		chkBox_showOnlyDirtyCacheLines.setSelection(isShowOnlyDirtyCacheLines());
		
		//--------------------------------
		// Show only memory differences - chkbox
		//--------------------------------
		chkBox_showOnlyMemoryDifferences = new Button(parent, SWT.CHECK);
		GridData gridData_4 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData_4.horizontalIndent = 30;
		gridData_4.verticalIndent = 8;
		chkBox_showOnlyMemoryDifferences.setLayoutData(gridData_4);
		chkBox_showOnlyMemoryDifferences.setText("Show only memory differences");
		chkBox_showOnlyMemoryDifferences.setToolTipText("When checked, only cache lines that contain one or more values that differ from the values they are cacheing in mapped memory are shown.");
		chkBox_showOnlyMemoryDifferences.setSelection(isShowOnlyMemoryDifferences());
					
		//--------------------------------
		// Show L1 Cache lines - chkbox
		//--------------------------------	
		if (property_ShowL1CacheLines.isMemoryLevelSupported())
		{
			// Created only when the target supports this level. Otherwise chkBox_showL1Cache stays
			// null, and okPressed forces the flag to false instead of reading the box.
			chkBox_showL1Cache = new Button(parent, SWT.CHECK);
			GridData gridData_L1 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			gridData_L1.horizontalIndent = 30;
			gridData_L1.verticalIndent = 12;
			chkBox_showL1Cache.setLayoutData(gridData_L1);
			// Tinted with the colour manager's L1 background; each other level box uses its own
			// colour from the same manager.
			chkBox_showL1Cache.setBackground(colorMgr.getColorBackgroundL1());
			chkBox_showL1Cache.setText("Show L1 cache lines");
			chkBox_showL1Cache.setToolTipText("When checked, L1 cache lines are included in the Cache View display.");
			chkBox_showL1Cache.setSelection(isShowL1CacheLines());
		}
	
		//--------------------------------
		// Show L1D Cache lines - chkbox
		//--------------------------------	
		if (property_ShowL1DCacheLines.isMemoryLevelSupported())
		{
			chkBox_showL1DCache = new Button(parent, SWT.CHECK);
			GridData gridData_L1D = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			gridData_L1D.horizontalIndent = 30;
			gridData_L1D.verticalIndent = 12;
			chkBox_showL1DCache.setLayoutData(gridData_L1D);
			chkBox_showL1DCache.setBackground(colorMgr.getColorBackgroundL1D());
			chkBox_showL1DCache.setText("Show L1D cache lines");
			chkBox_showL1DCache.setToolTipText("When checked, L1D cache lines are included in the Cache View display.");
			chkBox_showL1DCache.setSelection(isShowL1DCacheLines());
		}
		
		//--------------------------------
		// Show L1P Cache lines - chkbox
		//--------------------------------	
		if (property_ShowL1PCacheLines.isMemoryLevelSupported())
		{
			chkBox_showL1PCache = new Button(parent, SWT.CHECK);
			GridData gridData_L1P = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			gridData_L1P.horizontalIndent = 30;
			gridData_L1P.verticalIndent = 8;
			chkBox_showL1PCache.setLayoutData(gridData_L1P);
			chkBox_showL1PCache.setBackground(colorMgr.getColorBackgroundL1P());
			chkBox_showL1PCache.setText("Show L1P cache lines");
			chkBox_showL1PCache.setToolTipText("When checked, L1P lines are included in the Cache View display.");
			chkBox_showL1PCache.setSelection(isShowL1PCacheLines());
		}
	
		//--------------------------------
		// Show L2 Cache lines - chkbox
		//--------------------------------
		if (property_ShowL2CacheLines.isMemoryLevelSupported())
		{
			chkBox_showL2Cache = new Button(parent, SWT.CHECK);
			GridData gridData_L2 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			gridData_L2.horizontalIndent = 30;
			gridData_L2.verticalIndent = 8;
			chkBox_showL2Cache.setLayoutData(gridData_L2);
			chkBox_showL2Cache.setBackground(colorMgr.getColorBackgroundL2());
			chkBox_showL2Cache.setText("Show L2 cache lines ");
			chkBox_showL2Cache.setToolTipText("When checked, L2 lines are included in the Cache View display.");
			chkBox_showL2Cache.setSelection(isShowL2CacheLines());
		}
	
		//--------------------------------
		// Show L3 Cache lines - chkbox
		//--------------------------------
		if (property_ShowL3CacheLines.isMemoryLevelSupported())
		{
			chkBox_showL3Cache = new Button(parent, SWT.CHECK);
			GridData gridData_L3 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			gridData_L3.horizontalIndent = 30;
			gridData_L3.verticalIndent = 8;
			chkBox_showL3Cache.setLayoutData(gridData_L3);
			chkBox_showL3Cache.setBackground(colorMgr.getColorBackgroundL3());
			chkBox_showL3Cache.setText("Show L3 cache lines ");
			chkBox_showL3Cache.setToolTipText("When checked, L3 lines are included in the Cache View display.");
			chkBox_showL3Cache.setSelection(isShowL3CacheLines());
		}
		
		//--------------------------------
		// Status/message line
		//--------------------------------
		statusLine = new MessageLine(parent);
		// The dialog's own message line, placed below the options. StatusDialog's built-in line
		// sits beside the buttons, while property error messages reach this one through
		// async_UpdateStatus.
		GridData gridData_msgLine = new GridData(GridData.FILL_HORIZONTAL);
		gridData_msgLine.verticalIndent = 10;
		statusLine.setLayoutData(gridData_msgLine);
		
		// A null status makes setErrorStatus return early, so the line starts empty with its
		// default background.
		statusLine.setErrorStatus(null);
		
		// Returns container, even though the check boxes and status line were added to parent.
		return container;
	}
	
	/**
	 * create the buttons for the button bar
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		//------------------------
		// Use the default buttons
		//------------------------
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * Handles the "OK" button being pressed
	 */
	@Override
	protected void okPressed() 
	{
		//------------------------------------------
		// Has the dialog been instructed to close?
		//------------------------------------------
		if(!isClosing)
		{
			//------------------------------------------------
			// Get the fields that the user wants to validate
			//------------------------------------------------
			strMaxAdrsField = txtBoxMaxAdrsField.getText();
			// The widget text is copied here on the UI thread because the Job that evaluates it
			// runs on a worker thread, where SWT does not allow widget access.
			strMinAdrsField = txtBoxMinAdrsField.getText();
			
			//--------------------------------
			// Set the selected show settings
			//--------------------------------
			setShowOnlyDirtyCacheLines(chkBox_showOnlyDirtyCacheLines.getSelection());
			// The flags go into the shared properties immediately, before the addresses are
			// checked. They stay changed even if address validation later fails and the user then
			// cancels.
			setShowInvalidCacheLines(chkBox_showInvalidCacheLines.getSelection());
			setShowOnlyChangedCacheLines(chkBox_showOnlyChangedCacheLines.getSelection());
			setShowOnlyMemoryDifferences(chkBox_showOnlyMemoryDifferences.getSelection());
			
			//------------------------------------
			// Are L1 cache lines supported by the 
			// target device (or SW simulator)? 
			//------------------------------------
			if(property_ShowL1CacheLines.isMemoryLevelSupported())
				setShowL1CacheLines(chkBox_showL1Cache.getSelection());
			else
				setShowL1CacheLines(false);
			
			//------------------------------------
			// Are L1D cache lines supported by the 
			// target device (or SW simulator)? 
			//------------------------------------
			if(property_ShowL1DCacheLines.isMemoryLevelSupported())
				setShowL1DCacheLines(chkBox_showL1DCache.getSelection());
			else
				setShowL1DCacheLines(false);
			
			//------------------------------------
			// Are L1P cache lines supported by the 
			// target device (or SW simulator)? 
			//------------------------------------
			if(property_ShowL1PCacheLines.isMemoryLevelSupported())
				setShowL1PCacheLines(chkBox_showL1PCache.getSelection());
			else
				setShowL1PCacheLines(false);
			
			//------------------------------------
			// Are L2 cache lines supported by the 
			// target device (or SW simulator)? 
			//------------------------------------
			if(property_ShowL2CacheLines.isMemoryLevelSupported())
				setShowL2CacheLines(chkBox_showL2Cache.getSelection());
			else
				setShowL2CacheLines(false);
			
			//------------------------------------
			// Are L3 cache lines supported by the 
			// target device (or SW simulator)? 
			//------------------------------------
			if(property_ShowL3CacheLines.isMemoryLevelSupported())
				setShowL3CacheLines(chkBox_showL3Cache.getSelection());
			else
				setShowL3CacheLines(false);
					
			//------------------------------------------------
			// Start the job that will validate the settings
			// and close the dialog
			//------------------------------------------------
			startJobToValidateResults();
		}
		else
		{
		    // Bypasses validation; the OK return code is set before close so the caller sees OK.
		    setReturnCode(org.eclipse.jface.window.Window.OK);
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
		// Removes all four registrations made in the constructor before super.close tears down the
		// shell.
		property_MinAdrs.getOnPropertyValidationErrorEvent().removeListener(this);
		property_MinAdrs.getOnPropertyChangedEvent().removeListener(this);
		property_MaxAdrs.getOnPropertyValidationErrorEvent().removeListener(this);
		property_MaxAdrs.getOnPropertyChangedEvent().removeListener(this);
		return super.close();
	}
	
	/**
	 * Called when the property is being notified that it has become invalid
	 */
    public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg)
    {    	
		//----------------------------------------------------
		// Determine if it is the Min Address field that is 
		// being notified, or the Max Address field
		//----------------------------------------------------
		if(sender.getSource() instanceof CtrvProperty_MinAdrsToDisplay)
			isMinAdrsFieldValid = false;
		else if(sender.getSource() instanceof CtrvProperty_MaxAdrsToDisplay)
			isMaxAdrsFieldValid = false;
		
		//----------------------------------------
		// Update the message line at the bottom
		// of the dialog with the error message
		//----------------------------------------
		async_UpdateStatus(errorMsg, IStatus.ERROR);		
    }
    
	/**
	 * Called when the property is being notified that it has been successfully changed
	 */
	public void handlePropertyChangedEvent(EventObject sender)
	{
		//----------------------------------------------------
		// Determine if it is the Min Address field that is 
		// being notified, or the Max Address field
		//----------------------------------------------------
		if(sender.getSource() instanceof CtrvProperty_MinAdrsToDisplay)
			isMinAdrsFieldValid = true;
		else if(sender.getSource() instanceof CtrvProperty_MaxAdrsToDisplay)
			isMaxAdrsFieldValid = true;
		
		//----------------------------------------
		// Check the values for the Min and Max
		// addresses
		//----------------------------------------
		if((isMinAdrsFieldValid == true) && 
		   (isMaxAdrsFieldValid == true))
		{
			//------------------------------------------------
			// Check to see that the Max Address is >= Min Address
			//------------------------------------------------
			if(getMaxAdrs() >= getMinAdrs())
			{
				//----------------------------------
				// Close the dialog
				//----------------------------------
				async_Close();
			}
			else
			{
				// Reached from handlePropertyChangedEvent, which sets the flag for whichever
				// address property raised the event and compares the values only when both flags
				// are true. Example: min evaluates to 0x1000 and max to 0x0FFF, so max is below
				// min, this message is shown and the dialog stays open. Equal values pass and
				// close the dialog.
				String errorMsg = "Max address must not be less than Min address";
				async_UpdateStatus(errorMsg, IStatus.ERROR);		
			}
		}
	}  
	
	/**
	 * Validity of each address. The two event handlers set these by event source type, and the Job
	 * presets them; the dialog closes only when both are true and max >= min.
	 */
	private boolean isMinAdrsFieldValid = false;
	private boolean isMaxAdrsFieldValid = false;
	
	/**
	 * Snapshots of the text boxes taken in okPressed, so the Job can read them off the UI thread.
	 */
	private String strMinAdrsField = "";
	private String strMaxAdrsField = "";
	
	/**
	 * Schedules a Job and returns, so okPressed ends with the dialog still open. The outcome
	 * arrives only through the address properties' events.
	 */
	private void startJobToValidateResults()
	{
		Job validateDlgJob = new Job("closing dialog...")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				// The Job always returns OK. Failures are handled by the logging below and by the
				// address properties' error events, not by the Job result.
				IStatus result = Status.OK_STATUS;
				
				try
				{
					//-----------------------------------------------
					// Update the properties with the values the 
					// user has entered into the dialog
					//-----------------------------------------------
					CtrvViewFilterDialog dlg = CtrvViewFilterDialog.this;
					
					// Presetting min to true and max to false makes the max property's changed
					// event the one that can complete the pair. If min and then max evaluate
					// successfully, the min event finds max false and does nothing; the max event
					// then finds both true and runs the range check. If min reports an error
					// instead, its flag drops to false and the max event cannot close the dialog.
					dlg.isMinAdrsFieldValid = true;
					dlg.isMaxAdrsFieldValid = false;
					// Each flag is written back into its own property with the value okPressed
					// already stored there.
					dlg.property_ShowOnlyDirtyCacheLines.setValue(dlg.isShowOnlyDirtyCacheLines());
					dlg.property_ShowInvalidCacheLines.setValue(dlg.isShowInvalidCacheLines());
					dlg.property_ShowOnlyChangedCacheLines.setValue(dlg.isShowOnlyChangedCacheLines());
					dlg.property_ShowOnlyMemoryDifferences.setValue(dlg.isShowOnlyMemoryDifferences());
					dlg.property_ShowL1CacheLines.setValue(dlg.isShowL1CacheLines());
					dlg.property_ShowL1DCacheLines.setValue(dlg.isShowL1DCacheLines());
					dlg.property_ShowL1PCacheLines.setValue(dlg.isShowL1PCacheLines());
					dlg.property_ShowL2CacheLines.setValue(dlg.isShowL2CacheLines());
					dlg.property_ShowL3CacheLines.setValue(dlg.isShowL3CacheLines());
										
					//-------------------------------------------
					// Set the user-entered address field in the 
					// property and evaluate the field now
					//-------------------------------------------
					dlg.property_MinAdrs.setUserEnteredText(strMinAdrsField);
					// Min is evaluated before max, so any event it raises is handled first. The
					// handlers run on the thread that raises the events, which is why they go
					// through async_UpdateStatus and async_Close.
					dlg.property_MinAdrs.evaluateUserEnteredText();
					
					dlg.property_MaxAdrs.setUserEnteredText(strMaxAdrsField);
					dlg.property_MaxAdrs.evaluateUserEnteredText();
				}
				catch(Exception ex)
				{
					// Any exception from the property calls is logged and swallowed. No status
					// message is posted for it, so the status line shows nothing beyond what an
					// earlier event may have set.
					CtrvTrace.logException(
							"Exception validating Filter dialog settings.", 
							"CtrvViewFilterDialog.startJobToValidateResults.run",
							ex, null);
				}
				
				return result;
			}
		};
		
		// schedule queues the Job to run later on a worker thread, not on the UI thread.
		validateDlgJob.schedule();	
	}
	
	/**
	 * Passes the message from async_UpdateStatus to its Runnable, which reads this field when it
	 * runs.
	 */
	private String statusMsg = "";
	
	/*-------------------------------------------------------------------*
	 * Update of the status has cross thread ramifications and should
	 * always be executed from the UI thread.
	 *-------------------------------------------------------------------*/
	protected void async_UpdateStatus(String statusMsg, int statusType)
	{
		//-----------------------------------------
		// Store off the status message that needs
		// to be displayed
		//-----------------------------------------
		this.statusMsg = statusMsg;
		
		//-----------------------------------------
		// Create the runnable to be called
		//-----------------------------------------
		final Runnable r = new Runnable ()
		{
			// Display.getCurrent is non-null only on a UI thread, so a call made on the UI thread
			// runs this directly. A call from the Job goes through syncExec, which blocks the Job
			// until the label is updated.
			@Override
			public void run() 
			{
				CtrvViewFilterDialog dlg = CtrvViewFilterDialog.this;
				// The status is rebuilt from the stored message with WARNING severity, and
				// findImage chooses the status-line image from that status.
				CtrvStatus dlgStatus = new CtrvStatus(dlg.statusMsg, IStatus.WARNING);
				
				// Only the image and text change here; any background or foreground set earlier by
				// setErrorStatus is left as it is.
				dlg.statusLine.setImage(dlg.statusLine.findImage(dlgStatus));
				dlg.statusLine.setText(dlgStatus.getMessage());
			}
		};
		
		//--------------------------------------------
		// Check if we are already on the UI thread
		//--------------------------------------------
		if(Display.getCurrent() != null)
		{
			//------------------------------
			// Already on UI thread...so
			// we can call synchronously
			//------------------------------
			r.run();
		}
		else
		{
			//-------------------------------------------------
			// Make a synchronous call on the UI thread to 
			// display the status
			//-------------------------------------------------
			Display.getDefault().syncExec(r);
		}			
	}
	
	/*-------------------------------------------------------------------*
	 * Closing the dialog has cross thread ramifications and should
	 * always be executed from the UI thread.
	 *-------------------------------------------------------------------*/
	protected void async_Close()
	{		
		//-----------------------------------------
		// Create the runnable to be called
		//-----------------------------------------
		final Runnable r = new Runnable ()
		{
			// Unlike the status update, a close requested from another thread uses asyncExec, so
			// the Job thread does not wait for the dialog to close.
			@Override
			public void run() 
			{
				// close() removes us from both property change events
			    CtrvViewFilterDialog.this.setReturnCode(org.eclipse.jface.window.Window.OK);
				CtrvViewFilterDialog.this.close();
			}
		};
		
		//--------------------------------------------
		// Check if we are already on the UI thread
		//--------------------------------------------
		if(Display.getCurrent() != null)
		{
			//------------------------------
			// Already on UI thread...so
			// we can call synchronously
			//------------------------------
			r.run();
		}
		else
		{
			//-------------------------------------------------
			// Make an asynchronous call on the UI thread to 
			// close the dialog
			//-------------------------------------------------
			Display.getDefault().asyncExec(r);
		}			
	}
}
