package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.internal.ui.breakpoint.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * An abstract debug context dialog class.
 * 
 */
abstract class AbstractDebugContextDialog extends AbstractBaseDialog implements SelectionListener {

    /**
     * Tree that holds all the available context items
     */
    Tree fTree;

    /**
     * Constructor.
     * 
     * 
     * @param parentShell
     */
    public AbstractDebugContextDialog(Shell parentShell) {
        // Every subclass uses the "attach debug context" title.
        super(parentShell, Messages.Breakpoint__AttachDebugContext);
    }

    /**
     * Helper method to update the enablement of the dialog buttons according
     * to the checked items.
     */
    private void invalidateButtons() {
        // All three flags are worked out in one pass. With an empty tree, OK and Deselect All are
        // disabled and Select All is disabled too, because allChecked stays true.
        boolean oneChecked = false;
        boolean allChecked = true;
        boolean nonChecked = true;
        for (TreeItem item : fTree.getItems()) {
            if (item.getChecked()) {
                oneChecked = true;
                allChecked &= true;
                nonChecked &= false;
            } else {
                allChecked &= false;
                nonChecked &= true;
            }
        }
        // enable the Ok button if at lease one selected
        getButton(IDialogConstants.OK_ID).setEnabled(oneChecked);
        // enable the SelectAll button if not all are selected
        getButton(IDialogConstants.SELECT_ALL_ID).setEnabled(!allChecked);
        // enable the Deselect button if there are at least one is selected
        getButton(IDialogConstants.DESELECT_ALL_ID).setEnabled(!nonChecked);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractBaseDialog#createControls(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected void createControls(Composite parent) {
        // SWT.CHECK gives each item a checkbox; the checked items are the ones the OK action works
        // on.
        fTree = new Tree(parent, SWT.CHECK | SWT.BORDER);
        fTree.addSelectionListener(this);

        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        // A minimum height of 100 keeps the tree usable when the dialog is small.
        gd.minimumHeight = 100;
        fTree.setLayoutData(gd);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // add select all and deselect all buttons
        createButton(parent, IDialogConstants.SELECT_ALL_ID, Messages.Breakpoint__AttachDebugContext_SelectAll, false);
        createButton(parent, IDialogConstants.DESELECT_ALL_ID, Messages.Breakpoint__AttachDebugContext_DeselectAll,
                false);

        // The base class adds OK and Cancel after Select All and Deselect All, which fixes the
        // button order.
        super.createButtonsForButtonBar(parent);

        // This must run after the base class creates the OK button, because getButton(OK_ID) is
        // null before that.
        invalidateButtons();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.SELECT_ALL_ID) {
            for (TreeItem item : fTree.getItems()) {
                item.setChecked(true);
            }
            invalidateButtons();
        } else if (buttonId == IDialogConstants.DESELECT_ALL_ID) {
            for (TreeItem item : fTree.getItems()) {
                item.setChecked(false);
            }
            invalidateButtons();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only checkbox toggles change the button state; plain row selection is ignored.
        if (e.detail == SWT.CHECK) {
            invalidateButtons();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Not required
    }

}
