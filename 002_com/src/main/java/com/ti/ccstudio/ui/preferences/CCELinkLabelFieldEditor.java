package com.ti.ccstudio.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A field editor that shows a Link and forwards its selections to the given listener. It loads and
 * stores no preference.
 */
public class CCELinkLabelFieldEditor extends FieldEditor {

	private Link link;
	private SelectionListener selectionListener;

	/**
	 * Creates the link label for a section editor.
	 * 
	 * @param label             the label text of the field editor
	 * @param selectionListener the listener notified when the link is selected
	 * @param parent            the parent of the field editor's control
	 */
	public CCELinkLabelFieldEditor(String label, SelectionListener selectionListener, Composite parent) {
		// An empty preference name, since nothing is read or stored.
		init("", label);
		// Must be set before createControl, because getLinkControl adds this listener when the
		// link is built.
		this.selectionListener = selectionListener;
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) link.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		link = getLinkControl(parent);
		link.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	@Override
	protected void doLoad() {
		// Do nothing, label never needs to be loaded
	}

	@Override
	protected void doLoadDefault() {
		// Do nothing, label never has a default value
	}

	@Override
	protected void doStore() {
		// Do nothing, label never needs to be saved
	}

	/**
	 * Returns this field editor's link control.
	 * <p>
	 * The control is created if it does not yet exist
	 * </p>
	 * 
	 * @param parent the parent
	 * @return the link control
	 */
	public Link getLinkControl(Composite parent) {
		if (link == null) {
			link = new Link(parent, SWT.LEFT);
			link.setFont(parent.getFont());
			// The label text becomes the Link text, where <a> tags mark the selectable parts.
			String text = getLabelText();
			if (text != null) {
				link.setText(text);
			}

			// Forward link selection to the supplied listener
			link.addSelectionListener(selectionListener);

			// On disposal the listener is removed and the field cleared, so a later call builds a
			// new link.
			link.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent event) {
					if (selectionListener != null) {
						link.removeSelectionListener(selectionListener);
					}
					link = null;
				}
			});
		}

		return link;
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

}
