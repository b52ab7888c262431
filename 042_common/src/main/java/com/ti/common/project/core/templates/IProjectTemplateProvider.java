/*
 * Supplies the ProjectTemplate set that applies to the given project attributes.
 */
package com.ti.common.project.core.templates;

import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.Set;

public interface IProjectTemplateProvider {
	public Set<ProjectTemplate> getTemplates(ProjectAttributes projectAttributes);
}
