package com.ti.ccstudio.debug.ui.targetStatus.statusBar;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusXMLParser;
import com.ti.ccstudio.ui.preferences.CCESpaceFieldEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.w3c.dom.Node;

public class TargetStatusBarPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	private static final String DIALOG_SETTINGS_PROCESSOR_TYPE = "targetStatusBarPreferencePage.processorType";
	
	private static final String DIALOG_SETTINGS_PROCESSOR_ID = "targetStatusBarPreferencePage.processorId";
	
	private static final String DIALOG_SETTINGS_ID = "targetStatusBarPreferencePage";

	// enums for supported ISA targets
	public enum ISATypes {
		// id /label
		emu("emu",		"Emulator"), 
		sim("sim", 		"Simulator"), 
		dsk("dsk", 		"DSK"),
		router("router",	"Router");
		
		private final String id;
		private final String label;

		ISATypes(String id, String label) {
			this.id    = id;
			this.label = label;
		}
		
		public String getId() {
			return this.id;
		}
		
		public String getlabel() {
			return this.label;
		}
	}

	/**
	 * The separator used between multiple attribute values.
	 */	
	public static String ATTR_VALUE_SEP = "#@<seperator>@#";
	
	/**
	 * Defines the separator placed between the ISA family and the ISA type in a preference ID.
	 */
	public static String PREFIX_ID_SEP = "_";
		
	/**
	 * Content provider for all status indicator checkboxes
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
		public void dispose() {}
		public Object[] getElements(Object parent) {
			// Returns the properties of the current type in the map's iteration order, which
			// follows the XML order.
			return listViewContent.values().toArray(new StatusIndicatorProperty[0]);			
		}
	}
	
	/**
	 * Class that is the label provider for all the check-able viewer   
	 */
	class ViewLabelProvider extends LabelProvider implements ILabelProvider {
	
		public String getText(Object element) {
			if (element instanceof StatusIndicatorProperty)
				return ((StatusIndicatorProperty)element).name;
			else 
				return "";
		}
	}
	
	////////////////////////////////
	// Internal data structures
	////////////////////////////////
	
	/**
	 * A class to hold the state of each of the check-able controls  
	 */
	class StatusIndicatorProperty {
		StatusIndicatorProperty(String name, boolean checked, boolean defaultValue) {
			this.name = name;
			this.selected = checked;
			this.defaultValue = defaultValue;
		}
		String name;
		boolean selected;
		boolean defaultValue;
	}
	
	/**
	 * Indicators for one ISA type id, keyed by description in insertion order.
	 */
	class StatusIndicatorsByISAType {
		StatusIndicatorsByISAType(String t) {
			this.id = t;
		}
		String id;
		Map<String, StatusIndicatorProperty> indicators = new LinkedHashMap<String, StatusIndicatorProperty>();
	}
	
	/**
	 * All ISA types seen for one family, keyed by type id such as "emu".
	 */
	class TargetStatusBarConfiguration {
		TargetStatusBarConfiguration(String name) {
			this.isaFamily = name;
		}
		String isaFamily;
		Map<String, StatusIndicatorsByISAType> supportedISATypes = new HashMap<String, StatusIndicatorsByISAType>();
	}
	
	// Table for the entire system, the key is the Target ISA family
	Map<String, TargetStatusBarConfiguration> targetStatusBarConfigurationTable = 
		new LinkedHashMap<String, TargetStatusBarConfiguration>();
	
	// table to list all supported ISA types the key is the ISA family.  When the ISA family is selected
	// the items in the list are added to the combo box
	private Map<String, ArrayList<String>> supportedISATypesByFamily = new LinkedHashMap<String, ArrayList<String>>();
	
	private Combo processIdCombo;
	
	private Combo processTypeCombo;

	// table to hold the content of the list for the current ISA Type selected
	private Map<String, StatusIndicatorProperty> listViewContent;

	private CheckboxTableViewer listViewer;

	private IDialogSettings dialogSettings;
	
	/**
	 * Constructor
	 */
	public TargetStatusBarPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(CCSDebugUIPlugin.getDefault().getPreferenceStore());
		setDescription(CCSDebugUIMessages.TargetStatusBaPrefPage_Desc);
	}

	/**
	 * Creates the controls of the page
	 */
	public void createFieldEditors() {
		ArrayList<String> isaFamilySortedList = new ArrayList<String>(); 
		
		// Build the configuration table keyed by target ISA family from the XML so that
		// a look up can be done when the selection changes in the combo.
		initializeConfigurationTable();		
		
		isaFamilySortedList.addAll(Arrays.asList(targetStatusBarConfigurationTable.keySet().toArray(new String[0])));
		Collections.sort(isaFamilySortedList);				
		// for each of the existing configuration elements get all the supported ISA types, sort them
		// and store them in the supported ISA by family 
		for (TargetStatusBarConfiguration configElement: targetStatusBarConfigurationTable.values().toArray(new TargetStatusBarConfiguration[0])) {
			ArrayList<String> isaTypeSortedList = new ArrayList<String>();
			// Labels are sorted alphabetically, so combo order differs from enum order.
			for (String typeId: configElement.supportedISATypes.keySet().toArray(new String[0])) {
				// map the type to the user visible type for the combo
				String label = mapISATypeIdToLabel(typeId);
				// Type ids with no ISATypes constant are dropped, so they never reach the combo
				// even though their indicators are stored and saved.
				if (label != null)
					isaTypeSortedList.add(label);
			}
			Collections.sort(isaTypeSortedList);
			supportedISATypesByFamily.put(configElement.isaFamily, isaTypeSortedList);
		}		
		
		// add a space field editor so we can get correct look and feel
		CCESpaceFieldEditor spaceFieldEditor = new CCESpaceFieldEditor(getFieldEditorParent());
		addField(spaceFieldEditor);
		
		Group processGroup = createGroupComposite(getFieldEditorParent(), CCSDebugUIMessages.TargetStatusBaPrefPage_ProcessorGroup_Des);
		
		
		Composite processorComp = createComposite(processGroup);
		GridLayout processGroupLayout = new GridLayout();
		processGroupLayout.numColumns = 2;
		processorComp.setLayout(processGroupLayout);
		
		// target ISA entry
		Label processIDLabel = new Label(processorComp, SWT.NONE);
		processIDLabel.setText(CCSDebugUIMessages.TargetStatusBaPrefPage_ProcessorID_label);
		processIdCombo = new Combo(processorComp, SWT.BORDER);

		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		processIdCombo.setLayoutData(gd);		
		
		// fill in the target ISA combo
		for (String isaFamily: isaFamilySortedList) {
			processIdCombo.add(isaFamily);
		}
		
		Label processTypeLabel = new Label(processorComp, SWT.NONE);
		processTypeLabel.setText(CCSDebugUIMessages.TargetStatusBaPrefPage_ProcessorType_Label);
		processTypeCombo = new Combo(processorComp, SWT.BORDER);
		// The same GridData is set on both combos so they share fill and grab settings.
		processTypeCombo.setLayoutData(gd);	
		
		// Status indicator list		
		Composite indicatorListComp = createComposite(getFieldEditorParent());
		indicatorListComp.setLayout(new GridLayout());
		GridData gd1 = new GridData(GridData.FILL_BOTH);
		indicatorListComp.setLayoutData(gd1);
		
		Label statusIndicatorLabel = new Label(indicatorListComp, SWT.NONE);
		statusIndicatorLabel.setText(CCSDebugUIMessages.TargetStatusBaPrefPage_IndicatorList_Desc);
		
		// create the check box table
		GridData gridData = new GridData(GridData.FILL_BOTH);
		listViewer = CheckboxTableViewer.newCheckList(indicatorListComp, SWT.BORDER);
		listViewer.getControl().setLayoutData(gridData);
		
		// add listener
		processIdCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateProcessTypeControl(processIdCombo.getText(), processTypeCombo.getText());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				updateProcessTypeControl(processIdCombo.getText(), processTypeCombo.getText());
			}
		});
			
		processTypeCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateIndicatorListContro(processIdCombo.getText(), processTypeCombo.getText());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				updateIndicatorListContro(processIdCombo.getText(), processTypeCombo.getText());
			}
		});
		
		listViewer.setContentProvider(new ViewContentProvider());
		listViewer.setLabelProvider(new ViewLabelProvider());
		// Writes the check state back into the property so the shared table stays in sync with the
		// screen.
		listViewer.addCheckStateListener(new ICheckStateListener() {
			// This will update the content provider when the checked state of the item changes
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (element instanceof StatusIndicatorProperty) {
					((StatusIndicatorProperty)element).selected = event.getChecked();				
				}
			}
		});
		
		// get the dialog
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		dialogSettings = workbenchSettings.getSection(DIALOG_SETTINGS_ID);
		if (dialogSettings == null)
			dialogSettings = workbenchSettings.addNewSection(DIALOG_SETTINGS_ID);

		// The last family and type chosen are restored from the workbench dialog settings. A
		// stored family that is no longer offered falls back to the first item.
		String initialProcessorId = dialogSettings.get(DIALOG_SETTINGS_PROCESSOR_ID);
		String initialProcessorType = dialogSettings.get(DIALOG_SETTINGS_PROCESSOR_TYPE);
		
		if (initialProcessorId != null && Arrays.asList(processIdCombo.getItems()).contains(initialProcessorId)) {
			processIdCombo.setText(initialProcessorId);
		}
		else {
			processIdCombo.select(0);
		}

		// Called last, after the viewer has its providers, because it fills and checks the
		// indicator list.
		updateProcessTypeControl(processIdCombo.getText(), initialProcessorType);
	}
	
	/**
	 * Adds indicators to the indicator list
	 * @param name           the name of the indicator to add
	 * @param isaTypeId      the type of the ISA to which you want the indicator added
	 * @param initialState   the initial state of the indicator
	 * @param defaultValue   the default state of the indicator
	 * @param table          the table to add the indicator to
	 */
	private void addIndicatorElements(String name, String isaTypeId, boolean initialState, boolean defaultValue, Map<String, StatusIndicatorsByISAType> table) {
		
		if (table == null) {
			return;
		}
		
		StatusIndicatorsByISAType isaType = table.get(isaTypeId);
		
		if (isaType != null) {
			isaType.indicators.put(name, new StatusIndicatorProperty(name, initialState, defaultValue));
		}
	}
	
	private void createISATypeTableElement(String id, Map<String, StatusIndicatorsByISAType> table) {
		if (table == null) {
			return;
		}
		
		if (!table.containsKey(id)) {
			table.put(id, new StatusIndicatorsByISAType(id));
		}
	}

	////////////////////////////////////////////////////
	// Private methods to manipulate UI controls
	////////////////////////////////////////////////////
		
	/**
	 * This will update the target ISA drop down based on the input from the family
	 * @param processorID     the Processor ID that is selected
	 * @param initialValue    the initial value used to pre-populate the Processor type 
	 */
	private void updateProcessTypeControl(String processorID, String initialValue) {
		// curSelection is read before removeAll clears the combo.
		String curSelection = processTypeCombo.getText();
		
		// Every family in the combo was put into this map in createFieldEditors. Text typed into
		// the editable combo that is not a known family gives null here and is treated as a
		// family with no types.
		ArrayList<String> isaTypes = supportedISATypesByFamily.get(processorID);
		if (isaTypes == null)
			isaTypes = new ArrayList<String>();
		
		// clear out any previous entries
		processTypeCombo.removeAll();
		
		// add each entry into the table
		for (String isaType: isaTypes) {
			processTypeCombo.add(isaType);
		}
		
		// A saved or previous type is kept only if the new family supports it; otherwise the first
		// type is selected. With no types, select(0) does nothing and the list ends up empty.
		if (isaTypes.contains(initialValue))
			processTypeCombo.setText(initialValue);
		else
			processTypeCombo.select(0);
		
		updateIndicatorListContro(processorID, processTypeCombo.getText());
		
	}
	
	/**
	 * Fills the indicator list with the indicators of the given ISA family and type
	 * @param isaFamily   the selected ISA family
	 * @param typeLabel   the user visible label of the selected ISA type
	 */
	private void updateIndicatorListContro(String isaFamily, String typeLabel) {
		TargetStatusBarConfiguration isaFamilyObj = targetStatusBarConfigurationTable.get(isaFamily);				
		String typeId   = mapISATypeLabelToId(typeLabel);
		
		// add the current selection to the list
		listViewContent = new HashMap<String, StatusIndicatorProperty>();
		if (isaFamilyObj != null && typeId != null) {
			StatusIndicatorsByISAType isaType = isaFamilyObj.supportedISATypes.get(typeId);
			if (isaType != null) {
				// The viewer is given the live indicator map of this type. Check changes then
				// mutate the shared table that saveConfiguration writes, so they survive switching
				// family or type.
				listViewContent = isaType.indicators;
			}
		}
		
		listViewer.setInput(listViewContent);
		initializeViewerCheckState();
	}
	
	/** 
	 * Maps the user readable label of an ISA type to its id
	 * 
	 * @param typeLabel  The readable label of the ISA type
	 * @return           The id, or null if no type has this label
	 */
	private String mapISATypeLabelToId(String typeLabel) {
		String returnString = null;
		
		for (ISATypes t : ISATypes.values()) {
			if (t.label.equals(typeLabel)) {
				returnString = t.id;
				break;
			}
		}
		
		return returnString;
	}
	
	private String mapISATypeIdToLabel(String typeId) {
		String returnString = null;
		
		for (ISATypes t: ISATypes.values()) {
			if (t.id.equals(typeId)) {
				returnString = t.label;
				break;
			}
		}
		
		return returnString;
		
	}
	
	/**
	 * To create a new composite with the UI spefic changes
	 * 
	 * @param parent    The parent composite that will hold the new composite
	 * @return          The newly created composite
	 */
	private Composite createComposite(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setFont(parent.getFont());
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		comp.setLayoutData(gd);
		return comp;
	}
	
	/**
	 * To create a new group composite with the UI spefic changes
	 * 
	 * @param parent    The parent group composite that will hold the new group composite
	 * @param text      The text to display in the group
	 * @return          The newly created composite
	 */
	private Group createGroupComposite(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		group.setLayoutData(gd);
		group.setText(text);
		group.setFont(parent.getFont());
		return group;
	}
		
	public void init(IWorkbench workbench) {}
		
	/**
	 * Initializes the check state for all elements in the viewer.
	 */
	private void initializeViewerCheckState() {
		Iterator<StatusIndicatorProperty> iter = listViewContent.values().iterator();
		while(iter.hasNext()) {
			StatusIndicatorProperty element = iter.next();
			listViewer.setChecked(element, element.selected);
		}
	}
	
	/**
	 * Walks through the XML nodes and creates all the elements in the
	 * configuration table   
	 */
	private void initializeConfigurationTable() {
		final TargetStatusXMLParser parser = TargetStatusManager.INSTANCE.getXMLParser();
		final Node[] indicatorNodes = parser.getAllStatusIndicatorsNoes();
	
		for (Node node: indicatorNodes) {
			// check to see if this is a subpath
			String subpath = parser.getAttributeValue(node, "subpath", "");
			// if this node is a sub path skip it
			if (Boolean.parseBoolean(subpath))
				continue;
			
			// get the supported isa family
			Object[] supportedISAs = parser.getAttributeValues(parser.getAttributeValue(node, "isa", ""));
						
			// get the supported ISA type
			final Object[] supportedTypes = parser.getAttributeValues(parser.getAttributeValue(node, "type", ""));
			
			// get the status indicator description name
			final String indicatorDesc = parser.getAttributeValue(node, "description", "");
			
			// iterate through the supported target ISA's
			for (Object isaIdObject: supportedISAs) {
				String       isaFamilyId    = (String)isaIdObject;
				// Check and see if the target ISA family has already been visited
				TargetStatusBarConfiguration isaFamily = targetStatusBarConfigurationTable.get(isaIdObject);
								
				// if the ISA has not been visited create one
				if (isaFamily == null) {
					isaFamily = new TargetStatusBarConfiguration(isaFamilyId);
					targetStatusBarConfigurationTable.put(isaFamilyId, isaFamily);
				}
				
				// iterate through the supported ISA types
				for (Object supportedTypeObject: supportedTypes) {
					final String supportedTypeId = (String)supportedTypeObject;
					// initialValues is not reset between the types of the "*" loop. A type with no
					// stored key can reuse the list read for an earlier type, so its indicators
					// start from that type's saved selection instead of the default.
					ArrayList<String> initialValues = null;
										
					// get isStatusBar which represents the default value
					boolean defaultValue = parser.isStatusBar(node);
					
					// if the type was '*' go in and set the value for each of the types except router
					if (supportedTypeId.equals("*")) {
						for (ISATypes isaType: ISATypes.values()) {
							if (!isaType.equals(ISATypes.router)) {
								// check the preference store to see if a value is already stored
								String preferenceId = "com.ti.ccstudio.debug.ui.targetStatusBar.indicator." + isaFamilyId + PREFIX_ID_SEP + isaType.id;
								if (getPreferenceStore().contains(preferenceId)) {
									String prefValue = getPreferenceStore().getString(preferenceId);
									// split() takes ATTR_VALUE_SEP as a regular expression, and
									// the trailing empty field is dropped, so a stored "A" + sep +
									// "B" + sep yields ["A", "B"]. An empty stored value yields
									// [""], which leaves every indicator unchecked rather than
									// falling back to defaults.
									initialValues = new ArrayList<String>(Arrays.asList(prefValue.split(TargetStatusBarPreferencePage.ATTR_VALUE_SEP)));
								}
								
								// determine what the initial state of this indicator is, it is checked or not
								boolean initialState = (initialValues == null) ? defaultValue : initialValues.contains(indicatorDesc);
								
								// create the ISA type table element if they do not already exists and an indicator to it
								createISATypeTableElement(isaType.id, isaFamily.supportedISATypes);
								addIndicatorElements(indicatorDesc, isaType.id, initialState, defaultValue, isaFamily.supportedISATypes);
							}
						}
					}
					else {
						// check the preference store to see if a value is already stored
						String preferenceId = "com.ti.ccstudio.debug.ui.targetStatusBar.indicator." + isaFamilyId + PREFIX_ID_SEP + supportedTypeId;
						if (getPreferenceStore().contains(preferenceId)) {
							String prefValue = getPreferenceStore().getString(preferenceId);
							initialValues = new ArrayList<String>(Arrays.asList(prefValue.split(TargetStatusBarPreferencePage.ATTR_VALUE_SEP)));
						}
						
						// determine what the initial state of this indicator is, it is checked or not
						boolean initialState = (initialValues == null) ? defaultValue : initialValues.contains(indicatorDesc);
							
						// create the ISA type table element if they do not already exists and an indicator to it
						createISATypeTableElement(supportedTypeId, isaFamily.supportedISATypes);
						addIndicatorElements(indicatorDesc, supportedTypeId, initialState, defaultValue, isaFamily.supportedISATypes);
					}
				}
			}
		}
	}
		
	/**
	 * Saves the current configuration to the preferences store
	 */
	private void saveConfiguration() {
		// for each type in ISA in the configuration table set the values
		Collection<TargetStatusBarConfiguration> targetStatusBarConfigList = targetStatusBarConfigurationTable.values();
		Iterator configIter = targetStatusBarConfigList.iterator();
		while(configIter.hasNext()) {
			TargetStatusBarConfiguration config = (TargetStatusBarConfiguration)configIter.next();
			// for each ISA type get the actual indicators
			Collection<StatusIndicatorsByISAType> isaTypes = config.supportedISATypes.values();
			Iterator isaTypeIter = isaTypes.iterator();
			while (isaTypeIter.hasNext()) {
				StatusIndicatorsByISAType isaTypeEntry = (StatusIndicatorsByISAType)isaTypeIter.next();
				// The key format here must match the one built when loading, as family +
				// PREFIX_ID_SEP + type id, for example family "x" and type "sim" give the suffix
				// "x_sim".
				String preferenceId = "com.ti.ccstudio.debug.ui.targetStatusBar.indicator." + 
									  config.isaFamily + 
									  TargetStatusBarPreferencePage.PREFIX_ID_SEP + 
									  isaTypeEntry.id;
				String prefValue = "";
			
				Collection<StatusIndicatorProperty> indicators = isaTypeEntry.indicators.values();
				Iterator<StatusIndicatorProperty> indicatorIter = indicators.iterator();
				while(indicatorIter.hasNext()) {
					StatusIndicatorProperty indicator = indicatorIter.next();
					if (indicator.selected) {
						prefValue += indicator.name + TargetStatusBarPreferencePage.ATTR_VALUE_SEP;
					}
				}
				
				// update the preference store
				getPreferenceStore().setValue(preferenceId, prefValue);
			}
		}
	}

	private void saveDialogSettings() {
		// save what is selected on the combos 
		dialogSettings.put(DIALOG_SETTINGS_PROCESSOR_ID, processIdCombo.getText());
		dialogSettings.put(DIALOG_SETTINGS_PROCESSOR_TYPE, processTypeCombo.getText());
	}	
	////////////////////////////////////////////////////
	// Super Class override methods 
	////////////////////////////////////////////////////
	@Override
	protected void performDefaults() {
		// Populate the UI from the defaults cached to the configuration table
		for (TargetStatusBarConfiguration element: targetStatusBarConfigurationTable.values()) {
			// for each ISA type get the actual indicators
			Collection<StatusIndicatorsByISAType> isaTypes = element.supportedISATypes.values();
			Iterator isaTypeIter = isaTypes.iterator();
			while (isaTypeIter.hasNext()) {
				StatusIndicatorsByISAType isaTypeEntry = (StatusIndicatorsByISAType)isaTypeIter.next();
				Collection<StatusIndicatorProperty> indicators = isaTypeEntry.indicators.values();
				Iterator<StatusIndicatorProperty> indicatorIter = indicators.iterator();
				while(indicatorIter.hasNext()) {
					// Resets every family and type, not just the visible list, to its XML default.
					// Nothing is stored until Apply or OK.
					StatusIndicatorProperty indicator = indicatorIter.next();
					indicator.selected = indicator.defaultValue;
				}
			}
		}

		// make sure to set the control state based on this new value if the control state was changing
		initializeViewerCheckState();
		
		super.performDefaults();
	}

	@Override
	protected void performApply() {
		// The table is written to the store before super.performApply so the values are in place
		// when the store is saved.
		saveConfiguration();
		
		super.performApply();
		
		saveDialogSettings();
	}

	@Override
	public boolean performOk() {
		saveConfiguration();
		
		boolean ok = super.performOk();
		
		// The combo choice is remembered only when the page accepted OK.
		if (ok)
			saveDialogSettings();		
		return ok;
	}
}
