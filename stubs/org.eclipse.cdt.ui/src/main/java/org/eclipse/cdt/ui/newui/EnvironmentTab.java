// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.newui.EnvironmentTab: the properties tab that lists the
// environment variables a configuration contributes to its build, and adds, edits and removes them.
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Unlike CDT's EnvironmentTab, which extends AbstractCPropertyTab and takes its page events and
 * button handling from that base class, this stub extends nothing and declares its own event
 * numbers, button column and event dispatch.
 */
public class EnvironmentTab {
	// the events a hosting page hands to handleTabEvent (as the build property tabs)
	public static final int UPDATE = 1;
	public static final int APPLY = 2;
	public static final int OK = 3;
	public static final int DEFAULTS = 4;

	protected Composite usercomp;
	protected Composite buttoncomp;
	private ICResourceDescription resDesc;
	private Table table;

	private static IContributedEnvironment env() {
		return CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment();
	}

	/** Makes the user area (a caption and the variables table) and the button column. */
	public void createControls(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		usercomp = new Composite(parent, SWT.NONE);
		usercomp.setLayout(new GridLayout(1, false));
		usercomp.setLayoutData(new GridData(GridData.FILL_BOTH));
		buttoncomp = new Composite(parent, SWT.NONE);
		buttoncomp.setLayout(new GridLayout(1, false));
		buttoncomp.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		Label caption = new Label(usercomp, SWT.NONE);
		caption.setText("Environment variables to set"); //$NON-NLS-1$
		caption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		table = new Table(usercomp, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		new TableColumn(table, SWT.NONE).setText("Variable"); //$NON-NLS-1$
		new TableColumn(table, SWT.NONE).setText("Value"); //$NON-NLS-1$
		for (TableColumn col : table.getColumns()) {
			col.setWidth(200);
		}
		addButton("Add...", new Runnable() { //$NON-NLS-1$
			public void run() {
				editVariable(null);
			}
		});
		addButton("Edit...", new Runnable() { //$NON-NLS-1$
			public void run() {
				if (table.getSelectionCount() == 1) {
					editVariable((IEnvironmentVariable) table.getSelection()[0].getData());
				}
			}
		});
		addButton("Delete", new Runnable() { //$NON-NLS-1$
			public void run() {
				ICConfigurationDescription cfg = getCfgd();
				for (TableItem item : table.getSelection()) {
					env().removeVariable(((IEnvironmentVariable) item.getData()).getName(), cfg);
				}
				refresh();
			}
		});
	}

	private void addButton(String text, final Runnable action) {
		Button b = new Button(buttoncomp, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (getCfgd() != null) {
					action.run();
				}
			}
		});
	}

	private ICConfigurationDescription getCfgd() {
		return resDesc != null ? resDesc.getConfiguration() : null;
	}

	/** Asks for NAME=value; a new or changed variable replaces the old one. */
	private void editVariable(IEnvironmentVariable old) {
		String initial = old != null ? old.getName() + "=" + old.getValue() : ""; //$NON-NLS-1$ //$NON-NLS-2$
		InputDialog dlg = new InputDialog(usercomp.getShell(), "Environment variable", "NAME=value", initial, //$NON-NLS-1$ //$NON-NLS-2$
				new IInputValidator() {
					public String isValid(String text) {
						return text.indexOf('=') > 0 ? null : "NAME=value"; //$NON-NLS-1$
					}
				});
		if (dlg.open() != Window.OK) {
			return;
		}
		String text = dlg.getValue();
		int eq = text.indexOf('=');
		ICConfigurationDescription cfg = getCfgd();
		if (old != null) {
			env().removeVariable(old.getName(), cfg);
		}
		env().addVariable(text.substring(0, eq).trim(), text.substring(eq + 1), IEnvironmentVariable.ENVVAR_REPLACE, null, cfg);
		refresh();
	}

	private void refresh() {
		if (table == null || table.isDisposed()) {
			return;
		}
		table.removeAll();
		ICConfigurationDescription cfg = getCfgd();
		if (cfg == null) {
			return;
		}
		for (IEnvironmentVariable v : env().getVariables(cfg)) {
			if (!env().isUserVariable(cfg, v)) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { v.getName(), v.getValue() != null ? v.getValue() : "" }); //$NON-NLS-1$
			item.setData(v);
		}
	}

	/** Makes the controls; what the hosting page calls. */
	public void createTabControls(Composite parent) {
		createControls(parent);
	}

	/** Hands an event of the hosting page to the tab (UPDATE, APPLY with {source, destination}, OK, DEFAULTS). */
	public void handleTabEvent(int kind, Object data) {
		switch (kind) {
		case UPDATE:
			updateData((ICResourceDescription) data);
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
			break;
		default:
			break;
		}
	}

	protected ICResourceDescription getResDesc() {
		return resDesc;
	}

	protected void updateData(ICResourceDescription cfgd) {
		resDesc = cfgd;
		refresh();
	}

	/** The variables are kept in the configuration description, which the page saves. */
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
	}

	protected void performOK() {
	}

	protected void performDefaults() {
		ICConfigurationDescription cfg = getCfgd();
		if (cfg != null) {
			env().restoreDefaults(cfg);
			refresh();
		}
	}
}
