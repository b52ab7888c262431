/*
 * Shows the licensing dialog's message and a button that asks LicenseManager to activate a TI
 * license, then opens an info dialog when activation succeeds. The button handler calls the
 * inherited performAction and sets the page's completion from its result, while the activation
 * runnable reaches the superclass through the overridden getOperation.
 */
package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.license.ILicenseAction;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings({"restriction"})
public class LicenseSetupInternalMainPage extends LicenseSetupWizardPage {

    private Button fRegisterButton = null;
    public LicenseSetupInternalMainPage(String pageName, ILicenseAction action)
    {
        super(pageName, action);
        // The action's dialog message goes through LicenseSetupUtils.formatMessage with a width
        // argument of 80 before it becomes the page description.
        String dialogMessage = LicenseSetupUtils.formatMessage(action.getDialogMessage(), 80);
        
        setDescription(dialogMessage);
        // The page starts complete, so the wizard does not require the button to be pressed before
        // it can finish.
        setPageComplete(true);
    }
    
    @Override
    protected void doCreateControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);        
        container.setLayout(new GridLayout());

        // The outer container is registered as the page control before its two child composites
        // are built inside it.
        setControl(container);
        Composite cont1 = new Composite(container, SWT.NONE);        
        cont1.setLayout(new GridLayout());
        Label l1 = new Label(cont1, SWT.NONE);
        l1.setText(CCSDebugUIMessages.LicenseDialog_internalMainPage_text1);
        
        Composite cont2 = new Composite(container, SWT.NONE);        
        cont2.setLayout(new GridLayout());

        fRegisterButton = new Button(cont2, SWT.PUSH);
        fRegisterButton.setText(CCSDebugUIMessages.LicenseDialog_internalMainPage_generateLicenseButton_label);
        fRegisterButton.setEnabled(true);
        // Both a normal click and a default selection run the same handler.
        fRegisterButton.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleGenerateFile();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                handleGenerateFile();
            }
        });
    }
    
    
   
    private void handleGenerateFile() {
        // A false result marks the page incomplete, and it stays that way until a later press
        // succeeds.
        if (performAction()) {
            setPageComplete(true);
        }
        else {
            setPageComplete(false);
        }
    }    
    
    @Override
    protected IRunnableWithProgress getOperation() {
        IRunnableWithProgress op = createActivateOperation();
        return op;
    }

    private IRunnableWithProgress createActivateOperation() {
        return new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                
                // A failed activation becomes an unchecked RuntimeException whose text is the
                // localized error, a blank line, then LicenseManager's last error.
                if (!LicenseManager.INSTANCE.activateTILicense((monitor))) {
                    throw new RuntimeException( CCSDebugUIMessages.LicenseDialog_activateTIicense_err 
                                                + "\n\n" + LicenseManager.INSTANCE.getLastError());
                }
                
                // Reached only when activation returned true.
                LicenseSetupUtils.openInfoDialog(
                        CCSDebugUIMessages.LicenseDialog_internalMainPage_generateLicense_info);                
            }
        };
    }      
}
