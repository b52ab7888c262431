package com.ti.ccstudio.system.setup.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which ISA a new COM port is for.
 */
public class AddComPortDialog extends Dialog {

    private final String title;
    private final String[] isas;
    private Combo combo;
    /**
     * Stays -1 until OK is pressed, so a cancelled dialog reports no choice.
     */
    private int selectionIndex = -1;

    /**
     * @param parentShell the parent shell
     * @param title the dialog's title
     * @param isas the ISAs to choose from
     */
    public AddComPortDialog(Shell parentShell, String title, String[] isas) {
        super(parentShell);
        this.title = title;
        this.isas = isas;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        new Label(composite, SWT.NONE).setText("Processor type (ISA):");
        combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setItems(isas);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The first ISA is preselected so OK always yields an index. With no ISAs nothing is
        // selected, and OK reports -1.
        if (isas.length > 0) {
            combo.select(0);
        }
        return composite;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog and disposes the combo.
        selectionIndex = combo.getSelectionIndex();
        super.okPressed();
    }

    /**
     * @return the index of the chosen ISA, -1 when none was chosen
     */
    public int getSelectionIndex() {
        return selectionIndex;
    }
}
