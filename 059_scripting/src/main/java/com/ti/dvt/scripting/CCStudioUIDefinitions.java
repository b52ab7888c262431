/*
 * Collects, as string constants on one interface, the visible label texts of the IDE: main and
 * context menu items, dialog titles, buttons, toolbar buttons, controls, tree nodes and combo
 * items. Menu and most node entries join their levels with '/', and some carry a '<regexp>' marker
 * before text written as a pattern with '.*', so a label with varying text is stated once. The
 * interface holds no behaviour or state; other code refers to the values by name. As compile-time
 * constants, Java copies the values into each class that uses them, so a changed value needs those
 * classes recompiled.
 */
package com.ti.dvt.scripting;

/**
 * Being an interface, every field here is implicitly public, static and final, so the explicit
 * modifiers add nothing; a class may also implement it to use the names without qualification.
 */
public interface CCStudioUIDefinitions
{
	//Widget Definitions
	/**
	 * Main Menu
	 */
	public static final String MENU_PROJECT_BUILD_ACTIVE_PROJECT = "Project/Build Active Project";
	public static final String MENU_PROJECT_BUILD_AUTOMATICALLY = "Project/Build Automatically";
	/**
	 * Three levels deep: the File menu, its New submenu, then the 'Project...' item; the trailing
	 * dots are part of the label text, as in the other entries that end in '...'.
	 */
	public static final String MENU_FILE_NEW_PROJECT = "File/New/Project...";
	public static final String MENU_RUN_STEP_RETURN = "Run/Step Return";
	public static final String MENU_RUN_RUN = "Run/Run";
	public static final String MENU_RUN_HALT = "Run/Halt";
	public static final String MENU_RUN_CONTEXTSENSITIVE_STEPPING = "Run/Context Sensitive Stepping";
	public static final String MENU_RUN_RUNTOLINE = "Run/Run to Line";
	public static final String MENU_RUN_RESTART = "Run/Restart";
	public static final String MENU_RUN_TERMINATE = "Run/Terminate";
	/**
	 * Holds the same value as MENU_WINDOW_OPEN_DEBUG_PRESP further down; the two are independent
	 * constants, so editing one leaves the other unchanged.
	 */
	public static final String MENU_WINDOW_PRESPECTIVE_DEBUG = "Window/Open Perspective/Debug";
	public static final String MENU_WINDOW_PREFERENCES = "Window/Preferences...";
	public static final String MENU_FILE_SAVE_FILE_AS = "File/Save file as...";
	public static final String MENU_FILE_SAVE_AS = "File/Save As...";
	public static final String MENU_RUN_LAUNCH_TI_DEBUGGER = "Run/Launch TI Debugger";
	/**
	 * Writes the segment as 'C<fs>C++', with the <fs> token and no slash inside it, so splitting
	 * the string on '/' still yields three levels, the same depth as the Debug perspective entry.
	 */
	public static final String MENU_WINDOW_CVIEW = "Window/Open Perspective/C<fs>C++";
	public static final String MENU_WINDOW_MODULES_VIEW = "Window/Show View/Modules";
	public static final String MENU_RUN_DEBUG = "Run/Debug...";
	public static final String MENU_WINDOW_MEMORY_VIEW = "Window/Show View/Memory";
	public static final String MENU_WINDOW_REGISTER_VIEW = "Window/Show View/Registers";
	public static final String MENU_WINDOW_ACTIVATE_EDITOR = "Window/Navigation/Activate Editor";
	public static final String MENU_EDIT_COPY = "Edit/Copy";
	public static final String MENU_FILE_IMPORT = "File/Import...";
	/**
	 * Holds only the item text with no leading 'Run/' level, unlike MENU_RUN_DEBUG;
	 * MENU_RUN_RUN_SM on the next line has the same one-level form.
	 */
	public static final String MENU_RUN_DEBUG_SM = "Debug...";
	public static final String MENU_RUN_RUN_SM = "Run...";
	public static final String MENU_WINDOW_NEW_WINDOW = "Window/New Window";
	public static final String MENU_PROJECT_OPEN_EXISTING_PROJECT = "Project/Open Existing Project";
	public static final String MENU_FILE_NEW_OTHER = "File/New/Other...";
	public static final String MENU_FILE_SAVE = "File/Save";
	public static final String MENU_EDIT_DELETE = "Edit/Delete";
    public static final String MENU_PROJECT_PROPERTIES = "Project/Properties";
    public static final String MENU_PROJECT_CLEAN = "Project/Clean...";
    /**
     * The '<regexp>' marker sits in the second level only: 'Help' is plain text, while 'About Code
     * Composer.*' is in pattern form, so an item reading 'About Code Composer' followed by any
     * further text fits it.
     */
    public static final String MENU_HELP_ABOUT = "Help/<regexp>About Code Composer.*";
    public static final String MENU_HELP_WELCOME = "Help/Welcome";            
    public static final String MENU_HELP_CONTENTS = "Help/Help Contents";
    public static final String MENU_HELP_SEARCH = "Help/Search";
    public static final String MENU_HELP_DYNAMIC = "Help/Dynamic Help";
    public static final String MENU_HELP_KEY_ASSIST = "Help/Key Assist...";
    public static final String MENU_HELP_TIPS = "Help/Tips and Tricks...";
    public static final String MENU_WINDOW_SHOWVIEW_OTHER = "Window/Show View/Other...";
	public static final String MENU_PROJECT_BUILD_SELECTED_FILE = "Project/Build Selected File(s)";
    public static final String MENU_PROJECT_ADD_FILES = "Project/Add Files to Active Project...";
    public static final String MENU_PROJECT_LINK_FILES = "Project/Link Files to Active Project...";
	public static final String MENU_FILE_NEW_STDMAKE_CPROJECT = "File/New/Standard Make C Project";
	public static final String MENU_FILE_NEW_FILE = "File/New/File";
	public static final String MENU_PROJECT_CLOSE_PROJECT = "Project/Close Project";
	public static final String MENU_NAVIGATE_LAST_EDIT_LOC = "Navigate/Last Edit Location";
	public static final String MENU_PROJECT_OPEN_PROJECT = "Project/Open Project";
	public static final String MENU_WINDOW_OPEN_OTHER_PRESP= "Window/Open Perspective/Other...";
	public static final String MENU_WINDOW_OPEN_DEBUG_PRESP= "Window/Open Perspective/Debug";
	/**
	 * Has no '<regexp>' marker, so the parentheses in '(recommended)' are plain characters of the
	 * label; NODE_C_MANAGED_MAKE_CASM_PROJ in the Nodes section is a different string.
	 */
	public static final String MENU_FILE_NEW_MANAGED_MAKE_CASM_PROJ = "File/New/Managed Build C<fs>C++ Project (recommended)";
	public static final String MENU_RUN_DEBUG_ACTIVE_PROJECT = "Run/Debug Active Project";// Debug Active Project
	/**
	 * The pattern fits any item under Project whose text begins with 'Exclude', whatever follows;
	 * CMENU_EXCLUDE_FILE_FROM_BUILD holds the same pattern without the 'Project/' level.
	 */
	public static final String MENU_EXCLUDE_FILE_FROM_BUILD = "Project/<regexp>Exclude.*";// Exclude File From Build
	/**
	 * In pattern form, an item reading exactly 'Build All' fits, and so does one with further text
	 * after those words.
	 */
	public static final String MENU_PROJECT_BUILD_ALL = "Project/<regexp>Build All.*";
    public static final String MENU_RUN_TOGGLE_LINE_BREAKPOINT = "Run/Toggle Line Breakpoint";
    public static final String MENU_FILE_CLOSE = "File/Close";
    /**
     * Carries the MENU_ prefix but is a single level with no top menu; CONTROL_SHOW_FULL_PATH
     * holds the same words with lowercase 'full paths', so the two strings differ.
     */
    public static final String MENU_SHOW_FULL_PATHS = "Show Full Paths";
    public static final String MENU_FILE_NEW_SOURCE_FILE = "File/New/Source File";
    /**
     * BUTTON_LOAD_PROGRAM and TBUTTON_LOAD_PROGRAM hold 'Load Program' without the dots, so they
     * are different strings from this one.
     */
    public static final String MENU_TARGET_LOAD_PROGRAM = "Target/Load Program...";
    public static final String MENU_TARGET_LOAD_SYMBOLS = "Target/Load Symbols...";

	
	/**
	 * Context Menu
	 */
	public static final String CMENU_IMPORT = "Import...";
	/**
	 * Unlike the main menu entries, these start with no top-level menu name; most are a single
	 * level, while a few, such as CMENU_NEW_FOLDER, nest one submenu with '/'.
	 */
	public static final String CMENU_DELETE = "Delete";
	public static final String CMENU_COPY = "Copy";
	public static final String CMENU_CLEAR = "Clear";
	public static final String CMENU_PASTE = "Paste";
	public static final String CMENU_BUILD_PROJECT = "Build Project";
	public static final String CMENU_CLEAN_PROJECT = "Clean Project";
	public static final String CMENU_CLOSE_PROJECT = "Close Project";
    public static final String CMENU_OPEN_PROJECT = "Open Project";
    public static final String CMENU_SET_ACTIVE_PROJECT = "Set Active Project";
    public static final String CMENU_PROPERTIES = "Properties";
    public static final String CMENU_NEW_FOLDER = "New/Folder";
    public static final String CMENU_BUILD_SELECTED_FILES ="Build Selected File(s)";
    public static final String CMENU_OPEN = "Open";
    public static final String CMENU_NEW_FILE = "New/File";
    public static final String CMENU_RENAME = "Rename";                                                     
    public static final String CMENU_NEW_MANAGED_MAKE_CASM_PROJ = "New/Managed Build C<fs>C++ Project (recommended)";
	public static final String CMENU_EDIT_SOURCE_LOOKUP = "Edit Source Lookup...";
	/**
	 * Text beginning 'Open file' fits this pattern; it differs from CMENU_OPEN, which is the exact
	 * single word 'Open'.
	 */
	public static final String CMENU_OPEN_FILE= "<regexp>Open file.*";
    public static final String CMENU_ADD_FILESTO_PROJECT = "Add Files to Project...";
    public static final String CMENU_EXCLUDE_FILE_FROM_BUILD = "<regexp>Exclude.*";
    public static final String CMENU_GOTO_FILE = "Go to File";
    public static final String CMENU_TOGGLE_SOFTWARE_BREAKPOINT = "Toggle Software Breakpoint";
    public static final String CMENU_DISABLE = "Disable";
    public static final String CMENU_ENABLE = "Enable";
    /**
     * Two levels despite the CMENU_ prefix: a Run submenu, then the item;
     * CMENU_TOGGLE_SOFTWARE_BREAKPOINT holds the item text alone.
     */
    public static final String CMENU_RUN_TOGGLE_SOFTWARE_BREAKPOINT =  "Run/Toggle Software Breakpoint";
    /**
     * Keeps the trailing dots, so it is a different string from CMENU_PROPERTIES, which is plain
     * 'Properties'.
     */
    public static final String CMENU_BKPT_PROPERTIES =  "Properties...";
    public static final String CMENU_TOGGLE_HARDWARE_BREAKPOINT = "Toggle Hardware Breakpoint";
    public static final String CMENU_REMOVE = "Remove";
    public static final String CMENU_SAVE = "Save";
    public static final String CMENU_NEW_PROJECT = "New/Project...";
    public static final String CMENU_LOAD_PROGRAM = "Load Program...";
    public static final String CMENU_REMOVE_SYMBOLS = "Remove Symbols";
    public static final String CMENU_RELOAD_SYMBOLS = "Reload Symbols";
    public static final String CMENU_RUN_TOLINE = "Run to Line";
    public static final String CMENU_SET_DSP_BIOS = "Enable DSP/BIOS support";
    public static final String CMENU_SAVEMEMORY = "Save Memory...";
    public static final String CMENU_LOADMEMORY = "Load Memory...";

	
	/**
	 * Dialog Title
	 */
	public static final String DIALOG_IMPORT = "Import";
	/**
	 * None of the dialog titles contain '/'; the entries marked '<regexp>' are patterns for titles
	 * with varying text.
	 */
	public static final String DIALOG_PREFERENCES = "Preferences";
	public static final String DIALOG_NEW_PROJECT = "New Project";
	public static final String DIALOG_CONFIRM_PROJ_DELETE = "Confirm Project Delete";
	public static final String DIALOG_CONFIRM_RES_DELETE = "Confirm Resource Delete";
	public static final String DIALOG_OPEN_EXISTING_PROJECT = "Open Existing Project";
	public static final String DIALOG_NEW = "New";
	public static final String DIALOG_NEW_FILE = "New File";
	public static final String DIALOG_QUESTION = "Question";
	public static final String DIALOG_COPY_PROJECT = "Copy Project";
	public static final String DIALOG_PROGRESS_INFO = "Progress Information";
    /**
     * The pattern text is identical to the second level of MENU_HELP_ABOUT.
     */
    public static final String DIALOG_ABOUT_CCE = "<regexp>About Code Composer.*";
    /**
     * Both the '.*' and the fixed ending 'Plug-ins' are part of the pattern, so a title beginning
     * 'About Code Composer' and ending 'Plug-ins' fits it, while one without that ending does not,
     * although it would fit DIALOG_ABOUT_CCE.
     */
    public static final String DIALOG_ABOUT_CCEPLUGINGS = "<regexp>About Code Composer.*Plug-ins";  
    public static final String DIALOG_SHOW_VIEW = "Show View";  
    public static final String DIALOG_CONFIRM_DELETE = "Confirm Delete";
    public static final String DIALOG_MANAGE = "Manage";
    public static final String DIALOG_CREATE_CONF = "Create configuration";
    public static final String DIALOG_NEW_FOLDER = "New Folder";
    /**
     * 'Properties' alone fits this pattern, and so does any title that continues after that word.
     */
    public static final String DIALOG_PROPERTIES = "<regexp>Properties.*";
    public static final String DIALOG_CLEAN = "Clean";
    /**
     * Contains a '{0}' placeholder in java.text.MessageFormat syntax, so unlike the other titles
     * it is a template rather than a finished title.
     */
    public static final String DIALOG_ERRORS_IN_PROJ = "Errors in Project{0}";
    public static final String DIALOG_STDMAKEC_UNKNOWN_TGT = "stdmkCproject";
    public static final String DIALOG_SAVE_CHANGES = "Save changes?";
    public static final String DIALOG_READONLY_FILE = "Read-only File Encountered";
    public static final String DIALOG_DEBUG = "Debug";
    public static final String DIALOG_EDIT_SOURCE_LOOKUP = "Edit Source Lookup Path";
    public static final String DIALOG_ADD_SOURCE = "Add Source";
    public static final String DIALOG_REMOVE_ALL_BRKPTS = "Remove All Breakpoints";
    public static final String DIALOG_LAUNCH_DEBUG_SESSION = "Launching Debug Session";
    public static final String DIALOG_CONFIRM_PRESPECTIVE = "Confirm Prespective Switch";
    /**
     * Same value as DIALOG_OPEN_EXISTING_PROJECT; either name gives the identical string.
     */
    public static final String DIALOG_OPEN_EXISTING_PROJ = "Open Existing Project";
    public static final String DIALOG_SAVE_RESOURCES = "Save Resources";
    public static final String DIALOG_REGISTER_GRP = "Register Group";
    public static final String DIALOG_SELECTION_NEEDED = "Selection Needed";
    public static final String DIALOG_NEW_SOURCE_FILE = "New Source File";
    public static final String DIALOG_OPEN_PERSPECTIVE = "Open Perspective";
    public static final String DIALOG_REMOVE_ALL_EXPRESSIONS = "Remove All Expressions";
    public static final String DIALOG_SAVEMEMORY = "Save Memory";
    public static final String DIALOG_LOADMEMORY = "Load Memory";
    public static final String DIALOG_ERROR = "Error";    
    
	
	/**
	 * Buttons
	 */
	public static final String BUTTON_DEBUG_ACTIVEPROJECT = "Debug Active Project";//Debug Active Project button
	/**
	 * Holds 'Advanced Run', the same value as TBUTTON_RUN, and not the bare word 'Run'.
	 */
	public static final String BUTTON_RUN= "Advanced Run";
	public static final String BUTTON_HALT= "Halt";
	public static final String BUTTON_TERMINATE = "Terminate";
	public static final String BUTTON_LOAD_PROGRAM = "Load Program";
	public static final String BUTTON_RESTART = "Restart";
	/**
	 * The angle bracket and the space belong to the label, so 'Next >' and '< Back' differ from
	 * 'Next' and 'Back'; 'Advanced >>' below is written the same way.
	 */
	public static final String BUTTON_NEXT = "Next >";
	public static final String BUTTON_BACK = "< Back";
	public static final String BUTTON_FINISH = "Finish";
	public static final String BUTTON_BROWSE = "Browse...";
	public static final String BUTTON_YES = "Yes";
	public static final String BUTTON_NO = "No";
	public static final String BUTTON_APPLY = "Apply";
	public static final String BUTTON_CANCEL = "Cancel";
	public static final String BUTTON_DELETE = "Delete";
	public static final String BUTTON_STEP_MODE = "Instruction Stepping Mode";
	public static final String BUTTON_YES_TO_ALL = "Yes To All";
	public static final String BUTTON_NO_TO_ALL = "No To All";
	public static final String BUTTON_SELECT_ALL = "Select All";
	public static final String BUTTON_DESELECT_ALL = "Deselect All";
	public static final String BUTTON_CLOSE = "Close";
	public static final String BUTTON_OK = "OK";
	public static final String BUTTON_REFRESH = "Refresh";     
	public static final String BUTTON_ADVANCED = "Advanced >>";
	public static final String BUTTON_PLUGIN_DETAIL = "Plug-in Details";
	public static final String BUTTON_MANAGE = "Manage...";     
	public static final String BUTTON_RESTORE_DEFAULTS = "Restore Defaults";
	public static final String BUTTON_NEW = "New...";
	public static final String BUTTON_REMOVE = "Remove";
	public static final String BUTTON_SAVE = "Save";
	public static final String BUTTON_READ_ONLY = "Read only";
	public static final String BUTTON_DEBUG = "Debug";
	public static final String BUTTON_CPY_PROJ_INWKSPACE = "Copy projects into workspace";
	public static final String BUTTON_ADD = "Add...";
	public static final String BUTTON_FIND = "Find";
	public static final String BUTTON_FILTER = "Filter";
	public static final String BUTTON_CLEAR = "Clear";
	public static final String BUTTON_AND = "And";
    public static final String BUTTON_OR = "Or";
	
	/**
	 * ToolBar buttons
	 */
	public static final String TBUTTON_REMOVE_SELECTED_BRKPT = "Remove Selected Breakpoints";
	public static final String TBUTTON_SKIP_ALL_BRKPT = "Skip All Breakpoints";
	public static final String TBUTTON_GOTOFILE_BRKPT = "Go to File for Breakpoint";
	public static final String TBUTTON_ADVANCED_RESET = "Advanced Reset";
	public static final String TBUTTON_CONNECT_TARGET = "Connect Target";
	public static final String TBUTTON_DISCONNECT_TARGET= "Disconnect Target";
	public static final String TBUTTON_GO_TO_MAIN  = "Go to Main";
	/**
	 * Equal to BUTTON_LOAD_PROGRAM; TBUTTON_RESTART and TBUTTON_HALT likewise equal their BUTTON_
	 * counterparts.
	 */
	public static final String TBUTTON_LOAD_PROGRAM = "Load Program";
	public static final String TBUTTON_RESTART = "Restart";
	/**
	 * Equal to BUTTON_DEBUG and DIALOG_DEBUG, so one text is named as a button, a toolbar entry
	 * and a dialog title.
	 */
	public static final String TBUTTON_DEBUG = "Debug";
	public static final String TBUTTON_RUN = "Advanced Run";
	/**
	 * Same value as BUTTON_STEP_MODE in the Buttons section.
	 */
	public static final String TBUTTON_INSTRUCTION_STEP_MODE = "Instruction Stepping Mode";
	public static final String TBUTTON_STEP_RETURN = "Step Return";
	public static final String TBUTTON_DEBUG_ACTIVE_PROJ = "Debug Active Project";
	public static final String TBUTTON_TOOGLE_BRKPT = "Toggle Breakpoint";
	public static final String TBUTTON_TOOGLE_MEMORY_MONITORS_PANE = "Toggle Memory Monitors Pane";
	public static final String TBUTTON_NEW_EXPRESSION_VIEW = "New Expression View";
	public static final String TBUTTON_LINK_MEMORY_RENDERING_PANES = "Link Memory Rendering Panes";
	public static final String TBUTTON_TOOGLE_SPLIT_PANE = "Toggle Split Pane";
	public static final String TBUTTON_PIN_MEMORY_MONITOR = "Pin Memory Monitor";
	public static final String TBUTTON_NEW_MEMORY_VALUE = "New Memory View";
	public static final String TBUTTON_ENABLE_DISABLE_BREAKPOINT = "Enable/Disable Breakpoint";
	public static final String TBUTTON_ASSEMBLY_INSTRUCTIONS_ONLY = "Assembly Instruction Only";
	/**
	 * Same value as TBUTTON_REMOVE_SELECTED_BRKPT at the start of this section.
	 */
	public static final String TBUTTON_REMOVE_SELECTED_BREAKPOINTS = "Remove Selected Breakpoints";
	public static final String TBUTTON_LOAD_SYMBOLS = "Load Symbols";
	public static final String TBUTTON_ADD_SYMBOLS = "Add Symbols";
	public static final String TBUTTON_LOAD_SYMBOLS_ALL_MODULES = "Load Symbols For All Modules";
	public static final String TBUTTON_HALT = "Halt";
	
	/**
	 * Controls
	 */
	
    public static final String CONTROL_ARCHIVEFILE = "From archive file:";
    /**
     * Many control texts end with ':', and the colon is part of the string, for example
     * 'Location:' rather than 'Location'.
     */
    public static final String CONTROL_DEFAULT_LOCATION = "Use default location";
    public static final String CONTROL_LOCATION = "Location:";
    public static final String CONTROL_MANAGED_MAKE_CPROJ = "Managed Make C++ Project";
    public static final String CONTROL_SELECT_PROJTYPE = "Select a type of project";
    public static final String CONTROL_PROJTYPE = "Project Type:";
    public static final String CONTROL_ADD_PROJSETTINGS = "Additional Project Settings";
    public static final String CONTROL_DEVICE_SELECTIONPAGE = "Device Selection Page";
    /**
     * CONTROL_LINKER_CMD_COMBO and COMBO_LINKER_COMMAND_FILE hold this same pattern, so all three
     * names give '<regexp>Linker Command File.*'.
     */
    public static final String CONTROL_LINKCMD_FILE = "<regexp>Linker Command File.*";
    /**
     * The '.*' sits in the middle, so the text has to begin with 'Treat as an Assembly' and end
     * with 'project', with anything between.
     */
    public static final String CONTROL_CONFIGURE_AS_ASM_COMBO = "<regexp>Treat as an Assembly.*project";
    public static final String CONTROL_RUNTIME_SUPPORT_COMBO = "<regexp>Runtime Support Library.*";
    public static final String CONTROL_LINKFILE_IN_FS = "Link to file in the file system";
    public static final String CONTROL_LAST_MODIFIED = "Last modified:";
    public static final String CONTROL_NODE_FOLDER_NAME = "Folder name:";
    /**
     * Same value as CONTROL_LINKFILE_IN_FS.
     */
    public static final String CONTROL_LINK_FILES = "Link to file in the file system";
    public static final String CONTROL_PROJECT_KIND_COMBO = "<regexp>Project Kind.*";
    public static final String CONTROL_DEVICE_VARIANT_COMBO = "<regexp>Device Variant.*";
    public static final String CONTROL_LINKER_CMD_COMBO = "<regexp>Linker Command File.*";
    public static final String CONTROL_FROM_DIRECTORY = "From directory:";
    public static final String CONTROL_PROJECT_NAME = "Project name:";    
    /**
     * Same value as CONTROL_PROJTYPE.
     */
    public static final String CONTROL_PROJECT_TYPE = "Project Type:";
    public static final String CONTROL_DEVICE_ENDIANNESS_COMBO = "<regexp>Device Endianness.*";
    public static final String CONTROL_INTO_FOLDER = "Into folder:";
    public static final String CONTROL_FILE_NAME = "File name:";
    /**
     * Holds 'Into folder:', the same value as CONTROL_INTO_FOLDER, although its name says
     * location.
     */
    public static final String CONTROL_INTO_LOCATION = "Into folder:";
    public static final String CONTROL_SELECT_ROOT_DIR = "Select root directory:";
    public static final String CONTROL_ENTER_ADD_EXP_MONITOR = "Enter address or expression to monitor:";
    public static final String CONTROL_GROUP_NAME = "Group Name:";
    public static final String CONTROL_SHOW_FULL_PATH = "Show full paths";
    public static final String CONTROL_DEFAULT_VARAIBLE_FORMAT = "Default variable format:";
    public static final String CONTROL_DEFAULT_EXPRESSION_FORMAT = "Default expression format:";
    public static final String CONTROL_DEFAULTS_REGISTER_FORMAT = "Default register format:";
    
	
	/**
     * Nodes
     */
    public static final String NODE_CHEATSHEET = "Cheat Sheets/Cheat Sheets";
    /**
     * Most node entries are '/'-joined paths whose first part is a category such as 'C' or
     * 'General'; here 'C<fs>ASM' stays inside one segment because it holds no slash.
     */
    public static final String NODE_C_MANAGED_MAKE_CASM_PROJ = "C/Managed Make C<fs>ASM Project (recommended)";
    public static final String NODE_C_MANAGED_MAKE_C_PROJ = "C/Managed Make C Project";    
    public static final String NODE_C_STANDARD_MAKE_C_PROJ = "C/Standard Make C Project";
    public static final String NODE_GENERAL_FILE_SYSTEM = "General/File System";
    /**
     * A single-level pattern, so a node whose text starts with 'TI Debug' fits it.
     */
    public static final String NODE_TI_DEBUG = "<regexp>TI Debug.*";
    /**
     * Two levels, the 'C<fs>C++' node and then its 'Debug' child; NODE_CCPP_DEBUG_COMMON_SOURCE
     * extends this path by one more level.
     */
    public static final String NODE_CCPP_DEBUG = "C<fs>C++/Debug";
    public static final String NODE_CCPP_INDEXER = "C<fs>C++/Indexer";
    /**
     * A single level, unlike NODE_CCPP_DEBUG: 'C<fs>C++ Build' is one segment because it contains
     * no slash.
     */
    public static final String NODE_CCPP_BUILD = "C<fs>C++ Build";
    public static final String NODE_CCPP_DOCUMENTATION = "C<fs>C++ Documentation"; 
    public static final String NODE_CCPP_DEBUG_COMMON_SOURCE = "C<fs>C++/Debug/Common Source Lookup Path";
    public static final String NODE_GEN_EXISTINGPROJ = "General/Existing Projects into Workspace";
    public static final String NODE_GEN_FILE = "General/File";
    public static final String NODE_GEN_ARCHIVE_FILE = "General/Archive File";
    public static final String NODE_GEN_APPEARANCE_LABEL_DECORATIONS = "General/Appearance/Label Decorations";
    public static final String NODE_GEN_FOLDER = "General/Folder";
    /**
     * Same value as NODE_C_STANDARD_MAKE_C_PROJ.
     */
    public static final String NODE_C_STANDARD_MAKECPROJ = "C/Standard Make C Project";
    
    /**
     * Combo
     */
    public static final String COMBO_C6000_EXECUTABLE = "C6000 Executable";
    /**
     * The only combo entry in pattern form; it repeats the value of CONTROL_LINKER_CMD_COMBO.
     */
    public static final String COMBO_LINKER_COMMAND_FILE = "<regexp>Linker Command File.*";
    public static final String COMBO_C6000_LIBRARY = "C6000 Library";
    public static final String COMBO_TMS470_EXECUTABLE = "TMS470 Executable";
    public static final String COMBO_C5500_EXECUTABLE = "C5500 Executable";
    /**
     * Holds a literal '+' and has no '<regexp>' marker; COMBO_C64XX_DEVICE differs from it only in
     * the text after 'C64'.
     */
    public static final String COMBO_C64X_DEVICE = "Generic C64x+ Device";
    public static final String COMBO_C64XX_DEVICE = "Generic C64xx Device";
    
    

}
