package com.ti.ccstudio.ui.preferences;

import com.ti.common.ui.util.CommonUIUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A preference field editor showing a label, a CCombo and an optional push button. Entries come in
 * one of three forms: a set, where the shown text is stored as is; a map from shown text to a
 * stored value; or a map from shown text to an array of values, each stored under its own key.
 * Each instance uses one form, set through a constructor or setEntries.
 */
public class CCEComboFieldEditor extends FieldEditor {

	/**
	 * Validate state after every key stroke.
	 * 
	 * @see CCEComboFieldEditor#setValidateStrategy
	 */
	public static final int VALIDATE_ON_MODIFY = 0;

	/**
	 * Validate state on focus lost.
	 * 
	 * @see CCEComboFieldEditor#setValidateStrategy
	 */
	public static final int VALIDATE_ON_FOCUS_LOST = 1;

	/**
	 * Value of the width to use when the width is not constraint.
	 */
	public static int UNLIMITED = -1;

	/**
	 * Cached valid state.
	 */
	private boolean isValid;

	/**
	 * Old text value.
	 */
	private String oldValue;

	/**
	 * Combo that this field editor is working on.
	 */
	private CCombo combo;

	/**
	 * Width specified.
	 */
	private int widthInChars = UNLIMITED;

	/**
	 * Limit on the number of characters as specified by <code>setTextLimit</code>
	 * . Initially unlimited.
	 */
	private int textLimit = UNLIMITED;

	/**
	 * Error message.
	 */
	private String errorMessage;

	/**
	 * Indicates whether the empty string is valid. Initially <code>true</code>.
	 */
	private boolean emptyStringAllowed = true;

	/**
	 * Indicates whether to validate on every key stroke or only when focus is
	 * lost. Defaults to on every key stroke.
	 */
	private int validateStrategy = VALIDATE_ON_MODIFY;

	/**
	 * Indicates whether the combo is in 'read-only' mode or not
	 */
	private boolean isReadOnly;

	/**
	 * Text for the listener button
	 */
	private String buttonText;

	/**
	 * Selection listener for the optional button
	 */
	private SelectionListener buttonListener;

	/**
	 * Optional listener button
	 */
	private Button button;

	/**
	 * List of items to be displayed
	 */
	private Set<String> entrySet;

	/**
	 * Map of items (key-values pairs) to be displayed
	 */
	private Map<String, String> entryMap;

	/**
	 * Extended map of items (key-values pairs) to be displayed
	 */
	private Map<String, String[]> extendedEntryMap;

	/**
	 * Keys for values in extended map of items (key-values pairs) to be displayed
	 */
	private String[] extendedEntryKeys;

	/**
	 * Reverse-mapped entries, used to find the displayed item for stored values
	 */
	private Map<String, String> reversedEntryMap;

	/**
	 * Flag used to ignore the valueChanges() notification.
	 */
	private boolean ignoreValueChanged;

	/**
	 * Creates an uninitialized combo field editor for subclasses.
	 */
	protected CCEComboFieldEditor() {
	}

	/**
	 * Creates the combo field editor.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param entries        the set of entries (key == value) displayed in combo
	 * @param labelText      the label text of the field editor
	 * @param width          the width of the combo containing the value
	 * @param validateStrat  specifies when to validate
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Set<String> entries, String labelText, int width, int validateStrat,
			boolean readOnly, String buttonText, SelectionListener buttonListener, Composite parent) {
		// Stored before initialize so doFillIntoGrid, run from createControl, can fill the combo.
		entrySet = entries;
		initialize(name, labelText, width, validateStrat, readOnly, buttonText, buttonListener, parent);
	}

	/**
	 * Creates the combo field editor.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param entries        the set of entries (key-values pairs) displayed in combo
	 * @param labelText      the label text of the field editor
	 * @param width          the width of the combo containing the value
	 * @param validateStrat  specifies when to validate
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Map<String, String> entries, String labelText, int width, int validateStrat,
			boolean readOnly, String buttonText, SelectionListener buttonListener, Composite parent) {
		// Stored before initialize so doFillIntoGrid, run from createControl, can fill the combo.
		entryMap = entries;
		initialize(name, labelText, width, validateStrat, readOnly, buttonText, buttonListener, parent);
	}

	/**
	 * Creates the combo field editor. Validate strategy defaults to VALIDATE ON
	 * MODIFY.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param entries        the set of entries (key == value) displayed in combo
	 * @param labelText      the label text of the field editor
	 * @param width          the width of the combo containing the value
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Set<String> entries, String labelText, int width, boolean readOnly,
			String buttonText, SelectionListener buttonListener, Composite parent) {
		this(name, entries, labelText, width, VALIDATE_ON_MODIFY, readOnly, buttonText, buttonListener, parent);
	}

	/**
	 * Creates the combo field editor. Validate strategy defaults to VALIDATE ON
	 * MODIFY.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param entries        the set of entries (key-values pairs) displayed in combo
	 * @param labelText      the label text of the field editor
	 * @param width          the width of the combo containing the value
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Map<String, String> entries, String labelText, int width, boolean readOnly,
			String buttonText, SelectionListener buttonListener, Composite parent) {
		this(name, entries, labelText, width, VALIDATE_ON_MODIFY, readOnly, buttonText, buttonListener, parent);
	}

	/**
	 * Creates the combo field editor. Validate strategy defaults to VALIDATE ON
	 * MODIFY.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param entries        the set of entries (key == value) displayed in combo
	 * @param labelText      the label text of the field editor
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Set<String> entries, String labelText, boolean readOnly, String buttonText,
			SelectionListener buttonListener, Composite parent) {
		this(name, entries, labelText, UNLIMITED, readOnly, buttonText, buttonListener, parent);
	}

	/**
	 * Creates the combo field editor without a listener button.
	 * 
	 * @param name      the name of the preference this field editor works on
	 * @param entries   the set of entries (key == value) displayed in combo
	 * @param labelText the label text of the field editor
	 * @param readOnly  whether the combo is in 'read-only' mode or not
	 * @param parent    the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Set<String> entries, String labelText, boolean readOnly, Composite parent) {
		this(name, entries, labelText, readOnly, null, null, parent);
	}

	/**
	 * Creates the combo field editor. Combo is read-only.
	 * 
	 * @param name      the name of the preference this field editor works on
	 * @param entries   the set of entries (key == value) displayed in combo
	 * @param labelText the label text of the field editor
	 * @param parent    the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Set<String> entries, String labelText, Composite parent) {
		this(name, entries, labelText, true, parent);
	}

	/**
	 * Creates the combo field editor. Validate strategy defaults to VALIDATE ON
	 * MODIFY.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param entries        the set of entries (key-values pairs) displayed in combo
	 * @param labelText      the label text of the field editor
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Map<String, String> entries, String labelText, boolean readOnly,
			String buttonText, SelectionListener buttonListener, Composite parent) {
		this(name, entries, labelText, UNLIMITED, readOnly, buttonText, buttonListener, parent);
	}

	/**
	 * Creates the combo field editor without a listener button.
	 * 
	 * @param name      the name of the preference this field editor works on
	 * @param entries   the set of entries (key-values pairs) displayed in combo
	 * @param labelText the label text of the field editor
	 * @param readOnly  whether the combo is in 'read-only' mode or not
	 * @param parent    the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Map<String, String> entries, String labelText, boolean readOnly,
			Composite parent) {
		this(name, entries, labelText, readOnly, null, null, parent);
	}

	/**
	 * Creates the combo field editor. Combo is read-only.
	 * 
	 * @param name      the name of the preference this field editor works on
	 * @param entries   the set of entries (key-values pairs) displayed in combo
	 * @param labelText the label text of the field editor
	 * @param parent    the parent of the field editor's control
	 */
	public CCEComboFieldEditor(String name, Map<String, String> entries, String labelText, Composite parent) {
		this(name, entries, labelText, true, parent);
	}

	/**
	 * Initializes this field editor with the given arguments.
	 * 
	 * @param name           the name of the preference this field editor works on
	 * @param labelText      the label text of the field editor
	 * @param width          the width of the combo containing the value
	 * @param validateStrat  specifies when to validate
	 * @param readOnly       whether the combo is in 'read-only' mode or not
	 * @param buttonText     the text of the listener button to be shown
	 * @param buttonListener the selection listener used by the button
	 * @param parent         the parent of the field editor's control
	 */
	private void initialize(String name, String labelText, int width, int validateStrat, boolean readOnly,
			String buttonText, SelectionListener buttonListener, Composite parent) {
		init(name, labelText);
		widthInChars = width;
		setValidateStrategy(validateStrat);
		isReadOnly = readOnly;
		this.buttonText = buttonText;
		this.buttonListener = buttonListener;
		// Starts invalid, so the first valueChanged that finds a valid value fires an IS_VALID
		// change.
		isValid = false;
		errorMessage = JFaceResources.getString("StringFieldEditor.errorMessage");
		// Must come last. createControl calls doFillIntoGrid, which reads the width, read-only
		// flag, validate strategy and button text set above.
		createControl(parent);
	}

	/*
	 * @see FieldEditor.adjustForNumColumns
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
		GridData gd = (GridData) combo.getLayoutData();
		// The label takes one column and the button, when present, another. For example, with 4
		// columns and a button, the combo spans 2.
		gd.horizontalSpan = numColumns - (buttonText == null ? 1 : 2);
		// Grab excess space only when the combo spans a single column
		gd.grabExcessHorizontalSpace = gd.horizontalSpan == 1;
	}

	/*
	 * (non-Javadoc) Method declared on FieldEditor.
	 */
	protected boolean checkState() {

		boolean result = false;

		if (emptyStringAllowed) {
			result = true;
		}

		if (combo == null) {
			result = false;
		}

		String txt = combo.getText();

		// Whitespace-only text counts as empty. For example, "  " passes only when empty strings
		// are allowed.
		result = txt.trim().length() > 0 || emptyStringAllowed;

		// call hook for subclasses
		result = result && doCheckState();

		// The message is shown or cleared on every check, so the latest check decides what the
		// page displays.
		if (result) {
			clearErrorMessage();
		} else {
			showErrorMessage(errorMessage);
		}

		return result;
	}

	/**
	 * Hook for subclasses to do specific state checks.
	 * <p>
	 * The default implementation of this framework method does nothing and returns
	 * <code>true</code>. Subclasses should override this method to specific state
	 * checks.
	 * </p>
	 * 
	 * @return True if the state is ok
	 */
	protected boolean doCheckState() {
		return true;
	}

	/*
	 * @see FieldEditor.doFillIntoGrid
	 */
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);

		combo = getComboControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns - (buttonText == null ? 1 : 2);
		if (widthInChars != UNLIMITED) {
			// Width hint from the requested number of characters
			GC gc = new GC(combo);
			try {
				Point extent = gc.textExtent("X"); // $NON-NLS-1$
				// For example, 20 characters with an "X" 7 pixels wide gives a width hint of 140.
				gd.widthHint = widthInChars * extent.x;
			} finally {
				// GC holds a native resource and is released even if textExtent throws.
				gc.dispose();
			}
		} else {
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
		}
		combo.setLayoutData(gd);

		// Entries given before the control existed are applied now, because setEntries skips the
		// combo while it is null.
		if (entrySet != null) {
			setEntries(entrySet);
		} else if (entryMap != null) {
			setEntries(entryMap);
		} else if (extendedEntryMap != null) {
			setEntries(extendedEntryMap, extendedEntryKeys);
		}

		if (buttonText != null) {
			// Created after the combo so it takes the last grid column.
			button = new Button(parent, SWT.PUSH);
			button.setText(buttonText);
			button.setFont(parent.getFont());
			GridData gdBtn = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gdBtn.widthHint = CommonUIUtil.computeWidthHint(button);
			button.setLayoutData(gdBtn);
			button.addSelectionListener(buttonListener);
		}
	}

	/**
	 * Sets the values to display in the combo.
	 * 
	 * @param entries the values as the set of values
	 */
	public void setEntries(Set<String> entries) {

		entrySet = entries;

		// Make sure the 'valueChanged' method is not called.
		ignoreValueChanged = true;
		// The try/finally resets the flag even if an SWT call throws, so later changes are still
		// reported.
		try {
			if (combo != null) {
				combo.removeAll();
				if (entries != null) {
					for (String entry : entries) {
						combo.add(entry);
					}
				}

				// The number of visible rows follows the item count.
				combo.setVisibleItemCount(CommonUIUtil.computeListHeight(combo.getItemCount()));
			}
		} finally {
			ignoreValueChanged = false;
		}
	}

	/**
	 * Sets the values to display in the combo.
	 * 
	 * @param entries the values as string to string
	 */
	public void setEntries(Map<String, String> entries) {

		entryMap = entries;

		// Rebuilt from stored value to shown text so doLoad can find the label for a stored value.
		// If two labels map to the same value, the later one wins.
		reversedEntryMap = new LinkedHashMap<String, String>();
		if (entries != null) {
			for (Map.Entry<String, String> e : entries.entrySet()) {
				reversedEntryMap.put(e.getValue(), e.getKey());
			}
		}

		// Make sure the 'valueChanged' method is not called.
		ignoreValueChanged = true;
		try {
			if (combo != null) {
				combo.removeAll();
				if (entries != null) {
					for (Map.Entry<String, String> entry : entries.entrySet()) {
						combo.add(entry.getKey());
						// The stored value is attached to the combo under the shown text as its
						// data key.
						combo.setData(entry.getKey(), entry.getValue());
					}
				}
				combo.setVisibleItemCount(CommonUIUtil.computeListHeight(combo.getItemCount()));
			}
		} finally {
			ignoreValueChanged = false;
		}
	}

	/**
	 * Sets the extended values to display in the combo.
	 * 
	 * @param entries the extended values as string to a string array
	 * @param keys    the preference keys for the elements of each string array
	 *                value
	 */
	public void setEntries(Map<String, String[]> entries, String[] keys) {

		extendedEntryMap = entries;
		extendedEntryKeys = keys;

		reversedEntryMap = new LinkedHashMap<String, String>();
		if (entries != null) {
			for (Map.Entry<String, String[]> e : entries.entrySet()) {
				// Each value gets a trailing colon, so {"a","b"} gives "a:b:" and a null element
				// gives "null:". doLoad builds the same string from the stored preferences in key
				// order, so the array order must match the order of the keys.
				StringBuilder reversedKey = new StringBuilder();
				for (String mappedValue : e.getValue()) {
					reversedKey.append(new StringBuilder(String.valueOf(mappedValue)).append(':'));
				}
				reversedEntryMap.put(reversedKey.toString(), e.getKey());
			}
		}

		// Make sure the 'valueChanged' method is not called.
		ignoreValueChanged = true;
		try {
			if (combo != null) {
				combo.removeAll();
				if (entries != null) {
					for (Map.Entry<String, String[]> entry : entries.entrySet()) {
						combo.add(entry.getKey());
						combo.setData(entry.getKey(), entry.getValue());
					}
				}
				combo.setVisibleItemCount(CommonUIUtil.computeListHeight(combo.getItemCount()));
			}
		} finally {
			ignoreValueChanged = false;
		}
	}

	/**
	 * @see FieldEditor
	 */
	@Override
	protected void doLoad() {
		if (combo != null) {
			String value = "";

			if (entryMap != null) {
				// A stored value with no matching entry leaves the combo text empty.
				String reversedValue = reversedEntryMap.get(getPreferenceStore().getString(getPreferenceName()));
				if (reversedValue != null)
					value = reversedValue;
			} else if (extendedEntryMap != null) {
				StringBuilder reversedKey = new StringBuilder();
				// Must build the key exactly as setEntries does: each stored value followed by a
				// colon, in the order of extendedEntryKeys.
				for (String extendedKey : extendedEntryKeys) {
					reversedKey.append(new StringBuilder(String.valueOf(getPreferenceStore().getString(extendedKey)))
							.append(':'));
				}
				String reversedValue = reversedEntryMap.get(reversedKey.toString());
				if (reversedValue != null)
					value = reversedValue;
			} else {
				value = getPreferenceStore().getString(getPreferenceName());
			}

			combo.setText(value);
			// Records the loaded text without firing, so loading is not reported as a user change.
			oldValue = value;
		}
	}

	/**
	 * @see FieldEditor
	 */
	@Override
	protected void doLoadDefault() {
		if (combo != null) {
			String value = "";

			if (entryMap != null) {
				String reversedValue = reversedEntryMap
						.get(getPreferenceStore().getDefaultString(getPreferenceName()));
				if (reversedValue != null)
					value = reversedValue;
			} else if (extendedEntryMap != null) {
				StringBuilder reversedKey = new StringBuilder();
				for (String extendedKey : extendedEntryKeys) {
					reversedKey.append(
							new StringBuilder(String.valueOf(getPreferenceStore().getDefaultString(extendedKey)))
									.append(':'));
				}
				String reversedValue = reversedEntryMap.get(reversedKey.toString());
				if (reversedValue != null)
					value = reversedValue;
			} else {
				value = getPreferenceStore().getDefaultString(getPreferenceName());
			}

			combo.setText(value);
		}
		// Unlike doLoad, this fires validation and a value change, so the page sees the restored
		// default.
		valueChanged();
	}

	/**
	 * @see FieldEditor
	 */
	@Override
	protected void doStore() {
		String value = combo.getText();

		if (entryMap != null) {
			String mappedValue = entryMap.get(value);
			if (mappedValue == null) {
				// Text that is not a key of the map stores an empty string, for example a value typed
				// into an editable combo.
				getPreferenceStore().setValue(getPreferenceName(), "");
			} else {
				getPreferenceStore().setValue(getPreferenceName(), mappedValue);
			}
		} else if (extendedEntryMap != null) {
			String[] extendedValues = extendedEntryMap.get(value);
			if (extendedValues == null) {
				// With no matching entry, every key is set to an empty string.
				for (int i = 0; i < extendedEntryKeys.length; ++i) {
					getPreferenceStore().setValue(extendedEntryKeys[i], "");
				}
			} else {
				for (int i = 0; i < extendedEntryKeys.length; ++i) {
					// Value i of the array is written to key i, so each array needs at least as
					// many elements as there are keys.
					getPreferenceStore().setValue(extendedEntryKeys[i], extendedValues[i]);
				}
			}
		} else {
			getPreferenceStore().setValue(getPreferenceName(), value);
		}
	}

	/**
	 * Returns this field editor's error message.
	 * 
	 * @return the error message, or null if no error
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/*
	 * @see FieldEditor.getNumberOfControls
	 */
	@Override
	public int getNumberOfControls() {
		// The label and combo, plus the button when button text was given.
		return buttonText == null ? 2 : 3;
	}

	/**
	 * Returns this field editor's current value.
	 * 
	 * @return the value
	 */
	public String getStringValue() {
		if (combo != null) {
			return combo.getText();
		}
		// Without a combo, either not yet created or disposed, this returns the stored preference.
		return getPreferenceStore().getString(getPreferenceName());
	}

	/**
	 * Returns this field editor's current value.
	 * 
	 * @return the mapped value
	 */
	public String getMappedStringValue() {
		if (combo != null) {
			if (entryMap != null) {
				// Returns null when the text is not a key of the map.
				return entryMap.get(combo.getText());
			}
			return combo.getText();
		}
		return getPreferenceStore().getString(getPreferenceName());
	}

	/**
	 * Returns the items in the combo
	 * 
	 * @return String[] the items in the combo
	 */
	public String[] getComboItems() {
		if (combo != null) {
			return combo.getItems();
		}
		// Returns null, not an empty array, when there is no combo.
		return null;
	}

	/**
	 * Returns this field editor's combo control.
	 * <p>
	 * The control is created if it does not yet exist
	 * </p>
	 * 
	 * @param parent the parent
	 * @return the combo control
	 */
	public CCombo getComboControl(Composite parent) {
		if (combo == null) {
			// In read-only mode the user can only pick listed items.
			combo = new CCombo(parent, SWT.SINGLE | SWT.BORDER | (isReadOnly ? SWT.READ_ONLY : 0));
			combo.setFont(parent.getFont());
			combo.setBackground(new Color(Display.getDefault(), 255, 255, 255));

			// The strategy is read only here, when the combo is created. A later
			// setValidateStrategy does not rewire these listeners.
			switch (validateStrategy) {
			case VALIDATE_ON_MODIFY:
				combo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						valueChanged();
					}
				});
				break;
			case VALIDATE_ON_FOCUS_LOST:
				combo.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						// Typing clears the message so an old error is not shown while editing.
						clearErrorMessage();
					}
				});

				combo.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						// Rechecks on entry so isValid and the error message match the current
						// text.
						refreshValidState();
					}

					@Override
					public void focusLost(FocusEvent e) {
						// Validates and reports the change, then hides the message, so no error
						// stays on screen after the field is left.
						valueChanged();
						clearErrorMessage();
					}
				});
				break;
			default:
				Assert.isTrue(false, "Unknown validate strategy");
			}
			combo.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent event) {
					// After disposal the field is cleared, so the next getComboControl call
					// creates a new combo.
					combo = null;
				}
			});
			if (textLimit > 0) {// Only set limits above 0
				combo.setTextLimit(textLimit);
			}
		} else {
			// A combo created under another parent is rejected by checkParent.
			checkParent(combo, parent);
		}
		return combo;
	}

	/**
	 * Returns this field editor's listener button control.
	 * 
	 * @return the button control, or <code>null</code> if no listener button was
	 *         specified
	 */
	public Button getButton() {
		return button;
	}

	/**
	 * Returns whether an empty string is a valid value.
	 * 
	 * @return <code>true</code> if an empty string is a valid value, and
	 *         <code>false</code> if an empty string is invalid
	 * @see #setEmptyStringAllowed
	 */
	public boolean isEmptyStringAllowed() {
		return emptyStringAllowed;
	}

	/**
	 * Returns whether this field editor contains a valid value.
	 * 
	 * @return <code>true</code> if the field value is valid, and <code>false</code>
	 *         if invalid
	 */
	@Override
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Refreshes valid state.
	 */
	protected void refreshValidState() {
		isValid = checkState();
	}

	/**
	 * Sets whether the empty string is valid.
	 * 
	 * @param b <code>true</code> if the empty string is allowed, and
	 *          <code>false</code> if it is considered invalid
	 */
	public void setEmptyStringAllowed(boolean b) {
		emptyStringAllowed = b;
	}

	/**
	 * Sets the error message that will be displayed when and if an error occurs.
	 * 
	 * @param message the error message
	 */
	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	/**
	 * Sets the focus to this field editor.
	 */
	@Override
	public void setFocus() {
		if (combo != null) {
			combo.setFocus();
		}
	}

	/**
	 * Sets this field editor's value.
	 * 
	 * @param value the new value, or <code>null</code> meaning the empty string
	 */
	public void setStringValue(String value) {
		if (combo != null) {
			if (value == null) {
				value = "";//$NON-NLS-1$
			}
			// Taken from the current text so valueChanged reports old to new. Equal text fires
			// nothing.
			oldValue = combo.getText();
			if (!oldValue.equals(value)) {
				combo.setText(value);
				valueChanged();
			}
		}
	}

	/**
	 * Sets the maximum number of characters that can be entered in the combo.
	 * 
	 * @param limit the text limit; only values above 0 are applied when the
	 *              combo is created
	 */
	public void setTextLimit(int limit) {
		textLimit = limit;
		if (combo != null) {
			// An existing combo gets any limit directly. At creation only limits above 0 are
			// applied.
			combo.setTextLimit(limit);
		}
	}

	/**
	 * Specifies when to validate the state of this field editor.
	 * 
	 * @param value either <code>VALIDATE_ON_MODIFY</code> to perform on the fly
	 *              checking (the default), or <code>VALIDATE_ON_FOCUS_LOST
	 * 	</code> to perform validation only after the text has been typed in
	 */
	public void setValidateStrategy(int value) {
		Assert.isTrue(value == VALIDATE_ON_FOCUS_LOST || value == VALIDATE_ON_MODIFY);
		validateStrategy = value;
	}

	/**
	 * Shows the error message set with <code>setErrorMessage</code>.
	 */
	public void showErrorMessage() {
		showErrorMessage(errorMessage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see FieldEditor.setEnabled
	 */
	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		// Returns the existing combo, or creates one under this parent if none exists.
		CommonUIUtil.setEnabled(getComboControl(parent), enabled);
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change to one of
	 * this field editor's properties.
	 */
	protected void valueChanged() {
		// Set while setEntries rebuilds the items, so any modify events raised then fire no
		// validation or value change.
		if (ignoreValueChanged)
			return;

		// Any change means the field no longer shows the default value.
		setPresentsDefaultValue(false);
		boolean oldState = isValid;
		refreshValidState();

		if (isValid != oldState) {
			fireStateChanged(IS_VALID, oldState, isValid);
		}

		// oldValue moves only when the text changes, so repeated calls with the same text fire
		// once.
		String newValue = combo.getText();
		if (!newValue.equals(oldValue)) {
			fireValueChanged(VALUE, oldValue, newValue);
			oldValue = newValue;
		}
	}
}
