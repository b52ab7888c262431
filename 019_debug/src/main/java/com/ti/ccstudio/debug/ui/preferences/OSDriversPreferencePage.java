/*
 * Lists one table row per ISAFamily instance, each showing the driver path PathManager holds for
 * that family. Choosing a row enables Browse, and Browse or a double-click opens a file dialog
 * that changes only the row's text. Until performOk copies every row back to PathManager, the
 * table is the only pending state. performDefaults briefly clears PathManager's paths to read what
 * it reports, shows those values in the rows, then restores the stored paths, so defaults reach
 * PathManager only through a later OK or Apply.
 */
package com.ti.ccstudio.debug.ui.preferences;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.ui.CCStudioUIImages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

import java.util.HashMap;
import java.util.Map;

public class OSDriversPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Shown in the path column for families with no path, and written back as is by performOk.
     */
    private static final String STR__EMPTY = "";
    private static final int COL__ISA_FAMILY = 0;
    private static final int COL__TOOL_PATH = 1;
    /**
     * Key under which each row carries its ISAFamily object, so performOk and performDefaults map
     * rows to families without parsing the name column.
     */
    private static final String DATA__ISA_FAMILY = "ISA_FAMILY";
    private Table table;
    private Button btnBrowse;

    @Override
    protected Control createContents(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns: the table on the left, the button column on the right.
        GridLayout glContent = new GridLayout(2, false);
        glContent.marginWidth = 0;
        glContent.marginHeight = 0;
        content.setLayout(glContent);

        Label lbl = new Label(content, SWT.WRAP);
        lbl.setText("OS support drivers:");
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The heading label spans both columns, above the table and the buttons.
        gd.horizontalSpan = 2;
        lbl.setLayoutData(gd);

        table = new Table(content, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn tableColumnISA = new TableColumn(table, SWT.NONE);
        tableColumnISA.setWidth(100);
        tableColumnISA.setText("ISA Family");
        TableColumn tableColumnPath = new TableColumn(table, SWT.NONE);
        tableColumnPath.setWidth(400);
        tableColumnPath.setText("Driver Path");

        Composite cmp = new Composite(content, SWT.NONE);
        GridData gdCmp = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gdCmp.widthHint = 70;
        cmp.setLayoutData(gdCmp);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        cmp.setLayout(gl);

        btnBrowse = new Button(cmp, SWT.PUSH);
        btnBrowse.setText("Browse...");
        btnBrowse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Starts disabled because no row is selected when the page opens.
        btnBrowse.setEnabled(false);
        btnBrowse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                openBrowseDialog();
            }
        });

        table.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The table is SWT.SINGLE, so the count is 0 or 1 and the button tracks whether
                // any row is selected.
                btnBrowse.setEnabled(table.getSelectionCount() > 0);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // A double-click or Enter on a row opens the dialog without going through the
                // button.
                openBrowseDialog();
            }
        });

        // Runs after the columns exist, since each row sets text in both column indexes.
        initialize();

        return content;
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    private void initialize() {

        // Row order follows the order of ISAFamily.getInstances().
        for (ISAFamily isaFamily : ISAFamily.getInstances()) {
            TableItem item = new TableItem(table, SWT.NONE);
            String path = PathManager.INSTANCE.getOSDriverPath(isaFamily.toCommonType());
            if (path == null) {
                path = STR__EMPTY;
            }
            item.setText(COL__ISA_FAMILY, isaFamily.getName());
            item.setText(COL__TOOL_PATH, path);
            item.setImage(CCStudioUIImages.getImage("IMG_OBJ_ISA"));
            item.setData(DATA__ISA_FAMILY, isaFamily);
        }
    }

    private void openBrowseDialog() {

        TableItem[] selection = table.getSelection();
        // Guards against the dialog being opened by a default-selection event when nothing is
        // selected.
        if (selection == null || selection.length == 0) {
            return;
        }

        TableItem selectedItem = selection[0];
        FileDialog dialog =
                new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        SWT.APPLICATION_MODAL);
        // PathManager's drivers directory is the starting folder only when the row's path cell is
        // blank.
        IPath currentDir = PathManager.INSTANCE.getOSDriversDir();
        String currentFile = null;
        String currentValue = selectedItem.getText(COL__TOOL_PATH);
        // For a cell holding "/opt/drv/a.so", the dialog starts in "/opt/drv" with "a.so" filled
        // in.
        if (currentValue.trim().length() != 0) {
            IPath currentPath = Path.fromOSString(currentValue);
            currentDir = currentPath.removeLastSegments(1);
            currentFile = currentPath.lastSegment();
        }

        dialog.setText("Select OS Support Driver");

        // Filters match their names by index. The first entry matches both extensions, and "*"
        // shows every file.
        dialog.setFilterExtensions(new String[] { "*.dll;*.so", "*" });
        dialog.setFilterNames(new String[] { "Driver files (*.dll;*.so)", "All Files (*)" });

        dialog.setFilterPath(currentDir.toString());
        dialog.setFileName(currentFile);
        // open returns null when the user cancels, and the row then keeps its previous text.
        String result = dialog.open();
        if (result == null) {
            return;
        }

        // IPath.toString always uses '/' as the separator, so the row holds a forward-slash path
        // whatever the OS separator was.
        selectedItem.setText(COL__TOOL_PATH, Path.fromOSString(result).toString());
    }

    @Override
    public boolean performOk() {
        // Every row is written, changed or not, so blank rows store an empty string rather than
        // null.
        for (TableItem item : table.getItems()) {
            ISAFamily isaFamily = (ISAFamily) item.getData(DATA__ISA_FAMILY);
            String driverPath = item.getText(COL__TOOL_PATH);
            PathManager.INSTANCE.setOSDriverPath(isaFamily.toCommonType(), driverPath);
        }
        return true;
    }

    /**
     * Clears every family's path in PathManager to show whatever PathManager reports next, then
     * puts the stored paths back so nothing changes before OK or Apply.
     */
    @Override
    public void performDefaults() {
        // Holds each family's stored path, including nulls, so the stored paths can be put back
        // after reading.
        Map<ISAFamily, String> saved = new HashMap<ISAFamily, String>();
        for (ISAFamily isaFamily : ISAFamily.getInstances()) {
            saved.put(isaFamily, PathManager.INSTANCE.getOSDriverPath(isaFamily.toCommonType()));
            PathManager.INSTANCE.setOSDriverPath(isaFamily.toCommonType(), null);
        }
        // The rows must be read while the paths are still cleared, so that they show what
        // PathManager reports with no stored value.
        for (TableItem item : table.getItems()) {
            ISAFamily isaFamily = (ISAFamily) item.getData(DATA__ISA_FAMILY);
            String path = PathManager.INSTANCE.getOSDriverPath(isaFamily.toCommonType());
            if (path == null) {
                path = STR__EMPTY;
            }
            item.setText(COL__TOOL_PATH, path);
        }
        // Runs after the rows are filled. Restoring earlier would show the stored paths again
        // instead of the reported ones.
        for (Map.Entry<ISAFamily, String> entry : saved.entrySet()) {
            PathManager.INSTANCE.setOSDriverPath(entry.getKey().toCommonType(), entry.getValue());
        }
        // Refreshes the Apply button's state after the rows change.
        updateApplyButton();
    }
}
