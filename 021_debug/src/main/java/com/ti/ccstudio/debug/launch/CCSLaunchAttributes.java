package com.ti.ccstudio.debug.launch;

/**
 * Keys for launch configuration attributes, node and property names for stored memento data, and
 * debug server property names. Changing a value breaks the reading of configurations already saved
 * under the old key.
 */
public interface CCSLaunchAttributes {

	/**
	 * Modes for ATTR_LOAD_PROGRAM: load everything, or only symbols.
	 */
	enum ATTR_LOAD_PROGRAM_VALUES {
		ALL, SYBMOLS_ONLY
	}

	/**
	 * Name of the project associated with this launch configuration.
	 * <code>String</code>
	 * 
	 */
	String ATTR_PROJECT = "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT"; //$NON-NLS-1$

	/**
	 * Name of the program being debugged. <code>String</code>
	 * 
	 */
	String ATTR_PROGRAM = "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM"; //$NON-NLS-1$

	/**
	 * Indicates whether the program should be loaded when the launch is
	 * initialized <code>boolean</code>
	 * 
	 */
	String ATTR_LOAD_PROGRAM = "com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM"; //$NON-NLS-1$

	/**
	 * Indicates the path to the target configuration file to be used in the
	 * launch configuration. <code>String</code>
	 * 
	 */
	String ATTR_TARGET_CONFIG = "com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG"; //$NON-NLS-1$

	/**
	 * The path to the launch script being used <code>String</code>
	 * 
	 */
	String ATTR_LAUNCH_SCRIPT = "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT"; //$NON-NLS-1$

	/**
	 * when a ccxml is passed into the launch, use this option to choose if the
	 * launch should be based off it <code>boolean</code>
	 */
	String ATTR_LAUNCH_SCRIPT_BASED = "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_BASED"; //$NON-NLS-1$

	/**
	 * List of filtered variables. <code>List< String, String ></code>
	 * 
	 */
	String ATTR_LAUNCH_SCRIPT_VARS = "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_VARS"; //$NON-NLS-1$

	/**
	 * The path to the terminate script (ds,js) being used.  (<code>String</code>)
	 */
	String ATTR_TERMINATE_SCRIPT = "com.ti.ccstudio.debug.debugModel.ATTR_TERMINATE_SCRIPT"; //$NON-NLS-1$

	/**
	 * Use default target configuration or not. <code>boolean</code>
	 * 
	 */
	String ATTR_USE_DEFAULT_TARGET_CONFIG = "com.ti.ccstudio.debug.debugModel.ATTR_USE_DEFAULT_TARGET_CONFIG"; //$NON-NLS-1$

	/**
	 * Filter out non-compatible architectures. e.g. ARM8+Host. <code>boolean</code>
	 */
	String ATTR_SYNC_COMPATIBLE_CPUS = "com.ti.ccstudio.debug.debugModel.ATTR_SYNC_COMPATIBLE_CPUS"; //$NON-NLS-1$
	
	/**
	 * Set up the console such that all cpus share the same output window 
	 */
	String ATTR_SHARED_CONSOLE_MULTICPUS = "com.ti.ccstudio.debug.debugModel.ATTR_SHARED_CONSOLE_MULTICPUS"; //$NON-NLS-1$

	
	/**
	 * Indicates set of properties that will apply after the debugserver has get
	 * contructed. <code>Map</code>
	 *
	 */
	String ATTR_DEBUGGER_PROPERTIES = "com.ti.ccstudio.debug.debugModel.ATTR_DEBUGGER_PROPERTIES"; //$NON-NLS-1$

	/**
	 * Both of these keys share the debugModel prefix used by every other launch attribute.
	 */
	final static String ATTR_HIDE_CONFIG_ELEMENT_TYPES = "com.ti.ccstudio.debug.debugModel.ATTR_HIDE_CONFIG_ELEMENT_TYPES"; //$NON-NLS-1$
	
	final static String ATTR_COMPACT_CONFIG_ELEMENTS = "com.ti.ccstudio.debug.debugModel.ATTR_COMPACT_CONFIG_ELEMENTS"; //$NON-NLS-1$

	/**
	 * Indicates the list of group launch cpus. <code>List<String></code>
	 * 
	 */
    String ATTR_GROUP_LIST = "com.ti.ccstudio.debug.debugModel.ATTR_GROUP_LIST"; //$NON-NLS-1$
    
    /**
     * Stored under the same prefix as ATTR_GROUP_LIST. The memento node for it is
     * MEMENTO_NODE_CPUS_WITH_PROJECT.
     */
    String ATTR_CPUS_WITH_PROJECT = "com.ti.ccstudio.debug.debugModel.ATTR_CPUS_WITH_PROJECT"; //$NON-NLS-1$

    
    // This attribute is for centralizing the MRU debugee
    String ATTR_MRU_PROGRAM = "com.ti.ccstudio.debug.debugModel.MRU_PROGRAM";

    /**
     * This key and ATTR_MRU_PROGRAM carry no NON-NLS marker, unlike the keys above them.
     */
    String ATTR_NO_PERSPECTIVE_SWITCH = "com.ti.ccstudio.debug.debugModel.ATTR_NO_PERSPECTIVE_SWITCH";
    
    /**
     * Node and property names for the filtered target data memento. fullPath and isa correspond to
     * what CPU matching compares.
     */
    final String MEMENTO_NODE_FILTERED_TARGET_DATA = "filteredTargetData";
    final String MEMENTO_NODE_TARGET_OBJECT = "TargetObject";
    final String MEMENTO_PROPERTY_VISIBLE = "visible";
    final String MEMENTO_PROPERTY_TYPE = "type";
    final String MEMENTO_PROPERTY_FULLPATH = "fullPath";
    final String MEMENTO_PROPERTY_ID = "id";
    final String MEMENTO_PROPERTY_ISA = "isa";
   
    /**
     * Node and property names for the group info memento: threads, groups, display names, and sync
     * and autoload flags.
     */
    final String MEMENTO_NODE_GROUP_INFO_DATA = "groupInfoData";
    final String MEMENTO_NODE_THREAD = "thread";
    final String MEMENTO_NODE_GROUP = "group";
    final String MEMENTO_PROPERTY_DISPLAY_NAME = "display_name";
    final String MEMENTO_PROPERTY_SYNC_GROUP = "sync_group";
    final String MEMENTO_PROPERTY_AUTOLOAD_GROUP = "autoload_group";
    final String MEMENTO_NODE_CPUS_WITH_PROJECT = "cpus_with_project";

    /**
     * Property names applied to the debug server. They must match the names the debug server
     * expects.
     */
    final String DS_PROP_CONNECT_ON_STARTUP = "ConnectOnStartup"; 
    final String DS_PROP_ENABLE_INSTALLED_BREAKPOINT = "EnableInstalledBreakpoint";
    final String DS_PROP_IGNORE_SOFT_LAUNCH_FAILURE = "IgnoreSoftLaunchFailures";
    final String DS_PROP_AUTORUN_TO_LABEL_ON_RESTART = "AutoRunToLabelOnRestart";
    final String DS_PROP_AUTORUN_TO_LABEL_ON_RESET = "AutoRunToLabelOnReset";
    final String DS_PROP_AUTORUN_TO_LABEL_NAME = "AutoRunToLabelName";

    
}
