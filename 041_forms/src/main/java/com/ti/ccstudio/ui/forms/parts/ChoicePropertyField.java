/*
 * Binds a read-only drop-down list to a property that takes one of a set of choices.
 * createContents makes the label and the combo, and a selection writes the chosen item to the
 * provider. update reloads the choices and then selects the current value. While the value is
 * empty, update shows the provider's default choice without writing it.
 */
package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A drop-down list for a property that takes one of a list of choices. While the property has no
 * value, a provider with a default choice has that choice shown.
 */
public class ChoicePropertyField extends AbstractPropertyField {

	protected Combo combo;

	public ChoicePropertyField(Object id, IChoicePropertyDataProvider dataProvider) {
		super(id, dataProvider);
	}

	@Override
	public void createContents(Composite parent, FormToolkit toolkit, int span) {
		createLabel(parent, toolkit);
		// READ_ONLY lets the user pick only from the listed choices, never type free text.
		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(combo, true, true);
		// The label from createLabel takes one column, so the combo gets span - 1.
		combo.setLayoutData(createGridData(span - 1));
		combo.setEnabled(!dataProvider.isReadOnly(id));
		if (focusListener != null) {
			combo.addFocusListener(focusListener);
		}
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = combo.getSelectionIndex();
				// The index is -1 when nothing is selected, and then nothing is written.
				if (index >= 0) {
					((IChoicePropertyDataProvider) dataProvider).setValue(id, combo.getItem(index));
				}
			}
		});
	}

	@Override
	public void update() {
		IChoicePropertyDataProvider provider = (IChoicePropertyDataProvider) dataProvider;
		String[] choices = provider.getChoices(id);
		// Null choices become an empty list. setItems replaces the items, so the selection is set
		// again after it.
		combo.setItems(choices != null ? choices : new String[0]);
		String value = provider.getValue(id);
		// The default applies only to a null or empty value, and only for the display. For
		// example, with value "", default "Auto" and choices ["Auto","Manual"], index 0 is
		// selected.
		if ((value == null || value.length() == 0) && provider instanceof IDefaultChoicePropertyDataProvider) {
			value = ((IDefaultChoicePropertyDataProvider) provider).getDefaultChoiceValue(id);
		}
		// A value that is not among the choices gives -1, so the combo shows no selection.
		int index = value != null ? combo.indexOf(value) : -1;
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
		}
	}

	@Override
	public boolean isFocusControl() {
		return combo.isFocusControl();
	}

	@Override
	public void setFocus() {
		combo.setFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		focusListener = listener;
		if (combo != null) combo.addFocusListener(listener);
	}
}
