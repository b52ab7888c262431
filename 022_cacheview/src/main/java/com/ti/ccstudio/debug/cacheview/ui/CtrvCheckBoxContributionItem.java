package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class provides the methods needed to handle checkboxes embedded in a toolbar. Each check box is placed
 * inside a composite container, which is the control shown by the toolbar item.
 */
public class CtrvCheckBoxContributionItem extends ContributionItem {
	protected Control checkBoxCtrl;
	protected Button checkBoxBtn;
	protected IAction action;
	protected ToolItem item;
	protected int width;
	protected String initialText;

	/**
	 * Constructor.
	 *
	 * @param action - The default action to use with the checkboxes.
	 */
	public CtrvCheckBoxContributionItem(IAction action) {
		this.action = action;
	}

	private CtrvRefreshRequiredEvent onRefreshRequiredEvent = null;

	private EnumCacheLevel cacheLevel;

	/**
	 * Method setEnumCacheLevel.
	 */
	public void setEnumCacheLevel(EnumCacheLevel value) {
		cacheLevel = value;

	}

	/**
	 * Method getEnumCacheLevel.
	 *
	 * @return EnumCacheLevel
	 */
	public EnumCacheLevel getEnumCacheLevel() {
		return cacheLevel;
	}

	/**
	 * Method setTagObject.
	 *
	 * @param value Object
	 */
	public void setTagObject(Object value) {
		// Overwrites the composite stored as button data at creation, so after this call the data
		// no longer points to the container.
		checkBoxBtn.setData(value);
	}

	/**
	 * Method getTagObject.
	 *
	 * @return Object
	 */
	public Object getTagObject() {
		return checkBoxBtn.getData();
	}

	/**
	 * Method getBackgroundColor.
	 *
	 * @return Color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Method setBackgroundColor.
	 *
	 * @param value Color
	 */
	public void setBackgroundColor(Color value) {
		backgroundColor = value;
		// The colour is stored first, so a button created later still picks it up in
		// internalCreateCheckBox.
		if (backgroundColor != null && checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			checkBoxBtn.setBackground(backgroundColor);
		}
	}

	private Color backgroundColor = null;

	/**
	 * Method isEnabled.
	 *
	 * @return boolean
	 */
	public boolean isEnabled() {
		boolean result = false;

		if (checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			result = checkBoxBtn.getEnabled();
		}

		return result;
	}

	/**
	 * Method setIsEnabled.
	 *
	 * @param value boolean
	 */
	public void setIsEnabled(boolean value) {
		if (checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			checkBoxBtn.setEnabled(value);
		}
	}

	/**
	 * Method setIsChecked.
	 *
	 * @param value boolean
	 */
	public void setIsChecked(boolean value) {
		// Assumes the checkbox exists; calling this before createCheckBox throws
		// NullPointerException.
		checkBoxBtn.setSelection(value);
		if (action != null) {
			action.setChecked(value);
		}
	}

	/**
	 * Method isChecked.
	 *
	 * @return boolean
	 */
	public boolean isChecked() {
		return checkBoxBtn.getSelection();
	}

	/**
	 * Method isVisible.
	 *
	 * @return boolean
	 */
	public boolean isVisible() {
		boolean result = false;
		if (checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			result = checkBoxBtn.isVisible();
		}

		return result;
	}

	/**
	 * Method setIsVisible.
	 *
	 * @param value boolean
	 */
	public void setIsVisible(boolean value) {
		if (checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			checkBoxBtn.setVisible(value);
		}
	}

	/**
	 * Method setToolTipText.
	 * 
	 * @param value String
	 */
	public void setToolTipText(String value) {
		// Kept so a button created later receives the same tooltip.
		toolTipText = value;
		if (checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			checkBoxBtn.setToolTipText(value);
		}
	}

	private String toolTipText = "";

	/**
	 * Method createCheckBox.
	 *
	 * @param parent ToolBar
	 * @param width int
	 * @param isVisible boolean
	 */
	public void createCheckBox(ToolBar parent, int width, boolean isVisible) {
		this.width = width;

		onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this);

		// The action text must be read before fill, because the button label and item tooltip are
		// taken from initialText.
		initialText = action.getText();
		// The index is ignored by fill; the item is always appended to the toolbar.
		fill(parent, 0);

		parent.addDisposeListener(new DisposeListener() {
			/**
			 * Method widgetDisposed.
			 *
			 * @param e DisposeEvent
			 * @see
			 *      org.eclipse.swt.events.DisposeListener#widgetDisposed(DisposeEvent)
			 */
			public void widgetDisposed(DisposeEvent e) {
				if (CtrvTrace.IsTraceInfoEnabled) {
					String name = "";

					if (action != null) {
						name = action.getText();
					}

					CtrvTrace.logInfo("Disposing ctrvCheckBox " + name,
							"CtrvCheckBoxContributionItem.createCheckBox.widgetDisposed", null);

				}

			}
		});

		setToolTipText(action.getToolTipText());
	}

	/**
	 * Method fill.
	 *
	 * @param parent
	 *          ToolBar
	 * @param index
	 *          int
	 * @see org.eclipse.jface.action.ContributionItem#fill(ToolBar, int)
	 */
	public void fill(ToolBar parent, int index) {

		item = new ToolItem(parent, SWT.SEPARATOR);

		checkBoxCtrl = internalCreateCheckBox(parent, width);

		item.setControl(checkBoxCtrl);
		// One pixel narrower than the requested width; for example a width of 80 gives a 79 pixel
		// tool item.
		item.setWidth(width - 1);
		item.setToolTipText(initialText);
	}

	/**
	 * Method internalCreateCheckBox.
	 *
	 * @param parent
	 *          Composite
	 * @return Control
	 */
	private Control internalCreateCheckBox(Composite parent, int width) {
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		layout.numColumns = 3;

		top.setLayout(layout);

		checkBoxBtn = new Button(top, SWT.CHECK);
		// New checkboxes start checked, but the action is not updated to match until the user
		// clicks or setIsChecked is called.
		checkBoxBtn.setSelection(true);
		checkBoxBtn.setData(top);
		checkBoxBtn.setText(initialText);

		// Inset by 3 pixels; the grid layout may override these bounds when the composite is laid
		// out.
		checkBoxBtn.setBounds(3, 3, width - 3, parent.getBounds().height - 3);

		checkBoxBtn.addDisposeListener(new DisposeListener() {
			/**
			 * Method widgetDisposed.
			 *
			 * @param e DisposeEvent
			 * @see
			 *      org.eclipse.swt.events.DisposeListener#widgetDisposed(DisposeEvent)
			 */
			public void widgetDisposed(DisposeEvent e) {
				if (CtrvTrace.IsTraceInfoEnabled) {
					String name = "";

					if (action != null) {
						name = action.getText();
					}

					CtrvTrace.logInfo("Disposing ctrvCheckBox.checkBoxBtn " + name,
							"CtrvCheckBoxContributionItem.createCheckBox.widgetDisposed", null);

				}
			}
		});

		checkBoxBtn.addSelectionListener(new SelectionAdapter() {
			/**
			 * Method widgetSelected.
			 *
			 * @param selectionEvent
			 *          SelectionEvent
			 * @see
			 *      org.eclipse.swt.events.SelectionAdapter#widgetSelected(SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent selectionEvent) {

				if (action != null) {
					// The action state follows the user's click, then listeners are told the view
					// must be redrawn.
					action.setChecked(checkBoxBtn.getSelection());
				}

				if (onRefreshRequiredEvent != null) {
					onRefreshRequiredEvent.raise();
				}
			}
		});

		checkBoxBtn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		if (backgroundColor != null) {
			checkBoxBtn.setBackground(backgroundColor);
			top.setBackground(backgroundColor);

		}

		checkBoxBtn.setToolTipText(toolTipText);

		return top;
	}

	/**
	 * Method setText.
	 *
	 * @param text
	 *          String
	 */
	public void setText(String text) {
		if (checkBoxBtn != null && !checkBoxBtn.isDisposed()) {
			// A GC is a native resource and must be disposed; it is released once both widths are
			// measured.
			GC gc = new GC(checkBoxBtn);

			Rectangle bounds = checkBoxBtn.getBounds();
			int oldWidth = bounds.width;
			int oldTextWidth = gc.textExtent(checkBoxBtn.getText()).x;

			if (checkBoxBtn != null) {
				checkBoxBtn.setText(text);
			}

			int newTextWidth = gc.textExtent(text).x;
			gc.dispose();

			// Keeps the box and padding constant and swaps only the text width; for example 100
			// wide with 60 of text, changed to 40 of text, gives 80.
			bounds.width = (oldWidth - oldTextWidth) + newTextWidth;

			checkBoxBtn.setBounds(bounds);
		}

	}

	/**
	 * Method getText.
	 *
	 * @return String
	 */
	public String getText() {
		// Before creation the initial text stands in; after disposal this still reads the disposed
		// button.
		if (checkBoxBtn != null) {
			return checkBoxBtn.getText();
		} else {
			return initialText;
		}
	}

	/**
	 * Method enableCheckBox.
	 *
	 * @param enable boolean
	 */
	public void enableCheckBox(boolean enable) {
		if (checkBoxBtn != null) {
			checkBoxBtn.setEnabled(enable);
		}
	}

}
