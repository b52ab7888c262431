package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;

import java.util.HashMap;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

/*************************************************************************
 * This class is the base class for all Control objects that are
 * displayed on a page. Subclasses will be responsible for actually representing
 * an attribute value of a launch configuration.
 * The basic structure of a Control is :
 * - a widget (text box, combo box, ...) that displays the value
 * - an associated label to describe the meaning of the attribute
 * - an attribute id (Ex. "TeskKey.xxx")
 * Depending on the tab (single CPU or multi CPU), the Control
 * will 'hold' an attribute value either globally or relatively to the
 * currently selected CPU.
 *
 *************************************************************************/
abstract class BaseControl
{
	/*
	 * Holder of the attribute value. It's going to be different
	 * depending on whether we are dealing with a single-core or
	 * multicore tab.
	 */
	abstract class ValueHolder
	{
		/**
		 * Each holder decides which launch configuration key backs the control's value.
		 */
		abstract String getAttr();
		abstract Object initializeFrom(ILaunchConfiguration config);
		abstract void performApply(ILaunchConfigurationWorkingCopy config, Object value);
		
		/**
		 * Only the multicore string holder keeps invalid values; the other holders ignore them and
		 * always report none.
		 */
		void addInvalidValue(String value, String message)
		{
			return;
		}
		
		void removeInvalidValue()
		{
			return;
		}
		
		boolean hasInvalidValue()
		{
			return false;
		}
		
		String getLastInvalidMessage()
		{
			return "";
		}
		
		String getInvalidValueDecoration()
		{
			return "";
		}
	}
	
	/**
	 * Single-CPU tabs store the value under the plain attribute name.
	 */
	class SimpleValueHolder
		extends ValueHolder
	{
		String getAttr()
		{
			return attr;
		}
		
		Object initializeFrom(ILaunchConfiguration config)
		{
			return SetGetAttributeHelper.getValue(config, getAttr());
		}
		
		void performApply(ILaunchConfigurationWorkingCopy config, Object value)
		{
			SetGetAttributeHelper.setValue(config, getAttr(), value);
		}
	}
	
	class MulticoreValueHolder
		extends ValueHolder
	{	
		/**
		 * The key combines the selected CPU's path with the attribute name, so each CPU keeps its
		 * own value for the same control; it therefore changes whenever the selected CPU changes.
		 */
		String getAttr()
		{
			String cpuFullPath = getSelectedCPUFullPath();
			assert(cpuFullPath.length() > 0);
			return CCSLaunchConfig.makeAttributeComposite(cpuFullPath, attr);			
		}
		
		MultiCPULaunchTab getTab()
		{
			return (MultiCPULaunchTab) tab;
		}
		
		String getSelectedCPUFullPath()
		{
			return getTab().getPersistKeyName();
		}
		
		Object initializeFrom(ILaunchConfiguration config)
		{
			return SetGetAttributeHelper.getValue(config, getAttr());
		}
		
		void performApply(ILaunchConfigurationWorkingCopy config, Object value)
		{
			SetGetAttributeHelper.setValue(config, getAttr(), value);
		}
	}
	
	class MulticoreStringValueHolder
		extends MulticoreValueHolder
	{
		class ValueErrorPair 
		{
			String value;
			String error;
			
			ValueErrorPair(String value, String error)
			{
				this.value = value;
				this.error = error;
			}
		}
	
		/**
		 * Keyed by CPU path, so each CPU holds at most one pending invalid value and error.
		 */
		HashMap<String, ValueErrorPair> invalidValues = new HashMap<String, ValueErrorPair>();
		
		void addInvalidValue(String value, String message)
		{
			invalidValues.put(getSelectedCPUFullPath(), new ValueErrorPair(value, message));
		}
		
		void removeInvalidValue()
		{
			invalidValues.remove(getSelectedCPUFullPath());
		}
		
		boolean hasInvalidValue()
		{
			// True if any CPU has an invalid value, not only the one currently selected.
			if (invalidValues.size() > 0) return true;
			return false;
		}
		
		String getLastInvalidMessage ()
		{
			if (!hasInvalidValue()) return "";
			
			ValueErrorPair selectedCPUError = invalidValues.get(getSelectedCPUFullPath());
			if (selectedCPUError == null) {
				// From a UI point of view, there is no error in the current selected CPU,
				// yet the decoration should still show up so the user knows that there are
				// errors in other CPUs. This is why we are returning the first item we can
				// find in the invalid values list.
				selectedCPUError = invalidValues.values().iterator().next();
			}
			return selectedCPUError.error;
		}
		
		String getInvalidValueDecoration()
		{
			// The decoration names the CPU that is selected now, which may differ from the CPU
			// whose error getLastInvalidMessage returns.
			return new StringBuilder(" ( ").append(getSelectedCPUFullPath()).append(" ) ").toString();
		}
	}
	
	/* ====================================== */
	/*       SIMPLE TAB MEMBERS               */
	/* ====================================== */	
	CommonLaunchTab tab;

	/** The attribute name in lc. Ex. "gel.file" */
	String attr;

	/** The label to be displayed */
	String label;
	
	/** Holder of the Attribute value. Depends on the tab type. */
	ValueHolder valueHolder;
	
	String getAttr()
	{
		return valueHolder.getAttr();
	}
	
	/**
	 * Builds the properties Control.
	 * 
	 * @param tab The current tab
	 * @param attr The attribute name in lc (Ex. "gel.file") to be managed by this control.
	 * @param label The label to be displayed
	 * Ex. label = "GEL File"   Text Box: Path to GEL File.
	 * @param value_class the type of the attribute value
	 */
	BaseControl (CommonLaunchTab tab, String attr, String label, Class<?> value_class)
	{
		assert (tab != null);
		assert (attr != null);
		assert (label != null);
		this.tab = tab;
		this.attr = attr;
		this.label = label;
		
		// Only string values on multi-CPU tabs track invalid entries per CPU.
		if (tab instanceof MultiCPULaunchTab){
			if (String.class.equals(value_class)){
				valueHolder = new MulticoreStringValueHolder();
			}else{
				valueHolder = new MulticoreValueHolder();
			}
		}else{
			// Any tab that is not a MultiCPULaunchTab gets one global value per attribute.
			valueHolder = new SimpleValueHolder();
		}
	}

	/**
	 * Creates the UI associated to the Control.
	 * Called when building the property page.
	 * 
	 * @param parent The widget that will hold the Control object
	 * @param lcf The font to use for the widget.
	 */
	abstract void createControl(Composite parent, Font lcf);

	/**
	 * Sets/reset the Control UI with the attr value read from the configuration.
	 * Called when (re-)initializing the property page.
	 * 
	 * @param config The current launch config.
	 */
	abstract void initializeFrom(ILaunchConfiguration config);
	
	/**
	 * Apply the value in the UI widget to the current launch config.
	 * 
	 * @param config One of the tab's launch config working copies.
	 */
	abstract void performApply(ILaunchConfigurationWorkingCopy config);
	
	/**
	 * Set the Control enabled or not.
	 * Ex. When the GEL checkbox is not checked, the 'gel.file' path to
	 * GEL file should be disabled (ie. grayed out).
	 *  
	 * @param enabled set the Control enabled.
	 */
	abstract void setEnabled(boolean enabled);
	
	/**
	 * Returns whether the Control is 'valid', ie whether the value
	 * displayed in its UI widget is valid or not.
	 * 
	 * @param config The current launch config.
	 */
	abstract boolean isValid(ILaunchConfiguration config);
}
