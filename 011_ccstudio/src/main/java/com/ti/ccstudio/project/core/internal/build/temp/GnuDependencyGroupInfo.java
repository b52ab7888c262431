/*
 * Holds a group's build-variable name and a conditional-inclusion flag, both fixed at construction
 * and readable by subclasses and the package.
 */
package com.ti.ccstudio.project.core.internal.build.temp;

public class GnuDependencyGroupInfo {
	protected final String groupBuildVar;
	
	protected final boolean conditionallyInclude;

	public GnuDependencyGroupInfo(String groupName, boolean bConditionallyInclude) {
		groupBuildVar = groupName;
		conditionallyInclude = bConditionallyInclude;
	}
}
