package com.ti.ccstudio.system.setup.ui.tests;

import com.ti.ccstudio.system.setup.ui.wizards.internal.SystemSetupNewWizard;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Scenarios of the New Target Configuration wizard, run inside the platform.
 */
public class WizardScenarios {

	/**
	 * Finishes the wizard started on a project, as its page proposes, and describes the result:
	 * whether it finished, the new file's name, whether the workspace knows the file, and whether
	 * the file holds a target configuration.
	 */
	public static String newConfiguration() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("board"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		Shell shell = new Shell(Display.getDefault());
		try {
			SystemSetupNewWizard wizard = new SystemSetupNewWizard(project);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			boolean finished = wizard.performFinish();
			dialog.close();
			String name = new Path(wizard.getConfigurationFile()).lastSegment();
			IFile file = project.getFile(name);
			String text = new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
			return finished + " " + name + " " + file.exists() + " " + text.contains("<configurations>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			shell.dispose();
		}
	}
}
