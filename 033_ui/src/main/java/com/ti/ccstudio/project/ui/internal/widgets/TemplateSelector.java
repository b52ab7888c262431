package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectModifier;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.wizards.project.ProjectCreationAttributesProvider;
import com.ti.ccstudio.project.ui.internal.wizards.project.ProjectSettingsPageViewer;
import com.ti.ccstudio.project.ui.internal.wizards.project.TemplateSettingsPage;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.IProjectAttributesProvider;
import com.ti.common.project.core.internal.templates.ProjectTemplateCollection;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.ITemplateObject;
import com.ti.common.project.core.templates.ProjectTemplateGroup;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.dialogs.IInjectedPage;
import com.ti.common.project.ui.internal.dialogs.IInjectedPageSite;
import com.ti.common.project.ui.internal.wizards.IProjectTemplatesPageContribution;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Template Selector
 *
 */
public class TemplateSelector extends AbstractCreationSettingsSelector
    implements IInjectedPageSite
{
    /** 
     * Initialize id
     */
    private static final String PROP__INITIALIZE_ME =
        "INIT_TemplateSelector"; //$NON-NLS-1$

    /**
     * Project settings selector
     */
    private final ProjectCreationSettingsSelector projectSettingsSelector;

    /**
     * Template settings page
     */
    private final TemplateSettingsPage templateSettingsPage;

    /**
     * Project Attributes Provider
     */
    private final IProjectAttributesProvider projectAttributesProvider;

    /**
     * Device
     */
    private final Device device;

    /**
     * Context
     */
    private ProjectAttributes context;

    /**
     * Injected Page
     */
    private IInjectedPage injectedPage;

    /**
     * Template Selector Client Area
     */
    private Composite clientArea;

    /**
     * Template Selector Tree
     */
    private FilteredTree treTemplates;

    /**
     * Template Selector TreeViewer
     */
    private TreeViewer tvwTemplates;

    /**
     * Text description of selected template
     */
    private Text txtDescription;

    /**
     * Set of Project Template Page Contributions
     */
    private final Set<IProjectTemplatesPageContribution> contributions =
        new LinkedHashSet<IProjectTemplatesPageContribution>();

    /**
     * Selected template id
     */
    private String selectedTemplateId;

    /**
     * Custom Project Template Reference
     */
    private ProjectTemplateReference customTemplate;

    /**
     * Template Change Flag
     */
    private boolean flag_disallowTemplateChange;

    /**
     * Constructor for TemplateSelector
     *
     * @param projectSettingsSelector
     *            ProjectCreationSettingsSelector
     * @param viewer
     *            ProjectSettingsPageViewer
     * @param device
     *            Device
     */
    public TemplateSelector(ProjectCreationSettingsSelector projectSettingsSelector,
                            ProjectSettingsPageViewer viewer,
                            Device device)
    {
        super(viewer);
        this.projectSettingsSelector = projectSettingsSelector;
        this.templateSettingsPage = viewer.getTemplateSettingsPage();
        this.projectAttributesProvider =
            new ProjectCreationAttributesProvider(viewer, device);
        this.device = device;
    }

    /**
     * Constructor for TemplateSelector
     *
     * @param templateSettingsPage
     *            TemplateSettingsPage
     * @param projectAttributesProvider
     *            IProjectAttributesProvider
     * @param device
     *            Device
     */
    public TemplateSelector(TemplateSettingsPage templateSettingsPage,
                            IProjectAttributesProvider projectAttributesProvider,
                            Device device)
    {
        super(null);
        this.projectSettingsSelector = null;
        this.templateSettingsPage = templateSettingsPage;
        this.projectAttributesProvider = projectAttributesProvider;
        this.device = device;
    }

    /**
     * Initializes the project creation command
     *
     * @param cmd
     *            CCSProjectCreationCommand
     * @param pageSettings
     *            IDialogSettings
     */
    @Override
    public Object init(ProjectCreator.CCSProjectCreationCommand cmd,
                       IDialogSettings pageSettings)
    {
        super.init(cmd, pageSettings);

        // Settings from the command apply only when it targets this selector's device, compared by
        // identity.
        if((cmd != null)
           && (cmd.device == this.device))
        {
            // A template id takes precedence over a template object. Either one is resolved only
            // on the next re-initialization.
            if(cmd.templateId != null)
            {
                setSelectedTemplate(cmd.templateId);
            }
            else if(cmd.template != null)
            {
                setSelectedTemplate(cmd.template);
            }

            // If the wizard flags specify to treat the template as fixed
            // then disallow template change from UI.
            this.flag_disallowTemplateChange =
                ((cmd.wizardFlags & 0x20)
                 != 0);
        }

        return null;
    }

    /**
     * Disposes of resources
     */
    @Override
    public void dispose()
    {
        this.context = null;

        if(this.injectedPage != null)
        {
            removeInjectedPage(this.injectedPage);
        }

        disposeContributions();

        super.dispose();
    }

    /**
     * Disposes of the contributions
     */
    private void disposeContributions()
    {
        for(IProjectTemplatesPageContribution contribution : this.contributions)
        {
            contribution.dispose();
        }
        this.contributions.clear();
    }

    /**
     * Creates the control i.e. templates tree, input description, etc.
     *
     * @param parent
     *            Composite
     */
    @Override
    public void createControls(Composite parent)
    {
        this.clientArea = new Composite(parent, SWT.NONE);
        this.clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                                                   true, true));
        this.clientArea.setLayout(new GridLayout(2, true));

        // A group is kept visible only when one of its children matches the filter text, so a
        // matching group name alone does not show an empty branch.
        final PatternFilter filter = new PatternFilter()
        {
            @Override
            public boolean isElementVisible(Viewer viewer, Object element)
            {
                if(element instanceof ProjectTemplateGroup)
                {
                    return isParentMatch(viewer, element);
                }
                else
                {
                    return super.isElementVisible(viewer, element);
                }
            }
        };

        this.treTemplates =
            new FilteredTree(this.clientArea, SWT.BORDER, filter,
                             true);
        // Set the Grid Data to Apply to the Template Tree
        GridData gdTreTemplates = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdTreTemplates.heightHint = 170;
        gdTreTemplates.widthHint = 170;
        this.treTemplates.setLayoutData(gdTreTemplates);
        this.tvwTemplates = this.treTemplates.getViewer();

        this.tvwTemplates.getTree().addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    onTemplateSelected();
                }
            });

        this.tvwTemplates.setContentProvider(new ITreeContentProvider()
            {
                private ProjectTemplateCollection collection;

                @Override
                public void inputChanged(Viewer viewer, Object oldInput,
                                         Object newInput)
                {
                    this.collection = (ProjectTemplateCollection)newInput;
                }

                @Override
                public Object[] getElements(Object inputElement)
                {
                    // getElements relies on inputChanged having stored a collection first, so
                    // setInput must always be given a ProjectTemplateCollection.
                    return this.collection.getRootGroups().toArray();
                }

                @Override
                public Object[] getChildren(Object parentElement)
                {
                    if(parentElement instanceof ProjectTemplateGroup)
                    {
                        return this.collection.getChildren((ProjectTemplateGroup)
                                                               parentElement)
                                .toArray();
                    }
                    return null;
                }

                @Override
                public boolean hasChildren(Object element)
                {
                    if(element instanceof ProjectTemplateGroup)
                    {
                        return !this.collection.getChildren((ProjectTemplateGroup)
                                                                element)
                                .isEmpty();
                    }
                    return false;
                }

                @Override
                public Object getParent(Object element)
                {
                    // With no parent links the viewer cannot reveal an element by walking up, so
                    // groups are expanded explicitly in postInitializeControls.
                    return null;
                }

                @Override
                public void dispose()
                {
                }
            });

        this.tvwTemplates.setLabelProvider(new ILabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    return ((ITemplateObject)element).getName();
                }

                @Override
                public Image getImage(Object element)
                {
                    if(element instanceof ProjectTemplateGroup)
                    {
                        return ProjectUIImages.getImage(
                                                        "icons/obj16/template_group.gif"); //$NON-NLS-1$
                    }
                    else if(element instanceof ProjectTemplateReference)
                    {
                        return ProjectUIImages.getImage(
                                                        "icons/obj16/project_template.gif"); //$NON-NLS-1$
                    }
                    return null;
                }

                @Override
                public boolean isLabelProperty(Object element, String property)
                {
                    return false;
                }

                @Override
                public void addListener(ILabelProviderListener listener)
                {
                }

                @Override
                public void removeListener(ILabelProviderListener listener)
                {
                }

                @Override
                public void dispose()
                {
                }
            });

        this.txtDescription =
            new Text(this.clientArea, SWT.MULTI | SWT.READ_ONLY
                     | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);

        // Set the Grid Data to Apply to the Description
        GridData gdTxtDescription = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdTxtDescription.heightHint = 170;
        gdTxtDescription.widthHint = 170;
        this.txtDescription.setLayoutData(gdTxtDescription);

        // If the Template Change Flag is set - Show only the Text
        if(this.flag_disallowTemplateChange)
        {
            disallowTemplateChange(true);
        }
    }

    /**
     * Post Initializes the Controls
     */
    public void postInitializeControls()
    {
        handleChange(PROP__INITIALIZE_ME);

        // Existing projects get fragment templates only and new projects get whole templates only;
        // the two flags are always opposites.
        boolean excludeFragmentTemplates =
            !this.projectAttributesProvider.isExistingProject();
        boolean excludeWholeTemplates =
            this.projectAttributesProvider.isExistingProject();

        ProjectTemplateCollection templates =
            CommonProjectCorePlugin.getDefault()
            .getProjectTemplates(this.context,
                                 excludeFragmentTemplates,
                                 excludeWholeTemplates);

        // The custom template is not part of the plugin collection, so it is added each time the
        // collection is rebuilt.
        if(this.customTemplate != null)
        {
            templates.addTemplate(this.customTemplate);
        }

        this.tvwTemplates.setInput(templates);

        this.txtDescription.setText(""); //$NON-NLS-1$

        ITemplateObject selectedObject = null;

        // Check if Selected Template ID (id of last selected template) exists
        if(this.selectedTemplateId != null)
        {
            // A remembered id that is missing from the current collection falls through to the
            // empty-project template, then to the first template of the first group that has one.
            selectedObject = templates.findTemplate(this.selectedTemplateId);
        }
        // Otherwise select the 'default' template of empty project
        if(selectedObject == null)
        {
            selectedObject =
                templates.findTemplate("com.ti.common.project.core.emptyProjectWithMainTemplate"); //$NON-NLS-1$
        }

        // OK - if even this is not available, go through all of the groups to
        // find the 1rst template.
        if(selectedObject == null)
        {
            for(ProjectTemplateGroup group : templates.getRootGroups())
            {
                for(ITemplateObject templateObject : templates.getChildren(group))
                {
                    if(templateObject instanceof IProjectTemplate)
                    {
                        selectedObject = (IProjectTemplate)templateObject;
                        break;
                    }
                }

                if(selectedObject != null)
                {
                    break;
                }
            }
        }

        // Set the Description for the Selected Template, and expand the Groups
        if(selectedObject != null)
        {
            ProjectTemplateGroup groupToExpand =
                templates.getGroup(selectedObject);
            if(groupToExpand != null)
            {
                this.tvwTemplates.setExpandedState(groupToExpand, true);

                // The selection is set before onTemplateSelected below, which reads the
                // description and id back from the viewer.
                this.tvwTemplates.setSelection(new StructuredSelection(selectedObject),
                                               true);

                // Special handling to also show the basic examples group
                if(selectedObject.getId()
                   .startsWith("com.ti.common.project.core.emptyProjectWithMainTemplate")) //$NON-NLS-1$
                {
                    ProjectTemplateGroup basicExamplesGroup =
                        CommonProjectCorePlugin.getDefault().getProjectTemplateGroup("com.ti.common.project.core.basicExampleTemplates"); //$NON-NLS-1$

                    if(basicExamplesGroup != null)
                    {
                        this.tvwTemplates.setExpandedState(basicExamplesGroup,
                                                           true);
                    }

                    // Scroll the view to the top.
                    //
                    this.tvwTemplates.getTree()
                    .getVerticalBar()
                    .setSelection(0);
                }

                // Check if the Template Group is the first Root Group
                // and has few children
                if((templates.getRootGroups().iterator().next() == groupToExpand)
                   && (templates.getChildren(groupToExpand).size() <= 5))
                {
                    // Expand the first child group
                    boolean done = false;
                    for(ITemplateObject templateObject : templates.getChildren(groupToExpand))
                    {
                        if(templateObject instanceof ProjectTemplateGroup)
                        {
                            this.tvwTemplates.setExpandedState(templateObject,
                                                               true);
                            done = true;
                            break;
                        }
                    }

                    // If that failed, go for the next root group
                    if(!done)
                    {
                        boolean doIt = false;
                        for(ProjectTemplateGroup group : templates.getRootGroups())
                        {
                            if(doIt)
                            {
                                this.tvwTemplates.setExpandedState(group, true);
                                break;
                            }
                            if(group == groupToExpand)
                            {
                                doIt = true;
                            }
                        }
                    }
                    // Scroll as above...
                    //
                    this.tvwTemplates.getTree()
                    .getVerticalBar()
                    .setSelection(0);
                }
            }

            // Note that the description should be set, whether or not the group
            // was found!
            //
            onTemplateSelected();
        }
        initializeControls();
    }

    /**
     * Handles a change. Processes the context and the templates contributions.
     *
     * @param property
     *            String - property
     */
    @Override
    public void handleChange(String property)
    {
        // Changes arriving before initialization are ignored, including the PROP__INITIALIZE_ME
        // call from postInitializeControls.
        if(!isInitialized)
        {
            return;
        }

        ProjectAttributes context = this.projectAttributesProvider.getProjectAttributes();
        // The available contributions can vary based on context, so if the
        // context has changed
        // we take the opportunity to recreate the set of contributions.
        if((context != null) && !context.equals(this.context))
        {
            this.context = context;

            // The old contributions are disposed and the set is cleared before the new set is
            // added, so no contribution is held twice and no disposed one stays registered.
            disposeContributions();

            for(IProjectTemplatesPageContribution contribution : CommonProjectUIPlugin.getDefault()
                .getProjectTemplatesPageContributions())
            {
                contribution.init(this);

                this.contributions.add(contribution);
            }

            if(this.customTemplate != null)
            {
                // Create a new instance of the custom template reference
                // because that's what the template collection includes.
                this.customTemplate =
                    new ProjectTemplateReference(this.customTemplate.getReference(),
                                                 this.context);
            }

            // postInitializeControls calls handleChange again, but by then this.context equals the
            // new context, so the else branch runs and there is no recursion loop.
            postInitializeControls();

            // This will ensure that the contributions are hightlighted
            // appropriately.
            onTemplateSelected();
        }
        else
        {
            ProjectTemplateReference selectedTemplate =
                getSelectedTemplate();
            // Contributions see a null selection until the project settings selector is complete,
            // so they never act on a template that cannot yet be used.
            if((this.projectSettingsSelector == null)
               || this.projectSettingsSelector.isComplete())
            {
                // Keep the template, we either have no project settings
                // selector or it is complete
            }
            else
            {
                // Since the project settings are not complete, essentially
                // nothing is selected.
                selectedTemplate = null;
            }

            // Template change contributions
            for(IProjectTemplatesPageContribution contribution : this.contributions)
            {
                contribution.handleTemplateSelection(selectedTemplate);
            }
        }

        super.handleChange(property);
    }

    /**
     * Captures User Input for the Project Creation
     *
     * @param cmd
     *            CCSProjectCreationCommand
     */
    @Override
    public void captureUserInput(ProjectCreator.CCSProjectCreationCommand cmd)
    {
        // The cast requires every creation command to also be a CCSProjectModificationCommand; any
        // other command throws ClassCastException.
        captureUserInput((ProjectModifier.CCSProjectModificationCommand)cmd);
    }

    /**
     * Captures User Input for the Project Modification
     *
     * @param cmd
     *            CCSProjectModificationCommand
     */
    public void captureUserInput(ProjectModifier.CCSProjectModificationCommand cmd)
    {
        ProjectTemplateReference template = getSelectedTemplate();

        // With no valid selection the command is left unchanged and the contributions are not
        // asked for input.
        if(template == null)
        {
            return;
        }

        cmd.setTemplate(template);

        for(IProjectTemplatesPageContribution contribution : this.contributions)
        {
            contribution.captureUserInput(cmd);
        }
    }

    /**
     * When a template is selected
     */
    private void onTemplateSelected()
    {
        ITemplateObject selectedObject = null;
        ProjectTemplateReference selectedTemplate = null;

        IStructuredSelection selection =
            (IStructuredSelection)this.tvwTemplates.getSelection();

        if(!selection.isEmpty())
        {
            selectedObject = (ITemplateObject)selection.getFirstElement();

            if(selectedObject instanceof ProjectTemplateReference)
            {
                selectedTemplate =
                    (ProjectTemplateReference)selectedObject;
            }
        }

        // Update the Description
        if(selectedObject != null)
        {
            String description = selectedObject.getDescription();
            this.txtDescription.setText((description != null)
                                        ? description
                                        : ""); //$NON-NLS-1$
        }

        // Template change contributions
        for(IProjectTemplatesPageContribution contribution : this.contributions)
        {
            contribution.handleTemplateSelection(selectedTemplate);
        }

        // Store the selection for potential re-init.
        this.selectedTemplateId =
            (selectedTemplate != null)
            ? selectedTemplate.getId()
                : null;

            refreshSite();
    }

    /**
     * Set Selected Template by using a template id (to be matched at the next
     * initialization)
     *
     * @param id
     *            String template ID
     */
    public void setSelectedTemplate(String id)
    {
        // To be resolved on the next a change which results in a (new)
        // initialization
        this.selectedTemplateId = id;
    }

    /**
     * Set Selected Template
     *
     * @param template
     *            ProjectTemplateReference
     */
    public void setSelectedTemplate(ProjectTemplateReference template)
    {
        // Save the definition for the next initialization
        this.customTemplate = template;

        // To be resolved on the next a change which results in a (new)
        // initialization
        setSelectedTemplate(template.getId());
    }

    /**
     * Get Selected Template
     *
     * @return ProjectTemplateReference The selected template reference
     */
    public ProjectTemplateReference getSelectedTemplate()
    {
        ProjectAttributes context = this.projectAttributesProvider.getProjectAttributes();

        // It's not valid (or rather it's not *yet* valid) if the controls have
        // not
        // been initialized.
        //
        // Also if the context has changed, it's not valid *yet*
        // until the controls are re-initialized due to the context change
        //
        if((context == null)
           || !context.equals(this.context))
        {
            return null;
        }

        IStructuredSelection selection =
            (IStructuredSelection)this.tvwTemplates.getSelection();
        if(selection.isEmpty())
        {
            return null;
        }

        Object element = selection.getFirstElement();
        if(element instanceof ProjectTemplateReference)
        {
            return (ProjectTemplateReference)element;
        }
        else
        {
            return null;
        }
    }

    /**
     * Updates what is visible in the UI based on whether or not the template
     * reference is fixed
     *
     * @param disallow
     *            boolean
     */
    private void disallowTemplateChange(boolean disallow)
    {
        if(this.treTemplates != null)
        {
            this.treTemplates.setVisible(!disallow);

            ((GridData)this.treTemplates.getLayoutData()).exclude = disallow;

            // Halve the height of the description
            //
            ((GridData)this.txtDescription.getLayoutData()).heightHint /= 2;

            if(disallow)
            {
                ((GridLayout)(this.treTemplates.getParent()).getLayout()).numColumns =
                    1;
            }
            else
            {
                ((GridLayout)(this.treTemplates.getParent()).getLayout()).numColumns =
                    2;
            }
        }
    }

    /**
     * Adds the injected page
     */
    @Override
    public IInjectedPage addInjectedPage(IInjectedPage page)
    {
        // Adding the page that is already held returns it and changes nothing. Adding a different
        // page while one is held fails the assertion.
        if((this.injectedPage != null)
           && (this.injectedPage == page))
        {
            return this.injectedPage;
        }

        Assert.isTrue(this.injectedPage == null);
        this.injectedPage = page;

        this.templateSettingsPage.addInjectedPage(this.device, page);

        refreshSite();

        return this.injectedPage;
    }

    /**
     * Removes the injected page
     */
    @Override
    public void removeInjectedPage(IInjectedPage page)
    {
        // Removing when no page is held does nothing. Otherwise the page passed in must be the
        // held one.
        if(this.injectedPage == null)
        {
            return;
        }

        Assert.isTrue(this.injectedPage == page);
        this.injectedPage = null;

        this.templateSettingsPage.removeInjectedPage(this.device);

        refreshSite();
    }

    /**
     * Get the shell
     */
    @Override
    public Shell getShell()
    {
        return this.clientArea.getShell();
    }

    /**
     * Refresh the site
     */
    @Override
    public void refreshSite()
    {
        IWizardContainer container =
            this.templateSettingsPage.getWizard().getContainer();
        // The container refreshes its message and buttons only while it is showing a page.
        if(container.getCurrentPage() != null)
        {
            container.updateMessage();
            container.updateButtons();
        }
    }

    /**
     * Whether or not the template selector is complete
     */
    @Override
    public boolean isComplete()
    {
        if(!super.isComplete())
        {
            return false;
        }

        if(getSelectedTemplate() == null)
        {
            // Incomplete if no template is selected.
            //
            return false;
        }

        return true;
    }

    @Override
    public void setIsDirty(boolean isDirty)
    {
        // Do nothing
    }

    @Override
    public ProjectAttributes getProjectAttributes()
    {
        return this.projectAttributesProvider.getProjectAttributes();
    }
}
