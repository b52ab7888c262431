package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvMemoryLevelEnableChangedEvent;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_ListOfStrings;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLevel;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class provides the CacheView Dashboard's action bar: the group of check buttons,
 * one per cache memory level, which can change depending on the class of device.
 */
public  class CtrvDashboardActionBar
implements MouseListener,
		IDisposable
{
    /**
     * C'tor.
     */
    public CtrvDashboardActionBar(SashForm parent, CtrvColorMgr colorMgr)
    {
        this.parentForm = parent;
    	this.colorMgr = colorMgr;
        this.onMemoryLevelEnableChangedEvent = new CtrvMemoryLevelEnableChangedEvent(this);
    }

    /**
     * Does nothing. The controls handled by this class get created
     * dynamically depending upon the CCS Target device configuration.
     */
    public void createControl()
    {
    }

    private SashForm parentForm;
    private CtrvColorMgr colorMgr = null;
    
    /**
     * Fired whenever the memorylevel enable status
     * changes in the Cache View Dashboard action bar.
     */
    public CtrvMemoryLevelEnableChangedEvent onMemoryLevelEnableChangedEvent = null;

	private HashMap<EnumMemoryLevelIndex, Control> deviceDependentControls = new HashMap<EnumMemoryLevelIndex, Control>();

    /**
     * Returns the controls in the action bar 
     */
    public Iterator getActionBarControls()
    {
    	return deviceDependentControls.values().iterator();
    }
    
    /**
     * Returns the number of controls in the action bar
     */
    public int getNumActionBarControls()
    {
    	return deviceDependentControls.size();
    }
    
    /**
     * Returns the width of the control at the given index, or 0 if there is none.
     */
    public int getControlWidth(int index)
    {
    	Control ctrl = null;
    	int j = 0;
    	int result = 0;
    	Iterator iter = deviceDependentControls.values().iterator();
    	// The loop stops after taking element index, so ctrl ends on the index-th control in the
    	// map's iteration order; an index past the end leaves the last control, and a negative
    	// index still takes the first one.
    	while ((j<=index) && iter.hasNext()) {
    		j++;
    		ctrl = (Control) iter.next();
    	}
    	// With an empty map ctrl stays null and the width is 0.
    	if (ctrl != null) {
    		result = ctrl.getBounds().width;
    	}
    	
    	return result;
    }
    
    /**
     * Shows or hides all the action bar controls.
     */
    public void setVisible(boolean visible)
    {
    	for (Control control : deviceDependentControls.values())
        {
        	if (control != null && !control.isDisposed()) 
            {
        		control.setVisible(visible);
            }
    	}
    }

    /**
     * Enables or disables all the action bar controls.
     */
    public void setEnabled(boolean enabled)
    {
    	Set<EnumMemoryLevelIndex> keys = deviceDependentControls.keySet();
    	Iterator iter = keys.iterator();
    	while (iter.hasNext()) {
    		EnumMemoryLevelIndex key = (EnumMemoryLevelIndex) iter.next();
    		Control control = deviceDependentControls.get(key);
    		if (control != null && !control.isDisposed()) 
        	{
    			control.setEnabled(enabled);
        	}
    	}
    }

    /**
     * Dispose of all the controls and remove them from the internal hashmap. 
     */
    public void removeControls()
    {
    	// The map is cleared before disposal, so the methods that walk it stop seeing these
    	// controls even when the parent form is already disposed.
    	deviceDependentControls.clear();
		
		if (parentForm != null && !parentForm.isDisposed()) 
		{
			Control[] controls = parentForm.getChildren();
			// Children are fetched once; disposing one inside the loop does not change this array.
			parentForm.changed(controls);

			for(int i=0; i < controls.length; i++)
			{
				Control control = controls[i];
				if(control.isDisposed()==false)
				{
					Object data = control.getData();
					// Each checkbox holds its config option as widget data; the option is released
					// and the data cleared before disposal so the released option is no longer
					// reachable through the control.
					if(data != null && data instanceof ConfigOption_MemoryLevelEnable)
					{
						ConfigOption_MemoryLevelEnable option = (ConfigOption_MemoryLevelEnable)data;
						option.release();
						control.setData(null);
						control.dispose();
					}
					else
					{
						// Other composites, such as the bordered wrappers around the checkboxes,
						// are disposed; their child checkboxes are disposed with them, so the
						// order of children does not matter.
						if (control instanceof Composite) {
							control.dispose();
						}
					}
				}
			}
			// The map is already empty, so this hides nothing.
			this.setVisible(false);
		}
    }

    /**
     * getMemoryServerConfigOptions
     * 
     * When you call this method, will want to call it like this:
     * 
     *   ClientConfigOptions cfgOptions = getMemoryServerConfigOptions();
     *   if(cfgOptions != null) {
     *     <processing on cfgOptions>
     *     cfgOptions.release();
     *   }
     * 
     */
    private ClientConfigOptions getMemoryServerConfigOptions()
    {
    	ClientConfigOptions result = null;
    	
    	// Returns null when no memory server is set; callers must check for that.
    	if (getMemoryServer() != null) {
            result = getMemoryServer().getClientConfigOptions();
    	}
    	
    	return result;
    }

    /**
     * @return the memoryServer
     */
    public MemoryServer getMemoryServer()
    {
        return memoryServer;
    }

    /**
     * @param value the memoryServer to set
     */
    public void setMemoryServer(MemoryServer value)
    {
        this.memoryServer = value;
    }
    private MemoryServer memoryServer = null;
    
    /**
     * Retrieves the Cache Memory's MemoryLevel Enable config options
     * from the memory server config options. They are found among the nested
     * config options of the "Memory Level Coloring Options" string list config option.
     */
    public IConfigOption_MemoryLevelEnable[] getCacheMemoryNames()
    {
        ArrayList<IConfigOption_MemoryLevelEnable> names = new ArrayList<IConfigOption_MemoryLevelEnable>();
        ClientConfigOptions configOptions = getMemoryServerConfigOptions();
        
        if (configOptions == null) {
        	return null;
        }
        
        // Only string list options named exactly "Memory Level Coloring Options" are searched, and
        // only their nested lists; only cache memory level options are kept.
        for(IConfigOption cfgOption: configOptions)
        {
            if(cfgOption instanceof IConfigOption_ListOfStrings)
            {
                IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings)cfgOption;
                if(cfgOption_los.getName().equals("Memory Level Coloring Options"))
                {
                    if(cfgOption_los.hasNestedConfigOptionList())
                    {
                        for(IConfigOption option : cfgOption_los.getNestedConfigOptionList())
                        {
                            if(option instanceof IConfigOption_MemoryLevelEnable)
                            {
                                if(((IConfigOption_MemoryLevelEnable)option).isCache())
                                {
                                    names.add((IConfigOption_MemoryLevelEnable)option);        
                                }
                            }
                        }
                    }
                }
            }
        }

        // Released before returning, as getMemoryServerConfigOptions requires; on a null result
        // there is nothing to release.
        configOptions.release();
        
        if (names == null) {
        	return null;
        }
        
        // An empty array comes back when the named option is missing or holds no cache levels;
        // null only when there is no memory server.
        return names.toArray(new IConfigOption_MemoryLevelEnable[names.size()]);
    }

    /**
     * Recreates the memory level controls from the memory server config options.
     */ 
    public void createDynamicControls() 
    {
    	int numControls = 0;
		// Old controls go first so stale options are released before new ones are created.
		removeControls();

		ClientConfigOptions cfgOptions = getMemoryServerConfigOptions();
		if (cfgOptions != null) {

			boolean isMemoryLevelVisibility = cfgOptions.getMemoryLevelVisibilityMode() == EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY;

			// Only the visibility mode is needed from this instance, so it is released at once;
			// getCacheMemoryNames obtains and releases its own.
			cfgOptions.release();

			IConfigOption_MemoryLevelEnable[] memoryLevelConfigOptions = getCacheMemoryNames();
			if (memoryLevelConfigOptions != null && memoryLevelConfigOptions.length > 0)
			{
				for (IConfigOption_MemoryLevelEnable option : memoryLevelConfigOptions) {
					if (option.isCache() || isMemoryLevelVisibility) {
						// The map is keyed by memory level index, so a duplicate index replaces
						// the earlier entry while numControls still counts both composites. The
						// value may be null when the level cannot be bypassed; it is not counted.
						Control control = createCacheLevelBypassControl(option);
						deviceDependentControls.put(option.getMemoryLevelIndex(), control);
						if (control != null) {
							numControls++;
						}
					}
				}
				if (numControls == 0) {
					return;
				}

				//  Set the weights of the sash between the memory level check box controls.
				int[] weights = new int[numControls];
				// Equal integer share of 100; the last sash takes the remainder so the weights sum
				// to 100. For 3 controls: 33, 33, 34.
				int weight = (int) (100.0 / (float) numControls);
				int total = 0;
				for (int index = 0; index < numControls; index++) {
					if (index != numControls - 1) {
						weights[index] = weight;
						total += weight;
					}
					else {
						weights[index] = 100 - total;
					}
				}

				parentForm.layout(true);
				// setWeights needs one weight per child of the sash form, so this count must match
				// the composites actually created.
				parentForm.setWeights(weights);
			}
		}
    }

    /**
     * isMemoryLevelSupported
     */ 
    public boolean isMemoryLevelSupported(EnumMemoryLevelIndex index)
    {
    	boolean result = false;
    	Control ctrl = deviceDependentControls.get(index);
    	if (ctrl != null) {
    		Object data = ctrl.getData();

    		if (data != null && data instanceof IConfigOption_MemoryLevelEnable) 
    		{
    			result = true;
    		}
    	}
    	
        return result;
    }

    /**
     * isMemoryLevelEnabled
     */ 
    public boolean isMemoryLevelEnabled(EnumMemoryLevelIndex index)
    {
    	boolean result = false;
    	Control ctrl = deviceDependentControls.get(index);
    	if (ctrl != null) {
    		Object data = ctrl.getData();

    		IConfigOption_MemoryLevelEnable option = null;
    		if (data != null && data instanceof IConfigOption_MemoryLevelEnable) 
    		{
    			option = (IConfigOption_MemoryLevelEnable)data;
    			// The option stored on the control must be for the same level as the map key
    			// before its checkbox state is trusted.
    			if (option.getMemoryLevelIndex() == index) {
    				result = ((Button) ctrl).getSelection();
    			}
    		}
    	}
    	
        return result;
    }

    /**
     * setIsMemoryLevelEnabled
     */ 
    public void setIsMemoryLevelEnabled(EnumMemoryLevelIndex index, boolean isEnabled)
    {
    	Control ctrl = deviceDependentControls.get(index);
    	if (ctrl != null) {
    		Object data = ctrl.getData();

    		IConfigOption_MemoryLevelEnable option = null;
    		if (data != null && data instanceof IConfigOption_MemoryLevelEnable) 
    		{
    			option = (IConfigOption_MemoryLevelEnable)data;
    			if (option.getMemoryLevelIndex() == index) {
    				((Button) ctrl).setSelection(isEnabled);
    			}
    		}
    	}
    }
    
    /**
     * Creates a cache level bypass check box inside a bordered composite
     * on the sash form. Returns null if the memory level the config option
     * represents is not a cache that can be bypassed.
     */
    public Control createCacheLevelBypassControl(
    		IConfigOption_MemoryLevelEnable option)
    {
    	Composite child = null;
    	Control control = null;

        GridLayout childLayout = new GridLayout();
    	childLayout.marginWidth = 0;
    	childLayout.marginHeight = 0;
    	childLayout.horizontalSpacing = 0;
    	childLayout.verticalSpacing = 0;
        childLayout.numColumns = 1;

        String text = "";
        // Only bypassable caches get a control; otherwise control stays null and null is returned,
        // and applyColor ignores it.
        if (option.isCache() && option.canBeBypassed()) 
        { 
        	child = new Composite(parentForm, SWT.BORDER);
        	child.setLayout(childLayout);
        	RowData rowData = new RowData();
        	child.setLayoutData(rowData);
        	
        	Button memoryLevelCheckbox = new Button(child, SWT.CHECK);
            control = memoryLevelCheckbox;
        	// mouseUp relies on this listener and on the option set as data to raise the enable
        	// change event.
        	control.addMouseListener(this);
        	control.setData(option);

        	GridData gridData = new GridData(SWT.NONE, SWT.FILL, false, true);
            memoryLevelCheckbox.setLayoutData(gridData);
            
            text = option.getName() + " " + this.getCacheSizeText(option);
            memoryLevelCheckbox.setText(text);
            memoryLevelCheckbox.setToolTipText(option.getName());
            // New checkboxes start selected, that is, with the level enabled.
            memoryLevelCheckbox.setSelection(true);
            memoryLevelCheckbox.setEnabled(true);
        }

        applyColor(control, option.getMemoryLevelIndex());

        return control;
    }

    /**
     * Returns the cache size text, e.g. " (32K)", or an empty string if unknown.
     */
    private String getCacheSizeText(IConfigOption_MemoryLevelEnable option)
    {
        float cacheSizeInKB = 0.f;
        String strCacheSizeInKB = "";
        
        if(option.isCache())
        {
            EnumCacheLevel cacheLevel = EnumCacheLevel.fromEnumMemoryLevelIndex(option.getMemoryLevelIndex());
            if(this.memoryServer != null)
            {
            	// The size is always taken from page 0.
            	MemoryTypeDescriptor memType = this.memoryServer.getMemoryTypeDescriptorForCache((short) 0, cacheLevel);
                if(memType != null && memType.getDecoder_CacheSize() != null)
                {
                    // Size in MAUs divided by 1024. 32768 MAUs gives "32.0", trimmed to "32" and
                    // shown as " (32K)". 1536 MAUs gives "1.5", shown as " (1.5K)".
                    cacheSizeInKB = memType.getCacheSizeInMAUs() / 1024.0f;

                    strCacheSizeInKB = Float.toString(cacheSizeInKB);
                    int indexOfDecimal = strCacheSizeInKB.indexOf(".");
                    // Keeps at most one digit after the decimal point, truncating rather than
                    // rounding.
                    if(indexOfDecimal > 0 && indexOfDecimal <= strCacheSizeInKB.length()-2)
                	{
                		strCacheSizeInKB = strCacheSizeInKB.substring(0, indexOfDecimal+2);
                		if(strCacheSizeInKB.endsWith(".0"))
                    	{
                			strCacheSizeInKB = strCacheSizeInKB.substring(0, indexOfDecimal);
                    	}
                	}
                    strCacheSizeInKB = " (" + strCacheSizeInKB + "K)";
                }
            }
        }
        
        return strCacheSizeInKB;
    }

    /**
     * Applies the cache level color to the control and its parents.
     */
    private void applyColor(Control control, EnumMemoryLevelIndex cacheLevel) 
    {
        if (control == null || colorMgr == null) {
            return;
        }
        Color backgroundColor = null;
        if (cacheLevel == EnumMemoryLevelIndex.L1D) {
            backgroundColor = colorMgr.getCacheLevelColor(EnumMemoryLevelIndex.L1D);
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L1P) {
            backgroundColor = colorMgr.getCacheLevelColor(EnumMemoryLevelIndex.L1P);
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L1) {
            backgroundColor = colorMgr.getCacheLevelColor(EnumMemoryLevelIndex.L1);
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L2) {
            backgroundColor = colorMgr.getCacheLevelColor(EnumMemoryLevelIndex.L2);
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L2_SHARED) {
            backgroundColor = colorMgr.getCacheLevelColor(EnumMemoryLevelIndex.L2_SHARED);
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L3 || cacheLevel == EnumMemoryLevelIndex.L3_SHARED) {
            backgroundColor = colorMgr.getCacheLevelColor(EnumMemoryLevelIndex.L3);
        }
        
        if (backgroundColor != null) {
            control.setBackground(backgroundColor);
            // Also apply to all parents until we hit the sash form ...
            Control parent = control.getParent();
            // Colors the bordered wrapper composite too, so the whole cell shows the level color;
            // it stops at the sash form, which keeps its own background.
            while (parent != null && parent != parentForm) {
            	parent.setBackground(backgroundColor);
            	parent = parent.getParent();
            }
        }
    }

    /**
     * Reapplies the cache level colors to all the action bar controls.
     */
    public void applyToolBarActionsPreferences() 
    {
    	Set<EnumMemoryLevelIndex> keySet = deviceDependentControls.keySet();
    	Iterator iter = keySet.iterator();
    	while(iter.hasNext()) {
    		EnumMemoryLevelIndex key = (EnumMemoryLevelIndex) iter.next();
    		Control control = deviceDependentControls.get(key);
    		applyColor(control, key);
    	}
    }
    
    /**
     * Updates the controls for the given memory server, recreating them if needed.
     */
    public void updateActionBar(MemoryServer memoryServer)
    {
    	// A different server invalidates all existing controls and their options.
    	if(this.memoryServer != memoryServer) 
    	{
    		removeControls();
    		this.setMemoryServer(memoryServer);
    	}

    	short pageNum = 0;
    	
    	if (memoryServer != null && !memoryServer.isDisposed() &&
        		memoryServer.isCacheTagRamDecodingSupported(pageNum))
        {
    		int numCacheLevels = memoryServer.getMemoryHierarchyHandler(pageNum).getListOfTargetCaches().size();
        	// Controls are rebuilt only when the count differs from the target's cache list. A
        	// same-size list with different levels keeps the old controls.
        	if(deviceDependentControls == null || numCacheLevels != deviceDependentControls.size())
            {
        		this.createDynamicControls();
            }
            // Checked again after the rebuild: if levels that cannot be bypassed were left out or
            // collapsed into one key, the counts differ and labels and colors are not refreshed.
            if(deviceDependentControls != null && numCacheLevels == deviceDependentControls.size())
            {
            	Set<EnumMemoryLevelIndex> keySet = deviceDependentControls.keySet();
            	Iterator iter = keySet.iterator();
            	while(iter.hasNext()) {
            		EnumMemoryLevelIndex key = (EnumMemoryLevelIndex) iter.next();
            		Control control = deviceDependentControls.get(key);
                	if(control instanceof Button && control.getData() instanceof IConfigOption_MemoryLevelEnable)
                	{
                		IConfigOption_MemoryLevelEnable option = (IConfigOption_MemoryLevelEnable) control.getData();
                        ((Button)control).setText(option.getName() + " " + this.getCacheSizeText(option));
                	}
                	applyColor(control, key);
            	}
            }
        }
    }
    
    //======================================================================
    // Mouse Listener Implementation
    
    /*
     * Sent when a mouse button is double clicked.
     */
    public void mouseDoubleClick(MouseEvent e) 
    {
        // nothing to do
    }
    
    /*
     *  Sent when a mouse button is pressed.
     */
    public void mouseDown(MouseEvent e) 
    {
        // nothing to do
    }

    /**
     * Sent when a mouse button is released.
     */
    public void mouseUp(MouseEvent e) 
    {
    	IConfigOption_MemoryLevelEnable option = null;
    	boolean isEnabled = false;
    	
    	// Any other widget raises the event with a null option and false.
    	if(e != null && e.widget != null && e.widget instanceof Button && e.widget.getData() instanceof IConfigOption_MemoryLevelEnable) {
    		option = (IConfigOption_MemoryLevelEnable) e.widget.getData();
    		isEnabled = ((Button) e.widget).getSelection();
    	}
        
    	if(onMemoryLevelEnableChangedEvent != null)
        {
        	onMemoryLevelEnableChangedEvent.raise(option, isEnabled);
        }
    }
    
    @Override
    public boolean isDisposed()
    {
        return this.isDisposed;
    }
    private volatile boolean isDisposed = false;
    
    /**
     * dispose
     */
    @Override
    public synchronized void dispose()
    {
        // Synchronized with the flag check, so removeControls runs at most once even when dispose
        // is called repeatedly or concurrently.
        if(isDisposed==false)
        {
        	removeControls();
            isDisposed = true;
        }
    }
}
