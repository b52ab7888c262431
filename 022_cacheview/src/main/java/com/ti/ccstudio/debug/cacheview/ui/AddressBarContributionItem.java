package com.ti.ccstudio.debug.cacheview.ui;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * An address box in a view's toolbar. Pressing Enter in the box runs the view's "go to address"
 * action, which reads the box's text.
 */
public class AddressBarContributionItem extends ContributionItem {

	private final IAction setStartAdrsAction;
	private Text addressBox;
	private int width;
	private boolean enabled = true;

	public AddressBarContributionItem(IAction setStartAdrsAction) {
		this.setStartAdrsAction = setStartAdrsAction;
	}

	/**
	 * Creates the address box in the toolbar; it is shown where the item is added.
	 *
	 * @param toolbar the toolbar
	 * @param width the box's width in pixels
	 * @param hint the text shown while the box is empty
	 */
	public void createAddressBox(ToolBar toolbar, int width, String hint) {
		// Kept so fill() can size the tool item, including when it recreates the box.
		this.width = width;
		addressBox = new Text(toolbar, SWT.SINGLE | SWT.BORDER);
		addressBox.setMessage(hint);
		addressBox.setToolTipText(hint);
		addressBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter from the main keyboard or the keypad. Nothing happens without an action.
				if ((e.character == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && setStartAdrsAction != null) {
					setStartAdrsAction.run();
				}
			}
		});
	}

	@Override
	public void fill(ToolBar parent, int index) {
		// The box may not exist yet, or may have gone with its toolbar. It is recreated with no
		// hint and 190 pixels when no width was set; createAddressBox stores that width.
		if (addressBox == null || addressBox.isDisposed()) {
			createAddressBox(parent, width > 0 ? width : 190, ""); //$NON-NLS-1$
		}
		// A negative index appends the item at the end.
		ToolItem item = index >= 0 ? new ToolItem(parent, SWT.SEPARATOR, index) : new ToolItem(parent, SWT.SEPARATOR);
		// In SWT only a SEPARATOR tool item can host a control.
		item.setControl(addressBox);
		item.setWidth(width);
	}

	public Text getAddressBox() {
		return addressBox;
	}

	/**
	 * The box is enabled only while both the request and the item's flag are true.
	 * enableAddressBox(true) on a disabled item keeps it disabled.
	 */
	public void enableAddressBox(boolean enable) {
		if (addressBox != null && !addressBox.isDisposed()) {
			addressBox.setEnabled(enable && enabled);
		}
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
		enableAddressBox(enable);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public String getText() {
		// Trimmed. "" when there is no box or it is disposed.
		return addressBox == null || addressBox.isDisposed() ? "" : addressBox.getText().trim(); //$NON-NLS-1$
	}

	public void setText(String text) {
		if (addressBox != null && !addressBox.isDisposed()) {
			addressBox.setText(text);
		}
	}

	@Override
	public void dispose() {
		if (addressBox != null && !addressBox.isDisposed()) {
			addressBox.dispose();
		}
		super.dispose();
	}
}
