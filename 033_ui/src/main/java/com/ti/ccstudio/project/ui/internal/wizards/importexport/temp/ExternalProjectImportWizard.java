package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ExternalProjectImportWizard extends Wizard implements IImportWizard {
    
    private static final String IMPORT_CCS_PROJECT_SECTION = "CCS.ImportCCSProjectWizard"; //$NON-NLS-1$

    private WizardProjectsImportPage mainPage;	// the main page

	//Constructor
	public ExternalProjectImportWizard(){
		setNeedsProgressMonitor(true);

        // The wizard's settings live in their own section of the plugin's dialog settings, created
        // on first use so later runs find the values saved earlier.
        IDialogSettings workbenchSettings = ProjectUIPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(IMPORT_CCS_PROJECT_SECTION);
        if (section == null) {
            section = workbenchSettings.addNewSection(IMPORT_CCS_PROJECT_SECTION);
        }
        setDialogSettings(section);
	}
	
	/*
	 * (non-Javadoc) Method declared on IWizard. Adds the pages here.
	 */
	@Override
	public void addPages() {
		super.addPages();

		// The field is kept because performFinish delegates to this page; it is null until
		// addPages has run.
		addPage(mainPage = new WizardProjectsImportPage());
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchWizard.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        setWindowTitle(DataTransferMessages.DataTransfer_importTitle);
        setDefaultPageImageDescriptor(ProjectUIImages.getImageDescriptor("icons/wizban/import_ccs_project_wiz.png")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	@Override
	public boolean performCancel() {
		// Cancel always closes the wizard and undoes nothing.
		return true;
	}

	/**
	 * Finish succeeds only if the page creates the projects; returning false keeps the wizard
	 * open.
	 */
	@Override
	public boolean performFinish() {
		//If 'Finish' button is pressed, then also need to ensure the project is created 
		return mainPage.createProjects();
	}
}
