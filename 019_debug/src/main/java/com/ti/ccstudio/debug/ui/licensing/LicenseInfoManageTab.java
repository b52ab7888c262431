package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * This class is used to construct the Manage License Tab within the License Information Dialog.
 * 
 */
public class LicenseInfoManageTab {

    private static String columnHeader = CCSDebugUIMessages.LicenseInfoDialog_manageTab_tableColumnHeader;

	private String fColumnNames[] = {columnHeader};
	private CheckboxTableViewer fTableViewer;
	private Button fRemoveButton;
	private Button fAddButton;
	private LicenseMonitor fLm = LicenseMonitor.INSTANCE;
	private LicenseInfoDialog fParent;
	private Table fTable;
	
	/**
	 * Constructor.
	 * @param parent Pointer to the parent dialog.
	 */
	public LicenseInfoManageTab(LicenseInfoDialog parent)  {
		fParent = parent;
	}

	/**
	 * Creates the tab.
	 * 
	 * @param folder The tabbed folder the tab is added to.
	 * @param index Starting index within the tabbed folder.
	 */
	public void createDialogArea(CTabFolder folder, int index) {

		// The tab is inserted at the given index, so callers control the tab order within the
		// folder.
		CTabItem tab = new CTabItem(folder, SWT.NONE, index);
		tab.setText(CCSDebugUIMessages.LicenseInfoDialog_manageTab_title);
		
		// The content composite must be a child of the folder itself, because a CTabItem can only
		// display a control whose parent is its folder.
		Composite top = new Composite(tab.getParent(), SWT.NONE);
		top.setLayout(new GridLayout());
		
		Composite infoComposite = new Composite(top, SWT.NONE);
		infoComposite.setLayout(new GridLayout());
		
		Label infoLabel = new Label(infoComposite, SWT.NONE);
		infoLabel.setText(CCSDebugUIMessages.LicenseInfoDialog_manageTab_description);
		
		Composite tableComposite = new Composite(top, SWT.NONE);
		tableComposite.setLayout(new GridLayout());
		Table table = createTable(tableComposite);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// The height hint keeps the table about 150 pixels tall even when it has few rows; the
		// grid layout can still grow it to fill spare vertical space.
		gridData.heightHint = 150;
		table.setLayoutData(gridData);
		
		fTableViewer = createTableViewer(table);

		// Must set input after all columns are created
		fTableViewer.setInput(createTableViewerData(table));

		Composite buttonBarComposite = new Composite(top, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		buttonBarComposite.setLayout(layout);

		fAddButton = new Button(buttonBarComposite, SWT.PUSH);
		fAddButton.setText(CCSDebugUIMessages.LicenseInfoDialog_manageTab_addButton_label);
		fAddButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleAddLocation();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleAddLocation();
			}
		});

		fRemoveButton = new Button(buttonBarComposite, SWT.PUSH);
		fRemoveButton.setText(CCSDebugUIMessages.LicenseInfoDialog_manageTab_removeButton_label);
		// Remove starts disabled because no row is checked yet; updateButtons enables it once at
		// least one row is checked.
		fRemoveButton.setEnabled(false);
		fRemoveButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleRemoveServer();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleRemoveServer();
			}
		});

		tab.setControl(top);
	}

	/*
	 * Create the {@link Table} for this dialog.
	 * @param parent The parent {@link Composite} for the {@link Table}.
	 * @return Table The initialized table.
	 */
	private Table createTable(Composite parent) {
		// SWT.CHECK is required because CheckboxTableViewer keeps its check state in the table
		// items; HIDE_SELECTION makes the check marks, not the row highlight, show what will be
		// removed.
		int style = SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.V_SCROLL;

		fTable = new Table(parent, style);
		
		fTable.setLinesVisible(true);
		fTable.setHeaderVisible(true);

		TableColumn column = new TableColumn(fTable, SWT.CENTER, 0);
		// Size the column based on the width of a character in the table font
		GC gc = new GC(fTable);
		gc.setFont(fTable.getFont());
		int characterWidth = gc.getAdvanceWidth('F');
		gc.dispose();
		column.setText(columnHeader);
		// The width is 50 times the advance width of 'F' in the table font, so the column holds
		// about 50 characters. For example, an 8-pixel character gives a 400-pixel column.
		column.setWidth(50*characterWidth);
		
		Listener tableListener = new Listener() {
			// These fields keep one tooltip shell per table, and the listener's cases below
			// dispose of it, so at most one tooltip shell exists at a time.
			Label label = null;
			Shell tooltipShell;
			TableViewerData tooltipData;
			
			@Override
			public void handleEvent(Event e) {
				switch(e.type) {
					case SWT.MouseHover: {
						// Do tooltip processing for the table
						TableItem item = fTable.getItem(new Point(e.x, e.y));
						
						// getItem returns null when the point is below the last row or in an empty
						// part of the table.
						if(item == null) { return; } // Not over the table
						
						Object data = item.getData();
						// The cast holds because every element comes from createTableViewerData
						// and the viewer stores each element as its item's data.
						TableViewerData viewerData = (TableViewerData) data;
						
						// If we're hovering over the same element, or it's checkable then just return
						if((tooltipData != null && tooltipData.equals(viewerData)) || (viewerData.checkable)) { 
							return;
						}
						
						// Remembering the hovered element lets the next hover over the same row
						// return early instead of rebuilding the shell.
						tooltipData = viewerData;
						
						// If we're still displaying a tooltip that's not meant to be seen, dispose of it.
						if(tooltipShell != null && !tooltipShell.isDisposed()) { 
							tooltipShell.dispose();
						}
						
						// The tooltip is a top-level shell owned by the active shell; with
						// SWT.TOOL and SWT.ON_TOP it floats above the dialog without taking a
						// taskbar entry.
						tooltipShell = new Shell(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.TOOL | SWT.ON_TOP);
						
						tooltipShell.setLayout(new FillLayout());
						label = new Label(tooltipShell, SWT.NONE);
						
						label.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
						label.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						label.setData("_TABLEITEM", data);
						label.setText(CCSDebugUIMessages.LicenseInfoDialog_manageTab_tooltip);
						
						Point size = tooltipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						Rectangle rect = item.getBounds(0);
						// The tooltip is placed 15 pixels right of and below the row's top-left
						// corner, converted to screen coordinates because a shell is positioned on
						// the display.
						Point pt = fTable.toDisplay(rect.x + 15, rect.y + 15);
						
						tooltipShell.setBounds(pt.x, pt.y, size.x, size.y);
						tooltipShell.setVisible(true);
						return;
					}
					// Dispose is listed so the tooltip shell does not outlive the table when the
					// dialog closes.
					case SWT.Dispose:
					case SWT.KeyDown:
					case SWT.MouseExit:
						// If the user presses a key or leaves the table, then dispose of the tooltip
						if(tooltipShell != null && !tooltipShell.isDisposed()) {
							tooltipShell.dispose();
							tooltipShell = null;
							tooltipData = null;
						}
						return;
					case SWT.MouseMove: {
						// Make sure we close our tooltip shell so we don't have multiple shells running around
						if(tooltipShell == null) { return; }
						
						TableItem item = fTable.getItem(new Point(e.x, e.y));
						
						// The tooltip stays while the pointer is still over its own row; it is
						// also kept when the pointer is over any row and no row is remembered.
						// When the pointer moves to a different row or to empty space, the tooltip
						// is closed.
						if ( (item != null && (tooltipData == null || tooltipData.equals(item.getData()))) || (tooltipShell.isDisposed())) { 
							return; 
						}
						
						tooltipShell.dispose();
						tooltipShell = null;
						tooltipData = null;
						break;
					}
				}
			}
		};
		
		fTable.addListener(SWT.Dispose, tableListener);
		fTable.addListener(SWT.KeyDown, tableListener);
		fTable.addListener(SWT.MouseMove, tableListener);
		fTable.addListener(SWT.MouseHover, tableListener);
		fTable.addListener(SWT.MouseExit, tableListener);
		
		return fTable;
	}

	/*
	 * Create the table viewer for the given table.
	 * @param table
	 * @return CheckboxTableViewer
	 */
	private CheckboxTableViewer createTableViewer(Table table) {
		CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);;
		
		// Hash lookup speeds up finding items by element; TableViewerData does not override equals
		// or hashCode, so elements are matched by object identity.
		tableViewer.setUseHashlookup(true);
		tableViewer.setColumnProperties(fColumnNames);
		tableViewer.setContentProvider(new ViewContentProvider());
		tableViewer.setLabelProvider(new ViewLabelProvider());

		tableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object data = event.getElement();
				if (data instanceof TableViewerData) {
					// Do not allow default items to be checked.
					// Only non-default server names can be maintained on the list.
					if (!((TableViewerData)data).checkable) {
						// Unchecking from inside the listener undoes the click on default rows, so
						// only user-added entries can ever be marked for removal.
						fTableViewer.setChecked(data, false);
					}
					updateButtons();
				}
			}
		});
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object data = ((IStructuredSelection)selection).getFirstElement();
					if (data instanceof TableViewerData) {
						// Do not allow default items to be checked.
						// Only non-default server names can be maintained on the list.
						if (!((TableViewerData)data).checkable) {
							fTableViewer.setChecked(data, false);
						} else {
							boolean isChecked = fTableViewer.getChecked(data);
							// Double-clicking toggles the check on a user-added row, like a click
							// on its checkbox.
							fTableViewer.setChecked(data, !isChecked);
						}
						updateButtons();
					}
				}
			}
		});
		
		return tableViewer;
	}
	
	/*
	 * Update the button status
	 */
	private void updateButtons() {
		// Enable the delete button only if there is 
		// at least one checked item.
		
		fRemoveButton.setEnabled(fTableViewer.getCheckedElements().length > 0);
	}

	/*
	 * Add a new location to the list.
	 */
	private void handleAddLocation() {
		// Open a dialog that collects the location of the license server.
		LicenseInfoAddLicenseDialog dialog = new LicenseInfoAddLicenseDialog(fParent.getShell());
		if (dialog.open() == Window.OK) {
			IRunnableWithProgress op = null;
			LicenseInfoAddLicenseDialog.AddLicenseDialogData data = dialog.getData();
			// A file location takes precedence. Otherwise both address and port are required; if
			// neither applies, op stays null and is still passed to performAction.
			if (data.location != null) {
				op = LicenseSetupUtils.createLocationOperation(data.location);
			} else if (data.address != null && data.port != null) {
				op = LicenseSetupUtils.createLicenseServerSetupOperation(data.address,data.port);
			}
			if (LicenseSetupUtils.performAction(fParent.getShell(), op)) {
				updateLicenseStatus();
				update();
			}
		}
	}
	
	/*
	 * Delete selected servers from the list.
	 */
	private void handleRemoveServer() {
		// Traverse through all table items and gather the user
		// entries that do not have checkboxes checked.

		ArrayList<String> newList = new ArrayList<String>();
		// The input is always the array built by createTableViewerData, so this cast holds.
		TableViewerData inputList[] = ((TableViewerData[]) fTableViewer.getInput());
		// Check items on the list to see if they have check marks 
		// next to them which signifies removal.
		for (TableViewerData input : inputList) {
			// Note:  Default items and items with a check mark next
			// to them are not added to the "new list".
			if (!fTableViewer.getChecked(input) && input.checkable) {
				newList.add(input.text);
			}
		}

		String newString[] = newList.toArray(new String[0]);
        // The whole remaining user list is written back, not only the removed entries; if every
        // user entry is checked, an empty array is written.
        IRunnableWithProgress op = createUpdateLicenseLocationOperation(newString);
        if (LicenseSetupUtils.performAction(fParent.getShell(), op)) {
        	updateLicenseStatus();
    	    update();
        }
	}
	
    /**
     * Updates the status of CCS licenses.
     */
    private void updateLicenseStatus() {
        
        // Status is refreshed before the table so the license state reflects the changed
        // locations.
        fLm.updateStatus();
    }
	
    /**
     * Updates the manage license tab.
     */
    private void update() {
        // Setting a new input rebuilds every item, so any earlier check marks are cleared below
        // and the buttons are re-evaluated.
        fTableViewer.setInput(createTableViewerData(fTableViewer.getTable()));
        // Uncheck all items.
        for (TableItem item : fTable.getItems()) {
        	item.setChecked(false);
        }
        updateButtons();
    }
	
    /*
     * Create a runnable with progress that removes the selected servers from 
     * the list.
     */
    private IRunnableWithProgress createUpdateLicenseLocationOperation(final String locations[]) {
    
        return new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                LicenseManager.INSTANCE.updateLicenseLocation(locations, monitor);
            }
        };

    }
	
    /**
     * Gets the list of all license servers.
     * @return the default entries followed by the user entries
     */
    private TableViewerData[] createTableViewerData(Composite parent) {
        // Either list may be null, which is treated the same as an empty list. The result holds
        // the default entries first, then the user entries.
        String defaultList[] = LicenseManager.INSTANCE.getDefaultLicenseList();
        String userList[] = LicenseManager.INSTANCE.getUserLicenseList();
        int defaultListLen = (defaultList == null) ? 0  :defaultList.length;
        int userListLen = (userList == null) ? 0 :userList.length;
        TableViewerData licenseList[] = new TableViewerData[defaultListLen + userListLen];
        
        int count = 0;
        
        if (defaultListLen > 0) {
        	for (String licenseInfo : defaultList) {
        		TableViewerData data = new TableViewerData();
        		data.text = licenseInfo;
        		data.checkable = false;
        		ImageDescriptor descriptor = CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/lock_view.gif");
        		// A new Image is created for every default row each time the table is rebuilt.
        		Image image = new Image(parent.getDisplay(), descriptor.getImageData());
        		data.image = image;
        		licenseList[count++] = data;
        	}
        }

        if (userListLen > 0) {
        	for (String licenseInfo : userList) {
        		TableViewerData data = new TableViewerData();
        		data.text = licenseInfo;
        		data.checkable = true;
        		// User rows have no icon, so only default (locked) rows show an image.
        		data.image = null;
        		licenseList[count++] = data;
        	}
        }
        
        return licenseList;
    }
	
    /**
     * Holds one table row: the stored location text, whether the user may check it for removal,
     * and the icon to show for it.
     */
    class TableViewerData {
    	String text;
    	boolean checkable;
    	Image image;
    }
    
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			TableViewerData list[] = (TableViewerData[])parent;
			return list;
		}
	}	

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object obj, int index) {
			TableViewerData data = (TableViewerData) obj;
			return formatText(data.text);
		}

		public Image getColumnImage(Object obj, int index){
			TableViewerData data = (TableViewerData) obj;
			return data.image;
		}

		public Image getImage(Object obj) {
			return null;
		}

		private String formatText(String text) {

			if (text.contains("@")) {
				String tokens[] = text.split("@");
				// A server entry is written as port@host, so the first token is the port and the
				// second is the host. Only the first two parts are used if more '@' signs appear.
				return MessageFormat.format(CCSDebugUIMessages.LicenseInfoDialog_manageTab_server_label, tokens[1], tokens[0]);
			}
			return MessageFormat.format(CCSDebugUIMessages.LicenseInfoDialog_manageTab_file_label, text);
		}


	}
}
