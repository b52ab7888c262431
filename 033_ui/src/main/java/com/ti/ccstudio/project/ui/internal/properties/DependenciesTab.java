package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.settings.AConfigurationSettings.ConfigurationReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Property tab for managing project dependencies.
 * 
 */
@SuppressWarnings( "restriction" )
public class DependenciesTab extends AbstractCBuildPropertyTab
{
    // Table layout
    private static int COL__REFERENCED_PROJECT = 0; // First column is the referenced project name
    private static int COL__REFERENCED_CONFIG = 1; // Second column is the referenced config name
    
    // Cell modifier properties
    private static String PROP__REFERENCED_PROJECT = "PROJECT";
    private static String PROP__REFERENCED_CONFIG = "CONFIG";
    
    /** The table viewer for the project dependencies */
    private TableViewer tblDependencies;
    /** Button: add project to dependency list */
    private Button btnDependencyAdd;
    /** Button: remove project from dependency list */
    private Button btnDependencyRemove;
    
    /**
     * Dialog for choosing referenced projects.
     */
    private class ProjectReferenceSelectionDialog extends Dialog
    {
        /** Table of projects (check boxes for selection) */
        private Table tblProjects;
        /** The selected projects */
        private List<IProject> selectedProjects;
        
        /**
         * Create project reference selection dialog.
         */
        public ProjectReferenceSelectionDialog()
        {
            super(usercomp.getShell());

            selectedProjects = new LinkedList<IProject>();
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
         */
        @Override
        protected void configureShell(
            Shell newShell)
        {
            super.configureShell(newShell);

            // Set the title
            newShell.setText(CommonProjectUIMessages.configurationPropertiesPage_referencedProjectSelectionDialog_text);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(
            Composite parent)
        {
            // Create and get our parent composite set up
            Composite area = (Composite) super.createDialogArea(parent);

            // Create the message label
            Label lbl = new Label(area, SWT.NONE);
            lbl.setText(CommonProjectUIMessages.configurationPropertiesPage_referencedProjectSelectionDialog_message);
            
            // Create the projects table
            tblProjects = new Table(area, SWT.BORDER | SWT.MULTI | SWT.CHECK);
            tblProjects.setLayoutData(new GridData(300, 250));
            // The selection list is recomputed from every row's check state on each event rather
            // than tracked incrementally, so it always matches the table, including after Select
            // all and Deselect all.
            tblProjects.addSelectionListener(new SelectionAdapter()
            {
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                @Override
                public void widgetSelected(
                    SelectionEvent e)
                {
                    updateSelectedProjects();
                }
            });
            
            // Create a composite to hold "Select all" and "Deselect all"
            Composite cmpButtons = new Composite(area, SWT.NONE);
            cmpButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
            GridLayout glCmpButtons = new GridLayout(2, true);
            glCmpButtons.marginWidth = 0;
            glCmpButtons.marginHeight = 0;
            cmpButtons.setLayout(glCmpButtons);
            
            // "Select all" button
            Button btnSelectAll = new Button(cmpButtons, SWT.PUSH);
            btnSelectAll.setText(CommonUIMessages.btnSelectAll_label);
            btnSelectAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnSelectAll), SWT.DEFAULT));
            btnSelectAll.addSelectionListener(new SelectionAdapter()
            {
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                @Override
                public void widgetSelected(
                    SelectionEvent e)
                {
                    // Select all projects
                    for (TableItem item : tblProjects.getItems())
                    {
                        item.setChecked(true);
                    }
                    
                    // Update the selected projects
                    updateSelectedProjects();
                }
            });
            
            // "Deselect all" button
            Button btnDeselectAll = new Button(cmpButtons, SWT.PUSH);
            btnDeselectAll.setText(CommonUIMessages.btnDeselectAll_label);
            btnDeselectAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnDeselectAll), SWT.DEFAULT));
            btnDeselectAll.addSelectionListener(new SelectionAdapter()
            {
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                @Override
                public void widgetSelected(
                    SelectionEvent e)
                {
                    // Deselect all projects
                    for (TableItem item : tblProjects.getItems())
                    {
                        item.setChecked(false);
                    }
                    
                    // Update the selected projects
                    updateSelectedProjects();
                }
            });
            
            // Initialize the controls
            initializeControls();
            
            // Return the parent composite
            return area;
        }
        
        /**
         * Initialize the controls in the dialog
         */
        private void initializeControls()
        {
            // Grab the list of referenced projects
            IProject self = getCfg().getOwner().getProject();
            // Read once when the dialog opens; dependencies changed while it is open are not
            // reflected in the list.
            Map<IProject, ConfigurationReference> dependencies = CTIProjectCoreUtils.getDependencies(getCfg());
            
            // Build the list of projects (skip the currently selected project, since we can't have it reference
            // itself, and skip any projects that we are already referencing).
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            if (projects != null)
            {
                for (IProject project : projects)
                {
                    // Identity comparison excludes the owning project and any project already in
                    // the dependency map, so the dialog only offers new, non-self references and
                    // adding cannot create a duplicate key.
                    if ((self != project) &&
                        (!dependencies.containsKey(project)))
                    {
                        // Create the table item
                        TableItem item = new TableItem(tblProjects, SWT.NONE);
                        item.setText(project.getName());
                        item.setData(project);
                        item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage((ISharedImages.IMG_OBJ_PROJECT)));
                    }
                }
            }
        }
        
        /**
         * Update the list of selected projects.
         */
        private void updateSelectedProjects()
        {
            // Clear out all previously selected projects
            this.selectedProjects.clear();
            
            // Add the projects that are checked
            for (TableItem item : tblProjects.getItems())
            {
                if (item.getChecked())
                {
                    // The item data was set to the IProject when the row was created, so the cast
                    // always holds for rows built by initializeControls.
                    this.selectedProjects.add((IProject) item.getData());
                }
            }
        }
        
        /**
         * Get the selected projects.
         * 
         * @return Returns a list of the selected projects. If none selected, returns empty list.
         */
        public List<IProject> getSelectedProjects()
        {
            return (this.selectedProjects);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab#createControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createControls(
        Composite parent)
    {
        // Let the super do its thing
        super.createControls(parent);

        // We may like to constrict the top-level composite a bit, to account for the navigation tree. Change the
        // margin to accommodate. All other margins in the page should default from there.
        GridLayout glParent = (GridLayout) usercomp.getParent().getLayout();
        // This changes the margins of the parent layout shared with the rest of the page, not just
        // this tab.
        glParent.marginWidth = 10;
        glParent.marginHeight = 10;

        // Set the layout of the user composite
        GridLayout glUserComp = new GridLayout();
        glUserComp.marginWidth = 0;
        glUserComp.marginHeight = 0;
        usercomp.setLayout(glUserComp);

        // Create the table that shows the dependencies
        Table table = new Table(usercomp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // 1st column with project name
        TableColumn colProject = new TableColumn(table, SWT.NONE);
        colProject.setWidth(200);
        colProject.setText(CommonProjectUIMessages.configurationPropertiesPage_referencedProject);

        // 2nd column with referenced configuration name
        TableColumn colConfig = new TableColumn(table, SWT.NONE);
        colConfig.setWidth(200);
        colConfig.setText(CommonProjectUIMessages.configurationPropertiesPage_referencedBuildConfiguration);

        // Set the viewer for the table
        tblDependencies = new TableViewer(table);
        tblDependencies.setContentProvider(new ITreeContentProvider()
        {
            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
             */
            @Override
            public Object[] getElements(Object inputElement)
            {
                // Rows are the keys of the dependency map read fresh from the configuration, so
                // the table always reflects the last saved dependencies rather than a cached copy;
                // the row order is whatever order that map's key set gives.
                return (CTIProjectCoreUtils.getDependencies(getCfg()).keySet().toArray());
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
             */
            @Override
            public Object[] getChildren(Object parentElement)
            {
                // We don't have any children
                return (null);
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
             */
            @Override
            public Object getParent(Object element)
            {
                // We don't have any parents
                return (null);
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
             */
            @Override
            public boolean hasChildren(Object element)
            {
                // We don't have any children
                return (false);
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IContentProvider#dispose()
             */
            @Override
            public void dispose()
            {
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
             */
            @Override
            public void inputChanged(
                Viewer viewer,
                Object oldInput,
                Object newInput)
            {
            }
        });
        tblDependencies.setLabelProvider(new ITableLabelProvider()
        {
            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
             */
            @Override
            public Image getColumnImage(
                Object element,
                int columnIndex)
            {
                if (columnIndex == COL__REFERENCED_PROJECT)
                {
                    return (PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT));
                }
                else
                {
                    return (null);
                }
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
             */
            @Override
            public String getColumnText(
                Object element,
                int columnIndex)
            {
                if (columnIndex == COL__REFERENCED_PROJECT)
                {
                    return (((IProject)element).getName());
                }
                else if (columnIndex == COL__REFERENCED_CONFIG)
                {
                    // The map is fetched again per cell; a project shown as a row is a key of it,
                    // so the lookup is expected to find a reference unless the dependencies
                    // changed since the last refresh.
                    ConfigurationReference configuration = CTIProjectCoreUtils.getDependencies(getCfg()).get((IProject)element);
                    return (configuration.toString());
                }
                else
                {
                    return (null);
                }
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
             */
            @Override
            public void addListener(
                ILabelProviderListener listener)
            {
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
             */
            @Override
            public void dispose()
            {
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
             */
            @Override
            public boolean isLabelProperty(
                Object element,
                String property)
            {
                return (false);
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
             */
            @Override
            public void removeListener(
                ILabelProviderListener listener)
            {
            }
        });

        // Set up the editor for setting the configuration name
        TableEditor editor = new TableEditor(table);
        // Created with no items; canModify fills it for the row being edited. Read-only keeps
        // values limited to the listed configurations.
        final ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(table, new String[0], SWT.READ_ONLY);
        // The null first editor leaves the project column non-editable; only the configuration
        // column has an editor.
        tblDependencies.setCellEditors(new CellEditor[]{null, cellEditor});
        tblDependencies.setColumnProperties(new String[]{PROP__REFERENCED_PROJECT, PROP__REFERENCED_CONFIG});
        tblDependencies.setCellModifier(new ICellModifier()
        {
            /**
             * Update the set of editable items in the config name. It can only
             * be changed if the project has a valid config manager, which should be the case anyway :)
             * 
             * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
             */
            @Override
            public boolean canModify(
                Object element,
                String property)
            {
                // Only the configuration column is editable; the project name column always
                // returns false.
                if (PROP__REFERENCED_CONFIG.equals(property))
                {
                    // Cast the referenced project reference
                    IProject referencedProject = (IProject) element;
                    
                    // Get the build info for the referenced project
                    IManagedBuildInfo bi = CTIProjectCoreUtils.getBuildInfo(referencedProject);

                    // If we can't find a build info manager, then they shouldn't be editing the item
                    // (the values are normally empty as well).
                    if (bi == null)
                    {
                        return (false);
                    }
                    else
                    {
                        // The item list is rebuilt on every edit because each referenced project
                        // has its own configuration names; the shared cell editor must hold this
                        // row's names before getValue and modify turn indices into names.
                        List<String> items = new LinkedList<String>();
                        // The "active" entry is always first, so index 0 means the active
                        // configuration and is also the fallback index in getValue.
                        items.add(CommonProjectCoreMessages.configurationReference_active);
                        items.addAll(Arrays.asList(bi.getConfigurationNames()));
                        cellEditor.setItems(items.toArray(new String[items.size()]));
                        return (true);
                    }
                }
                else
                {
                    return (false);
                }
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
             */
            @Override
            public Object getValue(
                Object element,
                String property)
            {
                // Cast the table item and determine what value to use
                String text = null;
                ConfigurationReference configuration = CTIProjectCoreUtils.getDependencies(getCfg()).get((IProject)element);
                // ACTIVE is compared by identity, so only the shared constant is shown as
                // "active"; any other reference must carry a non-null configuration here.
                if (configuration == ConfigurationReference.ACTIVE)
                {
                    text = CommonProjectCoreMessages.configurationReference_active;
                } 
                else
                {
                    text = configuration.reference.getName();
                }

                // Get the index of the string
                for (int i = 0; i < cellEditor.getItems().length; i++)
                {
                    // A stored configuration no longer listed by the referenced project finds no
                    // match here and falls through to index 0, which shows as "active"; saving
                    // that row then stores ACTIVE.
                    if (text.equals(cellEditor.getItems()[i]))
                    {
                        return (Integer.valueOf(i));
                    }
                }
                
                // Default
                return (Integer.valueOf(0));
            }

            /**
             * @param  element   the TableItem for the modification
             * @param  value     index of the selected configuration name - same as listed in combo box
             * 
             * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
             */
            @Override
            public void modify(
                Object element,
                String property,
                Object value)
            {
                // Cast the element to the table item
                String referencedProjectName = ((TableItem) element).getText(COL__REFERENCED_PROJECT);
                // The combo items are the ones set by canModify for this row, so the index maps to
                // the same list: index 0 is the "active" entry, later indices are configuration
                // names in the order getConfigurationNames returned them.
                String referencedConfigurationName = cellEditor.getItems()[((Integer)value).intValue()];
                // The project is looked up again by its displayed name, which matches the map key
                // as long as names are unique in the workspace.
                IProject referencedProject = ResourcesPlugin.getWorkspace().getRoot().getProject(referencedProjectName);
                Map<IProject, ConfigurationReference> editedDependencies = CTIProjectCoreUtils.getDependencies(getCfg());
                
                // Determine our configuration reference to save
                if (referencedConfigurationName == null)
                {
                    // If no configuration, remove the dependency
                    editedDependencies.remove(referencedProject);
                }
                else if (CommonProjectCoreMessages.configurationReference_active.equals(referencedConfigurationName))
                {
                    // Use the active reference
                    editedDependencies.put(referencedProject, ConfigurationReference.ACTIVE);
                }
                else
                {
                    // Create a new configuration reference
                    IConfiguration configuration = CTIProjectCoreUtils.findBuildConfigurationByName(referencedConfigurationName, referencedProject);
                    editedDependencies.put(referencedProject, new ConfigurationReference(configuration));
                }
                
                // Save the new dependency information
                CTIProjectCoreUtils.setDependencies(editedDependencies, getCfg());
                tblDependencies.refresh();
            }
        });

        // Set the layout and create the buttons
        buttoncomp.setLayout(new GridLayout());
        buttoncomp.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        GridLayout glButtonComp = new GridLayout();
        glButtonComp.marginWidth = 0;
        glButtonComp.marginHeight = 0;
        buttoncomp.setLayout(glButtonComp);

        btnDependencyAdd = new Button(buttoncomp, SWT.PUSH);
        btnDependencyAdd.setText(CommonUIMessages.btnAdd_label);
        btnDependencyAdd.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnDependencyAdd), SWT.DEFAULT));
        btnDependencyAdd.addSelectionListener(new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(
                SelectionEvent e)
            {
                // Clear out the table selection
                tblDependencies.getTable().deselectAll();
                
                // Create a dialog to display the info
                ProjectReferenceSelectionDialog dialog = new ProjectReferenceSelectionDialog();
                if (dialog.open() == Dialog.OK)
                {
                    // Select the newly added items
                    int itemCount = tblDependencies.getTable().getItemCount();
                    appendToDependenciesTable(dialog.getSelectedProjects());
                    // itemCount was read before appending, so the range runs from the first new
                    // row to the last row; the new projects land at the end only while the content
                    // order follows insertion into the dependency map. If nothing was chosen, the
                    // start exceeds the end and nothing is selected.
                    tblDependencies.getTable().select(itemCount, tblDependencies.getTable().getItemCount() - 1);
                    updateDependenciesTableButtonEnablement();
                }
            }
        });

        btnDependencyRemove = new Button(buttoncomp, SWT.PUSH);
        btnDependencyRemove.setText(CommonUIMessages.btnRemove_label);
        btnDependencyRemove.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnDependencyRemove), SWT.DEFAULT));
        btnDependencyRemove.setEnabled(false);
        btnDependencyRemove.addSelectionListener(new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(
                SelectionEvent e)
            {
                // Grab a list of all actual selections from the table
                List<IProject> projectsToRemove = new LinkedList<IProject>();
                // The viewer's elements are the IProject keys supplied by the content provider, so
                // each selected element casts to IProject.
                IStructuredSelection selection = (IStructuredSelection) tblDependencies.getSelection();
                for (Object item : selection.toList())
                {
                    projectsToRemove.add((IProject) item);
                }
                // Several selected rows are removed in one save, since the table allows multiple
                // selection.
                removeFromDependenciesTable(projectsToRemove);
                updateDependenciesTableButtonEnablement();
            }
        });

        // Handle selection in the dependencies table and enable/disable buttons accordingly
        table.addSelectionListener(new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(
                SelectionEvent e)
            {
                updateDependenciesTableButtonEnablement();
            }
        });
    }

    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab#canBeVisible()
     */
    @Override
    public boolean canBeVisible()
    {
        // The tab is offered only on the project's properties page, not for folders or files.
        return (page.isForProject());
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab#performApply(org.eclipse.cdt.core.settings.model.ICResourceDescription, org.eclipse.cdt.core.settings.model.ICResourceDescription)
     */
    protected void performApply(
        ICResourceDescription src,
        ICResourceDescription dst)
    {
        // Pull dependencies from the source, set them into the destination
        CTIProjectCoreUtils.setDependencies(CTIProjectCoreUtils.getDependencies(getCfg()), getCfg(dst.getConfiguration()));
        updateData(getResDesc());
    }

    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab#performDefaults()
     */
    @Override
    protected void performDefaults()
    {
        // Defaults mean no dependencies at all; an empty map is saved and the table reloaded.
        CTIProjectCoreUtils.setDependencies(new LinkedHashMap<IProject, ConfigurationReference>(), getCfg());
        updateData(getResDesc());
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab#updateButtons()
     */
    @Override
    protected void updateButtons()
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab#updateData(org.eclipse.cdt.core.settings.model.ICResourceDescription)
     */
    @Override
    protected void updateData(
        ICResourceDescription cfg)
    {
        // Populate the table
        tblDependencies.setInput(getCfg());

        // Reset button enablement
        updateDependenciesTableButtonEnablement();
    }

    /**
     * Add the referenced projects to the table of project dependencies.
     * 
     * @param  referencedProjects    list of referenced projects to add to dependencies
     */
    private void appendToDependenciesTable(
        List<IProject> referencedProjects)
    {
        // Grab the dependency list from the configuration that we need to modify
        Map<IProject, ConfigurationReference> editedDependencies = CTIProjectCoreUtils.getDependencies(getCfg());
        
        // Add the projects to the list
        for (IProject referencedProject : referencedProjects)
        {
            // Start with the active configuration
            ConfigurationReference configurationReference = ConfigurationReference.ACTIVE;
            
            // Prefer a configuration with the same name, if the referenced project has one
            IConfiguration referencedConfiguration = CTIProjectCoreUtils.findBuildConfigurationByName(getCfg().getName(), referencedProject);
            if (referencedConfiguration != null)
            {
                configurationReference = new ConfigurationReference(referencedConfiguration);
            }

            // Add the dependency reference to the table
            editedDependencies.put(referencedProject, configurationReference);
        }
        
        // Save the new dependency information, then refresh the table
        CTIProjectCoreUtils.setDependencies(editedDependencies, getCfg());
        tblDependencies.refresh();
    }

    /**
     * Remove the referenced projects from the table of project dependencies.
     * 
     * @param  referencedProjects    list of referenced projects to remove from dependencies
     */
    private void removeFromDependenciesTable(
        List<IProject> referencedProjects)
    {
        // Grab the dependency list we need to modify
        Map<IProject, ConfigurationReference> editedDependencies = CTIProjectCoreUtils.getDependencies(getCfg());
        
        // Remove the dependencies for each project that we need to go away
        for (IProject referencedProject : referencedProjects)
        {
            editedDependencies.remove(referencedProject);
        }
        
        // Save the new dependency information, then refresh the table
        CTIProjectCoreUtils.setDependencies(editedDependencies, getCfg());
        tblDependencies.refresh();
    }
    
    /**
     * Update the enablement on the add/remove buttons.
     */
    private void updateDependenciesTableButtonEnablement()
    {
        // Get a counts for each item
        int selectionCount = tblDependencies.getTable().getSelectionCount();
        int itemCount = tblDependencies.getTable().getItemCount();
        
        // Update the remove button
        btnDependencyRemove.setEnabled(selectionCount > 0);
        
        // If we have actual contents in the table, show them. Otherwise, hide them (but leave them
        // in place so that we don't change the layout using blank headers).
        tblDependencies.getTable().setHeaderVisible(itemCount > 0);
        tblDependencies.getTable().setLinesVisible(itemCount > 0);
    }
}
