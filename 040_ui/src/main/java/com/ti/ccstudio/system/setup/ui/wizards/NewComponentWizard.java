package com.ti.ccstudio.system.setup.ui.wizards;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupWriter.IComponentList;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.jface.wizard.Wizard;

/**
 * New components wizard.
 * <p>
 * Displays all possible components found in the database for the given isa of
the selected CPU.
 * 
 * @see com.ti.ccstudio.system.setup.SystemSetupEditor#getComponents(Object
nodeUserData)
 * @see com.ti.ccstudio.system.setup.SystemSetupEditor#addComponent
 */
public class NewComponentWizard extends Wizard 
{
    /** The single page of this wizard, the <code>NewComponentWizardPage</code>. */
    private NewComponentWizardPage page;
    /** The list of available components to choose from. */
    private ArrayList<IComponentList> components;
    /** The type of component being added. */
    private String componentName;
    /** The name of this action. */
    private String actionName;
    /** The window title format, formatted using componentName. */
    private String windowTitle;
    /** The system setup model to which a new component is being added. */
    private SystemSetupEditor systemSetup;
    /** The XML file representing the system setup model */
    private File systemSetupXMLfile;
    /** The parent object to which a new component is being added. */
    private Object parentNode;
    /** Called when add components is finished. */
    private IOnFinishedListener onFinishedListener;
    /** Add multiple like components of type componentName */
    public static String ADD_ACTION = "Add";
    /** Add components using hardware add card wizard */
    public static String NEW_ACTION = "New";
    /** Import a system setup configuration */
    public static String IMPORT_ACTION = "Import";
    
    /**
     * Construct the Wizard to display a list of possible new components to
be added to Cpu
     * 
     * This wizard is used to add a new Cpu, Processor, Device or Connection to
 an
     * existing setup, as a result, we need to know the model
and the
     * parentNode that is being modified in the setup.
     * @param componentName The type of component to show the user, for
example "Processor"
     * @param windowTitle Text to display in the title bar of the window
     * @param model The system setup model to which a new component is being
added.
     * @param parentNode The parent object to which a new component is being
added.
     * @param actionName e.g. How to add a component
     * @param systemSetupXmlFile The XML file representing the system setup model
     */
    public NewComponentWizard(String componentName, String actionName, 
                String windowTitle, SystemSetupEditor model, Object parentNode,
                File systemSetupXmlFile )
    {
        // The model is kept before the component lists are built because addPages later asks it
        // for ISA filters and connections for the same parent node.
        systemSetup = model;

        // Get all possible components from the database.
        if( actionName.equals( IMPORT_ACTION ))
        {
            // Import config files
            components = new ArrayList<IComponentList>(1);
            // Import and New build a one-element list, so the page shows a single tab; only the
            // default branch can give one tab per component list the model returns.
            components.add( model.getListOfConfigurations() );
        }
        else if( actionName.equals( NEW_ACTION ) )
        {
            // Import a connection
            components = new ArrayList<IComponentList>(1);
            components.add( model.getListOfConnections() );
        }
        else
        {
            // Add a device
            components = model.getComponents( parentNode ); 
        }
        
        // The component name, action and title are kept for addPages, which builds the page after
        // construction when the framework calls it.
        this.componentName = componentName;
        this.actionName = actionName;
        this.windowTitle = windowTitle;
        systemSetupXMLfile = systemSetupXmlFile;
        this.parentNode = parentNode;
        
        setDefaultPageImageDescriptor(SystemSetupUIPlugin.getImageDescriptor("icons/wizban/addComponent.gif")); //$NON-NLS-1$
        // The title is used as a MessageFormat pattern, so "Add {0}" with "Processor" gives "Add
        // Processor"; a literal apostrophe in the title must be doubled.
        setWindowTitle( MessageFormat.format( windowTitle, componentName ) );

        // The listener is optional, and performFinish checks for null before calling it.
        onFinishedListener = null;
    }

    /**
     * Set or replace the onFinishedListener to have the listener called 
     * after the wizard has finished.
     * @param listener  The listener that will be called when this wizard
     *      finishes. This default implementation notifies the listener.
     */
    public void setOnFinishedListener( IOnFinishedListener listener )
    {
        // Only one listener is held; a second call replaces the first, and passing null turns
        // notification off.
        onFinishedListener = listener;
    }
    
    /** 
     * Create the wizard pages and initialize any settings.
     * 
     * Create the single wizard page.
     */
    @Override
    public void addPages() 
    {
        // The page gets the ISA set for the parent node and the full connection list, which it
        // filters by ISA itself.
        page = new NewComponentWizardPage( componentName, actionName, windowTitle, components,
                systemSetup.getIsaFilters( parentNode ), systemSetup.getListOfConnections() );    
        addPage(page);
    }

    /**
     * This method is called when the 'Finish' button is pressed
     * in the wizard.
     * 
     * Attempt to add a new component to the system setup model.
     * @return true if the components were added, false on failure
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() 
    {
        // The page adds one entry per selected item per copy and stops at the first error, so a
        // false result can follow a partial add.
        if( page.addNewComponents( systemSetup, parentNode, systemSetupXMLfile ) )
        {
            // The listener is notified only after every add has succeeded.
            if( onFinishedListener != null )
            {
                onFinishedListener.onFinished();
            }
            
            return true;
        }
        else
        {
            // Returning false keeps the wizard open, and the page shows the error message.
            return false;
        }
    }

    
    /** Listener called when this wizard finishes successfully */
    public interface IOnFinishedListener
    {
        /** Called after the components were added. */
        public void onFinished();
    }
}
