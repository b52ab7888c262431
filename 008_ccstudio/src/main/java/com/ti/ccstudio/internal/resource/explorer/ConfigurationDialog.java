package com.ti.ccstudio.internal.resource.explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A dialog for configuring the resource explorer user packages.
 *
 */
public class ConfigurationDialog extends Dialog
{
    /**
     * Used both as the shell's minimum size and to size the tree area (400 - 100 = 300 wide).
     */
    private static int WIDTH = 400;

    /**
     * The tree area's minimum height is derived from it: 250 - 120 = 130.
     */
    private static int HEIGHT = 250;

    private Tree fTree;

    private Button fRemoveBtn;

    /**
     * Package names present when the dialog opened; okPressed diffs the tree against this
     * baseline.
     */
    private List<String> fExistingPackages = new ArrayList<String>();

    /**
     * Empty until okPressed runs, so a cancelled dialog reports no additions.
     */
    private String[] fAddedEntries = new String[0];

    private String[] fRemovedEntries = new String[0];

    /**
     * Default constructor.
     * @param parentShell is used as the parent, must not be <code>null</code>.
     */
    public ConfigurationDialog(Shell parentShell)
    {
        super(parentShell);

        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        newShell.setText(Messages.ConfigurationDialog_Title);
        newShell.setImage(ResourceExplorerPlugin
                .getImage(ResourceExplorerPlugin.ICON_RESOURCE_EXPLORER));
        newShell.setMinimumSize(WIDTH, HEIGHT);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        createControls(composite);
        // Must follow createControls, because it adds items to fTree.
        initializeContents();

        return composite;
    }

    /**
     * Creates the controls for this dialog.
     * @param parent is the parent composite, must not be <code>null</code>.
     */
    private void createControls(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);

        GridData gd = new GridData(GridData.FILL_BOTH);

        gd.minimumWidth = gd.widthHint = WIDTH - 100;
        gd.minimumHeight = HEIGHT - 120;
        composite.setLayoutData(gd);

        Label label = new Label(composite, SWT.WRAP);
        gd = new GridData(GridData.GRAB_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);
        label.setText(Messages.ConfigurationDialog_Description);

        // MULTI lets several packages be removed in one click.
        fTree = new Tree(composite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER
                | SWT.H_SCROLL | SWT.V_SCROLL);
        fTree.setLayoutData(new GridData(GridData.FILL_BOTH));

        fTree.addSelectionListener(new SelectionAdapter()
        {
            /**
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Remove is enabled only while something is selected.
                fRemoveBtn.setEnabled(fTree.getSelectionCount() > 0);
            }
        });

        Composite buttonsComposite = new Composite(composite, SWT.NONE);

        gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        buttonsComposite.setLayout(gl);
        buttonsComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));

        Button addBtn = new Button(buttonsComposite, SWT.NONE);
        addBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addBtn.setText(Messages.ConfigurationDialog_AddButton);

        addBtn.addSelectionListener(new SelectionAdapter()
        {
            /**
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dlg = new DirectoryDialog(getShell());

                dlg.setMessage(Messages.ConfigurationDialog_BrowseDir_Message);

                if ("win32".equals(Platform.getOS()))
                {
                    // Sets only the starting folder of the chooser, and only on Windows.
                    dlg.setFilterPath("C:/TI");
                }

                String dir = dlg.open();

                // Null when the chooser was cancelled.
                if (dir != null)
                {
                    // Duplicates are judged by this folder name alone, including names loaded at
                    // open time, so a different directory with the same last segment is silently
                    // ignored.
                    String name = new Path(dir).lastSegment();

                    for (TreeItem treeItem : fTree.getItems())
                    {
                        if (name.equals(treeItem.getText()))
                        {
                            // package already added to the list
                            return;
                        }
                    }

                    TreeItem items[] = fTree.getItems();
                    // Defaults to appending at the end when no item sorts after the new name.
                    int index = items.length;

                    // keep the list sorted by name
                    for (int i = 0; i < items.length; i++)
                    {
                        // Inserts before the first item that compares >= the name; for items
                        // "alpha","gamma" and name "beta", the index becomes 1. compareTo is
                        // case-sensitive, so uppercase names sort first.
                        if (items[i].getText().compareTo(name) >= 0)
                        {
                            index = i;
                            break;
                        }
                    }

                    TreeItem item = new TreeItem(fTree, SWT.NONE, index);
                    item.setText(name);
                    // The full directory is kept as item data because okPressed reports
                    // directories for new entries; items loaded at open time carry no data.
                    item.setData(dir);
                    fTree.setSelection(item);
                    // Tree.setSelection does not fire the selection listener, so the button state
                    // is updated here.
                    fRemoveBtn.setEnabled(fTree.getSelectionCount() > 0);
                }
            }
        });

        fRemoveBtn = new Button(buttonsComposite, SWT.NONE);
        fRemoveBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fRemoveBtn.setText(Messages.ConfigurationDialog_RemoveButton);

        fRemoveBtn.addSelectionListener(new SelectionAdapter()
        {
            /**
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                TreeItem[] selection = fTree.getSelection();

                for (TreeItem treeItem : selection)
                {
                    treeItem.dispose();
                }
            }
        });

        // Nothing is selected yet, so Remove starts disabled.
        fRemoveBtn.setEnabled(fTree.getSelectionCount() > 0);
    }

    /**
     * Initializes the contents of this dialog.
     */
    private void initializeContents()
    {
        File[] files = ResourceExplorerUtils.getAutoGeneratedConfigFiles();

        for (File file : files)
        {
            String name = file.getName();

            if (name.startsWith("."))
            {
                // replaceFirst takes a regex in which "." matches any character, but since the
                // name starts with a dot, that dot is what gets removed.
                name = name.replaceFirst(".", "");
            }

            // Keeps the text before the marker, e.g. ".mypkg_0_0_0_RE..." gives "mypkg"; a name
            // without the marker makes indexOf return -1 and substring throw.
            final int index = name.indexOf("_0_0_0_RE");
            name = name.substring(0, index);

            TreeItem item = new TreeItem(fTree, SWT.NONE);
            item.setText(name);
            // Recorded as the baseline for the OK diff.
            fExistingPackages.add(name);
        }
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        List<String> newEntries = new ArrayList<String>();
        List<String> delEntries = new ArrayList<String>();

        // Any item whose name was not in the baseline is new; its data is the directory set by
        // Add. A package removed and re-added under the same name counts as unchanged and appears
        // in neither list.
        for (TreeItem treeItem : fTree.getItems())
        {
            if (!fExistingPackages.contains(treeItem.getText()))
            {
                newEntries.add((String) treeItem.getData());
            }
        }

        // Baseline names no longer shown in the tree are reported as removed, by name rather than
        // directory.
        for (String item : fExistingPackages)
        {
            boolean exist = false;

            for (TreeItem treeItem : fTree.getItems())
            {
                if (item.equals(treeItem.getText()))
                {
                    exist = true;
                    break;
                }
            }

            if (!exist)
            {
                delEntries.add(item);
            }
        }

        // Captured before super.okPressed closes the dialog, since the tree items can no longer be
        // read once it has closed.
        fAddedEntries = newEntries.toArray(new String[0]);
        fRemovedEntries = delEntries.toArray(new String[0]);

        super.okPressed();
    }

    /**
     * @return a string array containing the directories of added user packages.
     */
    public String[] getAddedEntryDirectories()
    {
        // Empty unless the dialog was closed with OK.
        return fAddedEntries;
    }

    /**
     * @return a string array containing the names of removed user packages.
     */
    public String[] getRemovedEntryNames()
    {
        // Empty unless the dialog was closed with OK.
        return fRemovedEntries;
    }
}
