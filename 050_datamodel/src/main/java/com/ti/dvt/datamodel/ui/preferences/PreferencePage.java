package com.ti.dvt.datamodel.ui.preferences;

import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.ui.DvtUIPlugin;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Main preference page that appears under Window->Preferences...
 */
public class PreferencePage extends FieldEditorPreferencePage 
	implements IWorkbenchPreferencePage 
{
	/**
	 * Matches PreferenceConstants.SOLUTION_SEARCH_PATH, including the same spelling, so both refer
	 * to one stored value.
	 */
	public static final String SOLUTION_SEARCH_PATH = "soulutionSearchPath";
	
	private static String CCS_PRODUCT = "Code Composer Studio";
    
    private static boolean CCS = false;
    
    static {
        IProduct product = Platform.getProduct();
        String productName = (product == null ? "" : product.getName());
        
        // Decided once per class load from the running product name; with no product the name is
        // empty and CCS stays false.
        CCS = productName.equals(CCS_PRODUCT);
	}    
    
    
    public PreferencePage() 
    {
		// GRID lays out every field editor on its own labelled row.
		super(GRID);
		setPreferenceStore(RtaPlugin.getDefault().getPreferenceStore());
        if (CCS) {
            setDescription("Advanced Tools Preferences");
        }
        else 
        {
            setDescription("DVT Preferences");
        }
	}

	/**
	 * Create field editors. The solution search path is shown outside
	 * CCS, or when plug-ins that need it are installed.
	 * 
	 * @see FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() 
	{	
        /* Solution Search Path */
        if (!CCS || isSolutionSearchPathNeeded()) 
        {
            // Inside CCS this field is added only when a bundle that uses it is installed;
            // elsewhere it is always shown.
            addField(new DirectoryFieldEditor(PreferenceConstants.SOLUTION_SEARCH_PATH, "&Solution Search Path:",  getFieldEditorParent()));
        }
        /* Temp Directory */
        DirectoryFieldEditor dirEditor = new DirectoryFieldEditor(PreferenceConstants.TEMP_DIRECTORY, "&Temp Directory:",  getFieldEditorParent());
        addField(dirEditor);
        /* Save Interval */
        //only show this if not CCS
        if (!CCS) {
            IntegerFieldEditor saveInterval = new IntegerFieldEditor(PreferenceConstants.SAVE_INTERVAL,"Save &Interval (in minutes):", getFieldEditorParent());
            // The range allows 0 as the value that disables auto-save, which is why the message
            // reads 1 and up plus a separate note for 0.
            saveInterval.setValidRange(0, Integer.MAX_VALUE);
            saveInterval.setErrorMessage("The save interval should be between 1 and " + Integer.MAX_VALUE + ".\nEnter 0 to disable auto-save.");
            addField(saveInterval);
        }
	}
 
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // Help context id is the DVT UI bundle name plus ".preferences", and it must be set on the
        // parent before the page contents are created.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".preferences");//$NON-NLS-1$

        return super.createContents(parent);
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) 
	{
	}

    /**
     * Utility method used to check whether Solution Search Path preference is needed or not. Such preference is
     * needed only when the control panel model or GSB editor plug-in is installed.
     * 
     * @return true if Solution Search Path preference is needed
     */
    private boolean isSolutionSearchPathNeeded() 
    {
        Bundle[] bundles;
        BundleContext bContext = RtaPlugin.getDefault().getBundleContext();
        // Without a bundle context no installed bundles can be checked, so the field is treated as
        // not needed.
        if (bContext == null) {
            return false;
        }
        bundles = RtaPlugin.getDefault().getBundleContext().getBundles();
        for (Bundle bundle : bundles) {
            if ((bundle != null) && (bundle.getSymbolicName() != null)) {
                // Either of these two bundle names is enough to show the field; bundles with no
                // symbolic name are skipped.
                if (bundle.getSymbolicName().equals("com.ti.dvt.controlpanelmodel")) {
                    return true;
                }
                if (bundle.getSymbolicName().equals("com.ti.dvt.gsb.editor")) {
                    return true;
                }
            }
        }
        return false;
    }
	
}
