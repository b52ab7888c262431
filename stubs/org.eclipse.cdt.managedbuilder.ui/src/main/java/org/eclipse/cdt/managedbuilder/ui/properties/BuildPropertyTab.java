// Part of the stand-in for Eclipse CDT's property tabs: a tab of a properties page, with its user area, its button column and the resource description it shows; the base of the managed build UI's tabs.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class BuildPropertyTab {
	/** What a tab asks of the page that holds it. */
	public interface ITabHost {
		boolean isForProject();

		Shell getShell();
	}

	// the events a hosting page hands to handleTabEvent
	public static final int UPDATE = 1;
	public static final int APPLY = 2;
	public static final int OK = 3;
	public static final int DEFAULTS = 4;

	protected ITabHost page;
	protected Composite usercomp;
	protected Composite buttoncomp;
	private ICResourceDescription resDesc;

	public void setHost(ITabHost host) {
		this.page = host;
	}

	/** Makes the tab's user area (left) and button column (right) in the parent. */
	protected void createControls(Composite parent) {
		GridLayout parentLayout = new GridLayout(2, false);
		parent.setLayout(parentLayout);
		usercomp = new Composite(parent, SWT.NONE);
		usercomp.setLayout(new GridLayout(1, false));
		usercomp.setLayoutData(new GridData(GridData.FILL_BOTH));
		buttoncomp = new Composite(parent, SWT.NONE);
		buttoncomp.setLayout(new GridLayout(1, false));
		buttoncomp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
	}

	/** Makes the controls; what the hosting page calls. */
	public void createTabControls(Composite parent) {
		createControls(parent);
	}

	/** Hands an event of the hosting page to the tab: UPDATE and DEFAULTS with the resource description, APPLY with {source, destination}, OK. */
	public void handleTabEvent(int kind, Object data) {
		switch (kind) {
		case UPDATE:
			resDesc = (ICResourceDescription) data;
			updateData(resDesc);
			updateButtons();
			break;
		case APPLY:
			ICResourceDescription[] pair = (ICResourceDescription[]) data;
			performApply(pair[0], pair[1]);
			break;
		case OK:
			performOK();
			break;
		case DEFAULTS:
			performDefaults();
			updateButtons();
			break;
		default:
			break;
		}
	}

	protected ICResourceDescription getResDesc() {
		return resDesc;
	}

	public boolean canBeVisible() {
		return true;
	}

	protected void updateData(ICResourceDescription rd) {
		this.resDesc = rd;
	}

	protected void updateButtons() {
	}

	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
	}

	protected void performDefaults() {
	}

	protected void performOK() {
	}
}
