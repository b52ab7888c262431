/*
 * Caches colors and fonts from the JFace color and font registries under their preference ids,
 * keeps them current by listening to registry property changes, and raises redraw, refresh and
 * font-changed events so the cache view can repaint. The constructor registers the listener and
 * creates the events, and init then fills both maps; propertyChange reacts only to ids already in
 * a map, so nothing is tracked until init has run. The memory server's client config options are
 * fetched fresh on each query, walked for memory-level names or a bypass flag, and released before
 * returning. dispose unregisters from both registries, disposes the one bold font this class
 * builds itself, clears both maps and disposes the events.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvFontChangedEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRedrawRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRefreshRequiredEvent;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryLevelVisibilityOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_ListOfStrings;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class CtrvColorMgr implements IPropertyChangeListener
{
    /**
     * While null, getCacheMemoryNames returns null and getMemoryLevelEnabledFlags returns 0.
     */
    private IMemoryServer                    memServer          = null;
    private ClientConfigOptions              clientCfgOptions   = null;

    /**
     * Replaced on each handleConfigOptionChange; the previous value is kept only long enough to
     * compare memory-analyzer flags.
     */
    private ICtrvUserConfigOptions           userConfigOptions  = null;

    /**
     * Keyed by color-registry id; the key set also decides which registry events propagationChange
     * acts on, so an id not put here by allocateColors is ignored.
     */
    private Map<String, Color>               colorPreferences   = new HashMap<String, Color>();
    /**
     * Keyed by font-registry id, plus one derived bold font that this class creates and owns,
     * unlike the registry fonts.
     */
    private Map<String, Font>                fontPreferences    = new HashMap<String, Font>();

    /**
     * These events are set to null by dispose, so every raise site checks for null first.
     */
    public CtrvRefreshRequiredEvent          onRefreshRequiredEvent       = null;
    public CtrvFontChangedEvent              onFontChangedEvent           = null;
    public CtrvRedrawRequiredEvent           onRedrawRequiredEvent        = null;
    
    public static final String CTRV_FONT_ID = "com.ti.ccstudio.debug.cacheview.ctrvFont";
    public static final String CTRV_MEMORY_DIFFERENCES_FONT_ID = "com.ti.ccstudio.debug.cacheview.ctrvMemoryDifferencesFont";

    /**
     * Listeners are added before the maps are filled, so until init runs, propertyChange finds no
     * matching id and ignores every event.
     */
    public CtrvColorMgr()
    {
        JFaceResources.getFontRegistry().addListener(this);
        JFaceResources.getColorRegistry().addListener(this);
        onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this);
        onFontChangedEvent       = new CtrvFontChangedEvent(this);
        onRedrawRequiredEvent    = new CtrvRedrawRequiredEvent(this);}

    /**
     * Returns null before allocateFonts has run or after dispose has cleared the map.
     */
    public Font getFont(){
    	return fontPreferences.get(CTRV_FONT_ID);
    }
    
    /**
     * The entry is created only in handleFontChange, so this returns null until the first tracked
     * font change arrives.
     */
    public Font getMemoryAnalysisFont(){
    	return fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText");
    }
    
    /**
     * Both steps are needed for change tracking, since each one supplies the keys that
     * propertyChange matches against.
     */
    public void init()
    {
    	this.allocateColors();
    	this.allocateFonts();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // If event is relevant, call the handler for that event type.
        String proprtyId = event.getProperty();

        // The match is by id only, not by which registry raised the event, and colors are checked
        // first, so an id present in both maps only gets color handling.
        if (colorPreferences.containsKey(proprtyId))
        {
            handleColorChange(event);
        }
        else if(fontPreferences.containsKey(proprtyId))
        {
        	handleFontChange(event);
        }
    }
    
    /**
     * Re-running this overwrites the same two keys rather than adding new ones.
     */
    public void allocateFonts(){
    	fontPreferences.put(CTRV_FONT_ID, JFaceResources.getFont(CTRV_FONT_ID));
        fontPreferences.put(CTRV_MEMORY_DIFFERENCES_FONT_ID, JFaceResources.getFont(CTRV_MEMORY_DIFFERENCES_FONT_ID));
    }

    /**
     * Redraw is raised before refresh, and a null event (after dispose) is skipped.
     */
    private void refreshView()
    {
        if (onRedrawRequiredEvent != null)
        {
            onRedrawRequiredEvent.raise();
        }
        
        if(onRefreshRequiredEvent != null)
        {
        	onRefreshRequiredEvent.raise();
        }
    }

    /**
     * The new color is read back from the registry by id rather than taken from the event's value,
     * so the map always holds the registry's current color object.
     */
    private void handleColorChange(PropertyChangeEvent event)
    {
        String propertyId = event.getProperty();

        if (isDisposed == false)
        {
        	colorPreferences.put(propertyId, JFaceResources.getColorRegistry().get(propertyId));
            // Any tracked color change triggers both a redraw and a refresh.
            refreshView();
        }
    }
    
    private void handleFontChange(PropertyChangeEvent event)
    {
    	String propertyId = event.getProperty();
    	
    	if(isDisposed == false){
    		// Any tracked font change, not only a change to the memory text font, rebuilds the
    		// bold analysis font below.
    		fontPreferences.put(propertyId, JFaceResources.getFont(propertyId));
    		Font memoryAnalysisFont = fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText");
    		// The previous bold font was built with new Font and owns a native resource, so it is
    		// disposed here before being replaced; registry fonts are never disposed by this
    		// class.
    		if(memoryAnalysisFont != null)
    			memoryAnalysisFont.dispose();
    		
    		// Only the first FontData of the memory text font is used; SWT returns copies, so
    		// making it bold does not alter the registry font.
    		FontData memoryAnalysisFontData = JFaceResources.getFont("com.ti.ccstudio.memory.ui.view.rendering.fontText").getFontData()[0];
    		memoryAnalysisFontData.setStyle(SWT.BOLD);
    		memoryAnalysisFont = new Font(Display.getDefault(), memoryAnalysisFontData);
    		fontPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText", memoryAnalysisFont);
    		
    		// Only the font event is raised here; unlike color changes, refreshView is not called.
    		if(onFontChangedEvent != null)
    			onFontChangedEvent.raise();
    	}
    }

    /**
     * Handle configuration options being changed.
     * 
     * @param newOptions
     *            : new configuration options
     */
    protected void handleConfigOptionChange(ICtrvUserConfigOptions newOptions)
    {
        // The swap happens first so the comparison below reads the new flags through the field and
        // the old ones through the local.
        ICtrvUserConfigOptions oldOptions = this.userConfigOptions;
        this.userConfigOptions = newOptions;

        // If MemoryAnalysis is enabled and the MemoryAnalyzer flags have changed,
        // update the memory analyzer option.
        if (oldOptions != null && oldOptions.isMemoryAnalysisEnabled())
        {
            Boolean[] oldMemoryAnalyzerFlags = oldOptions.getMemoryAnalyzersEnableOption();
            Boolean[] newMemoryAnalyzerFlags = userConfigOptions.getMemoryAnalyzersEnableOption();
            boolean options_differ = false;

            // The loop runs over the old array's length and stops at the first differing index, so
            // the new array must be at least as long as the old one.
            for (int i = 0; i < oldMemoryAnalyzerFlags.length; i++)
            {
                if (oldMemoryAnalyzerFlags[i] != newMemoryAnalyzerFlags[i])
                {
                    options_differ = true;
                    break;
                }
            }

            if (options_differ)
            {
                setClientCfgOptionMemoryAnalyzerOption();
            }
        }

        // Actually redraw/refresh the view based on the changes made.
        refreshView();
    }
    
    private void setClientCfgOptionMemoryAnalyzerOption(){
    	// Memory analysis options are not handled yet.
    }

    /**
     * Returns null when no memory server is set, and an empty list when no option named "Memory
     * Level Coloring Options" holds memory-level enable entries; otherwise it returns their names
     * in list order.
     */
    public ArrayList<String> getCacheMemoryNames()
    {
        ArrayList<IConfigOption_MemoryLevelEnable> listOfMemoryLevelEnableCfgOptions = new ArrayList<IConfigOption_MemoryLevelEnable>();
        ArrayList<String> result = new ArrayList<String>();

        ClientConfigOptions configOptions = getMemoryServerConfigOptions();
        if (configOptions == null)
        {
            return null;
        }

        // Every top-level option is visited, so if several lists carried that name their entries
        // would be appended one after another.
        for (IConfigOption cfgOption : configOptions)
        {
            if (cfgOption instanceof IConfigOption_ListOfStrings)
            {
                IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings) cfgOption;

                if (cfgOption_los.getName().equals("Memory Level Coloring Options"))
                {
                    if (cfgOption_los.hasNestedConfigOptionList())
                    {
                        for (IConfigOption option : cfgOption_los.getNestedConfigOptionList())
                        {
                            if (option instanceof IConfigOption_MemoryLevelEnable)
                            {
                                listOfMemoryLevelEnableCfgOptions.add((IConfigOption_MemoryLevelEnable) option);
                                result.add(option.getName());
                            }
                        }
                    }
                }
            }
        }

        if (configOptions != null)
        {
            // Only name strings are returned, so no reference to the released options leaves this
            // method.
            configOptions.release();
        }

        return result;
    }

    /**
     * Returns 8 when the first memory-level visibility list reports any level bypassed, and 0
     * otherwise, including when no memory server is set; for example, a list with one bypassed
     * level yields 8.
     */
    public int getMemoryLevelEnabledFlags()
    {
        ClientConfigOptions configOptions = getMemoryServerConfigOptions();
        if (configOptions == null)
        {
            return 0x00;
        }

        for (IConfigOption cfgOption : configOptions)
        {
            if (cfgOption instanceof IConfigOption_ListOfStrings)
            {
                IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings) cfgOption;

                if (cfgOption_los instanceof ConfigOption_MemoryLevelVisibilityOptionList)
                {
                    boolean bypassed = ((ConfigOption_MemoryLevelVisibilityOptionList) cfgOption_los).isAnyMemoryLevelBypassed();
                    // Released before this early return as well, so both exit paths that fetched
                    // options release them.
                    configOptions.release();
                    return bypassed ? 8 : 0;
                }
            }
        }
        configOptions.release();

        return 0x00;
    }

    /**
     * memServer is set by the view through setMemoryServer; null until the view has a debug context.
     */
    private ClientConfigOptions getMemoryServerConfigOptions()
    {
        // Each call fetches a new options object, and the caller is responsible for releasing it
        // once iteration is done.
        return memServer == null ? null : memServer.getClientConfigOptions();
    }

    public void setMemoryServer(IMemoryServer value)
    {
        // Passing null makes the config queries fall back to null or 0 again.
        memServer = value;
    }

    /**
     * this Method allocates the default colors from the shared ColorRegistry
     * (Singleton Pattern)
     */
    public void allocateColors()
    {
        colorPreferences.put("com.ti.ccstudio.debug.ui.changedTextFontColor",        JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.changedTextFontColor"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.symbolFontColor",          JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.symbolFontColor"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.inaccessibleMemory",   JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.inaccessibleMemory"));

        // Cache Colors
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory1",        JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory1"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory2",       JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory2"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory3",        JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory3"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory4", JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory4"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory5",        JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory5"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.externalMemory",  JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.externalMemory"));

        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorText",                JFaceResources.getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorText"));
        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker",  JFaceResources.getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker"));
        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorBackground",          JFaceResources.getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorBackground"));
        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorEdit",                JFaceResources.getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorEdit"));
        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorSelection",           JFaceResources.getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorSelection"));
    }

    public Color getColorPreference(String PrefId)
    {
        // Returns null for an id not allocated above, or after dispose has cleared the map.
        return colorPreferences.get(PrefId);
    }
    
    /**
     * L1 and L1D share internalMemory1, and L3 and L3_SHARED share internalMemory5; any other
     * level, including null, falls through to the plain background color, while for example
     * L2_SHARED maps to internalMemory4.
     */
    public Color getCacheLevelColor(EnumMemoryLevelIndex cacheLevel){
    	Color color = null;
    	
    	if(cacheLevel == EnumMemoryLevelIndex.L1D){
    		color = this.getColorBackgroundL1D();
    	}else if(cacheLevel == EnumMemoryLevelIndex.L1P){
    		color = this.getColorBackgroundL1P();
    	}else if(cacheLevel == EnumMemoryLevelIndex.L1){
    		color = this.getColorBackgroundL1();
    	}else if(cacheLevel == EnumMemoryLevelIndex.L2){
    		color = this.getColorBackgroundL2();
    	}else if(cacheLevel == EnumMemoryLevelIndex.L2_SHARED){
    		color = this.getColorBackgroundL2Shared();
    	}else if(cacheLevel == EnumMemoryLevelIndex.L3 || cacheLevel == EnumMemoryLevelIndex.L3_SHARED){
    		color = this.getColorBackgroundL3();
    	}else if(cacheLevel == EnumMemoryLevelIndex.EXTERNAL){
    		color = this.getColorBackgroundExternal();
    	}else{
    		color = this.getColorBackground();
    	}
    	
    	return color;
    }

    public Color getColorBackground()
    {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorBackground");
    }

    public Color getColorChanged()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.changedTextFontColor");
    }

    public Color getColorEdit()
    {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorEdit");
    }

    public Color getColorSelection()
    {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorSelection");
    }

    public Color getColorText()
    {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorText");
    }

    public Color getColorTextAlternate()
    {
        // The alternate text color is the same preference as the normal text color.
        return getColorText();
    }

    public Color getColorLabel()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.symbolFontColor");
    }

    public Color getColorInaccessible()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.inaccessibleMemory");
    }

    public Color getColorBackgroundL1()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory1");
    }

    public Color getColorBackgroundL1D()
    {
        // Uses the same preference id as getColorBackgroundL1, so L1 and L1D always render alike.
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory1");
    }

    public Color getColorBackgroundL1P()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory2");
    }

    public Color getColorBackgroundL2()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory3");
    }

    public Color getColorBackgroundL2Shared()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory4");
    }

    public Color getColorBackgroundL3()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory5");
    }

    public Color getColorBackgroundExternal()
    {
        return getColorPreference("com.ti.ccstudio.debug.ui.externalMemory");
    }

    /**
     * Declared volatile because the registry handlers read it on whichever thread delivers
     * property changes.
     */
    private volatile boolean isDisposed = false;

    public boolean isDisposed()
    {
        return isDisposed;
    }

    /**
     * Listeners are removed first so registry events stop arriving before the maps are cleared and
     * the events are set to null.
     */
    public synchronized void dispose()
    {
        // Remove this class from JFaceResources listener list.
        JFaceResources.getFontRegistry().removeListener(this);
        JFaceResources.getColorRegistry().removeListener(this);

        colorPreferences.clear();
        
        // Only this derived bold font is disposed, because the registry fonts and colors belong to
        // JFaceResources.
        Font memoryAnalysisFont = fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText");
        if(memoryAnalysisFont != null)
        {
        	memoryAnalysisFont.dispose();
        }
        fontPreferences.clear();

        if (this.clientCfgOptions != null)
        {
            this.clientCfgOptions.release();
        }

        // An event already disposed elsewhere is not disposed twice, but the field is nulled
        // either way so later raise calls are skipped.
        if (onRefreshRequiredEvent != null && onRefreshRequiredEvent.isDisposed() == false)
        {
            onRefreshRequiredEvent.dispose();
        }
        onRefreshRequiredEvent = null;

        if (onRedrawRequiredEvent != null && onRedrawRequiredEvent.isDisposed() == false)
        {
            onRedrawRequiredEvent.dispose();
        }
        onRedrawRequiredEvent = null;

        if (onFontChangedEvent != null && onFontChangedEvent.isDisposed() == false)
        {
            onFontChangedEvent.dispose();
        }
        onFontChangedEvent = null;
        
    }

}
