/*
 * Builds a wizard page where the user describes the target memory block for an import (operation
 * 1) or export (operation 2): start address, memory page, length or rows by columns, data format,
 * and for COFF export a table of address ranges. createControl, and update on a forced reset that
 * finds a new file type, pick one of three control-building methods by the wizard's file type;
 * disposeControls nulls the widget fields, so the many null checks show which controls exist for
 * the current type. setDefaults restores saved dialog settings and then may overwrite address,
 * page and length from the file header. hasValidData evaluates addresses and sizes as debugger
 * expressions into two lists that saveWidgetValues stores, and addresses must be evaluated first
 * because each size check reads its start address from that list.
 */
package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a page that allows the user to specify a block of memory.
 * 
 */
public class MemoryDumperMemoryBlockPage extends MemoryDumperWizardPage
{

	/**
	 * key used to store the index of the file format type, ASCII, UINT32, INT64, etc.
	 */
	public static final String STORE_FILE_FORMAT_NAME_ID  = "MemoryDumperMemoryBlockPage.STORE_FILE_FORMAT_NAME_ID";
	
	/**
	 * key used to store the file format type, ASCII, UINT32, INT64, etc.
	 */
	public static final String STORE_FILE_FORMAT_TYPE_ID  = "MemoryDumperMemoryBlockPage.STORE_FILE_FORMAT_TYPE_ID";

	/**
	 * key used to store the size for the target.
	 */
	public static final String STORE_SIZE_STRING_ID  = "MemoryDumperMemoryBlockPage.STORE_SIZE_ID";
	
	/**
	 * Settings key for the array of evaluated sizes held in sizeValueAsString, written after
	 * hasValidData has filled it.
	 */
	public static final String STORE_SIZE_VALUE_ID = "MemoryDumperMemoryBlockPage.STORE_SIZE_VALUE_ID";

	/**
	 * key used to store the selected page for the target.
	 */
	public static final String STORE_PAGE_ID  = "MemoryDumperMemoryBlockPage.STORE_PAGE_ID";

	/**
	 * key used to store the size of each element.  Only applicable for raw files.
	 */
	public static final String STORE_TYPE_SIZE_ID  = "MemoryDumperMemoryBlockPage.STORE_TYPE_SIZE_ID";
	
	/**
	 * key used to store the size of each element.  Only applicable for raw files.
	 */
	public static final String STORE_TYPE_SIZE_VALUE_ID  = "MemoryDumperMemoryBlockPage.STORE_TYPE_SIZE_VALUE_ID";

	// Only applicable for raw files
	public static final String STORE_SWAP_ID  = "MemoryDumperMemoryBlockPage.STORE_SWAP_ID";
	
	/**
	 * Settings key for the append choice; saveWidgetValues writes false whenever appendCheckbox is
	 * null.
	 */
	public static final String STORE_APPEND_ID  = "MemoryDumperMemoryBlockPage.STORE_APPEND_ID";
	/**
	 * key used to store the starting address for the target.
	 */
	public static final String STORE_ADDRESS_EXPRESSION_ID  = "MemoryDumperMemoryBlockPage.STORE_ADDRESS_EXPRESSION_ID";

	/**
	 * Settings key for the array of evaluated start addresses from locationValueAsString, written
	 * both for the single-address layout and for the range table.
	 */
	public static final String STORE_ADDRESS_VALUE_ID = "MemoryDumperMemoryBlockPage.STORE_ADDRESS_VALUE_ID";
	
	/**
	 * Settings key for the address column of the COFF export range table, stored as a string
	 * array.
	 */
	public static final String STORE_ADDRESS_RANGE_EXPRESSION_ID  = "MemoryDumperMemoryBlockPage.STORE_ADDRESS_RANGE_EXPRESSION_ID";
	
	/**
	 * Settings key for the length column of the range table; restoreWidgetValues pairs its entries
	 * with the address array by index, so the two arrays are always written together.
	 */
	public static final String STORE_ADDRESS_RANGE_LENGTH_ID = "MemoryDumperMemoryBlockPage.STORE_ADDRESS_RANGE_LENGTH_ID";
	
	/**
	 * key used to store whether the data block size is specified.
	 */
	public static final String STORE_SPECIFY_DATA_BLOCK_SIZE_ID  = "MemoryDumperMemoryBlockPage.STORE_SPECIFY_DATA_BLOCK_SIZE_ID";

	/**
	 * key used to store whether the data block dimension is specified.
	 */
	public static final String STORE_SPECIFY_DATA_DIMENSION_SIZE_ID  = "MemoryDumperMemoryBlockPage.STORE_SPECIFY_DATA_DIMENSION_SIZE_ID";

	/**
	 * key used to store the row count.
	 */
	public static final String STORE_ROW_COUNT_ID  = "MemoryDumperMemoryBlockPage.STORE_ROW_COUNT_ID";

	/**
	 * key used to store the column count.
	 */
	public static final String STORE_COLUMN_COUNT_ID  = "MemoryDumperMemoryBlockPage.STORE_COLUMN_COUNT_ID";
	
	/**
	 * Compared with the first space-separated field of a .dat header line; any other value makes
	 * setDefaults and getFileHeader raise the invalid-header error.
	 */
	private static final String FIO_MAGIC_NUM = "1651";

	/**
	 * The page name
	 */
	public static final String PAGE_NAME = "memoryBlockInfoPage";

	/**
	 * A check box for appending to a file
	 */
	private Button appendCheckbox = null;
	
	/**
	 * A combo box for the file format to be written
	 */
	private Combo fileFormatText = null;
	
	/**
	 * A text box for the starting address of a block of memory
	 */
	private Text locationText = null;
	
	/**
	 * Read-only label that shows the format name when the format is fixed: TI_RAW export, every TI
	 * legacy import, Binary and Coff; update and the page listener rewrite its text.
	 */
	private Label fileFormatTextNotEditable = null;

	/**
	 * The evaluated start addresses as strings
	 */
	private ArrayList<String> locationValueAsString = new ArrayList<String>();
	
	/**
	 * The evaluated sizes as strings
	 */
	private ArrayList<String> sizeValueAsString = new ArrayList<String>();
	
	/**
	 * A combo box for the memory page
	 */
	private Combo pageText = null;
	
	/**
	 * A combo box for the size of each element
	 */
	private Combo typeSizeText = null;
	
	/**
	 * A text box for the length of the block in bytes or an import address range 
	 */
	private Text bytesText = null;
	
	/**
	 * A label describing the length of the block in bytes
	 */
	private Label byteInfoLabel = null;
	
	/**
	 * A check box to indicate the bytes of a type should be swapped
	 */
	private Button swapCheckbox = null;
	
	/**
	 * Shown only for TI_RAW, together with typeSizeText and swapCheckbox; update and setDefaults
	 * hide all three before update shows them again for that type.
	 */
	private Label typeSizeLabel;
	
	/**
	 * When true, evaluateSize and isExportSizeValid multiply the entered count by word size over
	 * addressable size before the range check; update and the format combo listener set it.
	 */
	private boolean useMenoryWords = false;
	
	/**
	 * Exists only for TI legacy export; null in every other layout, and methods use that null test
	 * to tell whether the length or dimension mode applies.
	 */
	private Button specifyDataBlockDimensionRadioButton = null;
	
	/**
	 * Selected by default in createSizeControlsForExport; with it selected the page asks for a
	 * length in bytesText rather than rows and columns.
	 */
	private Button specifyLengthToReadRadioButton = null;
	
	/**
	 * Parsed by getColumnCount and evaluated as an expression in isExportSizeValid.
	 */
	private Text columnCountText;
	
	/**
	 * Parsed by getRowCount and evaluated as an expression in isExportSizeValid.
	 */
	private Text rowCountText;

	/**
	 * Holds the row and column widgets whose enabled state updateDataBlockSizeControls ties to the
	 * dimension radio button.
	 */
	private Composite dataBlockDimensionComposite;

	/**
	 * Holds bytesText in the export layout; updateDataBlockSizeControls enables its children only
	 * while the length radio button is selected.
	 */
	private Composite dataBlockSizeComposite;
	
	/**
	 * Size label; in the export layout it spans both grid columns above the radio buttons.
	 */
	private Label bytesLabel;
	
	/**
	 * Thread context from the constructor; its task's memory access supplies the per-page
	 * supported types, while expression evaluation uses the active debug thread instead.
	 */
	private ThreadDMContext currentDMContext;
	
	/**
	 * One list of supported data types per memory page, indexed by page number; filled only in
	 * createControlsForTILegacyFormat when memory access is available, so lookups check page <
	 * supportedTypes.length first.
	 */
	private List<IDspValue.SupportedType> supportedTypes[];
	
	/**
	 * Starts true and is replaced by the header's flag when an import header with a format name is
	 * read in update; exposed through isNewFormat.
	 */
	private boolean newFormat = true;
	
	/**
	 * Backing list for the COFF export range table; the viewer is always given a fresh array copy
	 * of it, and duplicates are rejected through AddressRangeTableViewerData.equals.
	 */
	private ArrayList<AddressRangeTableViewerData> addressRanges = new ArrayList<AddressRangeTableViewerData>();
	
	/**
	 * File type whose controls are currently built; update compares the wizard's type with it to
	 * decide whether a forced reset must rebuild the page.
	 */
	private SupportedFileFormatType currentFileFormat = SupportedFileFormatType.TI_DATA;
	
	/**
	 * Kept so the add-range dialog can be parented on this page's shell.
	 */
	private Composite parent;
	
	/**
	 * Non-null only in the COFF export layout, and validation, save and restore use that to choose
	 * between the range table and the single address field.
	 */
	private Table addressRangeTable;

	/**
	 * Its input is always an AddressRangeTableViewerData array, which update, saveWidgetValues and
	 * the validators cast directly.
	 */
	private CheckboxTableViewer addressRangeTableViewer;

	/**
	 * Opens AddAddressRangeDialog and appends the entered range to addressRanges.
	 */
	private Button addRangeButton;

	/**
	 * Enabled through updateButtons only while at least one row is checked.
	 */
	private Button removeRangeButton;

	/**
	 * Column property names for the range viewer, in the same order as the table's two columns.
	 */
	private String[] addressRangeColumnNames = new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressTable_header1, CCSDebugUIMessages.MemoryDumper_dialog_AddressTable_header2};

	/**
	 * This listener updates the page completion state when a recorded field changes.
	 */
	private ModifyListener modifyListener = new ModifyListener()
	{
		// Page is complete only with a non-empty start address; import also needs a length when
		// bytesText exists; export needs rows and columns in dimension mode or a length in length
		// mode, and with neither radio button present the address alone decides. Example: export
		// in dimension mode with rows "4" and columns empty gives incomplete.
		public void modifyText(ModifyEvent e)
		{
			// An empty address fails at once, whatever the size fields hold.
			boolean complete = locationText.getText().length() > 0;

			// If the location is proper, check the target address and size...
			if (complete)
			{		
				// Operation 1 is import, 2 is export
				if (getWizard().getOperation() == 1)
				{
					// Some formats don't require a size 
					complete = bytesText == null ? true : bytesText.getText().length() > 0;	
				}
				else if (getWizard().getOperation() == 2)
				{
					// Only the size fields of the selected mode are checked, because the other
					// mode's widgets are disabled and may hold stale text.
					if ((specifyDataBlockDimensionRadioButton != null) &&
							specifyDataBlockDimensionRadioButton.getSelection())
					{
						complete = rowCountText.getText().length() > 0 &&
								   columnCountText.getText().length() > 0;
					}
					else if ((specifyLengthToReadRadioButton != null) && 
							specifyLengthToReadRadioButton.getSelection())
					{
						complete = bytesText.getText().length() > 0;
					}
				}
			}

			// Called on every edit, so completion follows the fields as the user types; update
			// recomputes it after file-type changes.
			setPageComplete(complete);
		}
	};
	
	/**
	 * The thread context must have a task with memory access before TI legacy controls are built,
	 * since createControlsForTILegacyFormat reads it directly.
	 */
	public MemoryDumperMemoryBlockPage(ThreadDMContext threadDmx, String title, String description)
	{
		super(PAGE_NAME, title, description);
		
		currentDMContext = threadDmx;

	}

	/**
	 * Builds the top composite and fills it by file type; ELF, HEX and any other type get an empty
	 * page. Defaults run after the widgets exist, and update runs only when a file name is already
	 * known.
	 */
	@Override
	public void createControl(Composite parent)
	{
		this.parent = parent;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Set before building so later forced updates can fetch this composite through getControl,
		// dispose its children and rebuild into it.
		setControl(composite);

		SupportedFileFormatType fileFormat = getWizard().getFileType();
		switch(fileFormat)
		{
		case TI_DATA:
			createControlsForTILegacyFormat(composite);
			break;
		case TI_RAW:
			createControlsForTILegacyFormat(composite);
			break;
		case Coff:
			createControlsForCoffFormat(composite);
			break;
		case Binary:
			createControlsForBinaryFormat(composite);
			break;
		// No widgets are created for other file types, so every widget field stays null.
		default:
			break;
		}

		// Set default values for the fields and call update() to notify that we changed the fields
		setDefaults();
		String filePath = getWizard().getFileName();
		// Without a file name there is no header or file size to fill fields from, so the
		// format-dependent update is deferred until the wizard calls update.
		if (filePath != null && filePath.length() > 0)
		{
			update(false);
		}
	}

	/**
	 * Builds the TI data and TI raw layout: format row, target group with address, page and size
	 * controls, then type size and swap widgets. supportedTypes must be filled before the page
	 * combo and format list are built, because both read it.
	 */
	private void createControlsForTILegacyFormat(Composite parent)
	{
		Composite fileNameComposite = new Composite(parent, SWT.NONE);
		fileNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileNameComposite.setLayout(new GridLayout(2, false));

		String[] memoryPageNames = DebugUIUtils.getMemoryPageNames(getDebugContext());
		IMemoryAccess memoryAccess = currentDMContext.getTask().getMemoryAccess();

		if (memoryAccess != null)
		{
			// One slot per memory page name, so supportedTypes[i] matches page index i in the page
			// combo.
			supportedTypes = new List[memoryPageNames.length];
			for( int i = 0; i < memoryPageNames.length; i++)
			{
				supportedTypes[i] = memoryAccess.getSupportedTypes(i);
			}
		}

		SupportedFileFormatType fileFormat = getWizard().getFileType();

		// Export shows a format chooser unless the file is TI_RAW, whose format is fixed and shown
		// as a label.
		if(getWizard().getOperation() == 2)
		{
			Label formatLabel = new Label(fileNameComposite, SWT.NONE);
			formatLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Format);

			// TI_RAW export gets a label because the raw format has no choice of data type.
			if(fileFormat != null && fileFormat.equals(SupportedFileFormatType.TI_RAW))
			{
				fileFormatTextNotEditable = new Label(fileNameComposite, SWT.NONE);
				fileFormatTextNotEditable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fileFormatTextNotEditable.setText(SupportedFileFormatType.TI_RAW.displayString);
			}
			else
			{
				fileFormatText = new Combo(fileNameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
				fileFormatText.setLayoutData(new GridData());
				
				// Fires on every text change of the combo, including select and removeAll from
				// code, and each time relabels the size controls in memory words and sets
				// useMenoryWords.
				fileFormatText.addModifyListener(new ModifyListener()
				{
					public void modifyText(ModifyEvent e)
					{
						if (byteInfoLabel != null)
						{
    						byteInfoLabel.setText(MessageFormat.format(
    				                CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
    				                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
						}
				        if (specifyLengthToReadRadioButton != null)
				        {
				            specifyLengthToReadRadioButton.setText(MessageFormat.format(
    				            CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, 
    				            new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
				        }
				        if (specifyDataBlockDimensionRadioButton != null)
				        {
				            specifyDataBlockDimensionRadioButton.setText(MessageFormat.format(
    				            CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel, 
    				            new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
				        }
				        
				        // Makes evaluateSize scale counts by word size over addressable size for
				        // any format picked here.
				        useMenoryWords = true;
					}
				});
			}
		}
		else if (getWizard().getOperation() == 1)
		{
			// Import always shows a fixed label; update later replaces "Addressable Unit" with the
			// format read from the file header.
			Label formatLabel = new Label(fileNameComposite, SWT.NONE);
			formatLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Format);
			fileFormatTextNotEditable = new Label(fileNameComposite, SWT.NONE);
			fileFormatTextNotEditable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fileFormatTextNotEditable.setText("Addressable Unit");
		}

		Group group = new Group(parent, SWT.NONE);
		group.setText(CCSDebugUIMessages.MemoryDumper_dialog_Target);
		group.setLayout(new GridLayout(2, false));

		Label locationLabel = new Label(group, SWT.NONE);
		locationLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_StartAddress);

		locationText = new Text(group, SWT.SINGLE | SWT.BORDER);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed 90-pixel minimum and hint for the address field in this layout, unlike the
		// 35-character width used for Binary and Coff.
		data.minimumWidth = 90;
		data.widthHint = 90;
		locationText.setLayoutData(data);
		locationText.addModifyListener(modifyListener);

		// Adds the page label and combo only on multi-page targets; otherwise pageText stays null
		// and page 0 is used.
		createMemoryPageControls(group, memoryPageNames);

		// Page 0 is used when there is no page combo, matching the single-page case.
		int page = 0;
		if (pageText != null)
		{
			page = DebugUIUtils.getMemoryPageNumber(getDebugContext(), pageText.getText());
		}

		// The format list starts with the data types of the selected page; later page changes
		// refill it in the page listener.
		if ((fileFormatText != null) && (page < supportedTypes.length))
		{
			for (int i = 0; i < supportedTypes[page].size(); i++)
			{
				fileFormatText.add(supportedTypes[page].get(i).DisplayString);
			}
		}

		// Size
		bytesLabel = new Label(group, SWT.NONE);
		bytesLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Length1);
		// Import takes a plain length; export chooses between a length and a row-by-column block.
		if (getWizard().getOperation() == 1)
		{
			createSizeControlsForImport(group);
		}
		else
		{
			createSizeControlsForExport(group);
		}

		// Type size
		Composite typeSizeComposite = new Composite(parent, SWT.NONE);
		// Type size row sits outside the target group and below it.
		typeSizeComposite.setLayout(new GridLayout(2, false));
		typeSizeLabel = new Label(typeSizeComposite, SWT.NONE);
		typeSizeLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_TypeSize);

		typeSizeText = new Combo(typeSizeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeSizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// One entry per TypeSize value, with the first selected by default; restoreWidgetValues
		// may select a saved index later.
		for (TypeSize f : TypeSize.values())
		{
			typeSizeText.add(f.getFormatName());
		}

		typeSizeText.select(0);
		// Visible only for TI_RAW; update re-applies the same rule after each file-type change.
		typeSizeText.setVisible(fileFormat != null && fileFormat.equals(SupportedFileFormatType.TI_RAW));
		typeSizeLabel.setVisible(fileFormat != null && fileFormat.equals(SupportedFileFormatType.TI_RAW));

		// Swap checkbox
		swapCheckbox = new Button(parent, SWT.CHECK);
		swapCheckbox.setText(CCSDebugUIMessages.MemoryDumper_dialog_Swap);
		// Swap is offered only for TI_RAW, like the type size controls.
		swapCheckbox.setVisible(fileFormat != null && fileFormat.equals(SupportedFileFormatType.TI_RAW));
	}
	
	/**
	 * Builds the Binary layout: fixed format label and start address, plus page combo and length
	 * field for export only. On import bytesText stays null, so validation and completion look
	 * only at the address.
	 */
	private void createControlsForBinaryFormat(Composite parent)
	{
		Composite fileNameComposite = new Composite(parent, SWT.NONE);
		fileNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileNameComposite.setLayout(new GridLayout(2, false));

		String[] memoryPageNames = DebugUIUtils.getMemoryPageNames(getDebugContext());

		Label formatLabel = new Label(fileNameComposite, SWT.NONE);
		formatLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Format);
		
		fileFormatTextNotEditable = new Label(fileNameComposite, SWT.NONE);
		fileFormatTextNotEditable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Shows the enum constant's name rather than a display string.
		fileFormatTextNotEditable.setText(SupportedFileFormatType.Binary.name());
		
		Group group = new Group(parent, SWT.NONE);
		group.setText(CCSDebugUIMessages.MemoryDumper_dialog_Target);
		group.setLayout(new GridLayout(2, false));

		Label locationLabel = new Label(group, SWT.NONE);
		locationLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_StartAddress);

		locationText = new Text(group, SWT.SINGLE | SWT.BORDER);

		// Measures the width of 'F' in the group's font so the address field can be sized to 35
		// characters.
		GC gc = new GC(group);
		gc.setFont(group.getFont());
		int characterWidth = gc.getAdvanceWidth('F');
		gc.dispose();

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.minimumWidth = characterWidth * 35;
		data.widthHint = characterWidth * 35;
		locationText.setLayoutData(data);
		locationText.addModifyListener(modifyListener);

		// Only export asks for a page and a length; import takes both from the file.
		if (getWizard().getOperation() == 2)
		{
			createMemoryPageControls(group, memoryPageNames);
			
			Label addressLabel = new Label(group, SWT.NONE);
			addressLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Length2);

			bytesText = new Text(group, SWT.SINGLE | SWT.BORDER);
			bytesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}
	
	/**
	 * Builds the Coff layout: import asks only for a start address, export shows an optional page
	 * combo, a checkable table of address ranges and add and remove buttons.
	 */
	private void createControlsForCoffFormat(Composite parent)
	{
		Composite fileNameComposite = new Composite(parent, SWT.NONE);
		fileNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileNameComposite.setLayout(new GridLayout(2, false));

		String[] memoryPageNames = DebugUIUtils.getMemoryPageNames(getDebugContext());

		Label formatLabel = new Label(fileNameComposite, SWT.NONE);
		formatLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Format);

		fileFormatTextNotEditable = new Label(fileNameComposite, SWT.NONE);
		fileFormatTextNotEditable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileFormatTextNotEditable.setText(SupportedFileFormatType.Coff.name());

		Group group = new Group(parent, SWT.NONE);
		group.setText(CCSDebugUIMessages.MemoryDumper_dialog_Target);
		group.setLayout(new GridLayout());

		// Import coff file
		if (getWizard().getOperation() != 2)
		{
			group.setLayout(new GridLayout(2, false));

			Label locationLabel = new Label(group, SWT.NONE);
			locationLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_StartAddress);

			locationText = new Text(group, SWT.SINGLE | SWT.BORDER);

			GC gc = new GC(group);
			gc.setFont(group.getFont());
			int characterWidth = gc.getAdvanceWidth('F');
			gc.dispose();

			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.minimumWidth = characterWidth * 35;
			data.widthHint = characterWidth * 35;
			locationText.setLayoutData(data);
			locationText.addModifyListener(modifyListener);
		}
		else // Export coff file
		{
			// The page controls get their own two-column composite so the single-column group can
			// still stack the table below them.
			if (memoryPageNames != null && memoryPageNames.length > 1)
			{
				Composite memoryPageComposite = new Composite(group, SWT.NONE);
				GridLayout glMemoryComposite = new GridLayout(2, false);
				glMemoryComposite.marginWidth = 0;
				memoryPageComposite.setLayout(glMemoryComposite);
				GridData gdMemoryComposite = new GridData(GridData.FILL_HORIZONTAL);
				
				memoryPageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				createMemoryPageControls(memoryPageComposite, memoryPageNames);
			}

			Composite tableComposite = new Composite(group, SWT.NONE);
			GridLayout gltableComposite = new GridLayout();
			gltableComposite.marginWidth = 0;
			tableComposite.setLayout(gltableComposite);
			
			// Table creation also assigns the addressRangeTable field, which switches validation
			// and settings to the range-table path.
			addressRangeTable = createAddressRangeTable(tableComposite);
			GridData gdaddressRangeTable = new GridData(GridData.FILL_BOTH);
			gdaddressRangeTable.grabExcessVerticalSpace = true;
			// Keeps about 130 pixels of table visible while letting it grab extra vertical space.
			gdaddressRangeTable.heightHint = 130; 
			addressRangeTable.setLayoutData(gdaddressRangeTable);
			
			addressRangeTableViewer = createAddressRangeTableViewer(addressRangeTable);
			// An empty array input is set at once so later casts of getInput to an array never
			// meet null.
			addressRangeTableViewer.setInput(new AddressRangeTableViewerData[0]);
			
			Composite buttonBarComposite = new Composite(tableComposite, SWT.NONE);
			GridLayout glButtonBarComposite = new GridLayout(2, false);
			glButtonBarComposite.marginWidth = 0;
			buttonBarComposite.setLayout(glButtonBarComposite);
			
			addRangeButton = new Button(buttonBarComposite, SWT.PUSH);
			addRangeButton.setText(CCSDebugUIMessages.MemoryDumper_dialog_AddressTable_addButton_label);
			addRangeButton.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					handleAddRange();
				}
				public void widgetDefaultSelected(SelectionEvent e)
				{
					handleAddRange();
				}
				
				// On OK the dialog's range is added unless an equal one, same address and length
				// text, is already listed; the viewer is reset from the list and the page
				// completes once at least one range exists.
				private void handleAddRange()
				{
					AddAddressRangeDialog dialog = new AddAddressRangeDialog(MemoryDumperMemoryBlockPage.this.parent.getShell());
					if (dialog.open() == Dialog.OK)
					{
						AddressRangeTableViewerData data = dialog.getData();
						// Equality compares both strings exactly, so adding "0x100"/"0x20" twice
						// keeps one row, but "0x100"/"32" is a separate row.
						if (!addressRanges.contains(data))
						{
							addressRanges.add(data);
						}
						// A new array is given to the viewer, so it never shares the backing list.
						addressRangeTableViewer.setInput(addressRanges.toArray(new AddressRangeTableViewerData[0]));
						setPageComplete(addressRanges.size() > 0);
					}
				}
			});
			
			removeRangeButton = new Button(buttonBarComposite, SWT.PUSH);
			removeRangeButton.setText(CCSDebugUIMessages.MemoryDumper_dialog_AddressTable_removeButton_label);
			// Nothing can be removed until a row is checked; the check and double-click listeners
			// enable it.
			removeRangeButton.setEnabled(false);
			removeRangeButton.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					handleRemoveRanges();
				}
				public void widgetDefaultSelected(SelectionEvent e)
				{
					handleRemoveRanges();
				}
				
				// Walks the viewer's current input, removes every checked entry from
				// addressRanges, then resets the viewer and page completion from what remains.
				private void handleRemoveRanges()
				{
					List<AddressRangeTableViewerData> removeList = new ArrayList<MemoryDumperMemoryBlockPage.AddressRangeTableViewerData>();
					AddressRangeTableViewerData[] inputList = (AddressRangeTableViewerData[])addressRangeTableViewer.getInput();
					for (AddressRangeTableViewerData input : inputList)
					{
						if (addressRangeTableViewer.getChecked(input))
						{
							// ArrayList.remove uses equals and removes the first matching entry,
							// which is the only one since add rejects duplicates.
							addressRanges.remove(input);
						}
					}

					addressRangeTableViewer.setInput(addressRanges.toArray(new AddressRangeTableViewerData[0]));
					setPageComplete(addressRanges.size() > 0);
				}
			});
		}
	}
	
	/**
	 * Creates the checkbox table used for COFF export ranges, with an address column and a length
	 * column each 35 'F' characters wide, and stores it in addressRangeTable as well as returning
	 * it.
	 */
	private Table createAddressRangeTable(Composite parent)
	{
		// SWT.CHECK gives each row a checkbox, which is what the remove button acts on rather than
		// the row selection.
		int style = SWT.CHECK | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
		
		addressRangeTable = new Table(parent, style);
		addressRangeTable.setLinesVisible(true);
		addressRangeTable.setHeaderVisible(true);
		
		TableColumn column1 = new TableColumn(addressRangeTable, SWT.CENTER, 0);
		GC gc = new GC(addressRangeTable);
		gc.setFont(addressRangeTable.getFont());
		int characterWidth = gc.getAdvanceWidth('F');
		gc.dispose();
		
		column1.setText(CCSDebugUIMessages.MemoryDumper_dialog_AddressTable_header1);
		column1.setWidth(characterWidth * 35);
		
		TableColumn column2 = new TableColumn(addressRangeTable, SWT.CENTER, 1);
		column2.setText(CCSDebugUIMessages.MemoryDumper_dialog_AddressTable_header2);
		column2.setWidth(characterWidth * 35);
		
		return addressRangeTable;
	}
	
	/**
	 * Wraps the table in a checkbox viewer whose content provider expects an
	 * AddressRangeTableViewerData array; checking a row or double-clicking it refreshes the remove
	 * button.
	 */
	private CheckboxTableViewer createAddressRangeTableViewer(Table table) 
	{
		CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);
		tableViewer.setUseHashlookup(true);

		tableViewer.setColumnProperties(addressRangeColumnNames);

		tableViewer.setContentProvider(new AddressRangeTableViewContentProvider());
		tableViewer.setLabelProvider(new AddressRangeTableViewLabelProvider());
		tableViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				Object data = event.getElement();
				if (data instanceof AddressRangeTableViewerData)
				{
					// Non-range elements are ignored, though the content provider supplies only
					// ranges.
					updateButtons();
				}
			}
		});
		tableViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection)
				{
					Object data = ((IStructuredSelection)selection).getFirstElement();
					if (data instanceof AddressRangeTableViewerData)
					{
						// Double-click toggles the row's checkbox; the remove button is refreshed
						// here directly because JFace does not notify check-state listeners for
						// programmatic setChecked.
						boolean isChecked = addressRangeTableViewer.getChecked(data);
						addressRangeTableViewer.setChecked(data, !isChecked);
						updateButtons();
					}
				}
			}
		});
		
		return tableViewer;
	}
	
	/**
	 * Requires the COFF export controls to exist, because both the button and the viewer are used
	 * without null checks.
	 */
	private void updateButtons()
	{
		removeRangeButton.setEnabled(addressRangeTableViewer.getCheckedElements().length > 0);
	}

	/**
	 * Adds a page label and read-only combo listing every memory page, with the first selected;
	 * single-page targets get nothing and pageText stays null.
	 */
	private void createMemoryPageControls(Composite parent, String[] memoryPageNames)
	{
		if (memoryPageNames == null || memoryPageNames.length <= 1)
		{
			// Memory page does not apply on single-page architectures
			return;
		}

		Label pageLabel = new Label(parent, SWT.NONE);
		pageLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_MemoryPage);

		pageText = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		pageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		for (int i = 0; i < memoryPageNames.length; i++)
		{
			pageText.add(memoryPageNames[i]);
		}

		// The first page is the default until restoreWidgetValues or setDefaults sets a saved or
		// header page.
		pageText.select(0);

		// The page combo box adjusts the file format names to reflect word size
		pageText.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				
			}

			// On a page change, refills the format combo with the new page's types, keeping the
			// old choice when the page supports it, fixes the TI_DATA format label if needed, and
			// recomputes the length from the file size when bytesText is disabled.
			public void widgetSelected(SelectionEvent e)
			{
				IAdaptable debugContext = getDebugContext();
				int pageNumber = DebugUIUtils.getMemoryPageNumber(debugContext, pageText.getText());
				// Update file format list
				if (fileFormatText != null && (pageNumber < supportedTypes.length))
				{
					String format = fileFormatText.getText();
					// COFF and RAW entries are left alone here; update strips them from the combo.
					if (format.equals(FileFormatType.COFF.getFormatName()) || format.equals(FileFormatType.RAW.getFormatName()))
					{
						// Do nothing
                    }
					else
					{
						// Update the available file formats
						String currentSelection = fileFormatText.getText();
						// removeAll and the adds below fire the format combo's modify listener, so
						// the size labels switch to memory words.
						fileFormatText.removeAll();
	
						for (int i = 0; i < supportedTypes[pageNumber].size(); i++)
						{
							fileFormatText.add(supportedTypes[pageNumber].get(i).DisplayString);
						}
	
						// Try to preserve the current selection
						if (getSupportedType(pageNumber, currentSelection) != null)
						{
							fileFormatText.setText(currentSelection);
						}
						else
						{
							fileFormatText.select(0);
						}
					}
				}
				else if (fileFormatTextNotEditable != null && getWizard().getFileType().equals(SupportedFileFormatType.TI_DATA) && (pageNumber < supportedTypes.length))
				{
					// A fixed TI_DATA label whose type is not on the new page is replaced by that
					// page's first type.
					String currentSelection = fileFormatTextNotEditable.getText();
					if (getSupportedType(pageNumber, currentSelection) == null)
					{
						fileFormatTextNotEditable.setText(supportedTypes[pageNumber].get(0).DisplayString);
                    }
				}
				// Update the range text to account for the page selection
				int wordSize = DebugUIUtils.getWordSize(debugContext, pageNumber);

				String filePath = getWizard().getFileName();
				// Only a valid path if the target range if is not enabled.  
				if (filePath != null && filePath.trim().length() > 0 && bytesText != null && !bytesText.isEnabled())
				{
					// Length in words as hex; a 1024-byte file with word size 4 gives "0x100".
					// Only applies when bytesText is disabled, which happens for TI_RAW import.
					String length = "0x" + Long.toHexString(new File(filePath).length() / wordSize); //$NON-NLS-1$

					bytesText.setText(length);
				}
			}
		});
	}

	/*
	 * Imports need to enter the length to read
	 */
	private void createSizeControlsForImport(Composite parent)
	{
		bytesText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		bytesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bytesText.addModifyListener(modifyListener);
		// Create the label for the data block size controls
		byteInfoLabel = new Label(parent, SWT.SHADOW_IN);

		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		byteInfoLabel.setLayoutData(gridData);
		byteInfoLabel.setText(MessageFormat.format(
                CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressableUnit}));
	}

	/*
	 * Exports can either specify a length or a 2D range
	 */
	private void createSizeControlsForExport(Composite parent)
	{
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		bytesLabel.setLayoutData(gridData);

		Composite byteComposite = new Composite(parent, SWT.NONE);
		GridData newGridData = new GridData();
		newGridData.horizontalIndent = 0;
		newGridData.horizontalSpan = 2;
		FormLayout formLayout = new FormLayout();
		formLayout.spacing = 5;
		formLayout.marginWidth = 10;
		formLayout.marginHeight = 5;
		FormData formData = new FormData();
		formData.top = new FormAttachment(bytesLabel);

		
		byteComposite.setLayout(formLayout);
		byteComposite.setLayoutData(newGridData);

		// Create the radio button for the data block size controls
		specifyLengthToReadRadioButton = new Button(byteComposite, SWT.RADIO);
		specifyLengthToReadRadioButton.setText(MessageFormat.format(
                CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, 
                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressableUnit}));
		formData = new FormData();
		formData.top = new FormAttachment(byteComposite);
		specifyLengthToReadRadioButton.setLayoutData(formData);
		// Only widgetSelected matters for radio buttons; each change re-syncs which composite is
		// enabled.
		specifyLengthToReadRadioButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e)
			{
				updateDataBlockSizeControls();
			}
			
			public void widgetDefaultSelected(SelectionEvent e)
			{	
			}
		});
		
		// Holds only bytesText, so updateDataBlockSizeControls can enable or disable the length
		// input as a group.
		dataBlockSizeComposite = new Composite(byteComposite, SWT.NONE);
		FormLayout formLayout2 = new FormLayout();
		formLayout2.spacing = 5;
		formLayout2.marginWidth = 18;
		formLayout.marginHeight = 5;
		
		dataBlockSizeComposite.setLayout(formLayout2);
		formData = new FormData();
		formData.top = new FormAttachment(specifyLengthToReadRadioButton);
		dataBlockSizeComposite.setLayoutData(formData);
		
		// Create the controls for the data block size controls
		bytesText = new Text(dataBlockSizeComposite, SWT.SINGLE | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(specifyLengthToReadRadioButton, 0, SWT.CENTER);
		formData.width = 100;
		bytesText.setLayoutData(formData);
		bytesText.addModifyListener(modifyListener);

		
		// Create the radio button for the 2d data block controls
		specifyDataBlockDimensionRadioButton = new Button(byteComposite, SWT.RADIO);
		specifyDataBlockDimensionRadioButton.setText(MessageFormat.format(
				    CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel, 
		            new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressableUnit}));
		formData = new FormData();
		formData.top = new FormAttachment(dataBlockSizeComposite);
		specifyDataBlockDimensionRadioButton.setLayoutData(formData);
		specifyDataBlockDimensionRadioButton.addSelectionListener(new SelectionListener()
		{
			
            public void widgetSelected(SelectionEvent e)
            {
                updateDataBlockSizeControls();
            }
            
			public void widgetDefaultSelected(SelectionEvent e)
            {
                
            }
		});
		
		// Holds the row and column labels and texts, enabled as a group by the dimension radio
		// button.
		dataBlockDimensionComposite = new Composite(byteComposite, SWT.NONE);
		FormLayout formLayout1 = new FormLayout();
		formLayout1.spacing = 5;
		formLayout1.marginWidth = 17;
		formLayout.marginHeight = 9;
		
		dataBlockDimensionComposite.setLayout(formLayout1);
		formData = new FormData();
		formData.top = new FormAttachment(specifyDataBlockDimensionRadioButton);
		
		dataBlockDimensionComposite.setLayoutData(formData);
		
		// Create the controls for the 2d data block controls
		Label rowCountLabel = new Label(dataBlockDimensionComposite, SWT.NONE);
		rowCountLabel.setText(CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionRowLabel);
		
		formData = new FormData();
		formData.top = new FormAttachment(dataBlockDimensionComposite);
		rowCountLabel.setLayoutData(formData);

		// Create the row count text box
		rowCountText = new Text(dataBlockDimensionComposite, SWT.SINGLE | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(dataBlockDimensionComposite);
	    // Row text sits right of its label, and the column label and text follow on the same line.
	    formData.left = new FormAttachment(rowCountLabel);
		formData.width = 50;
        rowCountText.setLayoutData(formData);
        rowCountText.addModifyListener(modifyListener);
		
		Label columnCountLabel = new Label(dataBlockDimensionComposite, SWT.NONE);
		columnCountLabel.setText(CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionColumnLabel);

		formData = new FormData();
		formData.top = new FormAttachment(specifyDataBlockDimensionRadioButton);
		formData.left = new FormAttachment(rowCountText);
		columnCountLabel.setLayoutData(formData);

		// Create the column count text box
		columnCountText = new Text(dataBlockDimensionComposite, SWT.SINGLE | SWT.BORDER);
        formData = new FormData();
        formData.top = new FormAttachment(specifyDataBlockDimensionRadioButton);
        formData.left = new FormAttachment(columnCountLabel);
        formData.width = 50;
        columnCountText.setLayoutData(formData);
        columnCountText.addModifyListener(modifyListener);

		// Default to using the data block size
		specifyLengthToReadRadioButton.setSelection(true);
	      
		// Disables the row and column fields now that length mode is selected.
		updateDataBlockSizeControls();
	}

	/**
	 * Enables the children of each composite according to its radio button, so only the chosen
	 * mode's fields accept input. Returns at once when the radio buttons do not exist, as in
	 * import, Binary and Coff layouts.
	 */
	private void updateDataBlockSizeControls()
	{
		if ((specifyDataBlockDimensionRadioButton == null) || 
				(specifyLengthToReadRadioButton == null) )
		{
			return;
		}
		
		boolean dataBlockDimensionEnabled = specifyDataBlockDimensionRadioButton.getSelection();
		boolean dataLengthEnabled = specifyLengthToReadRadioButton.getSelection();
		
		for (Control child: dataBlockDimensionComposite.getChildren())
		{
			child.setEnabled(dataBlockDimensionEnabled);
		}

		for (Control child: dataBlockSizeComposite.getChildren())
		{
			child.setEnabled(dataLengthEnabled);
		}
		
	}
	
	// Retrieve the string entered in the column count text box and return 
	// as a BigInteger.  Nothing fancy is done to check if the string is actually a number.
	public BigInteger getColumnCount()
	{
		// A "0x" prefix selects base 16 for the rest, otherwise base 10: "0x1F" gives 31 and "12"
		// gives 12. Empty or non-numeric text throws NumberFormatException, and "0X1F" goes to
		// base 10 and throws too.
		String text = columnCountText.getText();
		boolean hex = text.startsWith("0x"); //$NON-NLS-1$
		BigInteger count = new BigInteger(hex ? text.substring(2) : text, hex ? 16 : 10);
		
		return count;
	}
	
	// Retrieve the string entered in the row count text box and return 
	// as a BigInteger.  Nothing fancy is done to check if the string is actually a number.
    public BigInteger getRowCount() throws Exception
    {
        // Same parsing as getColumnCount applied to the row field; "0x10" gives 16 and "7" gives
        // 7.
        String text = rowCountText.getText();
        boolean hex = text.startsWith("0x"); //$NON-NLS-1$
        BigInteger count = new BigInteger(hex ? text.substring(2) : text, hex ? 16 : 10);
        
        return count;
    }
	
	/**
	 * Brings the widgets in line with the wizard's file type. With forceReset, a changed type
	 * rebuilds the page and setDefaults refills it; then labels, visibility and word-versus-unit
	 * mode are set by format and page completion is recomputed. Returns false only when
	 * setDefaults fails.
	 */
	@Override
	public boolean update(boolean forceReset)
	{
		// Update the widgets based on the type of file selected.  This page is in charge
		// of updating the other widgets on the page based on the file type.  This is the
		// reason why this page overrides the update method.
	    
	    SupportedFileFormatType fileFormat = getWizard().getFileType();
	    
	    // Without forceReset the widgets already built are reused even if the type differs.
	    if (forceReset)
	    {
    	    // Flush old values when user changes the file type and not reselects the same file
    	    if (!fileFormat.equals(currentFileFormat))
    	    {
        	    switch(fileFormat)
        	    {
        	    case TI_DATA:
        	        // Disposing first nulls every widget field, so the builder starts from a clean
        	        // state and old widgets cannot be reached.
        	        disposeControls((Composite)this.getControl());
                    createControlsForTILegacyFormat((Composite)this.getControl());
                    ((Composite)this.getControl()).layout(true, true);
        	        break;
        	    case TI_RAW:
        	        disposeControls((Composite)this.getControl());
                    createControlsForTILegacyFormat((Composite)this.getControl());
                    ((Composite)this.getControl()).layout(true, true);
        	        break;
        	    case Binary:
        	        disposeControls((Composite)this.getControl());
                    createControlsForBinaryFormat((Composite)this.getControl());
                    ((Composite)this.getControl()).layout(true, true);
        	        break;
        	    case Coff:
        	        disposeControls((Composite)this.getControl());
        	        createControlsForCoffFormat((Composite)this.getControl());
        	        ((Composite)this.getControl()).layout(true, true);
        	        break;
        	    case ELF:
        	    case HEX:
        	        // ELF and HEX return at once without rebuilding, resetting defaults or
        	        // recording the type, so the previous controls remain.
        	        return true;
        	    default:
        	        break;
        	    }
    	    }
    	    
            // The file type is recorded first, because the controls above were already rebuilt
            // for it. When the defaults cannot be read from the file header, update stops and
            // returns false.
            currentFileFormat = fileFormat;
            // A header that cannot be parsed stops the update here, after an error dialog from
            // setDefaults.
            if (!setDefaults()) return false;
	    }
	    
	    // The file type is recorded so the next forced update compares against the type whose
	    // controls are actually shown.
	    currentFileFormat = fileFormat;
	    
        // Needed only by the TI_DATA import branch, which reads the header from this path.
        String filePath = getWizard().getFileName();
        
        if (bytesText != null)
        {
            // Re-enabled on each update; only the TI_RAW import branch below disables it again.
            bytesText.setEnabled(true);
        }

        // Hide the swap and type size widgets
        if (swapCheckbox != null)
        {
            swapCheckbox.setVisible(false);
        }
        
        if (typeSizeText != null)
        {
            typeSizeText.setVisible(false);
        }
        
        if (typeSizeLabel != null)
        {
            typeSizeLabel.setVisible(false);
        }

		// Coff has no format, word or size widgets to adjust, so it goes straight to the
		// completion rules.
		if( ! fileFormat.equals(SupportedFileFormatType.Coff) )
		{
			if (fileFormat.equals(SupportedFileFormatType.TI_DATA))
			{
				// TI_DATA export with a format combo; import and fixed-label cases use the branch
				// below.
				if( fileFormatText != null )
				{
					// Update available types
					String format = fileFormatText.getText();
					// A combo showing a COFF or RAW name is refilled with the current page's data
					// types, since those names are not data types.
					if (format.equals(FileFormatType.COFF.getFormatName()) || format.equals(FileFormatType.RAW.getFormatName()))
					{
						int pageNumber = (pageText == null) ? 0 : DebugUIUtils.getMemoryPageNumber(getDebugContext(), pageText.getText());
		
						// Pages beyond supportedTypes leave the combo as it is.
						if (pageNumber < supportedTypes.length)
						{
							// Update the available file formats
							String currentSelection = fileFormatText.getText();
							fileFormatText.removeAll();
		
							for (int i = 0; i < supportedTypes[pageNumber].size(); i++)
							{
								fileFormatText.add(supportedTypes[pageNumber].get(i).DisplayString);
							}
		
							// Try to preserve the current selection
							if (supportedTypes[pageNumber].contains(currentSelection))
							{
								fileFormatText.setText(currentSelection);
							}
							else
							{
								fileFormatText.select(0);
							}
						}
						// Re-read because the refill may have changed the selection.
						format = fileFormatText.getText();
                    }
					// With nothing selected, the first entry is chosen so a format is always
					// shown.
					if (format.isEmpty()) {
						fileFormatText.select(0);
						format = fileFormatText.getText();
                    }
					// Any COFF or RAW entries still listed are removed so only data types can be
					// chosen for TI_DATA.
					int itemIndex = fileFormatText.indexOf(FileFormatType.COFF.getFormatName());
					if (itemIndex != -1)
					{
						fileFormatText.remove(itemIndex);
					}
					itemIndex = fileFormatText.indexOf(FileFormatType.RAW.getFormatName());
					if (itemIndex != -1)
					{
						fileFormatText.remove(itemIndex);
					}
					
					// TI_DATA export counts sizes in memory words, so every size label says so and
					// useMenoryWords is set.
					if (byteInfoLabel != null)
					{
						byteInfoLabel.setText(MessageFormat.format(
                                    CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
                                    new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
					}
			        if (specifyLengthToReadRadioButton != null)
			        {
			            specifyLengthToReadRadioButton.setText(MessageFormat.format(
                                    CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, 
                                    new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
			        }
			        if (specifyDataBlockDimensionRadioButton != null)
			        {
			            specifyDataBlockDimensionRadioButton.setText(MessageFormat.format(
                                    CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel, 
                                    new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
			        }
					// evaluateSize will scale counts by word size over addressable size.
					useMenoryWords = true;
				}
				else if(fileFormatTextNotEditable != null)
				{
				    // Stays null on export, which leads to the memory-word branch below.
				    FileHeaderInfo fileHeader = null;
				    // On import the header decides the shown format and the new-format flag; with
				    // no usable header the label shows page 0's first data type.
				    if (getWizard().getOperation() == 1)
				    {
				        // IMPORT
		                fileHeader = getFileHeader(filePath);
		                if (fileHeader != null && fileHeader.formatName != null)
		                {
		                    fileFormatTextNotEditable.setText(fileHeader.formatName);
		                    newFormat = fileHeader.newFormat;
		                }
		                else if (supportedTypes[0].size() > 0)
		                {
		                    fileFormatTextNotEditable.setText(supportedTypes[0].get(0).DisplayString);
		                }
		                
		                // Redraw shows the new label text at once.
		                fileFormatTextNotEditable.redraw();
				    }
					
					// Only a header whose format is the addressable-unit type switches the labels
					// to addressable units and clears useMenoryWords; any other format, or no
					// header, counts in memory words.
					if (fileHeader != null && fileHeader.formatName != null && 
							fileHeader.formatName.equals(FileFormatType.ADDRESS_UNIT.getFormatName()))
					{
						if (byteInfoLabel != null)
						{
							byteInfoLabel.setText(MessageFormat.format(
		                                    CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
		                                    new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressableUnit}));
						}
				        if (specifyLengthToReadRadioButton != null)
				        {
				            specifyLengthToReadRadioButton.setText(MessageFormat.format(
		                                    CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, 
		                                    new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressableUnit}));
				        }
				        if (specifyDataBlockDimensionRadioButton != null)
				        {
				            specifyDataBlockDimensionRadioButton.setText(MessageFormat.format(
		                                    CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel, 
		                                    new String[] {CCSDebugUIMessages.MemoryDumper_dialog_AddressableUnit}));
				        }
						useMenoryWords = false;
					}
					else
					{
						if (byteInfoLabel != null)
						{
    						byteInfoLabel.setText(MessageFormat.format(
                                        CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
                                        new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
						}
				        if (specifyLengthToReadRadioButton != null)
				        {
				            specifyLengthToReadRadioButton.setText(MessageFormat.format(
                                        CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, 
                                        new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
				        }
				        if (specifyDataBlockDimensionRadioButton != null)
				        {
				            specifyDataBlockDimensionRadioButton.setText(MessageFormat.format(
                                        CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel, 
                                        new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
				        }
						useMenoryWords = true;
					}
				}
			}
			else if (fileFormat.equals(SupportedFileFormatType.TI_RAW))
			{
				// Set up fields for TI RAW
				swapCheckbox.setVisible(true);
				// TI_RAW shows the swap and type size controls and the fixed RAW format name.
				typeSizeText.setVisible(true);
				typeSizeLabel.setVisible(true);
				fileFormatTextNotEditable.setText(FileFormatType.RAW.getFormatName());
				fileFormatTextNotEditable.redraw();
				
				if (getWizard().getOperation() == 1)
				{
					// On import the length comes from the file size in setDefaults, so the field
					// is locked; the completion rules accept it while disabled.
					bytesText.setEnabled(false);
				}
				// Raw data is counted in memory words like TI_DATA.
				if (byteInfoLabel != null)
				{
					byteInfoLabel.setText(MessageFormat.format(
                                CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
                                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
				}
		        if (specifyLengthToReadRadioButton != null)
		        {
		            specifyLengthToReadRadioButton.setText(MessageFormat.format(
                                CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, 
                                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
		        }
		        if (specifyDataBlockDimensionRadioButton != null)
		        {
		            specifyDataBlockDimensionRadioButton.setText(MessageFormat.format(
                                CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel, 
                                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
		        }
				useMenoryWords = true;
			}
			else
			{
				// Other formats reaching here, such as Binary, count in memory words.
				if (byteInfoLabel != null)
				{
					byteInfoLabel.setText(MessageFormat.format(
                                CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel, 
                                new String[] {CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords}));
				}
				useMenoryWords = true;
            }
		}
		
		// Re-syncs the enabled state of the length and dimension fields after any rebuild or
		// restore.
		updateDataBlockSizeControls();

		// Coff import needs a start address; Coff export needs at least one range in the table.
		if( fileFormat.equals(SupportedFileFormatType.Coff) )
		{
			if (getWizard().getOperation() == 1)
			{
				setPageComplete(locationText.getText().length() > 0);
			}
			else
			{
				setPageComplete(((AddressRangeTableViewerData[])addressRangeTableViewer.getInput()).length > 0);
            }
		}

		else if( fileFormat.equals(SupportedFileFormatType.Binary) )
		{
        	// Binary needs only a start address here; its length is checked in hasValidData.
        	setPageComplete((locationText != null) && (locationText.getText().length() > 0));
		}

		else if( (specifyLengthToReadRadioButton != null) && (specifyDataBlockDimensionRadioButton != null))
		{
			// With radio buttons present, the page completes when the selected mode's fields and
			// the address are filled; if neither holds, no call is made here and the completion
			// state set earlier stands.
			if (specifyLengthToReadRadioButton.getSelection() &&
					bytesText.getText().length() > 0 && 
					locationText.getText().length() > 0 )
        	{
    			setPageComplete(true);
        	}
        	else if (specifyDataBlockDimensionRadioButton.getSelection() &&
    				rowCountText.getText().length() > 0 &&
    				columnCountText.getText().length() > 0 &&
    				locationText.getText().length() > 0 )
        	{	
    			setPageComplete(true);
        	}
		}
		else if( (bytesText != null) && ((bytesText.isEnabled() == false) || bytesText.getText().length() > 0) &&
				(locationText != null) && (locationText.getText().length() > 0) )
		{
			// TI legacy import: the length may be empty only when its field is disabled, as for
			// TI_RAW.
			setPageComplete(true);
		}
		else
		{
			// Reached when bytesText or locationText is missing or empty outside the cases above.
			setPageComplete(false);
		}
		
		// True even when completion is false; only a failed forced setDefaults returns false.
		return true;
	}
	
	/**
	 * Resets visibility, restores saved settings, then for header-based formats overwrites page,
	 * address and length from the file. Returns false after showing an error when the header is
	 * malformed or unreadable; a missing file leaves the restored values and returns true.
	 */
	private boolean setDefaults()
	{
		boolean success = true;
	    boolean isCoff = false;
	    boolean isDat = false;
        // The wizard's option decides whether header data is used; the block below may override it
        // by file type.
        boolean preFillInfo = getWizard().getUseFileHeaderOption();

        // Set up the starting point.
        String filePath = getWizard().getFileName();
        SupportedFileFormatType fileFormat = getWizard().getFileType();
        
        // Reset the fields
        
        if (bytesText != null)
        {
            bytesText.setEnabled(true);
        }

        // Hide the swap and type size widgets
        if (swapCheckbox != null)
        {
            swapCheckbox.setVisible(false);
        }
        
        if (typeSizeText != null)
        {
            typeSizeText.setVisible(false);
        }
        
        if (typeSizeLabel != null)
        {
            typeSizeLabel.setVisible(false);
        }

	    // With a file chosen, Coff and TI_DATA keep the wizard's option, while every other type
	    // uses header filling for import only.
	    if (filePath != null && filePath.trim().length() > 0)
	    {
	        if (fileFormat.equals(SupportedFileFormatType.Coff))
	        {
	            isCoff = true;
	        }
	        else if (fileFormat.equals(SupportedFileFormatType.TI_DATA))
	        {
	            isDat = true;
	        }
	        else
	        {
	            preFillInfo = getWizard().getOperation() == 1;
	        }
	    }

		//
		// retrieve the last-used parameters from the dialog setting store
		//
		
		restoreWidgetValues();

		// Header values are applied after restoreWidgetValues, so values from the file take
		// precedence over the saved ones.
		if (preFillInfo) // Fill in fields with header information?
        {
            // Look it up in the file header if it exists...
            FileInputStream fis = null;
            
            try
            {

                String address = null;
                String length = null;
                // Page stays at the combo's page unless a TI_DATA header supplies one.
                int page = 0;
                
                if (pageText != null)
                {
                	page = DebugUIUtils.getMemoryPageNumber(getDebugContext(), pageText.getText());
                }
                
                // Opened for every type, so a missing file lands in the silent
                // FileNotFoundException catch even for Coff.
                fis = new FileInputStream(filePath);

                // Coff reads nothing here: address and length stay null and only the page combo is
                // re-set.
                if (!isCoff)
                {
                    if (isDat)
                    {
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        // This reads the same text header as getFileHeader, with the same field
                        // positions. An empty file, or a first line with fewer than five
                        // space-separated fields, is reported as an invalid header.
                        String line = br.readLine();
                        // Fields are space separated: [0] magic, [2] address, [3] page, [4]
                        // length, all hex without prefix. Example "1651 1 8000 0 100" gives
                        // address "0x8000", page 0 and length "0x100".
                        String[] param = (line == null) ? new String[0] : line.split(" ");  //$NON-NLS-1$
                        String magicNum = (param.length > 0) ? param[0] : ""; //$NON-NLS-1$
                        
                        if (param.length < 5 || !magicNum.equals(FIO_MAGIC_NUM))
                        {
                            throw new IOException(
                                    MessageFormat.format(
                                            CCSDebugUIMessages.MemoryDumper_dialog_invalidHeaderError,
                                            new String[] { filePath })); 
                        }
                        address = "0x" + param[2]; //$NON-NLS-1$
                        // The decoded value is discarded; the call only validates the text,
                        // throwing NumberFormatException to the catch below.
                        Long.decode(address).intValue();
                        // Page is parsed as hex and selects the page name below.
                        page = Integer.decode("0x" + param[3]); //$NON-NLS-1$
                        length = "0x" + param[4]; //$NON-NLS-1$
                        // Validates the length text the same way.
                        Long.decode(length).longValue();
                    }
                    else if (fileFormat.equals(SupportedFileFormatType.TI_RAW))
                    {
                    	// Raw length is the file size in words of the current page: a 4096-byte
                    	// file with word size 2 gives "0x800".
                    	int wordSize = DebugUIUtils.getWordSize(getDebugContext(), page);
                		length = "0x" + Long.toHexString(new File(filePath).length() / wordSize); //$NON-NLS-1$
                    }
                }

                // set the fields according to what's in the file
                
                if ((pageText != null) && (page >= 0))
                {
                    // The page combo follows the header's page, turned back into a name.
                    pageText.setText(DebugUIUtils.getMemoryPageName(getDebugContext(), page));
                }
                
                if (locationText != null)
                {
                    if (address != null)
                    {
                        // Address is only replaced when the header supplied one, which happens
                        // only for TI_DATA.
                        locationText.setText(address);
                    }
                }
                
                if (bytesText != null)
                {
                    if (length != null)
                    {
                        // Length is replaced for TI_DATA from the header and for TI_RAW from the
                        // file size.
                        bytesText.setText(length );
                    }
                }
            }
            catch (FileNotFoundException e1)
            {
                // Nothing to set.
            }
            catch (NumberFormatException e2)
            {
                // A malformed number shows its message and makes the method, and a forced update,
                // return false.
                success = false;
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                        e2.getMessage());
            }
            catch (IOException e3)
            {
                // The invalid-header IOException thrown above ends up here with the same effect.
                success = false;
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                        e3.getMessage());
            }
            finally
            {
                // Closing the stream releases the file even though the readers built on it are not
                // closed separately.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

		// Enable the appropriate target widgets depending on the current operation
		updateDataBlockSizeControls();

		// True unless the header parse failed.
		return success;
	}
	
	/**
	 * Saves the field values in the dialog settings.
	 */
	@Override
	public boolean saveWidgetValues()
	{
		// Writes each value whose widget exists in the current layout; keys for absent widgets
		// keep their earlier stored values.
		IDialogSettings settings = getDialogSettings();
		
		if (settings != null)
		{
			// Save the file format name
			if (fileFormatText != null)
			{
				// Both index and text are stored; restoreWidgetValues selects by the text.
				settings.put(STORE_FILE_FORMAT_NAME_ID, fileFormatText.getSelectionIndex());
				settings.put(STORE_FILE_FORMAT_TYPE_ID, fileFormatText.getText());
			}
			else if (fileFormatTextNotEditable != null)
			{
				// A fixed label is saved only for TI_DATA, where it names a data type.
				if(getWizard().getFileType().equals(SupportedFileFormatType.TI_DATA))
				{
					settings.put(STORE_FILE_FORMAT_TYPE_ID, fileFormatTextNotEditable.getText());
				}
			}
			
			// Save the location
			if (locationText != null)
			{
				String expression = locationText.getText().trim();
				settings.put(STORE_ADDRESS_EXPRESSION_ID, expression);
				// The evaluated addresses come from the last hasValidData run and are empty if
				// validation has not run.
				settings.put(STORE_ADDRESS_VALUE_ID, locationValueAsString.toArray(new String[0]));
			}
			else if(addressRangeTable != null)
			{
				// COFF export saves the table as parallel address and length arrays plus the
				// evaluated address and size lists.
				AddressRangeTableViewerData[] input = (AddressRangeTableViewerData[])addressRangeTableViewer.getInput();
				ArrayList<String> addressList = new ArrayList<String>();
				ArrayList<String> lengthList = new ArrayList<String>();

				for (AddressRangeTableViewerData data : input)
				{
					addressList.add(data.address);
					lengthList.add(data.length);
				}
				settings.put(STORE_ADDRESS_RANGE_EXPRESSION_ID, addressList.toArray(new String[0]));
				settings.put(STORE_ADDRESS_VALUE_ID, locationValueAsString.toArray(new String[0]));
				settings.put(STORE_ADDRESS_RANGE_LENGTH_ID, lengthList.toArray(new String[0]));
				settings.put(STORE_SIZE_VALUE_ID, sizeValueAsString.toArray(new String[0]));
			}
			
			if (bytesText != null)
			{
				String sizeString = bytesText.getText();
				// The raw text is saved so restore shows exactly what was typed.
				settings.put(STORE_SIZE_STRING_ID, sizeString);
				
				try
				{
					// Evaluated sizes from the last hasValidData run.
					settings.put(STORE_SIZE_VALUE_ID, sizeValueAsString.toArray(new String[0]));
				}
				catch (Exception e)
				{
				}
			}

			String page = ""; //$NON-NLS-1$
			if (pageText != null)
			{
				page = pageText.getText();
			}
			settings.put(STORE_PAGE_ID, page);

			if (swapCheckbox != null)
			{
			    // Swap is saved only where the checkbox was built, which is the TI legacy layout.
			    settings.put(STORE_SWAP_ID, swapCheckbox.getSelection());
			}
			
			if (typeSizeText != null)
			{
			    // The index is what restore selects; the value from getTypeSize is saved beside
			    // it.
			    settings.put(STORE_TYPE_SIZE_ID, typeSizeText.getSelectionIndex());
			    settings.put(STORE_TYPE_SIZE_VALUE_ID, getTypeSize(typeSizeText.getText()));
			}
			
			boolean appendValue = false;
			if (appendCheckbox != null)
			{
				appendValue = appendCheckbox.getSelection();
			}
			// Written on every save, so a layout without the checkbox always records false.
			settings.put(STORE_APPEND_ID, appendValue);

			// Save the data size and dimension
			if (specifyDataBlockDimensionRadioButton != null)
			{
			    // Both radio states are saved from the same moment, so restore sets them back
			    // consistently.
			    settings.put(STORE_SPECIFY_DATA_DIMENSION_SIZE_ID, specifyDataBlockDimensionRadioButton.getSelection());
			}
			
			if (specifyLengthToReadRadioButton != null)
			{
			    settings.put(STORE_SPECIFY_DATA_BLOCK_SIZE_ID, specifyLengthToReadRadioButton.getSelection());
			}
			
			if (rowCountText != null)
			{
			    // Row and column text are saved as typed, not evaluated.
			    settings.put(STORE_ROW_COUNT_ID, rowCountText.getText());
			}
			
			if (columnCountText != null)
			{
			    settings.put(STORE_COLUMN_COUNT_ID, columnCountText.getText());
			}
		}
		
		// Saving never reports failure.
		return true;
	}
	
	/**
	 * Restores the field values recorded in the dialog settings--if any.
	 */
	@Override
	public void restoreWidgetValues()
	{
		// Puts saved values back into whichever widgets exist, skipping keys never stored. Runs
		// inside setDefaults before header values are applied.
		IDialogSettings settings = getDialogSettings();

		if (settings != null)
		{
			// Retrieve the expression
			if (locationText != null)
			{
				String location = settings.get(STORE_ADDRESS_EXPRESSION_ID);
				if (location != null)
				{
					// Saved address text replaces the field unless no address was ever saved.
					locationText.setText(location);
				}
			}

			// Retrieve the size
			if (bytesText != null)
			{
				String size = settings.get(STORE_SIZE_STRING_ID);
				if (size != null)
				{
					bytesText.setText(size);
				}
			}
			
			// Retrieve the address table
			if(addressRangeTable != null)
			{
				// Address and length arrays are read as a pair; the length array must be at least
				// as long as the address array, which saveWidgetValues guarantees by writing both
				// from the same rows.
				String[] addressList = settings.getArray(STORE_ADDRESS_RANGE_EXPRESSION_ID);
				String[] lengthList = settings.getArray(STORE_ADDRESS_RANGE_LENGTH_ID);
				
				if (addressList != null && addressList.length > 0)
				{
					// The list is cleared only when saved ranges exist, so with none saved the
					// current ranges stay.
					addressRanges.clear();
				
					for (int i = 0; i < addressList.length; i++)
					{
						addressRanges.add(new AddressRangeTableViewerData(addressList[i], lengthList[i]));
					}
					addressRangeTableViewer.setInput(addressRanges.toArray(new AddressRangeTableViewerData[0]));
				}
			}

			// Retrieve the page
			if (pageText != null)
			{
				if (settings.get(STORE_PAGE_ID) != null)
				{
					// The saved page name is restored first so the format list below matches that
					// page.
					pageText.setText(settings.get(STORE_PAGE_ID));

					int pageNumber = DebugUIUtils.getMemoryPageNumber(getDebugContext(), pageText.getText());

					if (fileFormatText != null && (pageNumber < supportedTypes.length))
					{
						// The refill fires the format combo's modify listener, switching size
						// labels to memory words.
						fileFormatText.removeAll();

						for (int i = 0; i < supportedTypes[pageNumber].size(); i++)
						{
							fileFormatText.add(supportedTypes[pageNumber].get(i).DisplayString);
						}
					}
				}
			}

			// Retrieve the file format
			if (fileFormatText != null)
			{
				if(settings.get(STORE_FILE_FORMAT_TYPE_ID) != null)
				{
					// Selects the saved format by name on the refilled list, or the first entry
					// when this page lacks it.
					int selection = fileFormatText.indexOf(settings.get(STORE_FILE_FORMAT_TYPE_ID));
					if (selection >= 0)
					{
						fileFormatText.select(selection);
					}
					else
					{
						fileFormatText.select(0);
					}
				}
			}

			// Swap
			if (swapCheckbox != null)
			{
			    if(settings.get(STORE_SWAP_ID) != null)
			    {
			    	// Only applied when a value was saved, so the default unchecked state
			    	// otherwise remains.
			    	swapCheckbox.setSelection(settings.getBoolean(STORE_SWAP_ID));
			    }
			}

			// Type size
			if (typeSizeText != null)
			{
			    if(settings.get(STORE_TYPE_SIZE_ID) != null)
			    {
			    	// Restores the saved index into the TypeSize list.
			    	typeSizeText.select(settings.getInt(STORE_TYPE_SIZE_ID));
			    }
			}

			// Append
			if (appendCheckbox != null)
			{
				// Read whenever the checkbox exists; a missing key gives the settings' default
				// boolean.
				appendCheckbox.setSelection(settings.getBoolean(STORE_APPEND_ID));
			}
		}

		// Data size radio buttons
		if (specifyDataBlockDimensionRadioButton != null)
		{
		    // The radio buttons are restored outside the block above, so they need their own null
		    // check on settings.
		    if(settings != null && settings.get(STORE_SPECIFY_DATA_DIMENSION_SIZE_ID) != null)
		    {
		    	specifyDataBlockDimensionRadioButton.setSelection(settings.getBoolean(STORE_SPECIFY_DATA_DIMENSION_SIZE_ID));
		    }
		}
		
		if (specifyLengthToReadRadioButton != null)
		{
		    if(settings != null && settings.get(STORE_SPECIFY_DATA_BLOCK_SIZE_ID) != null)
		    {
		    	// setSelection from code does not clear the sibling radio, so both are restored
		    	// from their saved values, which were saved together and are complementary.
		    	specifyLengthToReadRadioButton.setSelection(settings.getBoolean(STORE_SPECIFY_DATA_BLOCK_SIZE_ID));
		    }
		}

		// Row Count value
		if (rowCountText != null)
		{
		    if(settings != null && settings.get(STORE_ROW_COUNT_ID) != null)
		    {
		    	// Row text returns as typed; it is only evaluated when validating.
		    	rowCountText.setText(settings.get(STORE_ROW_COUNT_ID));
		    }
		}
		
		// Column Count value
		if (columnCountText != null)
		{
		    if(settings != null && settings.get(STORE_COLUMN_COUNT_ID) != null)
		    {
		    	// Column text returns as typed, like the row text.
		    	columnCountText.setText(settings.get(STORE_COLUMN_COUNT_ID));
		    }
		}
	}

	/**
	 * Addresses are validated first, because size validation reads the evaluated start addresses;
	 * a failed address skips the size check.
	 */
	@Override
	public boolean hasValidData()
	{
		boolean valid = isAddressRangeValid();
		
		if (valid)
		{
			valid = isSizeRangeValid();
		}

		return valid;
	}

	/**
	 * Clears and refills locationValueAsString: one evaluated address per table row for COFF
	 * export, otherwise the single start address at index 0. The first failure returns false,
	 * leaving the list partly filled.
	 */
	private boolean isAddressRangeValid()
	{
		locationValueAsString.clear();
		
		if(addressRangeTable != null)
		{
			AddressRangeTableViewerData[] input = (AddressRangeTableViewerData[])addressRangeTableViewer.getInput();
		
			for(int i = 0; i < input.length; i++)
			{
				String address = evaluateAddress(input[i].address);
				if (address == null)
				{
					return false;
				}
				
				// Index i matches row i, which isSizeRangeValid relies on to pair each size with
				// its address.
				locationValueAsString.add(i, address);
			}
	
			return true;
		}
		else
		{
			String address = evaluateAddress(locationText.getText().trim());
			if (address == null)
			{
				return false;
				
			}

			// Single-address layouts keep their only address at index 0.
			locationValueAsString.add(0, address);
		}

		return true;
	}
	
	/**
	 * Evaluates an address expression on the active debug thread and returns its text. Empty
	 * input, no active thread, a negative value or any exception shows an error dialog and returns
	 * null.
	 */
	private String evaluateAddress(String expression)
	{
		String result = null;
		
		if (expression.trim().length() == 0)
		{
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
					"Location is not entered.");
			
			return null;
		}
		
		try
		{
			// Attempt to evaluate location as an expression
			ThreadDMContext tdm = DebugUIUtils.getActiveDebugThreadDMContext();
			
			if (tdm != null)
			{
				result = TIMemoryUIUtil.syncEvaluateExpressionToString(expression, tdm);
				// Long.decode accepts the "0x", "#" and leading-zero octal forms; non-numeric
				// results throw and are caught below.
				long startAddress = Long.decode(result);
				
				// Negative results are invalid
				if (startAddress < 0)
				{
					// A negative address such as "-4" is rejected with its own message.
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
							MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_locationError1, expression));
					
					return null;
				}
			}
			else
			{
				// Without an active thread no expression can be evaluated, so the address is
				// rejected.
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
						MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_locationError2, expression));
				
				return null;
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
					MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_locationError3, expression));
			
			return null;
		}
		
		// The evaluated text is returned as it came back, not normalized, and later code decodes
		// it again.
		return result;
	}
	
	/**
	 * Clears and refills sizeValueAsString. COFF export evaluates each row's length against the
	 * address at the same index; other layouts go to the export or import check.
	 */
	private boolean isSizeRangeValid()
	{
		sizeValueAsString.clear();
		
		if(addressRangeTable != null)
		{
			AddressRangeTableViewerData[] input = (AddressRangeTableViewerData[])addressRangeTableViewer.getInput();
			
			for(int i = 0; i < input.length; i++)
			{
				// Requires locationValueAsString to hold an entry per row, which
				// isAddressRangeValid guarantees when it returned true.
				String size = evaluateSize(locationValueAsString.get(i), input[i].length);
				if (size == null)
				{
					return false;
				}
				
				sizeValueAsString.add(i, size);
			}
	
			return true;
		}
		else
		{
			if (getWizard().getOperation() == 2)
			{
				return isExportSizeValid();
			}
			else
			{
				return isImportSizeValid();
			}
		}
	}
	
	/**
	 * Checks the import length against the first evaluated address; with no bytesText, as for
	 * Binary import, there is nothing to check and the result is true.
	 */
	private boolean isImportSizeValid()
	{
		if ((bytesText == null) && (locationText == null))
		{
			// Some formats don't require a size, such as a Coff file.
			return true;
		}
		
		if (bytesText != null)
		{
			// The length field is evaluated even when disabled, as for TI_RAW import, where it
			// holds the length derived from the file size.
			String size = evaluateSize(locationValueAsString.get(0), bytesText.getText().trim());
			if (size == null)
			{
				return false;
			}
			sizeValueAsString.add(0, size);
		}
		
		return true;
	}
	
	/**
	 * Evaluates a size expression, rejects non-positive values and ranges that run past the page's
	 * address space, and returns the count as a decimal string. Example: "0x40" gives "64". Any
	 * failure shows an error and returns null.
	 */
	private String evaluateSize(String startAddress, String expression)
	{
		String result = null;
		
		// SIZE
		try
		{
			// Attempt to evaluate size as an expression
			ThreadDMContext tdm = DebugUIUtils.getActiveDebugThreadDMContext();
			if (tdm != null)
			{
				result = TIMemoryUIUtil.syncEvaluateExpressionToString(expression, tdm);
				// Zero or negative sizes fail with the first size error.
				int sizeValue = Long.decode(result).intValue();
				if (sizeValue <= 0)
				{
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
							MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_sizeError4, expression));
					
					return null;
				}
				
				// Check the size doesn't exceed the maximum value
				int pageNum = (pageText == null) ? 0 : DebugUIUtils.getMemoryPageNumber(getDebugContext(), pageText.getText());
				// Address space size is 2 to the page's address width: 16 bits gives 65536.
				long addressSize = (long)Math.pow(2, DebugUIUtils.getAddressSizeInBits(getDebugContext(), pageNum));
				
				long addressUnits = sizeValue;
				
				if (useMenoryWords)
				{
					// Converts words to addressable units with integer division: word size 4 over
					// addressable size 1 multiplies the count by 4.
					addressUnits *= DebugUIUtils.getWordSize(getDebugContext(), pageNum) / DebugUIUtils.getAddressableSize(getDebugContext(), pageNum);
				}
				
				// Room left is address space minus start. Example: 16-bit space, start 0xFFF0
				// leaves 16 units; 8 words times 4 is 32, so the range error is shown. A null
				// start also fails.
				if ((startAddress == null) || ((addressSize - Long.decode(startAddress)) < addressUnits))
				{
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                            MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_sizeError5, 
                                    new Object[] { startAddress, expression }));
					
					return null;

				}

				// The decimal count, not the scaled units, is what the list receives.
				result = String.valueOf(sizeValue);
			}
			else
			{
				// No active thread fails with the same message as an evaluation error.
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
						MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_sizeError6, expression));
				
				return null;
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
					MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_sizeError6, expression));
			
			return null;
		}
		return result;
	}
	
	/**
	 * Length mode, or a layout with no radio buttons such as Binary export, validates one length;
	 * dimension mode evaluates rows and columns, checks both are positive and that rows times
	 * columns fits from the first address, and stores the product. If neither radio is selected,
	 * true is returned with no size added.
	 */
	private boolean isExportSizeValid()
	{
		if (specifyLengthToReadRadioButton == null ||
				specifyLengthToReadRadioButton.getSelection())
		{
			String size = evaluateSize(locationValueAsString.get(0), bytesText.getText().trim());
			if (size == null)
			{
				return false;
			}
			
			sizeValueAsString.add(0, size);
		}
		else if (specifyDataBlockDimensionRadioButton.getSelection())
		{

				// ROWS
				String rowCount = rowCountText.getText().trim();
				String columnCount = columnCountText.getText().trim();
				
				// Make sure the values are valid
				int rowCountValue = 0;
				// One thread context serves both the row and the column evaluation.
				ThreadDMContext tdm = DebugUIUtils.getActiveDebugThreadDMContext();
				
				try
				{
					if (tdm != null)
					{
						String rowCountAsString = TIMemoryUIUtil.syncEvaluateExpressionToString(rowCount, tdm);
						rowCountValue = Long.decode(rowCountAsString).intValue();
						// Zero or negative rows fail before columns are looked at.
						if (rowCountValue <= 0)
						{
							rowCountAsString = null;
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
									CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
									CCSDebugUIMessages.MemoryDumper_dialog_sizeError7);
							return false;
						}
					}
					else
					{
						// Without an active thread the rows cannot be evaluated.
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
								CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
								CCSDebugUIMessages.MemoryDumper_dialog_sizeError8);
						return false;
					}
				}
				catch (Exception e)
				{
					// Any failure to evaluate or decode the rows ends with the row error message.
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                            CCSDebugUIMessages.MemoryDumper_dialog_sizeError8);
					return false;
				}	
				
				try
				{
					// Attempt to evaluate size as an expression
					if (tdm != null)
					{
						String columnCountAsString =
							TIMemoryUIUtil.syncEvaluateExpressionToString(columnCount, tdm);
						int columnCountValue = Long.decode(columnCountAsString).intValue();
						// Zero or negative columns fail with their own message.
						if (columnCountValue <= 0)
						{
							columnCountAsString = null;
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
									CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
									CCSDebugUIMessages.MemoryDumper_dialog_sizeError9);
							
							return false;
						}
						
						// Make sure the calculation doesn't exceed the maximum size
						
						int pageNum = (pageText == null) ? 0 : DebugUIUtils.getMemoryPageNumber(getDebugContext(), pageText.getText());
						long addressSize = (long)Math.pow(2, DebugUIUtils.getAddressSizeInBits(getDebugContext(), pageNum));

						// Example: 4 rows by 16 columns gives 64, scaled by word size when
						// useMenoryWords is set.
						long sizeValue = rowCountValue * columnCountValue;
						
						long addressUnits = sizeValue;
						if (useMenoryWords)
						{
							addressUnits *= DebugUIUtils.getWordSize(getDebugContext(), pageNum) / DebugUIUtils.getAddressableSize(getDebugContext(), pageNum);
						}
		
						// Same room check as evaluateSize, against the first evaluated address: 64
						// words at 4 units each need 256 units from the start.
						if ((locationValueAsString == null) || ((addressSize - Long.decode(locationValueAsString.get(0))) < addressUnits))
						{
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
									CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
									CCSDebugUIMessages.MemoryDumper_dialog_sizeError10);
							
							return false;
		
						}
						
						// The product is stored at index 0 as decimal text, like a plain length.
						sizeValueAsString.add(0, String.valueOf(sizeValue));
					}
					else
					{
						return true;
					}
				}
				catch (Exception e)
				{
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
							CCSDebugUIMessages.MemoryDumper_dialog_sizeError11);
					
					return false;
				}
		}
		
		
		return true;
	}

	// Reads the memory page, address, length and format name from the file header
	private FileHeaderInfo getFileHeader(String filePath) 
	{
		FileInputStream fis = null;
		FileHeaderInfo header = null;
		
		if (filePath == null || filePath.trim().length() == 0)
		{
			return null;
		}
		
		try
		{
			String address = null;
			String length = null;
			String format = null;
			int formatValue = -1;
			int page = 0;
			fis = new FileInputStream(filePath);
			header = new FileHeaderInfo();
			
			// A plain suffix test with no dot, so any path ending in "out" takes the COFF branch.
			if (filePath.endsWith("out"))
			{
				// Placeholder overwritten by the first read.
				short version = 0xc2;
				byte[] byte4 = new byte[4];
				byte[] byte2 = new byte[2];

				DataInputStream dis = new DataInputStream(fis);
				
				// The buffers wrap the byte arrays, so each read into an array is seen through its
				// buffer; rewind resets the position before every getShort or getInt.
				ByteBuffer buf2 = ByteBuffer.wrap(byte2);
				ByteBuffer buf4 = ByteBuffer.wrap(byte4);
				buf2.order(ByteOrder.LITTLE_ENDIAN);
				buf4.order(ByteOrder.LITTLE_ENDIAN);

				// Read header info

				// Version Number
				dis.read(byte2);
				version = buf2.getShort();

				// Any version other than 0xC2 ends the parse with the invalid-COFF error.
				if (version != Integer.decode("0xC2").intValue())
				{ //$NON-NLS-1$
					// Bytes read: 2
					throw new IOException(MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_invalidCoffError,
							new String[] { filePath }));
				}

				// Skip to the optional header size
				dis.skip(14L);

				// Size of the optional header
				buf2.rewind();
				dis.read(byte2);
				// Only tested for non-zero below; the skip for the optional header is a fixed 28
				// bytes.
				short numBytesOptHeader = buf2.getShort();

				// Flags
				dis.skip(2L);

				// Magic Number
				dis.skip(2L);

				// Skip optional header
				if (numBytesOptHeader != 0)
				{
					dis.skip(28L);
				}

				// Skip Section Name
				dis.skip(8L);

				// Address
				buf4.rewind();
				dis.read(byte4);
				// Address is a little-endian int turned into hex text with a "0x" prefix.
				int addressValue = buf4.getInt();
				address = "0x" + Integer.toHexString(addressValue);

				// Skip paddr
				dis.skip(4L);

				// Section Size
				buf4.rewind();
				dis.read(byte4);
				// Section size is a little-endian int widened to long before the division below.
				long lengthValue = buf4.getInt();

				// Skip to the memory page
				dis.skip(26L);

				// Memory page
				buf2.rewind();
				dis.read(byte2);
				// The page chooses the word size used to convert the section size.
				page = buf2.getShort();
				
				int wordSize = DebugUIUtils.getWordSize(getDebugContext(), page);
				// Convert the size into words
				lengthValue /= wordSize;
				length = "0x" + Long.toHexString(lengthValue);
				
				// COFF files always report the COFF format name.
				formatValue = FileFormatType.COFF.getFormat();
				header.formatName = getFormatName(formatValue);
			}
			else if (filePath.endsWith("dat")) 
			{
				// Check the magic number
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				// An empty file makes readLine return null; the exception goes to the Throwable
				// catch, so a header with null fields is returned and update falls back to the
				// first supported type.
				String[] param = br.readLine().split(" ");
				
				// More than five fields marks the new layout, which carries the format code in the
				// sixth field.
				if (param.length > 5)
				{
					header.newFormat = true;
				}
				
				String magicNum = param[0];
				// Magic mismatch ends the parse with the invalid-header error and a null result.
				if (!magicNum.equals(FIO_MAGIC_NUM))
				{
					throw new IOException(MessageFormat.format(CCSDebugUIMessages.MemoryDumper_dialog_invalidHeaderError,
							new String[] { filePath }));
				}
				address = "0x" + param[2];
				if (header.newFormat)
				{
					// Format is in the 6th field rather than the 2nd
					format = "0x" + param[5];
				}
				else
				{
					format = "0x" + param[1];
				}
				// Example: "1651 1 8000 0 100 3" is new format with code 3, page 0, address
				// "0x8000" and length "0x100".
				formatValue = Long.decode(format).intValue();
				page = Integer.decode("0x" + param[3]);
				length = "0x" + param[4];
				// Decoded only to validate the length text.
				Long.decode(length).longValue();

				if (header.newFormat)
				{
					// New format codes index the page's data type list; a code past its end gives
					// the page's first type, and a page past the array gives page 0's first type.
					if (page < supportedTypes.length)
					{
						if (formatValue < supportedTypes[page].size())
						{
							header.formatName = supportedTypes[page].get(formatValue).DisplayString;	
						}
						else if (supportedTypes[page].size() > 0)
						{
							header.formatName = supportedTypes[page].get(0).DisplayString;
						}
					}
					else
					{
						// Otherwise use the first available type
						header.formatName = supportedTypes[0].get(0).DisplayString;
					}
				}
				else
				{
					header.formatName = getFormatName(formatValue);
				}
			}
			else
			{
				int wordSize = DebugUIUtils.getWordSize(getDebugContext(), page);
				length = "0x" + Long.toHexString(new File(filePath).length() / wordSize);
				formatValue = FileFormatType.RAW.getFormat();
				header.formatName = getFormatName(formatValue);
			}
			
			// Copied only after a branch finishes, so a header cut short by an exception keeps its
			// defaults for these fields.
			header.page = page;
			header.address = address;
			header.length = length;
		}
		catch (FileNotFoundException e1)
		{
			// A missing file is not an error here; the caller falls back to defaults.
			header = null;
		}
		catch (NumberFormatException e2)
		{
			header = null;
			// Bad numbers show their message and give null.
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
					e2.getMessage());
		}
		catch (IOException e3)
		{
			header = null;
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
					"\"" + e3.getMessage());
		}
		catch (Throwable e)
		{
			// Other failures keep the header read so far
		}
		finally
		{
			// Closing the underlying stream also releases any readers built on it.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		// Null on the errors above, otherwise the header, possibly partial after other failures.
		return header;
	}
	
	/**
	 * Finds the data type named by display string on the given page's list, or null when the page
	 * is outside supportedTypes or no entry matches. supportedTypes must already be built.
	 */
	public IDspValue.SupportedType getSupportedType(int page, String name)
	{
		if (page < supportedTypes.length)
		{
			for (int i = 0; i < supportedTypes[page].size(); i++)
			{
    			IDspValue.SupportedType suportType = supportedTypes[page].get(i);
    			if (suportType.DisplayString.equals(name))
    			{
    			    return suportType;
    			}
			}
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * Reports the header layout flag set by the last import update; true when no header has been
	 * read.
	 */
	public boolean isNewFormat()
	{
		return newFormat;
	}
	
	/**
	 * Holds the values parsed by getFileHeader; newFormat stays false unless the text header has
	 * more than five fields.
	 */
	class FileHeaderInfo
	{
		String address;
		String length;
		String formatName;
		int page = 0;
		
		boolean newFormat = false;
	}
	
	// Pop up the dialog to add an address range.
	private class AddAddressRangeDialog extends Dialog
	{
		/**
		 * Address input; its text goes into dialogData only when OK is pressed.
		 */
		Text addressText;
		Text lengthText;
		AddressRangeTableViewerData dialogData;
		
		/**
		 * dialogData starts with empty strings, so getData never returns null; handleAddRange
		 * reads it only after OK.
		 */
		public AddAddressRangeDialog(Shell parentShell) 
		{
			super(parentShell);
			
			dialogData = new AddressRangeTableViewerData();
		}
		
		/**
		 * Builds a two-column form for address and length, sized by the range table's font, so the
		 * table must exist when the dialog opens, as it does when the add button is used.
		 */
		@Override
		protected Control createDialogArea(Composite parent)
		{
			Composite composite = (Composite) super.createDialogArea(parent);
			
			this.getShell().setText(CCSDebugUIMessages.MemoryDumper_dialog_AddAddressRangeDialog_title);

			composite.setLayout(new GridLayout(2, false));

			Label locationLabel = new Label(composite, SWT.NONE);
			locationLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_StartAddress);
			
			addressText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			
			GC gc = new GC(addressRangeTable);
			gc.setFont(addressRangeTable.getFont());
			int characterWidth = gc.getAdvanceWidth('F');
			gc.dispose();

			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.minimumWidth = characterWidth * 35;
			data.widthHint = characterWidth * 35;
			addressText.setLayoutData(data);
			// Every edit re-checks whether OK may be enabled.
			addressText.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{	
					handleChanges();
				}
			});

			Label addressLabel = new Label(composite, SWT.NONE);
			addressLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Length2);

			lengthText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			lengthText.setLayoutData(data);
			lengthText.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent arg0)
				{
					handleChanges();
				}
			});

			
			return composite;
		}

		/**
		 * OK is enabled only when both fields have text; button 0 is the OK button in JFace
		 * dialogs.
		 */
		private void handleChanges()
		{
			boolean isComplete =  !addressText.getText().isEmpty() && !lengthText.getText().isEmpty();

			getButton(0).setEnabled(isComplete);
		}

		/**
		 * OK starts disabled so an empty range cannot be added.
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent)
		{
			super.createButtonsForButtonBar(parent);

			getButton(0).setEnabled(false);
		}
		
		/**
		 * Texts are copied before super.okPressed closes the dialog and disposes the widgets.
		 */
		@Override
		protected void okPressed()
		{
			dialogData.address = addressText.getText();
			dialogData.length = lengthText.getText();
			
			super.okPressed();
		}
		
		/**
		 * Returns the range entered on OK, or the empty range after cancel.
		 */
		public AddressRangeTableViewerData getData()
		{
			return dialogData;
		}
	}

	/**
	 * Hands the viewer's input back as its elements; the input must be an
	 * AddressRangeTableViewerData array.
	 */
	private class AddressRangeTableViewContentProvider implements IStructuredContentProvider
	{
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			
		}
		
		public void dispose()
		{
	
		}
		
		public Object[] getElements(Object parent)
		{
			AddressRangeTableViewerData[] list = (AddressRangeTableViewerData[])parent;
			
			return list;
		}
	}
	
	/**
	 * Column 0 shows the address text and column 1 the length text, exactly as entered; other
	 * columns get null and no images are shown.
	 */
	private class AddressRangeTableViewLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		
		public String getColumnText(Object obj, int index)
		{
			AddressRangeTableViewerData data = (AddressRangeTableViewerData)obj;
			String label = null;
			
			switch (index)
			{
				case 0:
					label = data.address;
					break;
				case 1:
					label = data.length;
					break;
			}
			
			return label;
		}
		
		public Image getColumnImage(Object obj, int index)
		{
			return null;
		}
		
		@Override
		public Image getImage(Object obj)
		{
			return null;
		}
		
	}
	
	/**
	 * A row of the range table holding the address and length text as typed; evaluation happens
	 * only in hasValidData.
	 */
	private class AddressRangeTableViewerData
	{
		String address;
		String length;
		
		/**
		 * Empty strings instead of nulls keep equals from failing on a default instance.
		 */
		public AddressRangeTableViewerData()
		{
			this("", "");
		}
		
		public AddressRangeTableViewerData(String address, String size)
		{
			this.address = address;
			this.length = size;
		}
		
		/**
		 * Two rows are equal when both texts match exactly; add relies on this to skip duplicates
		 * and remove to find entries.
		 */
		@Override
		public boolean equals(Object obj)
		{
			boolean result = false;
			
			if (obj instanceof AddressRangeTableViewerData)
			{
				AddressRangeTableViewerData data = (AddressRangeTableViewerData)obj;
				result = address.equals(data.address) && length.equals(data.length);
			}
			
			return result;
		}
	}
	
	/**
	 * Disposes every child of the page composite and nulls the widget fields, so the next builder
	 * and all null-guarded code see only the new layout's widgets.
	 */
	private void disposeControls(Composite composite)
	{
		Control[] controls = composite.getChildren();
		
		for (Control control: controls)
		{
			control.dispose();
		}
		
		// Avoid dangling references to missing controls.
		fileFormatText = null;
		bytesText = null;
		byteInfoLabel = null;
		locationText = null;
		addressRangeTable = null;
		fileFormatTextNotEditable = null;
		typeSizeText = null;
		typeSizeLabel = null;
		swapCheckbox = null;
		pageText = null;
		specifyLengthToReadRadioButton = null;
		specifyDataBlockDimensionRadioButton = null;
		dataBlockDimensionComposite = null;
		rowCountText = null;
		columnCountText = null;
	}
}
