/*
 * Holds a project template's metadata as mutable state, filled through setters and read back
 * through the IProjectTemplate getters. Files, variables and parent groups accumulate in sets that
 * the getters return directly. Properties live in an insertion-ordered map seeded with the id, and
 * setProperty also derives the output type from a few "type" values.
 */
package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class ProjectTemplate implements IProjectTemplate {

	protected final String id;
	protected final String name;

	protected String description;

	protected boolean isFragment;

	protected OutputType outputType;

	protected FileData linkerCommandFile;

	protected FileData runtimeSupportLibrary;

	protected String compilerBuildOptions;

	protected String linkerBuildOptions;

	protected String preBuildStep;

	protected String postBuildStep;

	/**
	 * Keeps insertion order, so getFiles iterates files in the order they were added.
	 */
	protected final Set<FileData> files = new LinkedHashSet<FileData>();

	protected final Set<PathVariableData> pathVariables = new HashSet<PathVariableData>();

    protected final Set<BuildVariableData> buildVariables = new HashSet<BuildVariableData>();

	protected final Set<String> parentGroups = new HashSet<String>();

	protected IProjectInitializer initializer;

	/**
	 * Insertion-ordered, so the "id" entry put by the constructor comes first in getRawProperties.
	 */
	protected final Map<String, String> properties = new LinkedHashMap<String, String>();

	public ProjectTemplate(String id, String name) {
		this.id = id;
		// A null name falls back to the id, e.g. new ProjectTemplate("t1", null) reports the name
		// "t1".
		this.name = name != null ? name : id;

		// The id is also published as the "id" property; a later setProperty("id", ...) changes
		// that entry but not the id field.
		properties.put(PROP__ID, id);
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

	public void setIsFragment(boolean is) {
		isFragment = is;
	}

	@Override
	public boolean isFragment() {
		return isFragment;
	}

	public void setOutputType(OutputType type) {
	    // Abstract output types are stored as null, so neither this setter nor any setProperty
	    // mapping that goes through it leaves an abstract type.
	    if (type != null && type.isAbstract()) { type = null; }
		outputType = type;
	}

	@Override
	public OutputType getOutputType() {
		return outputType;
	}

	@Deprecated
	public void setLinkerCommandFile(IPath path) {
		// Wraps the path as a COPY FileData with no target directory, not excluded from the build
		// and not opened on creation.
		linkerCommandFile = new FileData(path, null, false, false);
	}

	public void setLinkerCommandFile(FileData linkerCommandFile) {
		this.linkerCommandFile = linkerCommandFile;
	}

	@Override
	public FileData getLinkerCommandFile() {
		return linkerCommandFile;
	}

	@Deprecated
	public void setRuntimeSupportLibrary(IPath library) {
		runtimeSupportLibrary = new FileData(library, null, false, false);
	}

	public void setRuntimeSupportLibrary(FileData runtimeSupportLibrary) {
		this.runtimeSupportLibrary = runtimeSupportLibrary;
	}

	@Override
	public FileData getRuntimeSupportLibrary() {
		return runtimeSupportLibrary;
	}

	public void setCompilerBuildOptions(String options) {
	    compilerBuildOptions = options;
	}

	@Override
	public String getCompilerBuildOptions() {
	    return compilerBuildOptions;
	}

	public void setLinkerBuildOptions(String options) {
	    linkerBuildOptions = options;
	}

	@Override
	public String getLinkerBuildOptions() {
	    return linkerBuildOptions;
	}

	public void setPreBuildStep(String step) {
		preBuildStep = step;
	}

	@Override
	public String getPreBuildStep() {
		return preBuildStep;
	}

	public void setPostBuildStep(String step) {
		postBuildStep = step;
	}

	@Override
	public String getPostBuildStep() {
		return postBuildStep;
	}

	public void addFiles(Set<FileData> files) {
		// A null set is ignored, and each element passes through addFile, so null entries are
		// dropped.
		if (files == null) { return; }

		for (FileData file : files) {
			addFile(file);
		}
	}

	public void addFile(FileData file) {
        if (file == null) { return; }

		files.add(file);
	}

	@Override
	public Set<FileData> getFiles() {
		// Returns the backing set, not a copy, so changes made by the caller alter this template.
		return files;
	}

	public void definePathVariables(Set<PathVariableData> variables) {
	    if (variables == null) { return; }

	    pathVariables.addAll(variables);
	}

	public void definePathVariable(PathVariableData variable) {
	    if (variable == null) { return; }

	    pathVariables.add(variable);
	}

	@Override
	public Set<PathVariableData> getPathVariables() {
	    return pathVariables;
	}

	public void defineBuildVariables(Set<BuildVariableData> variables) {
	    if (variables == null) { return; }

	    buildVariables.addAll(variables);
	}

	public void defineBuildVariable(BuildVariableData variable) {
	    if (variable == null) { return; }

	    buildVariables.add(variable);
	}

	@Override
	public Set<BuildVariableData> getBuildVariables() {
	    return buildVariables;
	}

	public void setProperties(Map<String, String> properties) {
		// Entries are copied directly, bypassing setProperty, so a "type" entry here does not
		// update the output type.
		this.properties.putAll(properties);
	}

	public void setProperty(String name, String value) {
		// Only bios5, rtsc and rtscConfiguration set an output type, via setOutputType; other
		// values leave it unchanged, and the pair is stored either way, e.g. ("type", "rtsc")
		// picks rtscApplication and keeps "rtsc".
		if ("type".equals(name)) { //$NON-NLS-1$
			if ("bios5".equals(value)) { //$NON-NLS-1$
				setOutputType(OutputType.fromString("bios5Application")); // hard-coding type //$NON-NLS-1$
			}
			else if ("rtsc".equals(value)) { //$NON-NLS-1$
				setOutputType(OutputType.fromString("rtscApplication")); // hard-coding type //$NON-NLS-1$
			}
            else if ("rtscConfiguration".equals(value)) { //$NON-NLS-1$
                setOutputType(OutputType.fromString("rtscConfiguration")); // hard-coding type //$NON-NLS-1$
            }
		}
		properties.put(name, value);
	}

	@Override
	public String getProperty(String name) {
		// Same lookup as getRawProperty: values are returned exactly as stored, with no resolution
		// step here.
		return properties.get(name);
	}

    @Override
    public String getRawProperty(String name) {
        return properties.get(name);
    }

    @Override
    public Map<String, String> getRawProperties() {
        // Read-only view over the live map, so later setProperty calls show through it.
        return Collections.unmodifiableMap(properties);
    }

	public void addToGroup(String parentGroupId) {
		parentGroups.add(parentGroupId);
	}

	@Override
	public Set<String> getParentGroups() {
		return parentGroups;
	}

	public void setInitializer(IProjectInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	public IProjectInitializer getInitializer() {
		return initializer;
	}

}
