/*
 * Builds a project from command-line arguments without a user interface. It fills a
 * ProjectCreator.CCSProjectCreationCommand from "-ccs.*" arguments and hands it to ProjectCreator
 * together with a callback that prints errors, warnings, notes and start banners. processArguments
 * creates the command in the cmd field, maps deprecated arguments and lets headless creation
 * participants read the whole argument list. validateArguments then checks the command and applies
 * the overwrite mode to an existing workspace resource or project directory, or prints the
 * available build options instead. The callback, start, doRun and validateArguments all
 * dereference cmd, so they depend on processArguments having set it first.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.services.AHeadlessProjectCreationParticipant;
import com.ti.common.project.core.internal.templates.ProjectTemplateCollection;
import com.ti.common.project.core.services.AServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateGroup;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Extends BaseHeadlessApp by supplying this application's id, usage text, argument counts and
 * argument handling, and the creation step itself. Participants are consulted at every stage:
 * argument counts, legacy names, processing, validation, extra tools for option listing, and help.
 */
public class Create
extends BaseHeadlessApp
{
//==============================================================================
// Constants
//==============================================================================
    public static final String ARG__PROJECT_SPEC = "-ccs.projectSpec"; //$NON-NLS-1$
    /**
     * Argument names are matched literally against the command line, so renaming one changes what
     * users must type. The same constants also build ARG_LISTING and are used as lookup keys in
     * processArguments.
     */
    public static final String ARG__NAME = "-ccs.name"; //$NON-NLS-1$
    public static final String ARG__LOCATION = "-ccs.location"; //$NON-NLS-1$
    public static final String ARG__OUTPUT_TYPE = "-ccs.outputType"; //$NON-NLS-1$
    public static final String ARG__DEVICE = "-ccs.device"; //$NON-NLS-1$
    public static final String ARG__ENDIANNESS = "-ccs.endianness"; //$NON-NLS-1$
    public static final String ARG__TOOL_VERSION = "-ccs.cgtVersion"; //$NON-NLS-1$
    public static final String ARG__OUTPUT_FORMAT = "-ccs.outputFormat"; //$NON-NLS-1$
    public static final String ARG__CMD = "-ccs.cmd"; //$NON-NLS-1$
    public static final String ARG__RTS = "-ccs.rts"; //$NON-NLS-1$
    
    /**
     * Arguments that hold several names, such as configurations and references, are read with
     * getSetArg, so one flag can be followed by a list of names.
     */
    public static final String ARG__CONFIGURATIONS = "-ccs.configurations"; //$NON-NLS-1$
    public static final String ARG__DEFAULT_CONFIGURATION = "-ccs.defaultConfiguration"; //$NON-NLS-1$
    public static final String ARG__REFERENCES = "-ccs.references"; //$NON-NLS-1$
    public static final String ARG__ARTIFACT_NAME = "-ccs.artifactName"; //$NON-NLS-1$
    public static final String ARG__ARTIFACT_EXTENSION = "-ccs.artifactExtension"; //$NON-NLS-1$
    public static final String ARG__LIST_BUILD_OPTIONS = "-ccs.listBuildOptions"; //$NON-NLS-1$
    public static final String ARG__SET_COMPILER_OPTIONS = "-ccs.setCompilerOptions"; //$NON-NLS-1$
    public static final String ARG__SET_LINKER_OPTIONS = "-ccs.setLinkerOptions"; //$NON-NLS-1$
    public static final String ARG__SET_PRE_BUILD_STEP = "-ccs.setPreBuildStep"; //$NON-NLS-1$
    public static final String ARG__SET_POST_BUILD_STEP = "-ccs.setPostBuildStep"; //$NON-NLS-1$
    public static final String ARG__COPY_FILE = "-ccs.copyFile"; //$NON-NLS-1$
    public static final String ARG__LINK_FILE = "-ccs.linkFile"; //$NON-NLS-1$
    public static final String ARG__DEFINE_PATH_VARIABLE = "-ccs.definePathVariable"; //$NON-NLS-1$
    public static final String ARG__DEFINE_BUILD_VARIABLE = "-ccs.defineBuildVariable"; //$NON-NLS-1$

    /**
     * Build-command arguments: only ARG__BUILD_COMMAND_FLAGS is given an explicit parameter count
     * in getNumRequiredParameters; the rest are read as plain strings, a boolean or a path.
     */
    public static final String ARG__AUTO_GENERATE_MAKEFILES = "-ccs.autoGenerateMakefiles"; //$NON-NLS-1$
    public static final String ARG__BUILD_LOCATION = "-ccs.buildLocation"; //$NON-NLS-1$
    public static final String ARG__BUILD_COMMAND = "-ccs.buildCommand"; //$NON-NLS-1$
    public static final String ARG__BUILD_COMMAND_FLAGS = "-ccs.buildCommandFlags"; //$NON-NLS-1$
    public static final String ARG__BUILD_TARGET = "-ccs.buildTarget"; //$NON-NLS-1$
    public static final String ARG__CLEAN_TARGET = "-ccs.cleanTarget"; //$NON-NLS-1$

    /**
     * ARG__OVERWRITE takes one of OVERWRITE__FULL or OVERWRITE__KEEP; validateArguments compares
     * against these two values only.
     */
    public static final String ARG__TEMPLATE = "-ccs.template"; //$NON-NLS-1$
    public static final String ARG__IGNORE_DEFAULT_DEVICE_SETTINGS = "-ccs.ignoreDefaultDeviceSettings"; //$NON-NLS-1$
    public static final String ARG__OVERWRITE = "-ccs.overwrite"; //$NON-NLS-1$

    /**
     * Deprecated argument still read in processArguments; it is used only when no output type was
     * given, and then mapped onto an OutputType reference.
     */
    private static final String ARG__KIND = "-ccs.kind"; //$NON-NLS-1$
    
    /**
     * Deprecated counterpart of ARG__LIST_BUILD_OPTIONS; it prints option IDs instead of
     * command-line switches and is checked only when the newer listing flag is not set.
     */
    private static final String ARG__LIST_BUILD_OPTION_IDS = "-ccs.listBuildOptionIDs"; //$NON-NLS-1$
    /**
     * Deprecated; takes two parameters, an option ID and a value, as getNumRequiredParameters
     * declares.
     */
    private static final String ARG__SET_BUILD_OPTION = "-ccs.setBuildOption"; //$NON-NLS-1$

    /**
     * Deprecated; its values are routed to cmd.defineBuildMacro rather than to
     * cmd.defineBuildVariable.
     */
    private static final String ARG__DEFINE_MACRO = "-ccs.defineMacro"; //$NON-NLS-1$

    /**
     * The only overwrite value that deletes things: an existing workspace resource and an existing
     * project directory are both removed before creation.
     */
    private static final String OVERWRITE__FULL = "full"; //$NON-NLS-1$
    /**
     * Lets creation go ahead into an existing project directory without deleting it, but does not
     * get past an existing workspace resource of the same name.
     */
    private static final String OVERWRITE__KEEP = "keep"; //$NON-NLS-1$

    /**
     * The unique identifier for the headless application.
     */
    public static final String APP_ID = "com.ti.ccstudio.apps.projectCreate"; //$NON-NLS-1$
    
    /**
     * Formatted once when the class loads; the three placeholders become the spec, name and device
     * argument names, giving "(-ccs.projectSpec < file> | -ccs.name <name> -ccs.device <id>)
     * [<options>]".
     */
    private static final String ARG_USAGE = MessageFormat.format(
                            "({0} < file> | {1} <name> {2} <id>) [<options>]", //$NON-NLS-1$
                            ARG__PROJECT_SPEC, ARG__NAME, ARG__DEVICE );
    /**
     * Laid out in groups: a syntax line, one or more tab-indented description lines, and a lone
     * tab line as a spacer. Deprecated entries add a second description line naming the
     * replacement argument, so groups are not all the same length.
     */
    private static final String[] ARG_LISTING = {
        ARG__PROJECT_SPEC + " \"< file>\"", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_projectSpec, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__NAME + " <name>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_name, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__LOCATION + " \"<dir>\"", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_location, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__OUTPUT_TYPE + MessageFormat.format(" ({0} | {1})", OutputType.EXECUTABLE, OutputType.STATIC_LIBRARY), //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.create_arg_outputType, OutputType.EXECUTABLE), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__DEVICE + " <id>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_device, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__ENDIANNESS + " <name>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_endianness, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__TOOL_VERSION + " <version>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_cgtVersion, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__OUTPUT_FORMAT + MessageFormat.format(" ({0} | {1})", ICommonTypes.OutputFormat.COFF, ICommonTypes.OutputFormat.ELF), //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.create_arg_outputFormat, ICommonTypes.OutputFormat.COFF), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__CMD + " \"< file>\"", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_cmd, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__RTS + " \"< file>\"", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_rts, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__CONFIGURATIONS + " <name1>[ <name2>]*", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_configurations, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__DEFAULT_CONFIGURATION + " <name>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_defaultConfiguration, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__REFERENCES + " <name1>[ <name2>]*", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_references, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__ARTIFACT_NAME + " <name>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_artifactName, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__ARTIFACT_EXTENSION + " <ext>", //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.create_arg_artifactExtension, ARG__OUTPUT_TYPE), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__LIST_BUILD_OPTIONS, //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_listBuildOptions, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__SET_COMPILER_OPTIONS + " \"<options>\" [@prepend] [@files [\"<path>\" ]+] [@folders [\"<path>\" ]+] [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_setCompilerOptions, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__SET_LINKER_OPTIONS + " \"<options>\" [@prepend] [@files [\"<path>\" ]+] [@folders [\"<path>\" ]+] [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.create_arg_setLinkerOptions, ARG__SET_COMPILER_OPTIONS), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__SET_PRE_BUILD_STEP + " \"<command>\" [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_setPreBuildStep, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__SET_POST_BUILD_STEP + " \"<command>\" [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_setPostBuildStep, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__COPY_FILE + " \"< file>\" [@dir \"<dir>\"] [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_copyFile, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__LINK_FILE + " \"< file>\" [@dir \"<dir>\" [@virtual]] [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_linkFile, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__DEFINE_PATH_VARIABLE + " <name> <value> [@scope (global|project)]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_definePathVariable, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__DEFINE_BUILD_VARIABLE + " <name> <value> [@type (string|dir|file)] [@scope (global|project|configuration)] [@configurations [<name> ]+]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_defineBuildVariable, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__AUTO_GENERATE_MAKEFILES + " (true|false)", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_autoGenerateMakefiles, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__BUILD_LOCATION + " \"<path>\"", //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.create_arg_buildLocation, ARG__AUTO_GENERATE_MAKEFILES), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__BUILD_COMMAND + " \"<path>\"", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_buildCommand, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__BUILD_COMMAND_FLAGS + " \"<flags>\"", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_buildCommandFlags, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__BUILD_TARGET + " <name>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_buildTarget, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__CLEAN_TARGET + " <name>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_cleanTarget, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__TEMPLATE + " <id>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_template, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__IGNORE_DEFAULT_DEVICE_SETTINGS, //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_ignoreDefaultDeviceSettings, //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__OVERWRITE + MessageFormat.format(" ({0} | {1})", OVERWRITE__FULL, OVERWRITE__KEEP), //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.create_arg_overwrite, OVERWRITE__FULL, OVERWRITE__KEEP), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__KIND + " <id>", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_kind, //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.arg_deprecated, ARG__OUTPUT_TYPE), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__LIST_BUILD_OPTION_IDS, //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_listBuildOptionIDs, //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.arg_deprecated, ARG__LIST_BUILD_OPTIONS), //$NON-NLS-1$
        "\t", //$NON-NLS-1$
        ARG__SET_BUILD_OPTION + " <id> \"<value>\" [@prepend] [@configurations <name1>[ <name2>]*]", //$NON-NLS-1$
        "\t" + ProjectAppsMessages.create_arg_setBuildOption, //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.arg_deprecated, ARG__SET_COMPILER_OPTIONS + "/" + ARG__SET_LINKER_OPTIONS), //$NON-NLS-1$ //$NON-NLS-2$
    };

//==============================================================================
// Fields
//==============================================================================
    /**
     * Our project creation command.
     */
    private ProjectCreator.CCSProjectCreationCommand cmd;
    
    /**
     * Flag to print the list of available build options.
     */
    private boolean doListBuildOptions;
    
    /**
     * Flag to print the list of available build options IDs.
     */
    private boolean doListBuildOptionIDs;
    
    /**
     * Overwrite behavior.
     */
    private String overwrite;

    /**
     * Headless project creation participants.
     */
    private Set<AHeadlessProjectCreationParticipant> participants;
    
    /**
     * Our custom service callback.
     */
    private IServiceCallback callback = new AServiceCallback() {
        // Error ids chosen by the creator decide what extra listing is printed after the message:
        // the valid devices, endianness types, tool versions or templates. Any other id prints
        // only the message.
        @Override
        public void handleError( String message, int errorId, Object... args )
        {
            // Ids 2 and 3 read cmd.device, so these errors are only expected once a device has
            // been resolved; id 1 covers a device that did not resolve.
            switch ( errorId )
            {
                // For this id, args[0] must hold a Throwable; its stack trace is printed and the
                // message itself is not.
                case -1 :
                    ((Throwable) args[0]).printStackTrace();
                    printLine();
                    break;
                    
                // Lists every ISA family and, under it, each of its devices, so the user can pick
                // a valid id for -ccs.device.
                case 1 :
                    printError( message, ProjectAppsMessages.create_msg_badDevice );
                    
                    for ( ISAFamily isaFamily : ISAFamily.getInstances() ) {
                        printLine( "\t" + NLS.bind(
                            ProjectAppsMessages.lbl_deviceFamily,
                            isaFamily.getName() ) );
                        
                        for ( Device device : Device.getInstances( isaFamily ) ) {
                            // The name is shown in brackets only when it differs from the id. For
                            // example, id "X1" named "Board X1" prints "X1 [Board X1]", while a
                            // device whose id equals its name prints just the id.
                            if ( !device.getId().equals( device.getName() ) ) {
                                printLine( TAB(2) + MessageFormat.format( 
                                    "{0} [{1}]", device.getId(), device.getName() ) ); //$NON-NLS-1$
                            }
                            else {
                                printLine( TAB(2) + device.getId() );
                            }
                        }
                        
                        printLine();
                    }
                    break;

                // Lists the endianness types supported by the ISA of the chosen device.
                case 2 :
                    printError( message, ProjectAppsMessages.create_msg_badEndiannessType );

                    for ( ICommonTypes.Endianness endianness : cmd.device.getISA().getSupportedEndiannessTypes() )
                        printLine( "\t" + endianness );

                    printLine();
                    break;
                    
                // Lists the code generation tool versions known for the device's ISA family, one
                // per line.
                case 3 :
                    printError( message, NLS.bind(
                            ProjectAppsMessages.create_msg_badToolVersion, ARG__TOOL_VERSION ) );
                    
                    for ( Version version : CodegenToolDiscoveryManager.INSTANCE.getCodegenToolVersions( cmd.device.getISAFamily() ) )
                        printLine( "\t" + version );
                    
                    printLine();
                    break;
                    
                // For this id, args[0] must be a ProjectTemplateCollection; it is walked with a
                // visitor that prints groups and templates as an indented tree.
                case 4 :
                    printError( message, ProjectAppsMessages.create_msg_badTemplateId );
                    
                    ((ProjectTemplateCollection) args[0]).accept( new ProjectTemplateCollection.IProjectTemplateCollectionVisitor() {
                        // Holds the chain of groups from the top level down to the group last
                        // printed; its size gives the indentation of the next line.
                        private Stack<ProjectTemplateGroup> groupStack =
                            new Stack<ProjectTemplateGroup>();
                        @Override
                        public void visit( ProjectTemplateGroup group, ProjectTemplateGroup parentGroup ) {
                            // Pops until the top is this item's parent, so the stack size becomes
                            // the parent's depth. This holds as long as each parent is visited
                            // before its children. A top-level group has a null parent, no stacked
                            // group equals null, so the stack empties and the group prints at
                            // TAB(1).
                            while ( !groupStack.isEmpty() &&
                                    groupStack.peek() != parentGroup ) {
                                groupStack.pop();
                            }
                            
                            // Example: group A at the top prints at TAB(1) and is pushed; its
                            // child group B finds A on top, prints at TAB(2) and is pushed.
                            printLine( TAB(groupStack.size() + 1) + group.getName() );
                            
                            groupStack.push( group );
                        }
                        
                        @Override
                        public void visit( ProjectTemplateReference template, ProjectTemplateGroup parentGroup ) {
                            // Same unwinding as for groups. A template under A that follows B's
                            // subtree pops B, leaving A, and so prints at TAB(2).
                            while ( !groupStack.isEmpty() &&
                                    groupStack.peek() != parentGroup ) {
                                groupStack.pop();
                            }
                            
                            // Templates are never pushed because they cannot be parents; each
                            // prints as "id [name]".
                            printLine( TAB(groupStack.size() + 1) +
                                    MessageFormat.format( "{0} [{1}]", template.getId(), //$NON-NLS-1$
                                        template.getName() ) );
                        }
                    } );

                    printLine();
                    break;
                    
                // Unknown error ids fall back to printing only the message, with no extra listing.
                default :
                    printError( message );
            }
        }
        
        // Warnings print the message only; the id and arguments are ignored.
        @Override
        public void handleWarning( String message, int warningId, Object... args ) {
            printWarning( message );
        }
        
        // Informational messages print as notes; the id and arguments are ignored.
        @Override
        public void handleInfo( String message, int infoId, Object... args ) {
            printNote( message );
        }
        
        // Only event 100 is handled; every other event id is ignored.
        @Override
        public void handleEvent( int eventId, Object... args ) {
            switch ( eventId ) {
                // When a spec file drives creation, the project names come from that file, so the
                // banner is printed here from args[0] instead of in start. Without a spec, start
                // prints it and this case prints nothing.
                case 100 :
                    if ( cmd.projectSpec != null ) {
                        printLine();
                        printLine( "--------------------------------------------------------------------------------" ); //$NON-NLS-1$
                        printLine( NLS.bind( ProjectAppsMessages.create_msg_projectCreationStart, args[0] ) );
                        printLine();
                    }
                    break;
            }
        }
    };

//==============================================================================
// Constructors
//==============================================================================
    public Create() {
        // Participants are created here, not only in processArguments, because
        // getNumRequiredParameters, mapLegacyArgument and printHelp use them and may be called
        // before the arguments are processed.
        super( true, ARG__PROJECT_SPEC, ARG__NAME );
        
        this.participants =
                CommonProjectCorePlugin.getDefault().createHeadlessProjectCreationParticipants();
    }
    
    /**
     * Prints the creation banner for the name given with -ccs.name. In spec mode the name is not
     * known here, and the callback's event 100 prints the banner instead.
     */
    @Override
    protected void start() {
        if ( cmd.projectSpec == null ) {
            printLine();
            printLine( "--------------------------------------------------------------------------------" ); //$NON-NLS-1$
            printLine( NLS.bind( ProjectAppsMessages.create_msg_projectCreationStart, cmd.name ) );
            printLine();
        }
    }

    /**
     * Runs the creation with the command filled by processArguments; problems are reported through
     * callback rather than by return value.
     */
    @Override
    protected void doRun() throws CoreException {
        ProjectCreator.INSTANCE.createCCSProject( cmd, callback );
    }

    /**
     * Identifies this headless application; the value equals the public APP_ID constant.
     */
    @Override
    protected String getAppId() {
        return APP_ID;
    }

    /**
     * A single usage line; the detailed per-argument text comes from getArgListing.
     */
    @Override
    protected String[] getArgUsage() {
        return new String[] { ARG_USAGE };
    }

    /**
     * Returns the shared static array itself, so callers see the same listing each time.
     */
    @Override
    protected String[] getArgListing() {
        return ARG_LISTING;
    }

    /**
     * Tells the argument parser how many values follow an argument. Arguments known here take
     * priority; next, the first participant in the set's iteration order that returns a positive
     * count wins; otherwise the base class decides.
     */
    @Override
    protected int getNumRequiredParameters( String arg ) {
        if ( ARG__SET_COMPILER_OPTIONS.equals( arg ) ||
             ARG__SET_LINKER_OPTIONS.equals( arg ) ) {
            return 1;
        }
        // Two values follow this argument: the option ID and its value.
        if ( ARG__SET_BUILD_OPTION.equals( arg ) ) {
            return 2;
        }
        if ( ARG__BUILD_COMMAND_FLAGS.equals( arg ) ) {
            return 1;
        }
        
        // Ask participants.
        int value;
        
        // A participant returning zero or less means it does not handle the argument, so the
        // search moves on to the next participant.
        for ( AHeadlessProjectCreationParticipant participant : participants ) {
            if ( ( value = participant.getNumRequiredParameters( arg ) ) > 0 )
                return value;
        }
        
        return super.getNumRequiredParameters( arg );
    }

    /**
     * Chains the argument through every participant in turn, each receiving the previous
     * participant's output. If one maps X to Y and the next maps Y to Z, the result is Z. With no
     * participants the argument is returned unchanged.
     */
    @Override
    protected String mapLegacyArgument(String arg) {
        // Pass to our participants
        for ( AHeadlessProjectCreationParticipant participant : participants )
            arg = participant.mapLegacyArgument( arg );

        return arg;
    }

    /**
     * Fills cmd from the parsed arguments. It returns false when neither a name nor a spec file
     * was given, or when a participant rejects the arguments; otherwise it returns true.
     * Validation itself is left to validateArguments.
     */
    @Override
    protected boolean processArguments() {
        // Get core arguments first.
        String name = getStringArg( ARG__NAME ),
               deviceId = getStringArg( ARG__DEVICE ),
               projectSpec = getStringArg( ARG__PROJECT_SPEC );
        
        // At least one of name or spec is required; this mirrors the usage text "(spec | name
        // device)".
        if ( ( name == null ) &&
             ( projectSpec == null ) ) {
            return false;
        }
        // The device is resolved before the command is built, whichever form is used; a missing or
        // unknown id is left for cmd.validate and the callback's error id 1 to report.
        Device device = Device.getInstance( deviceId );
        // A spec file takes precedence over -ccs.name when both are given; the name is then
        // ignored here.
        if ( projectSpec != null ) {
            IPath projectSpecFilePath = Path.fromOSString( projectSpec );
            
            // A relative spec path is resolved against the JVM's working directory. For example,
            // "specs/p.xml" with user.dir "/work" becomes "/work/specs/p.xml". If user.dir is
            // unset, the path is left relative.
            if ( !projectSpecFilePath.isAbsolute() ) {
                String user_dir = System.getProperty( "user.dir" ); //$NON-NLS-1$
                if ( user_dir != null ) {
                    projectSpecFilePath = Path.fromOSString( user_dir ).append(
                            projectSpecFilePath );
                }
            }
            
            this.cmd = new ProjectCreator.CCSProjectCreationCommand( projectSpecFilePath.toFile(), device );
        }
        else {
            this.cmd = new ProjectCreator.CCSProjectCreationCommand( name, device );
        }
        
        // Get the rest of arguments.
        cmd.location = getPathArg( ARG__LOCATION, false );
        // A missing -ccs.outputType yields a null output type, which lets the deprecated -ccs.kind
        // mapping further down take effect.
        cmd.outputType = OutputTypeReference.fromString( getStringArg( ARG__OUTPUT_TYPE ) );
        cmd.endianness = ICommonTypes.Endianness.fromString(getStringArg( ARG__ENDIANNESS ));
        cmd.toolVersion = Version.parse( getStringArg( ARG__TOOL_VERSION ) );

        cmd.outputFormat = ICommonTypes.OutputFormat.fromString( getStringArg( ARG__OUTPUT_FORMAT ) );
        // Multi-valued arguments become sets, so a configuration or reference listed twice is kept
        // once.
        cmd.configurationNames = getSetArg( ARG__CONFIGURATIONS );
        cmd.defaultConfigurationName = getStringArg( ARG__DEFAULT_CONFIGURATION );
        cmd.referencedProjectNames = getSetArg( ARG__REFERENCES );
        cmd.artifactName = getStringArg( ARG__ARTIFACT_NAME );
        cmd.artifactExtension = getStringArg( ARG__ARTIFACT_EXTENSION );
        
        cmd.autoGenerateMakefiles = getBooleanArg( ARG__AUTO_GENERATE_MAKEFILES, true );
        cmd.buildLocation = getPathArg( ARG__BUILD_LOCATION, true );
        cmd.buildCommand = getStringArg( ARG__BUILD_COMMAND );
        cmd.buildCommandFlags = getSetArg( ARG__BUILD_COMMAND_FLAGS );
        cmd.buildTarget = getStringArg( ARG__BUILD_TARGET );
        cmd.cleanTarget = getStringArg( ARG__CLEAN_TARGET );
        
        // The template ID is checked later by the creator; an unknown one is reported through
        // callback error id 4, which lists the available templates.
        cmd.templateId = getStringArg( ARG__TEMPLATE );
        cmd.ignoreDefaultDeviceSettings = getFlagArg( ARG__IGNORE_DEFAULT_DEVICE_SETTINGS );

        // The -ccs.cmd file is recorded with the COPY action and the -ccs.rts file with the LINK
        // action.
        cmd.setLinkerCommandFile(  getFileDataArg( ARG__CMD, IProjectTemplate.FileData.Action.COPY  ) );
        cmd.setRuntimeSupportLibrary(  getFileDataArg( ARG__RTS, IProjectTemplate.FileData.Action.LINK  ) );

        // Process path variable arguments.
        processPathVariableArgument(
            getAnnotatedListArg( ARG__DEFINE_PATH_VARIABLE ),
            new IPathVariableArgumentProcessor() {
                // Each -ccs.definePathVariable occurrence arrives here already split into name,
                // value and whether its scope is the project.
                @Override
                public void process( String name, String value, boolean isProjectScope ) {
                    cmd.definePathVariable( name, value, isProjectScope );
                }
            } );

        // Process build variable arguments.
        processBuildVariableArgument(
                getAnnotatedListArg( ARG__DEFINE_BUILD_VARIABLE ),
            new IBuildVariableArgumentProcessor() {
                // Each -ccs.defineBuildVariable occurrence arrives with its type, context scope
                // and the configurations it applies to.
                @Override
                public void process(
                        String name, String value, 
                        int type, int contextType, Set<String> applicableConfigurations ) {
                    cmd.defineBuildVariable(
                        name, value, type, contextType, applicableConfigurations );
                }
            } );
        
        // Process copyFile arguments.
        processFileArgument(
            getAnnotatedListArg( ARG__COPY_FILE ),
            new IFileArgumentProcessor() {
                // Copied files ignore createVirtualFolders; only linked files can use the @virtual
                // annotation.
                @Override
                public void process(
                        URI location, IPath targetDirectory, boolean createVirtualFolders,
                        Set<String> applicableConfigurations ) {
                    cmd.copyFile( location, targetDirectory, applicableConfigurations );
                }
            } );
        
        // Process linkFile arguments.
        processFileArgument(
            getAnnotatedListArg( ARG__LINK_FILE ),
            new IFileArgumentProcessor() {
                // Linked files pass createVirtualFolders through, so @virtual affects only this
                // argument.
                @Override
                public void process(
                        URI location, IPath targetDirectory, boolean createVirtualFolders,
                        Set<String> applicableConfigurations ) {
                    cmd.linkFile( location, targetDirectory, createVirtualFolders,
                        applicableConfigurations );
                }
            } );
        
        // Process setCompilerOptions arguments.
        processLineArgument(
            getAnnotatedListArg( ARG__SET_COMPILER_OPTIONS ),
            new ILineArgumentProcessor() {
                // Compiler and linker options use every annotation: @prepend, @files, @folders and
                // @configurations.
                @Override
                public void process(
                        String line, boolean prepend, 
                        Set<IPath> inputFiles, Set<IPath> inputDirectories,
                        Set<String> applicableConfigurations ) {
                    cmd.setCompilerBuildOptions(
                        line, prepend, inputFiles, inputDirectories, applicableConfigurations );
                }
            } );

        // Process setLinkerOptions arguments.
        processLineArgument(
            getAnnotatedListArg( ARG__SET_LINKER_OPTIONS ),
            new ILineArgumentProcessor() {
                // Same shape as the compiler case, but the line goes to the linker options.
                @Override
                public void process(
                        String line, boolean prepend, 
                        Set<IPath> inputFiles, Set<IPath> inputDirectories,
                        Set<String> applicableConfigurations ) {
                    cmd.setLinkerBuildOptions(
                        line, prepend, inputFiles, inputDirectories, applicableConfigurations );
                }
            } );

        // Process setPreBuildStep arguments.
        processLineArgument(
            getAnnotatedListArg( ARG__SET_PRE_BUILD_STEP ),
            new ILineArgumentProcessor() {
                // Build steps use only the command line and @configurations; prepend, files and
                // folders are ignored.
                @Override
                public void process(
                        String line, boolean prepend, 
                        Set<IPath> inputFiles, Set<IPath> inputDirectories,
                        Set<String> applicableConfigurations ) {
                    cmd.setPreBuildStep( line, applicableConfigurations );
                }
            } );

        // Process setPostBuildStep arguments.
        processLineArgument(
            getAnnotatedListArg( ARG__SET_POST_BUILD_STEP ),
            new ILineArgumentProcessor() {
                // Same as the pre-build step, but the command is set as the post-build step.
                @Override
                public void process(
                        String line, boolean prepend, 
                        Set<IPath> inputFiles, Set<IPath> inputDirectories,
                        Set<String> applicableConfigurations ) {
                    cmd.setPostBuildStep( line, applicableConfigurations );
                }
            } );

        // When set, validateArguments prints the options and returns false instead of letting
        // creation proceed.
        this.doListBuildOptions = getFlagArg( ARG__LIST_BUILD_OPTIONS );
        // Stays null when -ccs.overwrite is absent. validateArguments compares with the constant
        // first, so a null mode matches neither value and existing files cause an error.
        this.overwrite = getStringArg( ARG__OVERWRITE );
        
        // Map deprecated -ccs.kind to the proper -ccs.outputType.
        if ( ( cmd.outputType == null ) &&
             ( getStringArg( ARG__KIND) != null ) ) {
            // Only a kind ending in "ProjectKind_StaticLibrary" maps to a static library, for
            // example "com.x.ProjectKind_StaticLibrary"; every other non-null kind maps to an
            // executable.
            if ( getStringArg( ARG__KIND ).endsWith( "ProjectKind_StaticLibrary" ) ) //$NON-NLS-1$
                cmd.outputType = OutputType.STATIC_LIBRARY.createReference();
            else
                cmd.outputType = OutputType.EXECUTABLE.createReference();
        }
        
        // Deprecated arguments.
        processBuildVariableArgument(
            getAnnotatedListArg( ARG__DEFINE_MACRO ),
            new IBuildVariableArgumentProcessor() {
                // The deprecated macro argument is parsed like a build variable but recorded
                // through cmd.defineBuildMacro.
                @Override
                public void process(
                        String name, String value, 
                        int type, int contextType, Set<String> applicableConfigurations ) {
                    cmd.defineBuildMacro(
                        name, value, type, contextType, applicableConfigurations );
                }
            } );

        // Each -ccs.setBuildOption occurrence supplies an option ID as key, a value, the @prepend
        // flag and its configurations.
        processKeyValueArgument(
            getAnnotatedListArg( ARG__SET_BUILD_OPTION ),
            new IKeyValueArgumentProcessor() {
                @Override
                public void process(
                        String key, String value, 
                        boolean prepend, Set<String> applicableConfigurations ) {
                    cmd.setBuildOption( key, value, prepend, applicableConfigurations );
                }
            } );

        // Read last, after all the other arguments; validateArguments checks it only when
        // -ccs.listBuildOptions is not set.
        this.doListBuildOptionIDs = getFlagArg( ARG__LIST_BUILD_OPTION_IDS );
        
        // Update the collection of participants.
        this.participants =
            CommonProjectCorePlugin.getDefault().createHeadlessProjectCreationParticipants();

        // Pass to our participants
        for ( AHeadlessProjectCreationParticipant participant : participants )
            if ( !participant.processArguments( getArgs(), cmd, callback ) )
                return false;
        
        return true;
    }

    /**
     * Runs cmd.validate first. For a project spec it stops there and returns true, so the
     * existence checks, participant validation and option listing apply only to projects named
     * with -ccs.name. A true result lets creation proceed.
     */
    @Override
    protected boolean validateArguments() throws CoreException {
        // Delegate to the command.
        if ( !cmd.validate( callback ) )
            return false;
        
        // In spec mode the project names come from the file, so no single name can be checked
        // against the workspace here.
        if ( getStringArg( ARG__PROJECT_SPEC ) != null )
            return true;
        
        IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
        
        // findMember looks up the name relative to the workspace root, so a top-level resource
        // with the same name counts as existing.
        IResource resource = wsRoot.findMember( cmd.name );
        
        if ( resource != null ) {
            // Only "full" gets past an existing resource: it is deleted together with its contents
            // on disk. Any other mode, including "keep", reports the name as taken.
            if ( OVERWRITE__FULL.equals( overwrite ) ) {
                resource.delete( IResource.ALWAYS_DELETE_PROJECT_CONTENT, null );
            }
            else {
                printError( NLS.bind( ProjectAppsMessages.msg_resourceExists, cmd.name ) );
                return false;
            }
        }

        // An explicit -ccs.location names the project directory; otherwise it is the workspace
        // location plus the project name. For example, a workspace at "/ws" and name "blinky" give
        // "/ws/blinky".
        File projectFileDir = null;
        if ( cmd.location != null ) {
            projectFileDir = cmd.location.toFile();
        }
        else {
            projectFileDir = wsRoot.getLocation().append( cmd.name ).toFile();
        }

        // An existing directory is deleted under "full", kept and reused under "keep", and
        // reported as an error for any other mode or none.
        if (( projectFileDir != null ) && projectFileDir.exists() ) {
            if ( OVERWRITE__FULL.equals( overwrite ) ) {
                delete( projectFileDir );
            }
            else if ( !OVERWRITE__KEEP.equals( overwrite ) ) {
                printError( NLS.bind(
                        ProjectAppsMessages.msg_fileExists, cmd.name, projectFileDir ) );
                return false;
            }
        }

        // Pass to our participants
        for ( AHeadlessProjectCreationParticipant participant : participants )
            if ( !participant.validateArguments( getArgs(), cmd, callback ) )
                return false;
    
        // Read only after cmd.validate has passed; both listing branches below use the device's
        // ISA family to compose tool IDs.
        ISAFamily deviceIsaFamily = cmd.device.getISAFamily();
        
        
        // Option listing takes precedence over ID listing when both flags are given. Either way
        // the method returns false afterwards, so no project is created.
        if ( doListBuildOptions ) {
            printNote( ProjectAppsMessages.create_msg_listBuildOptions_start );

            // LinkedHashSet keeps the tools in insertion order and drops duplicates, so a
            // participant that returns an already listed tool does not cause a second listing.
            Set<ITool> tools = new LinkedHashSet<ITool>();
            // Tools can vary wrt the ToolChain, and in the case of TI tools it can also vary wrt the individual tool version.
            ICommonTypes.ToolChain toolChain = cmd.toolVersion.toolChain;
            // Under ToolChain.TI, tool IDs combine the ISA family ID, a build definition version
            // looked up from the requested tool version, and a role name. Other toolchains key
            // tools by the toolchain name alone and also include an assembler.
            if (toolChain == ICommonTypes.ToolChain.TI) {
                Version buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(deviceIsaFamily, cmd.toolVersion);
                tools.addAll(new LinkedHashSet<ITool>(Arrays.asList(
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(deviceIsaFamily.getId(), buildDefinitionVersion, "compilerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(deviceIsaFamily.getId(), buildDefinitionVersion, "linkerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(deviceIsaFamily.getId(), buildDefinitionVersion, "archiverID")) //$NON-NLS-1$
                        )));
            }
            else {
                String toolChainName = toolChain.name();
                tools.addAll(new LinkedHashSet<ITool>(Arrays.asList(
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "compilerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "assemblerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "linkerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "archiverID")) //$NON-NLS-1$
                        )));
            }
            
            // Participants can add their own tools; a null set means the participant adds nothing.
            for (AHeadlessProjectCreationParticipant p : participants) {
                Set<ITool> pTools = p.getApplicableTools();
                if (pTools != null) {
                    tools.addAll(pTools);
                }
            }
            
            for ( ITool tool : tools ) {
                // A tool ID can resolve to no tool, for example an archiver missing for some build
                // definition version; such entries are skipped rather than printed.
                if ( tool == null )
                    continue;
                
                printLine( "\t" + NLS.bind(
                    ProjectAppsMessages.lbl_tool, tool.getName() ) );
                
                for ( IOption option : tool.getOptions() ) {
                    IOptionApplicability applicabilityCalculator =
                        option.getApplicabilityCalculator();
                    
                    // Options that the applicability calculator hides for the tool's configuration
                    // are left out; options without a calculator are always listed.
                    if ( applicabilityCalculator != null &&
                         !applicabilityCalculator.isOptionVisible(
                                 CTIProjectCoreUtils.getConfiguration( tool ), tool, option ) ) {
                        continue;
                    }
    
                    // Options that are neither boolean nor enumerated keep the string label.
                    String typeString = ProjectAppsMessages.tok_string;
    
                    try {
                        switch ( option.getValueType() ) {
                            case IOption.BOOLEAN:
                                typeString = ProjectAppsMessages.tok_bool;
                                break;
        
                            case IOption.ENUMERATED:
                                typeString = ProjectAppsMessages.tok_enum;
                                break;
                        }
        
                        // Enumerated options print a heading with the option name, then one line
                        // per value that has a non-empty command, shown as "command [literal]".
                        // Values without a command are skipped.
                        if ( option.getValueType() == IOption.ENUMERATED ) {
                            printLine( TAB(2) + MessageFormat.format( "{0} : [{1}]", //$NON-NLS-1$
                                typeString, option.getName() ) );
                            for ( String enumLiteral : option.getApplicableValues() ) {
                                String opt = option.getEnumCommand( 
                                    option.getEnumeratedId( enumLiteral ) );
                                if ( opt.length() != 0 ) {
                                    printLine( TAB(2) + MessageFormat.format(
                                        "         {0} [{1}]", opt, enumLiteral ) ); //$NON-NLS-1$
                                }
                            }
        
                            printLine();
                        }
                        else {
                            // Non-enumerated options print as "type : command [name]", giving the
                            // switch to use with -ccs.setCompilerOptions or -ccs.setLinkerOptions.
                            printLine( TAB(2) + MessageFormat.format( "{0} : {1} [{2}]", //$NON-NLS-1$
                                    typeString, option.getCommand(), option.getName() ) );
                        }
                    } catch ( BuildException e ) {
                    }
                }
                
                // Blank line separating one tool's options from the next tool.
                printLine();
                
            }
            
            // Returns the same false used for failed validation, so the listing is the whole run.
            return false;
        }
        else if ( doListBuildOptionIDs ) {
            // Collects tools exactly as the option listing does: the toolchain tools in order,
            // then participants' tools, with duplicates dropped.
            printNote( ProjectAppsMessages.create_msg_listBuildOptionIDs_start );

            Set<ITool> tools = new LinkedHashSet<ITool>();
            // Tools can vary wrt the ToolChain, and in the case of TI tools it can also vary wrt the individual tool version.
            ICommonTypes.ToolChain toolChain = cmd.toolVersion.toolChain;
            // Same ToolChain.TI versus other toolchain split as in the option listing above.
            if (toolChain == ICommonTypes.ToolChain.TI) {
                Version buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(deviceIsaFamily, cmd.toolVersion);
                tools.addAll(new LinkedHashSet<ITool>(Arrays.asList(
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(deviceIsaFamily.getId(), buildDefinitionVersion, "compilerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(deviceIsaFamily.getId(), buildDefinitionVersion, "linkerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(deviceIsaFamily.getId(), buildDefinitionVersion, "archiverID")) //$NON-NLS-1$
                        )));
            }
            else {
                String toolChainName = toolChain.name();
                tools.addAll(new LinkedHashSet<ITool>(Arrays.asList(
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "compilerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "assemblerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "linkerID")), //$NON-NLS-1$
                        ManagedBuildManager.getExtensionTool(ProjectCoreUtils.composeToolId(toolChainName, "archiverID")) //$NON-NLS-1$
                        )));
            }
            
            // Participant tools are appended after the built-in ones, as in the option listing.
            for (AHeadlessProjectCreationParticipant p : participants) {
                Set<ITool> pTools = p.getApplicableTools();
                if (pTools != null) {
                    tools.addAll(pTools);
                }
            }
            
            for ( ITool tool : tools ) {
                // Tool IDs that resolve to nothing are skipped here too.
                if ( tool == null )
                    continue;
                
                printLine( "\t" + NLS.bind(
                    ProjectAppsMessages.lbl_tool, tool.getName() ) );
                
                for ( IOption option : tool.getOptions() ) {
                    IOptionApplicability applicabilityCalculator =
                        option.getApplicabilityCalculator();
                    
                    // Hidden options are skipped by the same visibility test as in the option
                    // listing.
                    if ( applicabilityCalculator != null &&
                         !applicabilityCalculator.isOptionVisible(
                                 CTIProjectCoreUtils.getConfiguration( tool ), tool, option ) ) {
                        continue;
                    }
    
                    // Options start with the string label and switch to bool or enum below.
                    String typeString = ProjectAppsMessages.tok_string;
    
                    try {
                        switch ( option.getValueType() ) {
                            case IOption.BOOLEAN:
                                typeString = ProjectAppsMessages.tok_bool;
                                break;
        
                            case IOption.ENUMERATED:
                                typeString = ProjectAppsMessages.tok_enum;
                                break;
                        }
        
                        // Unlike the option listing, every option gets a line with its ID, which
                        // is the key -ccs.setBuildOption expects.
                        printLine( TAB(2) + MessageFormat.format(
                                "{0} : {1} [{2}]", typeString, option.getId(), option.getName() ) ); //$NON-NLS-1$

                        // For enumerated options, each value with a non-empty command is printed
                        // by its enumerated ID and literal, not by the command.
                        if ( option.getValueType() == IOption.ENUMERATED ) {
                            for ( String enumLiteral : option.getApplicableValues() ) {
                                String opt = option.getEnumCommand( 
                                    option.getEnumeratedId( enumLiteral ) );
                                if ( opt.length() != 0 ) {
                                    printLine( TAB(2) + MessageFormat.format(
                                        "         {0} [{1}]", option.getEnumeratedId( enumLiteral ), enumLiteral ) ); //$NON-NLS-1$
                                }
                            }
        
                            // Blank line after each enumerated option's values.
                            printLine();
                        }
                    } catch ( BuildException e ) {
                    }
                }
                
                // Blank line separating tools.
                printLine();
                
            }
            
            // Listing IDs also returns false, so no project is created.
            return false;
        }
        
        // Reached only for a name-based project that passed every check and asked for no listing.
        return true;
    }

    /**
     * Appends each participant's help after the base help, using the participant set current when
     * help is printed.
     */
    @Override
    protected void printHelp() {
        super.printHelp();
        
        for ( AHeadlessProjectCreationParticipant participant : participants )
            participant.printHelp();
    }
}
