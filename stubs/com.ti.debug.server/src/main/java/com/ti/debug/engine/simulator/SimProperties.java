/*
 * Part of the stand-in for the debug server (the native server is not shipped): debug
 * properties. A property set holds what is set: loadSettings() takes "name=value" lines and
 * makes each a boolean (true/false), numeric or text property; saveSettings() writes them back
 * the same way; restoreDefault() returns to the lines given to loadDefaultSettings().
 */
package com.ti.debug.engine.simulator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.INumericProperty;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringProperty;
import com.ti.debug.engine.events.types.IStringEvent;

public final class SimProperties implements IDebugProperties {

	/** Hands out one property set per name pair. */
	public static final class Manager implements IDebugPropertiesManager {
		private final Map<String, SimProperties> sets = new LinkedHashMap<String, SimProperties>();

		public synchronized IDebugProperties getDebugProperties(String a, String b) {
			return sets.computeIfAbsent(a + '\n' + b, k -> new SimProperties());
		}

		public IDebugProperties getDebugPropertiesWithAttribute(String a, String b, Map<String, String> attributes) {
			return getDebugProperties(a, b);
		}

		public IDebugProperties getDebugPropertiesWithDB(String a, String b, String c, String d, IDspTask task) {
			return getDebugProperties(a, b);
		}
	}

	private final Map<String, Prop> props = new LinkedHashMap<String, Prop>();
	private String defaults = "";
	private final Events.Str onPropertyValueChanged = new Events.Str();
	private final Events.Str onDisableStatusChanged = new Events.Str();

	/** One property: its name and current text value. */
	private abstract class Prop implements IProperty {
		final String name;
		String value;

		Prop(String name, String value) {
			this.name = name;
			this.value = value;
		}

		void set(String v) {
			synchronized (SimProperties.this) {
				value = v;
			}
			onPropertyValueChanged.fire(name);
		}

		public String getName() {
			return name;
		}

		public String getIden() {
			return name;
		}

		public boolean getDisableStatus() {
			return false;
		}

		public boolean getNoDefault() {
			return false;
		}

		public boolean getReadOnly() {
			return false;
		}

		public IProperty getParent() {
			return null;
		}

	}

	private final class BoolProp extends Prop implements IBooleanProperty {
		BoolProp(String name, String value) {
			super(name, value);
		}

		public boolean getCurValue() {
			return Boolean.parseBoolean(value);
		}

		public boolean getValue() {
			return Boolean.parseBoolean(value);
		}

		public void setCurValue(boolean flag) {
			set(Boolean.toString(flag));
		}

		public void setValue(boolean flag) {
			set(Boolean.toString(flag));
		}
	}

	private final class NumProp extends Prop implements INumericProperty {
		NumProp(String name, String value) {
			super(name, value);
		}

		public int getCurValue() {
			return Integer.parseInt(value);
		}

		public boolean getHasRange() {
			return false;
		}

		public int getLowerRange() {
			return Integer.MIN_VALUE;
		}

		public int getUpperRange() {
			return Integer.MAX_VALUE;
		}

		public void setCurValue(int v) {
			set(Integer.toString(v));
		}
	}

	private final class StrProp extends Prop implements IStringProperty {
		StrProp(String name, String value) {
			super(name, value);
		}

		public String getCurValue() {
			return value;
		}

		public String getValue() {
			return value;
		}

		public void setCurValue(String v) {
			set(v);
		}

		public void setValue(String v) {
			set(v);
		}
	}

	private Prop create(String name, String value) {
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			return new BoolProp(name, value);
		}
		if (value.matches("-?\\d{1,9}")) {
			return new NumProp(name, value);
		}
		return new StrProp(name, value);
	}

	private static IProperties list(final List<IProperty> items) {
		return new IProperties() {
			public int getCount() {
				return items.size();
			}

			public IProperty getItem(int index) {
				return items.get(index);
			}

			public IProperty getProperty(int index) {
				return items.get(index);
			}
		};
	}

	public synchronized IProperty getProperty(String name) {
		return props.get(name);
	}

	public synchronized IProperties getRootMenuElements() {
		return list(new ArrayList<IProperty>(props.values()));
	}

	public boolean isModuleProperty(String module, String name) {
		return false;
	}

	public void loadSettings(String settings) {
		synchronized (this) {
			for (String line : settings.split("\\R")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					String n = line.substring(0, eq).trim();
					Prop p = props.get(n);
					if (p == null) {
						props.put(n, create(n, line.substring(eq + 1).trim()));
					} else {
						p.value = line.substring(eq + 1).trim();
					}
				}
			}
		}
		onPropertyValueChanged.fire("");
	}

	public void loadDefaultSettings(String settings) {
		synchronized (this) {
			defaults = settings;
		}
		loadSettings(settings);
	}

	public void restoreDefault() {
		String d;
		synchronized (this) {
			props.clear();
			d = defaults;
		}
		loadSettings(d);
	}

	public synchronized String saveSettings() {
		StringBuilder sb = new StringBuilder();
		for (Prop p : props.values()) {
			sb.append(p.name).append('=').append(p.value).append('\n');
		}
		return sb.toString();
	}

	public IStringEvent onPropertyValueChanged() {
		return onPropertyValueChanged;
	}

	public IStringEvent onDisableStatusChanged() {
		return onDisableStatusChanged;
	}
}
