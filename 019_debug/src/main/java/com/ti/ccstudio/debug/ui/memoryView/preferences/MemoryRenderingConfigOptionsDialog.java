/*
 * Builds a dialog where the user edits a memory rendering's display options, starting from an
 * IMemoryRenderingConfigOptions and the rendering's memory server option list. createDialogArea
 * creates only the widgets for features that the rendering or the options enable. For each combo
 * it keeps a parallel list or a label-to-data map, so a chosen entry can be turned back into its
 * value. On OK, getSelectedConfigOptions copies the initial options, overwrites the fields whose
 * widgets exist, and stores the copy as the dialog's only result. Widget fields for sections not
 * shown stay null, so the read-back checks them before use.
 */
package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_CacheBoundaryMarkerOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.IMemoryRenderingConfigOptions;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

public class MemoryRenderingConfigOptionsDialog extends SelectionDialog
{
    /**
     * Initial values shown in the widgets. getSelectedConfigOptions casts them to
     * MemoryRenderingConfigOptions, so the object passed in must be of that class.
     */
    private IMemoryRenderingConfigOptions configOptions = null;
    /**
     * Server option list, scanned for the cache boundary marker entry and the memory analysis
     * entry while the dialog area is built.
     */
    private ClientConfigOptions memoryServerOptions = null;
    private MemoryRendering memoryRendering = null;

    /**
     * Stays null when the rendering does not support symbols; the read-back then keeps the initial
     * symbol setting.
     */
    Button sysmbolDisplayButton;
    Button memoryAttributesDisplayButton;
    Button trackExpressionButton;
    Combo fColoringModeComboBox;
    Combo fCacheBoundaryMarkerModeComboBox;
    Combo fEditBehaviorComboBox;

    /**
     * The rendering must be non-null, because its server options are read here before any widget
     * exists.
     */
    public MemoryRenderingConfigOptionsDialog(Shell parent,
                                MemoryRendering rendering, IMemoryRenderingConfigOptions initialValues)
    {
        super(parent);
        configOptions = initialValues;
        memoryRendering = rendering;
        memoryServerOptions = rendering.getMemoryServerConfigOptions();

        setMessage(CCSDebugUIMessages.Configure_Dialog_Message);
        setTitle(CCSDebugUIMessages.Configure_Dialog_Title);
    }

    /**
     * One combo per nested analyzer option, in creation order; the read-back pairs combo i with
     * analyzer flag i.
     */
    ArrayList<Combo> fMemoryAnalyzerComboBox = new ArrayList<Combo>();
    Combo fQValueComboBox;
    /**
     * Holds only the modes actually added to the coloring combo, so a combo selection index maps
     * straight to its enum value.
     */
    ArrayList<EnumMemoryLevelVisibilityMode> colorModeComboValues = new ArrayList<EnumMemoryLevelVisibilityMode>();
    /**
     * Parallel to the boundary marker combo items, with NONE levels left out in the same way.
     */
    ArrayList<EnumMemoryLevelIndex> cacheBoundaryMarkerComboValues = new ArrayList<EnumMemoryLevelIndex>();

    Map<String, String> colorModeMap = new HashMap<String, String>();
    Map<String, String> cacheBoundaryMarkerModeMap = new HashMap<String, String>();
    /**
     * Maps each edit-behaviour label shown in the combo to its stored data string; the read-back
     * uses the selected label as the key.
     */
    Map<String, String> editBehaviorMap = new HashMap<String, String>();

    @Override
    @SuppressWarnings({ "unused" })
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        Label messageLabel = createMessageArea(composite);
        GridData messageLabelGridData = new GridData();
        messageLabelGridData.horizontalSpan = 2;
        messageLabelGridData.verticalSpan = 2;
        messageLabel.setLayoutData(messageLabelGridData);

        // One GridData spanning both columns, shared by every checkbox in the general group so
        // that each sits on its own row.
        GridData spaceLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
        spaceLabelGridData.horizontalSpan = 2;

        // --- General Preferences Group ---
        Group group1 = createGroupComposite(composite,
                        CCSDebugUIMessages.PreferenceDialog_GeneralOptions_group_label);
        Composite comp1 = createComposite(group1);
        ((GridLayout) comp1.getLayout()).numColumns = 2;

        if (memoryRendering.isSymbolSupported())
        {
            sysmbolDisplayButton = new Button(comp1, SWT.CHECK);

            sysmbolDisplayButton.setText(CCSDebugUIMessages.PreferenceDialog_SymbolDisplay_label);
            sysmbolDisplayButton.setSelection(configOptions.isSymbolDisplayed());
            sysmbolDisplayButton.setLayoutData(spaceLabelGridData);

        }

        memoryAttributesDisplayButton = new Button(comp1, SWT.CHECK);
        memoryAttributesDisplayButton
                .setText(CCSDebugUIMessages.PreferenceDialog_MemoryAttributesDisplay_label);
        memoryAttributesDisplayButton.setSelection(configOptions.isMemoryAttributesDisplayed());
        memoryAttributesDisplayButton.setLayoutData(spaceLabelGridData);

        trackExpressionButton = new Button(comp1, SWT.CHECK);
        trackExpressionButton.setText(CCSDebugUIMessages.PreferenceDialog_TrackExpression_label);
        trackExpressionButton.setSelection(configOptions.isTrackExpressionEnabled());
        trackExpressionButton.setLayoutData(spaceLabelGridData);

        // -- MemorySave
        String currentValue;
        {
            Label editBehaviorLabel = new Label(comp1, SWT.LEFT);
            editBehaviorLabel.setText(CCSDebugUIMessages.PreferenceDialog_MemEditBufferSave_label);

            fEditBehaviorComboBox = new Combo(comp1, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
            fEditBehaviorComboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The stored string is compared with each type's data. If none matches, the combo is
            // left with no visible choice.
            currentValue = configOptions.getEditBufferBehaviour();

            for(MemoryRenderingPreferencePage.EditBufferBehaviourType value : MemoryRenderingPreferencePage.EditBufferBehaviourType.values())
            {
                fEditBehaviorComboBox.add(value.getLabel());
                editBehaviorMap.put(value.getLabel(), value.getData());
                if(currentValue.equals(value.getData()))
                {
                    fEditBehaviorComboBox.setText(value.getLabel());
                }
            }
        }

        // Q value entries run from 0 to 32 inclusive, 33 items. A stored value of 15 selects "15";
        // a value outside that range leaves the combo blank.
        if (configOptions.isQValueEnabled())
        {
            Label qValueLabel = new Label(comp1, SWT.LEFT);
            qValueLabel.setText(CCSDebugUIMessages.PreferenceDialog_QValue_label);

            fQValueComboBox = new Combo(comp1, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
            fQValueComboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            currentValue = String.valueOf(configOptions.getQValue());

            for (int i = 0; i <= 32; i++)
            {
                fQValueComboBox.add(String.valueOf(i));
                if (currentValue.equals(String.valueOf(i)))
                {
                    fQValueComboBox.setText(currentValue);
                }
            }
        }

        // --- Cache Highlighting Group ---
        if (memoryRendering.isBackgroundCacheColorModeEnabled())
        {
            Group group2 = createGroupComposite(composite,
                            CCSDebugUIMessages.PreferenceDialog_CacheHighlighting_group_label);
            Composite comp2 = createComposite(group2);
            ((GridLayout) comp2.getLayout()).numColumns = 2;

            // -- Coloring Mode
            {
                Label coloringModeLabel = new Label(comp2, SWT.LEFT);
                coloringModeLabel
                                .setText(CCSDebugUIMessages.PreferenceDialog_BackgroundColorMode_label);

                fColoringModeComboBox = new Combo(comp2, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
                fColoringModeComboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                // The shown entry is the stored mode unless that mode is NONE or is not found; in
                // those cases the fallback below picks the first entry.
                EnumMemoryLevelVisibilityMode coloringModeCurrentValue = configOptions.getBackgroundCacheColorMode();

                boolean defaultColoringModeSet = false;
                for (EnumMemoryLevelVisibilityMode memLevelVisibilityModes : EnumMemoryLevelVisibilityMode
                                .values())
                {
                    // NONE is never offered, so it is never marked as the current choice;
                    // colorModeComboValues holds only the offered modes so it lines up with
                    // combo indices.
                    if (!memLevelVisibilityModes.equals(EnumMemoryLevelVisibilityMode.NONE))
                    {
                        fColoringModeComboBox.add(memLevelVisibilityModes.toConfigOptionString());
                        colorModeComboValues.add(memLevelVisibilityModes);
                    }
                    if (coloringModeCurrentValue.equals(memLevelVisibilityModes)
                                    && !memLevelVisibilityModes.equals(EnumMemoryLevelVisibilityMode.NONE))
                    {
                        fColoringModeComboBox.setText(memLevelVisibilityModes.toConfigOptionString());
                        defaultColoringModeSet = true;
                    }
                }

                // Fallback, for example when the stored mode is NONE: the first offered mode is
                // selected so that the read-back gets an index of at least 0.
                if (!defaultColoringModeSet && fColoringModeComboBox.getItemCount() > 0)
                {
                    fColoringModeComboBox.select(0);
                }
            }
        }

        // --- Cache Boundary Marker Group ---

        if (memoryRendering.isCacheBoundaryMarkerModeEnabled())
        {
            // Cache Boundary Marker Group.
            Group group3 = createGroupComposite(composite,
                            CCSDebugUIMessages.PreferenceDialog_CacheBoundaryMarker_group_label);
            Composite comp3 = createComposite(group3);
            ((GridLayout) comp3.getLayout()).numColumns = 2;

            // -- CacheLineMarkerMode
            {
                Label cacheBoundaryMarkerModeLabel = new Label(comp3, SWT.LEFT);
                cacheBoundaryMarkerModeLabel
                                .setText(CCSDebugUIMessages.PreferenceDialog_CacheLineMarkerMode_label);

                fCacheBoundaryMarkerModeComboBox = new Combo(comp3, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
                fCacheBoundaryMarkerModeComboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                EnumMemoryLevelIndex cacheMarkerCurrentValue = 
                        configOptions.getCacheBoundaryMarkerMode();


                // Empty lists are the default, so if the server offers no boundary marker option
                // the loop below adds nothing and the combo stays empty.
                ArrayList<String> cacheBoundaryListValue = new ArrayList<String>();
                ArrayList<EnumMemoryLevelIndex> mapOfMemoryLevelsToIndexValues = new ArrayList<EnumMemoryLevelIndex>();
                for (IConfigOption cfgOption : memoryServerOptions)
                {
                    if (cfgOption instanceof ConfigOption_CacheBoundaryMarkerOptionList)
                    {
                        cacheBoundaryListValue = ((ConfigOption_CacheBoundaryMarkerOptionList) 
                                        cfgOption).getListOfStrings();
                        mapOfMemoryLevelsToIndexValues = ((ConfigOption_CacheBoundaryMarkerOptionList) 
                                        cfgOption).getMapOfMemoryLevels();
                        break;
                    }
                }

                boolean defaultCacheBoundaryMarkerModeSet = false;
                // The label list and the level list are read in parallel by index. With levels
                // [NONE, L1, L2] and labels [a, b, c], the combo shows b and c and the value list
                // holds L1 and L2, so selection 1 maps to L2.
                for (int i = 0; i < cacheBoundaryListValue.size(); i++)
                {
                    EnumMemoryLevelIndex memoryLevel;
                    String listLabel = "";
                    if (!mapOfMemoryLevelsToIndexValues.get(i).equals(EnumMemoryLevelIndex.NONE))
                    {
                        listLabel = cacheBoundaryListValue.get(i);
                        memoryLevel = mapOfMemoryLevelsToIndexValues.get(i);

                        fCacheBoundaryMarkerModeComboBox.add(listLabel);
                        cacheBoundaryMarkerComboValues.add(memoryLevel);
                    }
                    else
                    {
                        continue;
                    }
                    if (cacheMarkerCurrentValue.equals(memoryLevel))
                    {
                        fCacheBoundaryMarkerModeComboBox.setText(listLabel);
                        defaultCacheBoundaryMarkerModeSet = true;
                    }
                }

                // As with coloring mode, the first offered level is selected when the stored level
                // is NONE or was not offered.
                if (!defaultCacheBoundaryMarkerModeSet && fCacheBoundaryMarkerModeComboBox.getItemCount() > 0)
                {
                    fCacheBoundaryMarkerModeComboBox.select(0);
                }
            }
        }

        // --- Memory Analyzer Group ---
        if (configOptions.isMemoryAnalysisEnabled())
        {
            Group group4 = createGroupComposite(composite,
                            CCSDebugUIMessages.PreferenceDialog_MemoryAnalyzer_group_label);
            Composite comp4 = createComposite(group4);
            ((GridLayout) comp4.getLayout()).numColumns = 2;

            // Only the first memory analysis option that has a nested list produces widgets; the
            // labelled break stops the scan after it.
            iterator: for (IConfigOption cfgOption : memoryServerOptions)
            {
                int count = 0;
                // The flag array and its counter are fetched again for each option, so the nested
                // options of the chosen entry are numbered from 0.
                Boolean[] memoryAnalyzers = configOptions.getMemoryAnalyzersEnableOption();

                if (!(cfgOption instanceof ConfigOption_MemoryAnalysisEnable))
                {
                    continue;
                }

                if (cfgOption.hasNestedConfigOptionList())
                {
                    for (IConfigOption option : cfgOption.getNestedConfigOptionList())
                    {
                        Label memoryAnalyzerLabel = new Label(comp4, SWT.LEFT);
                        memoryAnalyzerLabel.setText(option.getName());

                        Combo comboBox = new Combo(comp4, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
                        comboBox.add(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_enabled_label);
                        comboBox.add(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_disabled_label);
                        // The nth nested option takes its initial Enabled/Disabled state from the
                        // nth flag in the stored analyzer array.
                        comboBox.setText(memoryAnalyzers[count++] ? CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_enabled_label
                                                            : CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_disabled_label);
                        comboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

                        fMemoryAnalyzerComboBox.add(comboBox);
                    }
                    break iterator;
                }
            }

        }

        // Links the dialog area to a help context id, so the workbench help system can show the
        // memory view configuration help for it.
        PlatformUI.getWorkbench().getHelpSystem()
                        .setHelp(composite, "com.ti.ccstudio.debug.ui.configure_memory_view_help"); //$NON-NLS-1$

        return composite;
    }

    /**
     * Creates a single-column grid container that fills the width; callers then set numColumns to
     * 2 so that labels and combos pair up in rows.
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
     * Creates a titled group with a one-column grid that fills the width, inheriting the parent's
     * font.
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
     * Stores the chosen options as the dialog result before the base class closes the dialog, so
     * callers can read one MemoryRenderingConfigOptions from the result list.
     */
    @Override
    protected void okPressed()
    {
        ArrayList<Object> list = new ArrayList<Object>();

        list.add(getSelectedConfigOptions());

        setResult(list);

        super.okPressed();
    }

    private MemoryRenderingConfigOptions getSelectedConfigOptions()
    {
        // Starts from a copy of the initial options, so any field whose widget was not created
        // keeps its initial value.
        MemoryRenderingConfigOptions userData = new MemoryRenderingConfigOptions((MemoryRenderingConfigOptions)configOptions);

        if(sysmbolDisplayButton == null)
        {
            userData.setSymbolDisplayed(configOptions.isSymbolDisplayed());
        }
        else
        {
            userData.setSymbolDisplayed(sysmbolDisplayButton.getSelection());
        }

        userData.setMemoryAttributesDisplayed(memoryAttributesDisplayButton.getSelection());
        userData.setTrackExpressionEnabled(trackExpressionButton.getSelection());
        if (fQValueComboBox != null)
        {
            // The combo is read-only and holds only 0 to 32, so its text parses as an integer and
            // fits in a short.
            userData.setQValue((short) Integer.valueOf(fQValueComboBox.getText()).intValue());
        }
        // Looks up the selected label's data string in the map filled while the combo was built.
        userData.setEditBufferBehaviour(editBehaviorMap.get(fEditBehaviorComboBox.getText()));

        if (fColoringModeComboBox != null)
        {
            // The selection index indexes colorModeComboValues, which was filled in the same order
            // as the combo items.
            userData.setBackgroundCacheColorMode(colorModeComboValues.get(fColoringModeComboBox.getSelectionIndex()));
        }

        if (fCacheBoundaryMarkerModeComboBox != null)
        {

            // Same index mapping, using the boundary marker value list that skipped NONE levels as
            // the combo did.
            userData.setCacheBoundaryMarkerMode(cacheBoundaryMarkerComboValues.get(fCacheBoundaryMarkerModeComboBox.getSelectionIndex()));
        }

        if (configOptions.isMemoryAnalysisEnabled())
        {
            // The number of flags comes from the initial options array; combo i is read as true
            // only when its text equals the Enabled label.
            int count = configOptions.getMemoryAnalyzersEnableOption().length;
            Boolean[] memoryAnalyzers = new Boolean[count];

            for (int i = 0; i < count; i++)
            {
                memoryAnalyzers[i] = fMemoryAnalyzerComboBox.get(i).getText().equals(CCSDebugUIMessages.PreferenceDialog_memoryAnalyzer_enabled_label);
            }
            userData.setMemoryAnalyzersEnableOption(memoryAnalyzers);
        }

        return userData;
    }
}
