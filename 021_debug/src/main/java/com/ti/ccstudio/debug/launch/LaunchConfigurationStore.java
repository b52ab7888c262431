package com.ti.ccstudio.debug.launch;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Class used as fill-in for Launch Configuration property information When a
 * Launch Configuration is selected or manipulated Launch Configuration Store
 * 
 */
public class LaunchConfigurationStore {

	/**
	 * Values are read from source and written to target; both must be set before any getter or
	 * setter is used.
	 */
	private ILaunchConfiguration source;
	private ILaunchConfigurationWorkingCopy target;
	private ArrayList<String> forcePersistNames = new ArrayList<String>();

	public boolean getBoolean(String name) {
		try {
			// Read failures become unchecked exceptions, so callers do not handle CoreException.
			return source.getAttribute(name, BOOLEAN_DEFAULT_DEFAULT);
		} catch (CoreException e) {
			throw new IllegalStateException();
		}
	}

	public boolean getDefaultBoolean(String name) {
		return BOOLEAN_DEFAULT_DEFAULT;
	}

	public double getDefaultDouble(String name) {
		return DOUBLE_DEFAULT_DEFAULT;
	}

	public float getDefaultFloat(String name) {
		return FLOAT_DEFAULT_DEFAULT;
	}

	public int getDefaultInt(String name) {
		return INT_DEFAULT_DEFAULT;
	}

	public long getDefaultLong(String name) {
		return LONG_DEFAULT_DEFAULT;
	}

	public String getDefaultString(String name) {
		return STRING_DEFAULT_DEFAULT;
	}

	/**
	 * Double and float values are not stored; reads always give the default and writes are
	 * dropped.
	 */
	public double getDouble(String name) {
		return DOUBLE_DEFAULT_DEFAULT;
	}

	public float getFloat(String name) {

		return FLOAT_DEFAULT_DEFAULT;
	}

	public int getInt(String name) {
		try {

			return source.getAttribute(name, INT_DEFAULT_DEFAULT);
		} catch (CoreException e) {
			throw new IllegalStateException();
		}
	}

	/*
	 * Long values are stored as strings in the launch configuration.
	 */
	public long getLong(String name) {
		try {
			// Long values are kept as strings, so a stored value that is not a number throws
			// NumberFormatException here.
			String value = source.getAttribute(name, (String) null);
			if (value == null) {
				return LONG_DEFAULT_DEFAULT;
			} else {
				return Long.parseLong(value);
			}
		} catch (CoreException e) {
			throw new IllegalStateException();
		}
	}

	public String getString(String name) {

		try {
			// A missing string attribute reads as the empty string, so a stored empty string and
			// an absent one look alike.
			return source.getAttribute(name, STRING_DEFAULT_DEFAULT);
		} catch (CoreException e) {
			throw new IllegalStateException();
		}

	}

	/**
	 * There is no default tracking, so nothing is reported as default or contained and nothing
	 * needs saving.
	 */
	public boolean isDefault(String name) {
		return false;
	}

	public boolean contains(String name) {
		return false;
	}

	public boolean needsSaving() {
		return false;
	}

	public void putValue(String name, String value) {
		// Do nothing
	}

	public void setDefault(String name, boolean value) {
		// Do nothing
	}

	public void setDefault(String name, double value) {
		// Do nothing
	}

	public void setDefault(String name, float value) {
		// Do nothing
	}

	public void setDefault(String name, int value) {
		// Do nothing
	}

	public void setDefault(String name, long value) {
		// Do nothing
	}

	public void setDefault(String name, String defaultObject) {
		// Do nothing
	}

	public void setToDefault(String name) {
		// Do nothing
	}

	public void setValue(String name, boolean value) {
		// A value equal to the current source value is not written, so the target keeps no
		// explicit attribute unless the name is forced.
		if (!doForcePersist(name)) {
			if (value == getBoolean(name))
				return;
		}
		target.setAttribute(name, value);
	}

	public void setValue(String name, double value) {
		// Do nothing
	}

	public void setValue(String name, float value) {
		// Do nothing
	}

	public void setValue(String name, int value) {
		if (!doForcePersist(name)) {
			if (value == getInt(name))
				return;
		}
		target.setAttribute(name, value);
	}

	public void setValue(String name, long value) {
		if (!doForcePersist(name)) {
			if (value == getLong(name))
				return;
		}
		// Written as a string to match how getLong reads it back.
		target.setAttribute(name, Long.toString(value));
	}

	public void setValue(String name, String value) {
		if (!doForcePersist(name)) {
			// Null-safe comparison, because a stored attribute may be null.
			if (equal(value, getString(name))) {
				return;
			}
		}
		target.setAttribute(name, value);
	}

	/**
	 * Sets the launch configuration values are read from.
	 * 
	 * @param source
	 *            Copy source
	 */
	public void setSource(ILaunchConfiguration source) {
		this.source = source;
	}

	/**
	 * Launch Configuration copy source
	 * 
	 * @return the copy source
	 */
	public ILaunchConfiguration getSource() {
		return source;
	}

	/**
	 * Launch Configuration copy destination.
	 * 
	 * @param target
	 *            (Launch Configuration) store copy to.
	 */
	public void setTarget(ILaunchConfigurationWorkingCopy target) {
		this.target = target;
	}

	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		// Do nothing
	}

	private boolean equal(Object o1, Object o2) {
		if (o1 == null) {
			return o1 == o2;
		}
		return o1.equals(o2);
	}

	/**
	 * Add name to forcePersist list.
	 * 
	 * @param name
	 *            (String) name to force persist
	 */

	public void addPersistName(String name) {

		// Duplicates are skipped so a single removePersistName call always clears the name.
		if (!forcePersistNames.contains(name)) {
			forcePersistNames.add(name);
		}
	}

	/**
	 * Remove name from forcePersist list.
	 * 
	 * @param name
	 *            (String) name to deforcePersist
	 */

	public void removePersistName(String name) {
		forcePersistNames.remove(name);
	}

	/**
	 * Determine if name is in forcePersist list.
	 * 
	 * @param name
	 *            (String) name to search for
	 * 
	 * @return if name exists (boolean)
	 */

	private boolean doForcePersist(String name) {
		// The list is set at construction, so the null check never applies as written.
		return forcePersistNames == null ? false : forcePersistNames
				.contains(name);
	}

	public static final boolean BOOLEAN_DEFAULT_DEFAULT = false;
	public static final int INT_DEFAULT_DEFAULT = 0;
	public static final String STRING_DEFAULT_DEFAULT = "";
	public static final long LONG_DEFAULT_DEFAULT = 0L;
	public static final double DOUBLE_DEFAULT_DEFAULT = 0.0;
	public static final float FLOAT_DEFAULT_DEFAULT = 0.0f;
}
