package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.DebugPropertiesStore;
import com.ti.ccstudio.debug.launch.LaunchConfigurationStore;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * UI Helper class for DebugPropertiesStore management.
 * 
 * Provides LaunchConfig-based storing of property page values.
 * 
 */
class CPUPropsHelper
{
    /**
     * Call-back interface to UI object that owns instances of this class
     */
    interface CPUPropsHelperOwner {
        /**
         * Inform owner that state of UI has changed
         */
        public void updateLaunchConfigurationDialog();
    }
    
    // Delegate object
    CPUPropsHelperOwner owner;

    // DebugPropertiesStore object must be declared suitable for use with 
    // software components that expect it to be IPreferenceStore class.
    protected IPreferenceStore store;
    
    // LaunchConfigurationStore is of a suitable type for the 
    // LaunchConfigurationStore object to be assigned to DebugPropertiesStore backend store
    protected LaunchConfigurationStore lcStore;
    
    // PropertyPage object does most of the work.
    protected PropertyPage propertyPage;
    
    // UI container
    protected Composite clientArea;
    
    // Delegate object that maintains selected CPU state.
    CPUSelectionHelper cpuSelectionHelper;
    
    /** 
     * UI Property Page class that provides visualization and save/restore of a set of property values.
     */
    class PropertyPage extends AbstractFieldPropertiesPage {
        
        /**
         * Apply and Restore Defaults buttons are suppressed because values reach the launch
         * configuration only through performApply of the owning tab.
         */
        public PropertyPage(IPreferenceStore store) {
            super(store);
            noDefaultAndApplyButton();
        }
        
        protected PropertiesViewer createTabViewer()
        {
            // delegate selected CPU state to viewer
            PropertiesViewer viewer = new LaunchTabPropertiesViewer(this, cpuSelectionHelper);
            // Launch configuration mode lets the viewer know its values belong to a launch
            // configuration rather than a standalone property page.
            viewer.setIsLaunchConfigurationMode(true);
            return viewer;
        }
        
        /*
         * Inform owner of UI change.
         */
        public void propertyChange(PropertyChangeEvent event) {
            // The superclass handles the event first, so field validity is current before the
            // owner is told to refresh.
            super.propertyChange(event);
            if (event.getProperty().equals(
                    FieldEditor.VALUE)) {
                // Only value changes dirty the launch dialog; other field editor events such as
                // validity changes do not reach the owner.
                owner.updateLaunchConfigurationDialog();
            }
        }
    };
    
    /***************************************************************
     * Create CPUPropsHelper with given owner and parent container.
     * 
     * Does preliminary set up of PropertiesStore
     * Does not initialize store or create UI section.
     * 
     * Performs initializations that could be performed 
     *  once and avoided in future calls.
     **************************************************************/
    CPUPropsHelper(CPUPropsHelperOwner ownerIn,
            CPUSelectionHelper cpuSelectionHelperIn, Composite parent)
    {
        owner = ownerIn;
        
        cpuSelectionHelper = cpuSelectionHelperIn;
        
        // structure PropertyStore and backend stores so that get/set goes to
        // DebugPropertiesStore
        DebugPropertiesStoreUI dps = new DebugPropertiesStoreUI(
                new LaunchConfigurationStoreUI());
        // Both fields point into one store: the backend is kept so its source and target
        // configuration can be switched, while reads and writes go through the front store.
        lcStore = dps.getBackendStore();
        store = dps;
        
        // create parent container
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayout(new GridLayout());
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
    }
    
    /**
     * Assumes the store is still the DebugPropertiesStore created in the constructor; the cast has
     * no instanceof guard, unlike the other methods.
     */
    void dispose()
    {
        ((DebugPropertiesStore) store).dispose();
    }
    
    void storeSetReload(String name)
    {
        if (store instanceof DebugPropertiesStore)
        {
            // A reload is flagged only when the name matches the CPU or group whose properties are
            // held now; other names are ignored.
            if (name.equals(((DebugPropertiesStore) store).getPersistKeyName()))
            {
                ((DebugPropertiesStore) store).setReload();
            }
        }
    }

    /**
     * Rebuilds the page only when a non-null CPU or group differs from the one the store holds;
     * the same selection leaves the page and its edits as they are.
     */
    void initializeBelowCPUDropDown()
    {
        if (store instanceof DebugPropertiesStore)
        {
            String oldCPUorGroup = ((DebugPropertiesStore) store).getPersistKeyName();
            String selectedCPUorGroup = cpuSelectionHelper.getSelectedCPUorGroup();
            if (selectedCPUorGroup != null &&
               (!selectedCPUorGroup.equals(oldCPUorGroup)))
            {
                // Redraw is held off while the old page is disposed and the new one laid out, so
                // the user does not see a flicker of the empty area.
                clientArea.setRedraw(false);
                //  new cpu or group selected. Clean up old name
                ((DebugPropertiesStore) store).dispose();
    
                // build property page sections from bundle data.
                if (propertyPage != null)
                    propertyPage.getControl().dispose();
                // The page is rebuilt after the store is disposed, so the new page reads the
                // values for the newly selected CPU or group.
                propertyPage = new PropertyPage(store);
                propertyPage.createControl(clientArea);
                propertyPage.getControl().setLayoutData(
                        new GridData(SWT.FILL, SWT.FILL, true, true));
                // Layout must run after the layout data is set and before initialize, so the
                // fields have their size when they are filled in.
                clientArea.layout();
                propertyPage.initialize();
                clientArea.setRedraw(true);
            }
        }
    }
    
    /**
     * Unlike initializeFrom, this always rebuilds the page, even when the configuration has not
     * changed.
     */
    void forceUpdate(ILaunchConfiguration config)
    {
        // The source is switched before the reset, so the defaults and later reads refer to the
        // new configuration.
        lcStore.setSource(config);
    
        // check against in-memory master copy
        if (store instanceof DebugPropertiesStore)
        {
            ((DebugPropertiesStore) store).setAllToDefault();
        }
    
        // build property page sections from bundle data.
        if (propertyPage != null)
            propertyPage.getControl().dispose();
        propertyPage = new PropertyPage(store);
        propertyPage.createControl(clientArea);
        propertyPage.getControl().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        clientArea.layout();
        propertyPage.initialize();
    }

    /*****************************************************************************
     * initializeFrom(ILaunchConfiguration config)
     * 
     * When config is a different launch configuration, we have a new propertyPage
     * with new values. And consequently, new (different) editable values on MainLaunchTab.
     * 
     * Needs to work independently of whether any change happened or not
     ****************************************************************************/
    public void initializeFrom(ILaunchConfiguration config)
    {   
        // The page is rebuilt only when this ends up true or when no page exists yet; otherwise
        // repeated calls keep the current page and its edits.
        boolean getsNewPage = false;
        
        // This method potentially may be called multiple times
        // with the same launch configuration.
        if (lcStore.getSource() != config)
        {
            // Comparison is by reference, so an equal but distinct configuration object still
            // counts as a change.
            lcStore.setSource(config);
            getsNewPage = true;

            if (store instanceof DebugPropertiesStore)
                ((DebugPropertiesStore) store).setAllToDefault();
        }

        else if (store instanceof DebugPropertiesStore)
        {
            // A pending reload from storeSetReload, or a different selected CPU or group, means
            // the held values are stale even for the same configuration.
            boolean  needsReload = ((DebugPropertiesStore) store).getReload();
            String oldCPUorGroup = ((DebugPropertiesStore) store).getPersistKeyName();
            String selectedCPUorGroup = cpuSelectionHelper.getSelectedCPUorGroup();
            if (needsReload ||
                    (selectedCPUorGroup != null && !selectedCPUorGroup.equals(oldCPUorGroup))
                        )
            {
                getsNewPage = true;
                //  new cpu or group selected. Clean up old name
                ((DebugPropertiesStore) store).dispose();
            }
        }
        
        // A missing page is always built, so the first call creates the UI even when the
        // configuration equals the current source.
        if ((propertyPage == null) || getsNewPage)
        {
            // build property page sections from backend store data.
            if (propertyPage != null)
                propertyPage.getControl().dispose();
            propertyPage = new PropertyPage(store);
            propertyPage.createControl(clientArea);
            propertyPage.getControl().setLayoutData(
                    new GridData(SWT.FILL, SWT.FILL, true, true));
            clientArea.layout();
            propertyPage.initialize();
        }
    }
    
    /**************************************************************************
     * performApply(ILaunchConfigurationWorkingCopy config);
     * 
     * performOK of property page flushes any outstanding changes 
     * to LaunchConfigurationStore that in turn applies changes to config
     **************************************************************************/
    void performApply(ILaunchConfigurationWorkingCopy config)
    {
        // If no current selected CPU or no access to propertyPage object, do
        // nothing.
        if (cpuSelectionHelper.getSelectedCPUorGroup().length() != 0)
        {
            if (propertyPage != null)
            {
                // Set the property page (editable, dirty) values into the
                // backend store,
                // which is really the launch configuration
                lcStore.setTarget(config);
                // The target must be set first: performOk writes the edited values through the
                // backend store into this working copy.
                propertyPage.performOk();
            }
        }
    }
    
    /**************************************************************************
     * getPropertyPage()
     * 
     * Return the property page. Can be null if the
     * property page has not been constructed.
     **************************************************************************/
    PropertyPage getPropertyPage()
    {
        return propertyPage;
    }
    
}
