package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * A labelled field that shows and edits one property of a data provider, laid out in a
 * table-wrap grid.
 */
public abstract class AbstractPropertyField {

	/** The id of the property in the data provider */
	protected Object id;

	/** The provider of the property */
	protected IPropertyDataProvider dataProvider;

	/** A listener to add to the field's control once it exists */
	protected FocusListener focusListener;

	public AbstractPropertyField(Object id, IPropertyDataProvider dataProvider) {
		this.id = id;
		this.dataProvider = dataProvider;
	}

	/**
	 * Creates the label and controls of the field, taking <code>span</code> columns.
	 */
	public abstract void createContents(Composite parent, FormToolkit toolkit, int span);

	/**
	 * Shows the provider's current value.
	 */
	public abstract void update();

	public abstract boolean isFocusControl();

	public abstract void setFocus();

	public abstract void addFocusListener(FocusListener listener);

	/**
	 * Creates the label of the field, with the property's tool tip.
	 */
	protected Label createLabel(Composite parent, FormToolkit toolkit) {
		Label label = toolkit.createLabel(parent, dataProvider.getLabel(id));
		label.setToolTipText(dataProvider.getToolTip(id));
		return label;
	}

	/**
	 * @return layout data that fills <code>span</code> columns
	 */
	protected TableWrapData createGridData(int span) {
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.colspan = span;
		return data;
	}
}
