package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * An abstract base dialog.
 * 
 */
public abstract class AbstractBaseDialog extends Dialog {

    /**
     * Basic constructor with a parent shell and a title. The title of the
     * dialog is an empty string if <code>null</code> is given.
     * 
     * @param parentShell
     *            the parent shell or <code>null</code> to create a top-level
     *            shell
     */
    public AbstractBaseDialog(Shell parentShell, String title) {
        super(parentShell);
        // Null is turned into an empty string because configureShell passes fTitle straight to
        // Shell.setText.
        fTitle = (title == null ? "" : title); //$NON-NLS-1$
    }

    /**
     * Basic constructor with a IShellProvider. Title of the dialog is an empty
     * string.
     * 
     * @param parentShell
     *            the shell provider associated with this window
     */
    public AbstractBaseDialog(IShellProvider parentShell) {
        super(parentShell);
        fTitle = ""; //$NON-NLS-1$
    }

    /**
     * Title of the dialog
     */
    protected String fTitle = null;

    /**
     * Abstract method to store the breakpoint context data.
     * 
     * @return true if successful store, false otherwise.
     */
    abstract protected boolean storeData();

    /**
     * Abstract method to initialize all the controls.
     */
    abstract protected void initializeControls();

    /**
     * Abstract method to create all the controls.
     * 
     * @param parent
     *            the parent composite.
     */
    abstract protected void createControls(Composite parent);

    /**
     * This method sets the text for the shell.
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Sets the window title from fTitle, which the constructors always give a non-null value.
        shell.setText(fTitle);
    }

    /**
     * Creates and returns the contents of the upper part of the dialog (above
     * the button bar).
     * 
     * This method creates a two-column composite and lets the subclass create
     * and initialize its controls in it.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Create the main composite for this dialog area
        Composite composite = new Composite(parent, SWT.NONE);
        // The layout is set first so the casts below can change its margin and column count.
        composite.setLayout(new GridLayout());
        ((GridLayout) composite.getLayout()).marginWidth = 10;
        // One column for text, one column for button.
        ((GridLayout) composite.getLayout()).numColumns = 2;
        // Let the composite fill the available space.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create all the controls
        createControls(composite);

        // Initialize all the controls
        initializeControls();

        // Return the composite
        return composite;
    }

    /**
     * Overridden to validate the inputs prior to setting the data back.
     */
    @Override
    protected void okPressed() {
        // The dialog closes only when storeData returns true; on false it stays open so the input
        // can be corrected.
        if (storeData()) {
            // Everything ok, propagate the validation.
            super.okPressed();
        }
    }
}
