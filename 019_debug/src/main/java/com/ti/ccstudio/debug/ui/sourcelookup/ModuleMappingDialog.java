/*
 * Edits one module mapping: the path of a module file, typed or picked with a file dialog, plus a
 * list of directory source containers mapped to it. All edits go to a working container, which is
 * either new or a clone of the one passed in. createDialogArea builds the widgets and sets the
 * working container as the table input. createContents then fills the name field and runs validate
 * and updateButtons, because both need the widgets and the OK button to exist. Add, Edit and
 * Remove go through a DirectorySourceContainerBrowser, change the working container, refresh the
 * table and revalidate; okPressed writes the trimmed name into it.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.sourcelookup.ModuleMappingSourceContainer;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.sourcelookup.browsers.DirectorySourceContainerBrowser;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog used to edit a ModuleMappingSourceContainer
 * 
 * 
 */
@SuppressWarnings("restriction")
public class ModuleMappingDialog extends TitleAreaDialog {
	/**
	 * Key for last modeule mapping path used in dialog settings
	 */
	private static final String LAST_PATH_SETTING = "EXT_FOLDER_LAST_PATH_SETTING"; //$NON-NLS-1$

	/**
	 * Name field; every change reruns validate, and its trimmed text is copied into the container
	 * only in okPressed.
	 */
	private Text fNameText;
	private Button fAddButton;
	private Button fEditButton;
	private Button fRemoveButton;

	private TableViewer fViewer;
	/**
	 * Folder last shown by the file dialog, set only after a browse that picked a file; okPressed
	 * saves it to dialog settings only when it is non-empty.
	 */
	private String fLastDir = ""; //$NON-NLS-1$

	/**
	 * Working container shown in the table; add, edit and remove change it directly, and
	 * getContainer hands it out.
	 */
	ModuleMappingSourceContainer fContainer;
	/**
	 * Passed to the directory browser so it can decide whether adding or editing is allowed and
	 * build containers for this director.
	 */
	ISourceLookupDirector fDirector;

	/**
	 * One browser instance, reused by both addContainers and editContainers to pick the mapped
	 * directories.
	 */
	DirectorySourceContainerBrowser fDirectrySCBrowser = new DirectorySourceContainerBrowser();

	/**
	 * Constructor
	 * 
	 * Used when creating a new ModuleMappingSourceContainer
	 * 
	 * @param parentShell
	 * @param director
	 */
	public ModuleMappingDialog(Shell parentShell, ISourceLookupDirector director) {
		super(parentShell);
		fContainer = new ModuleMappingSourceContainer();
		fDirector = director;
	}

	/**
	 * Constructor
	 * 
	 * Used when editing an existing ModuleMappingSourceContainer
	 * 
	 * @param parentShell
	 * @param director
	 * @param mappingContainer
	 */
	public ModuleMappingDialog(Shell parentShell,
			ISourceLookupDirector director,
			ModuleMappingSourceContainer mappingContainer) {
		super(parentShell);
		// The dialog works on a clone, so its changes never reach the caller's container; callers
		// read the result through getContainer.
		fContainer = mappingContainer.clone();
		fDirector = director;
	}

	/**
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// super.createContents calls createDialogArea and builds the button bar, so fNameText and
		// the OK button exist after this call; validate uses getButton(OK_ID) and could not run
		// earlier.
		Control control = super.createContents(parent);

		// Initialize the name and mappings
		fNameText.setText(fContainer.getModuleName());

		// Run explicitly so the OK state and message match the initial name and mappings as soon
		// as the dialog opens.
		validate();
		updateButtons();

		return control;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Title and banner image for the title area; setMessage further down clears the message
		// until validate sets one.
		setTitle(Messages.ModuleMappingDialog_1);
		setTitleImage(CCSDebugUIPlugin.getDefault().getImage(
				"IMG_WIZBAN_PATH_MAPPING")); //$NON-NLS-1$

		Font font = parent.getFont();

		// top level composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns: the left one holds the name area and then the table, the right one holds
		// the browse button and then the Add/Edit/Remove column, in that order of creation.
		layout.numColumns = 2;
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		composite.setFont(font);

		applyDialogFont(composite);

		// Name area
		Composite dirComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout(2, false);
		dirComposite.setLayout(layout);
		dirComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dirComposite.setFont(font);

		Label label = new Label(dirComposite, SWT.LEFT);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		label.setFont(font);
		label.setText(Messages.ModuleMappingDialog_2);

		// The field is filled with empty text before the modify listener is attached, so this
		// initial setText does not trigger validate.
		fNameText = new Text(dirComposite, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		fNameText.setLayoutData(data);
		fNameText.setFont(font);
		fNameText.setText(""); //$NON-NLS-1$

		// Revalidates on every edit, so OK is enabled only while the text names an existing file
		// and the container has at least one mapping.
		fNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		Button button = new Button(composite, SWT.PUSH);
		data = new GridData();
		data.horizontalSpan = 1;
		// Standard button width in dialog units, widened to the button's natural width if its
		// label needs more.
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		button.setLayoutData(data);
		button.setFont(font);
		button.setText(Messages.ModuleMappingDialog_4);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				browse();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Table viewer
		fViewer = createViewer(composite);
		data = new GridData(GridData.FILL_BOTH);
		fViewer.getControl().setLayoutData(data);
		fViewer.getControl().setFont(font);
		// Edit and Remove enablement follows the table selection.
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		});

		// buttons
		Composite buttonComp = new Composite(composite, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonComp.setLayout(buttonLayout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComp.setLayoutData(data);
		buttonComp.setFont(font);

		// A temporary GC reads the parent font's metrics so the three push buttons can be sized in
		// dialog units; it is disposed at once because only the metrics are needed.
		GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		fAddButton = createPushButton(buttonComp,
				Messages.ModuleMappingDialog_5, fontMetrics);
		fAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				addContainers();
			}
		});

		fEditButton = createPushButton(buttonComp,
				Messages.ModuleMappingDialog_6, fontMetrics);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				editContainers();
			}
		});

		fRemoveButton = createPushButton(buttonComp,
				Messages.ModuleMappingDialog_7, fontMetrics);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				removeContainers();
			}
		});

		setMessage(null);
		// Setting the working container as input makes ContentProvider list its child source
		// containers as the table rows.
		fViewer.setInput(fContainer);

		return composite;
	}

	/**
	 * Creates and returns a push button, and adds a layout data object with the
	 * correct sizing to the button
	 * 
	 * @param parent
	 *            the parent composite
	 * @param label
	 *            the label for the button
	 * @param fontMetrics
	 *            the font metrics to use for computing the size of the button
	 * @return the newly created button
	 */
	protected Button createPushButton(Composite parent, String label,
			FontMetrics fontMetrics) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		button.setText(label);
		GridData gd = getButtonGridData(button, fontMetrics);
		button.setLayoutData(gd);
		return button;
	}

	/**
	 * Returns grid data for creating a push button.
	 * 
	 * @param button
	 *            the button to get grid data for
	 * @param fontMetrics
	 *            the font metrics to use for computing the size of the button
	 * @return the grid data for the button
	 */
	private GridData getButtonGridData(Button button, FontMetrics fontMetrics) {
		// FILL_HORIZONTAL makes the Add, Edit and Remove buttons share the width of their column.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		// Converts the standard button width from dialog units using the measured font and keeps
		// the larger of that and the natural width, so long labels are not clipped.
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics,
				IDialogConstants.BUTTON_WIDTH);
		gd.widthHint = Math.max(widthHint,
				button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		return gd;
	}

	/**
	 * Content provider to show the mapped source containers in the table.
	 * 
	 */
	class ContentProvider implements IStructuredContentProvider {
		/**
		 * Rows are the child containers of an ISourceContainer input; a CoreException from reading
		 * them is shown as the dialog's error message instead of being thrown.
		 */
		public Object[] getElements(Object input) {
			if (input instanceof ISourceContainer) {
				try {
					return ((ISourceContainer) input).getSourceContainers();
				} catch (CoreException e) {
					setErrorMessage(e.getMessage());
				}
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Label provider to show container icons and names in the table.
	 * 
	 */
	class ModuleMappingLabelProvider extends LabelProvider {
		/**
		 * Created on first use and disposed together with this provider.
		 */
		private ILabelProvider fLabelProvider = null;

		@Override
		public Image getImage(Object element) {
			// Tries the workbench adapter's image first and falls back to the default
			// LabelProvider image.
			Image image = getWorkbenchLabelProvider().getImage(element);
			if (image != null) {
				return image;
			}
			return super.getImage(element);
		}

		@Override
		public String getText(Object element) {
			// A null or empty workbench label falls back to the container's own name, and for
			// other elements to the default text.
			String label = getWorkbenchLabelProvider().getText(element);
			if (label == null || label.length() == 0) {
				if (element instanceof ISourceContainer) {
					return ((ISourceContainer) element).getName();
				}
				return super.getText(element);
			}
			return label;
		}

		private ILabelProvider getWorkbenchLabelProvider() {
			if (fLabelProvider == null) {
				fLabelProvider = new WorkbenchLabelProvider();
			}
			return fLabelProvider;
		}

		@Override
		public void dispose() {
			super.dispose();
			if (fLabelProvider != null) {
				fLabelProvider.dispose();
			}
		}
	}

	private TableViewer createViewer(Composite parent) {
		TableViewer viewer = new TableViewer(parent);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new ModuleMappingLabelProvider());
		return viewer;
	}

	/**
	 * Returns the current viewer
	 * 
	 * @return the current viewer
	 */
	protected Viewer getViewer() {
		return fViewer;
	}

	/**
	 * Returns the current selection.
	 * 
	 * @return current selection
	 */
	protected ISourceContainer[] getSelection() {
		// Starts as an empty array, so callers can test length without a null check when there is
		// no structured selection.
		ISourceContainer[] result = new ISourceContainer[0];
		ISelection s = getViewer().getSelection();
		if (s instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) s;
			int size = ss.size();
			// The array is typed ISourceContainer; the rows come from getSourceContainers, so each
			// selected element is one.
			result = (ISourceContainer[]) ss.toList().toArray(new ISourceContainer[size]);
		}
		return result;
	}

	/**
	 * Update the enablement of the edit and remove buttons
	 */
	protected void updateButtons() {
		// Edit needs exactly one selected row and Remove at least one; the null checks cover calls
		// made before the buttons are created.
		ISourceContainer[] selection = getSelection();
		if (fEditButton != null) {
			fEditButton.setEnabled(selection.length == 1);
		}
		if (fRemoveButton != null) {
			fRemoveButton.setEnabled(selection.length > 0);
		}
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.ModuleMappingDialog_8);
		super.configureShell(newShell);
	}

	/**
	 * User browse of file system
	 */
	private void browse() {
		// Start folder: the typed name if any, otherwise the last saved setting, otherwise "". For
		// example, a blank field with no saved setting gives "".
		String last = fNameText.getText().trim();
		if (last.length() == 0) {
			last = DebugUIPlugin.getDefault().getDialogSettings()
					.get(LAST_PATH_SETTING);
		}
		if (last == null) {
			last = ""; //$NON-NLS-1$
		}

		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(Messages.ModuleMappingDialog_9);
		// The filter list offers *.obj files first and all files second.
		dialog.setFilterExtensions(new String[] { "*.obj", "*" }); //$NON-NLS-1$//$NON-NLS-2$
		dialog.setFilterPath(last);

		String result = dialog.open();
		// Cancel returns null and leaves both the name and fLastDir unchanged.
		if (result == null) {
			return;
		}

		// Remember the folder for okPressed; setting the name fires the modify listener, which
		// revalidates.
		fLastDir = dialog.getFilterPath();
		fNameText.setText(result);
	}

	/**
	 * Validate the file name entered. Valid if and only if a file exists
	 * in the file system at the specified location.
	 */
	private void validate() {
		// Trimmed, so "  C:/a.obj " is checked as "C:/a.obj", the same value okPressed stores.
		File file = new File(fNameText.getText().trim());

		boolean hasMapping = fContainer.hasSourceContainers();
		boolean hasValidName = file.isFile() && file.exists();

		// OK needs both an existing file and at least one mapping.
		getButton(IDialogConstants.OK_ID).setEnabled(hasMapping && hasValidName);

		// A bad file name is reported before a missing mapping, so only one message shows at a
		// time.
		if (!hasValidName)
			setMessage(Messages.ModuleMappingDialog_12);
		else if (!hasMapping)
			setMessage(Messages.ModuleMappingDialog_13);
		else
			setMessage(null);
	}

	private void addContainers() {
		// The returned containers are appended to the working container; revalidating is needed
		// because the first mapping can enable OK.
		if (fDirectrySCBrowser.canAddSourceContainers(fDirector)) {
			ISourceContainer[] newContainers = fDirectrySCBrowser
					.addSourceContainers(getShell(), fDirector);
			fContainer.addContainers(newContainers);
			getViewer().refresh();
			validate();
		}
	}

	private void removeContainers() {
		// Revalidate after removing, because removing the last mapping disables OK.
		ISourceContainer[] selection = getSelection();
		fContainer.removeContainers(selection);
		getViewer().refresh();
		validate();
	}

	private void editContainers() {
		ISourceContainer[] selection = getSelection();
		// Edit replaces the selected entries: they are removed from the working container and the
		// browser's returned containers are added.
		if (fDirectrySCBrowser.canEditSourceContainers(fDirector, selection)) {
			ISourceContainer[] newContainers = fDirectrySCBrowser
					.editSourceContainers(getShell(), fDirector, selection);
			if (!selection.equals(newContainers)) {
				fContainer.removeContainers(selection);
				fContainer.addContainers(newContainers);
				getViewer().refresh();
				validate();
			}
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// The module name is written into the container only here, so cancelling never copies the
		// typed text.
		fContainer.setModuleName(fNameText.getText().trim());
		// Saved only when a browse in this session picked a file, so a typed path never overwrites
		// the remembered folder.
		if (fLastDir != null && fLastDir.length() > 0) {
			DebugUIPlugin.getDefault().getDialogSettings()
					.put(LAST_PATH_SETTING, fLastDir);
		}
		super.okPressed();
	}

	/**
	 * Get the newly created copy of the source container after window is closed
	 */
	public ModuleMappingSourceContainer getContainer() {
		// Returns the working container; mapping changes are applied to it even if the dialog is
		// cancelled, so its content reflects the edits only when open returned OK.
		return fContainer;
	}
}
