// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.ToolSettingsPrefStore: the preference store the tool settings field editors read and write; a preference name is an option id and the value that of the option of the selected tool.
package org.eclipse.cdt.managedbuilder.ui.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ToolSettingsPrefStore implements IPreferenceStore {
	/** The name under which the flags of the selected tool's command line are read. */
	public static final String ALL_OPTIONS_ID = "org.eclipse.cdt.managedbuilder.ui.properties.allOptions"; //$NON-NLS-1$
	/** Appended to a tool's id, the name under which the tool's command-line pattern is read and set; the tool's id itself names its command. */
	public static final String COMMAND_LINE_PATTERN_SUFFIX = "org.eclipse.commandLinePatternId"; //$NON-NLS-1$
	/** Separates the items of a list option's value. */
	public static final String LIST_SEPARATOR = "\n"; //$NON-NLS-1$

	private ICResourceDescription resourceDescription;
	private ToolListElement selectedElement;
	private IOptionCategory selectedCategory;
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();
	private boolean dirty;

	/** Sets the resource, the tree node and the category whose options the store shows. */
	public void setSelection(ICResourceDescription rd, ToolListElement element, IOptionCategory category) {
		this.resourceDescription = rd;
		this.selectedElement = element;
		this.selectedCategory = category;
	}

	public ICResourceDescription getResourceDescription() {
		return resourceDescription;
	}

	public IOptionCategory getSelectedCategory() {
		return selectedCategory;
	}

	protected IHoldsOptions getHolder() {
		if (selectedElement == null) {
			return null;
		}
		return selectedElement.getTool() != null ? selectedElement.getTool() : selectedElement.getHoldOptions();
	}

	/** The holder and the option with the id (or derived from the option with the id): {holder, option}; null when none. */
	protected Object[] getOption(String id) {
		IHoldsOptions holder = getHolder();
		if (holder == null || id == null) {
			return null;
		}
		IOption option = holder.getOptionById(id);
		if (option == null) {
			option = holder.getOptionBySuperClassId(id);
		}
		return option != null ? new Object[] { holder, option } : null;
	}

	/**
	 * The option's value as the field editors use it: a Boolean, the name of the chosen enumerated
	 * value, a list of strings, or a string; null when there is no such option.
	 */
	protected Object getOptionValue(String name) {
		Object[] found = getOption(name);
		if (found == null) {
			return null;
		}
		IOption option = (IOption) found[1];
		try {
			switch (option.getBasicValueType()) {
			case IOption.BOOLEAN:
				return Boolean.valueOf(option.getBooleanValue());
			case IOption.ENUMERATED:
				String sel = option.getSelectedEnum();
				return sel.length() == 0 ? "" : option.getEnumName(sel); //$NON-NLS-1$
			case IOption.STRING_LIST:
				return new ArrayList<String>(Arrays.asList(option.getStringListValue()));
			default:
				return option.getStringValue();
			}
		} catch (BuildException e) {
			return null;
		}
	}

	private static String toText(Object v) {
		if (v instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Collection<?>) v) {
				if (sb.length() > 0) {
					sb.append(LIST_SEPARATOR);
				}
				sb.append(o);
			}
			return sb.toString();
		}
		return v != null ? v.toString() : ""; //$NON-NLS-1$
	}

	private IConfiguration getConfiguration() {
		return resourceDescription != null
				? ManagedBuildManager.getConfigurationForDescription(resourceDescription.getConfiguration())
				: null;
	}

	/** The selected tool when the name is its id or its id with the pattern suffix; else null. */
	private ITool toolNamed(String name) {
		IHoldsOptions holder = getHolder();
		if (holder instanceof ITool && name != null
				&& (name.equals(holder.getId()) || name.equals(holder.getId() + COMMAND_LINE_PATTERN_SUFFIX))) {
			return (ITool) holder;
		}
		return null;
	}

	private void setOptionText(String name, String text) {
		ITool tool = toolNamed(name);
		if (tool != null) {
			String old = getString(name);
			if (name.equals(tool.getId())) {
				tool.setToolCommand(text);
			} else {
				tool.setCommandLinePattern(text);
			}
			dirty = true;
			firePropertyChangeEvent(name, old, text);
			return;
		}
		Object[] found = getOption(name);
		if (found == null) {
			return;
		}
		IHoldsOptions holder = (IHoldsOptions) found[0];
		IOption option = (IOption) found[1];
		Object old = getOptionValue(name);
		try {
			switch (option.getBasicValueType()) {
			case IOption.BOOLEAN:
				ManagedBuildManager.setOption(getConfiguration(), holder, option, Boolean.parseBoolean(text));
				break;
			case IOption.ENUMERATED:
				ManagedBuildManager.setOption(getConfiguration(), holder, option,
						text.length() == 0 ? "" : option.getEnumeratedId(text)); //$NON-NLS-1$
				break;
			case IOption.STRING_LIST:
				List<String> items = new ArrayList<String>();
				for (String s : text.split(LIST_SEPARATOR)) {
					if (s.length() > 0) {
						items.add(s);
					}
				}
				ManagedBuildManager.setOption(getConfiguration(), holder, option, items.toArray(new String[items.size()]));
				break;
			default:
				ManagedBuildManager.setOption(getConfiguration(), holder, option, text);
			}
		} catch (BuildException e) {
			return;
		}
		dirty = true;
		firePropertyChangeEvent(name, old, getOptionValue(name));
	}

	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
		for (IPropertyChangeListener l : listeners) {
			l.propertyChange(event);
		}
	}

	@Override
	public boolean contains(String name) {
		return ALL_OPTIONS_ID.equals(name) || toolNamed(name) != null || getOption(name) != null;
	}

	@Override
	public boolean getBoolean(String name) {
		Object v = getOptionValue(name);
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : Boolean.parseBoolean(toText(v));
	}

	@Override
	public boolean getDefaultBoolean(String name) {
		Object[] found = getOption(name);
		if (found == null) {
			return false;
		}
		Object v = ((IOption) found[1]).getDefaultValue();
		return v instanceof Boolean && ((Boolean) v).booleanValue();
	}

	@Override
	public String getString(String name) {
		if (ALL_OPTIONS_ID.equals(name)) {
			IHoldsOptions holder = getHolder();
			if (holder instanceof ITool) {
				ITool tool = (ITool) holder;
				try {
					// the flags as the tool's command-line generator puts them on the command line
					IManagedCommandLineGenerator generator = tool.getCommandLineGenerator();
					if (generator == null) {
						return tool.getToolCommandFlagsString(null, null);
					}
					return generator.generateCommandLineInfo(tool, "", tool.getToolCommandFlags(null, null), "", "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							null, "${FLAGS}").getFlags(); //$NON-NLS-1$
				} catch (BuildException e) {
					return ""; //$NON-NLS-1$
				}
			}
			return ""; //$NON-NLS-1$
		}
		ITool tool = toolNamed(name);
		if (tool != null) {
			String text = name.equals(tool.getId()) ? tool.getToolCommand() : tool.getCommandLinePattern();
			return text != null ? text : ""; //$NON-NLS-1$
		}
		return toText(getOptionValue(name));
	}

	@Override
	public String getDefaultString(String name) {
		Object[] found = getOption(name);
		return found != null ? toText(((IOption) found[1]).getDefaultValue()) : ""; //$NON-NLS-1$
	}

	@Override
	public double getDouble(String name) {
		try {
			return Double.parseDouble(getString(name));
		} catch (NumberFormatException e) {
			return DOUBLE_DEFAULT_DEFAULT;
		}
	}

	@Override
	public float getFloat(String name) {
		return (float) getDouble(name);
	}

	@Override
	public int getInt(String name) {
		try {
			return Integer.parseInt(getString(name));
		} catch (NumberFormatException e) {
			return INT_DEFAULT_DEFAULT;
		}
	}

	@Override
	public long getLong(String name) {
		try {
			return Long.parseLong(getString(name));
		} catch (NumberFormatException e) {
			return LONG_DEFAULT_DEFAULT;
		}
	}

	@Override
	public double getDefaultDouble(String name) {
		return DOUBLE_DEFAULT_DEFAULT;
	}

	@Override
	public float getDefaultFloat(String name) {
		return FLOAT_DEFAULT_DEFAULT;
	}

	@Override
	public int getDefaultInt(String name) {
		return INT_DEFAULT_DEFAULT;
	}

	@Override
	public long getDefaultLong(String name) {
		return LONG_DEFAULT_DEFAULT;
	}

	@Override
	public boolean isDefault(String name) {
		Object[] found = getOption(name);
		return found == null || ((IOption) found[1]).getOptionHolder() != found[0];
	}

	@Override
	public boolean needsSaving() {
		return dirty;
	}

	@Override
	public void putValue(String name, String value) {
		setOptionText(name, value);
	}

	@Override
	public void setDefault(String name, double value) {
	}

	@Override
	public void setDefault(String name, float value) {
	}

	@Override
	public void setDefault(String name, int value) {
	}

	@Override
	public void setDefault(String name, long value) {
	}

	@Override
	public void setDefault(String name, String defaultObject) {
	}

	@Override
	public void setDefault(String name, boolean value) {
	}

	/** Drops the holder's own value of the option, so that it takes the inherited one again. */
	@Override
	public void setToDefault(String name) {
		Object[] found = getOption(name);
		if (found == null) {
			return;
		}
		IHoldsOptions holder = (IHoldsOptions) found[0];
		IOption option = (IOption) found[1];
		if (option.getOptionHolder() == holder) {
			Object old = getOptionValue(name);
			holder.removeOption(option);
			dirty = true;
			Object[] inherited = getOption(name);
			IManagedOptionValueHandler handler = inherited != null ? ((IOption) inherited[1]).getValueHandler() : null;
			if (handler != null) {
				handler.handleValue(getConfiguration(), holder, (IOption) inherited[1],
						((IOption) inherited[1]).getValueHandlerExtraArgument(), IManagedOptionValueHandler.EVENT_SETDEFAULT);
			}
			firePropertyChangeEvent(name, old, getOptionValue(name));
		}
	}

	@Override
	public void setValue(String name, double value) {
		setOptionText(name, String.valueOf(value));
	}

	@Override
	public void setValue(String name, float value) {
		setOptionText(name, String.valueOf(value));
	}

	@Override
	public void setValue(String name, int value) {
		setOptionText(name, String.valueOf(value));
	}

	@Override
	public void setValue(String name, long value) {
		setOptionText(name, String.valueOf(value));
	}

	@Override
	public void setValue(String name, String value) {
		setOptionText(name, value);
	}

	@Override
	public void setValue(String name, boolean value) {
		setOptionText(name, String.valueOf(value));
	}
}
