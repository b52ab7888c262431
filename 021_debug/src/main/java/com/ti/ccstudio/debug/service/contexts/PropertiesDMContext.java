package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.server.PropertiesEngineFactory;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IProperty;

/**
 * Properties data model context. This class is intended to join
 * ThreadDMContext to control debugger properties.
 */
public class PropertiesDMContext extends ThreadChildDMContext {
	private IDebugPropertiesManager debugPropertiesManager = null;
	private IDebugProperties debugProperties = null;
	
	PropertiesDMContext(ThreadDMContext threadCtx) {
		super(threadCtx, "Debugger Properties"); //$NON-NLS-1$
		try {
			// Any failure is logged and leaves the properties null; every accessor then falls back
			// to defaults or does nothing.
			debugPropertiesManager = PropertiesEngineFactory.createInstance();
			if (debugPropertiesManager != null) {
				debugProperties = debugPropertiesManager.getDebugProperties(threadCtx.getCPUWrapper().getFullPath(),
						threadCtx.getCPUWrapper().getISA());
			}
		} catch (Exception e) {
			CCSDebugPlugin.log(getId(), e);
		}
	}
	
	/**
	 * get property manager
	 * 
	 * @return IDebugPropertiesManager
	 */
	public IDebugPropertiesManager getPropertiesManager() {
		return debugPropertiesManager;
	}
	
	/**
	 * @return IDebugProperties
	 */
	public IDebugProperties getProperties() {
		return debugProperties;
	}
	
	/**
	 * Get boolean property value for the specific id.
	 * 
	 * @param propId boolean property id
	 * @return boolean property value
	 */
	public boolean getBooleanProperty(String propId) {
		try {
			if (debugProperties != null) {
				IProperty prop = debugProperties.getProperty(propId);
				if (prop instanceof IBooleanProperty) {
					IBooleanProperty boolProp = (IBooleanProperty) prop;
					return boolProp.getCurValue();
				}
			}
		} catch (Exception e) {
		}
		// Reached when properties are missing, the id is not boolean, or the lookup throws; the
		// default then stands in for the value.
		return getDefaultBooleanProperty(propId);
	}
	
	/**
	 * Set boolean property value for the specific id.
	 * 
	 * @param propId boolean property id
	 * @param value boolean property value 
	 */
	public void setBooleanProperty(String propId, boolean value) {
		try {
			if (debugProperties != null) {
				IProperty prop = debugProperties.getProperty(propId);
				// Values for ids that are not boolean properties are silently ignored.
				if (prop instanceof IBooleanProperty) {
					((IBooleanProperty)prop).setCurValue(value);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * @return true if boolean property is currently enable
	 * @param propId boolean property id
	 */
	public boolean isBooleanPropertyEnable(String propId) {
		try {
			if (debugProperties == null ) return false;
			
			IProperty prop = debugProperties.getProperty(propId);
			// Unknown or non-boolean ids count as not enabled; only a boolean property not marked
			// disabled returns true.
			if (!(prop instanceof IBooleanProperty)) return false;

			if (((IBooleanProperty) prop).getDisableStatus()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private boolean getDefaultBooleanProperty(String propId) {
		// Only IgnoreSoftLaunchFailures defaults to true; every other id, listed or not, defaults
		// to false.
		if (propId.equals("ConnectOnStartup")) { //$NON-NLS-1$
			return false;
		}
		if (propId.equals("IgnoreSoftLaunchFailures")) { //$NON-NLS-1$
			return true;
		}
		if (propId.equals("EnableInstalledBreakpoint")) { //$NON-NLS-1$
			return false;
		}
		return false;
	}
	
	/**
	 * Add property value changed event listener
	 * 
	 * @param listener
	 */
	public void addPropertyChangeListener(IStringEventListener listener) {
		// Without properties the listener is never added, so it will never be called.
		if (debugProperties != null) {
			debugProperties.onPropertyValueChanged().
				addIStringEventListener(listener);
		}
	}
	
	/**
	 * remove property value changed event listener
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListner(IStringEventListener listener) {
		if (debugProperties != null) {
			debugProperties.onPropertyValueChanged().
			removeIStringEventListener(listener);
		}
	}
}
