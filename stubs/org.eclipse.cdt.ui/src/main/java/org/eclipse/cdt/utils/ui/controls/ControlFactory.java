// Stand-in for Eclipse CDT UI's org.eclipse.cdt.utils.ui.controls.ControlFactory: only the read-only
// selection combo its callers make.
package org.eclipse.cdt.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ControlFactory {
	private ControlFactory() {
	}

	/** A read-only combo of the given items with the given one selected, filling its row. */
	public static Combo createSelectCombo(Composite parent, String[] strValues, String selected) {
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setItems(strValues);
		if (selected != null) {
			int index = combo.indexOf(selected);
			combo.select(index >= 0 ? index : 0);
		}
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}
}
