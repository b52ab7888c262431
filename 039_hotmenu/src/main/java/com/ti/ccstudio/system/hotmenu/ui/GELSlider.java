/*
 * Shows a modeless dialog with a vertical Scale set between labels for its minimum and maximum,
 * plus a read-only text that mirrors the current position. Moving the scale only updates that
 * text. A GEL call of the form functionName(selection) runs only when a mouse button is released
 * over the scale or a navigation key is released on it. The call goes through the given
 * GELCommandAction against the script menu of the window captured at construction. The dialog has
 * no buttons, so the Scale is its only input.
 */
package com.ti.ccstudio.system.hotmenu.ui;

import com.ti.ccstudio.system.hotmenu.UserScriptManager;
import com.ti.ccstudio.system.hotmenu.UserScriptMenu;
import com.ti.ccstudio.system.hotmenu.actions.GELCommandAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.SelectionDialog;

public class GELSlider extends SelectionDialog 

{
	private Scale scale;
	private Text value;
	String sliderName;
	int minimum;
	int maximum;
	int increment;
	int pageIncrement;
	String functionName;
	GELCommandAction action;

	public GELSlider(Shell parentShell, IWorkbenchWindow workbenchWindow, String funcName, String label, 
			int min, int max, int inc, int page, GELCommandAction action) {
		super(parentShell);
		maximum = max;
		minimum = min;
		pageIncrement = page;
		increment = inc;
		sliderName = label;
		functionName = funcName;
		// The menu is looked up once, so commands keep targeting this window's menu for the
		// dialog's whole life.
		fScriptMenu = UserScriptManager.INSTANCE.getActiveWindowMenu(workbenchWindow);
		this.action = action;
		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.BORDER | SWT.TITLE);
		// With blocking off, open() returns at once and the dialog stays up beside the workbench.
		setBlockOnOpen(false);
		setTitle(funcName);
	}
	
	/**
	 * Creates and returns the contents of this dialog's upper area (above the
	 * button bar).
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */

	protected Control createDialogArea(Composite parent) {
		// The first composite holds the slider label and the value text in two columns.
		Composite comp1 = (Composite)super.createDialogArea(parent);
		GridLayout layout1 = (GridLayout)comp1.getLayout();
		layout1.numColumns = 2;
		Label sLabel = new Label(comp1, SWT.NONE);
		sLabel.setText(sliderName);
		value = new Text(comp1, 524288);
		// The text starts at the minimum and changes only when the scale fires a selection event.
		value.setText(String.valueOf(minimum));
		value.setEditable(false);
		value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// A second call creates another composite under the same parent, below the first. It holds
		// the min label, scale and max label in one column and is the one returned.
		Composite top = (Composite)super.createDialogArea(parent);
		GridLayout layout = (GridLayout)top.getLayout();
		layout.numColumns = 1;

		Label minLabel = new Label(top, SWT.NONE);
		minLabel.setText(String.valueOf(minimum));
		minLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		scale = new Scale(top, SWT.VERTICAL);
		// The maximum is set before the minimum because SWT ignores a minimum that is not below
		// the current maximum. With the default 0..100 range, a range of 200..300 only applies in
		// this order.
		scale.setMaximum(maximum);
		scale.setMinimum(minimum);
		scale.setIncrement(increment);
		scale.setPageIncrement(pageIncrement);
		scale.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// These handlers only mirror the position, so dragging does not send a command for every
		// intermediate step.
		scale.addSelectionListener( new SelectionListener() {
			public void widgetSelected( SelectionEvent e ) {
				int sliderValue = scale.getSelection();
				value.setText(String.valueOf(sliderValue));
			}

			public void widgetDefaultSelected( SelectionEvent e ) {
				int sliderValue = scale.getSelection();
				value.setText(String.valueOf(sliderValue));
			}
		} );
		scale.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e)
			{
			}
			public void mouseDown(MouseEvent e)
			{
			}
			public void mouseUp(MouseEvent e)
			{
				handleSliderChange();
			}
		});
		scale.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e)
			{
			}
			public void keyReleased(KeyEvent e)
			{
				// Only navigation keys send the command; other keys do nothing.
				switch (e.keyCode) {
					case SWT.ARROW_DOWN:
					case SWT.ARROW_LEFT:
					case SWT.ARROW_RIGHT:
					case SWT.ARROW_UP:
					case SWT.PAGE_DOWN:
					case SWT.PAGE_UP:
					case SWT.END:
					case SWT.HOME:
						handleSliderChange();
					default:
						break;
				}
			}
		});
		// Focus goes to the scale so that arrow and page keys act on it at once.
		scale.setFocus();

		Label maxLabel = new Label(top, SWT.NONE);
		maxLabel.setText(String.valueOf(maximum));
		maxLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		top.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		return top;
	}

	private void handleSliderChange() {
		// The selection is sent as a single integer argument, so with functionName "speed" and the
		// scale at 42 the command is "speed(42)".
		String cmd = functionName + "(" + scale.getSelection() + ")";
		action.execCommand(fScriptMenu, cmd);
	}

	/**
	 * No buttons; the command runs whenever the slider is released or moved
	 * by key.
	 */
	
	protected void createButtonsForButtonBar(Composite parent)
	{
	}

	UserScriptMenu fScriptMenu;
}
