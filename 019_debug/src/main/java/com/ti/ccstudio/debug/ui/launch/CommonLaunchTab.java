package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * TI wrapper for AbstractLaunchConfigurationTab.
 */
public abstract class CommonLaunchTab extends AbstractLaunchConfigurationTab
{
    
    private int numColumns = 4;
    
    /** Collection of launch configuration UI controls. */
    protected BaseControl[] control = new BaseControl[0];
    
    /** The launch configuration currently being looked at. */
    protected ILaunchConfiguration currentFromConfiguration;
    
    /** The live launch configuration which may be edited. */
    protected ILaunchConfigurationWorkingCopy currentToConfig;
    
    /** 
     * While set, updateLaunchConfigurationDialog() does not forward the
     * update to the launch configuration dialog.
     */
    protected boolean initializingControls = false;
    
    // ----- AbstractLaunchConfigurationTab methods ------------------------

    /************************************************************** 
     * Updates the launch configuration dialog unless controls are
     * being initialized.
     **************************************************************/ 
    @Override
    public void updateLaunchConfigurationDialog()
    {
        // Suppressed while controls are initialized, so filling the fields from a configuration
        // does not mark the dialog dirty or trigger validation again.
        if ( !initializingControls )
            super.updateLaunchConfigurationDialog();
    }
    
    /**
     * Convenience method to create a push button from launch's 
     * implementation of {@link SWTFactory}.
     * 
     * @param parent parent composite
     * @param label button label
     * @param image button image
     * @return a new push button
     */
    public Button createPushButton(
            Composite parent, 
            String label,           
            Image image)
    {
        return SWTFactory.createPushButton(parent, label, image);
    }
    
    /**
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setErrorMessage(java.lang.String)
     */
    public void setErrorMessage(String errorMessage) 
    {
        super.setErrorMessage(errorMessage);
    }
    
    /**
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setMessage(java.lang.String)
     */
    public void setMessage(String message) 
    {            
        super.setMessage(message);
    }
    
    public Shell getShell()
    {
        return super.getShell();
    }
    
    protected Button createCheckButton(Composite parent, String text)
    {
        return super.createCheckButton(parent, text);
    }
    
    protected Button createRadioButton(Composite parent, String text)
    {
        return super.createRadioButton(parent, text);
    }
    
    // ----- TIDebugTab methods ------------------------------------------------
    
    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration) 
     */
    public void initializeFrom(ILaunchConfiguration configuration)
    {  
        // Kept so that initializeBelowCPUDropDown and trace can use the same configuration later.
        currentFromConfiguration = configuration;
        
        if (CCSDebugPlugin.DEBUG) 
        {
            this.trace("initializeFrom");
        }
        
        for (BaseControl c : control) {
            c.initializeFrom(configuration);
        }
    }
  
    /*
     * Re-initializes all controls from the current launch configuration.
     */
    public void initializeBelowCPUDropDown()
    {        
        if (CCSDebugPlugin.DEBUG) 
        {
            this.trace("initializeBelowCPUDropDown");
        }
        
        for (BaseControl c : control) {
            // Re-reads from the last configuration passed to initializeFrom or isValid; that is
            // null before either one has been called.
            c.initializeFrom(currentFromConfiguration);
        }                   
    }    
    
    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {   
        if (CCSDebugPlugin.DEBUG) 
        {
            this.trace("performApply",configuration.getName());
        }
        
        currentToConfig = configuration;
        
        for (BaseControl c : control) {
            c.performApply(configuration);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#dispose()
     */
     public void dispose()
     {
         if (CCSDebugPlugin.DEBUG) 
             this.trace("dispose");
         
         super.dispose();
     }
     
    /**
     * Clears the messages and checks all controls.
     * @param launchConfig the launch configuration to validate
     * @return true if all controls are valid
     */
    public boolean isValid(ILaunchConfiguration launchConfig)
    {
        // Validation also updates the current configuration, so a later initializeBelowCPUDropDown
        // reads from the configuration that was validated.
        currentFromConfiguration = launchConfig;
        
        // Messages are cleared first, so a failing control can set its own message; the first
        // invalid control stops the checks.
        setErrorMessage(null);
        setMessage(null);
        
        // Make sure all controls are valid
        for (BaseControl c : control) {
            if ( !c.isValid(launchConfig) )
                return false;
        }
        
        return true;        
    }

    public int getNumColumns()
    {
        return numColumns;
    }

    protected void setNumColumns(int numColumns)
    {
        this.numColumns = numColumns;
    }
    
    protected void setEnabledAllControls(boolean enabled)
    {
        for (BaseControl c : control) {
            c.setEnabled(enabled);
        }
    }   
    
    protected String getShortClassName()
    {
        String tmp = this.getClass().toString();
        int index = tmp.lastIndexOf('.');
        // For example "class a.b.MainTab" gives "#MainTab".
        return "#" + tmp.substring(index + 1);
    }
    
    protected void trace(String method, String name)
    {
        CCSDebugPlugin.debug(getShortClassName() + "." + method + "() " +
                name, IDebugFilter.LAUNCH_DIALOG);
    }
    
    protected void trace(String method)
    {
        String lct_name;
        if (currentFromConfiguration != null) 
            lct_name = currentFromConfiguration.getName();
        else
            lct_name = "";
        this.trace(method, lct_name);
    }
}
