/*
 * Prints reports on the installed product, the workspace preferences, the target devices, one
 * device's details and the workspace projects, with each report chosen by a command-line flag.
 * processArguments reads every flag and value into the instance fields, and doRun relies on those
 * fields to emit the chosen sections in a fixed order, each opened by the major separator. The
 * device listing first builds each group's text in a StringWriter, so a family or target whose
 * devices are all filtered out is left out entirely. The project report walks each open project's
 * configurations, tools, build variables and buildable files. Small static helpers format lists,
 * build steps, variable types and path conversions for these reports.
 */
package com.ti.ccstudio.apps.internal.util;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.buildDefinitions.GNU.tools.GNUToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.ACPUProperties;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISA;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Headless application that reports information about the product, the
 * workspace preferences, the target devices and the projects.
 */
public class Inspect extends BaseHeadlessApp
{
//--------------------------------------------------------------------------------------------------
// Constants
//--------------------------------------------------------------------------------------------------

    /** Application ID */
    public static final String APP_ID = "com.ti.ccstudio.apps.inspect";

    //------------------------------------------
    // Argument Names
    //------------------------------------------
    private static final String ARG__PRODUCT                        = "-ccs.product";
    /**
     * Each top-level flag selects one report section; several can be given together, and doRun
     * prints them in its own fixed order, not in command-line order.
     */
    private static final String ARG__PREFERENCES                    = "-ccs.preferences";
    private static final String ARG__DEVICES                        = "-ccs.devices";
    /**
     * The ARG__DEVICES__ sub-options only shape the device listing; on their own they do not
     * select any section, so processArguments still returns false when they are the only options
     * given.
     */
    private static final String ARG__DEVICES__GROUP_BY__FAMILY      = "-ccs.devices:groupBy:family";
    private static final String ARG__DEVICES__FILTER_BY__FAMILY     = "-ccs.devices:filterBy:family";
    private static final String ARG__DEVICES__FILTER_BY__VARIANT    = "-ccs.devices:filterBy:variant";
    /**
     * The id filter value is used as a regular expression and must match the whole device ID
     * through String.matches, so "ABC.*" keeps "ABC123" but drops "XABC123".
     */
    private static final String ARG__DEVICES__FILTER_BY__ID         = "-ccs.devices:filterBy:id";
    private static final String ARG__DEVICES__SHOW_BASIC_DETAILS    = "-ccs.devices:showBasicDetails";
    /**
     * The same argument both turns on the device-details section and carries the device ID, read
     * once as a flag and once as a string value.
     */
    private static final String ARG__DEVICE_DETAILS                 = "-ccs.deviceDetails";
    /**
     * The project option may carry zero or more names; with none, every open project in the
     * workspace is inspected.
     */
    private static final String ARG__PROJECTS                       = "-ccs.projects";
    private static final String ARG__PROJECTS__SHOW_BUILD_OPTIONS   = "-ccs.projects:showBuildOptions";
    
    //------------------------------------------
    // Argument Usage Strings
    //------------------------------------------
    private static final String[] ARG_USAGE = { 
    	MessageFormat.format("({0} | {1} |",
    			             ARG__PRODUCT, 
    			             ARG__PREFERENCES),
       	MessageFormat.format(" {0}", 
       			             ARG__DEVICES),
       	MessageFormat.format(" \t[{0}", 
       			             ARG__DEVICES__GROUP_BY__FAMILY),
       	MessageFormat.format(" \t {0} \"<arg>\"", 
       			             ARG__DEVICES__FILTER_BY__FAMILY),
       	MessageFormat.format(" \t {0} \"<arg>\"", 
       			             ARG__DEVICES__FILTER_BY__VARIANT),
       	MessageFormat.format(" \t {0} \"<arg>\"", 
       			             ARG__DEVICES__FILTER_BY__ID),
       	MessageFormat.format(" \t {0}] |", 
	                         ARG__DEVICES__SHOW_BASIC_DETAILS),
       	MessageFormat.format(" {0} \"<device-id>\" |", 
       			             ARG__DEVICE_DETAILS),
       	MessageFormat.format(" {0} [\"<name>\" ]+", 
       			             ARG__PROJECTS),
       	MessageFormat.format(" \t[{0}])", 
       			             ARG__PROJECTS__SHOW_BUILD_OPTIONS)
		};
    
    //------------------------------------------
    // Argument Listing Strings
    //------------------------------------------
    private static final String[] ARG_LISTING = {
    		ARG__PRODUCT, "\t" + UtilAppsMessages.arg_product,
    		                     "\t",
    		ARG__PREFERENCES, "\t" + UtilAppsMessages.arg_preferences,
                                 "\t",
    		ARG__DEVICES, "\t" + UtilAppsMessages.arg_devices,
    		                     "\t",
    		ARG__DEVICES__GROUP_BY__FAMILY, "\t" + UtilAppsMessages.arg_devicesGroupByFamily,
    		                                   "\t",
    		ARG__DEVICES__FILTER_BY__FAMILY + " \"<arg>\"", "\t" + UtilAppsMessages.arg_devicesFilterByFamily,
    		                                                         "\t" + NLS.bind(UtilAppsMessages.arg_validArguments, Arrays.asList(ICommonTypes.DeviceFamily.values())),
    		                                                         "\t",
    		ARG__DEVICES__FILTER_BY__VARIANT + " \"<arg>\"", "\t" + UtilAppsMessages.arg_devicesFilterByVariant,
    		                                                          "\t" + NLS.bind(UtilAppsMessages.arg_validArguments, Arrays.asList(ICommonTypes.DeviceVariant.values())),
    		                                                          "\t",
    		ARG__DEVICES__FILTER_BY__ID + " \"<arg>\"", "\t" + UtilAppsMessages.arg_devicesFilterByDeviceId,
    		                                            "\t",
    		ARG__DEVICES__SHOW_BASIC_DETAILS, "\t" + UtilAppsMessages.arg_devicesShowBasicDetails,
    		                                     "\t",
    		ARG__DEVICE_DETAILS + " \"<device-id>\"", "\t" + UtilAppsMessages.arg_deviceDetails,
    		                                            "\t",
    		ARG__PROJECTS + " [\"<name>\" ]+", "\t" + UtilAppsMessages.arg_projects,
    		                                      "\t",
    		ARG__PROJECTS__SHOW_BUILD_OPTIONS, "\t" + UtilAppsMessages.arg_projectsShowBuildOptions
		};
    
    //------------------------------------------
    // Various String Constants
    //------------------------------------------
    private static final String MAJOR_SEPARATOR = "<!-- ==================================================================================================== -->";
    /**
     * Both separators are XML comments, so they can sit between the XML-like device and compiler
     * elements without breaking them.
     */
    private static final String MINOR_SEPARATOR = "<!-- ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ -->";

//--------------------------------------------------------------------------------------------------
// Data
//--------------------------------------------------------------------------------------------------

    private boolean                     doInspectProduct;
    /**
     * All fields below are filled by processArguments from the parsed command line and are then
     * only read by the report methods.
     */
    private boolean                     doInspectPreferences;
    private boolean                     doInspectDevices;
    private boolean                     devicesGroupBy_family;
    /**
     * A null family, variant or id filter means that criterion is not applied;
     * generateDeviceContent checks each one for null before comparing.
     */
    private ICommonTypes.DeviceFamily   devicesFilterBy_family;
    private ICommonTypes.DeviceVariant  devicesFilterBy_variant;
    private String                      devicesFilterBy_id;
    private boolean                     devicesShowBasicDetails;
    private boolean                     doInspectDeviceDetails;
    private String                      deviceId;
    private boolean                     doInspectProjects;
    private Set<String>                 projectNames;
    /**
     * Read by listBuildSettings to decide whether per-category option values are added after each
     * tool's command, pattern and flags.
     */
    private boolean                     projectsShowBuildOptions;

//--------------------------------------------------------------------------------------------------
// Implementation
//--------------------------------------------------------------------------------------------------

    /**
     * @see BaseHeadlessApp#start()
     */
    @Override 
    protected void start()
    {
    	// Print line for separation
    	printLine();
    }
    
    /**
     * @see BaseHeadlessApp#doRun()
     */
    @Override 
    protected void doRun() throws CoreException
    {
    	// Inspect the product
    	if (doInspectProduct) 
    	{
    		// The product section lists, for every ISA family, each discovered code generation
    		// tool as "version [location]", or the none token when the family has no tools.
    		printLine(MAJOR_SEPARATOR);
    		printLine(NLS.bind(UtilAppsMessages.lbl_productLocation, PathManager.INSTANCE.getProductDir()));
    		printLine();
    		printLine(UtilAppsMessages.lbl_codeGenerationTools);
    		for (ISAFamily isaFamily : ISAFamily.getInstances()) 
    		{
    			printLine("\t" + isaFamily.getName() + ':');
    			Set<CodegenToolDescriptor> tools = CodegenToolDiscoveryManager.INSTANCE.getCodegenTools(isaFamily, false);
    			if (tools.isEmpty()) {
    				printLine(TAB(2) + UtilAppsMessages.tok_none);
    			} else {
    				for (CodegenToolDescriptor tool : tools) {
    					printLine(TAB(2) + MessageFormat.format("{0} [{1}]", tool.getVersion(), tool.getLocation()));
    				}
    			}
    		}
    		printLine();
    		printLine();
    	}
    	
	   // Inspect the workbench preferences
	   if (doInspectPreferences) 
	   {
		   printLine(MAJOR_SEPARATOR);
		   printLine(UtilAppsMessages.lbl_resourcePathVariables);
		   // Each path variable is shown with the path part of its URI value, wrapped in a Path so
		   // it prints in the platform path form.
		   IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		   String[] pathVariableNames = pathVariableManager.getPathVariableNames();
		   // This if has no braces, so the else below pairs with it and prints the none token only
		   // when no path variables are defined.
		   if (pathVariableNames.length != 0) 
			   for (String pathVariableName : pathVariableNames) 
			   {
				   printLine("\t" + MessageFormat.format("{0} = {1}", pathVariableName, new Path(pathVariableManager.getURIValue(pathVariableName).getPath()) ) );
			   }
		   else 
		   {
			   printLine("\t" + UtilAppsMessages.tok_none);
		   }
		   printLine();
		   // Global build variables come from a copy of the workspace variables and are printed
		   // sorted by name, one per tab-indented line.
		   printLine(UtilAppsMessages.lbl_globalBuildVariables + listBuildVariables(CCorePlugin.getUserVarSupplier().getWorkspaceVariablesCopy().getMacros(), "\t"));
		   printLine();
		   printLine();
	   }
    	
    	// Inspect the target devices
    	if ( doInspectDevices ) 
    	{
    		printLine(MAJOR_SEPARATOR);
    		printLine("<devices>");
    		// Grouping by family nests cores under isa-family elements; otherwise they are nested
    		// under target elements, and each core then carries its family as an attribute.
    		if (devicesGroupBy_family) {
    			listDevices();
    		} else {
    			listTargets();
    		}
    		printLine("</devices>");
    		printLine();
    	}
    	
    	// Inspect details about a specific target device
    	if (doInspectDeviceDetails) 
    	{
    		printLine(MAJOR_SEPARATOR);
    		// The opening device tag is printed before the lookup, so for an unknown ID the output
    		// has an unclosed element followed by the error.
    		printLine(MessageFormat.format("<device id=\"{0}\">", deviceId));
    		Device device = Device.getInstance(deviceId);
    		if (device == null) {
    			// MessageFormat treats single quotes as escapes, so the doubled quotes are needed
    			// to print literal quotes around the ID and the flag name.
    			printError(MessageFormat.format("Unknown device ID: ''{0}''! Use the ''{1}'' flag to see the list of supported devices.", deviceId, ARG__DEVICES));
    			// Returning here also skips the projects section, even when the project flag was
    			// given.
    			return;
    		}
    		listDeviceDetails(device);
    		printLine("</device>");
    		printLine();
    	}
    	
    	// Inspect the state stored in projects
    	if (doInspectProjects) 
    	{
    		printLine(MAJOR_SEPARATOR);
    		printLine("Inspecting projects...");
    		printLine();
    		// getProjectsToInspect has already dropped closed or unknown projects with a warning,
    		// so each one passed on here is open.
    		for (IProject project : getProjectsToInspect(projectNames)) {
    			inspectProject(project);
    		}
    		printLine();
    	}
    }
    
    /**
     * @see BaseHeadlessApp#end()
     */
    @Override
    protected void end()
    {
    	// Print a line for separation
    	printLine();
    }
    
    /**
     * @see BaseHeadlessApp#getAppId()
     */
    @Override
    protected String getAppId() {
        return APP_ID;
    }
    
    /**
     * @see BaseHeadlessApp#getArgUsage()
     */
    @Override 
    protected String[] getArgUsage() {
    	return ARG_USAGE;
    }
    
    /**
     * @see BaseHeadlessApp#getArgListing()
     */
    @Override
    protected String[] getArgListing() {
    	return ARG_LISTING;
    }
    
    /**
     * @see BaseHeadlessApp#processArguments()
     */
    @Override 
    protected boolean processArguments()
    {
    	// Extract the arguments
    	doInspectProduct         = getFlagArg(ARG__PRODUCT);
    	// The filter strings are turned into enum values here; the device filters then compare
    	// enum identity rather than text.
    	doInspectPreferences     = getFlagArg(ARG__PREFERENCES);
    	doInspectDevices         = getFlagArg(ARG__DEVICES);
    	devicesGroupBy_family    = getFlagArg(ARG__DEVICES__GROUP_BY__FAMILY);
    	devicesFilterBy_family   = ICommonTypes.DeviceFamily.fromString(getStringArg(ARG__DEVICES__FILTER_BY__FAMILY));
    	devicesFilterBy_variant  = ICommonTypes.DeviceVariant.fromString(getStringArg(ARG__DEVICES__FILTER_BY__VARIANT));
    	devicesFilterBy_id       = getStringArg(ARG__DEVICES__FILTER_BY__ID);
    	devicesShowBasicDetails  = getFlagArg(ARG__DEVICES__SHOW_BASIC_DETAILS);
    	doInspectDeviceDetails   = getFlagArg(ARG__DEVICE_DETAILS);
    	deviceId                 = getStringArg(ARG__DEVICE_DETAILS);
    	doInspectProjects        = getFlagArg(ARG__PROJECTS);
    	projectNames             = getSetArg(ARG__PROJECTS);
    	projectsShowBuildOptions = getFlagArg(ARG__PROJECTS__SHOW_BUILD_OPTIONS);    	
    	
    	// Make sure there is at least one option selected
    	if (!doInspectProduct && !doInspectPreferences && !doInspectDevices && !doInspectDeviceDetails && !doInspectProjects) 
    		return false;
    	
    	// Return
    	return true;
    }

    /**
     * For each ISA family, the family's filtered device elements go into one shared buffer; the
     * buffer is printed only if some device passed the filters, so a filter that matches nothing
     * prints nothing inside the devices element.
     */
    private void listDevices() 
    {
    	StringWriter sw = new StringWriter();
    	for (ISAFamily isaFamily : ISAFamily.getInstances()) 
    	{
    		generateFamilyContent(isaFamily, new PrintWriter(sw));    		
    	}
    	if (sw.getBuffer().length() != 0) {
    		System.out.print(sw.toString());
    	}
    }
    
    /**
     * Device lines are written to a private buffer first so the isa-family tags are written only
     * when at least one device passed the filters; for example, a family filter leaves every other
     * family empty and its tags are then omitted.
     */
    private void generateFamilyContent(ISAFamily family, PrintWriter w) 
    {
    	StringWriter sw = new StringWriter();
    	for (Device device : Device.getInstances(family)) 
    	{
    		generateDeviceContent(device, new PrintWriter(sw));    		
    	}
    	if (sw.getBuffer().length() != 0) 
    	{
    		w.println("\t" + MessageFormat.format("<isa-family name=\"{0}\">", family.getName()));
    		w.print(sw.toString());
    		w.println("\t</isa-family>");    		
    	}
    }    
    
    /**
     * Same pattern as listDevices, but devices are grouped by target, and a target with no
     * matching devices is left out by generateTargetContent.
     */
    private void listTargets() 
    {
    	StringWriter sw = new StringWriter();
    	for (Target target : Target.getInstances() )
    		generateTargetContent(target, new PrintWriter(sw));
    	if (sw.getBuffer().length() != 0) 
    		System.out.print(sw.toString());
    }
    
    /**
     * Buffers the target's filtered devices and writes the target element around them only if the
     * buffer is non-empty.
     */
    private void generateTargetContent(Target target, PrintWriter w) 
    {
    	StringWriter sw = new StringWriter();
    	for (Device device : target.getDevices()) 
    	{
    		generateDeviceContent(device, new PrintWriter(sw));    		
    	}
    	if (sw.getBuffer().length() != 0) 
    	{
    		// Only real targets print a file attribute, taken from the target ID; other targets
    		// show just their name.
    		if (target.isReal()) 
    			w.println("\t" + MessageFormat.format("<target name=\"{0}\" file=\"{1}\">", target.getName(), target.getId()));
    		else
    			w.println("\t" + MessageFormat.format("<target name=\"{0}\">", target.getName()));
    		w.print(sw.toString());
    		w.println("\t</target>");    		
    	}
    }
    
    /**
     * Applies the family, variant and id filters in turn, returning without writing anything as
     * soon as one fails, so an empty result is how callers detect a filtered-out device. The
     * element is written as one line such as core family="F" id="D" closed by "/>", or with basic
     * details as one attribute per line at a deeper indent.
     */
    private void generateDeviceContent(Device device, PrintWriter w) 
    {
    	// Filter by family
    	if (devicesFilterBy_family != null 
    		&& devicesFilterBy_family != device.getISAFamily().toCommonType()) 
    	{
    		return;
    	}
    	
    	// Filter by variant
    	if (devicesFilterBy_variant != null 
    		&& devicesFilterBy_variant != device.toCommonType()) 
    	{
    		return;    		
    	}
    	
    	// Filter by id
    	if (devicesFilterBy_id != null 
    		&& !device.getId().matches(devicesFilterBy_id)) 
    	{
    		return;
    	}
    	
    	// Create the content
    	String familyName = device.getISAFamily().getName();
    	// When grouped by family the family is already shown on the enclosing element, so the
    	// device name is shown instead of the family.
    	if (devicesGroupBy_family) 
    	{
    		w.print(TAB(2) + MessageFormat.format("<core name=\"{0}\" id=\"{1}\"", device.getName(), device.getId()));
    	} else {
    		w.print(TAB(2) + MessageFormat.format("<core family=\"{0}\" id=\"{1}\"", familyName, device.getId()));        		
    	}
    	if (devicesShowBasicDetails) 
    	{
    		// The line break after the id starts the one-attribute-per-line layout; the last
    		// attribute uses print, not println, so "/>" closes it on the same line.
    		w.println();
    		w.println(TAB(3) + MessageFormat.format("isa=\"{0}\"", device.getISA().getName()));
    		w.println(TAB(3) + MessageFormat.format("variant=\"{0}\"", device.toCommonType()));
    		
    		// The CPU ISA is only shown in development mode
    		if (Platform.inDevelopmentMode() && device.isReal())
    		{
    			// isReal() is checked first so the cast is applied only to real devices; a device
    			// with no CPU entry prints the placeholder instead of failing.
    			SystemSetupReader.Cpu cpu = ((RealDevice)device).getCpu();
    			w.println(TAB(3) + MessageFormat.format("cpuISA=\"{0}\"", cpu != null ? cpu.isa : "?????"));
    		}
    		
    		w.println(TAB(3) + MessageFormat.format("endianness=\"{0}\"", device.getDefaultEndianness()));
    		w.print(TAB(3) + MessageFormat.format("toolChain=\"{0}\"", device.getDefaultToolChain()));
    	}
    	w.println("/>");
    }
    
    /**
     * Prints the device's basic properties, then its connections if it is a real device, then one
     * compiler element for each discovered tool of its ISA family that supports the device, with
     * that tool's default build settings.
     */
    private void listDeviceDetails(Device device) 
    {
    	ISA isa = device.getISA();
    	ISAFamily isaFamily = device.getISAFamily();
    	printLine("\t" + MessageFormat.format("<name>{0}</name>", device.getName()));
    	printLine("\t" + MessageFormat.format("<isaFamily>{0}</isaFamily>", isaFamily.getName()));
    	printLine("\t" + MessageFormat.format("<isa>{0}</isa>", isa.getName()));
    	printLine("\t" + MessageFormat.format("<variant>{0}</variant>", device.toCommonType()));
    	printLine("\t" + MessageFormat.format("<endianness>{0}</endianness>", device.getDefaultEndianness()));
    	printLine("\t" + MessageFormat.format("<toolChain>{0}</toolChain>", device.getDefaultToolChain()));
    	if (device.isReal()) 
    	{
    		RealDevice realDevice = (RealDevice)device;
    		printLine("\t" + MessageFormat.format("< file>{0}< /file>", realDevice.getSetupItem().fileName));
    		printLine();
    		printLine("\t<connections>");
    		// Connections come from the ISA, based on the real device's setup item, so other
    		// devices print no connections element at all.
    		for (SystemSetupWriter.SetupItem connection : isa.getSupportedConnections(realDevice.getSetupItem())) 
    		{
    			printLine(TAB(2) + MessageFormat.format("<connection name=\"{0}\" type=\"{1}\" file=\"{2}\"/>", connection.name, connection.connectionType, connection.fileName));
    		}
    		printLine("\t</connections>");
    	}
    	printLine();
    	printLine("\t<supportingCompilers>");
    	for (CodegenToolDescriptor tool : CodegenToolDiscoveryManager.INSTANCE.getCodegenTools(isaFamily, false)) 
    	{
    		Version toolVersion = tool.getVersion();
    		ICommonTypes.ToolChain toolChain = toolVersion.toolChain;
    		// Tools that do not support this device are skipped, so supportingCompilers can end up
    		// empty even when tools are installed for the family.
    		if (!device.isSupportedBy(toolVersion)) continue;
    		printLine(TAB(2) + MessageFormat.format("<compiler name=\"{0}\" toolChain=\"{1}\" version=\"{2}\"", toolVersion.toDisplayString(true), toolVersion.toolChain, toolVersion.toDisplayString( false ) ) );
    		printLine(TAB(3) + MessageFormat.format("location=\"{0}\"", tool.getLocation()));
    		if (toolChain == ICommonTypes.ToolChain.TI) 
    		{
    			IPath binDir = new Path("bin");
    			// TI tool names come from the ISA family for this tool version and are shown
    			// relative to the tool's bin directory, not as absolute paths.
    			printLine(TAB(3) + MessageFormat.format("cl=\"{0}\" lnk=\"{1}\" ar=\"{2}\" hex=\"{3}\"", binDir.append(isaFamily.getBuildToolName("cl", toolVersion)), binDir.append(isaFamily.getBuildToolName("lnk", toolVersion)), binDir.append(isaFamily.getBuildToolName("ar",  toolVersion)), binDir.append(isaFamily.getBuildToolName("hex", toolVersion))));
    		} else if (toolChain == ICommonTypes.ToolChain.GNU) 
    		{
    			// The GNU branch casts the tool to GNUToolDescriptor and shows its command paths
    			// relative to the tool location through toRelative.
    			GNUToolDescriptor gnuTool = (GNUToolDescriptor)tool;
    			printLine(TAB(3) + MessageFormat.format("gcc=\"{0}\" as=\"{1}\" ld=\"{2}\" ar=\"{3}\"", toRelative(gnuTool.getGccCommand(), tool.getLocation()), toRelative(gnuTool.getAsCommand(), tool.getLocation()), toRelative(gnuTool.getLdCommand(), tool.getLocation()), toRelative(gnuTool.getArCommand(), tool.getLocation())));
    		}
    		// A partial attribute set holding only the tool version is the context for every
    		// default lookup below, so the defaults shown are per tool version, not per project.
    		ProjectAttributes context = ProjectAttributes.createPartial(null, toolVersion, null);
    		printLine(TAB(3) + MessageFormat.format("outputFormat=\"{0}\"", device.getDefaultOutputFormat(ProjectCoreUtils.supportsElf(device, toolVersion))));
    		printLine(TAB(3) + MessageFormat.format("compilerFlags_Debug=\"{0}\"", device.getDefaultCompilerBuildOptions(context, "Debug")));
    		printLine(TAB(3) + MessageFormat.format("compilerFlags_Release=\"{0}\"", device.getDefaultCompilerBuildOptions(context, "Release")));
    		printLine(TAB(3) + MessageFormat.format("linkerFlags_Debug=\"{0}\"", device.getDefaultLinkerBuildOptions(context, "Debug")));
    		printLine(TAB(3) + MessageFormat.format("linkerFlags_Release=\"{0}\"", device.getDefaultLinkerBuildOptions(context, "Release")));
    		printLine(TAB(3) + MessageFormat.format("includeLocation=\"{0}\"", device.getIncludeLocation(context)));
    		printLine(TAB(3) + MessageFormat.format("runtimeLibrary=\"{0}\"", device.getDefaultRuntimeSupportLibrary(context, ProjectCoreUtils.supportsAutoRts(isaFamily, toolVersion))));
    		// The default linker command file is resolved against the tool-specific linker command
    		// file location when it is relative; an absolute path is shown as it is.
    		printLine(TAB(3) + MessageFormat.format("linkerScript=\"{0}\"", toAbsolute(device.getDefaultLinkerCommandFile(context), device.getLinkerCommandFileLocation(context, tool))));
    		// Relative files-to-copy paths are resolved against the device include location, and
    		// the set of paths is printed in its default toString form.
    		printLine(TAB(3) + MessageFormat.format("filesToCopy=\"{0}\"/>", toAbsolutePaths(device.getFilesToCopyDirective(context), device.getIncludeLocation(context))));
    		printLine();
    	}
    	printLine("\t</supportingCompilers>");
    }
    
    /**
     * A LinkedHashSet keeps the projects in the order named or listed and drops repeats, so a name
     * given twice is inspected once. Each requested name that is missing, is not a project or is
     * closed gets a warning and is skipped; with no names, every open workspace project is taken
     * and each closed one is warned about.
     */
    private Set<IProject> getProjectsToInspect(Set<String> projectNames) 
    {
    	Set<IProject> projects = new LinkedHashSet<IProject>();
    	IWorkspace workspace = ResourcesPlugin.getWorkspace();
    	IWorkspaceRoot workspaceRoot = workspace.getRoot();
    	
    	// If specific project names are given, then attempt to inspect just those projects
    	if (projectNames != null && !projectNames.isEmpty()) 
    	{
    		for (String projectName : projectNames) 
    		{
    			IResource resource = workspaceRoot.findMember(projectName);
    			// A member that exists but is not a project counts as not found and gets the
    			// not-found warning.
    			if ( resource != null && resource instanceof IProject ) 
    			{
    				IProject project = (IProject)resource;
    				
    				// Warn if the project is closed, otherwise add it to the project set.
    				if ( !project.isOpen() )
    					printWarning(NLS.bind(UtilAppsMessages.msg_projectClosed, project.getName()));
    				else
    					projects.add(project);
    			} else {
    				printWarning(NLS.bind(UtilAppsMessages.msg_projectNotFound, projectName));
    			}
    		}
    		return projects;
    	}
    	
    	// Otherwise, if no specific projects are given, then inspect all projects available in the workspace
    	for (IProject project : workspaceRoot.getProjects() ) 
    	{
    		   // Warn if the project is closed, otherwise add it to the project set.
			if ( !project.isOpen() )
				printWarning(NLS.bind(UtilAppsMessages.msg_projectClosed, project.getName()));
			else 
				projects.add(project);
    	}
    	return projects;
    }
    
    /**
     * Refreshes the project, skips non-CCS projects without output, and reports an error and stops
     * if the build info is missing or the project does not finish loading. Then it prints project
     * references, then for each configuration its settings, references, build steps, build
     * variables and tool settings, and lastly the buildable files.
     */
    private void inspectProject(IProject project) throws CoreException
    {
		// Refresh the project 
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
    	if (!ProjectCoreUtils.isCCSProject(project)) 
    		return;

		// Get the build info for that project
		IManagedBuildInfo bi = ProjectCoreUtils.getBuildInfo(project);
		// A CCS project without managed build info cannot be read for configurations, so it is
		// reported as a bad project instead.
		if (bi == null)
		{
			printError(NLS.bind(ProjectCoreMessages.projectBuilder_msg_badProject, project.getName()));
			return;
		}

		// Make sure the project is loaded
		if (!ProjectStateMonitor.INSTANCE.ensureIsLoaded(project, (30 * 10000))) 
		{
			printError(NLS.bind(ProjectCoreMessages.projectBuilder_msg_badProject, project.getName()));
			return;
		}
    	
		// Inspect the CCS project
    	printLine(MINOR_SEPARATOR);
    	printLine(NLS.bind(UtilAppsMessages.lbl_project, project.getName(), project.getLocation()));
    	printLine("\t" + NLS.bind(UtilAppsMessages.lbl_references, listProjectReferences(project)));
    	printLine("\t" + UtilAppsMessages.lbl_settings);
    	// A fresh settings object is built for each configuration, so the values printed for one
    	// configuration never come from another.
    	for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project).getConfigurations()) 
    	{
    		CCSConfigurationSettings settings = new CCSConfigurationSettings(configuration);
    		// Device lookup can return null for an unknown ID (see doRun); here the device details
    		// are then shown as unresolved.
    		Device device = Device.getInstance(settings.getDeviceId());
    		printLine(TAB(2) + NLS.bind(UtilAppsMessages.lbl_configuration, configuration.getName()));
    		// The build artifact is shown as name plus '.' plus extension, so an empty extension
    		// still prints a trailing dot.
    		printLine(TAB(3) + UtilAppsMessages.tok_buildArtifact + configuration.getArtifactName() + '.' + configuration.getArtifactExtension());
    		printLine(TAB(3) + UtilAppsMessages.tok_outputType + settings.getOutputType());
    		printLine(TAB(3) + UtilAppsMessages.tok_device + settings.getDeviceId() + MessageFormat.format(" [{0}]", device != null ? device.getName() : UtilAppsMessages.tok_unresolved));
    		printLine(TAB(3) + UtilAppsMessages.tok_variant + (device != null ? device.toCommonType() + MessageFormat.format(" [{0}]", device.getISAFamily()) : UtilAppsMessages.tok_unresolved));
    		printLine(TAB(3) + UtilAppsMessages.tok_endianness + settings.getEndianness());
    		printLine(TAB(3) + UtilAppsMessages.tok_toolVersion + settings.getCodegenToolVersion().toDisplayString(true));
    		printLine(TAB(3) + UtilAppsMessages.tok_outputFormat + settings.getOutputFormat());
    		printLine(TAB(3) + UtilAppsMessages.tok_cmdFile + settings.getLinkerCommandFile());
    		printLine(TAB(3) + UtilAppsMessages.tok_rtsLibrary + settings.getRuntimeSupportLibrary());
    		printLine(TAB(3) + UtilAppsMessages.tok_references + listConfigurationReferences(configuration));
    		printLine(TAB(3) + UtilAppsMessages.tok_preBuildStep + listBuildStep(configuration, true));
    		printLine(TAB(3) + UtilAppsMessages.tok_postBuildStep + listBuildStep(configuration, false));
    		// Build variables here come from the configuration's description and are sorted and
    		// indented one level deeper than the configuration's other fields.
    		printLine(TAB(3) + UtilAppsMessages.tok_buildVariables + listBuildVariables(CCorePlugin.getUserVarSupplier().getMacros(ManagedBuildManager.getDescriptionForConfiguration(configuration)), TAB(4)));
    		printLine(TAB(3) + UtilAppsMessages.tok_buildSettings + listBuildSettings(configuration));
    		printLine();
    	}
    	printLine("\t" + UtilAppsMessages.lbl_resources);
    	// A one-element array is used because the anonymous visitor can only capture effectively
    	// final locals and must still record that a file was printed.
    	final boolean[] anyResourcesFound = new boolean[1];
		project.accept(new IResourceVisitor()
		{
			@Override
			public boolean visit(IResource resource) throws CoreException 
			{
				// Files return false because they have no children; a non-buildable file is
				// skipped without output.
				if (resource.getType() == IResource.FILE)
				{
					if (!CTIProjectCoreUtils.isBuildableFile((IFile)resource)) return false;
					String line = resource.getProjectRelativePath().toString();
					// Only linked resources, or those under a linked folder, get their file-system
					// location appended, or the unresolved token when the location is null.
					if (resource.isLinked(IResource.CHECK_ANCESTORS)) 
					{
						IPath location = resource.getLocation();
						line += MessageFormat.format(" [{0}]", (location != null ? location : UtilAppsMessages.tok_unresolved));
					}
					printLine(TAB(2) + line);
					anyResourcesFound[0] = true;
					return false;
				} 
				else {
					// For folders and the project itself, the return value decides whether the
					// visitor descends, so non-buildable folders hide everything beneath them.
					return CTIProjectCoreUtils.isBuildableResource(resource);
				}
			}
		});
		// With no buildable files printed, the none token stands in so the resources heading is
		// never left empty.
		if (!anyResourcesFound[0]) printLine(TAB(2) + UtilAppsMessages.tok_none);
    	printLine();
    }
    
    /**
     * Joins names with ", " and then trims the final separator; for example, references A and B
     * build "A, B, " and the two-character trim leaves "A, B". With no references the none token
     * is returned.
     */
    private static String listProjectReferences(IProject project) throws CoreException 
    {
    	StringBuilder sb = new StringBuilder();
    	for (IProject referencedProject : project.getReferencedProjects()) 
    	{
    		sb.append(referencedProject.getName() + ", ");
    	}
    	if (sb.length() > 0)
    		sb.setLength(sb.length() - 2);
    	else
    		sb.append(UtilAppsMessages.tok_none);
    	return sb.toString();
    }

    /**
     * Same join-and-trim approach as listProjectReferences, with each entry shown as the
     * referenced project's name, a colon and the configuration reference's toString form.
     */
    private static String listConfigurationReferences(IConfiguration configuration) 
    {
    	StringBuilder sb = new StringBuilder();
    	CCSConfigurationSettings settings = new CCSConfigurationSettings(configuration);
    	for (Map.Entry<IProject, AConfigurationSettings.ConfigurationReference> e : settings.getDependencies().entrySet()) 
    	{
    		sb.append(e.getKey().getName() + ':' + e.getValue().toString() + ", ");
    	}
    	if (sb.length() > 0)
    		sb.setLength(sb.length() - 2);
    	else
    		sb.append(UtilAppsMessages.tok_none);
    	return sb.toString();
    }
    
    /**
     * Each enabled tool adds its name, command, command-line pattern and flags on new
     * deeper-indented lines; a tool whose enable option is false is skipped entirely. If no tool
     * adds anything, the result is the none token.
     */
    private String listBuildSettings(IConfiguration configuration)
    {
    	StringBuilder sb = new StringBuilder();
    	for (ITool tool : configuration.getTools()) 
    	{
    		IOption optToolEnable = ProjectCoreUtils.getToolEnableOption(tool);
    		// A tool with no enable option counts as enabled; only an enable option whose value is
    		// false causes the skip.
    		if (optToolEnable != null && !((Boolean)optToolEnable.getValue()).booleanValue())
    			continue;
    		try {
        		sb.append("\n" + TAB(4) + MessageFormat.format("{0}:", tool.getName()));
        		sb.append("\n" + TAB(5) + UtilAppsMessages.tok_command + tool.getToolCommand());
        		sb.append("\n" + TAB(5) + UtilAppsMessages.tok_pattern + tool.getCommandLinePattern());
        		sb.append("\n" + TAB(5) + UtilAppsMessages.tok_flags + tool.getToolCommandFlagsString(null, null));
    			if (projectsShowBuildOptions) 
    			{
    				// A LinkedHashMap groups options by category name in first-seen order, so
    				// categories print in the order the tool lists its options.
    				Map<String,List<IOption>> optionMap = new LinkedHashMap<String,List<IOption>>();
    				for (IOption option : tool.getOptions()) 
					{
    					// Only options held directly by this tool are listed, which leaves out
    					// options whose holder is some other object.
    					if (option.getOptionHolder() == tool) 
    					{
    						List<IOption> optionList = optionMap.get(option.getCategory().getName());
    						if (optionList == null) 
    							optionMap.put(option.getCategory().getName(), optionList = new LinkedList<IOption>());
    						optionList.add(option);
    					}
					}
    				for (Map.Entry<String,List<IOption>> e : optionMap.entrySet()) 
					{
						String categoryName = e.getKey();
						List<IOption> optionList = e.getValue();
						sb.append("\n" + TAB(6) + categoryName);
						for (IOption option : optionList) 
						{
							sb.append("\n" + TAB(7) + option.getName() + " : ");
							// Enumerated options show the enum name of their stored value, string
							// lists show one entry per line, and any other type is appended
							// through its toString form.
							switch (option.getBasicValueType()) 
							{
								case IOption.ENUMERATED:
									sb.append(option.getEnumName((String)option.getValue()));
									break;	
									
								case IOption.STRING_LIST:
									for (String entry : ((List<String>)option.getValue())) 
									{
										sb.append("\n" + TAB(8) + entry);										
									}
									break;
									
								default:
									sb.append(option.getValue());									
							}
						}
					}    					
    			}
    		} 
    		catch (BuildException bx) 
    		{
    			// A BuildException in the middle of a tool leaves the text already appended for
    			// that tool and adds the exception message directly after it, with no line break.
    			sb.append(bx.getMessage());
    		}
    	}
    	if (sb.length() == 0) sb.append(UtilAppsMessages.tok_none);
    	return sb.toString();
    }
    
    private static String listBuildStep(IConfiguration configuration, boolean pre) 
    {
    	String step = pre ? configuration.getPrebuildStep() : configuration.getPostbuildStep();
    	if (step == null || step.length() == 0) step = UtilAppsMessages.tok_none;
    	return step;
    }
    
    /**
     * The array is copied into a list before sorting so the caller's array is not reordered, as
     * the Arrays.asList view alone would write through to it. Names are compared with
     * String.compareTo, so the order is case-sensitive and upper-case names sort before lower-case
     * ones.
     */
    private static String listBuildVariables(final ICdtVariable[] variables, String indent)
    {
    	List<ICdtVariable> sortedList = new LinkedList<ICdtVariable>(Arrays.asList(variables));
    	Collections.sort(sortedList, new Comparator<ICdtVariable>() 
    	{
			@Override
			public int compare(ICdtVariable o1, ICdtVariable o2) {
				return o1.getName().compareTo(o2.getName());
			}
    	});
    	StringBuilder sb = new StringBuilder();
    	for (ICdtVariable variable : sortedList) 
    	{
    		try 
    		{
        		// Each variable prints as type, name, " = " and its string value on a new indented
        		// line; a variable whose value cannot be read adds its exception message instead,
        		// with no line break or indent.
        		sb.append("\n" + indent + MessageFormat.format("{0} {1} = {2}", listVariableType(variable), variable.getName(), variable.getStringValue()));    			
    		} 
    		catch (CdtVariableException cvx) {
    			sb.append(cvx.getMessage());
    		}
    	}
    	if (sb.length() == 0) sb.append(UtilAppsMessages.tok_none);
    	return sb.toString();    	
    }
    
    /**
     * File-path and directory-path variables get their own type tokens; every other value type,
     * including string lists, is reported as a string.
     */
    private static String listVariableType(ICdtVariable var) 
    {
    	String type = "";
    	switch (var.getValueType()) 
    	{
    		case ICdtVariable.VALUE_PATH_FILE:
    			type = UtilAppsMessages.tok_fileType;
    			break;			
    		case ICdtVariable.VALUE_PATH_DIR:
    			type = UtilAppsMessages.tok_dirType;
    			break;
    		default:
    			type = UtilAppsMessages.tok_stringType;
    	}
    	return type;
    }

    /**
     * Null or already-relative paths are returned unchanged; an absolute path is made relative to
     * root, so "/opt/gcc/bin/gcc" with root "/opt/gcc" becomes "bin/gcc".
     */
    private static IPath toRelative(IPath path, IPath root) 
    {
    	if (path == null || !path.isAbsolute()) return path;
    	return path.makeRelativeTo(root);
    }
    
    /**
     * The mirror of toRelative: null or absolute paths are returned unchanged, and a relative path
     * is appended to root, which must be non-null in that case.
     */
    private static IPath toAbsolute(IPath path, IPath root) 
    {
    	if (path == null || path.isAbsolute()) return path;
    	return root.append(path);
    }
    
    /**
     * Resolves each directive's path through toAbsolute against the same root, keeping the
     * directive order and dropping paths that resolve to the same value.
     */
    private static Set<IPath> toAbsolutePaths(Set<ACPUProperties.FileToCopyDirective> filesToCopy, IPath root) 
    {
    	Set<IPath> absPaths = new LinkedHashSet<IPath>();
    	for (ACPUProperties.FileToCopyDirective ftc : filesToCopy) 
    	{
    		absPaths.add(toAbsolute(ftc.path, root));
    	}
    	return absPaths;
    }

} // END OF CLASS
