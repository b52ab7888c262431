package com.ti.common.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Layout and widget helpers shared by the IDE's dialogs, pages and field editors.
 */
public class CommonUIUtil {

	/** The most items a drop-down list shows before it scrolls */
	private static final int MAX_VISIBLE_ITEMS = 20;

	/**
	 * A combo box that is either a native {@link Combo} or a flat {@link CCombo}, with the
	 * operations both have.
	 */
	public static class XCombo {
		/**
		 * Exactly one of these two is non-null; every method below picks the one that is set.
		 */
		private final Combo combo;
		private final CCombo ccombo;

		XCombo(Combo combo) {
			this.combo = combo;
			this.ccombo = null;
		}

		XCombo(CCombo ccombo) {
			this.combo = null;
			this.ccombo = ccombo;
		}

		public Control getControl() {
			return combo != null ? combo : ccombo;
		}

		public String getText() {
			return combo != null ? combo.getText() : ccombo.getText();
		}

		public void setText(String text) {
			if (combo != null) combo.setText(text); else ccombo.setText(text);
		}

		public Object getData(String key) {
			// The data lives on the wrapped control, so it is shared with code holding that
			// control directly.
			return getControl().getData(key);
		}

		public void setData(String key, Object value) {
			getControl().setData(key, value);
		}

		public void add(String item) {
			if (combo != null) combo.add(item); else ccombo.add(item);
		}

		public void add(String item, int index) {
			if (combo != null) combo.add(item, index); else ccombo.add(item, index);
		}

		public String getItem(int index) {
			return combo != null ? combo.getItem(index) : ccombo.getItem(index);
		}

		public int getItemCount() {
			return combo != null ? combo.getItemCount() : ccombo.getItemCount();
		}

		public void remove(int index) {
			if (combo != null) combo.remove(index); else ccombo.remove(index);
		}

		public void removeAll() {
			if (combo != null) combo.removeAll(); else ccombo.removeAll();
		}

		public void remove(String item) {
			if (combo != null) combo.remove(item); else ccombo.remove(item);
		}

		public void select(int index) {
			if (combo != null) combo.select(index); else ccombo.select(index);
		}

		public int getSelectionIndex() {
			return combo != null ? combo.getSelectionIndex() : ccombo.getSelectionIndex();
		}

		public void setVisibleItemCount(int count) {
			if (combo != null) combo.setVisibleItemCount(count); else ccombo.setVisibleItemCount(count);
		}

		public boolean getListVisible() {
			return combo != null ? combo.getListVisible() : ccombo.getListVisible();
		}

		public void setListVisible(boolean visible) {
			if (combo != null) combo.setListVisible(visible); else ccombo.setListVisible(visible);
		}

		public void addModifyListener(ModifyListener listener) {
			if (combo != null) combo.addModifyListener(listener); else ccombo.addModifyListener(listener);
		}

		public void addSelectionListener(SelectionListener listener) {
			if (combo != null) combo.addSelectionListener(listener); else ccombo.addSelectionListener(listener);
		}
	}

	/**
	 * Creates a native combo box.
	 */
	public static XCombo createCombo(Composite parent, int style) {
		return createCombo(parent, style, false);
	}

	/**
	 * Creates a combo box; a flat {@link CCombo} when <code>flat</code> is set, else a native one.
	 */
	public static XCombo createCombo(Composite parent, int style, boolean flat) {
		return flat ? new XCombo(new CCombo(parent, style)) : new XCombo(new Combo(parent, style));
	}

	/**
	 * @return the width of a button: its preferred width, at least the standard button width
	 */
	public static int computeWidthHint(Control button) {
		// BUTTON_WIDTH is in dialog units, converted here to pixels for this control's font.
		int widthHint = new PixelConverter(button).convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return Math.max(widthHint, minSize.x);
	}

	/**
	 * @return the number of items a drop-down list of the given size shows at once
	 */
	public static int computeListHeight(int itemCount) {
		// Clamped to 1 through 20: 0 items gives 1, 35 gives 20.
		return Math.max(1, Math.min(itemCount, MAX_VISIBLE_ITEMS));
	}

	/**
	 * @return grid data that fills the cell, grabbing the space the flags ask for
	 */
	public static GridData createGridData(Control control, boolean grabHorizontal, boolean grabVertical) {
		// A control that does not grab vertically is centred instead of stretched.
		return new GridData(SWT.FILL, grabVertical ? SWT.FILL : SWT.CENTER, grabHorizontal, grabVertical);
	}

	/**
	 * Adds an empty row that spans every column of the parent's grid.
	 *
	 * @return the spacer
	 */
	public static Control createSpace(Composite parent) {
		Label space = new Label(parent, SWT.NONE);
		Layout layout = parent.getLayout();
		// Any layout other than a grid counts as one column.
		int columns = layout instanceof GridLayout ? ((GridLayout) layout).numColumns : 1;
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, columns, 1);
		// 4 pixels high.
		gd.heightHint = 4;
		space.setLayoutData(gd);
		return space;
	}

	/**
	 * Lays out the composite and its children again, up to its shell.
	 */
	public static void repack(Composite composite) {
		// Only the composite re-lays out all its descendants; each ancestor re-lays only its own
		// children. The loop ends at the first control without a parent.
		composite.layout(true, true);
		Composite parent = composite.getParent();
		while (parent != null) {
			parent.layout(true, false);
			parent = parent.getParent();
		}
	}

	/**
	 * Enables or disables a control and all its children.
	 */
	public static void setEnabled(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				// Children get the same state whatever they had before, so enabling also
				// re-enables children that were disabled on their own.
				setEnabled(child, enabled);
			}
		}
	}

	/**
	 * Makes a control and all its children read only: texts and flat combos become not editable,
	 * other input controls are disabled.
	 */
	public static void setReadOnly(Control control, boolean readOnly) {
		// The order of the tests matters: CCombo, Combo and Spinner are Composites, so they must
		// be caught before the Composite branch. A composite itself is never disabled, only its
		// children.
		if (control instanceof Text) {
			((Text) control).setEditable(!readOnly);
		} else if (control instanceof CCombo) {
			((CCombo) control).setEditable(!readOnly);
		} else if (control instanceof Combo || control instanceof Spinner) {
			control.setEnabled(!readOnly);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setReadOnly(child, readOnly);
			}
		} else if (!(control instanceof Label)) {
			control.setEnabled(!readOnly);
		}
	}
}
