/*
 * Shows a modal dialog where the user picks which memory range names to show, using a check list
 * with Select All and Deselect All buttons. The constructor copies the full set and the shown set.
 * createDialogArea builds the list from the full set and checks the shown entries. Each check
 * change, and each button press, rebuilds shownRanges from the checked rows, and
 * getMemoryRangesToShow hands that set to the caller. A selection listener records the clicked row
 * so the space key can check or uncheck all selected rows together.
 */
package com.ti.ccstudio.project.ui.views.internal.memalloc;

import com.ti.ccstudio.project.ui.views.internal.ProjectViewsMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FilterMemoryRangesDialog extends Dialog {

    private CheckboxTableViewer list;
    /**
     * Both sets are LinkedHashSets, so rows appear in the order the caller supplied and the
     * caller's own sets are never changed by the dialog.
     */
    private final Set<String> allRanges = new LinkedHashSet<String>();
    private final Set<String> shownRanges = new LinkedHashSet<String>();

    protected FilterMemoryRangesDialog(Set<String> allRanges, Set<String> shownRanges, Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL | SWT.RESIZE);
        // A null argument leaves the matching set empty: with a null allRanges the list has no
        // rows.
        if (allRanges != null) {
            this.allRanges.addAll(allRanges);
        }
        if (shownRanges != null) {
            this.shownRanges.addAll(shownRanges);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(ProjectViewsMessages.filterMemoryRangesDialog_title);
    }

    /**
     * Returns the live internal set, not a copy. It holds the checked rows as of the last
     * handleCheckStateChanged call. Before any change it still holds the constructor values,
     * including names that have no row.
     */
    public Set<String> getMemoryRangesToShow() {
        return this.shownRanges;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);
        ((GridLayout)dialogArea.getLayout()).numColumns = 2;

        Label lbl = new Label(dialogArea, SWT.NONE);
        lbl.setText(ProjectViewsMessages.filterMemoryRangesDialog_message);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        list = CheckboxTableViewer.newCheckList(dialogArea, SWT.MULTI | SWT.BORDER);
        GridData gdList = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdList.heightHint = 300;
        list.getTable().setLayoutData(gdList);
        list.setContentProvider(new ArrayContentProvider());
        list.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent e) {
                handleCheckStateChanged();
            }
        });
        list.getTable().addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Store the item that the user "primary selected".  In other words: one of the items
                // in the multiple set of selected items that represents the selection
                FilterMemoryRangesDialog.this.list.setData("primarySelection", e.item != null ? e.item.getData() : null);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        list.getTable().addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                // If the event is a "space", we want to check or uncheck all the selected items
                if (e.character == ' ') {
                    // Get the selection; if nothing is selected, space makes no sense
                    IStructuredSelection ss = (IStructuredSelection)FilterMemoryRangesDialog.this.list.getSelection();
                    if (ss.isEmpty()) {
                        return;
                    }

                    // Get the primary selection; the whole group will be checked or unchecked
                    // based on this item
                    Object primary = FilterMemoryRangesDialog.this.list.getData("primarySelection");
                    // If there was no primary selection, base the new state on the first selected item
                    boolean checkedState = !FilterMemoryRangesDialog.this.list.getChecked(ss.getFirstElement());
                    // If there is a primary selection, use the opposite of its current state
                    if (primary != null) {
                        checkedState = !FilterMemoryRangesDialog.this.list.getChecked(primary);
                    }

                    // Set all selected entries to the new state (primary selection stays as is)
                    for (Object o : ss.toList()) {
                        if (o != primary) {
                            FilterMemoryRangesDialog.this.list.setChecked(o, checkedState);
                        }
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
        // ArrayContentProvider accepts the Set as input, so there is one row per range name.
        list.setInput(allRanges);
        // Names in shownRanges with no matching row in allRanges get no check.
        list.setCheckedElements(shownRanges.toArray());

        Composite cmpButtons = new Composite(dialogArea, SWT.NONE);
        cmpButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        GridLayout glButtons = new GridLayout();
        glButtons.marginWidth = 0;
        glButtons.marginHeight = 0;
        cmpButtons.setLayout(glButtons);

        Button btnSelectAll = new Button(cmpButtons, SWT.PUSH);
        btnSelectAll.setText(CommonUIMessages.btnSelectAll_label);
        // A height of -1 leaves the button's height to SWT; only the width is fixed, to the
        // computed hint.
        btnSelectAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnSelectAll), -1));
        btnSelectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FilterMemoryRangesDialog.this.list.setAllChecked(true);
                // After checking every row, shownRanges is rebuilt so it matches the table.
                handleCheckStateChanged();
            }
        });

        Button btnDeselectAll = new Button(cmpButtons, SWT.PUSH);
        btnDeselectAll.setText(CommonUIMessages.btnDeselectAll_label);
        btnDeselectAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnDeselectAll), -1));
        btnDeselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FilterMemoryRangesDialog.this.list.setAllChecked(false);
                handleCheckStateChanged();
            }
        });

        return dialogArea;
    }

    /**
     * Clears and refills shownRanges from the checked rows, so the set keeps table order and holds
     * no stale names. The cast to String holds because the rows come from allRanges.
     */
    private void handleCheckStateChanged() {
        this.shownRanges.clear();
        for (Object checkedElement : this.list.getCheckedElements()) {
            this.shownRanges.add((String)checkedElement);
        }
    }

}
