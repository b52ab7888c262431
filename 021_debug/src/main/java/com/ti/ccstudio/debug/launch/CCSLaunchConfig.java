package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;
import com.ti.ccstudio.system.setup.SystemSetupReader;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.internal.core.XMLMemento;

public class CCSLaunchConfig {
	public static int ID_PROMPT_SELECT_CPUS_INITIAL = 101001;
	public static int ID_PROMPT_SELECT_CPUS_CHANGED = 101002;
	public static int ID_CONTINUE_LAUNCH_WITH_NO_PROJECT = 101003;
	public static int ID_LAUNCH_TERMIANTED_NO_ERROR_DIALOG = 101004;
	public static int ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES = 101005;
	public static int ID_PROMPT_SELECT_CPUS_DO_NOT_PROMPT = 101006;
	public static int ID_CONTINUE_LAUNCH_WITH_ADVICE = 101007;

	ILaunchConfiguration config;

	public CCSLaunchConfig(ILaunchConfiguration axConfig)
	{
		assert(axConfig != null);
		config = axConfig;
	}

	/**
	 * @return the launch configuration this wraps
	 */
	public ILaunchConfiguration getConfig()
	{
		return config;
	}

	protected static void throwError0(LaunchValidationException.AttributeError errType, String text) throws LaunchValidationException
	{
		throw new LaunchValidationException(errType, text);
	}

	/**
	 * Returns value of the target config file attribute
	 * @return
	 */
	public String getTargetConfigFile()
	{
		return DynamicVariableResolver.performStringSubstitution(
			(String) getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG"));
	}

	/**
	 * Validates the a target config file
	 * @param targetConfigFile Target config file to be validated
	 * @throws LaunchValidationException
	 */
	public static void validateTargetConfigFile(String targetConfigFile) throws LaunchValidationException
	{
		// A missing file is reported before the content is parsed. Collected error reports are not
		// passed on, only the file path.
		if (!new File(targetConfigFile).exists())
		{
			throwError0(LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_NOT_ACCESSIBLE, targetConfigFile);
		}

		ArrayList<SystemSetupReader.ErrorReport> errReports = new ArrayList<SystemSetupReader.ErrorReport>();
		if (!TargetConfigurationManager.INSTANCE.isValidSystemSetupFile(targetConfigFile, errReports))
		{
			throwError0(LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_INVALID, targetConfigFile);
		}
	}

	/**
	 * Returns the source locator memento attribute value
	 * @return
	 */
	public String getSourceLocatorMemento() {
		return (String) getAttributeValue(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO);
	}

	/**
	 * Returns the source locator id attribute value
	 * @return
	 */
	public String getSourceLocatorId() {
		return (String) getAttributeValue(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID);
	}

	/**
	 * Returns the value of the sync-compatible-cpus attribute.
	 * @return true, if compatible cpus are synchronized; false if the attribute is not a boolean.
	 */
	public boolean getCPUsSynched() {
		Object attValue = getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_SYNC_COMPATIBLE_CPUS");
		if (attValue instanceof Boolean)
			return ((Boolean) attValue).booleanValue();
		return false;
	}

	public String getLaunchScript() {
		return (String) getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT");
	}

	public String getTerminateScript() {
		return (String) getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_TERMINATE_SCRIPT");
	}

	public boolean isScriptBased() {
		Object attValue = getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_BASED");
		if (attValue instanceof Boolean)
			return ((Boolean) attValue).booleanValue();
		return false;
	}

	public Map<String, String> getScriptVars() {
		Map<String, String> ret = new HashMap<>();
		List<?> nameValuePairs = null;
		try {
			nameValuePairs = config.getAttribute(
					"com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_VARS",
					(List<String>) null);
		} catch (CoreException e) {
		}
		if (nameValuePairs != null) {
			String pair;
			for (Object nameValuePair : nameValuePairs) {
				if (nameValuePair instanceof String) {
					pair = (String) nameValuePair;
					int indexEqual = pair.indexOf('=');
					// Entries without '=' or with an empty name (index 0) are skipped. The value
					// keeps any further '='. A later duplicate name overwrites an earlier one.
					if (indexEqual > 0) {
						String name = pair.substring(0, indexEqual);
						String value = pair.substring(indexEqual + 1);
						ret.put(name, value);
					}
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Returns a list of all elements for configuration maps
	 * @return array of all possible ConfigElementTypes in the configuration map
	 */
	public static ConfigElementType[] getAllConfigElementTypes()
	{
		return allConfigElementTypes;
	}
	protected static final ConfigElementType[] allConfigElementTypes = ConfigElementType.values();

	/**
	 * Lazily built shared sets with no synchronization; callers get the same mutable instance, so
	 * changing it alters the default for every caller.
	 */
	public static final HashSet<ConfigElementType> getDefaultHiddenConfigElementTypes(){
		if (defaultHiddenTypes == null) {
			defaultHiddenTypes = new HashSet<ConfigElementType>();
			// default to this if it isn't initialized
			defaultHiddenTypes.add(ConfigElementType.CONNECTION);
			defaultHiddenTypes.add(ConfigElementType.SUBPATH);
			defaultHiddenTypes.add(ConfigElementType.ROUTER);
			defaultHiddenTypes.add(ConfigElementType.NON_DEBUG_CPU);
			defaultHiddenTypes.add(ConfigElementType.BYPASSED_CPU);
			defaultHiddenTypes.add(ConfigElementType.NO_DRIVER);
		}
		return defaultHiddenTypes;
	}
	private static HashSet<ConfigElementType> defaultHiddenTypes = null;

	public static final HashSet<ConfigElementType> getDefaultVisibleConfigElementTypes(){
		if (defaultVisibleTypes == null) {
			// Visible defaults are all types minus the hidden defaults, so they must stay
			// complements of each other.
			defaultVisibleTypes = new HashSet<ConfigElementType>(Arrays.asList(allConfigElementTypes));
			defaultVisibleTypes.removeAll(getDefaultHiddenConfigElementTypes());
		}
		return defaultVisibleTypes;
	}
	private static HashSet<ConfigElementType> defaultVisibleTypes = null;

	/**
	 * Returns a list of what elements of the config map
	 *  should be hidden or not. Should be any combination of any
	 *  number of elements from ConfigElementType.
	 *
	 *  If the attribute is not set, returns the default set of hidden CE types.
	 * @return Set of the ConfigElementTypes that are not displayed in the config map.
	 */
	public Set<ConfigElementType> getHiddenConfigElementTypes()
	{
		try {
			Set<String> values = config.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_HIDE_CONFIG_ELEMENT_TYPES", (Set<String>) null);
			// An attribute that is present but empty means nothing is hidden; only a missing
			// attribute falls back to the defaults. Unknown names are dropped.
			if (values != null)
			{
				//convert string representations to ConfigElementTypes
				return new HashSet<ConfigElementType>(toElementTypes(values));
			}
		} catch (CoreException e) {}

		return getDefaultHiddenConfigElementTypes();
	}

	/**
	 * Returns the complement of the (Default)HiddenConfigElementsTypes.
	 *
	 * @return a list of what elements of the config map
	 * should be displayed or not.
	 */
	public Set<ConfigElementType> getVisibleConfigElementTypes()
	{
		try {
			Set<String> values = config.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_HIDE_CONFIG_ELEMENT_TYPES", (Set<String>) null);
			if (values != null)
			{
				//convert string representations to ConfigElementType, then compute (Default)Visible
				//as being everything not in hidden
				HashSet<ConfigElementType> types = new HashSet<ConfigElementType>(Arrays.asList(allConfigElementTypes));
				types.removeAll(toElementTypes(values));
				return types;
			}
		} catch (CoreException e) {}
		return getDefaultVisibleConfigElementTypes();
	}

	/**
	 * Any parse failure, or a missing attribute, yields an empty list, and the list may hold
	 * entries added before the failure.
	 */
	public List<String> getVisibleThreads() {
		ArrayList<String> ret = new ArrayList<String>();
		try {
			String s = config.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_COMPACT_CONFIG_ELEMENTS", (String) null);
			if (s != null) {
				XMLMemento root = XMLMemento.createReadRoot(new StringReader(s));
				addVisibleThreads(ret, root);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Recursively adds the task names of visible CPU, router and non-debug CPU elements.
	 * @param hiddenCores list the task names are added to
	 * @param parentMemento element to start from; nothing is added if null
	 */
	private void addVisibleThreads(ArrayList<String> hiddenCores, XMLMemento parentMemento)
	{
		if (parentMemento == null)
			return;
		String type = parentMemento.getString("type");
		Boolean visible = parentMemento.getBoolean("visible");
		String fullPath = parentMemento.getString("fullPath");

		//Add to list if should be visible
		if ((ConfigElementType.CPU.name().equals(type) || ConfigElementType.ROUTER.name().equals(type)
				|| ConfigElementType.NON_DEBUG_CPU.name().equals(type)) && visible != null && visible &&
				fullPath != null && fullPath.length() > 0) {
			String taskName = fullPathToTaskName(fullPath);
			hiddenCores.add(taskName);
		}

		//Recursively iterate through the CE
		XMLMemento[] children = parentMemento.getChildren("TargetObject");
		if (children != null)
		{
			for (XMLMemento current: children)
				addVisibleThreads(hiddenCores, current);
		}
	}

	/**
	 * Keeps only the first and last path segments. Example: "conn/router/cpu0" gives "conn/cpu0".
	 * A path with a single separator is returned unchanged, and one with no separator is returned
	 * as is.
	 */
	private static String fullPathToTaskName(String fullPath) {
		int firstSeparator = fullPath.indexOf("/");
		int lastSeparator = fullPath.lastIndexOf("/");
		if (firstSeparator == -1)
			return fullPath;
		String connectionName = fullPath.substring(0, firstSeparator);
		String coreName = fullPath.substring(lastSeparator + 1);
		return connectionName + "/" + coreName;
	}

	/**
	 * Translates a set of strings to ConfigElementTypes.
	 * Silently skips Strings with no matching ConfigElementType.
	 * @param values
	 * @return A list of ConfigElementTypes that is less than or equal in length to a given Set<String> values.
	 */
	public static ArrayList<ConfigElementType> toElementTypes(Set<String> values)
	{
		//convert string representations to ConfigElementType
		if (values != null)
		{
			ArrayList<ConfigElementType> answer = new ArrayList<ConfigElementType>(values.size());
			Iterator<String> it = values.iterator();
			// valueOf throws for unrecognized names, and those names are skipped, so the result
			// can be shorter than the input. A null element is skipped the same way.
			while(it.hasNext()) try	{
				//Catch exception that occurs for a String that has no equivalent ConfigElementType
				answer.add(ConfigElementType.valueOf(it.next()));
			} catch(Exception e) {}
			return answer;
		}
		return new ArrayList<ConfigElementType>(0);
	}

	/**
	 * Returns the group list attribute as a GroupInfo instance.
	 */
	public GroupInfo getGroupInfo() {
		String memento = null;
		try {
			memento = config.getAttribute(
					"com.ti.ccstudio.debug.debugModel.ATTR_GROUP_LIST",
					(String) null);
		} catch (CoreException e) {
		}
		return new GroupInfo(memento);
	}

	public CPUsWithProjectInfo getCPUsWithProjectInfo(boolean matchProject) {
		// With synchronized CPUs no per-project CPU list applies, so an empty info is returned.
		if (getCPUsSynched()) {
			return new CPUsWithProjectInfo();
		}
		IProject project = null;
		if (matchProject) {
			String targetExpression = (String) getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG");
			if (targetExpression == null) {
				return new CPUsWithProjectInfo();
			}
			// When matching is requested but no project can be derived from the target config
			// expression, the result is empty rather than unfiltered.
			project = DynamicVariableResolver.extractProjectFromActviveDefaultSubstitution(targetExpression);
			if (project == null) {
				return new CPUsWithProjectInfo();
			}
		}
		String memento = null;
		try {
			memento = config.getAttribute(
					"com.ti.ccstudio.debug.debugModel.ATTR_CPUS_WITH_PROJECT",
					(String) null);
		} catch (CoreException e) {
		}
		CPUsWithProjectInfo info = new CPUsWithProjectInfo(memento);
		if (matchProject && project != null) {
			info.filterByProject(project.getName(), this);
		}
		return info;
	}

	public IProject getProject(ICPUInfo cpuInfo) {
		String attr = (String) getCPUSpecificAttribute(cpuInfo, "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT");
		return findProject(attr);
	}

	public IProject getProject(String cpuOrGroup) {
		String attributeName = makeAttributeComposite(cpuOrGroup, "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT");
		String attr = (String) getAttributeValue(attributeName);
		return findProject(attr);
	}

	/**
	 * Looks the name up as a workspace-root member. Null or empty names, missing members and
	 * non-project members all give null.
	 */
	public static IProject findProject(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(name);
		if (member instanceof IProject) {
			return (IProject) member;
		}
		return null;
	}

	/**
	 * Returns the program attribute of the given CPU, with variables substituted.
	 * @param cpuWrapper
	 * @return
	 */
	public String getProgram(CPUWrapper cpuWrapper) {
		String attr = (String) getCPUSpecificAttribute(cpuWrapper, "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM");
		return DynamicVariableResolver.performStringSubstitution(attr);
	}

	public String getProgram(String CPUOrISA) {
		String attr = makeAttributeComposite(CPUOrISA, "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM");
		Object value = getAttributeValue(attr);
		if (value instanceof String)
			return DynamicVariableResolver.performStringSubstitution((String) value);
		return null;
	}

	public String getMRUProgram(String cpuorISA) {
		return (String) getCPUSpecificAttribute(cpuorISA, "com.ti.ccstudio.debug.debugModel.MRU_PROGRAM");
	}

	/**
	 * The stored attribute means "no switch", so it is inverted. A missing or non-Boolean value
	 * means switching is enabled.
	 */
	public boolean getSwtichPerspecitve() {
		Object obj = getAttributeValue("com.ti.ccstudio.debug.debugModel.ATTR_NO_PERSPECTIVE_SWITCH");
		if (obj instanceof Boolean)
			return !(Boolean) obj;
		return true;
	}

	public String getDebuggerProperties(ICPUInfo cpuInfo) {
		return (String) getCPUSpecificAttribute(cpuInfo, "com.ti.ccstudio.debug.debugModel.ATTR_DEBUGGER_PROPERTIES");
	}

	public CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES getLoadProgram(CPUWrapper cpuWrapper) {
		// ALL is returned when the value is null or names no enum constant.
		CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES ret = CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES.ALL;
		String value = (String) getCPUSpecificAttribute(cpuWrapper, "com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM");
		// valueOf(null) throws NullPointerException, not IllegalArgumentException, so a missing
		// value is not caught here. The default from getDefaultValue normally makes a null value
		// impossible.
		try {
			ret = CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES.valueOf(value);
		} catch (IllegalArgumentException e) {
		}
		return ret;
	}

	/**
	 * Only String (or no default) and Boolean defaults are read; an attribute whose
	 * getDefaultValue is any other type yields null. A CoreException is logged and also yields
	 * null.
	 */
	protected Object getAttributeValue(String attribute)
	{
		try {
			// The default chosen here also fixes which typed getter is used, so a Boolean
			// attribute with no entry in getDefaultValue is read as a String and can throw a
			// ClassCastException inside the config.
			Object defaultValue = getDefaultValue(attribute);
			if (defaultValue == null || defaultValue instanceof String) {
				return config.getAttribute(attribute, (String) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				Boolean bool = ((Boolean) defaultValue);
				return config.getAttribute(attribute, bool.booleanValue());
			}
			return null;
		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}
		return null;
	}

	public static String makeAttributeComposite(String CPUorISA, String attribute) {
		assert (attribute != null && attribute.length() > 0);
		assert (CPUorISA != null && CPUorISA.length() > 0);

		// Example: attribute "X.ATTR_PROGRAM" with CPU "conn/C28xx_0" gives
		// "X.ATTR_PROGRAM.conn/C28xx_0".
		return attribute + "." + CPUorISA;
	}

	protected String makeAttributeComposite(ICPUInfo cpuInfo, String attribute) {
		// With synchronized CPUs the per-CPU attributes are keyed by ISA, otherwise by full path,
		// so toggling the sync attribute changes which stored values are read.
		String suffix = getCPUsSynched() ? cpuInfo.getISA() : cpuInfo.getFullPath();
		return makeAttributeComposite(suffix, attribute);
	}

	protected Object getCPUSpecificAttribute(ICPUInfo cpuInfo, String attrName) {
		return getAttributeValue(makeAttributeComposite(cpuInfo, attrName));
	}

	protected Object getCPUSpecificAttribute(String cpuName, String attrName) {
		return getAttributeValue(makeAttributeComposite(cpuName, attrName));
	}

	public CCSSourceLookupDirector getSourceLookupDirector() throws CoreException
	{
		String memento = config.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, (String)null);
		String type = config.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, (String)null);
		// Falls back to the launch type's default locator id. The cast assumes that locator is a
		// CCSSourceLookupDirector.
		if (type == null) {
			type= config.getType().getSourceLocatorId();
		}
		CCSSourceLookupDirector sourceLocator= (CCSSourceLookupDirector) getLaunchManager().newSourceLocator(type);
		if (memento == null) {
			sourceLocator.initializeDefaults(config);
		} else {
			sourceLocator.initializeFromMemento(memento, config);
		}
		return sourceLocator;
	}

	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Returns the default value associated with the specified attribute, or
	 * <code>null</code> if none.
	 * @param attrName name of the attribute
	 * @return the default value or <code>null</code> if none
	 */
	public Object getDefaultValue(String attrName) {
		if (attrName.equals("com.ti.ccstudio.debug.debugModel.ATTR_USE_DEFAULT_TARGET_CONFIG"))
			return Boolean.valueOf(false);
		if (attrName.equals("com.ti.ccstudio.debug.debugModel.ATTR_SYNC_COMPATIBLE_CPUS"))
			return Boolean.valueOf(false);
		if (attrName.equals("com.ti.ccstudio.debug.debugModel.ATTR_SHARED_CONSOLE_MULTICPUS"))
			return Boolean.valueOf(true);
		// These are prefix matches so that composite per-CPU names such as
		// "...ATTR_LOAD_PROGRAM.<cpu>" get the same default. Any other attribute name that begins
		// with one of these prefixes gets that default as well.
		if (attrName.startsWith("com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM"))
			return CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES.ALL.toString();
		if (attrName.startsWith("com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_BASED"))
			return Boolean.valueOf(false);
		if (attrName.startsWith("com.ti.ccstudio.debug.debugModel.ATTR_NO_PERSPECTIVE_SWITCH"))
			return Boolean.valueOf(false);
		return null;
	}

	public int getEnumCount(String attrName) {
		if (attrName.startsWith("com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM"))
			return CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES.values().length;

		return 0;
	}

	/**
	 * The index must be within 0 to count-1; otherwise, or for attributes with no enum, null is
	 * returned.
	 */
	public String getEnumValue(String attrName, int index) {
		if (attrName.startsWith("com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM")) {
			int count = getEnumCount(attrName);
			if (index < 0 || index >= count)
				return null;
			return CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES.values()[index].toString();
		}

		return null;
	}

	/**
	 * The first status only looks up the prompter, using the debug UI's prompter code 200. The
	 * second status carries this plug-in's code, which selects the actual dialog. Null means no
	 * prompter, a cancel, an unrecognized answer or an error.
	 */
	public ICPUInfo[] chooseTarget(String projectName, List<ICPUInfo> matchedCpus, int code) {
		IStatus promptStatus = new Status(IStatus.INFO, // Possible variants: IStatus.OK, ERROR, WARNING
				"org.eclipse.debug.ui", // Provider plug-in
				200, // Status handler prompter code
				"", // May be used for messages from/to external system
				null); // No exception/throwable
		IStatus projChooseCorePromptStatus = new Status(IStatus.INFO, // Possible variants: IStatus.OK, ERROR, WARNING
				"com.ti.ccstudio.debug", // Provider plug-in
				code,
				"", //$NON-NLS-1$            // May be used for messages from/to external system
				null); // No exception/throwable

		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(promptStatus);
		if (prompter == null)
			return null;
		try {
			Object answer = prompter.handleStatus(projChooseCorePromptStatus, new Object[] { projectName, matchedCpus });
			if (answer != null && answer instanceof ICPUInfo[])
				return (ICPUInfo[]) answer;
			// Generic arrays are filtered to their ICPUInfo elements and the rest are dropped, so
			// the result may be empty.
			if (answer != null && answer instanceof Object[]) {
				Object[] answers = (Object[]) answer;
				ArrayList<ICPUInfo> cpus = new ArrayList<ICPUInfo>(answers.length);
				for (int i = 0; i < answers.length; i++) {
					if (answers[i] instanceof ICPUInfo)
						cpus.add((ICPUInfo) answers[i]);
				}
				return cpus.toArray(new ICPUInfo[cpus.size()]);
			}
		} catch (CoreException e) {
		}
		return null;
	}

	/**
	 * Null is returned when there is no prompter, on an error, or when the answer is not a
	 * Boolean, so callers must tell null apart from FALSE.
	 */
	public Boolean promptYesNoQuestion(int code, Object[] params) {
		IStatus promptStatus = new Status(IStatus.INFO, // Possible variants: IStatus.OK, ERROR, WARNING
				"org.eclipse.debug.ui", // Provider plug-in
				200, // Status handler prompter code
				"", // May be used for messages from/to external system
				null); // No exception/throwable
		IStatus projChooseCorePromptStatus = new Status(IStatus.INFO, // Possible variants: IStatus.OK, ERROR, WARNING
				"com.ti.ccstudio.debug", // Provider plug-in
				code,
				"", //$NON-NLS-1$            // May be used for messages from/to external system
				null); // No exception/throwable

		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(promptStatus);
		if (prompter == null)
			return null;
		try {
			Object answer = prompter.handleStatus(projChooseCorePromptStatus, params);
			if (answer != null && answer instanceof Boolean)
				return (Boolean) answer;
		} catch (CoreException e) {
		}
		return null;
	}
}
