/*
 * Declares how callers query one tool chain's settings: the device it targets, its endianness,
 * codegen tool version, output type and format, and the CDT tools and options it uses. Tools are
 * fetched by type or role, then passed back to the option getters to find a specific option such
 * as an include path.
 */
package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public interface IToolChainPropertyProvider {

	/**
	 * Key naming the codegen tool; the version and location keys below share its prefix.
	 */
	public static final String PROP__CODEGEN_TOOL = "codegentool"; //$NON-NLS-1$

	public static final String PROP__CODEGEN_TOOL_VERSION = "codegentool.version"; //$NON-NLS-1$

	/**
	 * The location of the codegen tool of a tool chain.
	 */
	public static final String PROP__CODEGEN_TOOL_LOCATION = "codegentool.location"; //$NON-NLS-1$

	/**
	 * The default run-time support library (RTS lib) of a tool chain.
	 */
	public static final String PROP__DEFAULT_RTS_LIB = "default.rts.lib"; //$NON-NLS-1$

	public AConfigurationSettings getConfigurationSettings();

	/**
	 * Returns an untyped value, so callers must cast it to the type they expect for the given id.
	 */
	public Object getProperty(String id);

	public boolean isRealDevice();

	public ICommonTypes.DeviceFamily getDeviceFamily();

	public ICommonTypes.DeviceVariant getDeviceVariant();

	public String getDeviceId();

	public String getDevicePartNumber();

	public ICommonTypes.Endianness getEndianness();

	public Version getToolVersion();

	public ICommonTypes.ToolChain getToolChain();

	public OutputTypeReference getOutputType();

	public ICommonTypes.OutputFormat getOutputFormat();

	public Set<String> getSupportedToolTypes();

	public ITool[] getToolsByType(String type);

	public ITool[] getCompilerTools();

	public ITool getLinkerTool();

	public ITool getArchiverTool();

	public IOption getCompilerIncludePathOption(ITool tool);

	public IOption getCompilerOptionsFileOption(ITool tool);

	public IOption getLinkerSearchPathOption(ITool tool);

	public IOption getLinkerLibraryOption(ITool tool);

}
