/*
 * Dialog that takes a program file path, chosen by typing, from a most-recently-used list, from a
 * file browser or from workspace binaries, plus code and data offsets that can be edited only for
 * a symbols operation. On OK it saves the offset text as preferences, parses the offsets, pushes
 * the entry to the front of the MRU list and persists that list. getData then copies the path and
 * offsets into a Data object. The widgets are built in createDialogArea and read in okPressed, so
 * the dialog must have been opened before OK runs.
 */
package com.ti.ccstudio.debug.ui.dialogs;

import com.ti.ccstudio.debug.internal.MRUProgramsList;
import com.ti.ccstudio.debug.internal.ui.MRUProgramsListSerializer;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoadProgramDialog extends Dialog {

    /**
     * Paired by index with PROGRAM_FILE_NAMES for the FileDialog: the first pattern goes with the
     * first name, "*" with "All Files (*)". Semicolons separate several patterns within one
     * filter.
     */
    public static final String[] PROGRAM_FILE_EXTENSIONS = new String[] {"*.out;*.axf;*.x*;*.hex",
            "*"};

    public static final String[] PROGRAM_FILE_NAMES = new String[] {
            "Program Files (*.out;*.axf;*.x*;*.hex)", "All Files (*)"};

    private String dlgTitle; // dialog title

    private Combo outFileBox; // combo box to store out file path entered

    /**
     * Empty until okPressed copies the combo text into it; getData treats a blank value as no
     * data.
     */
    private String outFilePath = ""; // (Stores path in form of string for now)

    Text[] editBoxes; // edit boxes

    /**
     * editFieldsCount sizes editBoxes, intData and both label arrays, which list code before data
     * to match CodeOffsetIndex 0 and DataOffsetIndex 1.
     */
    static int editFieldsCount = 2;
    static int CodeOffsetIndex = 0;
    static int DataOffsetIndex = 1;

    private String[] editLabels = new String[] {"Code offset", "Data offset"};

    /**
     * Preference keys, by the same index, under which the raw offset text is saved and restored.
     */
    private String[] editLabelsSerializedName = new String[] {"MODULES_CODE_OFFSET",
            "MODULES_DATA_OFFSET"};

    /**
     * Parsed offsets; an entry keeps its previous value, 0 at first, when its text does not parse.
     */
    private long[] intData = new long[editFieldsCount]; // edit box numerical data

    /**
     * sybolsOperation enables the offset boxes and their saving and parsing; addSymbols is only
     * passed on to the MRU entry; isa is handed to the workspace browser.
     */
    final boolean sybolsOperation;
    final boolean addSymbols;
    final String isa;

    public LoadProgramDialog(final Shell parentShell, final String title,
            final boolean sybolsOperation, final boolean addSymbols, final String isa) {
        super(parentShell);
        dlgTitle = title;
        this.sybolsOperation = sybolsOperation;
        this.addSymbols = addSymbols;
        this.isa = isa;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        return createControls(composite);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(dlgTitle);
    }

    private Composite createControls(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Four columns: the first row holds the label, the combo and the two browse buttons, and
        // each offset row puts a label in column one and a text box spanning the other three.
        composite.setLayout(new GridLayout(4, false));

        final Label label = new Label(composite, SWT.NONE);
        label.setText("Program file");
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        outFileBox = new Combo(composite, SWT.DROP_DOWN | SWT.SINGLE | SWT.BORDER | SWT.SIMPLE);
        final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 300;
        outFileBox.setLayoutData(gd);

        // Load the previously saved items in the combo box
        MRUProgramsListSerializer.instance().addSerializedEntries();

        for (final MRUProgramsList.SerializedData outFile : MRUProgramsList.instance().mruOutFiles) {
            outFileBox.add(outFile.path);
        }

        // Preselects the first MRU path, the most recent one, since okPressed adds each accepted
        // entry with addTop.
        outFileBox.setText(MRUProgramsList.instance().mruOutFiles.get(0).path);

        final Button browse = new Button(composite, SWT.PUSH);
        browse.setText("Browse...");
        browse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                final FileDialog fileDialog = new FileDialog(getShell(), SWT.NONE);
                fileDialog.setFilterExtensions(PROGRAM_FILE_EXTENSIONS);
                fileDialog.setFilterNames(PROGRAM_FILE_NAMES);
                // Opens the native file dialog at the current combo text; a cancelled dialog
                // returns null and leaves the combo unchanged.
                fileDialog.setFilterPath(outFileBox.getText());
                final String text = fileDialog.open();

                if (text != null) {
                    outFileBox.setText(text);
                }
            }
        });

        final Button browseProject = new Button(composite, SWT.PUSH);
        browseProject.setText("Browse project...");
        browseProject.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        browseProject.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                final BrowseProgramsInWorkspaceDialog dlg = new BrowseProgramsInWorkspaceDialog();
                // The workspace browser returns null on cancel; an empty string is also ignored,
                // so the combo keeps its text.
                final String outFile = dlg.open(getShell(), isa);
                if (outFile != null && !outFile.equals("")) {
                    outFileBox.setText(outFile);
                }
            }
        });

        addEditBoxes(composite); // Add the edit boxes

        // Must follow addEditBoxes, which creates the editBoxes array this loop walks.
        toggleAllControls(); // disable edit boxes if symbols are not being loaded

        return composite;
    }

    /*
     * Toggle controls based on the choice made by user In case of load symbols, activate everything
     * else deactivate all
     */
    private void toggleAllControls() {
        for (int i = 0; i < editFieldsCount; i++) {
            editBoxes[i].setEnabled(sybolsOperation);
        }
    }

    /*
     * Adds the offset edit boxes to the composite
     */
    private void addEditBoxes(final Composite parent) {
        // Add Edit boxes
        editBoxes = new Text[editFieldsCount];

        for (int i = 0; i < editFieldsCount; i++) {
            final Label label = new Label(parent, SWT.NONE);
            label.setText(editLabels[i]);

            editBoxes[i] = new Text(parent, SWT.BORDER | SWT.SINGLE);

            final GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
            gd.widthHint = 100;
            editBoxes[i].setLayoutData(gd);

            String textBoxValue = "";
            // Saved text is restored only for a symbols operation; otherwise the boxes start
            // empty.
            if (sybolsOperation) {
                textBoxValue = getStringProp(editLabelsSerializedName[i]);
            }
            editBoxes[i].setText(textBoxValue);
        }
    }

    @Override
    protected void okPressed() {
        // The raw text is saved before parsing, so even unparsable text is remembered and shown
        // next time.
        if (sybolsOperation) { // store preferences and parse the offset boxes only for a
            // symbol operation
            for (int i = 0; i < editFieldsCount; i++) {
                setStringProp(editLabelsSerializedName[i], editBoxes[i].getText());
            }

            // Validation and Parsing
            for (int i = 0; i < editFieldsCount; i++) {

                String s = editBoxes[i].getText();

                try {
                    // Only a lowercase 0x prefix selects hex: "0x100" gives 256 and "100" gives
                    // 100. Empty text or "0X100" fails to parse and leaves intData[i] unchanged.
                    if (s.startsWith("0x")) { //$NON-NLS-1$
                        s = s.substring(2);
                        intData[i] = Long.parseLong(s, 16);
                    } else {
                        intData[i] = Long.parseLong(s);
                    }
                } catch (final NumberFormatException e) {
                    // not valid
                }

            }
        }
        // The path is taken as typed and is not checked here.
        outFilePath = outFileBox.getText();

        // Store the information permanently
        final MRUProgramsList.SerializedData serializedData =
                new MRUProgramsList.SerializedData(outFilePath, sybolsOperation, addSymbols,
                        editBoxes[0].getText(), editBoxes[1].getText());

        // Push the current information to the front of the saved information of entered
        // information
        MRUProgramsList.instance().addTop(serializedData);
        // Persists the updated MRU list, including the raw offset text, which is empty for a
        // non-symbol operation since its boxes start empty and are disabled.
        MRUProgramsListSerializer.instance().store();

        super.okPressed();
    }

    private String getStringProp(final String name) {
        final IPreferenceStore pref = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        return pref.getString(name);
    }

    /**
     * JFace putValue sets the value without firing a property change event.
     */
    private void setStringProp(final String name, final String value) {
        final IPreferenceStore pref = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        pref.putValue(name, value);
    }

    /**
     * Get all C Projects.
     *
     * @return All C Projects in the workspace.
     * @throws CModelException Thrown if the C model cannot be read.
     */
    public static ICProject[] getCProjects() throws CModelException {
        // Copies the model's array into a list and back, so callers get a fresh array with the
        // same projects in the same order.
        final ICProject[] cproject = CoreModel.getDefault().getCModel().getCProjects();

        final ArrayList<ICProject> list = new ArrayList<ICProject>(cproject.length);
        for (int i = 0; i < cproject.length; i++) {
            list.add(cproject[i]);
        }

        return list.toArray(new ICProject[list.size()]);
    }

    /**
     * Snapshot of the accepted path and both offsets; the offsets are copied element by element,
     * so it does not share the dialog's intData array.
     */
    public static class Data {
        private String path;
        private long[] intData = new long[editFieldsCount];

        /**
         * Explicit constructor
         *
         * @param parent the dialog to copy the data from
         */
        Data(final LoadProgramDialog parent) {
            path = parent.outFilePath;

            for (int i = 0; i < editFieldsCount; i++) {
                intData[i] = parent.intData[i];
            }

        }

        public String getPath() {
            return path;
        }

        public long getDataOffset() {
            return intData[DataOffsetIndex];
        }

        public long getCodeOffset() {
            return intData[CodeOffsetIndex];
        }
    }

    /**
     * Get the data collected from this dialog. If the users performs a cancel, then this will
     * return null.
     *
     * @return The data collected or null.
     */
    public Data getData() {

        Data data = null;
        // Also null when OK was pressed with a blank or whitespace-only path, since the trimmed
        // path is compared with "".
        if ((getReturnCode() == Window.OK) && !outFilePath.trim().equals("")) {
            data = new Data(this);
        }

        return data;
    }
}
