/*
 * Keeps the memory rendering view's display options as plain fields, filled by init and then read
 * or changed through paired getters and setters. init reads boolean and string values from the
 * plugin's preference store and matches stored names against enum constants. It also scans the
 * memory server's client config options to learn which cache boundary levels and memory analyzers
 * exist, so a stored preference only takes effect for what the server offers. The copy constructor
 * gives the copy its own analyzer array, so element writes on one object do not show in the other.
 */
package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_CacheBoundaryMarkerOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.rendering.IMemoryRenderingConfigOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The field initializers are the values seen before init runs; memoryAnalysisMode starts false by
 * Java default and memoryAnalyzers starts null, so getMemoryAnalyzersEnableOption returns null
 * until init or a setter fills it.
 */
public class MemoryRenderingConfigOptions implements IMemoryRenderingConfigOptions
{
    // Display Symbol Name
    private boolean                         sysmbolDisplayEnabled           = true;
    // Display Memory Attributes
    private boolean                         memoryAttributesDisplayEnabled  = true;
    // Display Track expression
    private boolean                         trackExpressionEnabled          = false;
    // Q value
    private short                           qValue                          = 0;
    // Value of Memory Edit buffer
    private String                          editBufferBehaviour             = "saveOnEnterCancelOnFocusLost";
    // Value of Memory analysis mode
    private boolean                         memoryAnalysisMode;
    /**
     * init resets this to NONE unless the stored preference text equals a constant's name exactly.
     */
    private EnumMemoryLevelVisibilityMode   backgroundColoringMode          = EnumMemoryLevelVisibilityMode.NONE;
    /**
     * Stays NONE unless init finds the stored name among the levels the server lists.
     */
    private EnumMemoryLevelIndex            cacheBoundaryMarkerMode         = EnumMemoryLevelIndex.NONE;
    /**
     * init never reads this flag; enableQValue is the only method that changes it.
     */
    private boolean                         supportQValue                   = false;
    /**
     * The enabled flags are kept apart from the chosen modes, so a mode can stay selected while
     * its display is switched off.
     */
    private boolean                         backgroundCacheColorModeEnabled = true;
    private boolean                         cacheBoundaryMarkerModeEnabled  = true;
    /**
     * One flag per analyzer, in the order the server lists them.
     */
    private Boolean                         memoryAnalyzers[]               = null;
    /**
     * init sets this true only when the server reports an analysis option that carries a nested
     * option list.
     */
    private boolean                         memoryAnalysisSupport           = false;

    /**
     * Leaves every field at its declared default; init must be called to load the stored
     * preferences.
     */
    public MemoryRenderingConfigOptions()
    {
    }

    /**
     * Creates a copy of the given options.
     * 
     * @param fromObject options to copy
     */
    public MemoryRenderingConfigOptions(MemoryRenderingConfigOptions fromObject)
    {
        sysmbolDisplayEnabled = fromObject.sysmbolDisplayEnabled;
        memoryAttributesDisplayEnabled = fromObject.memoryAttributesDisplayEnabled;
        trackExpressionEnabled = fromObject.trackExpressionEnabled;
        qValue = fromObject.qValue;
        editBufferBehaviour = fromObject.editBufferBehaviour;
        memoryAnalysisMode = fromObject.memoryAnalysisMode;
        backgroundColoringMode = fromObject.backgroundColoringMode;
        cacheBoundaryMarkerMode = fromObject.cacheBoundaryMarkerMode;
        supportQValue = fromObject.supportQValue;
        backgroundCacheColorModeEnabled = fromObject.backgroundCacheColorModeEnabled;
        cacheBoundaryMarkerModeEnabled = fromObject.cacheBoundaryMarkerModeEnabled;
        memoryAnalysisSupport = fromObject.memoryAnalysisSupport;
        // A source whose array is null gives a copy whose array also stays null.
        if (fromObject.memoryAnalyzers != null)
        {
            int size = fromObject.memoryAnalyzers.length;
            memoryAnalyzers = new Boolean[size];
            // Copies into a fresh array, so writing an element through one object's getter does
            // not change the other object.
            System.arraycopy(fromObject.memoryAnalyzers, 0, memoryAnalyzers, 0, size);
        }
    }

    /**
     * Overwrites every field except supportQValue. memoryServerOptions may be null; then no
     * boundary level can match, so cacheBoundaryMarkerMode ends as NONE, and no analyzers are
     * recorded, so memoryAnalyzers becomes an array of length zero.
     */
    @Override
    public void init(ClientConfigOptions memoryServerOptions)
    {
        IPreferenceStore prefStore = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        // Set symbol name display preference
        sysmbolDisplayEnabled = prefStore.getBoolean("SymbolDisplay");
        memoryAttributesDisplayEnabled = prefStore
            .getBoolean("MemoryAttributesDisplay");
        // Set track expression enabling preference
        trackExpressionEnabled = prefStore.getBoolean("TrackExpression");
        // Parsed as an int and then narrowed to short, so text that is not a decimal integer
        // throws NumberFormatException, and a value outside the short range wraps, e.g. 40000
        // becomes -25536.
        qValue = Integer.valueOf(prefStore
            .getString("QValue")).shortValue();
        editBufferBehaviour = prefStore
            .getString("memoryEditBufferSave");
        // -----------------------------------------------------------------------------
        // read the background coloring mode preferences
        String pref = prefStore.getString("backgroundColoringMode");
        // Reset before the search so an unknown or stale stored name falls back to NONE instead of
        // keeping the previous value.
        backgroundColoringMode = EnumMemoryLevelVisibilityMode.NONE;
        // -----------------------------------------------------------------------------
        // Check the value of background coloring mode preference
        for (EnumMemoryLevelVisibilityMode value : EnumMemoryLevelVisibilityMode.values())
        {
            // The comparison is exact and case-sensitive against the constant's name.
            if (pref.equals(value.name()))
            {
                backgroundColoringMode = value;
                break;
            }
        }
        // -----------------------------------------------------------------------------
        // Cache boundary marker from preference page
        pref = prefStore.getString("cacheBoundaryMarkMode");
        // -----------------------------------------------------------------------------
        // Read value from Memory server workStationConfig options
        ArrayList<EnumMemoryLevelIndex> mapOfMemoryLevelsToIndexValues = new ArrayList<EnumMemoryLevelIndex>();
        // Boundary levels come only from the server's cache boundary marker option; the first such
        // option found wins because of the break.
        if (memoryServerOptions != null)
        {
            // Now lets loop through to find the supported option
            Iterator<IConfigOption> iter = memoryServerOptions.iterator();
            while (iter.hasNext())
            {
                IConfigOption cfgOption = iter.next();
                if (cfgOption instanceof ConfigOption_CacheBoundaryMarkerOptionList)
                {
                    // Cache boundary marker option found: take its memory levels
                    ConfigOption_CacheBoundaryMarkerOptionList cbmOption = (ConfigOption_CacheBoundaryMarkerOptionList) cfgOption;
                    mapOfMemoryLevelsToIndexValues = cbmOption.getMapOfMemoryLevels();
                    break;
                }

            }
        }
        // The stored name counts only if it names a level the server offered; a name missing from
        // the server's list leaves NONE.
        cacheBoundaryMarkerMode = EnumMemoryLevelIndex.NONE;
        for (EnumMemoryLevelIndex value : mapOfMemoryLevelsToIndexValues)
        {
            if (pref.equals(value.name()))
            {
                cacheBoundaryMarkerMode = value;
                break;
            }
        }
        // -----------------------------------------------------------------------------
        // initialize cache coloring mode
        backgroundCacheColorModeEnabled = prefStore
            .getBoolean("showCacheColor");
        // -----------------------------------------------------------------------------
        // initialize cache boundary marker mode
        cacheBoundaryMarkerModeEnabled = prefStore
            .getBoolean("showCacheBoundaryMarker");
        // -----------------------------------------------------------------------------
        // read the memory analyses mode preferences
        memoryAnalysisMode = false;
        // Both start false and become true only inside the loop below, so a server without a
        // qualifying analysis option leaves analysis off and unsupported.
        memoryAnalysisSupport = false;
        // -----------------------------------------------------------------------------
        // Read value from Memory server workStationConfig options
        ArrayList<Boolean> memoryAnalyserList = new ArrayList<Boolean>();
        if (memoryServerOptions != null)
        {
            // Now lets loop through to find the supported option
            Iterator<IConfigOption> iter = memoryServerOptions.iterator();
            while (iter.hasNext())
            {
                IConfigOption cfgOption = iter.next();
                if (cfgOption instanceof ConfigOption_MemoryAnalysisEnable)
                {
                    // An analysis option without a nested list is skipped and the search goes on
                    // to the next option.
                    if (cfgOption.hasNestedConfigOptionList())
                    {
                        // This is memory analyzer option.
                        memoryAnalysisSupport = true;
                        // The user's analysis toggle is read only when the server supports
                        // analysis; otherwise it stays false.
                        memoryAnalysisMode = prefStore
                            .getBoolean("enableMemoryAnalysis");
                        Iterator<IConfigOption> analyzer = cfgOption.getNestedConfigOptionList()
                            .iterator();
                        // Read all Analyzer enabled/disable.
                        while (analyzer.hasNext())
                        {
                            IConfigOption option = analyzer.next();
                            // The server's own enabled state is the starting value for each
                            // analyzer, kept in the nested list's order.
                            memoryAnalyserList.add(option.isOptionEnabled());
                        }
                        // Only the first qualifying option is used.
                        break;
                    }
                }

            }
        }
        // Read the enable and disable value from preference page
        for (int i = 0; i < 4; i++)
        {
            // Only the first four analyzers can be overridden by the preferences memoryAnalyzer1
            // to memoryAnalyzer4; if the server lists six, entries five and six keep the server's
            // value, and if it lists two, only memoryAnalyzer1 and memoryAnalyzer2 are read.
            if (i < memoryAnalyserList.size())
            {
                // Any stored value other than exactly "enabled" turns that analyzer off, replacing
                // the server's default.
                boolean check = prefStore
                    .getString(
                        "memoryAnalyzer" + (Integer.valueOf(i + 1)).toString())
                    .equals("enabled");
                memoryAnalyserList.set(i, check);
            }
        }
        memoryAnalyzers = new Boolean[memoryAnalyserList.size()];
        // toArray fills the presized array and returns it, so the array length always equals the
        // number of analyzers found.
        memoryAnalyzers = memoryAnalyserList.toArray(memoryAnalyzers);
    }

    @Override
    public EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode()
    {
        return backgroundColoringMode;
    }

    @Override
    public void setBackgroundCacheColorMode(EnumMemoryLevelVisibilityMode mode)
    {
        // Stores the value as given, including null; no check against the server's list is made
        // here.
        backgroundColoringMode = mode;
    }

    @Override
    public boolean isBackgroundCacheColorModeEnabled()
    {
        return backgroundCacheColorModeEnabled;
    }

    @Override
    public void enableBackgroundCacheColorMode(boolean enable)
    {
        backgroundCacheColorModeEnabled = enable;
    }

    @Override
    public void enableCacheBoundaryMarkerMode(boolean enable)
    {
        cacheBoundaryMarkerModeEnabled = enable;
    }

    @Override
    public boolean isCacheBoundaryMarkerModeEnabled()
    {
        return cacheBoundaryMarkerModeEnabled;
    }

    @Override
    public EnumMemoryLevelIndex getCacheBoundaryMarkerMode()
    {
        return cacheBoundaryMarkerMode;
    }

    @Override
    public void setCacheBoundaryMarkerMode(EnumMemoryLevelIndex mode)
    {
        // Unlike init, this accepts any level, even one the server did not list.
        cacheBoundaryMarkerMode = mode;
    }

    @Override
    public String getEditBufferBehaviour()
    {
        return editBufferBehaviour;
    }

    @Override
    public void setEditBufferBehaviour(String mode)
    {
        // Stored as given; until init runs the value is "saveOnEnterCancelOnFocusLost".
        editBufferBehaviour = mode;
    }

    @Override
    public short getQValue()
    {
        return qValue;
    }

    @Override
    public void setQValue(short value)
    {
        // No range check; the value is kept exactly as passed.
        qValue = value;
    }

    @Override
    public boolean isMemoryAnalysisSupported()
    {
        return memoryAnalysisSupport;
    }

    public void setMemoryAnalysisSupported(boolean memorySupported)
    {
        memoryAnalysisSupport = memorySupported;
    }

    @Override
    public boolean isMemoryAnalysisEnabled()
    {
        return memoryAnalysisMode;
    }

    @Override
    public void enabledMemoryAnalysis(boolean enabled)
    {
        // The next init recomputes this and forces it to false when the server does not support
        // analysis.
        memoryAnalysisMode = enabled;
    }

    @Override
    public boolean isSymbolDisplayed()
    {
        return sysmbolDisplayEnabled;
    }

    @Override
    public void setSymbolDisplayed(boolean enabled)
    {
        sysmbolDisplayEnabled = enabled;
    }

    @Override
    public boolean isMemoryAttributesDisplayed()
    {
        return memoryAttributesDisplayEnabled;
    }

    @Override
    public void setMemoryAttributesDisplayed(boolean enabled)
    {
        memoryAttributesDisplayEnabled = enabled;
    }

    @Override
    public boolean isTrackExpressionEnabled()
    {
        return trackExpressionEnabled;
    }

    @Override
    public void setTrackExpressionEnabled(boolean enabled)
    {
        trackExpressionEnabled = enabled;
    }

    @Override
    public boolean isQValueEnabled()
    {
        return supportQValue;
    }

    @Override
    public void enableQValue(boolean enabled)
    {
        // The only place supportQValue changes.
        supportQValue = enabled;
    }

    @Override
    public void setMemoryAnalyzersEnableOption(Boolean[] list)
    {
        // Keeps the caller's array itself, so later writes to that array show through
        // getMemoryAnalyzersEnableOption.
        memoryAnalyzers = list;
    }

    @Override
    public Boolean[] getMemoryAnalyzersEnableOption()
    {
        // Returns the stored array itself, null before init or after a null was set.
        return memoryAnalyzers;
    }
}
