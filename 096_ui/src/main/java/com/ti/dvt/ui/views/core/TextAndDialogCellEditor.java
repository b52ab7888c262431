/*
 * Cell editor whose value is edited in a Text, which replaces DialogCellEditor's label next to the
 * dialog button; the dialog itself comes from the subclass's openDialogBox. Pressing Enter commits
 * the typed text as the value. A value set from outside is shown through the label provider, or
 * through toString when there is none.
 */
package com.ti.dvt.ui.views.core;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor whose value can be typed, or chosen in the dialog the button opens.
 */
public abstract class TextAndDialogCellEditor extends DialogCellEditor
{
	private final ILabelProvider labelProvider;
	private Text text;

	public TextAndDialogCellEditor(Composite parent, ILabelProvider labelProvider)
	{
		super(parent);
		this.labelProvider = labelProvider;
	}

	@Override
	protected Control createContents(Composite cell)
	{
		text = new Text(cell, SWT.LEFT);
		text.setFont(cell.getFont());
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.character == '\r')
				{
					// Enter commits in three steps. markDirty comes first so the change counts,
					// doSetValue then stores the string and shows it, and fireApplyEditorValue
					// tells listeners to take the value.
					markDirty();
					doSetValue(text.getText());
					fireApplyEditorValue();
				}
			}
		});
		text.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Default selection on the Text commits the same way as Enter.
				markDirty();
				doSetValue(text.getText());
				fireApplyEditorValue();
			}
		});
		return text;
	}

	@Override
	protected void updateContents(Object value)
	{
		if (text == null || text.isDisposed())
			return;
		// A null value, or a label provider returning null, shows as an empty string.
		String s = "";
		if (value != null)
			s = labelProvider != null ? labelProvider.getText(value) : value.toString();
		text.setText(s == null ? "" : s);
	}

	@Override
	protected void doSetFocus()
	{
		if (text != null)
		{
			text.setFocus();
			// Selecting all the text lets typing replace the old value at once.
			text.selectAll();
		}
	}
}
