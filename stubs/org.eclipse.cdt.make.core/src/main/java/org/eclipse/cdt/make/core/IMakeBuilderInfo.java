// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.IMakeBuilderInfo: the make builder's settings of a project (command, arguments, location, targets, error parsers).
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

public interface IMakeBuilderInfo {
	String BUILD_COMMAND = MakeCorePlugin.PLUGIN_ID + ".buildCommand"; //$NON-NLS-1$
	String BUILD_ARGUMENTS = MakeCorePlugin.PLUGIN_ID + ".buildArguments"; //$NON-NLS-1$
	String BUILD_LOCATION = MakeCorePlugin.PLUGIN_ID + ".buildLocation"; //$NON-NLS-1$
	String BUILD_TARGET_AUTO = MakeCorePlugin.PLUGIN_ID + ".build.target.auto"; //$NON-NLS-1$
	String BUILD_TARGET_INCREMENTAL = MakeCorePlugin.PLUGIN_ID + ".build.target.inc"; //$NON-NLS-1$
	String BUILD_TARGET_CLEAN = MakeCorePlugin.PLUGIN_ID + ".build.target.clean"; //$NON-NLS-1$

	void setBuildAttribute(String name, String value) throws CoreException;

	String getBuildAttribute(String name, String defaultValue);

	void setUseDefaultBuildCmd(boolean on) throws CoreException;

	boolean isDefaultBuildCmd();

	String[] getErrorParsers();

	void setErrorParsers(String[] parsers) throws CoreException;
}
