package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRefreshRequiredEvent;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLevel;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class provides the methods to handle check boxes embedded on the toolbar. The check boxes resize
 * to fit their text.
 */
public class CtrvCheckBoxToolbarItem extends ContributionItem {

	protected Button checkBox;
	protected Control checkBoxCtrl;
	protected IAction action;
	protected ToolItem item;
	protected int width;
	protected String initialText;

	protected Image warningImage = null;
	protected Label warningLabel = null;

	/**
	 * Padding added on each side of the checkbox to give the width of its container.
	 */
	private int LEFT_MARGIN_WIDTH = 3;
	private int RIGHT_MARGIN_WIDTH = 3;

	/**
	 * Constructor.
	 * 
	 * @param action
	 *          - The default action used by the checkbox.
	 */
	public CtrvCheckBoxToolbarItem(IAction action) {
		this.action = action;
		onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this);
	}

	/**
	 * This event gets raised any time the checkbox selection changes and the view needs to be refreshed.
	 */
	public CtrvRefreshRequiredEvent onRefreshRequiredEvent = null;

	/**
	 * Creates the control that has the checkbox.
	 * 
	 * @param parent
	 *          - The toolbar.
	 * @param width
	 *          - The width of the checkbox.
	 * @param initialText
	 *          - The text to initially display on the checkbox.
	 */
	public void createCheckBox(ToolBar parent, int width, String initialText) {
		this.width = width;
		this.initialText = initialText;
		// Does nothing when called before fill, because the checkbox does not exist yet.
		setText(initialText);

		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The warning image is a native resource owned by this item, so it is freed
				// together with the toolbar.
				if (warningImage != null) {
					warningImage.dispose();
				}
			}
		});
	}

	/**
	 * Fill the toolbar with a checkbox.
	 * 
	 * @param parent
	 *          - The toolbar to hold the checkbox.
	 * @param index
	 *          - Not used.
	 */
	public void fill(ToolBar parent, int index) {
		item = new ToolItem(parent, SWT.SEPARATOR);
		checkBoxCtrl = internalCreateCheckBox(parent);
		item.setControl(checkBoxCtrl);
		// Uses the width from the last setText, so setting text before fill keeps the requested
		// width.
		item.setWidth(width);
		item.setToolTipText(initialText);
	}

	/**
	 * see getEnumCacheLevel.
	 * 
	 * @param value - The cache level that applies to this checkbox.
	 */
	public void setEnumCacheLevel(EnumCacheLevel value) {
		cacheLevel = value;

	}

	/**
	 * Get the cache level for this checkbox.
	 * 
	 * @return EnumCacheLevel
	 */
	public EnumCacheLevel getEnumCacheLevel() {
		return cacheLevel;
	}

	/**
	 * Set the text to display on the checkbox.
	 * 
	 * @param text
	 *          - The text to display on the checkbox.
	 */
	public void setText(String text) {
		if (checkBox != null) {
			checkBox.setText(text);
			// The GC must be created on the button so that text is measured in the button's font.
			GC gc = new GC(checkBox);

			Rectangle bounds = checkBox.getBounds();
			int minWidth = 20;

			if (checkBox != null) {
				checkBox.setText(text);
			}

			int newTextWidth = gc.textExtent(text).x;
			gc.dispose();

			// The 20 pixels allow for the check mark and its gap; for example text 50 wide gives a
			// 70 pixel button.
			bounds.width = minWidth + newTextWidth;

			checkBox.setBounds(bounds);

			Rectangle ctrlBounds = checkBoxCtrl.getBounds();
			// With 3 pixel margins a 70 pixel button gives a 76 pixel container, which is stored
			// as the new width.
			ctrlBounds.width = bounds.width + LEFT_MARGIN_WIDTH + RIGHT_MARGIN_WIDTH;
			checkBoxCtrl.setBounds(ctrlBounds);

			// The stored field and the existing tool item both take the new width.
			width = ctrlBounds.width;
			item.setWidth(width);
		}

	}

	/**
	 * Static, so the contribution manager does not rebuild this item on every update.
	 */
	public boolean isDynamic() {
		return false;
	}

	/**
	 * Get the text displayed on the checkbox.
	 * 
	 * @return - The text displayed on the checkbox.
	 */
	public String getText() {
		if (checkBox != null) {
			return checkBox.getText();
		} else {
			return initialText;
		}
	}

	/**
	 * Enable or disable the checkbox.
	 * 
	 * @param enable
	 *          - Set the checkbox enabled/disable.
	 */
	public void enableCheckBox(boolean enable) {
		if (checkBox != null) {
			checkBox.setEnabled(enable);
		}
	}

	/**
	 * Method internalCreateCheckBox.
	 * 
	 * @param parent
	 *          Composite
	 * @return Control
	 */
	private Control internalCreateCheckBox(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;

		top.setLayout(layout);

		checkBox = new Button(top, SWT.CHECK);

		// A user click copies the selection into the action and then raises the refresh event.
		checkBox.addSelectionListener(new SelectionAdapter() {
			/**
			 * Method widgetSelected.
			 * 
			 * @param selectionEvent
			 *          SelectionEvent
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent selectionEvent) {

				if (action != null) {
					action.setChecked(checkBox.getSelection());
				}

				if (onRefreshRequiredEvent != null) {
					onRefreshRequiredEvent.raise();
				}
			}
		});

		if (backgroundColor != null) {
			checkBox.setBackground(backgroundColor);
			top.setBackground(backgroundColor);
		}

		// Not grabbing horizontal space keeps the button at its natural width instead of
		// stretching across the container.
		checkBox.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));

		Rectangle ctrlBounds = top.getBounds();
		// The composite is not laid out yet at this point, so this width may be based on a zero
		// sized button.
		ctrlBounds.width = checkBox.getBounds().width + LEFT_MARGIN_WIDTH + RIGHT_MARGIN_WIDTH;
		top.setBounds(ctrlBounds);

		return top;
	}

	/**
	 * The background color for the checkbox.
	 * 
	 * @return Color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Set the checkbox's background color. see getBackgroundColor();
	 * 
	 * @param value
	 *          Color
	 */
	public void setBackgroundColor(Color value) {
		backgroundColor = value;

		if (backgroundColor != null && checkBox != null && !checkBox.isDisposed()) {
			checkBox.setBackground(backgroundColor);
			checkBoxCtrl.setBackground(backgroundColor);
		}
	}

	private Color backgroundColor = null;

	/**
	 * Set the checked state of the checkbox and of the action.
	 * 
	 * @param value
	 *          - True/False, checked, unchecked.
	 */
	public void setIsChecked(boolean value) {
		// Throws NullPointerException if called before fill has created the checkbox.
		checkBox.setSelection(value);
		if (action != null) {
			action.setChecked(value);
		}
	}

	/**
	 * Indicates if the checkbox is checked or unchecked.
	 * 
	 * @return - True, if the checkbox is checked.
	 */
	public boolean isChecked() {
		return checkBox.getSelection();
	}

	/**
	 * Enable or disable the checkbox.
	 * 
	 * @param value
	 *          - True enables the checkbox, False disables the checkbox.
	 */
	public void setIsEnabled(boolean value) {
		checkBox.setEnabled(value);
	}

	/**
	 * Show or hide the item and its checkbox.
	 * 
	 * @param value
	 *          boolean
	 */
	@Override
	public void setVisible(boolean value) {
		super.setVisible(value);
		// Hides the button as well, since hiding the contribution item alone leaves the existing
		// button on screen.
		checkBox.setVisible(value);
	}

	private EnumCacheLevel cacheLevel;

	/**
	 * The id of this checkbox, which is its initial text.
	 * 
	 * @return - The id of the checkbox.
	 */
	public String getId() {
		// The id stays the initial text even after setText changes the label, so lookups by id
		// keep working.
		String result = initialText;

		return result;
	}

}
