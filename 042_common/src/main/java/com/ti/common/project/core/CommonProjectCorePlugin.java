/*
 * Deprecated singleton facade: getDefault returns one eagerly created instance, whose
 * template-group lookup by property name and value forwards unchanged to the internal plugin's
 * singleton.
 */
package com.ti.common.project.core;

import com.ti.common.project.core.templates.ProjectTemplateGroup;

import java.util.Set;

@Deprecated
public class CommonProjectCorePlugin
{
	private static CommonProjectCorePlugin INSTANCE = new CommonProjectCorePlugin() ;
	
	@Deprecated
	public static CommonProjectCorePlugin getDefault()
	{
		return INSTANCE ;
	}
	
	@Deprecated
	public Set<ProjectTemplateGroup> findProjectTemplateGroupsWithProperty(String name, String value)
	{
		return com.ti.common.project.core.internal.CommonProjectCorePlugin.getDefault().findProjectTemplateGroupsWithProperty(name, value) ;
	}
}
