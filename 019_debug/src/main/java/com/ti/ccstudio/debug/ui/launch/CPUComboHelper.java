package com.ti.ccstudio.debug.ui.launch;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Helper class to process filling and handling of the combo box
 * that lists the CPUs to allow an individual CPU selection for 
 * some operations.
 */
class CPUComboHelper {
    interface CPUComboHelperOwner {
        void onSelectBeforeSet(); 
        void onSelectAfterSet();
        /**
         * Called with false when there are no CPUs or groups, so the owner can disable its
         * controls.
         */
        void setEnabledAllControls(boolean state);
        int getNumColumns();
    }
    
    private CPUSelectionHelper cpuSelectionHelper;
    private CPUComboHelperOwner owner;
    private Combo comboCPUs;
    
    // value set when combo box updated
    private String persistKeyName = ""; //$NON-NLS-1$ 
    
    /**
     * Constructor for CPUComboHelper. To have access to needed information
     * it is dependent on the owner obj which provides access to the dialog
     * info.
     * 
     * @param selectionHelper The helper that tracks the CPU selection
     * @param owner The obj to use for things needed that are dialog specific
     */
    CPUComboHelper(CPUSelectionHelper selectionHelper, CPUComboHelperOwner owner) {
        this.owner = owner;
        cpuSelectionHelper = selectionHelper;
    }
    
    /**
     * Create control object with the provided font for the controls.
     * 
     * @param comp the parent control to use
     * @param font the font to use
     */
    protected void createMultiCPUControl(Composite comp, Font font) {

        Composite  comp1 = new Composite( comp, 0 );
        GridLayout topLayout1 = new GridLayout();
        topLayout1.numColumns = 2;
        comp1.setLayout( topLayout1 );
        GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
        gd1.horizontalSpan = owner.getNumColumns();
        comp1.setLayoutData(gd1);
        Dialog.applyDialogFont(comp1);
        
        Label browseLabel = new Label(comp1, SWT.NONE);
        browseLabel.setText("Device"); //$NON-NLS-1$
        GridData gd = new GridData();
        browseLabel.setLayoutData(gd);
        browseLabel.setFont(font);
        
        comboCPUs = new Combo(comp1, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        comboCPUs.setLayoutData(gd);
        comboCPUs.setFont(font);

        comboCPUs.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
               select(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
               select(e);
            }
            
            private void select(SelectionEvent e) {
                int index = ((Combo)e.getSource()).getSelectionIndex();
                
                // do nothing unless newly selected item
                if (index == cpuSelectionHelper.getSelectedCPUorGroupIndex()) {
                    return;
                }
                
                // Order matters: the owner sees the old selection before the change and the new
                // one after.
                owner.onSelectBeforeSet();
                
                cpuSelectionHelper.changeSelectedCPUorGroup(index);
                
                // save the selected CPU as final value to use when the selection
                // is completed. This is needed so that each individual CPU setting
                // on each launch tab is not needed to support that on the tab.
                persistKeyName = cpuSelectionHelper.getSelectedCPUorGroup();
                LaunchDailogHelper.instance().setSelectedCPUOrGroup(persistKeyName);
                
                owner.onSelectAfterSet();
            }
        });
    }
    
    /**
     * Clear and fill in data for the CPU combo box.
     */
    void fillCPUDropDown() {
        ArrayList<String> choices = cpuSelectionHelper.getCPUsorGroups();
        
        // This function is called more than once, so we shouldn't
        // be looking at previous values in this array. 
        owner.setEnabledAllControls(choices != null && choices.size() > 0);
        comboCPUs.removeAll();
        if( choices == null || choices.size() == 0 ) {
              return;
        }
    
        comboCPUs.setEnabled( choices.size() > 1 );
        for( int i = 0; i < choices.size(); ++i )
            comboCPUs.add(choices.get(i));
    
        // Limit the number of items visible in the drop down at once.
        comboCPUs.setVisibleItemCount(
                (choices.size() < 33) ? choices.size() : 33);
        return;
    }
    
    /**
     * Fill in select choice of the drop down list.
     */
    void selectCPUDropDown() {
        // With no items the selection and persisted name are left unchanged.
        if (comboCPUs.getItemCount() > 0) {
            int index = cpuSelectionHelper.getSelectedCPUorGroupIndex();
            comboCPUs.select(index);
            persistKeyName = cpuSelectionHelper.getSelectedCPUorGroup();
            LaunchDailogHelper.instance().setSelectedCPUOrGroup(persistKeyName);
        }
    }

    /**
     * Sets whether the combo box is enabled or not.
     * 
     * @param enabled A flag indicating if the state is enabled or not.
     */
    void setComboEnabled(boolean enabled) {
        comboCPUs.setEnabled(enabled);
    }

    /**
     * Get the persistent key name that is used to get the final selected CPU name.
     * 
     * @return persistKeyName
     */
    String getPersistentKeyName() {
        // Prefers the name recorded at the last selection; null or empty defers to the current
        // helper selection.
        if( persistKeyName != null && persistKeyName.length() > 0 ) {
            return persistKeyName;
        }
        else {
            return cpuSelectionHelper.getSelectedCPUorGroup();
        }
    }
}
