package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a set of radio buttons representing different values
 * for an enum attribute. Within the set, one button is selected with the
 * remaining buttons unselected, corresponding to the current value of the enum
 * attribute. When a new button is selected, the corresponding value is set as
 * the new value of the attribute.
 * 
 */
class RadioGroup extends BaseControl
{

	/**
	 * Used both as the grid's horizontal spacing and as the indent of the box when no group border
	 * is drawn.
	 */
	static final int HORIZONTAL_GAP = 8; // default is 5

	boolean useGroup;
	RadioButton[] controls;
	Composite radioBox;

	/**
	 * @param useGroup
	 *            whether to enclose this control set inside a group
	 */
	RadioGroup(CommonLaunchTab tab, String attr, boolean useGroup, String grouplabel,
			String[] labels)
	{

		super(tab, attr, grouplabel, String.class);
		this.useGroup = useGroup;
		// One RadioButton per label with index i, all bound to the same attribute.
		controls = new RadioButton[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			controls[i] = new RadioButton(tab, attr, labels[i], i);
		}
	}

	void createControl(Composite comp, Font font)
	{

		// container group or label
		if (useGroup)
		{

			Group group = new Group(comp, SWT.NONE);
			group.setFont(font);
			group.setText(label);
			radioBox = group;

			GridLayout layout = new GridLayout();
			layout.horizontalSpacing = HORIZONTAL_GAP;
			layout.numColumns = 1;
			radioBox.setLayout(layout);

			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = tab.getNumColumns();
			radioBox.setLayoutData(gd);

		}
		else
		{

			Label control = new Label(comp, SWT.LEFT);
			control.setFont(font);
			control.setText(label);
			GridData gd = new GridData();
			gd.horizontalSpan = tab.getNumColumns();
			control.setLayoutData(gd);

			radioBox = new Composite(comp, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = HORIZONTAL_GAP;
			layout.numColumns = 1;
			radioBox.setLayout(layout);
			radioBox.setFont(font);

			gd = new GridData();
			gd.horizontalSpan = tab.getNumColumns();
			gd.horizontalIndent = HORIZONTAL_GAP;
			radioBox.setLayoutData(gd);

		}

		// contained radio buttons
		for (int i = 0; i < controls.length; i++)
		{
			controls[i].createControl(radioBox, font);
		}

	}

	void initializeFrom(ILaunchConfiguration configuration)
	{
		for (int i = 0; i < controls.length; i++)
		{
			controls[i].initializeFrom(configuration);
		}
	}

	void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// Each button writes only if it is selected, so this amounts to storing the selected
		// button's value.
		for (int i = 0; i < controls.length; i++)
		{
			controls[i].performApply(configuration);
		}
	}

	void setEnabled(boolean enabled)
	{
		for (int i = 0; i < controls.length; i++)
		{
			controls[i].setEnabled(enabled);
		}
	}

	boolean isValid(ILaunchConfiguration launchConfig)
	{
		return isValid(true);
	}

	boolean isValid(boolean showError)
	{
		return true;
	}

}
