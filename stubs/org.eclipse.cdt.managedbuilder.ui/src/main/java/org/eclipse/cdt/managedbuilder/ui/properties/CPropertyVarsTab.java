// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.CPropertyVarsTab: a plain tab listing the configuration's user build variables, with buttons to add, change and delete them.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.internal.core.cdtvariables.UserVarSupplier;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CPropertyVarsTab extends BuildPropertyTab {
	private static final IUserVarSupplier VARIABLES = UserVarSupplier.getInstance();

	private Table table;

	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		table = new Table(usercomp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		new TableColumn(table, SWT.NONE).setText("Name"); //$NON-NLS-1$
		new TableColumn(table, SWT.NONE).setText("Value"); //$NON-NLS-1$
		for (TableColumn c : table.getColumns()) {
			c.setWidth(200);
		}
		button("Add...", new SelectionAdapter() { //$NON-NLS-1$
			@Override
			public void widgetSelected(SelectionEvent e) {
				edit(null);
			}
		});
		button("Edit...", new SelectionAdapter() { //$NON-NLS-1$
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionCount() == 1) {
					edit((ICdtVariable) table.getSelection()[0].getData());
				}
			}
		});
		button("Delete", new SelectionAdapter() { //$NON-NLS-1$
			@Override
			public void widgetSelected(SelectionEvent e) {
				ICConfigurationDescription cfgd = cfgDescription();
				if (table.getSelectionCount() == 1 && cfgd != null) {
					VARIABLES.deleteMacro(((ICdtVariable) table.getSelection()[0].getData()).getName(), cfgd);
					fill();
				}
			}
		});
	}

	private void button(String text, SelectionAdapter action) {
		Button b = new Button(buttoncomp, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addSelectionListener(action);
	}

	private ICConfigurationDescription cfgDescription() {
		return getResDesc() != null ? getResDesc().getConfiguration() : null;
	}

	/** Asks for "name=value" and stores the variable as text. */
	private void edit(ICdtVariable variable) {
		ICConfigurationDescription cfgd = cfgDescription();
		if (cfgd == null) {
			return;
		}
		String initial = ""; //$NON-NLS-1$
		if (variable != null) {
			try {
				initial = variable.getName() + "=" + variable.getStringValue(); //$NON-NLS-1$
			} catch (CdtVariableException e) {
				initial = variable.getName() + "="; //$NON-NLS-1$
			}
		}
		InputDialog dialog = new InputDialog(usercomp.getShell(), "Build Variable", "Name=Value:", initial, //$NON-NLS-1$ //$NON-NLS-2$
				newText -> newText.indexOf('=') > 0 ? null : "Enter the name, '=' and the value"); //$NON-NLS-1$
		if (dialog.open() == IDialogConstants.OK_ID) {
			String text = dialog.getValue();
			int eq = text.indexOf('=');
			if (variable != null) {
				VARIABLES.deleteMacro(variable.getName(), cfgd);
			}
			// This stub stores every variable as plain text from one name=value line, whereas
			// CDT's tab uses its own dialog that also offers file, directory and list types.
			VARIABLES.createMacro(text.substring(0, eq).trim(), ICdtVariable.VALUE_TEXT, text.substring(eq + 1), cfgd);
			fill();
		}
	}

	private void fill() {
		if (table == null) {
			return;
		}
		table.removeAll();
		ICConfigurationDescription cfgd = cfgDescription();
		// Only the configuration's user variables are listed here, whereas CDT's tab can also show
		// system variables through a check box.
		ICdtVariable[] variables = cfgd != null ? VARIABLES.getMacros(cfgd) : null;
		if (variables == null) {
			return;
		}
		for (ICdtVariable v : variables) {
			TableItem item = new TableItem(table, SWT.NONE);
			String value;
			try {
				value = v.getStringValue();
			} catch (CdtVariableException e) {
				value = ""; //$NON-NLS-1$
			}
			item.setText(new String[] { v.getName(), value != null ? value : "" }); //$NON-NLS-1$
			item.setData(v);
		}
	}

	@Override
	protected void updateData(ICResourceDescription rd) {
		super.updateData(rd);
		fill();
	}

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		if (src.getConfiguration() != dst.getConfiguration()) {
			ICdtVariable[] variables = VARIABLES.getMacros(src.getConfiguration());
			VARIABLES.setMacros(variables, dst.getConfiguration());
		}
	}

	@Override
	protected void performOK() {
	}
}
