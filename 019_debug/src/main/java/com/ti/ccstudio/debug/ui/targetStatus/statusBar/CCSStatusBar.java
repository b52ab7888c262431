package com.ti.ccstudio.debug.ui.targetStatus.statusBar;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * StatusBar base class. This can be used for creating custom status
 * bar entries.
 */
public class CCSStatusBar extends WorkbenchWindowControlContribution { 
    protected Composite fTopControl = null;
    private ToolBarManager toolBarManager;

    public CCSStatusBar() {
    }

    /*
     * @see WorkbenchWindowControlContribution#createControl(Composite)
     */
    @Override
    protected Control createControl(Composite parent) {
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        // The grandparent's data is cast to ToolBarManager; update and getToolBar depend on it and
        // fail if it is null.
        toolBarManager = (ToolBarManager) parent.getParent().getData();
        fTopControl = new Composite(parent, SWT.NONE);
        fTopControl.setLayout(layout);
        fTopControl.setData(this);
        // fill runs after fTopControl exists, so subclasses may add children to it.
        fill();

        return fTopControl;
    }

    /*
     * Does nothing.
     */
    protected void fill() {
    }

    /*
     * @see WorkbenchWindowControlContribution#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        // Subclass cleanup runs after the base dispose has finished.
        doDispose();
    }

    /*
     * Does nothing.
     */
    protected void doDispose() {
    }

    /**
     * Returns the controls of this status bar entry.
     * 
     * @return the status bar entry controls
     */
    public Composite getControl() {
        return fTopControl;
    }

    /**
     * Sets the status of this status bar entry.
     * 
     * @param status
     *            the status
     */
    public void setStatus(Object status) {
    }

    /**
     * Updates this status bar entry.
     */
    public void update() {
        doUpdate();
        // Resizing the parent first gives the width copied into the first tool item below.
        fTopControl.getParent().pack(true);

        ToolBar toolbar = toolBarManager.getControl();
        // With no items, only the entry is repacked and the shell layout is left alone.
        if (toolbar.getItemCount() > 0) {
            toolbar.getItem(0).setWidth(fTopControl.getParent().getSize().x);
            Point oldSize = toolbar.getSize();
            toolbar.pack(true);
            Point newSize = toolbar.getSize();
            // A full shell layout is done only when the toolbar size changed, because that changes
            // the visible area.
            if (!oldSize.equals(newSize)) { // changing the pack() changes
                                            // visible area
                getWorkbenchWindow().getShell().layout(true, true);
            }
        }
    }

    /*
     * Does nothing.
     */
    protected void doUpdate() {
    }

    /**
     * Valid only after createControl has set toolBarManager; before that this throws.
     */
    public ToolBar getToolBar(){
        return this.toolBarManager.getControl();
    }
}
