package com.ti.ccstudio.project.ui.tests;

import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;

import java.util.Collections;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * The New CCS Project wizard as File > New opens it, and the CCS Projects import wizard as File >
 * Import opens it, in the workbench.
 */
public final class ProjectWizardScenarios {

	private ProjectWizardScenarios() {
	}

	/**
	 * Adds the tools folder to the discovery path, opens the wizard of the new-wizard registry,
	 * chooses the empty project, then types the project name and finishes.
	 *
	 * @return whether the wizard could finish without a name, its page's message then, whether it
	 *         could finish with the name, and whether it finished
	 */
	public static String createProject(String toolsFolder, final String name) throws Exception {
		CodegenToolDiscoveryManager.INSTANCE.addToToolDiscoveryPath(Collections.<IPath>singleton(new Path(toolsFolder)),
				null);
		// no question whether to open the project's perspective; problems are shown without waiting
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide").put("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION", "never");
		ErrorDialog.AUTOMATED_MODE = true;
		final StringBuilder result = new StringBuilder();
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
							.findWizard("com.ti.ccstudio.project.ui.wizards.project.NewCCSProjectWizard_old").createWizard();
					wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
					WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							wizard);
					dialog.create();
					select(dialog.getShell(), "Empty Project");
					result.append(wizard.canFinish()).append(", ").append(wizard.getStartingPage().getMessage());
					nameField(dialog.getShell()).setText(name);
					result.append(", ").append(wizard.canFinish()).append(", ").append(finish(wizard));
					dialog.close();
				} catch (Exception x) {
					error[0] = x;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return result.toString();
	}

	/**
	 * Opens the CCS Projects import wizard of the import-wizard registry, types the folder into
	 * its search-directory field one character at a time, presses Enter there and finishes.
	 *
	 * @return how many projects were listed after typing, after Enter, whether it finished and
	 *         whether the project of that name is open then
	 */
	public static String importProjects(final String folder, final String project) throws Exception {
		final StringBuilder result = new StringBuilder();
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					IImportWizard wizard = (IImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry()
							.findWizard("com.ti.ccstudio.project.ui.importExternalProjectWizard").createWizard();
					wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
					WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							wizard);
					dialog.create();
					Text field = first(dialog.getShell(), Text.class);
					Table list = first(dialog.getShell(), Table.class);
					for (int i = 1; i <= folder.length(); i++) {
						field.setText(folder.substring(0, i));
					}
					result.append(list.getItemCount());
					field.traverse(SWT.TRAVERSE_RETURN);
					result.append(", ").append(list.getItemCount()).append(", ").append(finish(wizard)).append(", ")
							.append(ResourcesPlugin.getWorkspace().getRoot().getProject(project).isOpen());
					dialog.close();
				} catch (Exception x) {
					error[0] = x;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return result.toString();
	}

	/** @return the first control of that type in the tree of controls */
	private static <T extends Control> T first(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				T found = first(c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean finish(IWizard wizard) {
		return wizard.performFinish();
	}

	/** @return the text field after the label "Project name:" */
	private static Text nameField(Control control) {
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Label && "Project name:".equals(((Label) children[i]).getText())
						&& i + 1 < children.length && children[i + 1] instanceof Text) {
					return (Text) children[i + 1];
				}
				Text found = nameField(children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Selects the tree item of that name (the project template) as a click does. */
	private static boolean select(Control control, String item) {
		if (control instanceof Tree) {
			for (TreeItem group : ((Tree) control).getItems()) {
				for (TreeItem child : group.getItems()) {
					if (item.equals(child.getText())) {
						((Tree) control).setSelection(child);
						Event e = new Event();
						e.item = child;
						control.notifyListeners(SWT.Selection, e);
						return true;
					}
				}
			}
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				if (select(c, item)) {
					return true;
				}
			}
		}
		return false;
	}
}
