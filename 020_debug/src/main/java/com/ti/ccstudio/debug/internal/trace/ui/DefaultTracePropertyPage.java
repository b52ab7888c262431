/*
 * Edits a trace manager's properties through an embedded Eclipse property sheet. The page is its
 * own property source provider: the sheet is given the manager as its selection, and
 * `getPropertySource` answers with a `TracePropertySource` bound to this page. Edits go into
 * `changedProperties` rather than to the manager, and reads return a buffered value before asking
 * the manager. `saveProperties` writes every buffered edit in one call when the dialog's OK is
 * pressed. `init` must run before `createControl`, since the sheet's selection is the manager.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog;
import com.ti.ccstudio.debug.trace.ui.ITracePropertyPage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Implements default trace page to configure trace properties.
 */
class DefaultTracePropertyPage extends DialogPage implements
        ITracePropertyPage, IPropertySourceProvider {

    // Instance fields
    ITraceManager mgr;

    /**
     * The edit buffer shared by the property source and `saveProperties`; a reset stores null
     * rather than removing the key, so the property then reads as null and is saved as null.
     */
    final Map<String, Object> changedProperties = new HashMap<String, Object> (); // Key=propertyId
                                                                                  // value=new
                                                                                  // value

    // Controls
    private PropertySheetPage propertySheetPage;

    // State
    private boolean pageComplete = true;

    /**
     * Constructor
     */
    DefaultTracePropertyPage () {
        // Define title
        setTitle (TraceMessage.TracePropertyPage_Title);
        // The description is what `ConfigurationDialog` shows under the title when no message is
        // set.
        setDescription (TraceMessage.TracePropertyPage_Desc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.debug.trace.ui.ITracePropertyPage#init(com.ti.ccstudio
     * .debug.trace.core.ITraceManager,
     * com.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog)
     */
    public void init (ITraceManager manager,
            ITraceConfigurationDialog container) {
        // The container is not kept; the page never reports state changes, so `pageComplete` keeps
        // its initial true and OK stays enabled.
        mgr = manager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.debug.trace.ui.ITracePropertyPage#isPageComplete ()
     */
    public boolean isPageComplete () {
        // Always true here, since nothing in this class assigns `pageComplete` after its
        // declaration.
        return pageComplete;
    }

    /**
     * Creates the property sheet controls.
     * 
     * @param parent
     */
    public void createControl (Composite parent) {
        Composite composite = new Composite (parent, SWT.NONE);
        // The outer composite fills the dialog area, and the bordered inner one below frames the
        // sheet with zero margins.
        composite.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
        composite.setLayout (new GridLayout ());

        Composite border = new Composite (composite, SWT.BORDER);
        border.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout ();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        border.setLayout (layout);

        // Create and initialize the property sheet page.
        propertySheetPage = new PropertySheetPage ();
        // Registering this page as provider routes the sheet's source lookups to
        // `getPropertySource`.
        propertySheetPage.setPropertySourceProvider (this);

        // Location information
        IWorkbenchPart activePart = PlatformUI.getWorkbench ()
                .getActiveWorkbenchWindow ().getActivePage ().getActivePart ();
        // The active workbench part is cast to a view, so this page can only be created while a
        // view is active.
        propertySheetPage.init (new PageSite (((IViewPart) activePart)
                .getViewSite ()));
        propertySheetPage.createControl (border);
        propertySheetPage.getControl ().setLayoutData (
                new GridData (SWT.FILL, SWT.FILL, true, true));
        // Selecting the manager makes the sheet call `getPropertySource` with it and fill in the
        // rows.
        propertySheetPage.selectionChanged (null, new StructuredSelection (mgr));

        setControl (composite);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.ui.ITracePropertyPage#saveProperties()
     */
    public boolean saveProperties () {

        // Set the list of values
        String[] ids = new String[changedProperties.size ()];
        // The array is a `String[]`, so every buffered value must be a `String` or null; the combo
        // editors supply item strings or null.
        Object[] vals = new String[ids.length];
        int idx = 0;
        // Ids and values are filled at the same index and stay parallel, but their order follows
        // the map's iteration, not the sheet's row order.
        Iterator<Map.Entry<String, Object>> i = changedProperties.entrySet ()
                .iterator ();
        while (i.hasNext ()) {
            Map.Entry<String, Object> entry = i.next ();
            ids[idx] = entry.getKey ();
            vals[idx] = entry.getValue ();
            idx++;
        }

        // Write
        try {
            // With no edits, both arrays are empty and the manager is still called.
            mgr.setPropertyValue (ids, vals);
            return true;
        }
        catch (CoreException e) {
            Status status = new Status (IStatus.ERROR,
                    TraceUI.getPluginId (), 0,
                    TraceMessage.TracePropertyPage_SaveError, e);
            TraceUI.getDefault ().getLog ().log (status);
            // False makes `ConfigurationDialog` stay open.
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#dispose()
     */
    public void dispose () {
        // Null when `createControl` never ran.
        if (propertySheetPage != null) {
            propertySheetPage.dispose ();
        }
        super.dispose ();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.debug.trace.ui.ITracePropertyPage#putMementoToMgr(com
     * .ti.ccstudio.debug.trace.core.ITraceManager)
     */
    public void putMementoToMgr (ITraceManager mgr) {
        // This method is intentionally left blank.
    }

    /**
     * Implements property source for trace manager.
     */
    class TracePropertySource implements IPropertySource {

        public Object getEditableValue () {
            // The manager itself is the value handed to editors.
            return mgr;
        }

        public IPropertyDescriptor[] getPropertyDescriptors () {

            // Get the descriptors
            IPropertyDescriptor[] pd;
            PropertyDescriptor descriptor;
            ITraceManager.IPropertyDescriptor[] tpd;
            try {
                tpd = mgr.getPropertyDescriptors ();
            }
            catch (CoreException e) {
                Status status = new Status (IStatus.ERROR,
                        TraceUI.getPluginId (), 0,
                        TraceMessage.TracePropertyPage_LoadError, e);
                TraceUI.getDefault ().getLog ().log (status);
                // A load failure is logged and the sheet shows no rows.
                return new IPropertyDescriptor[0];
            }

            // Define the descriptors
            pd = new IPropertyDescriptor[tpd.length];
            for (int i = 0; i < tpd.length; i++) {
                String id = tpd[i].getName ();
                String label = id;
                // Each property becomes a combo limited to its allowed values, using the property
                // name as both id and label.
                descriptor = new ComboPropDesc (id, label,
                        tpd[i].getAllowedValues ());
                pd[i] = descriptor;
                descriptor.setLabelProvider (new LabelProvider ());
            }
            return pd;
        }

        public Object getPropertyValue (Object id) {

            // Return the changed value
            if (changedProperties.containsKey (id)) {
                // A buffered edit wins over the manager's value, even a null left by a reset.
                return changedProperties.get (id);
            }

            // Return the actual value
            try {
                return mgr.getPropertyValue ((String) id);
            }
            catch (CoreException e) {
                Status status = new Status (
                        IStatus.ERROR,
                        TraceUI.getPluginId (),
                        0,
                        TraceMessage.TracePropertyPage_LoadError_Property
                                + ": " + id, e); //$NON-NLS-1$
                TraceUI.getDefault ().getLog ().log (status);
            }
            // Reached only after a logged read failure.
            return null;
        }

        public boolean isPropertySet (Object id) {

            // See if changed value is set
            if (changedProperties.containsKey (id)) {
                if (changedProperties.get (id) != null) {
                    return true;
                }
                // A buffered null, as left by a reset, counts as not set.
                return false;
            }

            // See if actual value is set
            try {
                if (mgr.getPropertyValue ((String) id) != null) {
                    return true;
                }
                return false;
            }
            catch (CoreException e) {
            }
            // A read failure also counts as not set, without logging.
            return false;
        }

        public void resetPropertyValue (Object id) {
            changedProperties.put ((String) id, null);
        }

        public void setPropertyValue (Object id, Object value) {
            changedProperties.put ((String) id, value);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.views.properties.IPropertySourceProvider#
     * getPropertySource(java.lang.Object)
     */
    public IPropertySource getPropertySource (Object object) {
        // An identity match means only this page's own manager gets a source.
        if (object == mgr) {
            return new TracePropertySource ();
        }
        return null;
    }
}
