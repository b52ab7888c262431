// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.Option: an option of a tool or tool-chain, read from a build definition or derived from one, keeping the value it is given.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;

public class Option extends BuildObject implements IOption {
	private final HoldsOptions holder;
	private IOption superClass;
	private String superClassId;
	private boolean resolved;
	private String categoryId;
	private Integer valueType;
	private Object value;
	private Object defaultValue;
	private String command;
	private String commandFalse;
	private String tip;
	private String contextId;
	private Integer browseType;
	private List<String[]> enumValues; // {id, name, command, isDefault}
	private IManagedConfigElement element;
	private IOptionApplicability applicability;
	private IManagedOptionValueHandler valueHandler;
	private String valueHandlerExtraArgument;
	private IOptionCommandGenerator commandGenerator;
	private boolean executablesCreated;

	/** An option read from a build definition. */
	public Option(HoldsOptions holder, IManagedConfigElement element) {
		this.holder = holder;
		this.element = element;
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		this.categoryId = element.getAttribute("category"); //$NON-NLS-1$
		this.command = element.getAttribute("command"); //$NON-NLS-1$
		this.commandFalse = element.getAttribute("commandFalse"); //$NON-NLS-1$
		this.tip = element.getAttribute("tip"); //$NON-NLS-1$
		this.contextId = element.getAttribute("contextId"); //$NON-NLS-1$
		this.valueHandlerExtraArgument = element.getAttribute("valueHandlerExtraArgument"); //$NON-NLS-1$
		String vt = element.getAttribute("valueType"); //$NON-NLS-1$
		if (vt != null) {
			valueType = Integer.valueOf(parseValueType(vt));
		}
		String bt = element.getAttribute("browseType"); //$NON-NLS-1$
		if (bt != null) {
			browseType = Integer.valueOf("file".equals(bt) ? BROWSE_FILE : "directory".equals(bt) ? BROWSE_DIR : BROWSE_NONE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IManagedConfigElement[] enums = element.getChildren("enumeratedOptionValue"); //$NON-NLS-1$
		if (enums.length > 0) {
			enumValues = new ArrayList<String[]>();
			for (IManagedConfigElement e : enums) {
				enumValues.add(new String[] { e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("command"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						e.getAttribute("isDefault") }); //$NON-NLS-1$
			}
		}
		List<String> list = new ArrayList<String>();
		boolean hasList = false;
		for (IManagedConfigElement lv : element.getChildren("listOptionValue")) { //$NON-NLS-1$
			hasList = true;
			list.add(lv.getAttribute("value")); //$NON-NLS-1$
		}
		String v = element.getAttribute("value"); //$NON-NLS-1$
		String dv = element.getAttribute("defaultValue"); //$NON-NLS-1$
		if (hasList) {
			value = list;
		} else if (v != null) {
			value = v;
		}
		if (dv != null) {
			defaultValue = dv;
		}
	}

	/** A new option of the holder derived from the given one. */
	public Option(HoldsOptions holder, Option superClass, String id, String name) {
		this.holder = holder;
		this.superClass = superClass;
		this.id = id;
		this.name = name;
	}

	/** A copy of a non-extension option for another holder, with the same super-class and value. */
	public Option(HoldsOptions holder, Option from) {
		this.holder = holder;
		this.superClass = from.superClass;
		this.superClassId = from.superClassId;
		this.id = ManagedBuildManager.calculateChildId(from.getBaseId(), null);
		this.name = from.name;
		this.categoryId = from.categoryId;
		this.valueType = from.valueType;
		this.value = from.value instanceof List ? new ArrayList<Object>((List<?>) from.value) : from.value;
		this.defaultValue = from.defaultValue;
		this.command = from.command;
		this.commandFalse = from.commandFalse;
		this.tip = from.tip;
		this.contextId = from.contextId;
		this.browseType = from.browseType;
		this.enumValues = from.enumValues;
	}

	static int parseValueType(String vt) {
		String[] names = { "boolean", "enumerated", "string", "stringList", "includePath", "definedSymbols", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"libs", "userObjs", "includeFiles", "libPaths", "libFiles", "symbolFiles" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		int[] types = { BOOLEAN, ENUMERATED, STRING, STRING_LIST, INCLUDE_PATH, PREPROCESSOR_SYMBOLS, LIBRARIES, OBJECTS,
				INCLUDE_FILES, LIBRARY_PATHS, LIBRARY_FILES, MACRO_FILES };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(vt)) {
				return types[i];
			}
			String undef = "undef" + Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1); //$NON-NLS-1$
			if (i >= 4 && undef.equals(vt) && i != 6 && i != 7) {
				return -types[i];
			}
		}
		return STRING;
	}

	static String valueTypeName(int type) {
		String[] names = { "boolean", "enumerated", "string", "stringList", "includePath", "definedSymbols", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"libs", "userObjs", "includeFiles", "libPaths", "libFiles", "symbolFiles" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		if (type < 0) {
			String n = names[-type];
			return "undef" + Character.toUpperCase(n.charAt(0)) + n.substring(1); //$NON-NLS-1$
		}
		return names[type];
	}

	/** Links the option to its super-class. */
	public void resolveReferences() {
		if (resolved) {
			return;
		}
		resolved = true;
		if (superClass == null && superClassId != null) {
			superClass = ManagedBuildManager.getExtensionOption(superClassId);
		}
	}

	@Override
	protected IBuildObject getSuperObject() {
		return superClass;
	}

	@Override
	public IBuildObject getParent() {
		return holder;
	}

	@Override
	public IHoldsOptions getOptionHolder() {
		return holder;
	}

	@Override
	public IOption getSuperClass() {
		return superClass;
	}

	@Override
	public IOptionCategory getCategory() {
		IOptionCategory c = null;
		if (categoryId != null) {
			c = holder.getOptionCategory(categoryId);
			if (c == null) {
				c = ManagedBuildManager.getExtensionOptionCategory(categoryId);
			}
		}
		if (c == null && superClass != null) {
			c = superClass.getCategory();
		}
		// an option without a category of its own belongs to the top category of its tool
		if ((c == null || c instanceof IHoldsOptions) && holder instanceof IOptionCategory) {
			return (IOptionCategory) holder;
		}
		return c;
	}

	@Override
	public int getValueType() throws BuildException {
		// An option with no value type of its own and no super-class gets STRING in this stub,
		// unlike CDT, which throws a BuildException for the missing value type.
		if (valueType != null) {
			return valueType.intValue();
		}
		if (superClass != null) {
			return superClass.getValueType();
		}
		return STRING;
	}

	@Override
	public int getBasicValueType() throws BuildException {
		int type = getValueType();
		switch (type) {
		case BOOLEAN:
		case ENUMERATED:
		case STRING:
			return type;
		default:
			return STRING_LIST;
		}
	}

	/** The value set on this option itself, or null when it inherits its value. */
	public Object getRawValue() {
		return value;
	}

	@Override
	public Object getValue() {
		if (value != null) {
			return value;
		}
		if (superClass != null) {
			return superClass.getValue();
		}
		return defaultValue != null ? convert(defaultValue) : convert(null);
	}

	@Override
	public Object getDefaultValue() {
		if (defaultValue != null) {
			return convert(defaultValue);
		}
		if (superClass != null) {
			return superClass.getDefaultValue();
		}
		return convert(null);
	}

	private Object convert(Object v) {
		int type;
		try {
			type = getBasicValueType();
		} catch (BuildException e) {
			return v;
		}
		if (type == BOOLEAN) {
			return v instanceof Boolean ? v : Boolean.valueOf(v != null && Boolean.parseBoolean(v.toString()));
		}
		if (type == STRING_LIST) {
			List<String> list = new ArrayList<String>();
			if (v instanceof List) {
				for (Object o : (List<?>) v) {
					list.add(String.valueOf(o));
				}
			} else if (v != null && v.toString().length() > 0) {
				list.add(v.toString());
			}
			return list;
		}
		if (type == ENUMERATED && v == null) {
			return getDefaultEnumId();
		}
		return v != null ? v.toString() : ""; //$NON-NLS-1$
	}

	private String getDefaultEnumId() {
		List<String[]> values = getEnumValues();
		for (String[] e : values) {
			if ("true".equals(e[3])) { //$NON-NLS-1$
				return e[0];
			}
		}
		return values.isEmpty() ? "" : values.get(0)[0]; //$NON-NLS-1$
	}

	@Override
	public void setValue(Object newValue) throws BuildException {
		// list values are kept as lists of strings
		if (newValue instanceof String[]) {
			newValue = new ArrayList<String>(Arrays.asList((String[]) newValue));
		} else if (newValue instanceof List) {
			newValue = new ArrayList<Object>((List<?>) newValue);
		}
		this.value = newValue;
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		if (getBasicValueType() != BOOLEAN) {
			throw new BuildException("Option " + id + " is not a boolean option"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Object v = getValue();
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : Boolean.parseBoolean(String.valueOf(v));
	}

	@Override
	public String getStringValue() throws BuildException {
		int type = getBasicValueType();
		if (type != STRING && type != ENUMERATED) {
			throw new BuildException("Option " + id + " is not a string option"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Object v = getValue();
		return v == null ? "" : v.toString(); //$NON-NLS-1$
	}

	@Override
	public String[] getStringListValue() throws BuildException {
		if (getBasicValueType() != STRING_LIST) {
			throw new BuildException("Option " + id + " is not a list option"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Object v = getValue();
		if (!(v instanceof List)) {
			return new String[0];
		}
		List<String> items = new ArrayList<String>();
		for (Object o : (List<?>) v) {
			items.add(String.valueOf(o));
		}
		return items.toArray(new String[items.size()]);
	}

	@Override
	public String[] getBasicStringListValue() throws BuildException {
		return getStringListValue();
	}

	@Override
	public String getSelectedEnum() throws BuildException {
		if (getValueType() != ENUMERATED) {
			throw new BuildException("Option " + id + " is not an enumerated option"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return getStringValue();
	}

	private List<String[]> getEnumValues() {
		if (enumValues != null) {
			return enumValues;
		}
		if (superClass instanceof Option) {
			return ((Option) superClass).getEnumValues();
		}
		return new ArrayList<String[]>();
	}

	private String[] findEnum(String key, int index) {
		for (String[] e : getEnumValues()) {
			if (key != null && key.equals(e[index])) {
				return e;
			}
		}
		return null;
	}

	@Override
	public String[] getApplicableValues() {
		List<String> names = new ArrayList<String>();
		for (String[] e : getEnumValues()) {
			names.add(e[1]);
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public String getEnumCommand(String enumId) throws BuildException {
		String[] e = findEnum(enumId, 0);
		if (e == null) {
			e = findEnum(enumId, 1);
		}
		if (e == null) {
			throw new BuildException("No value " + enumId + " in option " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return e[2] != null ? e[2] : ""; //$NON-NLS-1$
	}

	@Override
	public String getEnumName(String enumId) throws BuildException {
		String[] e = findEnum(enumId, 0);
		if (e == null) {
			throw new BuildException("No value " + enumId + " in option " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return e[1];
	}

	@Override
	public String getEnumeratedId(String enumName) throws BuildException {
		String[] e = findEnum(enumName, 1);
		return e != null ? e[0] : null;
	}

	@Override
	public String getCommand() {
		if (command != null) {
			return command;
		}
		return superClass != null ? superClass.getCommand() : null;
	}

	@Override
	public String getCommandFalse() {
		if (commandFalse != null) {
			return commandFalse;
		}
		return superClass != null ? superClass.getCommandFalse() : null;
	}

	@Override
	public String getToolTip() {
		if (tip != null) {
			return tip;
		}
		return superClass != null ? superClass.getToolTip() : ""; //$NON-NLS-1$
	}

	@Override
	public String getContextId() {
		if (contextId != null) {
			return contextId;
		}
		return superClass != null ? superClass.getContextId() : ""; //$NON-NLS-1$
	}

	@Override
	public int getBrowseType() {
		if (browseType != null) {
			return browseType.intValue();
		}
		return superClass != null ? superClass.getBrowseType() : BROWSE_NONE;
	}

	@Override
	public boolean isValid() {
		return superClassId == null || superClass != null;
	}

	private void createExecutables() {
		if (executablesCreated) {
			return;
		}
		executablesCreated = true;
		if (element != null) {
			applicability = (IOptionApplicability) ManagedBuildManager.createExecutable(element, "applicabilityCalculator"); //$NON-NLS-1$
			valueHandler = (IManagedOptionValueHandler) ManagedBuildManager.createExecutable(element, "valueHandler"); //$NON-NLS-1$
			commandGenerator = (IOptionCommandGenerator) ManagedBuildManager.createExecutable(element, "commandGenerator"); //$NON-NLS-1$
		}
	}

	@Override
	public IOptionApplicability getApplicabilityCalculator() {
		createExecutables();
		if (applicability == null && superClass != null) {
			return superClass.getApplicabilityCalculator();
		}
		return applicability;
	}

	@Override
	public IManagedOptionValueHandler getValueHandler() {
		createExecutables();
		if (valueHandler == null && superClass != null) {
			return superClass.getValueHandler();
		}
		return valueHandler;
	}

	@Override
	public String getValueHandlerExtraArgument() {
		if (valueHandlerExtraArgument != null) {
			return valueHandlerExtraArgument;
		}
		return superClass != null ? superClass.getValueHandlerExtraArgument() : null;
	}

	@Override
	public IOptionCommandGenerator getCommandGenerator() {
		createExecutables();
		if (commandGenerator == null && superClass != null) {
			return superClass.getCommandGenerator();
		}
		return commandGenerator;
	}

	@Override
	public IOptionContextData getOptionContextData(final IHoldsOptions optionHolder) {
		final IOption option = this;
		return new IOptionContextData() {
			@Override
			public IOption getOption() {
				return option;
			}

			@Override
			public IHoldsOptions getHolder() {
				return optionHolder;
			}
		};
	}

	/** The command-line text of the option's value (without macros resolved). */
	String getCommandText() throws BuildException {
		String cmd = getCommand() != null ? getCommand() : ""; //$NON-NLS-1$
		switch (getBasicValueType()) {
		case BOOLEAN: {
			String text = getBooleanValue() ? cmd : getCommandFalse();
			return text != null ? text : ""; //$NON-NLS-1$
		}
		case ENUMERATED:
			String sel = getSelectedEnum();
			return sel.length() == 0 ? "" : getEnumCommand(sel); //$NON-NLS-1$
		case STRING: {
			String v = getStringValue();
			if (v.length() == 0) {
				return ""; //$NON-NLS-1$
			}
			return cmd.contains("${value}") ? cmd.replace("${value}", v) : cmd + v; //$NON-NLS-1$ //$NON-NLS-2$
		}
		default: {
			StringBuilder sb = new StringBuilder();
			for (String v : getStringListValue()) {
				if (v == null || v.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(cmd.contains("${value}") ? cmd.replace("${value}", v) : cmd + v); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return sb.toString();
		}
		}
	}

	@Override
	public String toString() {
		return id + "=" + value; //$NON-NLS-1$
	}
}
