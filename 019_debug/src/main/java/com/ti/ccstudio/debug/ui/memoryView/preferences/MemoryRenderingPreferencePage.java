/*
 * Builds the memory rendering preference page as a grid of field editors bound to the debug UI
 * plugin's preference store, laid out as general options, cache highlighting, cache boundary
 * marker and memory analyzer groups, separated by spacer editors. Three of the nested enums each
 * pair a display label with the string stored for a combo choice; createFieldEditors turns each of
 * them into an ordered set of labels and a label-to-value map for one combo editor. The fourth
 * enum instead supplies the preference key and label for one enabled/disabled combo per analyzer.
 * Each editor is passed to addField so the base page loads, stores and resets it; the two private
 * helpers build the composites and titled groups that hold them.
 */
package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.ui.preferences.CCEComboFieldEditor;
import com.ti.ccstudio.ui.preferences.CCELinkLabelFieldEditor;
import com.ti.ccstudio.ui.preferences.CCESpaceFieldEditor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class MemoryRenderingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    /**
     * Editor references kept after createFieldEditors builds them; each one binds a single key in
     * the plugin's preference store.
     */
    private BooleanFieldEditor          sysmbolDisplayField;
    private BooleanFieldEditor          memoryAttributesDisplayField;
    private BooleanFieldEditor          trackExpressionField;
    private BooleanFieldEditor          showCacheColorByDefault;
    private BooleanFieldEditor          showCacheBoundaryMarkerByDefault;
    private BooleanFieldEditor          enableMemAnalysisrByDefault;
    private CCEComboFieldEditor         qValueField;
    private CCEComboFieldEditor         editBufferField;
    private CCEComboFieldEditor         backgroundColoringModeField;
    private CCEComboFieldEditor         cacheBoundaryMarkerModeField;
    /**
     * Reassigned once per MemoryAnalysisType constant, so after createFieldEditors it refers only
     * to the combo built for the last constant.
     */
    private CCEComboFieldEditor         memoryAnalyzerField;
    
    
    /**
     * Choices for the cache boundary marker combo; data is the name() of the matching
     * EnumMemoryLevelIndex constant, so choosing L2Shared stores "L2_SHARED". Declaration order is
     * the order shown in the combo, because the labels go into a LinkedHashSet.
     */
    public enum CacheBoundaryMarkerType
    {
        L1(CCSDebugUIMessages.PreferenceDialog_CacheLineMarker_L1_label, EnumMemoryLevelIndex.L1.name()),
        L1D(CCSDebugUIMessages.PreferenceDialog_CacheLineMarker_L1D_label, EnumMemoryLevelIndex.L1D.name()),
        L1P(CCSDebugUIMessages.PreferenceDialog_CacheLineMarker_L1P_label, EnumMemoryLevelIndex.L1P.name()),
        L2(CCSDebugUIMessages.PreferenceDialog_CacheLineMarker_L2_label, EnumMemoryLevelIndex.L2.name()),
        L2Shared(CCSDebugUIMessages.PreferenceDialog_CacheLineMarker_L2Shared_label, EnumMemoryLevelIndex.L2_SHARED.name()),
        L3(CCSDebugUIMessages.PreferenceDialog_CacheLineMarker_L3_label, EnumMemoryLevelIndex.L3.name());
        
        private final String     label;
        private final String     data;


        private CacheBoundaryMarkerType(String label, String data)
        {
            this.label = label;
            this.data = data;
        }
        
        public String getLabel()
        {
            return label;
        }
        
        public String getData()
        {
            return data;
        }
    }
    
    public enum CacheColoringModeType
    {
    	/**
    	 * Unlike the other enums, the label comes from the visibility mode's config option string
    	 * rather than the message bundle, while data is the mode constant's name.
    	 */
    	CACHE_COLORING(EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY.toConfigOptionString(), EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY.name()),
    	MEMORY_LEVEL_COLORING(EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY.toConfigOptionString(), EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY.name());
    	
    	private final String label;
        private final String data;


        private CacheColoringModeType(String label, String data)
        {
            this.label = label;
            this.data = data;
        }

        public String getLabel()
        {
            return label;
        }

        public String getData()
        {
            return data;
        }
    }

    public enum EditBufferBehaviourType
    {
        /**
         * The data strings are the literal values written under the "memoryEditBufferSave" key, so
         * renaming them changes what existing stored settings match.
         */
        EDIT_BUFFER_SAVE_TYPE_1(CCSDebugUIMessages.PreferenceDialog_MemEditBufferSaveType1_label, "saveOnEnterCancelOnFocusLost"), EDIT_BUFFER_SAVE_TYPE_2(CCSDebugUIMessages.PreferenceDialog_MemEditBufferSaveType2_label, "saveOnEnterOrFocusLost");

        private final String     label;
        private final String     data;


        private EditBufferBehaviourType(String label, String data)
        {
            this.label = label;
            this.data = data;
        }

        public String getLabel()
        {
            return label;
        }

        public String getData()
        {
            return data;
        }
    }
  
    
    /**
     * Here data is used as the preference key, not a stored value: each constant gets its own
     * combo, keyed "memoryAnalyzer1" to "memoryAnalyzer4", whose stored value is "enabled" or
     * "disabled".
     */
    public enum MemoryAnalysisType
    { 
    	 MEM_ANALYSER_TYPE_1(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzerType1_label,"memoryAnalyzer1"),
    	 MEM_ANALYSER_TYPE_2(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzerType2_label,"memoryAnalyzer2"),
    	 MEM_ANALYSER_TYPE_3(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzerType3_label,"memoryAnalyzer3"),
    	 MEM_ANALYSER_TYPE_4(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzerType4_label,"memoryAnalyzer4");

    	private final String label;
        private final String data;

    	
    	 private MemoryAnalysisType(String label,String data){
    		 this.label=label;
    		 this.data=data;
    	 }

		public String getLabel() {
			return label;
		}

		public String getData() {
			return data;
		}
    	 
    	
    }


    public MemoryRenderingPreferencePage()
    {
        // GRID style has the base page lay the registered editors out in a grid whose column count
        // fits the widest editor.
        super(GRID);
        // Set before any editor exists, so every editor added in createFieldEditors reads and
        // writes this plugin store.
        setPreferenceStore(CCSDebugUIPlugin.getDefault().getPreferenceStore());
        setDescription(CCSDebugUIMessages.PreferenceDialog_Description);
    }

    @Override
    public void createFieldEditors()
    {
        // Spacers are registered through addField like real editors so they take their place in
        // the page's grid order and add vertical gaps.
        CCESpaceFieldEditor spaceFieldEditor = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditor);

        // The link label opens the workbench Colors and Fonts page in its own preference dialog;
        // the selection listener is built inline.
        CCELinkLabelFieldEditor modifyAppearanceLabel = new CCELinkLabelFieldEditor(CCSDebugUIMessages.PreferenceDialog_AppearanceLink_label, new SelectionListener()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {

                /* Display the appearance preference dialog */
                PreferenceDialog colorsAndFontsPreferenceDialog = PreferencesUtil.createPreferenceDialogOn(null, "org.eclipse.ui.preferencePages.ColorsAndFonts", null, null);
                // The dialog is created with a null shell and no filter or data, so it shows only
                // that one page.
                colorsAndFontsPreferenceDialog.open();
            }


            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        }, getFieldEditorParent());
        addField(modifyAppearanceLabel);
        
        CCESpaceFieldEditor spaceFieldEditor2 = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditor2);

        // Create General group and fields
        Group group = createGroupComposite(getFieldEditorParent(), CCSDebugUIMessages.PreferenceDialog_GeneralOptions_group_label);
        // The general editors sit on this inner composite rather than on the field editor parent,
        // which keeps them inside the group's border.
        Composite spacer = createComposite(group);
        sysmbolDisplayField = new BooleanFieldEditor("SymbolDisplay", CCSDebugUIMessages.PreferenceDialog_SymbolDisplay_label, spacer);
        addField(sysmbolDisplayField);

        memoryAttributesDisplayField = new BooleanFieldEditor("MemoryAttributesDisplay", CCSDebugUIMessages.PreferenceDialog_MemoryAttributesDisplay_label, spacer);
        addField(memoryAttributesDisplayField);

        trackExpressionField = new BooleanFieldEditor("TrackExpression", CCSDebugUIMessages.PreferenceDialog_TrackExpression_label, spacer);
        addField(trackExpressionField);

        // Create editBufferFieldEditor
        Set<String> editBehaviorEntries = new LinkedHashSet<String>();
        // A HashMap is enough here because display order comes from the LinkedHashSet; if two
        // constants shared a label, the set would keep one entry and the map the later constant's
        // data.
        Map<String, String> editBehaviorMap = new HashMap<String, String>();
        for (EditBufferBehaviourType value : EditBufferBehaviourType.values())
        {
            editBehaviorEntries.add(value.getLabel());
            editBehaviorMap.put(value.getLabel(), value.getData());
        }
        // The map lets the combo translate between the shown label and the stored string, e.g. the
        // SaveType2 label and "saveOnEnterOrFocusLost".
        editBufferField = new CCEComboFieldEditor("memoryEditBufferSave", editBehaviorMap, CCSDebugUIMessages.PreferenceDialog_MemEditBufferSave_label, spacer);
        editBufferField.setEntries(editBehaviorEntries);
        addField(editBufferField);

        // Create qValueFieldEditor
        Set<String> comboListLabels = new LinkedHashSet<String>();
        // Sixteen entries, "0" through "15"; with no map, the stored value is the chosen label
        // string itself.
        for (int i = 0; i < 16; i++)
        {
            comboListLabels.add(String.valueOf(i));
        }
        qValueField = new CCEComboFieldEditor("QValue", comboListLabels, CCSDebugUIMessages.PreferenceDialog_QValue_label, spacer);
        qValueField.setFocus();
        addField(qValueField);
        
        CCESpaceFieldEditor spaceFieldEditor3 = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditor3);
        
        // Create Cache Highlight group and fields
        Group group1 = createGroupComposite(getFieldEditorParent(), CCSDebugUIMessages.PreferenceDialog_CacheHighlighting_group_label);

        Set<String> backgroundColoringListEntries = new LinkedHashSet<String>();
        Map<String, String> backgroundColoringListMap = new HashMap<String, String>();
        for (CacheColoringModeType value : CacheColoringModeType.values())
        {
            backgroundColoringListEntries.add(value.getLabel());
            backgroundColoringListMap.put(value.getLabel(), value.getData());
        }
        // Each combo and checkbox gets its own composite from createComposite, so each sits on its
        // own row inside the group.
        backgroundColoringModeField = new CCEComboFieldEditor("backgroundColoringMode", backgroundColoringListMap, CCSDebugUIMessages.PreferenceDialog_BackgroundColorMode_label, createComposite(group1));
        backgroundColoringModeField.setEntries(backgroundColoringListEntries);
        backgroundColoringModeField.setFocus();
        addField(backgroundColoringModeField);

        // DEFAULT style draws the checkbox with its label to the right.
        showCacheColorByDefault = new BooleanFieldEditor("showCacheColor", CCSDebugUIMessages.PreferenceDialog_showCacheHightlightByDefault_label, BooleanFieldEditor.DEFAULT, createComposite(group1));
        addField(showCacheColorByDefault);

        CCESpaceFieldEditor spaceFieldEditor4 = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditor4);

        
        // Create Cache Boundary Marker group and fields
        Group group2 = createGroupComposite(getFieldEditorParent(), CCSDebugUIMessages.PreferenceDialog_CacheBoundaryMarker_group_label);

        Set<String> cacheBoundaryMarkerListEntries = new LinkedHashSet<String>();
        Map<String, String> cacheBoundaryMarkerListMap = new HashMap<String, String>();
        for (CacheBoundaryMarkerType value : CacheBoundaryMarkerType.values())
        {
            cacheBoundaryMarkerListEntries.add(value.getLabel());
            cacheBoundaryMarkerListMap.put(value.getLabel(), value.getData());
        }

        cacheBoundaryMarkerModeField = new CCEComboFieldEditor("cacheBoundaryMarkMode", cacheBoundaryMarkerListMap, CCSDebugUIMessages.PreferenceDialog_CacheLineMarkerMode_label, createComposite(group2));
        cacheBoundaryMarkerModeField.setEntries(cacheBoundaryMarkerListEntries);
        cacheBoundaryMarkerModeField.setFocus();
        addField(cacheBoundaryMarkerModeField);

        showCacheBoundaryMarkerByDefault = new BooleanFieldEditor("showCacheBoundaryMarker", CCSDebugUIMessages.PreferenceDialog_showCacheBoundaryMarkerByDefault_label, BooleanFieldEditor.DEFAULT, createComposite(group2));
        addField(showCacheBoundaryMarkerByDefault);

        CCESpaceFieldEditor spaceFieldEditor5 = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditor5);


        // Create Memory analyzer group and fields

        Group group3 = createGroupComposite(getFieldEditorParent(), CCSDebugUIMessages.PreferenceDialog_MemoryAnalyzer_group_label);
        
        Set<String> comboListEntries = new LinkedHashSet<String>();
        Map<String, String> comboListMap=new HashMap<String, String>();
        // Both labels are added in this order, so "enabled" is listed first; the map stores
        // "enabled" or "disabled" rather than the translated text.
        comboListEntries.add(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_enabled_label);
        comboListEntries.add(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_disabled_label);  
        comboListMap.put(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_enabled_label, "enabled");
        comboListMap.put(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_disabled_label, "disabled");
        
        
    	// All analyzer combos share one composite and one label-to-value map, differing only in
    	// key and label.
    	Composite comp=createComposite(group3);
		 // Four passes, one per MemoryAnalysisType constant, each adding a separate editor with
		 // its own preference key.
		 for(MemoryAnalysisType value:MemoryAnalysisType.values()){
			 
			 memoryAnalyzerField = new CCEComboFieldEditor(value.getData(), comboListMap, value.getLabel(), comp);
			 addField(memoryAnalyzerField);
			 
		 }
        
        // Uses the BooleanFieldEditor constructor without a style argument, unlike the two cache
        // checkboxes above.
        enableMemAnalysisrByDefault = new BooleanFieldEditor("enableMemoryAnalysis", CCSDebugUIMessages.PreferenceDialog_showMemoryAnalysisByDefault_label, createComposite(group3));
        addField(enableMemAnalysisrByDefault);
        
        
        CCESpaceFieldEditor spaceFieldEditor6 = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditor6);
        
    }

    /**
     * Builds a single-column grid composite that fills the parent's width and takes its font, used
     * to host field editors inside a group.
     */
    private Composite createComposite(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout());
        comp.setFont(parent.getFont());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        comp.setLayoutData(gd);
        return comp;
    }


    /**
     * Same layout as createComposite, plus a titled border; callers pass the field editor parent
     * so each group is one row of the page grid.
     */
    private Group createGroupComposite(Composite parent, String text)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gd);
        group.setText(text);
        group.setFont(parent.getFont());
        return group;
    }

    /**
     * Required by IWorkbenchPreferencePage; the preference store is already set in the
     * constructor, so nothing needs the workbench here.
     */
    public void init(IWorkbench workbench)
    {
    }

}
