/*
 * Imports macros from a file in a wizard with a single page. At finish, the chosen file and the
 * overwrite flag are read from MacrosFileSelectionPage and handed to MacroImporter, which runs in
 * the container on a forked, cancelable progress run. Any failure is logged and shown in an error
 * dialog, and the wizard stays open. A dialog settings section is created on first use, so the
 * page can remember its last browsed file.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importexport;

import com.ti.ccstudio.project.core.internal.variables.MacroImporter;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Imports macros from a file selected by the user, optionally overwriting
 * existing macros.
 * 
 */
public class ImportMacrosWizard extends Wizard implements IImportWizard {

	private static final String IMPORT_MACROS_SECTION = "CCE.ImportMacrosWizard"; //$NON-NLS-1$

	private MacrosFileSelectionPage fileSelectionPage;

	/**
	 * getSection returns null the first time, so the section is added; the page's browse handler
	 * relies on these settings existing.
	 */
	public ImportMacrosWizard() {
		setNeedsProgressMonitor(true);
		IDialogSettings workbenchSettings = ProjectUIPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings wizardSettings = workbenchSettings
				.getSection(IMPORT_MACROS_SECTION);
		if (wizardSettings == null) {
			wizardSettings = workbenchSettings
					.addNewSection(IMPORT_MACROS_SECTION);
		}
		this.setDialogSettings(wizardSettings);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(ProjectUIMessages.importMacrosWizard_title);
	}

	@Override
	public void addPages() {
		fileSelectionPage = new MacrosFileSelectionPage();
		addPage(fileSelectionPage);
	}

	@Override
	public boolean performFinish() {
		/* Get the input file */
		final File selectedFile = fileSelectionPage.getSelectedFile();
		// Returning false keeps the wizard open when no valid file was chosen.
		if (selectedFile == null) {
			return false;
		}
		/* Get user preferences */
		final boolean overwriteExisting = fileSelectionPage.overwriteExisting();
		try {
			// The file and flag are captured into final locals before the forked run, so the
			// background thread never reads page widgets.
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						new MacroImporter(selectedFile, overwriteExisting)
								.run(monitor);
					} catch (Exception x) {
						// Wraps any importer failure, because run may only throw
						// InvocationTargetException or InterruptedException.
						throw new InvocationTargetException(x);
					}
				}
			});
		} catch (Exception x) {
			// Failures are logged and reported, and the wizard stays open.
			ProjectUIPlugin.log(x);
			// Unwraps the cause so the dialog shows the importer's own message and not the
			// wrapper's.
			Throwable cause = (x instanceof InvocationTargetException && x.getCause() != null) ? x.getCause() : x;
			// Falls back to toString when the exception carries no message.
			String message = cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString();
			MessageDialog.openError(getShell(), getWindowTitle(), message);
			return false;
		}
		return true;
	}
}
