package com.ti.ccstudio.ui.properties;

import com.ti.ccstudio.core.properties.BooleanProperty;
import com.ti.ccstudio.core.properties.FileProperty;
import com.ti.ccstudio.core.properties.LongProperty;
import com.ti.ccstudio.core.properties.Property;
import com.ti.ccstudio.core.properties.StringProperty;
import com.ti.ccstudio.ui.properties.descriptors.CheckBoxPropertyDescriptor;
import com.ti.ccstudio.ui.properties.descriptors.ComboBoxPropertyDescriptor;
import com.ti.ccstudio.ui.properties.descriptors.FileBrowsePropertyDescriptor;
import com.ti.ccstudio.ui.properties.descriptors.IPropertyListener;
import com.ti.ccstudio.ui.properties.descriptors.TextPropertyDescriptor;
import com.ti.ccstudio.ui.properties.editors.TextCellEditor;
import com.ti.ccstudio.ui.properties.viewer.IEditablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IExpandablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IPropertyDescriptor2;
import com.ti.ccstudio.ui.properties.viewer.IPropertyNodeListener;
import com.ti.ccstudio.ui.properties.viewer.eclipse.ICellEditorActivationListener;
import com.ti.ccstudio.ui.properties.viewer.eclipse.PropertySheetEntry;
import com.ti.ccstudio.ui.properties.viewer.eclipse.PropertySheetViewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.compare.Splitter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Creates the property viewer
 *
 */
public class PropertyComposite extends Composite implements IPropertyListener
{
    private static Map<String, Boolean> fExpandedNodes = new HashMap<String, Boolean>();

    /** the properties viewer listed on the tab page */
    protected PropertySheetViewer fViewer;

    /** the label used to show property descriptions */
    protected Link fDescPanel;

    /** the clickable button used to edit the selected property */
    protected Button fEditButton;

    /** the top tree item that is visible in the property viewer */
    private String fViewTopItemPath;

    /** the selected tree item in the property viewer */
    private String fViewSelectedItemPath;

    /** true if the edit button is to be shown, else false */
    private boolean fShowEditButton;

    /** the property that is being acted upon */
    protected String fPropertyInAction;

    /** the provider for content of the property viewer */
    protected IPropertyViewerInputProvider fProvider;

    /**
     * @param parent the parent composite of the property viewer
     * @param provider the property viewer input provider
     */
    public PropertyComposite(Composite parent, IPropertyViewerInputProvider provider)
    {
        this(parent, provider, false);
    }

    /**
     * @param parent the parent composite of the property viewer
     * @param provider the property viewer input provider
     * @param showEditButton true if the edit button is to be shown, else false
     */
    public PropertyComposite(Composite parent, IPropertyViewerInputProvider provider,
            boolean showEditButton)
    {
        super(parent, SWT.NONE);

        this.setLayout(new FillLayout());
        this.setLayoutData(new GridData(GridData.FILL_BOTH));

        fProvider = provider;
        fShowEditButton = showEditButton;

        createContents(this);
    }

    /**
     * Creates the contents of the property sheet viewer.
     *
     * @param parent the parent composite
     */
    protected void createContents(Composite parent)
    {
        // Create top composite
        Composite topComposite = new Composite(parent, SWT.BORDER);
        GridLayout topCompositeGL = new GridLayout(1, true);
        topCompositeGL.marginHeight = -2;
        topCompositeGL.marginWidth = -2;
        topComposite.setLayout(topCompositeGL);

        // Create splitter panel
        Splitter splitter = new Splitter(topComposite, SWT.VERTICAL);
        splitter.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Create properties viewer
        fViewer = new PropertySheetViewer(splitter);
        fViewer.setSorter(new PropertySorter());
        fViewer.setRootEntry(new PropertySheetEntry());

        // Initialize the listeners
        initListeners();

        // Create description panel
        Composite descPanelComposite = new Composite(splitter, SWT.BORDER);
        GridLayout descPanelCompositeGL = new GridLayout(2, false);
        descPanelCompositeGL.marginHeight = 2;
        descPanelCompositeGL.marginWidth = 5;
        descPanelComposite.setLayout(descPanelCompositeGL);
        descPanelComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        fDescPanel = new Link(descPanelComposite, SWT.NO_FOCUS);
        fDescPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (fShowEditButton)
        {
            // Create the edit button
            fEditButton = new Button(descPanelComposite, SWT.NONE);
            fEditButton.setText("Edit Property");
            fEditButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            fEditButton.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    TreeItem[] selection = ((Tree) fViewer.getControl()).getSelection();

                    if (selection.length > 0)
                    {
                        fViewer.activateCellEditor(selection[0]);
                    }
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
        }

        // Sets the relative weights of the panels in the tab page
        splitter.setWeights(new int[] { 85, 15 });
        splitter.SASH_WIDTH = 3;

        doSetInput();
    }

    /**
     * Initialize the listeners for the property viewer.
     */
    protected void initListeners()
    {
        // Set the activation listener on the tree viewer
        fViewer.addActivationListener(new ICellEditorActivationListener()
        {
            @Override
            public void cellEditorActivated(CellEditor cellEditor)
            {
                if (cellEditor instanceof TextCellEditor)
                {
                    TextCellEditor editor = (TextCellEditor) cellEditor;
                    Control control = editor.getControl();

                    if ((control instanceof Text)
                            && fProvider instanceof IPropertyViewerInputProvider2)
                    {
                        ((IPropertyViewerInputProvider2) fProvider)
                                .createSymbolCompletionProvider((Text) control);
                    }
                }
            }

            @Override
            public void cellEditorDeactivated(CellEditor cellEditor)
            {
            }
        });

        // Set the listener on the viewer
        fViewer.addNodePropertyListener(new IPropertyNodeListener()
        {
            @Override
            public void collapsed(IPropertyDescriptor2 descriptor)
            {
                Object id = descriptor.getId();
                updateNodeExpansionCache(id, false);
            }

            @Override
            public void expanded(IPropertyDescriptor2 descriptor)
            {
                Object id = descriptor.getId();
                updateNodeExpansionCache(id, true);
            }
        });

        // Listens for selection changed events
        fViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                setDescPanelText(event.getSelection());

                if (fEditButton != null)
                {
                    ISelection selection = event.getSelection();
                    fEditButton.setEnabled(isSelectionEditable(selection));
                }
            }
        });

        fViewer.getControl().addTraverseListener(new TraverseListener()
        {
            public void keyTraversed(TraverseEvent e)
            {
                if (e.stateMask != SWT.NONE)
                {
                    return;
                }

                switch (e.detail)
                {
                    case SWT.TRAVERSE_ESCAPE:
                        if (fViewer.getActiveCellEditor() != null)
                        {
                            e.doit = false;
                        }
                        break;

                    case SWT.TRAVERSE_RETURN:
                        e.doit = true;
                        break;

                    case SWT.TRAVERSE_TAB_PREVIOUS:
                    case SWT.TRAVERSE_TAB_NEXT:
                    case SWT.TRAVERSE_ARROW_PREVIOUS:
                    case SWT.TRAVERSE_ARROW_NEXT:
                        fViewer.deactivateCellEditor();
                        break;
                }
            }
        });

        fViewer.getControl().addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
                if ((e.character == '\u0000') && (e.keyCode == SWT.F2))
                {
                    TreeItem[] selection = ((Tree) fViewer.getControl()).getSelection();

                    if (selection.length > 0)
                    {
                        fViewer.activateCellEditor(selection[0]);
                    }
                }
            }

            public void keyReleased(KeyEvent e)
            {
            }
        });
    }

    private boolean isSelectionEditable(ISelection selection)
    {
        if (selection instanceof StructuredSelection)
        {
            Object element = ((StructuredSelection) selection).getFirstElement();

            if (element instanceof PropertySheetEntry)
            {
                IPropertyDescriptor descriptor = ((PropertySheetEntry) element).getDescriptor();

                if (descriptor instanceof IEditablePropertyDescriptor)
                {
                    return ((IEditablePropertyDescriptor) descriptor).isEditable();
                }
            }
        }

        return false;
    }

    /**
     * Sets input for the property page. The input should be a PropertyContainer object.
     */
    protected void doSetInput()
    {
        fViewer.setInput(new Object[] { getInput() });

        Tree tree = (Tree) fViewer.getControl();

        if (tree.getItemCount() > 0)
        {
            tree.setSelection(tree.getItem(0));

            // Update the description panel
            setDescPanelText(fViewer.getSelection());
        }
    }

    /**
     * Traverses through the provider's properties and sets them into the property page
     * 
     * @return PropertyContainer container for the properties
     */
    protected PropertyContainer getInput()
    {
        // Retrieves the root property of all the properties
        //
        Property root = fProvider.getRoot();

        // If we get a null object, just returns null.
        //
        if (root == null)
        {
            return null;
        }

        PropertyContainer container = new PropertyContainer();
        Property[] properties = root.getChildren();

        for (int i = 0, length = properties.length; i < length; i++)
        {
            // set the initial property
            Property property = properties[i];
            PropertyDescriptorInfo info = null;

            if (this.hasChildren(property))
            {
                // add a composite property to the container
                info = traverseSubProperties(property);
            }
            else
            {
                info = createDescriptorInfo(property, null);
            }

            PropertyDescriptor desc = info.getDescriptor();

            // Set the property to be expanded by default
            if (desc instanceof IExpandablePropertyDescriptor)
            {
                ((IExpandablePropertyDescriptor) desc).setExpanded(true);
            }

            container.addDescriptorInfo(info);
        }

        return container;
    }

    /**
     * Sets the panel text according to the selected property
     * 
     * @param sel The currently selected property.
     */
    void setDescPanelText(ISelection sel)
    {
        if (sel instanceof IStructuredSelection)
        {
            // Retrieves the first item of the selection
            Object element = ((IStructuredSelection) sel).getFirstElement();

            // If the object is a PropertySheetEntry, update the description panel accordingly
            //
            if (element instanceof PropertySheetEntry)
            {
                String description = ((PropertySheetEntry) element).getDescription();
                fDescPanel.setText(description);
            }
            // Else just make the description panel empty
            //
            else
            {
                fDescPanel.setText(" ");
            }
        }
    }

    /**
     * Iterate through the subproperties of the defined property recursively.
     * 
     * @param parent the parent property
     * @return PropertyDescriptorInfo the descriptor info for the property
     */
    protected PropertyDescriptorInfo traverseSubProperties(Property parent)
    {
        // A long property shown in hex keeps the hex format in its container
        //
        boolean isHex = false;

        if (parent instanceof LongProperty)
        {
            isHex = ((LongProperty) parent).getDisplayFormat() == LongProperty.DisplayFormat.HEX;
        }

        // If this is a composite property, creates a container for its subproperties.
        //
        PropertyContainer container = new PropertyContainer(parent.getValue(), isHex);
        Property[] children = parent.getChildren();

        for (int i = 0; i < children.length; i++)
        {
            PropertyDescriptorInfo info = null;

            if (this.hasChildren(children[i]))
            {
                info = traverseSubProperties(children[i]);
                container.addDescriptorInfo(info);
            }
            else
            {
                info = createDescriptorInfo(children[i], null);
                container.addDescriptorInfo(info);
            }

            String name = children[i].getParentName() + "." + children[i].getName();

            if (name.equals(fPropertyInAction))
            {
                PropertyDescriptor descriptor = info.getDescriptor();

                if (descriptor instanceof IExpandablePropertyDescriptor)
                {
                    ((IExpandablePropertyDescriptor) descriptor).setExpanded(true);
                    updateNodeExpansionCache(children[i], true);
                }
            }
        }

        return createDescriptorInfo(parent, container);
    }

    /**
     * Stores the paths of the top visible item and of the selected item of the property tree.
     */
    protected void storePropertyViewTopNodeIndex()
    {
        Tree tree = ((Tree) fViewer.getControl());
        TreeItem item = tree.getTopItem();
        fViewTopItemPath = item.getText();
        item = item.getParentItem();

        while (item != null)
        {
            fViewTopItemPath = item.getText() + "." + fViewTopItemPath;
            item = item.getParentItem();
        }

        TreeItem[] selection = tree.getSelection();

        if (selection.length > 0)
        {
            fViewSelectedItemPath = selection[0].getText();
            item = selection[0].getParentItem();

            while (item != null)
            {
                fViewSelectedItemPath = item.getText() + "." + fViewSelectedItemPath;
                item = item.getParentItem();
            }
        }
    }

    /**
     * Restores the top view node index stored with a call to the
     * storePropertyViewTopNodeIndex method.
     * 
     * @param items the items on the level, or null for the top level of the tree
     * @param topItem true if we're changing top item, else false for current selection
     * @param path the item path to restore
     */
    protected void restorePropertyViewTopNodeIndex(TreeItem[] items, boolean topItem, String path)
    {
        if (items == null)
        {
            Tree tree = (Tree) fViewer.getControl();
            items = tree.getItems();
        }

        for (int i = 0; i < items.length; i++)
        {
            String text = items[i].getText();

            if (text.equals(path))
            {
                if (topItem)
                {
                    ((Tree) fViewer.getControl()).setTopItem(items[i]);
                }
                else
                {
                    ((Tree) fViewer.getControl()).setSelection(items[i]);
                    setDescPanelText(new StructuredSelection(items[i].getData()));

                    if (fEditButton != null)
                    {
                        ISelection selection = fViewer.getSelection();
                        fEditButton.setEnabled(isSelectionEditable(selection));
                    }
                }

                return;
            }

            if ((path != null))
            {
                if (path.startsWith(text + "."))
                {
                    path = path.substring(text.length() + 1);
                    TreeItem[] children = items[i].getItems();

                    if (children == null)
                    {
                        return;
                    }

                    restorePropertyViewTopNodeIndex(children, topItem, path);
                }
            }
        }
    }

    /**
     * Update property expansion state cache
     * 
     * @param id the ID of the property
     * @param value true if the node is expanded, else false
     */
    protected void updateNodeExpansionCache(Object id, Boolean value)
    {
        if (id instanceof Property)
        {
            String name = ((Property) id).getName();
            String parentName = ((Property) id).getParentName();

            String cache = parentName + "." + name;
            fExpandedNodes.put(cache, value);
        }
    }

    /**
     * Returns true if the node is expanded, else false
     * 
     * @param id the ID of the property
     * @return true if the node is expanded, else false
     */
    protected boolean isNodeExpanded(Object id)
    {
        if (id instanceof Property)
        {
            String name = ((Property) id).getName();
            String parentName = ((Property) id).getParentName();

            String cache = parentName + "." + name;
            Boolean value = fExpandedNodes.get(cache);

            if (value != null)
            {
                return value;
            }
        }

        return false;
    }

    /**
     * Create the desired property descriptor info object.
     * 
     * @param property the property being represented.
     * @param container the container property for the property
     * @return PropertyDescriptorInfo the descriptor info for the property
     */
    protected PropertyDescriptorInfo createDescriptorInfo(Property property,
            PropertyContainer container)
    {
        PropertyDescriptorInfo info = null;

        if (property instanceof StringProperty)
        {
            StringProperty prop = (StringProperty) property;
            String[] validValues = prop.getValidValues();

            if (validValues.length == 0)
            {
                info = createTextDescInfo(prop, prop.getName(), prop.getDescription(),
                        (container == null) ? prop.getValue() : container, prop.getEditable(), prop
                                .getDisabled());
            }
            else
            {
                String defaultValue = "";

                // An integer value is an index into the valid values
                //
                if (prop.getValue() instanceof Integer)
                {
                    defaultValue = validValues[((Integer) prop.getValue()).intValue()];
                }
                else
                {
                    defaultValue = (String) prop.getValue();
                }

                info = createComboBoxDescInfo(prop, prop.getName(), prop.getDescription(),
                        validValues, (container == null) ? Integer
                                .valueOf(getDefaultSelection(validValues, defaultValue)) : container,
                        prop.getEditable(), prop.getDisabled());
            }
        }
        else if (property instanceof BooleanProperty)
        {
            BooleanProperty prop = (BooleanProperty) property;
            info = createCheckboxDescInfo(prop, prop.getName(), prop.getDescription(),
                    (container == null) ? prop.getValue() : container, prop.getEditable(), prop
                            .getDisabled());
        }
        else if (property instanceof LongProperty)
        {
            LongProperty prop = (LongProperty) property;
            Long[] validValues = prop.getValidValues();

            LongProperty.DisplayFormat format = prop.getDisplayFormat();
            String[] validValuesStr = new String[validValues.length];

            for (int i = 0; i < validValues.length; i++)
            {
                if (format == LongProperty.DisplayFormat.HEX)
                {
                    validValuesStr[i] = "0x" + Long.toHexString(validValues[i].longValue());
                }
                else
                {
                    validValuesStr[i] = Long.toString(validValues[i].longValue());
                }
            }

            String value = Long.toString(((Long) prop.getValue()).longValue());

            if (format == LongProperty.DisplayFormat.HEX)
            {
                value = "0x" + Long.toHexString(((Long) prop.getValue()).longValue());
            }

            if (validValues.length == 0)
            {
                if (prop.getValue() instanceof Long)
                {
                    info = createTextDescInfo(prop, prop.getName(), prop.getDescription(),
                            (container == null) ? value : container, prop.getEditable(), prop
                                    .getDisabled());
                }
            }
            else
            {
                info = createComboBoxDescInfo(prop, prop.getName(), prop.getDescription(),
                        validValuesStr, (container == null) ? Integer
                                .valueOf(getDefaultSelection(validValuesStr, value)) : container,
                        prop.getEditable(), prop.getDisabled());
            }
        }
        else if (property instanceof FileProperty)
        {
            FileProperty prop = (FileProperty) property;
            String[] wildcards = prop.getWildcards();
            String[] filterName = new String[wildcards.length];
            String[] filterExtension = new String[wildcards.length];
            int sep;

            // Each wildcard has the form "name|extension"
            for (int i = 0; i < wildcards.length; i++)
            {
                sep = wildcards[i].indexOf("|");
                filterName[i] = wildcards[i].substring(0, sep);
                filterExtension[i] = wildcards[i].substring(sep + 1);
            }

            info = createFileBrowseDescInfo(prop, prop.getName(), prop.getDescription(),
                    (container == null) ? prop.getValue() : container, filterName, filterExtension,
                    prop.getEditable(), prop.getDisabled());
        }
        else
        {
            Property prop = property;
            info = createTextDescInfo(prop, prop.getName(), prop.getDescription(),
                    (container == null) ? null : container, prop.getEditable(), prop.getDisabled());
        }

        return info;
    }

    /**
     * Creates a ComboBox type property descriptor info.
     * 
     * @param ID the descriptor property ID
     * @param name the name of the descriptor
     * @param description the description of the descriptor
     * @param values the valid values of the descriptor
     * @param defaultValue the default value of the descriptor
     * @return PropertyDescriptorInfo the descriptor info for the property
     */
    protected PropertyDescriptorInfo createComboBoxDescInfo(Object ID, String name,
            String description, String[] values, Object defaultValue, boolean editable,
            boolean disabled)
    {
        // Create property descriptor
        ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(ID, name, values);
        descriptor.setDescription(description);
        descriptor.setEditable(editable);
        descriptor.setDisabled(disabled);
        descriptor.setPropertyChangeListener(this);
        descriptor.setExpanded(isNodeExpanded(ID));

        // Create a PropertyDescriptorInfo object and return it.
        //
        PropertyDescriptorInfo info = new PropertyDescriptorInfo(descriptor, defaultValue);

        return info;
    }

    /**
     * Creates a CheckBox type property descriptor info object
     * 
     * @param ID the ID of the descriptor
     * @param name the name of the descriptor
     * @param description the description of the descriptor
     * @param defaultValue the default value of the descriptor
     * @return PropertyDescriptorInfo the descriptor info for the property
     */
    protected PropertyDescriptorInfo createCheckboxDescInfo(Object ID, String name,
            String description, Object defaultValue, boolean editable, boolean disabled)
    {
        CheckBoxPropertyDescriptor descriptor = new CheckBoxPropertyDescriptor(ID, name);
        descriptor.setDescription(description);
        descriptor.setEditable(editable);
        descriptor.setDisabled(disabled);
        descriptor.setExpanded(isNodeExpanded(ID));
        descriptor.setPropertyChangeListener(this);

        return new PropertyDescriptorInfo(descriptor, defaultValue);
    }

    /**
     * Creates a filebrowse type property descriptor info.
     * 
     * @param ID the ID of the property
     * @param name the name of the property
     * @param description the description of the property
     * @param defaultValue the default value of the property
     * @param filterName the filter name to use when browsing for files
     * @param filterExtension the file extension to use when browsing for files
     * @return PropertyDescriptorInfo the descriptor info for the property
     */
    protected PropertyDescriptorInfo createFileBrowseDescInfo(Object ID, String name,
            String description, Object defaultValue, String[] filterName, String[] filterExtension,
            boolean editable, boolean disabled)
    {
        FileBrowsePropertyDescriptor descriptor = new FileBrowsePropertyDescriptor(ID, name);
        descriptor.setDescription(description);
        descriptor.setEditable(editable);
        descriptor.setDisabled(disabled);
        descriptor.setExpanded(isNodeExpanded(ID));
        descriptor.setFilterName(filterName);
        descriptor.setFilterExtension(filterExtension);
        descriptor.setPropertyChangeListener(this);

        return new PropertyDescriptorInfo(descriptor, defaultValue);
    }

    /**
     * Creates a text type property descriptor info object.
     * 
     * @param ID the property ID
     * @param name the name of the property
     * @param description the description of the property
     * @param defaultValue the default value of the property
     * @return PropertyDescriptorInfo the descriptor info for the property
     */
    protected PropertyDescriptorInfo createTextDescInfo(Object ID, String name,
            String description, Object defaultValue, boolean editable, boolean disabled)
    {
        // Create property descriptor
        TextPropertyDescriptor descriptor = new TextPropertyDescriptor(ID, name);
        descriptor.setDescription(description);
        descriptor.setEditable(editable);
        descriptor.setDisabled(disabled);
        descriptor.setExpanded(isNodeExpanded(ID));
        descriptor.setPropertyChangeListener(this);

        return new PropertyDescriptorInfo(descriptor, defaultValue);
    }

    /**
     * Obtains the default selection of a combo box.
     * 
     * @param values the selection values of the combo box
     * @param value the current selection
     * @return int The index of the value string in the selection array.
     */
    protected int getDefaultSelection(String[] values, String value)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (value.compareToIgnoreCase(values[i]) == 0)
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns true if the property has children.
     * 
     * @param property the property to be checked
     * @return true if the property has children
     */
    protected boolean hasChildren(Property property)
    {
        if (property.getChildren().length != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Notification that a property value is about to change; nothing to do here.
     */
    @Override
    public void propertyChanging(Object id, Object value)
    {
    }

    /**
     * Notification that the value of the editor has changed
     */
    @Override
    public void propertyChanged(Object id, Object value)
    {
        // Stores the current top view node index.
        //
        storePropertyViewTopNodeIndex();

        // Sets the property value
        //
        fPropertyInAction = ((Property) id).getParentName() + "." + ((Property) id).getName();
        ((Property) id).setValue(value);
        fProvider.propertyChanged((Property) id, value);

        // Rebuild the pages with new property info
        //
        doSetInput();
        fPropertyInAction = null;

        // Restore the top view node index.
        //
        restorePropertyViewTopNodeIndex(null, true, fViewTopItemPath);
        restorePropertyViewTopNodeIndex(null, false, fViewSelectedItemPath);
    }
}
