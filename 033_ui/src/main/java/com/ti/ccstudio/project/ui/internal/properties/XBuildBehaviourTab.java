package com.ti.ccstudio.project.ui.internal.properties;

import org.eclipse.cdt.managedbuilder.ui.properties.BuildBehaviourTab;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class XBuildBehaviourTab extends BuildBehaviourTab {
	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		// Tweaks depend on the superclass widget tree by child index; any layout mismatch throws
		// and is swallowed, leaving the default look.
		try {
			Group grp1 = (Group) usercomp.getChildren()[0];
			GridLayout glGrp1 = (GridLayout) grp1.getLayout();
			glGrp1.marginWidth = 5; // leave some margin
			glGrp1.makeColumnsEqualWidth = false;		// prevent extra spacing between columns

			GridData gdCmp1 = (GridData) ((Composite)grp1.getChildren()[0]).getLayoutData();
			gdCmp1.horizontalAlignment = GridData.BEGINNING; // align header labels to the left
			gdCmp1.grabExcessHorizontalSpace = false;	// prevent spacing longer than text

			// Make checkboxes align to text left
			GridData gdCmp2 = (GridData) ((Composite)grp1.getChildren()[1]).getLayoutData();
			// Children 1 and 2 are the checkbox composites, indented to line up with the header
			// text.
			gdCmp2.horizontalIndent = 30;
			GridData gdCmp3 = (GridData) ((Composite)grp1.getChildren()[2]).getLayoutData();
			gdCmp3.horizontalIndent = 30;

			GridLayout glParent = (GridLayout) usercomp.getParent().getLayout();
			glParent.marginHeight = 10;
			glParent.marginLeft = 5;

			GridLayout gl = (GridLayout) usercomp.getLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;

			// Make Buttons align to the top
			gl = new GridLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			// A fresh layout replaces the inherited one so the buttons sit at the top with no
			// margin.
			buttoncomp.setLayout(gl);
		} catch (Exception e) {
			// do nothing
		}
	}
}
