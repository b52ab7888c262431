/*
 * Keeps the debug properties of one CPU for a launch configuration as two property sets, one with
 * defaults and one with current values, both built for the CPU's ISA and the device properties
 * from its target configuration. setInput picks the CPU and loads the sets, then restores
 * persisted defaults and values from the backend under a key derived from the persist key name.
 * Typed getters read the current set and fall back to the defaults set; typed setters change
 * current values, mark the store dirty and track whether all values still equal defaults. save
 * writes the serialized current values back when dirty, and property lookups go through a cache
 * keyed by set identity and name.
 */
package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.server.PropertiesEngineFactory;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.INumericProperty;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stores the debug properties of a CPU in a launch configuration.
 */
public class DebugPropertiesStore {

	// when a property can not persist its value via official API (like getDefaultstring) then we need to preserve its value otherwise
	// he is here
	private static class PropertyKey {
		
		private IDebugProperties refDebugProperties;
		private String propertyName;
		
		/**
		 * Holds the set itself rather than a copy, because equality below is by reference.
		 */
		public PropertyKey(IDebugProperties refDebugProperties, String propertyName) {
			this.refDebugProperties = refDebugProperties;
			this.propertyName = propertyName;
		}
		
    	/**
    	 * Pairs with the reference comparison in equals: two sets that compare equal but are
    	 * distinct objects, such as coDefaults and coValues, must never share cache entries.
    	 */
    	@Override
        public int hashCode() {
        	// do not use hashCode of refDebugProperties!
    		return System.identityHashCode(refDebugProperties) ^ propertyName.hashCode();
        }

		@Override
		public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof PropertyKey))
                return false;
            PropertyKey other = (PropertyKey) obj;
            // Reference comparison keeps an entry for coValues apart from the entry for coDefaults
            // under the same name.
            if (refDebugProperties != other.refDebugProperties)
                return false;
            else if (!propertyName.equals(other.propertyName))
                return false;
            return true;                    
		}
    	
    }

	/* default property values as specified in the xml + local properties */
	protected IDebugProperties coDefaults;
	
	/* current property values + local properties */
	protected IDebugProperties coValues;

	protected LaunchConfigurationStore backend;
	
	/**
	 * Must be set before setInput, since loading restores persisted state under a key built from
	 * it.
	 */
	protected String persistKeyName;
	
	protected String identifier;
	
	protected String isa;
	
	protected String targetConfigFile;
	
	protected IDebugPropertiesManager coDebugPropertiesManager;
	
	/**
	 * Forces the next setInput to reload even when the identifier is unchanged; cleared once
	 * loading finishes.
	 */
	protected boolean reload = false;
	
	// if no API works then we need to preserve property value somehow
	protected Map<PropertyKey, IProperty> propertyCache = new HashMap<PropertyKey, IProperty>();
	

	private boolean dirty = false;
	/**
	 * Stays true only while every setter call matches its default, and only setAllToDefault sets
	 * it to true; save skips writing while it is true.
	 */
	protected boolean isAllDefaults;
	/**
	 * Set when a property without a default is written, so save registers the key as a persist
	 * name around the write.
	 */
	private boolean forcePersist = false;;
    
    public DebugPropertiesStore(LaunchConfigurationStore backend) {
		this.backend = backend;
	}
	
	public void dispose() {
		disposeDebugProperties();
	}
	
    private void disposeDebugProperties() {
    	disposeCachedProperties();
    	coDefaults = null;
    	coValues = null;
    	coDebugPropertiesManager = null;
    }
    
    private void disposeCachedProperties() {
    	propertyCache.clear();
    }
	
	public LaunchConfigurationStore getBackendStore() {
		return backend;
	}
	
	public void setReload() {
		reload = true;
	}
	
	public boolean getReload() {
		return reload;
	}
	
	/**
	 * Fields are assigned before loadProperties because loading reads identifier, isa and
	 * targetConfigFile; a null identifier or a repeated one without reload leaves the loaded sets
	 * untouched.
	 */
	public void setInput(String targetConfigFile, String identifier, String isa) {
		// isa is ok to be null
		if (identifier == null)
			return;
		if (identifier.equals(this.identifier) && !reload)
			return;
		this.identifier = identifier;
		this.isa = isa;
		this.targetConfigFile = targetConfigFile;
		loadProperties();
		reload = false;
	}
	
    public void setPersistKeyName(String s) {
    	persistKeyName = s;	
    }
    
    public String getPersistKeyName() {
    	return persistKeyName;
    }
    	
    
	public IDebugProperties getDebugProperties() {
		return coValues;
	}
	
	// -------------------- helpers --------------------------------------------------
	private void loadProperties() {
        // Everything is cleared first, so any early return below leaves the store unloaded rather
        // than holding a previous CPU's sets.
        disposeDebugProperties();
        if (isa == null)
        	return;
        coDebugPropertiesManager = createDebugPropertiesManager();
        if(null == coDebugPropertiesManager) {
            return;
        }
        if (backend instanceof LaunchConfigurationStore)  {
 			// Finds the target CPU whose wrapped full path equals identifier; if none matches, cpu
 			// stays null and is still passed to the device property lookup.
 			ArrayList<SystemSetupReader.Cpu> cpus = TargetConfigurationManager.INSTANCE.getTargets(targetConfigFile);
			SystemSetupReader.Cpu cpu = null;
			for(SystemSetupReader.Cpu tempCpu:cpus){
				if(identifier.equals(new CPUWrapper(tempCpu).getFullPath())) {
					cpu = tempCpu;
					break;
				}
			}
			final Map<String, String> deviceProperties =
				TargetConfigurationManager.INSTANCE.getDeviceProperties(targetConfigFile, cpu);
			// Defaults and values are requested as two separate instances from the same ISA and
			// device properties, so changing current values never alters the defaults.
			coDefaults = coDebugPropertiesManager.getDebugPropertiesWithAttribute(Double.toString(Math.random()), isa, deviceProperties);
			coValues = coDebugPropertiesManager.getDebugPropertiesWithAttribute(Double.toString(Math.random()), isa, deviceProperties);
        }

        // Without a defaults set the getters have nothing to fall back to, so the whole store is
        // cleared.
        if(null == coDefaults) {
            disposeDebugProperties();
            return;
        }

        restoreState();
	}
	
	 /**
     * Loads the persisted state of the properties from the backend store,
     * and loads them into the local properties.  A prerequisite of this method
     * is that the IDebugProperties instance be initialized and have its default
     * values in a known state.
     *
     */
    private void restoreState(){
    	// Cached property objects are dropped so later lookups are resolved again against the
    	// restored sets.
    	disposeCachedProperties();
        coValues.restoreDefault();
        coDefaults.restoreDefault();
        
        String completeKeyName = getCompleteKeyName();
        
        doRestoreState (completeKeyName);
    }

    protected String getCompleteKeyName() {
        return new StringBuilder("com.ti.ccstudio.debug.debugModel.ATTR_DEBUGGER_PROPERTIES.").append(getPersistKeyName()).toString();
        
    }
    
    /**
     * Persisted defaults are applied to both sets first, then persisted values only to the current
     * set, so stored values override stored defaults; null and empty strings count as nothing
     * stored.
     */
    private void doRestoreState(String preferenceName) {
         String persistedDefaults = backend.getDefaultString(preferenceName);

        if(null != persistedDefaults && persistedDefaults.length() != 0) {
            coDefaults.loadDefaultSettings(persistedDefaults);
            if(coValues != null) {
                coValues.loadDefaultSettings(persistedDefaults);
            }
        }

        String persistedValues = backend.getString(preferenceName);

        if(null != persistedValues && persistedValues.length() != 0 && coValues != null)   {
            coValues.loadSettings(persistedValues);
        }
    }
    
	
	/**
	 * Checks only the current set, not the defaults.
	 */
	public boolean contains(String name) {
		if (getProperty(coValues, name) != null)
			return true;
		return false;
	}

	/**
	 * Returns false when the name is missing or the property is not boolean; getInt and getString
	 * follow the same rule with 0 and an empty string.
	 */
	public boolean getDefaultBoolean(String name) {
		IProperty p = getProperty(coDefaults, name);
		if (p instanceof IBooleanProperty)
			return ((IBooleanProperty)p).getCurValue();
		else
			return false;
	}

	/**
	 * No double, float or long properties are looked up: these default getters return 0 and the
	 * matching setters do nothing.
	 */
	public double getDefaultDouble(String name) {
		return 0;
	}

	public float getDefaultFloat(String name) {
		return 0;
	}

	public int getDefaultInt(String name) {
		IProperty p = getProperty(coDefaults, name);
		if (p instanceof INumericProperty)
			return ((INumericProperty)p).getCurValue();
		else
			return 0;
	}

	public long getDefaultLong(String name) {
		return 0;
	}

	public String getDefaultString(String name) {
		IProperty p = getProperty(coDefaults, name);
		if (p instanceof IStringProperty)
			return ((IStringProperty)p).getCurValue();
		else
			return ""; 
	}

	/**
	 * Falls back in two steps: a missing or non-boolean current property defers to the defaults
	 * set, and a miss there yields false.
	 */
	public boolean getBoolean(String name) {
		IProperty p = getProperty(coValues, name);
		if (p instanceof IBooleanProperty)
			return ((IBooleanProperty)p).getCurValue();
		else
			return getDefaultBoolean(name);
	}

	public double getDouble(String name) {
		return getDefaultDouble(name);
	}

	public float getFloat(String name) {
		return getDefaultFloat(name);
	}

	public int getInt(String name) {
		IProperty p = getProperty(coValues, name);
		if (p instanceof INumericProperty)
			return ((INumericProperty)p).getCurValue();
		else
			return getDefaultInt(name);
	}

	public long getLong(String name) {
		return getDefaultLong(name);
	}

	public String getString(String name) {
		IProperty p = getProperty(coValues, name);
		if (p instanceof IStringProperty)
			return ((IStringProperty)p).getCurValue();
		else
			return getDefaultString(name);
	}

	/**
	 * Never reports a property as default, whatever its value.
	 */
	public boolean isDefault(String name) {
		return false;
	}

	
	// the following are not supported by this store and do nothing
	public void putValue(String name, String value) {
	}

	public void setDefault(String name, boolean value) {
	}

	public void setDefault(String name, double value) {
	}

	public void setDefault(String name, float value) {
	}

	public void setDefault(String name, int value) {
	}

	public void setDefault(String name, long value) {
	}

	public void setDefault(String name, String defaultObject) {
	}

	public void setToDefault(String name) {
	}
	
	private void setDirty(boolean value) {
		dirty = value;
	}

	private void setForcePersist(boolean value) {
		forcePersist = value;
	}
	
	private boolean doForcePersist() {
		return forcePersist;
	}
	
	/**
	 * Resets current values, clears the persisted key, then reloads persisted defaults so the sets
	 * agree with the backend.
	 */
	public void setAllToDefault() {
		if (coValues != null) {
			coValues.restoreDefault();
			backend.setToDefault(getPersistKeyName());
			this.restoreState();
			isAllDefaults = true;
		}
	}

	/**
	 * Any delta is assumed to move away from defaults, so save will write afterwards.
	 */
	public void loadSettingsDelta(String serializedSettingsDelta) {
		coValues.loadSettings(serializedSettingsDelta);
		isAllDefaults = false;
	}
	
	
	/**
	 * A property without a default is always written, even when unchanged, and forces persistence
	 * on save.
	 */
	public void setValue(String name, boolean value) {
	      IProperty p = getProperty(coValues, name);
	        if (p instanceof IBooleanProperty) {
	        	boolean old = ((IBooleanProperty) p).getCurValue();
	        	if (p.getNoDefault() || old != value) {
	        		((IBooleanProperty) p).setCurValue(value);
	        		setDirty(true);
	        		if (p.getNoDefault())
	        			setForcePersist(true);
	        	}
	        	// Example: with isAllDefaults true, setting a value equal to its default keeps it
	        	// true; a different value or a property without a default makes it false until
	        	// setAllToDefault.
	        	isAllDefaults = isAllDefaults && !p.getNoDefault() && (value == getDefaultBoolean(name));
	        }
	        
	}

	public void setValue(String name, double value) {
	}

	public void setValue(String name, float value) {
	}

	public void setValue(String name, int value) {
	      IProperty p = getProperty(coValues, name);
	        if (p instanceof INumericProperty) {
	        	int old = ((INumericProperty) p).getCurValue();
	        	if (p.getNoDefault() || old != value) {
	        		((INumericProperty) p).setCurValue(value);
	        		setDirty(true);
	        		if (p.getNoDefault())
	        			setForcePersist(true);
	        	}
	        	isAllDefaults = isAllDefaults && !p.getNoDefault() && (value == getDefaultInt(name));
	        }
	}

	public void setValue(String name, long value) {
	}

	public void setValue(String name, String value) {
	      IProperty p = getProperty(coValues, name);
	        if (p instanceof IStringProperty) {
	        	String old = ((IStringProperty) p).getCurValue();
	        	// Null-aware comparison: null to "x" counts as a change, null to null does not.
	        	if (p.getNoDefault() || ((old == null && value != null) || (old != null && !old.equals(value)))) {
	        		((IStringProperty) p).setCurValue(value);
	        		setDirty(true);
	        		if (p.getNoDefault())
	        			setForcePersist(true);
	        	}
	        	isAllDefaults = isAllDefaults && !p.getNoDefault() && Objects.equals(value, getDefaultString(name));
	        }
	}

    /**
     * Properties are cached, as for properties with no local persistence the property value needs to be
     * kept somewhere
     */
    private IProperty getProperty(IDebugProperties refDebugProperties, String propertyName) {
       // Only found properties are cached, so an unknown name is looked up in the set on every
       // call.
       PropertyKey key = new PropertyKey (refDebugProperties, propertyName);
       IProperty property = propertyCache.get(key);
       if (property == null) {
    	  property = refDebugProperties.getProperty(propertyName);
    	  if (property != null) {
    		  propertyCache.put (key, property);
    	  }
       }
       return property;
    }

	
	
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
	}



    /**
     * Returns true if this store has changed since it was last loaded.
     * @return true if this store has changed since it was last loaded
     */
    public boolean needsSaving(){
    	return dirty;
    }
    
    /**
     * A clean store clears forcePersist and writes nothing.
     */
    public void save() throws IOException   {
    	// not dirty at the moment?
        if (!needsSaving()) {
        	// can't save if forced to false
        	setForcePersist(false);
            return;
        }
    	// No ISA or no current set means nothing was loaded, so there is nothing to serialize.
    	if (isa == null || coValues == null) {
    		// can't save at the moment
        	setForcePersist(false);
            return;
    	}
    	
    	if (!isAllDefaults) {
    		String serializedValues = coValues.saveSettings();
    		// The complete key is added as a persist name only for the duration of the write and
    		// removed right after.
    		if (doForcePersist())
    			backend.addPersistName(getCompleteKeyName());
    		backend.setValue(getCompleteKeyName(), serializedValues);
    		if (doForcePersist())
    			backend.removePersistName(getCompleteKeyName());
    	}
    	else {
    		// all values are defaults, nothing to persist
    		System.out.println("did not save because isAllDefaults == true");
    	}
    	// Both flags are cleared even when writing was skipped because all values are defaults.
    	setDirty(false);
    	setForcePersist(false);
    }


    
    /**
     * Writes the current values whether or not the store is dirty or all values are defaults, and
     * leaves forcePersist as it is.
     */
    public void save2() {
    	if (isa == null || coValues == null) {
    		// can't save at the moment
            return;
    	}
		String serializedValues = coValues.saveSettings();
		backend.setValue(getCompleteKeyName(), serializedValues);
		setDirty(false);
    }
    
	/**
	 * Any failure yields null, which loadProperties treats as no properties available for this
	 * CPU.
	 */
	private static IDebugPropertiesManager createDebugPropertiesManager() {
        try {
            return PropertiesEngineFactory.createInstance(); 
        } catch (Exception e) {
            return null;
        }
    }

}
