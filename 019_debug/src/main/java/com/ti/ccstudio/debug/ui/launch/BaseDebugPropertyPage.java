package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page editing one launch configuration through two stacked working copies: launchConfig
 * is a copy of the stored configuration and launchConfigWorkingCopy a copy of that one, so every
 * save has to go inner first, then outer.
 */
public abstract class BaseDebugPropertyPage extends PropertyPage
{
    Composite clientArea;

    CPUSelectionHelper cpuSelectionHelper = new CPUSelectionHelper(new CPUSelectionHelper.CPUSelectionHelperOwner(){

        @Override
        public void setDirty(boolean dirty)
        {
            BaseDebugPropertyPage.this.setDirty(dirty);
        }

        @Override
        public void onInvalidTargetDBname()
        {
        }

        @Override
        public void onNewValidTargetDBName()
        {
            // A new valid target database path changes the set of CPUs, so the filtered list is
            // rebuilt here; an invalid name deliberately changes nothing.
            cpuSelectionHelper.setFilteredCPUList();
        }});

    CPUComboHelper cpuComboHelper = new CPUComboHelper(cpuSelectionHelper, new CPUComboHelper.CPUComboHelperOwner() {

        @Override
        public int getNumColumns()
        {
            return BaseDebugPropertyPage.this.getNumColumns();
        }

        @Override
        public void setEnabledAllControls(boolean enabled)
        {
        }

        @Override
        public void onSelectBeforeSet()
        {
            // Null when the page could not get a launch configuration; in that case there is
            // nothing to write the old CPU's values into.
            if(launchConfigWorkingCopy != null)
            {
                // The properties shown still belong to the CPU selected before the change, so they
                // are applied and saved into launchConfig now, or they would be lost when the new
                // CPU's values are loaded.
                cpuPropsHelper.performApply(launchConfigWorkingCopy );
                // save the applied values before the selection changes
                try {launchConfigWorkingCopy.doSave();} catch (CoreException e) {}
            }
        }

        @Override
        public void onSelectAfterSet()
        {
            // With no CPUs or groups there is nothing to select, and loading the properties below
            // the drop-down would have no CPU to read from.
            if(cpuSelectionHelper.hasCPUsorGroups())
            {
                cpuComboHelper.selectCPUDropDown();
                cpuPropsHelper.initializeBelowCPUDropDown();
            }
        }});

    CPUPropsHelper cpuPropsHelper;

    ILaunchConfigurationWorkingCopy launchConfig;

    ILaunchConfigurationWorkingCopy launchConfigWorkingCopy ;

    boolean dirty;

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("synthetic-access")
    protected Control createContents(Composite parent)
{
        Font font = parent.getFont();

        // Create top level composite
        Composite comp = new Composite(parent, SWT.NONE);
        clientArea = comp;
        GridLayout topLayout = new GridLayout();
        topLayout.numColumns = getNumColumns();
        comp.setLayout(topLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(gd);

        Dialog.applyDialogFont(comp);

        // Create multi-CPU controls

        cpuComboHelper.createMultiCPUControl(comp, font);

        // first check if the config is really eligable for this page;
        // a null invalid reason means that things are OK
        LaunchValidationException[] cause = new LaunchValidationException[] {null};
        // The single-element array is how the subclass hands back a failure reason; it stays null
        // when no reason is given, and getErrorString turns null into the default message.
        ILaunchConfiguration lc = getLaunchConfig(cause);

        if(lc != null) {
            try {
                // A working copy of a working copy: edits go into the inner copy, and doSave on it
                // only pushes them into launchConfig, so launchConfig itself has to be saved as
                // well to reach the stored configuration.
                launchConfig = lc.getWorkingCopy();
                launchConfigWorkingCopy = launchConfig.getWorkingCopy();
            } catch (CoreException e) {   }
        }

        // in this case, we have to show the problem as an error for the user
        if(launchConfigWorkingCopy == null)
        {
            // Either no configuration was found or getting a working copy threw; either way the
            // combo is disabled so no CPU can be edited.
            setErrorMessage(getErrorString(cause[0]));
            cpuComboHelper.setComboEnabled(false);
        }

        // create the properties GUI and intitialize it
        cpuPropsHelper = new CPUPropsHelper(new CPUPropsHelper.CPUPropsHelperOwner(){

            @Override
            public void updateLaunchConfigurationDialog()
            {
                // force the values from the UI into the launch config working copy
                cpuPropsHelper.performApply(launchConfigWorkingCopy );

            }}, cpuSelectionHelper, comp);

        if(launchConfig != null)
        {
            // Values are read from the outer copy, which holds whatever was last saved from the
            // inner one.
            cpuPropsHelper.initializeFrom(launchConfig);

            CCSLaunchConfig ccsConfig = new CCSLaunchConfig(launchConfig);

            cpuSelectionHelper.setTargetDBPath(ccsConfig.getTargetConfigFile(), true);

            // Whether CPUs are synched decides if the selection is made among groups or single
            // CPUs.
            boolean grouped = getSynched();
            cpuSelectionHelper.updateSelectedCPUorGroup(grouped, launchConfig);

            cpuComboHelper.fillCPUDropDown();

            if(cpuSelectionHelper.hasCPUsorGroups())
            {
                cpuComboHelper.selectCPUDropDown();
                cpuPropsHelper.initializeBelowCPUDropDown();
            }
            else
            {
                // The target configuration file produced no CPUs or groups, so it is reported as
                // invalid, naming its path.
                setErrorMessage(getErrorString(
                        new LaunchValidationException(
                                LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_INVALID,
                                new String[] {cpuSelectionHelper.getTargetDBPath()} )
                        ) );
                cpuComboHelper.setComboEnabled(false);
            }

        }

        return comp;
    }

    int getNumColumns() {
        return 4;
    }

    /**
     * Applies the property values and saves the launch configuration.
     */
    @Override
    @SuppressWarnings("synthetic-access")
    public boolean performOk() {
        // Null means the page never got a configuration, so there is nothing to apply or save.
        if(launchConfigWorkingCopy != null)
        {
            cpuPropsHelper.performApply(launchConfigWorkingCopy );
            try {
                // Order matters: the inner copy is saved into launchConfig first, then
                // launchConfig is saved to the stored configuration. A CoreException is shown
                // and the page stays open.
                launchConfigWorkingCopy.doSave();
                launchConfig.doSave();
            } catch (CoreException e)
            {
                setErrorMessage(e.getLocalizedMessage());
                return false;
            }
        }

        return super.performOk();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performDefaults()
    {
        // nothing to do when the page could not be set up
        if(clientArea == null) return;
        if(launchConfigWorkingCopy == null) return;
        // Properties are cleared per CPU or group, so with none there is nothing to reset.
        if(!cpuSelectionHelper.hasCPUsorGroups() ) return;

        // step 1: clear all previous settings

        CCSLaunchConfigWorkingCopy ccsWC = new CCSLaunchConfigWorkingCopy(launchConfigWorkingCopy);
        for(String cpuOrGroup : cpuSelectionHelper.getCPUsorGroups())
        {
            ccsWC.clearDebuggerProperties(cpuOrGroup);
        }

        // step 2: load the new defaults
        setDefaultProperties();

        // step 3: save the settings
        try{
            // Same inner-then-outer save order as in performOk, so the cleared and defaulted
            // values reach the stored configuration before the UI is refreshed from launchConfig.
            launchConfigWorkingCopy.doSave();
            launchConfig.doSave();
        }catch(CoreException c){}

        // Redraw is turned off while the tables are rebuilt so the user does not see each step
        // repaint.
        clientArea.setRedraw(false);

        cpuPropsHelper.forceUpdate(launchConfig); // refresh the tables and other fields

        // GUI update code
        clientArea.setRedraw(true);

        super.performDefaults();
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;

    }

    /**
     * False when there is no configuration.
     */
    boolean getSynched() {
        boolean grouped = false;
        if(launchConfig != null)
        {
            CCSLaunchConfig ccsConfig = new CCSLaunchConfig(launchConfig);
            grouped = ccsConfig.getCPUsSynched();
        }
        return grouped;
    }

    //------------------------------------------------------------------------------------
    /**
     *
     * @param cause if not null, returns the reason for failure as a validation exception.
     * @return the launch configuration to edit, or null if there is none
     */
    abstract protected ILaunchConfiguration getLaunchConfig(LaunchValidationException[] cause);


    /**
     * Called only when invoked from performDefaults.
     * Sets the default properties for the selected config
     * after all other properties have been cleared.
     */
    protected void setDefaultProperties()
    {
    }

    //------------------------------------------------------------------------------------
    //
    // VALIDATION
    //
    //------------------------------------------------------------------------------------

    /**
     * Convert an attribute error to a human-readable string to display as an error
     * @param cause
     * @return the error message
     */
    @SuppressWarnings("nls")
    protected String getErrorString(LaunchValidationException cause) {
        String ret;

        // A null cause means no specific reason was given, so the generic message is shown.
        if(cause == null)
        {
            return  CCSDebugUIMessages.Debug_Properties_Error_DEFAULT;
        }

        switch (cause.getError())
        {
            case TARGET_CONFIG_FILE_NOT_SPECIFIED:
                ret = CCSDebugUIMessages.Debug_Properties_Error_TARGET_CONFIG_FILE_NOT_SPECIFIED;
                break;

            case TARGET_CONFIG_FILE_NOT_ACCESSIBLE:
                ret = MessageFormat.format(
                        CCSDebugUIMessages.Debug_Properties_Error_TARGET_CONFIG_FILE_NOT_ACCESSIBLE,
                        cause.getDetails());
                break;

            // Uses the message variant whose key says it has no file name, although the details
            // are still passed in as format arguments.
            case TARGET_CONFIG_FILE_INVALID:
                ret = MessageFormat.format(
                        CCSDebugUIMessages.Debug_Properties_Error_TARGET_CONFIG_FILE_INVALID_NO_FILE_NAME,
                        cause.getDetails());
                break;

            case PROJECT_DOES_NOT_HAVE_CONFGI_FILE:
                ret = MessageFormat.format(
                        CCSDebugUIMessages.CCEDebugLauncher_error_cannotFindTargetConfiguration_doNotCreate,
                        cause.getDetails() );
                break;

            case PROJECT_IS_NOT_DEVICE_SPECIFIC:
                ret = MessageFormat.format(
                        CCSDebugUIMessages.CCEDebugLauncher_error_PROJECT_IS_NOT_DEVICE_SPECIFIC,
                        cause.getDetails());
                break;

            case PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU:
                ret = MessageFormat.format(
                        CCSDebugUIMessages.CCEDebugLauncher_error_PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU,
                        cause.getDetails());
                break;

            default:
                ret = CCSDebugUIMessages.Debug_Properties_Error_DEFAULT;
                break;
        }

        return ret;
    }

}
