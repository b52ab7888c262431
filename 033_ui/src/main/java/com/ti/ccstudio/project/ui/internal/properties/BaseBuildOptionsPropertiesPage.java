package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.common.project.ui.internal.properties.BasePropertiesPage;
import com.ti.common.ui.util.CommonUIUtil;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/** Base properties page that shows the build options of a single tool. */
public abstract class BaseBuildOptionsPropertiesPage extends BasePropertiesPage
{
    // - Instance Variables -----------------------------------------------------------------------

    protected final ITool tool;

    protected final IConfiguration configuration;

    /** The build options viewer for the selected tool. */
    protected AbstractToolSettingUI viewer;


    // - Constructors -----------------------------------------------------------------------------
    
    protected BaseBuildOptionsPropertiesPage(ITool tool, IConfiguration configuration, IResource resource)
    {
        super(resource);
        this.tool = tool;
        this.configuration = configuration;
    }
    
    
    // - Object Property Access -------------------------------------------------------------------
    
    @Override
    public final IPreferenceStore getPreferenceStore()
    {
        // Every build options page shares this one store, which is why each page resets it before
        // loading its own values.
        return XToolSettingsPrefStore.getDefault();
    }

    
    // - Structural Method Implementations ------------------------------------------------------------------
    
    @Override
    protected final void doCreateWidgets(Composite parent)
    {
        CommonUIUtil.createSpace(parent);
        
        // The store must be reset before the viewer is created, so that the viewer's controls
        // start from fresh store contents rather than from a previous page's values.
        resetPreferenceStore();

        viewer = createViewer();
        // The container is set before createControl so that the viewer can reach this page while
        // building its controls.
        viewer.setContainer(this);
        viewer.createControl(parent);        
    }

    @Override
    public final void setVisible(boolean visible)
    {
        // Only showing the page reloads values; hiding it leaves the viewer and store untouched.
        if (visible) {
            // Restore the preference store contents before the viewer reloads its values.
            
            resetPreferenceStore();
            viewer.setValues();            
        }
        super.setVisible(visible);
    }

    /** Create and return the build options viewer for this properties page. */
    protected abstract AbstractToolSettingUI createViewer();
    
    /**
     * Called before the viewer is created and each time the page is shown; it must leave the store
     * holding this page's tool values.
     */
    protected abstract void resetPreferenceStore();
}
