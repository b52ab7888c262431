/*
 * Lets the user pick one element from a long list and stores that element's label as the
 * property's value. The widgets are a filter text, a FilteredList and a wrapped description label.
 * Typing in the filter narrows the list, and picking a single element shows its description and
 * writes its label to the data provider. update() reloads the elements from the provider and
 * reselects the element whose label equals the stored value. createContents must run before
 * update, isFocusControl or setFocus, which use the widgets it creates, and the provider must be
 * an IFilteredListPropertyDataProvider, since both update and the selection listener cast it.
 */
package com.ti.ccstudio.ui.forms.parts;

import com.ti.ccstudio.ui.forms.CCSFormsMessages;

import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.FilteredList.FilterMatcher;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A property chosen from a long list of elements: a filter text, the list of the elements that
 * match it, and the description of the selected element. The property's value is the label of
 * the selected element.
 */
public class FilteredListField extends AbstractPropertyField {

	private final IFilteredListLabelProvider labelProvider;
	private final FilterMatcher filterMatcher;
	private final Comparator<?> comparator;
	protected Text filterText;
	protected FilteredList list;
	protected Label description;
	/**
	 * True only while update() runs; the selection listener returns early while it is set, so a
	 * selection made from the stored value is not written back as a user change.
	 */
	private boolean updating;

	public FilteredListField(Object id, IFilteredListPropertyDataProvider dataProvider,
			IFilteredListLabelProvider labelProvider, FilterMatcher filterMatcher, Comparator<?> comparator) {
		super(id, dataProvider);
		this.labelProvider = labelProvider;
		this.filterMatcher = filterMatcher;
		this.comparator = comparator;
	}

	@Override
	public void createContents(Composite parent, FormToolkit toolkit, int span) {
		createLabel(parent, toolkit);
		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(new GridLayout(1, false));
		// The label from createLabel takes one column, so the composite gets the remaining span -
		// 1.
		composite.setLayoutData(createGridData(span - 1));

		filterText = toolkit.createText(composite, "", SWT.SINGLE | SWT.SEARCH); //$NON-NLS-1$
		filterText.setToolTipText(CCSFormsMessages.CCSFormsPlugin_FilteredList_filter_tooltip);
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The flags are FilteredList's ignoreCase (true), allowDuplicates (false) and
		// matchEmptyString (true), so filtering ignores case and an empty filter shows every
		// element.
		list = new FilteredList(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL, labelProvider, true, false, true);
		// A null matcher or comparator leaves FilteredList's own default in place.
		if (filterMatcher != null) {
			list.setFilterMatcher(filterMatcher);
		}
		if (comparator != null) {
			list.setComparator(comparator);
		}
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		list.setLayoutData(data);
		// Only the list is disabled for a read-only property; the filter text stays editable.
		list.setEnabled(!dataProvider.isReadOnly(id));

		description = toolkit.createLabel(composite, "", SWT.WRAP); //$NON-NLS-1$
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// A listener given to addFocusListener before the widgets existed is attached here.
		if (focusListener != null) {
			list.addFocusListener(focusListener);
		}
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				list.setFilter(filterText.getText());
			}
		});
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (updating) {
					return;
				}
				Object[] selection = list.getSelection();
				// Only a single selection is acted on; an empty selection, as when the filter
				// hides every element, leaves the value and description unchanged.
				if (selection.length == 1) {
					description.setText(nonNull(labelProvider.getDescription(selection[0])));
					((IFilteredListPropertyDataProvider) dataProvider).setValue(id, labelProvider.getText(selection[0]));
				}
			}
		});
	}

	@Override
	public void update() {
		IFilteredListPropertyDataProvider provider = (IFilteredListPropertyDataProvider) dataProvider;
		Object[] elements = provider.getListElements(id);
		String value = provider.getValue(id);
		// Set before setElements and setSelection, which can raise selection events.
		updating = true;
		try {
			// A null element array from the provider shows an empty list.
			list.setElements(elements != null ? elements : new Object[0]);
			// Cleared first so that a value matching no element shows no description.
			description.setText(""); //$NON-NLS-1$
			// Matching compares the label text, and the first match wins: with value "abc" and
			// labels "abd", "abc", "abc", the second element is selected.
			if (elements != null && value != null) {
				for (Object element : elements) {
					if (value.equals(labelProvider.getText(element))) {
						list.setSelection(new Object[] { element });
						description.setText(nonNull(labelProvider.getDescription(element)));
						break;
					}
				}
			}
		} finally {
			// Reset in finally so that an exception from the provider or label provider does not
			// leave user selections ignored.
			updating = false;
		}
	}

	/**
	 * Label widgets take no null text, so a missing description is shown as empty.
	 */
	private static String nonNull(String s) {
		return s != null ? s : ""; //$NON-NLS-1$
	}

	@Override
	public boolean isFocusControl() {
		// The field has focus when either its list or its filter text does.
		return list.isFocusControl() || filterText.isFocusControl();
	}

	@Override
	public void setFocus() {
		filterText.setFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		focusListener = listener;
		// The list is null before createContents; the stored listener is attached there instead.
		// Only the latest listener is kept for that later attachment.
		if (list != null) list.addFocusListener(listener);
	}
}
