/*
 * Binds one Boolean launch-configuration attribute to an SWT check box. createControl builds the
 * button, and initializeFrom and performApply then move the value between the box and the
 * configuration through the inherited valueHolder. Those two methods use the button without a null
 * check, so createControl must run before either of them.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * CheckButton
 */
class CheckButton extends BaseControl
{
    Button button;
    
    CheckButton(CommonLaunchTab tab, String attrName, String label)
    {
        super(tab, attrName, label, Boolean.class);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.ui.launch.BaseControl#createControl(org.eclipse.swt.widgets.Composite, org.eclipse.swt.graphics.Font)
     */
    void createControl(Composite sub, Font font)
    {
        button = tab.createCheckButton(sub, label);              
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // Spans as many grid columns as the tab reports (4 unless setNumColumns changed it).
        gd.horizontalSpan = tab.getNumColumns();
        button.setLayoutData(gd);
        button.setFont(font);
        button.addSelectionListener(new SelectionAdapter() {      
            public void widgetSelected(SelectionEvent evt) {
                // Every toggle asks the tab to refresh the dialog; CommonLaunchTab drops the
                // request while initializingControls is set.
                tab.updateLaunchConfigurationDialog();
            }
        });      
    }
    
    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.ui.launch.BaseControl#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    void initializeFrom(ILaunchConfiguration configuration)
    {
        // The held value is cast and unboxed, so it must be a non-null Boolean here.
        Boolean value = (Boolean) valueHolder.initializeFrom(configuration);
        button.setSelection(value.booleanValue());     
    }
    
    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.ui.launch.BaseControl#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        boolean selectedState = button.getSelection();
        valueHolder.performApply(configuration, new Boolean(selectedState));
    }

    public void setEnabled(boolean enabled)
    {   
        // The null check lets this be called before createControl has made the button.
        if ( button != null )
            button.setEnabled(enabled);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.ui.launch.BaseControl#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public boolean isValid(ILaunchConfiguration launchConfig)
    {    
        // A check box has no input that can fail, so this control never blocks validation.
        return true;
    }
}
