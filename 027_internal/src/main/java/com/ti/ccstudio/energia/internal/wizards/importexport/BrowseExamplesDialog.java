/*
 * Shows a single-selection tree of example folders and records the sketch file of the one the user
 * picks. The top level comes from getExampleRoots; below it, getChildren stops at a folder that is
 * itself an example and otherwise lists, through getExampleChildren, only the subfolders with an
 * example somewhere beneath them. The selection listener keeps selectedSketch in step with the
 * tree and enables OK only while it is non-null, and a double click on an example acts as OK.
 * getSelectedSketch returns the field, so it can still be read after the dialog has closed.
 */
package com.ti.ccstudio.energia.internal.wizards.importexport;

import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.model.Base;
import com.ti.ccstudio.energia.internal.model.Board;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick an example sketch: those of the Energia installation (examples folder) and
 * those of the libraries the board's target can import (each library's examples folder). An
 * example is a folder that holds a sketch of its own name (&lt;name&gt;/&lt;name&gt;.ino or .pde).
 */
public class BrowseExamplesDialog extends TitleAreaDialog {

    private final Board board;
    private TreeViewer tvwExamples;
    /**
     * Null while nothing, or a folder that is not an example, is selected.
     */
    private File selectedSketch;

    public BrowseExamplesDialog(Board board, Shell parentShell) {
        super(parentShell);
        this.board = board;
        // Adds SWT.RESIZE to the default shell style so the user can enlarge the tree.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(EnergiaMessages.browseExamplesDialog_title);
    }

    /**
     * @return the folders under which examples are searched, in the order shown
     */
    List<File> getExampleRoots() {
        List<File> roots = new ArrayList<File>();
        File examples = Base.getContentFile("examples"); //$NON-NLS-1$
        // The installation's examples folder is left out when it does not exist. An empty list
        // makes createDialogArea add the not-registered message under the tree.
        if (examples.isDirectory()) {
            roots.add(examples);
        }
        // Without a board, only the installation's examples are offered. Library roots follow
        // getKnownLibraries' order: the installation's libraries, then the target's, then the
        // sketchbook's.
        if (board != null) {
            for (File library : board.target.getKnownLibraries()) {
                File libraryExamples = new File(library, "examples"); //$NON-NLS-1$
                if (libraryExamples.isDirectory()) {
                    roots.add(libraryExamples);
                }
            }
        }
        return roots;
    }

    /**
     * @return the sketch of an example folder, or null when the folder is none
     */
    static File getSketch(File folder) {
        // .ino is tried before .pde, so a folder holding both gives the .ino file. For example,
        // folder Blink gives Blink/Blink.ino when that file exists.
        for (String extension : new String[] { ".ino", ".pde" }) { //$NON-NLS-1$ //$NON-NLS-2$
            File sketch = new File(folder, folder.getName() + extension);
            if (sketch.isFile()) {
                return sketch;
            }
        }
        return null;
    }

    /**
     * @return the subfolders that are examples or hold some
     */
    static Object[] getExampleChildren(File folder) {
        List<File> children = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files == null) {
            return new Object[0];
        }
        // Sorting keeps the tree's order stable and alphabetical.
        Arrays.sort(files);
        for (File f : files) {
            // The recursion walks each subfolder so that category folders with no example below
            // them are hidden. It stops at a folder that is an example, because getSketch
            // short-circuits the check. Dot folders are skipped.
            if (f.isDirectory() && !f.getName().startsWith(".") && (getSketch(f) != null || getExampleChildren(f).length > 0)) { //$NON-NLS-1$
                children.add(f);
            }
        }
        return children.toArray();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        setTitle(EnergiaMessages.browseExamplesDialog_title);
        setMessage(EnergiaMessages.browseExamplesDialog_note);

        tvwExamples = new TreeViewer(area, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 300;
        gd.widthHint = 400;
        tvwExamples.getControl().setLayoutData(gd);
        tvwExamples.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return getExampleRoots().toArray();
            }

            public Object[] getChildren(Object parentElement) {
                File folder = (File) parentElement;
                // An example folder is a leaf even when it has subfolders.
                return getSketch(folder) != null ? new Object[0] : getExampleChildren(folder);
            }

            public Object getParent(Object element) {
                return ((File) element).getParentFile();
            }

            public boolean hasChildren(Object element) {
                // Computes the full child list, walking the folder tree below the element, each
                // time the viewer asks.
                return getChildren(element).length > 0;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        tvwExamples.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // The installation's own examples folder, whose parent is Base.getContentFile(""),
                // keeps the label "examples". A library's folder such as libraries/Servo/examples
                // is labelled "Servo".
                File folder = (File) element;
                // a library's examples folder is shown by its library's name
                return "examples".equals(folder.getName()) && folder.getParentFile() != null //$NON-NLS-1$
                        && !folder.getParentFile().equals(Base.getContentFile("")) //$NON-NLS-1$
                        ? folder.getParentFile().getName() : folder.getName();
            }
        });
        tvwExamples.addSelectionChangedListener(event -> {
            Object element = ((StructuredSelection) event.getSelection()).getFirstElement();
            selectedSketch = element != null ? getSketch((File) element) : null;
            // The OK button may not exist yet when this listener runs, hence the null check.
            Control ok = getButton(IDialogConstants.OK_ID);
            if (ok != null) {
                ok.setEnabled(selectedSketch != null);
            }
        });
        tvwExamples.addDoubleClickListener(event -> {
            // A double click on a folder that is not an example does nothing, because
            // selectedSketch is null then.
            if (selectedSketch != null) {
                okPressed();
            }
        });
        // The input is only a placeholder; getElements ignores it and reads the roots afresh.
        tvwExamples.setInput(this);
        if (getExampleRoots().isEmpty()) {
            new Label(area, SWT.NONE).setText(EnergiaMessages.sketchFileSelectionPage_msg_energiaNotRegistered);
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // OK starts disabled and is enabled only by selecting an example.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * @return the sketch the user picked, or null
     */
    public File getSelectedSketch() {
        return selectedSketch;
    }
}
