// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.BuilderSettingsTab: a plain tab showing the configuration's builder: its kind, command and build directory.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BuilderSettingsTab extends AbstractCBuildPropertyTab {
	private Combo builderKind;
	private Text buildCommand;
	private Text buildDirectory;

	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		Group builderGroup = new Group(usercomp, SWT.NONE);
		builderGroup.setText("Builder"); //$NON-NLS-1$
		builderGroup.setLayout(new GridLayout(2, false));
		builderGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label(builderGroup, "Builder type:"); //$NON-NLS-1$
		// In this stub the combo only turns managed build on or off, whereas CDT's tab uses its
		// combo to choose the internal or external builder and turns makefile generation on with a
		// separate check box.
		builderKind = new Combo(builderGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		builderKind.setItems(new String[] { "Managed build", "External build" }); //$NON-NLS-1$ //$NON-NLS-2$
		builderKind.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label(builderGroup, "Build command:"); //$NON-NLS-1$
		buildCommand = new Text(builderGroup, SWT.BORDER);
		buildCommand.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Group locationGroup = new Group(usercomp, SWT.NONE);
		locationGroup.setText("Build location"); //$NON-NLS-1$
		locationGroup.setLayout(new GridLayout(2, false));
		locationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label(locationGroup, "Build directory:"); //$NON-NLS-1$
		buildDirectory = new Text(locationGroup, SWT.BORDER);
		buildDirectory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private static void label(Composite parent, String text) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(text);
		l.setLayoutData(new GridData());
	}

	@Override
	protected void updateData(ICResourceDescription rd) {
		super.updateData(rd);
		IConfiguration cfg = getCfg();
		IBuilder b = cfg != null ? cfg.getEditableBuilder() : null;
		if (b != null && buildCommand != null) {
			builderKind.select(b.isManagedBuildOn() ? 0 : 1);
			buildCommand.setText(b.getCommand() + (b.getArguments().length() > 0 ? " " + b.getArguments() : "")); //$NON-NLS-1$ //$NON-NLS-2$
			buildDirectory.setText(b.getBuildPath());
		}
	}

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		IConfiguration cfg = getCfg(dst.getConfiguration());
		IBuilder b = cfg != null ? cfg.getEditableBuilder() : null;
		if (b == null || buildCommand == null) {
			return;
		}
		b.setManagedBuildOn(builderKind.getSelectionIndex() != 1);
		String text = buildCommand.getText().trim();
		int space = text.indexOf(' ');
		b.setCommand(space < 0 ? text : text.substring(0, space));
		b.setArguments(space < 0 ? "" : text.substring(space + 1).trim()); //$NON-NLS-1$
		b.setBuildPath(buildDirectory.getText().trim());
	}

	@Override
	protected void performDefaults() {
		IConfiguration cfg = getCfg();
		IBuilder b = cfg != null ? cfg.getEditableBuilder() : null;
		if (b != null && b.getSuperClass() != null && buildCommand != null) {
			IBuilder s = b.getSuperClass();
			builderKind.select(s.isManagedBuildOn() ? 0 : 1);
			buildCommand.setText(s.getCommand() + (s.getArguments().length() > 0 ? " " + s.getArguments() : "")); //$NON-NLS-1$ //$NON-NLS-2$
			buildDirectory.setText(s.getBuildPath());
		}
	}
}
