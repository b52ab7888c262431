package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.view.IEditor;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Exposes functionalities of the Project Explorer view.
 */
public interface IProjectView extends IView {
    
    /**
     * Unique identifier associated with the view (IView)
     */
    public final String ID = "org.eclipse.ui.navigator.ProjectExplorer";

    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String BUILD_PROJECT_CM = "Build Project";
    
    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String CLEAN_PROJECT_CM = "Clean Project";
    
    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String DELETE_CM = "Delete";
    
    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String COPY_CM = "Copy";

    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String PASTE_CM = "Paste";
    
    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String OPEN_PROJECT_CM = "Open Project";

    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String CLOSE_PROJECT_CM = "Close Project";

    /**
     * Context menu item enabled when a resource is selected in the view
     */
    public final String PROPERTIES_CM = "Properties";
    
    /**
     * Context menu item enabled when a folder is selected in the view
     */
    public final String ADD_FILES_TO_PROJECT_CM = "Add Files...";

    /**
     * Context menu item enabled when a folder is selected in the view
     */
    public final String SET_DEFAULT_TARGET_CONFIGURATION_CM = "Set as Default Target Configuration";
    
    /**
     * Context menu item enabled when a folder is selected in the view
     */
    public final String SET_ACTIVE_TARGET_CONFIGURATION_CM = "Set as Active Target Configuration";
    
    /**
     * Context menu item enabled when a folder is selected in the view
     */
    public final String REFRESH_CM = "Refresh";
 
    /**
     * Context menu item enabled when a folder is selected in the view
     */
    public final String DEBUG_AS_CCS_DEBUG_SESSION_CM = "Debug As/<regexp>.*Code Composer Debug Session";

    /**
     * Regular expression for the dialog properties associated with a resource in the Project view.
     */
    public final String PROPERTIES_DLG = "Properties.*";
    
    /**
     * Regular express to locate C/C++ Build node in the tree
     */
    public final String PROPERTIES_DLG_CPP_BUILD_NODE = "C<fs>C++ Build";

    /**
     * Regular express to locate C/C++ Run/Debug Settings node in the tree
     */
    public final String PROPERTIES_DLG_RUN_DEBUG_SETTINGS = "Run<fs>Debug Settings";

    /**
     * Project type value not supported in CCS. But this value is used in scripting framework 
     * for internal purposes. 
     */
    public final String PROJECT_STANDARD_MAKE = "C<fs>C++/Standard Make Project";
    
    /**
     * Project type used to create projects through scripting.
     */
    public final String PROJECT_MANAGED_BUILD = "C<fs>C++/CCS Project";
    
    /**
     * Project type used to create projects through scripting.
     */
    public final String PROJECT_CCS = "Code Composer Studio/CCS Project";
    
    /**
     * Project type used to create projects through scripting.
     */
    public final String PROJECT_C = "C<fs>C++/C Project";

    /**
     * Project type option used to create projects through scripting.
     */
    public final String PROJECT_TYPE_OPTION = "TYPE";

    /**
     * Project type option used to create projects through scripting.
     */
    public final String PROJECT_TYPE_MANAGED_BUILD = PROJECT_TYPE_OPTION + "=" + PROJECT_CCS;

    /**
     * Project type option used to create projects through scripting.
     */
    public final String PROJECT_TYPE_STANDARD_MAKE = PROJECT_TYPE_OPTION + "=" + PROJECT_CCS;

    /**
     * Project type option used to create projects through scripting.
     */
    public final String PROJECT_TYPE_CCS_C_PROJECT = PROJECT_TYPE_OPTION + "=" + PROJECT_CCS;

    /**
     * Project type option used to create projects through scripting.
     */
    public final String PROJECT_TYPE_CCS_PROJECT = PROJECT_TYPE_OPTION + "=" + PROJECT_CCS;
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_C6000 = "C6000";

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_C5500 = "C5500";

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_C5400 = "C5400";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_C2000 = "C2000";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_ARM = "ARM";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_MSP430 = "MSP430";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_XMS430 = "XMS430";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_CC430 = "CC430";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_OPTION = "TARGET";
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_C6000 = TARGET_TYPE_OPTION + "=" + TARGET_C6000;

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_C5500 = TARGET_TYPE_OPTION + "=" + TARGET_C5500;

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_C5400 = TARGET_TYPE_OPTION + "=" + TARGET_C5400;

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_C2000 = TARGET_TYPE_OPTION + "=" + TARGET_C2000;

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_TMS470 = TARGET_TYPE_OPTION + "=" + TARGET_ARM;

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_MSP430 = TARGET_TYPE_OPTION + "=" + TARGET_MSP430;

    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_XMS430 = TARGET_TYPE_OPTION + "=" + TARGET_XMS430;
    
    /**
     * Target option used to create projects through scripting.
     */
    public final String TARGET_TYPE_CC430 = TARGET_TYPE_OPTION + "=" + TARGET_CC430;
    
    /**
     * Non-generic project setting that can be used during project creation.  
     */
    public final String OUTPUT_TYPE__EXECUTABLE = "Executable";

    /**
     * Non-generic project setting that can be used during project creation.  
     */
    public final String OUTPUT_TYPE__STATIC_LIBRARY = "Static Library";

    /**
     * Non-generic project setting that can be used during project creation. 
     * <p>
     * Enabling this option shows non-generic project settings during project creation.  
     */
    public final String OUTPUT_TYPE__OTHER = "Other...";

    /**
     * Generic project setting that can be used during project creation. This property is available 
     * in Standard projects.
     */
    public final String PROJECT_EXECUTABLE = "Executable";

    /**
     * Generic project setting that can be used during project creation. This property is available 
     * in Standard projects.
     */
    public final String PROJECT_STATIC_LIBRARY = "Static Library";

    /**
     * Project compiler property used during project creation through scripting.
     */
    public final String OPTION__OUTPUT_TYPE = "OUTPUT_TYPE";

    /**
     * Project compiler property used during project creation through scripting.
     * <p>
     * Use this option to specify an executable project.
     */
    public final String OPTION__OUTPUT_TYPE__EXECUTABLE = OPTION__OUTPUT_TYPE + "=" + OUTPUT_TYPE__EXECUTABLE;

    /**
     * Project compiler property used during project creation through scripting.
     * <p>
     * Use this option to specify a static library project.
     */
    public final String OPTION__OUTPUT_TYPE__STATIC_LIBRARY = OPTION__OUTPUT_TYPE + "=" + OUTPUT_TYPE__STATIC_LIBRARY;

    /**
     * Project compiler property used during project creation through scripting.
     * <p>
     * Enabling this option shows non-generic project settings during project creation.  
     */
    public final String OPTION__OUTPUT_TYPE__OTHER = OPTION__OUTPUT_TYPE + "=" + OUTPUT_TYPE__OTHER;

    /**
     * Project compiler property used during project creation through scripting.
     */
    public final String OPTION_DSP_PLATFORM = "DSP_PLATFORM";

    /**
     * Project compiler property used during project creation through scripting.
     * <p>
     * Use this name to specify a DSP/BIOS v5 project template.
     */
    public final String OPTION_BIOS5_HELLO_PROJECT = "hello Example"; 

    /**
     * Project compiler property used during project creation through scripting.
     * <p>
     * Use this option to specify a DSP/BIOS v5 project template.
     */
    public final String OPTION_DSP_BIOS5_EXAMPLE_PROJ = "DSP_BIOS5_EXAMPLE_PROJ";

    /**
     * Project compiler property used during project creation through scripting.
     * <p>
     * Use this option to specify a DSP/BIOS v5 project template.
     */
    public final String OPTION_DSP_BIOS5_EXAMPLE_PROJ_HELLO = OPTION_DSP_BIOS5_EXAMPLE_PROJ + "=" + OPTION_BIOS5_HELLO_PROJECT;

    /**
     * Project compiler combo property in UI.
     */
    public final String COMBO__OUTPUT_TYPE = "<regexp>Output type.*";

    /**
     * Specifies the type of project while importing RTSC projects. Example Static Library.
     */
    public final String PROJECT_KIND_COMBO = COMBO__OUTPUT_TYPE;    

    /**
     * Option used to specify a device variant, such as generic C55XX device.
     */
    public final String DEVICE_VARIANT_OPTION = "DEVICE_VARIANT";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C27XX = "Generic C27xx Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C28XX = "Generic C28xx Device";

    /**
     * Device variant name; maps to the custom C5500 device.
     */
    public final String GENERIC_C55XX = "Custom C5500 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C54XX = "Generic C54xx Device";

    /**
     * Device variant name; maps to the custom C5500 device.
     */
    public final String GENERIC_C55XPLUS = "Custom C5500 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C62XX = "Generic C62xx Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C64XX = "Generic C64xx Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C64XPLUS = "Generic C64x+ Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C66XX = "Generic C66xx Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C674X = "Generic C674x Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C67XX = "Generic C67xx Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_C67XPLUS = "Generic C67x+ Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_ARM7 = "Generic ARM7 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_ARM9 = "Generic ARM9 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_ARM11 = "Generic ARM11 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_CORTEXA8 = "Generic CortexA8 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_CORTEXA9 = "Generic CortexA9 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_CORTEXA15 = "Generic CortexA15 Device";
    
    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_CORTEXR4 = "Generic CortexR4 Device";
    
    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_CORTEXM3 = "Generic CortexM3 Device";

    /**
     * Device variant name of a generic device.
     */
    public final String GENERIC_CORTEXM4 = "Generic CortexM4 Device";
    
    /**
     * Device variant to use custom device (not generic).
     */
    public final String DEVICE_VARIANT_CUSTOM = DEVICE_VARIANT_OPTION + "=Custom";

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C27XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C27XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C28XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C28XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C55XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C55XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C54XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C54XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C55XPLUS = DEVICE_VARIANT_OPTION + "=" + GENERIC_C55XPLUS;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C62XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C62XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C64XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C64XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C64XPLUS = DEVICE_VARIANT_OPTION + "=" + GENERIC_C64XPLUS;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C674X = DEVICE_VARIANT_OPTION + "=" + GENERIC_C674X;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C67XX = DEVICE_VARIANT_OPTION + "=" + GENERIC_C67XX;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_C67XPLUS = DEVICE_VARIANT_OPTION + "=" + GENERIC_C67XPLUS;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_ARM7 = DEVICE_VARIANT_OPTION + "=" + GENERIC_ARM7;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_ARM9 = DEVICE_VARIANT_OPTION + "=" + GENERIC_ARM9;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_ARM11 = DEVICE_VARIANT_OPTION + "=" + GENERIC_ARM11;

    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_CORTEXA8 = DEVICE_VARIANT_OPTION + "=" + GENERIC_CORTEXA8;
    
    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_CORTEXR4 = DEVICE_VARIANT_OPTION + "=" + GENERIC_CORTEXR4;
    
    /**
     * Device variant option selecting the named device variant.
     */
    public final String DEVICE_VARIANT_GENERIC_CORTEXM3 = DEVICE_VARIANT_OPTION + "=" + GENERIC_CORTEXM3;
    
    /**
     * Device variant property used in project property settings and during project creation.
     */
    public final String DEVICE_VARIANT_COMBO = "<regexp>Variant.*";
    
    /**
     * CPU ISA option used in project property settings and during project creation.
     */
    public final String CPU_ISA_OPTION = "CPU_ISA";
    
    /**
     * Device endianness option name.
     */
    public final String DEVICE_ENDIANNESS_OPTION = "DEVICE_ENDIANNESS";
    
    /**
     * Device endianness option 'little'.
     */
    public final String ENDIANNESS_LITTLE = "little";

    /**
     * Device endianness option 'big'.
     */
    public final String ENDIANNESS_BIG = "big";

    /**
     * Device endianness option 'big8'.
     */
    public final String ENDIANNESS_BIG8 = "be8";

    /**
     * Device endianness option 'big32'.
     */
    public final String ENDIANNESS_BIG32 = "be32";

    /**
     * Device endianness option when device endiannss is set to 'little'.
     */
    public final String  DEVICE_ENDIANNESS_LITTLE= DEVICE_ENDIANNESS_OPTION + "=" + ENDIANNESS_LITTLE;

    /**
     * Device endianness option when device endiannss is set to 'big'.
     */
    public final String  DEVICE_ENDIANNESS_BIG= DEVICE_ENDIANNESS_OPTION + "=" + ENDIANNESS_BIG;

    /**
     * Device endianness option when device endiannss is set to 'big8'.
     */
    public final String  DEVICE_ENDIANNESS_BIG8= DEVICE_ENDIANNESS_OPTION + "=" + ENDIANNESS_BIG8;

    /**
     * Device endianness option when device endiannss is set to 'big32'.
     */
    public final String  DEVICE_ENDIANNESS_BIG32= DEVICE_ENDIANNESS_OPTION + "=" + ENDIANNESS_BIG32;
    
    /**
     * Common code generation option, such as -g.
     */
    public final String CODE_GEN_OPTION = "CODE_GEN_OPTION";
    
    /**
     * Linker command file property setting for projects.
     */
    public final String LINKER_COMMAND_FILE_OPTION = "LINKER_COMMAND_FILE";
    
    /**
     * Runtime support library option in project property setting.
     */
    public final String RUNTIME_SUPPORT_LIBRARY_OPTION = "RUNTIME_SUPPORT_LIBRARY";
    
    /**
     * Property which controls how the debug properties associated with a project are configured.
     * <p>
     * A debug properties is an additional project setting which can be used to control a debug session.
     * A debug property can be configured by the user manually or can be set using project wizard.
     * <p>
     * Using this property will also disable debug/connections preferences setting in
     * CCS preferences.
     */
    public final String DP_SETUP = "DEBUG_PROPERTY_SETUP";
    
    /**
     * Use this property value with 'DP_SETUP' property when preferences values has to choosen
     * to create debug properties.
     * </p>
     * This is default setting.
     */
    public final String DP_SETUP_USE_GLOBAL_PREFERENCES = "USE_GLOBAL_PREFERENCES";
    
    /**
     * When debug property settings are used, this property is used to determine which cpu or core to use.
     * <p>
     * Use this property to block a cpu or core. 
     */
    public final String DP_CONNECT_TO_CPU = "DEBUG_PROPERTY_CONNECT_TO_CPU";
    
    /**
     * When debug property settings are used, this property is used to determine which cpu or core to use.
     * <p>
     * A property value used with 'DP_CONNECT_TO_CPU' to enable first compatible core for a device.
     */
    public final String DP_CONNECT_TO_CPU_FIRST_COMPATIBLE = "FIRST_COMPATIVLE_CPU";
    
    /**
     * A project property to control Object file format. 
     */
    public final String OUTPUT_FORMAT_OPTION = "OUTPUT_FORMAT";
    
    /**
     * A project property to control Object file format. 
     * <p>
     * This value set COFF format using 'OUTPUT_FORMAT' property name.
     */
    public final String OUTPUT_FORMAT_COFF = OUTPUT_FORMAT_OPTION + "=legacy COFF";
    
    /**
     * A project property to control Object file format. 
     * <p>
     * This value set ELF format using 'OUTPUT_FORMAT' property name. 
     */
    public final String OUTPUT_FORMAT_ELF = OUTPUT_FORMAT_OPTION + "=eabi (ELF)";
    
    /**
     * A property name used during project creation, if treat as assembly only needs to enabled/disabled.
     */
    public static final String OPTION_TREAT_AS_ASSEMBLY_ONLY = "ASM_ONLY";

    /**
     * A property name and value used during project creation, if treat as assembly only needs to enabled.
     * When this property is enabled/set, treat as assembly template is used.
     */
    public static final String OPTION_ENABLE_TREAT_AS_ASSEMBLY_ONLY = OPTION_TREAT_AS_ASSEMBLY_ONLY + "=" + "true";

    /**
     * Category of the empty project templates.
     */
    public static final String OPTION_EMPTY_PROJECTS = "Empty Projects";

    /**
     * Option to choose an empty assembly project. Use this project name with {@value OPTION_TREAT_AS_ASSEMBLY_ONLY} property.
     */
    public static final String OPTION_EMPTY_ASSEMBLY_ONLY_PROJECT = OPTION_EMPTY_PROJECTS + "/" + "Empty Assembly-only Project";

    /**
     * A property name used during project creation, if DSP/BIOS support needs to enabled/disabled.
     */
    public static final String OPTION_DSP_BIOS_SUPPORT = "DSP_BIOS_SUPPORT";

    /**
     * A property name and value used during project creation, if DSP/BIOS support needs to enabled.
     */
    public static final String OPTION_ENABLE_DSP_BIOS_SUPPORT = OPTION_DSP_BIOS_SUPPORT + "=" + "true";

    /**
     * Option to choose an empty BIOS 5 project. Use this project name with {@value OPTION_DSP_BIOS_SUPPORT} property.
     */
    public static final String OPTION_EMPTY_BIOS_5_PROJECT = OPTION_EMPTY_PROJECTS + "/" + "Empty DSP<fs>BIOS v5.xx Project";

    /**
     * Option to choose an empty RTSC project. Use this project name with {@value OPTION_RTSC_SUPPORT} property.
     */
    public static final String OPTION_EMPTY_RTSC_PROJECT = OPTION_EMPTY_PROJECTS + "/" + "Empty RTSC Project";

    /**
     * A property name used during project creation, if RTSC support needs to enabled/disabled.
     */
    public static final String OPTION_RTSC_SUPPORT = "RTSC_SUPPORT";

    /**
     * A property name and value used during project creation, if RTSC support needs to enabled.
     */
    public static final String OPTION_ENABLE_RTSC_SUPPORT = OPTION_RTSC_SUPPORT + "=" + "true";

    /**
     * Property used to enable support for adding RTSC config for existing projects.
     */
    public static final String OPTION_ADD_RTSC_CONFIG_TO_PROJ = "RTSC_SUPPORT_ADD_RTSC_TO_PROJ";

    /**
     * Property and value used to enable support for adding RTSC config for existing projects.
     */
    public static final String OPTION_ENABLE_ADD_RTSC_CONFIG_TO_PROJ = OPTION_ADD_RTSC_CONFIG_TO_PROJ + "=" + "true";

    /**
     * Option to create RTSC config for the BIOS project to create.
     */
    public static final String OPTION_CREATE_RTSC_CONFIG_PROJ = "RTSC_SUPPORT_CREATE_PROJ";

    /**
     * Option to create RTSC config for the BIOS project to create.
     */
    public static final String OPTION_ENABLE_CREATE_RTSC_CONFIG_PROJ = OPTION_CREATE_RTSC_CONFIG_PROJ + "=" + "true";

    /**
     * Option to reference an RTSC config project for the BIOS project to create.
     */
    public static final String OPTION_REF_RTSC_CONFIG_PROJ = "RTSC_SUPPORT_REF_PROJ";

    /**
     * Option to reference an RTSC config project for the BIOS project to create.
     */
    public static final String OPTION_ENABLE_REF_RTSC_CONFIG_PROJ = OPTION_REF_RTSC_CONFIG_PROJ + "=" + "true";


    /**
     * Property to choose RTSC platform.
     */
    public static final String OPTION_RTSC_PLATFORM = "RTSC_PLATFORM";

    /**
     * Property to choose RTSC configuration project name.
     */
    public static final String OPTION_REF_RTSC_PROJ = "REF_RTSC_PROJECT";

    /**
     * Property to choose RTSC build profile for a BIOS project.
     */
    public static final String OPTION_RTSC_BUILD_PROFILE = "RTSC_BUILD_PROFILE";

    /**
     * Property to choose RTSC example project value.
     */
    public static final String OPTION_RTSC_BIOS_EXAMPLE_PROJ = "RTSC_BIOS_EXAMPLE_PROJ";

    /**
     * Property value to enable RTSC examples project.
     */
    public static final String OPTION_RTSC_SYS_BIOS_PROJ = "SYS<fs>BIOS";

    /**
     * Template name for an RTSC example project, meant as a value for
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ. Like the other option constants here, it is joined as name,
     * "=", value, e.g. "RTSC_BIOS_EXAMPLE_PROJ=Sample: Clock Example". The text, including the
     * "Sample: " prefix, is kept exactly as written. Unlike COMBO__OUTPUT_TYPE or
     * DEVICE_VARIANT_COMBO, it carries no "<regexp>" prefix.
     */
    public static final String OPTION_RTSC_CLOCK_EXAMPLE = "Sample: Clock Example";

    /**
     * RTSC example template name for the error sample. It is used as a value of
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ, with the same exact-text rule as the clock example.
     */
    public static final String OPTION_RTSC_ERROR_EXAMPLE = "Sample: Error Example";

    /**
     * RTSC example template name for the event sample. It is used as a value of
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ.
     */
    public static final String OPTION_RTSC_EVENT_EXAMPLE = "Sample: Event Example";

    /**
     * RTSC example template name for the hello sample. It differs from OPTION_BIOS5_HELLO_PROJECT
     * ("hello Example"), which goes with OPTION_DSP_BIOS5_EXAMPLE_PROJ. The two are not
     * interchangeable.
     */
    public static final String OPTION_RTSC_HELLO_EXAMPLE = "Sample: Hello Example";

    /**
     * RTSC example template name for the log sample. It is used as a value of
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ.
     */
    public static final String OPTION_RTSC_LOG_EXAMPLE = "Sample: Log Example";

    /**
     * RTSC example template name for the memory sample. It is used as a value of
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ.
     */
    public static final String OPTION_RTSC_MEMORY_EXAMPLE = "Sample: Memory Example";

    /**
     * RTSC example template name for the stairstep sample. It is used as a value of
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ.
     */
    public static final String OPTION_RTSC_STAIRSTEP_EXAMPLE = "Sample: Stairstep Example";

    /**
     * RTSC example template name for the static sample. It is used as a value of
     * OPTION_RTSC_BIOS_EXAMPLE_PROJ.
     */
    public static final String OPTION_RTSC_STATIC_EXAMPLE = "Sample: Static Example";

    /**
     * RTSC example template name for the Swi sample. The casing "Swi" is part of the exact text.
     */
    public static final String OPTION_RTSC_SWI_EXAMPLE = "Sample: Swi Example";

    /**
     * RTSC example template name for the task sample that keeps its configuration in the same
     * project.
     */
    public static final String OPTION_RTSC_TASK_EXAMPLE = "Sample: Task Example";

    /**
     * Task sample whose name differs from OPTION_RTSC_TASK_EXAMPLE only by the parenthesised
     * suffix. Both names start with "Sample: Task Example", so a scripted choice must use the full
     * text to tell them apart.
     */
    public static final String OPTION_RTSC_TASK_EXAMPLE_SEP_CONFIG = "Sample: Task Example (separate config project)";
    
    
    
    
    
    
    /**
     * Returns the project tree in project explorer
     * <p>
     * This function returns a Tree interface control containing list of projects. Each of these projects
     * can expanded to show project resources. 
     * 
     * @return ITree                Returns the interface  representing this control or {@code null}
     *                              if resolution fails.
     * @throws ScriptingException   This exception returns information about errors while fetching the view or
     *                              control.
     */
    public abstract ITree getControl() throws ScriptingException;

    /**
     * Imports existing projects into project explorer view. This function imports the specified projects in workspace. 
     * The destination of project location is determined by source projects. The source projects are searched as per root 
     * folder and recursive setting. 
     * 
     * @param rootFolderPath                Specify the source path to search projects
     * @param recurive                      Specify project search mode. Projects are searched recursively when {@code true}  
     * @return String[]                     Returns {@code list} of imported projects
     * @throws ScriptingException           All exceptions in this function
     */    
    public abstract String[] importProjects(String rootFolderPath, boolean recurive) throws ScriptingException;

    /**
     * Generic function to create a project using selected item. This function uses {@link ICcsEnvironment} content assist to identify 
     * some of the options accepted by setup. If {@link ICcsEnvironment} can resolve an option, then it is used to create new project. 
     * To see the exact sequence of options and commands used to create a project, see the method definition.   
     * <p>
     * This method can also be used to create projects which are provided by third party plugins. 
     * Options for these project may be specified in any order (by order of name as provided by the third party views). 
     * The exact UI control which displays these options are provided by the its creator/owner.
     * <p>
     * Projects can be created using any of the content type provided in the default list. 
     * Use following project names to create a specific project. 
     * <b>e.g. createProject(PROJECT_CCS);</b>
     * <p>
     * These project names can be passed directly to this function to create a project.
     * 
     * @param projectKind                   Specify a project from list of projects with this function. 
     * @param projectOptions                Specify project property settings.
     * 
     * <p><img src="doc-files/project_create_new_menu.PNG">
     * 
     * <p><img src="doc-files/project_create_dialog_type_target_page.PNG">
     * 
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract void createProject(String projectKind, String ... projectOptions) throws ScriptingException;

    /**
     * Generic function to create a project using scripting delegate framework.
     * @param projectKind
     * @param projectCreationDelegate
     * @param templateOptions
     * @throws ScriptingException
     */
    public abstract void createProject(String projectKind, IProjectCreationDelegate projectCreationDelegate, String ... templateOptions) throws ScriptingException;

    /**
     * Import files to specific folder in a project. The source files can be provides using full file path. 
     * More than one file can be imported using this function. The source files are specified using this 
     * function as a single string with each file path separated by '|'.
     * 
     * @param projectName                   Specify destination project name 
     * @param destinationFolderPath         Specify path in destination project. Use project name if files has to imported in project root. 
     * @param sourceFilePathList            Specify source file paths/names separated by '|'. Invalid paths are ignored.
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract void importFiles(String projectName, String destinationFolderPath, String sourceFilePathList) throws ScriptingException;

    /**
     * Import one or more files into a project. Destination has to specified excluding name of the folder to import. 
     * Name of imported folder is always preserved.   
     * 
     * @param projectName                   Specify  destination project name 
     * @param destinationFolderPath         Specify path inside project.  Use project name if folders has to imported in project root.
     * @param sourceFolderLocationList      Specify source folder locations separated by '|'. 
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract void importFolders(String projectName, String destinationFolderPath, String sourceFolderLocationList) throws ScriptingException;

    /**
     * Create a linked resource in the project. Using this method all types of resources can be linked from source location.
     * Parent folder (location) has to based on project node in the tree. This can be parent project or any folder inside a project.  
     * Specify '|' between two files names to import multiple resources at a time. 
     * 
     * @param projectName                   Specify name of the parent project
     * @param linkedResourceName            Link name to create. Link name is followed by source resource name. Link and source file name has to be separated by '|'. 
     * @param parentFolderLocation          Parent folder location under project. Absolute path based on project name. 
     * @param resourceLocation              Resource location of the resource to link. This can be absolute or relative path
     * @throws ScriptingException           All exceptions in this function
     * 
     * <hr>
     * <p>
     * This function uses path selection in content assist. If a path is selected using content assist, 
     * then path is reported for source table or source file type inputs. 
     *  
     * <p><img src="doc-files/linked_file_dlg_content_assist_link_name.PNG">
     * <p><img src="doc-files/linked_file_dlg_content_assist_browse_selection.PNG">
     * <p><img src="doc-files/linked_file_dlg_content_assist_path_selection.PNG">
     * <p>
     * User can simply record the linked file. Later this user can choose another file location in 
     * using content assist.
     */
    public abstract void linkFiles(String projectName, String linkedResourceName, String parentFolderLocation, String resourceLocation) throws ScriptingException;

    /**
     * Links a folder in the project. Using this method any folders can be linked from location on the file system.
     * Parent folder (location) has to based on project node in the tree. This can be parent project or any folder inside a project.  
     * Specify '|' between two files names to import multiple resources at a time. 
     * 
     * @param projectName                   Specify name of the parent project
     * @param linkedResourceName            Link name to create. Link name is followed by source resource name. Link and source file name has to be separated by '|'.
     * @param parentFolderLocation          Parent folder location under project. Absolute path based on project name.
     * @param resourceLocation              Resource location of the resource to link. This can be absolute or relative path
     * @throws ScriptingException           All exceptions in this function
     * 
     * <hr>
     * <p>
     * This function uses path selection in content assist. If a path is selected using content assist,
     * then path is reported for source table or source folder type inputs. 
     *  
     * <p><img src="doc-files/linked_folder_dlg_content_assist_link_name.PNG">
     * <p><img src="doc-files/linked_folder_dlg_content_assist_browse_selection.PNG">
     * <p><img src="doc-files/linked_folder_dlg_content_assist_path_selection.PNG">
     */
    public abstract void linkFolders(String projectName, String linkedResourceName, String parentFolderLocation, String resourceLocation) throws ScriptingException;

    /**
     * Delete a project. Project name has to be specified item from project explorer view. 
     * A resource can be deleted by deselect a project. 
     * 
     * @param projectName                   Specify project name to delete
     * @param deleteContents                Specify whether to delete project contents
     * @throws ScriptingException           All exceptions in this function
     * 
     * <hr>
     *   <p>
     *   Delete example
     *   <p><img src="doc-files/project_delete.PNG">
     */
    public abstract void deleteProject(String projectName, boolean deleteContents) throws ScriptingException;

    /**
     * Delete all projects from workspace.
     * 
     * @param deleteContents                Specify whether to delete projects contents
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract void deleteAllProjects(boolean deleteContents) throws ScriptingException;

    /**
     * Open the closed project. 
     * <p>
     * Only closed projects can be opened using this function. 
     * 
     * @param projectName                   Specify name of the project to open.
     * @throws ScriptingException           All exceptions in this function
     * 
     * <p><img src="doc-files/project_open.PNG">
    */
    public abstract void openProject(String projectName) throws ScriptingException ;

    /**
     * Close an opened project. 
     * <p>
     * Only opened projects can be closed using this function. 
     * <p>
     * <img src="doc-file/project_close.PNG">
     * @param projectName                   Specify name of the project to close.
     * @throws ScriptingException           All exceptions in this function
    */
    public abstract void closeProject(String projectName) throws ScriptingException;

    /**
     * Debug a project. Using this function, one can start debugging a project. 
     * <p>
     * <p><img src="doc-files/project_debug.PNG">
     * @param projectName                   Specify name of the project to debug.
     * @throws ScriptingException           All exceptions in this function
    */
    public abstract void debugProject(String projectName) throws ScriptingException ;

    /**
     * Returns resource or project location
     * 
     * @param projectName                   Specify project name
     * @param resourceName                  Specify resource name. If a resource has link, specify link name.
     * @return String                       Returns absolute path to a resource.
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract String getFilePath(String projectName, String resourceName)  throws ScriptingException;

    /**
     * Returns absolute path to a debugging/executable file of the project based on settings.
     * <p>
     * This method does not returns dependent file. 
     * 
     * @param projectName                   Specify project name
     * @return String                       Returns absolute path of the program file.
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract String getProgramFilePath(String projectName) throws ScriptingException;

    /**
     * Check project exists in the tree. 
     * 
     * @param projectName                   Specify name of the project to check
     * @return boolean                      Returns {@code true} if the project is present
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract boolean projectExists(String projectName) throws ScriptingException;

    /**
     * Returns {@code true} if a resource exists under a project. A Resource can a file or folder. 
     * 
     * @param projectName                   Parent project name 
     * @param resourceLocation              Resource location under the parent project. Relative location is calculated from project location.  
     * @return boolean                      Returns {@code true} if the resource exists in the tree
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract boolean projectContanisResource(String projectName, String resourceLocation) throws ScriptingException;

    /**
     * Waits until a resource is present in the project tree.
     * While waiting users can specify resource name or resource location. 
     * Resource location is calculated based on parent project. 
     * 
     * @param projectName                   Specify parent project name
     * @param resourceLocation              Specify resource name of location to in project explorer
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract  void waitUnitlProjectContanisResource(String projectName, String resourceLocation) throws ScriptingException;

    /**
     * Open a file in a project. 
     * <p>
     * A Project file is a text file which is part of a project. A file supported by an editor can be opened using 
     * scripting.
     * <p>
     * Users can open a file two ways. First method is, by double clicking the file node in the tree. Second method is, to specify
     * file location using scripting. 
     * 
     * @param projectName                   Specify the parent project
     * @param fileName                      Specify file name or file location 
     * @return IEditor                      Returns {@link IEditor} for the opened file 
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract IEditor openProjectFile(String projectName, String fileName) throws ScriptingException ;

    /**
     * Build a project in workspace. 
     * Build status is reported back to the scripting.
     * <p>
     * <p><img src="doc-files/project_build.PNG">
     * 
     * @param projectName                   Specify the parent project
     * @return boolean                      Returns the build status as {@code true} if program built successfully with out any errors
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract boolean buildProject(String projectName) throws ScriptingException;

    /**
     * Rebuild or build a project in workspace. 
     * Build status is reported back to the scripting.
     * <p>
     * <p><img src="doc-files/project_build.PNG">
     * 
     * @param projectName                   Specify the parent project
     * @param buildMode                     Specify the build mode
     * @return boolean                      Returns the build status as {@code true} if program built successfully with out any errors
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract boolean buildProject(String projectName, int buildMode) throws ScriptingException;

    /**
     * Set project debugger settings as per property and value.
     * 
     * @param projectName                   Specify the parent project
     * @param property                      Specify the property name
     * @param propertyValue                 Specify the value of property name 
     * @throws ScriptingException           Errors related to not finding project name or incorrect values enter for properties name or value. 
     */
    public abstract void setDebugProperty(String projectName, String property, String propertyValue) throws ScriptingException;

    /**
     * Clean a project in the workspace.
     * <p>
     * This function is same as 'Build->Clean Project' in CCS.
     * 
     * @param projectName                   Specify project name 
     * @throws ScriptingException           All exceptions in this function 
     */
    public abstract void cleanProject(String projectName) throws ScriptingException;

    /**
     * Set active build config in the project. 
     * This function specify the build configuration (or debug build) to use.  
     * 
     * @param projectName                   Specify the parent project
     * @param buildConfigName               Specify the build configuration name
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract void setActiveBuildConfig(String projectName, String buildConfigName) throws ScriptingException;

    /**
     * Select a specific project in the tree. Its behavior is same as clicking on a project name in the project view tree. 
     * <p>
     * @param projectName                   Specify the parent project
     * @throws ScriptingException           All exceptions in this function
     */
    public abstract void selectProject(String projectName) throws ScriptingException;
    /**
     * A delegate interface to implement a project creation wizard using scripting.
     * <p>
     * This delegate interface contains one function named run() which can be overload to apply all project settings. This interface
     * provide access to project creation dialog and project explorer view.
     */
    public interface IProjectCreationDelegate {
        
        /**
         * Project creation wizard interface.
         * <p>
         * @param projectCreationDialog         Project creation dialog interface
         * @param projectExplorerTree           Project explorer tree 
         * @param projectParameters             Any parameter which may be required by automation script
         * @throws ScriptingException           All exceptions in this function  
         */
        public abstract void run(IDialog projectCreationDialog, ITree projectExplorerTree, String ... projectParameters) throws ScriptingException;
    }


}
