package com.ti.common.project.core.templates;

import java.util.Set;

/**
 * Common base for template objects, which are identified by id and listed under parent groups.
 */
public interface ITemplateObject {

	public String getId();

	public String getName();

	public String getDescription();

	/**
	 * Return the <strong>resolved</strong> property associated with the specified name,
	 * or {@code null} if none is defined.
	 */
	public String getProperty(String name);

	public Set<String> getParentGroups();

}
