// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.BuildBehaviourTab: a plain tab for how make runs (stop on the first error, parallel jobs), kept in the builder's arguments.
package org.eclipse.cdt.managedbuilder.ui.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class BuildBehaviourTab extends AbstractCBuildPropertyTab {
	private static final String KEEP_GOING = "-k"; //$NON-NLS-1$
	private static final String PARALLEL = "-j"; //$NON-NLS-1$

	private Button stopOnError;
	private Button parallel;

	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		Group group = new Group(usercomp, SWT.NONE);
		group.setText("Build settings"); //$NON-NLS-1$
		group.setLayout(new GridLayout(1, true));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite header = row(group);
		new Label(header, SWT.NONE).setText("How make runs:"); //$NON-NLS-1$
		stopOnError = new Button(row(group), SWT.CHECK);
		stopOnError.setText("Stop on first build error"); //$NON-NLS-1$
		parallel = new Button(row(group), SWT.CHECK);
		parallel.setText("Enable parallel build"); //$NON-NLS-1$
	}

	private static Composite row(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(1, false));
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return c;
	}

	/**
	 * This stub keeps stop-on-error and parallel build only as -k and -j words in the builder's
	 * argument string, whereas CDT's tab uses the builder's own stop-on-error and parallel-build
	 * settings, including a job count.
	 */
	private static List<String> args(IBuilder b) {
		List<String> list = new ArrayList<String>();
		for (String a : b.getArguments().split("\\s+")) { //$NON-NLS-1$
			if (a.length() > 0) {
				list.add(a);
			}
		}
		return list;
	}

	@Override
	protected void updateData(ICResourceDescription rd) {
		super.updateData(rd);
		IConfiguration cfg = getCfg();
		IBuilder b = cfg != null ? cfg.getEditableBuilder() : null;
		if (b != null && stopOnError != null) {
			List<String> a = args(b);
			stopOnError.setSelection(!a.contains(KEEP_GOING));
			boolean par = false;
			for (String s : a) {
				par |= s.startsWith(PARALLEL);
			}
			parallel.setSelection(par);
		}
	}

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		IConfiguration cfg = getCfg(dst.getConfiguration());
		IBuilder b = cfg != null ? cfg.getEditableBuilder() : null;
		if (b == null || stopOnError == null) {
			return;
		}
		List<String> a = args(b);
		a.remove(KEEP_GOING);
		List<String> kept = new ArrayList<String>();
		for (String s : a) {
			if (!s.startsWith(PARALLEL)) {
				kept.add(s);
			}
		}
		if (!stopOnError.getSelection()) {
			kept.add(KEEP_GOING);
		}
		if (parallel.getSelection()) {
			kept.add(PARALLEL);
		}
		StringBuilder sb = new StringBuilder();
		for (String s : kept) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s);
		}
		b.setArguments(sb.toString());
	}

	@Override
	protected void performDefaults() {
		if (stopOnError != null) {
			stopOnError.setSelection(true);
			parallel.setSelection(false);
		}
	}
}
