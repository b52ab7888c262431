/*
 * Binds a check box to an on/off property. createContents builds the button and update copies the
 * provider's flag into it. A user click writes the new state back through setFlag. A focus
 * listener given before the button exists is stored and added when the button is made.
 */
package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A check box for an on/off property; the label is the check box's text.
 */
public class CheckBoxPropertyField extends AbstractPropertyField {

	protected Button button;

	/**
	 * Requiring a boolean provider here is what makes the casts in the selection listener and in
	 * update hold.
	 */
	public CheckBoxPropertyField(Object id, IBooleanPropertyDataProvider dataProvider) {
		super(id, dataProvider);
	}

	@Override
	public void createContents(Composite parent, FormToolkit toolkit, int span) {
		// The label becomes the check box's own text, so no separate label is made and the button
		// takes the whole span.
		button = toolkit.createButton(parent, dataProvider.getLabel(id), SWT.CHECK);
		button.setToolTipText(dataProvider.getToolTip(id));
		button.setLayoutData(createGridData(span));
		// A read-only property gets a disabled check box, so the user cannot change it.
		button.setEnabled(!dataProvider.isReadOnly(id));
		if (focusListener != null) {
			button.addFocusListener(focusListener);
		}
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((IBooleanPropertyDataProvider) dataProvider).setFlag(id, button.getSelection());
			}
		});
	}

	@Override
	public void update() {
		// createContents must run first, because that is where button is set.
		button.setSelection(((IBooleanPropertyDataProvider) dataProvider).getFlag(id));
	}

	@Override
	public boolean isFocusControl() {
		return button.isFocusControl();
	}

	@Override
	public void setFocus() {
		button.setFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		// Only the latest listener is stored. It is added to the button now if the button exists,
		// or otherwise later in createContents.
		focusListener = listener;
		if (button != null) button.addFocusListener(listener);
	}
}
