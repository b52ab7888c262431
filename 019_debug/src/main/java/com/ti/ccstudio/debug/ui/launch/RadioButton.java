/*
 * Binds one radio button to one index of an enum-valued launch attribute. createControl builds the
 * button and has the tab refresh on each click. initializeFrom selects the button only when the
 * enum value at its index equals the stored attribute value. performApply writes that value back
 * only if the button is selected, so an unselected sibling never overwrites the attribute.
 * createControl must run before initializeFrom or performApply, which use the button without a
 * null check.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * This class represents a button in a set of radio buttons.
 */
class RadioButton extends BaseControl
{

	private Button button;
	private int index;

	RadioButton(CommonLaunchTab tab, String attr, String label, int index)
	{
		super(tab, attr, label, Boolean.class);
		this.index = index;
	}

	void createControl(Composite comp, Font font)
	{

		button = tab.createRadioButton(comp, label);

		button.setFont(font);

		button.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				tab.updateLaunchConfigurationDialog();
			}

		});

	}

	void initializeFrom(ILaunchConfiguration configuration)
	{
		String storedValue = (String) valueHolder.initializeFrom(configuration);
		String buttonValue = getEnumValue(configuration);
		// A null stored value leaves the button unselected.
		boolean selected = buttonValue.equals(storedValue);
		button.setSelection(selected);
	}

	void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		boolean selected = button.getSelection();
		if (selected)
		{
			String value = getEnumValue(configuration);
			valueHolder.performApply(configuration, value);
		}
	}

	void setEnabled(boolean enabled)
	{
		if (button != null)
			button.setEnabled(enabled);
	}

	boolean isValid(ILaunchConfiguration launchConfig)
	{
		return true;
	}

	private String getEnumValue(ILaunchConfiguration configuration)
	{
		CCSLaunchConfig ccsConfig = new CCSLaunchConfig(configuration);
		return ccsConfig.getEnumValue(attr, index);
	}

}
