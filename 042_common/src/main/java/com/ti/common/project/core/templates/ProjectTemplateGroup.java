/*
 * Holds a template group's id, display name, description, the ids of the groups that contain it,
 * and string properties. Setters fill these in after construction, and the getters return them,
 * the parent set by reference.
 */
package com.ti.common.project.core.templates;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A named group of project templates (and of other groups), as declared by a
 * <code>templateGroup</code> element of the projectTemplates extension point.
 */
public class ProjectTemplateGroup implements ITemplateObject {

	protected final String id;
	protected final String name;

	protected String description;

	/**
	 * A set, so adding the same parent group id twice keeps one entry.
	 */
	protected final Set<String> parentGroups = new HashSet<String>();

	/**
	 * Keeps properties in the order first set; setting an existing name replaces its value.
	 */
	protected final Map<String, String> properties = new LinkedHashMap<String, String>();

	public ProjectTemplateGroup(String id, String name) {
		this.id = id;
		// A null name falls back to the id.
		this.name = name != null ? name : id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return this.getId();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	@Override
	public String getProperty(String name) {
		return properties.get(name);
	}

	public void addToGroup(String parentGroupId) {
		parentGroups.add(parentGroupId);
	}

	@Override
	public Set<String> getParentGroups() {
		// Returns the live set, so changes the caller makes show in this group.
		return parentGroups;
	}

}
