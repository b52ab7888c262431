package com.ti.ccstudio.ui.properties;

import com.ti.ccstudio.ui.properties.viewer.IPropertyContainer;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySource2;

/**
 * This class is a cell editor value container that implements the
 * IPropertySource2 interface for displaying CellEditor properties.
 * 
 * A property container manages 1 or more PropertyDescriptorInfo data.
 *
 */
public class PropertyContainer implements IAdaptable, IPropertySource2, IPropertyContainer {
	/**
	 * The previous value of this property source.
	 */
	private Object fLastValue = new Object();
	
	/**
	 * The value of this property source.
	 */
	private Object fValue;
	
	/**
	 * Supports filter bits or other types where hexadecimal makes sense 
	 */
	private boolean fIsHex;
	
	/**
	 * An arraylist of property descriptor info objects
	 */
	private ArrayList<PropertyDescriptorInfo> fDescriptorInfo = new ArrayList<PropertyDescriptorInfo>();
	
	/**
	 * Built lazily from fDescriptorInfo on the first getPropertyDescriptors call and never
	 * rebuilt, so descriptor infos added after that call are not returned.
	 */
	private IPropertyDescriptor[] fPropertyDescriptor;
	
	/**
	 * Constructor for the PropertyContainer
	 */
	public PropertyContainer() {		
	}
	
	
	/**
	 * Constructor for the PropertyContainer
	 * 
	 * @param defaultValue default value to use
	 * @param isHex true if this property represents a hex value.
	 */
	public PropertyContainer(final Object defaultValue, final boolean isHex) {
		fValue = defaultValue;
		fIsHex = isHex;
	}
	
	/**
	 * Shares the source's descriptor list and cached descriptor array rather than copying them, so
	 * later adds through either container show up in both. fIsHex is not carried over, so Long
	 * values print in decimal.
	 */
	public PropertyContainer(PropertyContainer container) {
		fValue = container.fValue;
		fDescriptorInfo = container.fDescriptorInfo;
		fPropertyDescriptor = container.fPropertyDescriptor;
	}

	public void addDescriptorInfo(PropertyDescriptorInfo info) {
		fDescriptorInfo.add(info);
	}
	
	
	@Override
	public void setValue(Object value) {
		// The first setValue records the initial value as the last value; until then getLastValue
		// returns a fresh Object that equals no real value.
		fLastValue = fValue;
		fValue = value;
	}

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public Object getLastValue() {
		return fLastValue;
	}
	
	
	@Override
	public boolean isPropertyResettable(Object id) {
		return false;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}
	
	
	@Override
	public String toString() {
		if (fValue instanceof Long) {
			if (fIsHex) {
				// A negative Long prints as its two's complement, for example -1 gives
				// "0xffffffffffffffff".
				return "0x" + Long.toHexString(((Long)fValue).longValue());
			}
			else {
				return Long.toString(((Long)fValue).longValue());
			}

		}
		if (fValue != null) {
			return fValue.toString();
		}
		// A null value shows as an empty string.
		return "";
	}

	
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (fPropertyDescriptor == null) {
			fPropertyDescriptor = new IPropertyDescriptor[fDescriptorInfo.size()];
			for (int i = 0; i < fPropertyDescriptor.length; i++) {
				fPropertyDescriptor[i] = fDescriptorInfo.get(i).fDescriptor;
			}
		}
		return fPropertyDescriptor;
	}


	@Override
	public Object getPropertyValue(Object id) {
		for (int i = 0; i < fDescriptorInfo.size(); i++) {
			// The first info whose ID equals the given id wins, so duplicate IDs hide the later
			// entries. A null id returns null unless some stored ID treats null as equal.
			if (fDescriptorInfo.get(i).fID.equals(id)) {
				return fDescriptorInfo.get(i).fValue;
			}
		}
		return null;
	}


	@Override
	public void setPropertyValue(Object id, Object value) {
		for (int i = 0; i < fDescriptorInfo.size(); i++) {
			if (fDescriptorInfo.get(i).fID.equals(id)) {
				// Only the first matching info is updated; an unknown id is silently ignored.
				fDescriptorInfo.get(i).fValue = value;
				break;
			}
		}
	}
	
	
	@Override
	public Object getAdapter(Class adapter) {		
		// Only the property-source interfaces are adapted; any other class gives null.
		if (adapter.equals(IPropertySource.class) || adapter.equals(IPropertySource2.class)) {
			return this;
		}		
		else {
			return null;
		}
	}
	
	@Override
	public Object getEditableValue() {
		return this;
	}
	
	

}
