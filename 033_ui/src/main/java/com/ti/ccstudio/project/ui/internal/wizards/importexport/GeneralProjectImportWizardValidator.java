package com.ti.ccstudio.project.ui.internal.wizards.importexport;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage.ProjectRecord;

/**
 * A singleton class that installs a filter that prevents a CCS project from
 * being imported via the "General Project Import" wizard. When such a project
 * is selected, the wizard shows an error message and cannot be completed.
 * 
 */
public class GeneralProjectImportWizardValidator {

	public static final GeneralProjectImportWizardValidator INSTANCE = new GeneralProjectImportWizardValidator();

	private boolean isInitialized;

	private GeneralProjectImportWizardValidator() {
	}

	/**
	 * Idempotent; the filter is installed once on the UI thread no matter how often or from which
	 * thread this is called.
	 */
	public synchronized void initialize() {

		if (isInitialized) {
			return;
		}
		isInitialized = true;

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Display.getCurrent().addFilter(SWT.Activate,
						new ShellActivationListener());
			}
		});
	}

	private class ShellActivationListener implements Listener {
		public void handleEvent(Event event) {
			// Every activated shell whose data is a WizardDialog gets a page listener, so the
			// check applies to any wizard that shows the standard projects import page.
			if (event.widget == null) {
				return;
			}
			Object data = event.widget.getData();
			if (!(data instanceof WizardDialog)) {
				return;
			}

			final WizardDialog dialog = (WizardDialog) data;
			dialog.addPageChangedListener(new IPageChangedListener() {
				public void pageChanged(PageChangedEvent event) {
					Object o = event.getSelectedPage();
					if (!(o instanceof WizardProjectsImportPage)) {
						return;
					}

					final WizardProjectsImportPage page = (WizardProjectsImportPage) o;
					final CheckboxTreeViewer treeViewer = page
							.getProjectsList();
					// A paint listener is used so the check reruns whenever the project tree
					// redraws, for example after projects are checked or unchecked.
					treeViewer.getTree().addPaintListener(new PaintListener() {

						/**
						 * The last detected CCS project. It will be the last
						 * CCS project that was detected during the last paint
						 * event. We save off the last detected project so that
						 * the paint operation is short-circuited during
						 * subsequent paint operations.
						 */
						private WizardProjectsImportPage.ProjectRecord lastFoundCCSProjectRecord;

						public void paintControl(PaintEvent e) {
							/*
							 * Iterate over all the checked project records in
							 * the import file tree and see if any of the
							 * selected projects are CCS projects.
							 */
							ProjectRecord foundCCSProjectRecord = null;
							for (Object o : treeViewer.getCheckedElements()) {
								if (o instanceof ProjectRecord) {
									ProjectRecord pr = (ProjectRecord) o;
									// Records with conflicts are skipped; the record found last
									// time is accepted without reading project files again.
									if (!pr.hasConflicts()
											&& (pr == lastFoundCCSProjectRecord || GeneralProjectImportWizardValidator
													.isCCSProject(pr))) {
										foundCCSProjectRecord = pr;
										break;
									}
								}
							}
							lastFoundCCSProjectRecord = foundCCSProjectRecord;

							if (foundCCSProjectRecord != null) {
								dialog.setErrorMessage(NLS
										.bind(ProjectUIMessages.generalProjectImportWizardValidator_msg,
												foundCCSProjectRecord
														.getProjectName()));
								page.setPageComplete(false);
							} else {
								dialog.setErrorMessage(null);
								// With no CCS project checked, the page is complete only if at
								// least one element is checked.
								page.setPageComplete(treeViewer
										.getCheckedElements().length > 0);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Reads private fields of ProjectRecord by reflection; any failure, including a renamed field,
	 * is logged and treated as not a CCS project.
	 */
	private static boolean isCCSProject(
			WizardProjectsImportPage.ProjectRecord pr) {

		try {
			Field f_description = WizardProjectsImportPage.ProjectRecord.class
					.getDeclaredField("description"); //$NON-NLS-1$
			f_description.setAccessible(true);
			IProjectDescription description = (IProjectDescription) f_description
					.get(pr);
			// Either of the two natures in the project description is enough to reject the
			// project.
			if (description != null) {
				if (description.hasNature("com.ti.ccstudio.core.ccsNature")) { //$NON-NLS-1$
					return true;
				}
				if (description.hasNature("com.ti.ccstudio.managedbuild.core.ccsNature")) { //$NON-NLS-1$
					return true;
				}
			}

			Field f_projectSystemFile = WizardProjectsImportPage.ProjectRecord.class
					.getDeclaredField("projectSystemFile"); //$NON-NLS-1$
			f_projectSystemFile.setAccessible(true);
			File projectSystemFile = (File) f_projectSystemFile.get(pr);
			if (projectSystemFile == null) {
				return false;
			}

			/*
			 * Find the project directory
			 */
			File projectRootDir = projectSystemFile.getParentFile();

			/*
			 * Check for the presence of a ".ccsproject" file.
			 */
			File ccsProjectFile = new File(projectRootDir, ".ccsproject"); //$NON-NLS-1$
			if (ccsProjectFile.exists()) {
				// A .ccsproject file of 150 bytes or less counts as not a CCS project, and
				// .cproject is then not checked.
				return (ccsProjectFile.length() > 150) ? true : false;
			}

			/*
			 * Check the contents of a "com.ti.ccstudio.buildDefinitions" in the
			 * .cproject or .cdtbuild file.
			 */
			File cProjectFile = new File(projectRootDir, ".cproject"); //$NON-NLS-1$
			File cdtBuildFile = new File(projectRootDir, ".cdtbuild"); //$NON-NLS-1$
			BufferedReader in = null;

			// When both files exist, only .cproject is read.
			if (cProjectFile.exists()) {
				in = new BufferedReader(new InputStreamReader(
						new FileInputStream(cProjectFile)));
			} else if (cdtBuildFile.exists()) {
				in = new BufferedReader(new InputStreamReader(
						new FileInputStream(cdtBuildFile)));
			}

			if (in == null) {
				return false;
			}

			try {
				String line = in.readLine();
				while (line != null) {
					// Only the first line containing "<project " decides the result; later lines
					// are never examined.
					if (line.contains("<project ")) { //$NON-NLS-1$
						return line.contains("com.ti.ccstudio.buildDefinitions"); //$NON-NLS-1$
					}
					line = in.readLine();
				}
				return false;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					/* Ignore */
				}
			}

		} catch (Exception e) {
			ProjectUIPlugin.log(e);
			return false;
		}
	}
}
