package com.ti.ccstudio.system.setup.ui.editors;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupEditor.AbstractProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.DropListProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.IChangedListener;
import com.ti.ccstudio.system.setup.SystemSetupEditor.InfoBoxProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.NumberProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.TextProperty;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.dialogs.AddComPortDialog;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.ui.forms.CCSFormsMessages;
import com.ti.ccstudio.ui.forms.editors.AbstractFormEditor;
import com.ti.ccstudio.ui.forms.editors.AbstractSashFormPage;
import com.ti.ccstudio.ui.forms.parts.AbstractPropertyField;
import com.ti.ccstudio.ui.forms.parts.CheckBoxPropertyField;
import com.ti.ccstudio.ui.forms.parts.ChoicePropertyField;
import com.ti.ccstudio.ui.forms.parts.IStringPropertyDataProvider;
import com.ti.ccstudio.ui.forms.parts.NumericPropertyField;
import com.ti.ccstudio.ui.forms.parts.TextPropertyField;
import com.ti.ccstudio.ui.target.config.TargetConfigUtils;

import gnu.io.CommPortIdentifier;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 *  The main page for System Setup
 *
 */
public class SystemSetupOverview extends AbstractSashFormPage {

    /**
     * Name given to the COM port components that get added
     */
    private static final String COM_PORT = "ComPort";

    /**
     * Placeholder in a search pattern that gets replaced by the name of a serial port (COM1, etc)
     */
    static final String PORT_NAME = "_PORT_NAME_";

    /**
     * Regular expression suffix that matches the port name in parentheses somewhere in the string
     */
    static final String PORT_NAME_SUFFIX = ".*\\Q(\\E" + PORT_NAME + "\\Q)\\E" + ".*";

    SetupPropertyListDetails generalSetupSection = null;

    /**
     * Page id
     */
    public final static String PAGE_ID = "SystemSetupOverview";

    /**
     * the COM Port table
     */
    private TableViewer comPortTableViewer; // the main table to display the com port

    /**
     * the communication combo box
     */
    private Combo communicationCombobox;

    /**
     * Test connection button
     */
    private Button testConnectionButton;

    /**
     * Save button
     */
    private Button saveButton;

    /**
     * Composite to hold all communication parts
     */
    private Composite communicationPartsComposite; // the com port table and buttons

    /**
     * Composite to hold all property fields of a com port
     */
    private Composite comPortPropertiesComposite;

    /**
     * communication properties screen status - used when there is no board or device present
     * and user has not made a selection of connection
     */
    private String boardOrDeviceForCommunicationProp = "";

    private String connectionForCommunicationProp = "";

    /**
     * the current cpu selected on the table
     */
    private Object currentCpu;

    /**
     * the current communication template selected
     */
    private String currentCommunicationTemplate = null;

    /**
     * the property data provider to handle property changes
     */
    private PropertyDataProvider propertyDataProvider;

    /**
     * The focus listener for handling widget focus events
     */
    PropertyFieldFocusListener focusListener;

    private SetupPropertyListDetails advancedSetupSection;

    /**
     * the fields that displays the communication settings
     */
    private ArrayList<AbstractPropertyField> communicationFields = new ArrayList<AbstractPropertyField>();

    /**
     * tracks the current connection and board or device selection
     */
    private String currentConnection;
    private String currentBoardOrDevice;

    /**
     * Flag to ignore refresh updates
     */
    protected boolean doNotRefresh = false;

    /**
     * Global list of cpu of device being used in communication
     */
    private ArrayList<Object> cpuList;

    /**
     * Content provider for the COM port table.
     */
    class ViewContentProvider implements IStructuredContentProvider {

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public Object[] getElements(Object parent) {
            // The input is always the ArrayList of cpu nodes set on the viewer.
            return ((ArrayList) parent).toArray();
        }
    }

    /**
     * Label provider for the COM port table.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * Get the image representation, falling back to the plugin icon of the same name.
         */
        @Override
        public Image getImage(Object element) {
            String iconName = getModel().getIconNameToDisplay(element);
            Image image = TargetConfigUtils.getImage(TargetConfigUtils.getTypeFromDBDescription(iconName));
            if (image != null) {
                return image;
            } else {
                // When no target image exists for the icon name, a plugin icon of the same name
                // under icons/obj16 is used.
                return SystemSetupUIPlugin.getImage("icons/obj16/" + iconName + ".gif");
            }
        }

        /**
         * Get the textual representation
         */
        @Override
        public String getText(Object element) {
            return getModel().getTextToDisplay(element);
        }

        /**
         * Get the Image for the table column
         */
        @Override
        public Image getColumnImage(Object arg0, int arg1) {
            return getImage(arg0);
        }

        /**
         * Get the Text for the table column
         */
        @Override
        public String getColumnText(Object arg0, int arg1) {
            return getText(arg0);
        }
    }

    /**
     * @param editor the editor
     */
    public SystemSetupOverview(AbstractFormEditor editor) {
        super(editor, PAGE_ID, SystemSetupUIMessages.SystemSetupUIPlugin_OverviewSetupPage_tabName);
        // Created in the constructor so that property values can be read before the parts exist.
        propertyDataProvider = new PropertyDataProvider(this.getModel(), (MultiPageXMLEditor) editor);
    }

    /**
     *  Public method used to create this pages controls
     */
    @Override
    protected void createParts(final IManagedForm managedForm, final Composite parent) {

        SystemSetupEditor systemSetup = getModel();

        // Create the widgets for the setup part
        generalSetupSection = new SetupPropertyListDetails(SystemSetupUIMessages.SystemSetupUIPlugin_GeneralSetupSection_title,
                SystemSetupUIMessages.SystemSetupUIPlugin_GeneralSetupSection_description, (MultiPageXMLEditor) getEditor());
        managedForm.addPart(generalSetupSection);
        ArrayList<AbstractProperty> basicSetupProps = systemSetup.getBasicProperties();
        generalSetupSection.createPropertyFields(basicSetupProps);
        generalSetupSection.createContents(parent);
        generalSetupSection.update();

        advancedSetupSection = new SetupPropertyListDetails(SystemSetupUIMessages.SystemSetupUIPlugin_AdvancedSetupSection_title,
                SystemSetupUIMessages.SystemSetupUIPlugin_AdvancedSetupSection_description, (MultiPageXMLEditor) getEditor());
        managedForm.addPart(advancedSetupSection);
        ArrayList<AbstractProperty> advancedSetupProps = new ArrayList<AbstractProperty>(1);
        advancedSetupProps.add(new InfoBoxProperty(null, MessageFormat.format(
                SystemSetupUIMessages.SystemSetupUIPlugin_AdvancedSetupInfo_text, "SystemSetupPage")));
        advancedSetupSection.createPropertyFields(advancedSetupProps);
        advancedSetupSection.addSection(SystemSetupUIMessages.SystemSetupUIPlugin_SaveConfigurationSection_title, null);
        advancedSetupSection.addSection(SystemSetupUIMessages.SystemSetupUIPlugin_TestConnectionSection_title,
                SystemSetupUIMessages.SystemSetupUIPlugin_TestConnectionSection_description);
        advancedSetupSection.addSection(SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_title, null);
        advancedSetupSection.createContents(parent);

        // save the system setup file
        Composite client = advancedSetupSection.getSectionClient(1);
        // Saving stays disabled until the editor reports unsaved changes.
        saveButton = this.getManagedForm().getToolkit().createButton(client, CCSFormsMessages.CCSFormsPlugin_EditorActions_save, SWT.PUSH);
        saveButton.setEnabled(false);
        saveButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                getEditor().doSave(new NullProgressMonitor());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                getEditor().doSave(new NullProgressMonitor());
            }

        });

        // test connection
        client = advancedSetupSection.getSectionClient(2);
        testConnectionButton = this.getManagedForm().getToolkit()
                .createButton(client, SystemSetupUIMessages.SystemSetupUIPlugin_OverviewSetupPage_testConnectionButton, SWT.PUSH);
        testConnectionButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                ((MultiPageXMLEditor) getEditor()).handleTestConnection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
        testConnectionButton.setEnabled(((MultiPageXMLEditor) getEditor()).isTestConnectionAllowed());

        // communication fields
        Composite communicationClient = advancedSetupSection.getSectionClient(3);
        TableWrapLayout communicationClientLayout = new TableWrapLayout();
        communicationClientLayout.numColumns = 1;
        communicationClient.setLayout(communicationClientLayout);
        // Composite must have one or more columns
        Composite communicationComposite = this.getManagedForm().getToolkit().createComposite(communicationClient);
        TableWrapLayout communicationCompositeLayout = new TableWrapLayout();
        communicationCompositeLayout.leftMargin = 0;
        communicationCompositeLayout.horizontalSpacing = 22;
        communicationCompositeLayout.numColumns = 1;
        communicationComposite.setLayout(communicationCompositeLayout);

        communicationCombobox = new Combo(communicationComposite, SWT.NONE);

        communicationPartsComposite = this.getManagedForm().getToolkit().createComposite(communicationClient);
        TableWrapLayout communicationPartsLayout = new TableWrapLayout();
        communicationPartsLayout.leftMargin = 0;
        communicationPartsLayout.verticalSpacing = 10;
        communicationPartsLayout.numColumns = 3;
        communicationPartsComposite.setLayout(communicationPartsLayout);
        communicationPartsComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

        communicationCombobox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                handleSelectionChanged();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                handleSelectionChanged();
            }

            private void handleSelectionChanged() {

                String newSelection = communicationCombobox.getText();
                // Reselecting the same template does nothing, so the table and its selection are
                // not rebuilt.
                if ((currentCommunicationTemplate != null) && currentCommunicationTemplate.equals(newSelection)) {
                    return;
                }
                currentCommunicationTemplate = newSelection;

                for (Control control : communicationPartsComposite.getChildren()) {
                    control.dispose();
                }

                // The parts are rebuilt only when the selection differs from the UART entry text.
                if (!currentCommunicationTemplate.equals(SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_UartCommunication)) {
                    createUartCommunicationParts(communicationPartsComposite);
                    getModel().getBasicProperties();
                    setCurrentConfiguration();
                    updateComPortListAndProperties(currentConnection, currentBoardOrDevice);
                    getManagedForm().getForm().reflow(false);
                }
            }

        });
        // set the initial parts of GUI
        createUartCommunicationParts(communicationPartsComposite);
        setCurrentConfiguration();
        updateComPortListAndProperties(currentConnection, currentBoardOrDevice);

        // Set after the first build so that selecting the UART entry later does not rebuild the
        // parts.
        currentCommunicationTemplate = SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_UartCommunication;
    }

    private void setCurrentConfiguration() {

        // Get the current device and board to findout what cpus exist
        ArrayList<AbstractProperty> basicSetupProps = getModel().getBasicProperties();
        // Both values keep their previous content when fewer than two basic properties exist.
        if (basicSetupProps.size() >= 2) {
            currentConnection = propertyDataProvider.getValue(basicSetupProps.get(0));
            currentBoardOrDevice = propertyDataProvider.getValue(basicSetupProps.get(1));
        }

    }

    /**
     * Create the parts of the UART communication
     */
    private void createUartCommunicationParts(Composite parent) {

        // the info
        Label cpuInfoLabel = this.getManagedForm().getToolkit().createLabel(parent,
                SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_comPortTableInfo);
        TableWrapData cpuInfoLabelLayoutData = new TableWrapData();
        cpuInfoLabelLayoutData.colspan = 3;
        cpuInfoLabel.setLayoutData(cpuInfoLabelLayoutData);

        // the COM Ports table consists of a single column
        int style = SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
        Table comPortTable = new Table(parent, style);
        TableColumn column = new TableColumn(comPortTable, SWT.CENTER, 0);
        GC gc = new GC(comPortTable);
        gc.setFont(comPortTable.getFont());
        // The width of 'F' serves as a character width, so 32 of them give room for the full port
        // text.
        int characterWidth = gc.getAdvanceWidth('F');
        gc.dispose();
        column.setWidth(32 * characterWidth); // set initial width to show full text
        TableWrapData tableWrapData = new TableWrapData();
        // The table height shows three rows regardless of how many ports exist.
        tableWrapData.heightHint = 3 * comPortTable.getItemHeight(); // show three rows
        comPortTable.setLayoutData(tableWrapData);

        comPortTableViewer = new TableViewer(comPortTable);
        comPortTableViewer.setContentProvider(new ViewContentProvider());
        comPortTableViewer.setLabelProvider(new ViewLabelProvider());

        // the action for the COM port table
        Composite comPortActionsComposite = this.getManagedForm().getToolkit().createComposite(parent);
        TableWrapLayout comPortActionsLayout = new TableWrapLayout();
        comPortActionsLayout.numColumns = 1;
        comPortActionsLayout.topMargin = 0;
        comPortActionsLayout.bottomMargin = 0;
        comPortActionsComposite.setLayout(comPortActionsLayout);

        Button comPortAddAction = this.getManagedForm().getToolkit().createButton(comPortActionsComposite,
                SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_addAction, SWT.PUSH);

        comPortDeleteAction = this.getManagedForm().getToolkit().createButton(comPortActionsComposite,
                SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_deleteAction, SWT.PUSH);
        // nothing is selected yet
        comPortDeleteAction.setEnabled(false);

        // Section for the com port properties
        comPortPropertiesComposite = this.getManagedForm().getToolkit().createComposite(parent, SWT.NONE);
        TableWrapLayout comPortPropertiesLayout = new TableWrapLayout();
        comPortPropertiesLayout.numColumns = 2;
        comPortPropertiesComposite.setLayout(comPortPropertiesLayout);
        comPortPropertiesComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

        comPortAddAction.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

        comPortAddAction.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                handleAdd();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                handleAdd();
            }

            private void handleAdd() {
                int isaIndex = 0;

                SystemSetupEditor systemSetup = getModel();
                ArrayList<String> isaList = new ArrayList<String>();

                for (Object cpu : cpuList) {
                    String isa = systemSetup.getAttributeString(cpu, "isa");
                    if ((!isaList.contains(isa))) {
                        isaList.add(isa);
                    }
                }

                // With several distinct isas the user picks one; a cancelled dialog gives -1 and
                // nothing is added. A single isa is used without asking.
                if (isaList.size() > 1) {
                    AddComPortDialog dialog = new AddComPortDialog(parent.getShell(),
                            MessageFormat.format(
                                    SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_addPortDialog_title,
                                    communicationCombobox.getText()),
                            isaList.toArray(new String[isaList.size()]));
                    if (dialog.open() == Window.OK) {
                        isaIndex = dialog.getSelectionIndex();
                    } else {
                        isaIndex = -1;
                    }
                }

                // Nothing is added when no cpu qualifies.
                if ((!isaList.isEmpty()) && (isaIndex >= 0)) {

                    Object connection = getConnectionNodes("UARTConnection");
                    String isa = isaList.get(isaIndex);

                    // The UART connection is created on first use; refreshes are held off while it
                    // is added and the node is looked up again afterwards.
                    if (connection == null) {
                        doNotRefresh = true;
                        addConnection(isa, "UARTConnection");
                        doNotRefresh = false;
                        connection = getConnectionNodes("UARTConnection");
                    }
                    addComPort(connection, isa);
                    updateComPortListAndProperties(currentConnection, currentBoardOrDevice);
                }
            }
        });

        comPortDeleteAction.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                handleDelete();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                handleDelete();
            }

            private void handleDelete() {

                Object nodeToRemove = null;
                Object connection = getConnectionNodes("UARTConnection");
                SystemSetupEditor systemSetup = getModel();
                int selectIndex = comPortTable.getSelectionIndex();

                if (connection != null) {
                    ArrayList<Object> cpus = getChildrenNodes(connection, "cpu");

                    // When the only cpu is removed and the main connection is not UART, the whole
                    // UART connection is deleted instead.
                    if ((cpus.size() == 1) && (!systemSetup.getConnection().connectionType.equals("UARTConnection"))) {
                        nodeToRemove = connection; // delete the entire connection, if the last cpu is being deleted
                    } else if (selectIndex < cpus.size()) {
                        nodeToRemove = currentCpu; // or just delete the one selected
                    }

                    if (nodeToRemove != null) {
                        systemSetup.delete(nodeToRemove, false);
                        ((MultiPageXMLEditor) getEditor()).saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_undoChange);
                        comPortDeleteAction.setEnabled(false);
                        currentCpu = null;
                        updateComPortListAndProperties(currentConnection, currentBoardOrDevice);
                    }
                }
            }
        });

        comPortTable.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                handleCpuSelection(event);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                handleCpuSelection(event);
            }

            private void handleCpuSelection(SelectionEvent event) {
                // The delete button follows whether the model allows deleting this cpu.
                currentCpu = event.item.getData();
                comPortDeleteAction.setEnabled(getModel().canDelete(currentCpu));

                // Update property list box
                updateComProperties(currentCpu);
            }
        });

    }

    private Button comPortDeleteAction;

    /**
     * Create the contents of the form
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        super.createFormContent(managedForm);
        ScrolledForm form = managedForm.getForm();
        form.setText(SystemSetupUIMessages.SystemSetupUIPlugin_OverviewSetupPage_title);

        getModel().addChangedListener(new IChangedListener() {

            @Override
            public void changedEvent(Object node, boolean refreshChildren) {

                // Don't do a lengthy refresh if we are on the overview page (i.e. a simple node change)
                if ((generalSetupSection.editor.getActivePageInstance() != SystemSetupOverview.this) || (node == null)) {
                    refresh();
                }
            }

            @Override
            public void expandEvent(Object node, boolean expandAllChildren) {
            }
        });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(form.getContent(), "com.ti.ccstudio.system.setup.ui.systemSetupEditor_help");

    }

    /**
     * Refresh the contents of the form when a change to the model (SystemSetupEditor) has occurred.
     */
    @Override
    public void refresh() {
        currentConnection = "";
        currentBoardOrDevice = "";

        SystemSetupEditor systemSetup = getModel();
        if (generalSetupSection != null) { // check if section have been created

            ArrayList<AbstractProperty> generalSetupProps = systemSetup.getBasicProperties();
            // The first two basic properties are taken as the connection and the board or device;
            // with fewer, both stay empty.
            if (generalSetupProps.size() >= 2) {
                currentConnection = propertyDataProvider.getValue(generalSetupProps.get(0));
                currentBoardOrDevice = propertyDataProvider.getValue(generalSetupProps.get(1));
            }
            // Rebuilding the general fields is only done when another page is active, since
            // editing on this page keeps them current.
            if (generalSetupSection.editor.getActivePageInstance() != this) { // only do a lengthy refresh if we are not on the
                // overview page
                generalSetupSection.refreshPropertyFields(generalSetupProps);
                generalSetupSection.refreshClient();
                generalSetupSection.update();
                generalSetupSection.getManagedForm().getForm().reflow(true);
            } else {
                generalSetupSection.update();
            }

            updateComPortListAndProperties(currentConnection, currentBoardOrDevice);
        }
    }

    /**
     * Collects the cpus below the given node that have a UART driver and are not bypassed.
     *
     * @param node the node to search
     * @return the matching cpu nodes
     */
    private ArrayList<Object> getCpusWithComPortProperties(Object node) {

        // Get all the cpu nodes for this subtree
        ArrayList<Object> cpuList = getChildrenNodes(node, "cpu");
        ArrayList<Object> filteredCpuList = new ArrayList<Object>();

        // Find out which of these cpus have a COM port driver
        SystemSetupEditor systemSetup = getModel();

        for (Object child : cpuList) {
            String isa = systemSetup.getAttributeString(child, "isa");
            // Only cpus whose isa has a UART driver can get a COM port.
            if (systemSetup.isDriverAvailable("UARTConnection", isa)) { // the cpu connection is UART

                ArrayList<AbstractProperty> properties = systemSetup.getProperties(child);
                boolean bypass = false;
                for (AbstractProperty prop : properties) {
                    // A cpu whose "bypass" property is "Yes" is excluded even when it has a UART
                    // driver.
                    if ((prop.description.compareToIgnoreCase("bypass") == 0)) {
                        // is bypass set to Yes?
                        if (systemSetup.getProperty(prop.id).toString().compareTo("Yes") == 0) {
                            bypass = true;
                            break;
                        }

                    }
                }

                if (!bypass) {
                    filteredCpuList.add(child);
                }

            }
        }

        return filteredCpuList;
    }

    /**
     * update the parts that display the communication related properties and the COM Port table of this editor page
     *
     * @param connection Identifier of the connection
     * @param boardOrDevice Identifier of the board or the device
     */
    private void updateComPortListAndProperties(String connection, String boardOrDevice) {

        // Don't refresh if asked not to
        if (doNotRefresh) {
            return;
        }

        // Create the global cpu list and initialize to empty list
        cpuList = new ArrayList<Object>();

        SystemSetupEditor systemSetup = getModel();

        // Without both a connection and a board or device there is nothing to communicate with, so
        // the section is hidden and all remembered state is reset.
        if ((connection == null) || connection.isEmpty() || (boardOrDevice == null) || boardOrDevice.isEmpty()) {
            disableCommunicationSection();
            communicationFields.clear();
            connectionForCommunicationProp = "";
            boardOrDeviceForCommunicationProp = "";
            currentCpu = null;
            return;

        }

        if (communicationPartsComposite != null) { // check if the communication section has been created
            // first get an array of connections from root
            ArrayList<Object> connections = getChildrenNodes(systemSetup.getRoot(), "connection");

            // With one connection its cpus are used directly; with several, the UART connection is
            // skipped and the cpus of the last other connection checked replace the list.
            if (connections.size() == 1) {
                cpuList = getCpusWithComPortProperties(connections.get(0)); // get cpuList for the only connection
            } else if (connections.size() > 1) {
                Object commConnection = getConnectionNodes("UARTConnection"); // ignore already existing communication
                // connection
                // look in the other connections for cpus that have com port properties;
                for (Object item : connections) {
                    if ((commConnection != null) && commConnection.equals(item)) {
                        continue;
                    }
                    cpuList = getCpusWithComPortProperties(item);
                } // end for
            } // end size > 1

            if (cpuList.isEmpty()) {
                // Disable controls from the cpu composite if the composite is visible
                disableCommunicationSection();
                communicationFields.clear();
                currentCpu = null;
            } else { // not null

                // now we have cpuList for the given connection so make changes to comPortTableViewer; enable communication section;
                communicationCombobox.setEnabled(true);
                // The single UART entry is added only once, so repeated refreshes do not duplicate
                // it.
                if (communicationCombobox.getItemCount() == 0) {
                    communicationCombobox.add(SystemSetupUIMessages.SystemSetupUIPlugin_CommunicationSection_UartCommunication);
                    communicationCombobox.select(0);
                }
                communicationPartsComposite.setVisible(true);

                // update the table
                ArrayList<Object> comPorts = getChildrenNodes(getConnectionNodes("UARTConnection"), "cpu");
                comPortTableViewer.setInput(comPorts);
                communicationFields.clear(); // clear the old contents before adding new

                // at this point if a cpu was selected, find if it is still the same cpu in this page
                if (currentCpu != null) {
                    boolean found = false;
                    int i = 0;
                    for (Object cpu : comPorts) {
                        if (systemSetup.getTextToDisplay(cpu).equals(systemSetup.getTextToDisplay(currentCpu))) {
                            comPortTableViewer.getTable().setSelection(i);
                            currentCpu = cpu;
                            found = true;
                            break;
                        }
                        i++;
                    }
                    if ((!found) || (comPortTableViewer.getTable().getSelection() == null)) {
                        currentCpu = null;
                    }
                }
            }
        } // end if communicationPartsComposite exists
         // code to retain screen changes when there is no board or device present and the user has not selected a connection
        if (((connectionForCommunicationProp == null) ||
            (!connectionForCommunicationProp.equals(connection)))
                || ((boardOrDeviceForCommunicationProp == null) ||
                (!boardOrDeviceForCommunicationProp.equals(boardOrDevice)))) {
            if (cpuList.isEmpty()) {
                disableCommunicationSection();
                communicationFields.clear();
            }
        }

        // Set the buttons status
        boolean canDelete = false;
        if (currentCpu != null) {
            canDelete = systemSetup.canDelete(currentCpu);
        }
        comPortDeleteAction.setEnabled(canDelete);

        // Update property list box
        updateComProperties(currentCpu);

        // save the connection and boardOrDevice for further comparison, after all checks
        connectionForCommunicationProp = connection;
        boardOrDeviceForCommunicationProp = boardOrDevice;
    }

    /**
     * update the parts that display the properties of this editor page
     */
    public void updatePropertyFields() {

        if ((generalSetupSection != null) && (generalSetupSection.editor.getActivePageInstance() == SystemSetupOverview.this) &&
            (comPortPropertiesComposite != null) && comPortPropertiesComposite.isVisible()) {

            updateComPortListAndProperties(currentConnection, currentBoardOrDevice);

        }

    }

    /**
     * Updates the {@link #comPortPropertiesComposite} with the COM port properties of the given cpu.
     *
     * @param item the cpu whose properties are shown
     */
    private void updateComProperties(Object item) {

        FormToolkit toolkit = this.getManagedForm().getToolkit();

        SystemSetupEditor systemSetup = getModel();
        ArrayList<AbstractProperty> filteredProperties = new ArrayList<AbstractProperty>();

        ArrayList<AbstractProperty> properties = systemSetup.getProperties(item, true);
        for (AbstractProperty property : properties) {
            // Only the "COM Port" and "Baud Rate" properties are shown; all others of the cpu are
            // left out.
            if (property.getName().equals("COM Port") || property.getName().equals("Baud Rate")) {
                filteredProperties.add(property);
            }
        }

        // Dispose of any existing properties fields
        if (comPortPropertiesComposite != null) {
            for (Control child : comPortPropertiesComposite.getChildren()) {
                child.dispose();
            }
        }

        // Now create property fields (AbstractPropertyField) and tell the fields to create their contents
        communicationFields.clear();
        // One focus listener is created lazily and shared by all text fields across refreshes.
        if (focusListener == null) {
            focusListener = new PropertyFieldFocusListener((MultiPageXMLEditor) getEditor());
        }
        for (AbstractProperty prop : filteredProperties) {
            if (prop instanceof TextProperty) {
                TextPropertyField textPropertyField = new TextPropertyField(prop, propertyDataProvider);
                communicationFields.add(textPropertyField);
                textPropertyField.addFocusListener(focusListener);
            } else if (prop instanceof DropListProperty) {
                DropListProperty dropListProp = (DropListProperty) prop;
                // A two-choice list of Yes and No, in either order and any case, is shown as a
                // check box; any other list becomes a choice field.
                if ((dropListProp.choices.length == 2)
                        && (((dropListProp.choices[0].compareToIgnoreCase("Yes") == 0) && (dropListProp.choices[1].compareToIgnoreCase(
                                "No") == 0)) || ((dropListProp.choices[0].compareToIgnoreCase("No") == 0) && (dropListProp.choices[1]
                                        .compareToIgnoreCase("Yes") == 0)))) {
                    communicationFields.add(new CheckBoxPropertyField(prop, propertyDataProvider));
                } else {
                    communicationFields.add(new ChoicePropertyField(prop, propertyDataProvider));
                }
            } else if (prop instanceof NumberProperty) {
                NumberProperty numProp = (NumberProperty) prop;
                communicationFields.add(new NumericPropertyField(prop, propertyDataProvider, numProp.lowerbound, numProp.upperbound));
            }
        }

        // Put an explanation in for the currently selected property
        Label description = new Label(comPortPropertiesComposite, SWT.NONE);
        description.setText(systemSetup.getNodeDescriptionToDisplay(item) + "\n\n");
        TableWrapData gData = new TableWrapData();
        gData.colspan = 2;
        description.setLayoutData(gData);

        for (AbstractPropertyField field : communicationFields) {
            field.createContents(comPortPropertiesComposite, toolkit, 2);
            field.update();
        }

        // A deep layout is needed because the child controls were just replaced.
        getManagedForm().getForm().layout(true, true);
    }

    /**
     * making the UART controls disabled
     */
    private void disableCommunicationSection() {

        if (communicationCombobox != null) {
            communicationCombobox.setEnabled(false);
            communicationCombobox.clearSelection();
            communicationCombobox.removeAll();
            communicationPartsComposite.setVisible(false);
        }

    }

    /**
     * Recursively collects the descendant nodes of the given type; matching nodes are not searched further.
     *
     * @param node the node to search
     * @param type the node type to look for
     * @return the matching nodes
     */
    private ArrayList<Object> getChildrenNodes(Object node, String type) {

        ArrayList<Object> result = new ArrayList<Object>();
        SystemSetupEditor systemSetup = getModel();
        Object children[] = systemSetup.getChildren(node);

        // A node without children yields an empty list.
        if (children != null) {

            // Matching nodes are collected without descending into them, so nested nodes of the
            // same type below a match are not returned.
            for (Object child : children) {
                String nodeType = systemSetup.getNodeType(child);
                if ((nodeType != null) && nodeType.equals(type)) {
                    result.add(child);
                } else {
                    result.addAll(getChildrenNodes(child, type));
                }
            }
        }

        return result;
    }

    /**
     * @param type
     * @return the object of the last connection with the passed type, or null
     */
    private Object getConnectionNodes(String type) {

        if ((type == null) || type.isEmpty()) {
            return null;
        }

        SystemSetupEditor systemSetup = getModel();
        ArrayList<Object> connections = getChildrenNodes(systemSetup.getRoot(), "connection");
        Object result = null;

        // Every connection is checked and the last one of the matching type wins.
        for (Object connection : connections) {
            String connectionType = systemSetup.getChildAttributeString(connection, "connectionType", "Type");

            // The child attribute lookup is assumed to return a non-null string for each
            // connection.
            if (connectionType.equals(type)) {
                result = connection;
            }

        }

        return result;
    }

    /**
     * @param isa
     * @param connectionType
     */
    private void addConnection(String isa, String connectionType) {
        SystemSetupEditor systemSetup = getModel();

        if (systemSetup.isDriverAvailable("UARTConnection", isa)) {
            List<SetupItem> connections = systemSetup.getListOfConnections().getFilteredListOfComponents(null, "UARTConnection");

            // Only the first UART connection component from the filtered list is used; an empty
            // list would throw here.
            String errMsg = systemSetup.addComponent(null, connections.get(0), "",
                    new Path(((IURIEditorInput) ((MultiPageXMLEditor) getEditor()).getEditorInput()).getURI().getPath()).toFile());
            if (errMsg == null) {
                ((MultiPageXMLEditor) getEditor()).saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_undoChange);
            }
        }

    }

    /**
     * Adds a COM port cpu of the given isa to the connection and presets its port name if one is found.
     *
     * @param parent the connection to add to
     * @param isa the isa of the cpu
     */
    private void addComPort(Object parent, String isa) {
        SystemSetupEditor systemSetup = getModel();

        SetupItem cpu = systemSetup.findCpuByISAType(isa);
        // Without a cpu definition for the isa, an error is shown and nothing is added.
        if (cpu == null) {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    SystemSetupUIMessages.SystemSetupUIPlugin_errorBox_title,
                    MessageFormat.format(SystemSetupUIMessages.SystemSetupUIPlugin_no_cpu_error, isa));
            return;
        }

        String errMsg = systemSetup.addComponent(parent, cpu, COM_PORT,
                new Path(((IURIEditorInput) ((MultiPageXMLEditor) getEditor()).getEditorInput()).getURI().getPath()).toFile());
        if (errMsg == null) {

            String pattern = cpu.isa;
            // Every isa starting with "MSP" shares one search pattern, so the friendly name only
            // needs to contain "MSP".
            if (pattern.startsWith("MSP")) {
                pattern = "MSP";
            }
            String portName = getDriverAssginedName(pattern);

            // Set property value if found
            if (portName != null) {
                // The newly added cpu is taken to be the last cpu under the UART connection, so
                // its "COM Port" property receives the found port name.
                ArrayList<Object> comPorts = getChildrenNodes(getConnectionNodes("UARTConnection"), "cpu");
                ArrayList<AbstractProperty> properties = systemSetup.getProperties(comPorts.get(comPorts.size() - 1), true);
                for (AbstractProperty property : properties) {
                    if (property.getName().equals("COM Port")) {
                        ((IStringPropertyDataProvider) propertyDataProvider).setValue(property, portName);
                    }
                }
            }

            ((MultiPageXMLEditor) getEditor()).saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_undoChange);
        }
    }

    private SystemSetupEditor getModel() {
        return ((MultiPageXMLEditor) getEditor()).getSystemSetup();
    }

    @Override
    public void updateActions() {

        if (saveButton != null) {
            // Save follows the dirty state of the editor.
            saveButton.setEnabled(getEditor().isDirty());
        }
        if (testConnectionButton != null) {
            testConnectionButton.setEnabled(((MultiPageXMLEditor) getEditor()).isTestConnectionAllowed());
        }

    }

    /**
     * Find the Port assigned by the driver
     *
     * Reads the friendly names of the USB devices from the registry and returns the first serial port whose
     * name appears in a friendly name matching the pattern, or whose own name matches the pattern.
     *
     * @param pattern the search pattern to use.
     *
     * @return the string of the port name if found, otherwise null
     */
    private String getDriverAssginedName(String pattern) {

        // Get the serial ports
        ArrayList<String> serialPorts = new ArrayList<String>();
        Enumeration<CommPortIdentifier> portEnum;
        portEnum = CommPortIdentifier.getPortIdentifiers();
        while (portEnum.hasMoreElements()) {
            CommPortIdentifier portIdentifier = portEnum.nextElement();
            // Only serial ports are candidates; other port types are ignored.
            if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                serialPorts.add(portIdentifier.getName());
            }
        }

        ArrayList<String> usbPorts = new ArrayList<String>();

        try {

            // Add all the keys
            String topKey = "SYSTEM\\CurrentControlSet\\Enum\\USB";
            // Friendly names are gathered two key levels below the USB enumeration key; empty
            // values are skipped.
            String atop[] = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, topKey);
            for (String top : atop) {
                String asub[] = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, topKey + "\\" + top);
                for (String sub : asub) {
                    String subFull = topKey + "\\" + top + "\\" + sub;
                    if (Advapi32Util.registryValueExists(WinReg.HKEY_LOCAL_MACHINE, subFull, "FriendlyName")) {
                        String f = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, subFull, "FriendlyName");
                        if ((f != null) && (f.length() > 0)) {
                            usbPorts.add(f);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return null;
        }

        // Look for port name, it needs to check both a specific target search
        // string and the generic one.
        String patternRow = pattern;
        // An empty or null pattern matches any friendly name that holds the port in parentheses,
        // and any port name through ".*".
        if ((pattern == null) || (pattern.length() == 0)) {
            pattern = PORT_NAME_SUFFIX;
            patternRow = ".*";
        } else if (!(pattern.contains(PORT_NAME))) {
            pattern += PORT_NAME_SUFFIX;
        }

        for (String shortName : serialPorts) {
            // Each serial port name replaces the placeholder, so "MSP" becomes ".*MSP.*\Q(\EMSP.*"
            // style patterns like "MSP.*\Q(\ECOM3\Q)\E.*", matching a friendly name such as "MSP
            // Application UART1 (COM3)".
            String p = pattern.replace(PORT_NAME, shortName);
            String dsName = null;
            for (String fn : usbPorts) {
                if (fn.matches(p)) {
                    return shortName;
                }
            }
            // When no friendly name matches, the port's own name is tested against the bare
            // pattern; dsName is always null here, so only the name test decides.
            if ((dsName != null) || (!(shortName.matches(patternRow)))) {
                continue;
            }

            return shortName;
        }

        return null;

    }

}
