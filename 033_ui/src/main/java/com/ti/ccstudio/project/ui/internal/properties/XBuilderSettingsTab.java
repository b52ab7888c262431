/*
 * Adjusts the builder settings tab after the base class builds it. It hides the first two label or
 * combo controls of the first group and sets margins on the surrounding composites.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import org.eclipse.cdt.managedbuilder.ui.properties.BuilderSettingsTab;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class XBuilderSettingsTab extends BuilderSettingsTab {

	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		try {
			int controlsRemoved = 0;

			// Hide the first two labels/combos of the first group
			for (Control c : ((Group)usercomp.getChildren()[0]).getChildren()) {
				if (c instanceof Label || c instanceof Combo) {
					// Hidden controls are also excluded from the layout so they leave no gap.
					// Children that are neither a label nor a combo are skipped and do not count
					// toward the two.
					c.setVisible(false);
					((GridData)c.getLayoutData()).exclude = true;
					controlsRemoved++;
				}
				
				if (controlsRemoved == 2) {
					break;
				}
			}
			
			// A wrong cast or a missing child throws, and the catch silently skips the remaining
			// tweaks.
			GridLayout glParent = (GridLayout) usercomp.getParent().getLayout();
			glParent.marginHeight = 10;
			glParent.marginLeft = 5;

			GridLayout gl = (GridLayout)usercomp.getLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;

			// Make Buttons align to the top
			gl = new GridLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			buttoncomp.setLayout(gl);
		}
		catch (Exception e) {
			//
		}
	}
}
