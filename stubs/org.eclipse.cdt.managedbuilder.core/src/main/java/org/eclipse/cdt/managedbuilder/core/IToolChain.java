// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IToolChain: a configuration's tool-chain: its tools and builder.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

public interface IToolChain extends IHoldsOptions {
	IConfiguration getParent();

	IFolderInfo getParentFolderInfo();

	IToolChain getSuperClass();

	boolean isExtensionElement();

	boolean isAbstract();

	ITool[] getTools();

	ITool getTool(String id);

	ITool[] getToolsBySuperClassId(String id);

	ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);

	void removeTool(ITool tool);

	IBuilder getBuilder();

	String getTargetToolIds();

	void setTargetToolIds(String targetToolIds);

	String getSecondaryOutputIds();

	void setSecondaryOutputs(String ids);

	String getErrorParserIds();

	boolean isSupported();

	IConfigurationBuildMacroSupplier getBuildMacroSupplier();

	IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier();
}
