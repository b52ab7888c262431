/*
 * Holds the import wizard's texts: the static block fills each public static String field from the
 * bundle named by BUNDLE_NAME, matching each key to the field of the same name.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the project import wizard.
 */
public class DataTransferMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.project.ui.internal.wizards.importexport.temp.messages"; //$NON-NLS-1$

    /**
     * NLS assigns each field from the key of the same name, so renaming a field needs the same
     * change to the key in the bundle, or the field gets no text from it.
     */
    public static String DataTransfer_importTitle;
    public static String WizardProjectsImportPage_ImportProjectsTitle;
    public static String WizardProjectsImportPage_ImportProjectsDescription;
    public static String WizardProjectsImportPage_RootSelectTitle;
    public static String WizardProjectsImportPage_SelectDialogTitle;
    public static String WizardProjectsImportPage_ProjectsListTitle;
    public static String WizardProjectsImportPage_CopyProjectsIntoWorkspace;
    public static String WizardProjectsImportPage_projectsInWorkspace;
    public static String WizardProjectsImportPage_noProjectsToImport;
    public static String WizardProjectsImportPage_CreateProjectsTask;
    public static String WizardExternalProjectImportPage_errorMessage;
    public static String DataTransfer_browse;

    static {
        NLS.initializeMessages(BUNDLE_NAME, DataTransferMessages.class);
    }

    private DataTransferMessages()
    {
    }
}
