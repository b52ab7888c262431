package com.ti.ccstudio.system.setup.ui.wizards;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupWriter.IComponentList;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The page listens for its own parent's resizes so it can fit the drop-down height of the filter
 * combos to the space left.
 */
public class NewComponentWizardPage extends WizardPage implements ControlListener
{
    /**
     * Object provides the items to be added to the list.
     * This needs to be a list of something otherwise list 
     * content is assumed to be a single item.
     */
    private ArrayList<IComponentList> selectionListInput;
    /** The table displaying components to select from */
    private ListViewer[] selectionList;
    /** The number of new copies of this component */
    private Text nCopiesField;
    /** The name given to the new component(s) */
    private Text componentName;
    /** The possible CPU Isas given a selected CPU */
    private Set<String> isas;
    /** List of SetupItems for each possible connection filters */
    private IComponentList connections;
    /**
     * One element in the selectionList that when double-clicked displays
a
     * browse dialog box to allow user select a user config.
     */
    private class BrowseItem
    {
        /* List builds when calls BrowseItem.toString() to display on line. */
        @Override
        public String toString(){return "Browse...";}
    }
    /** List item for “Bypass” when adding cpu. */
    private class BypassCpuItem
    {
        /* List builds when calls BypassCpuItem.toString() to display on line. */
        @Override
        public String toString(){return "Bypass";}
    }
    /**
     * List content provider displays selectionListInput
  and the BrowseItem.
     * The getElements() method returns either or both
items.
     */
    private class ListContentProvider implements
IStructuredContentProvider
    {
        /**
         * Entries appended after the filtered items, such as Browse or Bypass; null means none, as
         * for the subpath tab.
         */
        private Object[] extraElements;
        /* Constructor */
        ListContentProvider(Object[] extraElements)
        {
            this.extraElements = extraElements;
        }
        /* List calls this method to build the list of
items. */
        public Object[] getElements(Object inputElement)
        {
            // A null or non-list input shows only the extra entries, so a tab with no data still
            // offers Browse.
            if(inputElement == null || !(inputElement
instanceof java.util.List<?>))
                return extraElements;
            if( extraElements != null )
            {
                @SuppressWarnings("unchecked")
                List<SetupItem> elements =
(List<SetupItem>) inputElement;
                int nElements = elements.size();
                // Filtered items come first and extras last, so with 3 items and 2 extras, indexes
                // 0-2 are items and 3-4 are Bypass then Browse.
                Object[] retVal = new Object[nElements +
extraElements.length];
                for( int i=nElements; i-- > 0; )
                    retVal[i] = elements.get( i );
                for( int i=extraElements.length; i-- > 0;
)
                    retVal[i+nElements] = extraElements[i];
                return retVal;    
            }
            else
            {
                // With no extras the list is shown unchanged.
                return ((List<?>) inputElement).toArray();
            }
        }
        public void dispose() {}
        public void inputChanged(Viewer viewer, Object
oldInput, Object newInput) {}
    }
    
    /**
     * Construct the wizard page.
     * @param componentName The text displayed in the table describing the possible new components
     * @param windowTitle Formatted using 'componentName' to name this page
     * @param selectionListData The list of possible components to add as new components.
     *     'selectionListData' is passed to the ListContentProvider and eventually provided as
     *     the input parameter for ListContentProvider.getElements( inputElement ) this returns
     *     a list of elements using the ListContentProvider's LabelProvider.getText() method
     *     to label each element in the table.
     */
    public NewComponentWizardPage( String componentName, String actionName, 
            String windowTitle, ArrayList<IComponentList> selectionListData,
            Set<String> isas, IComponentList connections )
    {
        // The page name uses the same pattern as the wizard title, so it matches the window title.
        super(MessageFormat.format( windowTitle, componentName ));
        setTitle( MessageFormat.format( 
            SystemSetupUIMessages.SystemSetupUIPlugin_NewComponentWizardPage_title, 
            componentName ));
        setDescription( MessageFormat.format( 
                SystemSetupUIMessages.SystemSetupUIPlugin_NewComponentWizardPage_description,
                componentName ) );
        selectionListInput = selectionListData;
        this.isas = isas;
        this.connections = connections;
        this.actionName = actionName;
    }
    
    /**
     * Rebuilt by refreshConnectionFilters; the drop list's index minus one indexes this list,
     * because index 0 is "All connections".
     */
    List<SetupItem> connectionFilters = null;
    ArrayList<Combo> comboBoxes = new ArrayList<Combo>();
    
    /** List of possible cpu's */
    private Combo isaDropList;
    /** List of possible connections */
    private Combo connectionDropList = null;
    /** This is the parent container. */
    private Composite parent = null;
    /** This folder contains, cpu, processingElement, subpath, or deviceInstance to display. */
    private TabFolder tabFolder;
    /** This should be "Add", "New" or "Import" */
    private String actionName;
    
    /**
     * Create the page's control and add controls to it. Adds listeners to tab.
     * 
     * Called by internal framework to create the class' controls by creating the class' Composite control.
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl( Composite parent ) 
    {
        this.parent = parent;
        
        // Grid Layout for combo boxes and tab area.
        int columns = 4;
        // Import adds a connection combo next to the ISA combo, which needs two more columns:
        // label, ISA and connection at two columns each.
        if( actionName.equals( NewComponentWizard.IMPORT_ACTION ) )
            columns = 6;

        // Create the container for all controls
        Composite container = new Composite( parent, SWT.NULL );
        container.setLayout( new GridLayout() );
        ((GridLayout)container.getLayout()).marginWidth = 10;
        ((GridLayout)container.getLayout()).numColumns = columns;
        ((GridLayout)container.getLayout()).makeColumnsEqualWidth = false;
        container.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        
        Label label = new Label( container, SWT.RIGHT );
        label.setText( "Filter selection by" );
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.horizontalSpan = 2;
        label.setLayoutData( gd );

        /** **** ISA Drop down list **** /*/
        isaDropList = new Combo( container, SWT.DROP_DOWN | SWT.READ_ONLY );
        // Index 0 means "no ISA filter"; getIsaFilter relies on this position.
        isaDropList.add("All ISA's");
        for( Iterator<String> it = isas.iterator(); it.hasNext(); )
            isaDropList.add( it.next() );
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        isaDropList.setLayoutData( gd );
        // Starting on index 0 leaves the first filter pass unfiltered by ISA.
        isaDropList.select(0);
        isaDropList.addSelectionListener( new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) 
            {
                // The connections shown depend on the ISA, so they are rebuilt before the
                // components are filtered again.
                refreshConnectionFilters();
                
                filterComponents();
            }
        });
        comboBoxes.add( isaDropList );
        /** **** ISA Drop down list END **** /*/

        if( actionName.equals( NewComponentWizard.IMPORT_ACTION ) )
        {
            /** **** Connection Drop down list **** /*/
            connectionDropList = new Combo( container, SWT.DROP_DOWN | SWT.READ_ONLY );
            // This is called before the combo is added to comboBoxes or given layout data, and it
            // fills the items and selects either the kept choice or "All connections".
            refreshConnectionFilters();
            gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gd.horizontalSpan = 2;
            connectionDropList.setLayoutData( gd );
            connectionDropList.select(0);
            connectionDropList.addSelectionListener( new SelectionAdapter() 
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    filterComponents();
                }
            });
            comboBoxes.add( connectionDropList );
            /** **** Connection Drop down list END **** /*/
        }
        
        // Create a tab for each component.
        selectionList = new ListViewer[selectionListInput.size()];
        tabFolder = new TabFolder(container, SWT.FLAT);
        // One Browse instance is shared by every tab, and the cpu tab puts Bypass before it.
        Object[] extraListItems = new Object[1];
        extraListItems[0] = new BrowseItem();
        Object[] extraCpuItems = new Object[2];
        extraCpuItems[0] = new BypassCpuItem();
        extraCpuItems[1] = extraListItems[0];
        
        for( int i=0; i < selectionListInput.size(); i++ )
        {
            TabItem tab = new TabItem( tabFolder, SWT.NULL );
            // The tab icon file name comes from the component name, for example
            // icons/obj16/cpu.gif.
            tab.setImage( SystemSetupUIPlugin.getImage("icons/obj16/" //$NON-NLS-1$
                + selectionListInput.get( i ).getComponentName() + ".gif" ) ); //$NON-NLS-1$
            
            // Create a composite to insert into tab
            Composite tabContainer = new Composite( tabFolder, SWT.NULL );
            tab.setControl( tabContainer );
            tabContainer.setLayout( new GridLayout() );

            // Create list in tab
            selectionList[i] = new ListViewer( tabContainer );
            // Subpath tabs get no extras, so they offer neither Browse nor Bypass.
            if( selectionListInput.get( i ).getComponentName().compareTo( "subpath" ) == 0 )
                selectionList[i].setContentProvider( new ListContentProvider( null ) );
            else if( selectionListInput.get( i ).getComponentName().compareTo( "cpu" ) == 0 )
                selectionList[i].setContentProvider( new ListContentProvider( extraCpuItems ) );
            else
                selectionList[i].setContentProvider( new ListContentProvider( extraListItems ) );
            selectionList[i].setLabelProvider(new LabelProvider());
            selectionList[i].addSelectionChangedListener(new ISelectionChangedListener() 
            {
                public void selectionChanged(SelectionChangedEvent event) 
                {
                    dialogChanged();
                }
            });
            selectionList[i].addDoubleClickListener(new IDoubleClickListener() 
            {
                public void doubleClick(DoubleClickEvent event) 
                {
                    onDoubleClick();
                }
            });
        }

        // Fillup the tabs with components to select.
        filterComponents();
        
        for(int i=0; i < selectionListInput.size(); i++)
        {
            GridData listGD = 
                new GridData(GridData.FILL, GridData.FILL, true, true);
            // Up to 25 items use the natural height; more are capped at 25 rows and scroll.
            listGD.heightHint = selectionList[i].getList().getItemCount() <= 25? 
                -1 : selectionList[i].getList().getItemHeight() * 25;
            selectionList[i].getList().setLayoutData( listGD );
        }
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = columns;
        tabFolder.setLayoutData(gd);

        tabFolder.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e) 
            {
                dialogChanged();
            }
        });
        
        // Name and copy fields exist only for Add; elsewhere they stay null, and the getters fall
        // back to one copy and an empty name.
        if( actionName.equals( NewComponentWizard.ADD_ACTION ) )
        {
            // Edit components name.
            label = new Label(container, SWT.LEFT);
            label.setText("Name");
            label.setLayoutData( new GridData () );
            componentName = new Text(container, SWT.BORDER|SWT.SINGLE);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            componentName.setLayoutData( gd );
            
            // Edit # of copies
            label = new Label(container, SWT.RIGHT);
            label.setText(" # of Copies");
            label.setLayoutData( new GridData () );
            nCopiesField = new Text(container, SWT.BORDER | SWT.SINGLE);
            nCopiesField.setText( "1" );
            nCopiesField.addModifyListener( new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    dialogChanged();
                }
            });
            gd = new GridData();
            gd.widthHint = 50;
            nCopiesField.setLayoutData( gd );
        }

        setControl( container );
        // Listens on the parent, not on the container, so combo heights follow the size of the
        // dialog area.
        this.parent.addControlListener(this);
        // Sets the first status now; with nothing selected, Finish stays disabled.
        dialogChanged();
    }// createControl(Composite)

    /**
     * Determine if this page is conforms to wizard's criteria to enable the
finish button.
     * 
     * The implementation provided below checks to see if a component
     *   was selected and if the component number is valid.
     */
    private void dialogChanged() 
    {
        // A non-numeric copy count is read as 0, so it is reported as too few copies.
        int nCopies = getNewComponentCopies();
        // Valid copy counts are 1 to 999.
        if( nCopies < 1 )
        {
            updateStatus( "Copies must be an integer greater that 0." );
            return;
        }
        else if( nCopies >= 1000 )
        {
            updateStatus( "Copies must be an integer less that 1000." );
            return;
        }
        updateStatus(null);
    }

    private void updateStatus(String message) 
    {	
        // Invoke 'setErrorMessage()' on the wizard page to either set the
        // error message to the supplied message if the message is not null or
        // to null if the message is null
        setErrorMessage( message );

        // Get the list of the selected component tab
        ListViewer selectedTab = selectionList[tabFolder.getSelectionIndex()];
        
        // Call 'setPageComplete(boolean)' on the wizard page to enable / disable the wizard Finish button
        setPageComplete( message == null  && 
        		!selectedTab.getSelection().isEmpty() &&
        		!(((IStructuredSelection)selectedTab.getSelection()).getFirstElement() instanceof BrowseItem));
    }// updateStatus(String)

    public int getNewComponentCopies()
    {
        // Without the field, as for New and Import, one copy is assumed.
        if( nCopiesField == null )
            return 1;
        try {
            return Integer.parseInt( nCopiesField.getText() );
        } catch( NumberFormatException e ) {
            return 0;
        }
    }

    private String geComponentName()
    {
        // Modes without a name field pass an empty name to the model.
        return componentName == null? "" : componentName.getText();
        
    }
    
    /**
     * Add new components to the system setup model.
     * 
     * Add selected component to the parentNode of the passed SystemSetupEditor.
     * @param model The system setup edit being modified
     * @param parentNode The parent object in the system setup model to which 
         *    a new component is being added.
     * @return Returns true if no errors.  Otherwise returns false;
     */
    public boolean addNewComponents( SystemSetupEditor model, Object parentNode,
            File xmlSystemSetupFile )
    {
        int nCopies = getNewComponentCopies();
        // Only the visible tab's selection is added, and each selected item is added nCopies
        // times.
        IStructuredSelection selection = (IStructuredSelection) selectionList[
            tabFolder.getSelectionIndex()].getSelection();
        for( Iterator<?> it = selection.iterator(); it.hasNext(); )
        {
            Object newComponent = it.next();
            for( int i = nCopies; i-- > 0; )
            {
                String errMsg = null;
                // Items that are neither Bypass nor SetupItem, such as Browse, are skipped and
                // produce no error.
                if( newComponent instanceof BypassCpuItem )
                {
                    errMsg = model.addBypassComponent( 
                        parentNode, geComponentName() );
                }
                else if( newComponent instanceof SetupItem )
                {
                    errMsg = model.addComponent( parentNode,
                         (SetupItem)newComponent, geComponentName(),
                         xmlSystemSetupFile );
                }
                
                // An error occurred, display the error
                if( errMsg != null )
                {
                    // On the first error the add stops, so entries already added stay in the
                    // model.
                    updateStatus( errMsg + ".  Please choose a different component." );
                    return false;
                }
            }
        }// for( Iterator<?> it = selection.iterator(); it.hasNext(); )
        return true;
    }
    
    /**
     * Fills list of possible components with ones that match given ISA and 
     * type of connection.  Selects all components if passed null.
     * @param tabIndex the tab containing components list to filter
     * @param isa CPU's ISA or null
     * @param connectionType Components connection type.
     * @param connectionName Name of connection added to this component 
     * @param itemToSelect Select this Setup item form list after filtering list.
     *     Can be null.
     */
    private void filterComponents( int tabIndex,
            String isa, String connectionType,
            String connectionName, SetupItem itemToSelect )
    {
        IComponentList list = selectionListInput.get(tabIndex);
        
        List<SetupItem> filteredList = list.getFilteredListOfComponents(
            isa, connectionType, connectionName );
        
        // Make sure item in filtered list.
        if( itemToSelect != null && !filteredList.contains( itemToSelect ) )
            filteredList.add( itemToSelect );
        
        // Update list and tab header.
        selectionList[tabIndex].setInput( filteredList );
        selectionList[tabIndex].refresh();
        // The tab header shows the filtered count, for example "cpu (4)", including any forced
        // item.
        tabFolder.getItem( tabIndex ).setText( list.toString() + " ("
            + Integer.toString( filteredList.size() ) + ")" );
        
        if( itemToSelect != null )
            selectionList[tabIndex].setSelection(
                new StructuredSelection( itemToSelect ), true );
    }
    
    /**
     * Return the currently selected connection type or null if
     * ALL selected.
     * @return return type of connection or null if none selected.
     */
    private String getConnectionType()
    {
        String connectionType = null;
        // A non-null filter means the selection index is at least 1, so the index minus one stays
        // within connectionFilters.
        if( getConnectionFilter() != null )
            connectionType = connectionFilters.get(
                connectionDropList.getSelectionIndex() - 1 ).connectionType;
        return connectionType;
    }
    
    /**
     * Return the name of currently selected connection or null if User
     * selected ALL connections.
     * @return return connection name selected or null if all connections
     *     were selected
     */
    private String getConnectionName()
    {
        String connectionName = null;
        if( getConnectionFilter() != null )
            connectionName = connectionFilters.get(
                connectionDropList.getSelectionIndex() - 1 ).name;
        return connectionName;
    }
    
    /**
     * This returns the connection filter at the top of the list dialog box
     * or null if there's no connection filter available.
     * @return the selected connection filter or null
     */
    private String getConnectionFilter()
    {
        // Outside Import there is no connection combo, so no connection filtering happens.
        if( connectionDropList == null )
            return null;
        else if( connectionDropList.getSelectionIndex() == 0 )
            return null;
        return connectionDropList.getText();
    }
    
    /**
     * This returns the isa filter at the top of the list dialog box
     * or null if there's no isa filter available.
     * @return the selected isa filter or null
     */
    private String getIsaFilter()
    {
        if( isaDropList.getSelectionIndex() == 0 )
            return null;
        return isaDropList.getText();
    }
    
    /**
     * Refresh the connections drop list to use current isa filter.
     * Keeps the previously selected connection if it is still listed,
     * otherwise selects 'All connections'.
     */
    private void refreshConnectionFilters()
    {
        if( connectionDropList == null || connections == null )
            return;
        
        String isaFilter = getIsaFilter();
        // The current name is read before removeAll so it can be selected again if it is still in
        // the new list.
        String connectionFilter = getConnectionFilter();
        
        connectionFilters = 
            connections.getFilteredListOfComponents(isaFilter, null);
        
        connectionDropList.removeAll();
        connectionDropList.add("All connections");
        connectionDropList.select(0);
        for( int i=0; i<connectionFilters.size(); i++ )
        {
            String connectionName = connectionFilters.get(i).name;
            connectionDropList.add(
                connectionFilters.get(i).name);
            // setText on a read-only combo selects the matching item; with no match the selection
            // stays on "All connections".
            if( connectionName.equals( connectionFilter ) )
                connectionDropList.setText( connectionFilter );
        }
    }
    
    /**
     * Fills list of components with ones that match current ISA and type of connection.
     * Refresh list so that selection appears.
     */
    private void filterComponents()
    {
        String isaFilter = getIsaFilter();
        String connectionType = getConnectionType();
        String connectionName = getConnectionName();
        for(int i=0; i<selectionListInput.size(); i++)
            filterComponents( i, isaFilter, connectionType, 
                connectionName, null );
    }
    
    private void onDoubleClick()
    {
        int selectedTab = tabFolder.getSelectionIndex();//Get index/tab selected.
        ISelection selection = selectionList[selectedTab].getSelection();
        // Display a file dialog if the selected item is a brows item
        if( !selection.isEmpty() && ((IStructuredSelection)selection)
            .getFirstElement() instanceof BrowseItem )
        {
            // Display a file dialog using SWT
            FileDialog fd = new FileDialog( getWizard().getContainer().getShell(), SWT.OPEN );
            fd.setFilterExtensions( new String[] { "*.xml" } );
            fd.setFilterNames( new String[] { "*.xml" } );
            fd.setFilterPath( TargetConfigurationManager.DEFAULT_CONFIG_DIR.toOSString() );
            String browseFilename = fd.open();
            if( browseFilename != null && browseFilename.length() > 0 )
            {
                File browseFile = new File( browseFilename );
                try {
                    // Adds the chosen file to that tab's list, then filters again so the new item
                    // shows up and is selected.
                    SetupItem newComponent = selectionListInput.get(
                        selectedTab ).addToList( browseFile );
                    filterComponents( selectedTab, getIsaFilter(), getConnectionType(),
                            getConnectionName(), newComponent );
                } catch( HardwareDbException e ) {
                    updateStatus( MessageFormat.format(
                        SystemSetupUIMessages
                        .SystemSetupUIPlugin_NewComponentWizardPage_browseError
                        , browseFile.getName(), e.getMessage() ) );
                }
            }
        }
        else // simulate pressing finish button
        {
            // A double-click on a component acts as Finish, but only when the page is complete.
            IWizard fWizard = getWizard();
            if(fWizard.canFinish()) 
            {
                if(fWizard.performFinish()) 
                {
                    // The shell is closed here because performFinish called directly does not
                    // close the dialog.
                    getContainer().getShell().close();
                    fWizard.dispose();
                    fWizard.setContainer(null);
                }
            }
        }
    }

    @Override
    /** Ignore event */
    public void controlMoved(ControlEvent e) 
    {}

    @Override
    /**
     * Resize combo boxes to be more  in-line with tabs controls.
     */
    public void controlResized(ControlEvent e) 
    {
        try
        {
            // The client height of the parent is the space below each combo's top and bottom that
            // is used to size its drop-down.
            int clientHeight = parent.getClientArea().height;
            for( int i = 0; i < comboBoxes.size(); i++ )
            {
                Combo combo = comboBoxes.get(i);
                
                Rectangle rect = combo.getBounds();
                int itemHeight = 0;
                int itemCount = 0;
                // Wrapped in try catch so a failure here won't crash.
                itemHeight = combo.getItemHeight();
                itemCount = combo.getItemCount();
                // If the combo reports an item height of 0, this division throws, and the catch
                // below ignores it.
                int visibleItems = (clientHeight - rect.y - rect.height) / itemHeight;
                
                visibleItems = Math.min( visibleItems, itemCount );
                // Applied after the min, so the count is never below 5, even when the combo has
                // fewer items.
                visibleItems = Math.max( visibleItems, 5);
                
                combo.setVisibleItemCount( visibleItems );
            }
        } catch( Exception exception ) {
        }
    }
}// NewComponentWizardPage Class
