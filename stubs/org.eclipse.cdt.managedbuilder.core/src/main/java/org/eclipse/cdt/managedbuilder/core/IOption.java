// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IOption: a tool or tool-chain option with its value type and value.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;

public interface IOption extends IBuildObject {
	// value types
	int BOOLEAN = 0;
	int ENUMERATED = 1;
	int STRING = 2;
	int STRING_LIST = 3;
	int INCLUDE_PATH = 4;
	int PREPROCESSOR_SYMBOLS = 5;
	int LIBRARIES = 6;
	int OBJECTS = 7;
	int INCLUDE_FILES = 8;
	int LIBRARY_PATHS = 9;
	int LIBRARY_FILES = 10;
	int MACRO_FILES = 11;
	int UNDEF_INCLUDE_PATH = -INCLUDE_PATH;
	int UNDEF_PREPROCESSOR_SYMBOLS = -PREPROCESSOR_SYMBOLS;
	int UNDEF_INCLUDE_FILES = -INCLUDE_FILES;
	int UNDEF_LIBRARY_PATHS = -LIBRARY_PATHS;
	int UNDEF_LIBRARY_FILES = -LIBRARY_FILES;
	int UNDEF_MACRO_FILES = -MACRO_FILES;

	// browse types
	int BROWSE_NONE = 0;
	int BROWSE_FILE = 1;
	int BROWSE_DIR = 2;

	IBuildObject getParent();

	IHoldsOptions getOptionHolder();

	IOption getSuperClass();

	IOptionCategory getCategory();

	int getValueType() throws BuildException;

	/** The value type with the list kinds (include paths, symbols, ...) folded into STRING_LIST. */
	int getBasicValueType() throws BuildException;

	Object getValue();

	Object getDefaultValue();

	void setValue(Object value) throws BuildException;

	boolean getBooleanValue() throws BuildException;

	String getStringValue() throws BuildException;

	String[] getStringListValue() throws BuildException;

	String[] getBasicStringListValue() throws BuildException;

	String getSelectedEnum() throws BuildException;

	String[] getApplicableValues();

	String getEnumCommand(String id) throws BuildException;

	String getEnumName(String id) throws BuildException;

	String getEnumeratedId(String name) throws BuildException;

	String getCommand();

	String getCommandFalse();

	String getToolTip();

	String getContextId();

	int getBrowseType();

	boolean isValid();

	boolean isExtensionElement();

	IOptionApplicability getApplicabilityCalculator();

	IManagedOptionValueHandler getValueHandler();

	String getValueHandlerExtraArgument();

	IOptionCommandGenerator getCommandGenerator();

	IOptionContextData getOptionContextData(IHoldsOptions holder);
}
