package com.ti.ccstudio.leru.model;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Cell editors of the views' values.
 */
class EditorFactory {
	/**
	 * A drop-down list of the values an element may take (e.g. the names of an enum); the
	 * editor's value is the text chosen.
	 */
	static class ComboEditor {
		private final CellEditor editor;

		ComboEditor(Object[] choices, Composite parent, int style) {
			String[] items = new String[choices.length];
			// A null choice becomes the text "null".
			for (int i = 0; i < choices.length; i++)
				items[i] = String.valueOf(choices[i]);
			editor = new ComboBoxCellEditor(parent, items, style) {
				@Override
				protected Object doGetValue() {
					// The combo keeps an index. An index out of range, such as -1 for no choice,
					// gives null rather than an exception.
					Integer i = (Integer) super.doGetValue();
					return i == null || i.intValue() < 0 || i.intValue() >= items.length ? null : items[i.intValue()];
				}

				@Override
				protected void doSetValue(Object value) {
					// The last item equal to the value wins. A null value, or one not among the
					// items, sets -1, that is, no choice.
					int found = -1;
					for (int i = 0; i < items.length; i++)
						if (items[i].equals(value))
							found = i;
					super.doSetValue(Integer.valueOf(found));
				}
			};
		}

		CellEditor getCellEditor() {
			return editor;
		}
	}
}
