package com.ti.ccstudio.energia.internal.tests;

import com.ti.ccstudio.energia.internal.EnergiaInitializer;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * The Energia wizards as File > New Energia Sketch and File > Import Energia Sketch open them, in
 * the workbench.
 */
public final class SketchWizardScenarios {

	private SketchWizardScenarios() {
	}

	/**
	 * Registers the Energia installation, then runs the wizard of that id (new or import) with the
	 * text typed into its page's field (the project name, or the sketch file) and the board it
	 * proposes.
	 *
	 * @return whether the wizard finished, then the projects of the workspace with their compiler
	 */
	public static String run(final String energiaFolder, final String wizardId, final String text) throws Exception {
		final StringBuilder result = new StringBuilder();
		final Exception[] error = new Exception[1];
		// Widgets must be made on the UI thread; an exception is carried out of the runnable and
		// rethrown on the caller's thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// no question whether to open the perspective; problems are shown without waiting
					InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide").put("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION", "never");
					EnergiaPreferences.setUseSimplePerspective(Boolean.FALSE);
					ErrorDialog.AUTOMATED_MODE = true;
					EnergiaInitializer.initializeEnergia(new Path(energiaFolder));
					// The id may name a New or an Import wizard, so both registries are searched.
					IWizardDescriptor d = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId);
					if (d == null) {
						d = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(wizardId);
					}
					IWorkbenchWizard wizard = d.createWizard();
					wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
					WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							wizard);
					// create builds the pages without opening the dialog, so no event loop blocks
					// the call.
					dialog.create();
					// The first Text found in the dialog gets the text, as if the user typed it
					// there.
					firstText(dialog.getShell()).setText(text);
					// performFinish runs only when the wizard says it can finish; the result then
					// starts with true or false.
					result.append(wizard.canFinish() && wizard.performFinish());
					dialog.close();
				} catch (Exception x) {
					error[0] = x;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		// Project names are appended after the UI work, giving a result such as "true sk1
		// lp_core".
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			result.append(' ').append(project.getName());
		}
		return result.toString();
	}

	/**
	 * Depth-first in child order; returns null when the tree holds no Text.
	 */
	private static Text firstText(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				Text found = firstText(c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
