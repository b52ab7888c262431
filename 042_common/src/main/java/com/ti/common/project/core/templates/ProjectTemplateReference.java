/*
 * Wraps a ProjectTemplate and resolves macros in its text values through a ProjectAttributes
 * context. Each value is resolved on first request and cached in a field. A reference built from
 * another reference forwards every macro-resolving getter to that delegate, so the two share one
 * set of cached values. Id, fragment flag, output type, raw properties, parent groups and
 * initializer are read straight from the template. The nested classes copy file, path variable and
 * build variable records, resolving their names, paths and values.
 */
package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ProjectTemplateReference implements IProjectTemplate {
	protected final ProjectTemplate reference;
	/**
	 * Set only by the protected constructor; when non-null, each resolving getter returns the
	 * delegate's result and this object's caches stay empty.
	 */
	protected final ProjectTemplateReference delegate;
	protected final ProjectAttributes context;

	/**
	 * Lazy caches where null means "not resolved yet", so if resolveMacros returns null the value
	 * is resolved again on every call.
	 */
	private String name;
	private String description;
	
	private FileData linkerCommandFile;
	private FileData runtimeSupportLibrary;
	
	private String compilerBuildOptions;
	private String linkerBuildOptions;
	
	private String preBuildStep;
	private String postBuildStep;
	
	/**
	 * files is a LinkedHashSet and keeps the template's order; the two variable sets are HashSets
	 * and keep no order.
	 */
	private Set<FileData> files;
	private Set<PathVariableData> pathVariables;
	private Set<BuildVariableData> buildVariables;
	
	/**
	 * Per-name cache of resolved properties; a name whose resolved value is null is stored as null
	 * and resolved again on the next lookup.
	 */
	private Map<String, String> properties = new HashMap<String, String>();
	
	/**
	 * Location and target directory are macro-resolved; action, the two flags, bundle root and the
	 * properties are passed on unchanged.
	 */
	private class FileDataReference extends IProjectTemplate.FileData {
		public FileDataReference(IProjectTemplate.FileData fd, ProjectAttributes context) {
			super(
					context.resolveMacros(fd.location),
					context.resolveMacros(fd.targetDirectory),
					fd.action,
					fd.excludeFromBuild,
					fd.openOnCreation,
					fd.bundleRoot
				);
			setProperties(fd.properties);
		}
	}
	
	/**
	 * Name and value are macro-resolved; the project-scope flag is kept as given.
	 */
	private class PathVariableReference extends IProjectTemplate.PathVariableData {

		public PathVariableReference(IProjectTemplate.PathVariableData bvd, ProjectAttributes context) {
			super(
					context.resolveMacros(bvd.name),
					context.resolveMacros(bvd.value),
					bvd.isProjectScope
				);
		}
		
	}
	/**
	 * Name and value are macro-resolved; type, context type and applicable configurations are kept
	 * as given.
	 */
	private class BuildVariableReference extends IProjectTemplate.BuildVariableData {

		public BuildVariableReference(IProjectTemplate.BuildVariableData bvd, ProjectAttributes context) {
			super(
					context.resolveMacros(bvd.name),
					context.resolveMacros(bvd.value),
					bvd.type,
					bvd.contextType,
					bvd.applicableConfigurations
				);
		}
		
	}
	
	public ProjectTemplateReference(ProjectTemplate template, ProjectAttributes context) {
		this.reference = template;
		this.delegate = null;
		this.context = context;
	}
	
	/**
	 * For subclasses: reuses the given reference's template and context and keeps it as delegate.
	 */
	protected ProjectTemplateReference(ProjectTemplateReference template) {
		this.reference = template.getReference();
		this.delegate = template;
		this.context = template.context;
	}

	public ProjectTemplate getReference() {
		return reference;
	}

	/**
	 * Values with no macro resolution go to the template directly, even on a delegating copy.
	 */
	public String getId() {
		return reference.getId();
	}

	public String getName() {
		if (delegate != null)
			return delegate.getName();
		if (name == null)
			name = context.resolveMacros(reference.getName());
		return name;
	}

	public String toString() {
		return reference.toString();
	}

	public String getDescription() {
		if (delegate != null)
			return delegate.getDescription();
		if (description == null)
			description = context.resolveMacros(reference.getDescription());
		return description;
	}

	public boolean isFragment() {
		return reference.isFragment();
	}

	public OutputType getOutputType() {
		return reference.getOutputType();
	}

	public FileData getLinkerCommandFile() {
		if (delegate != null)
			return delegate.getLinkerCommandFile();
		// Wrapped only when the template has a linker command file; otherwise the field stays null
		// and this check runs again on the next call.
		if (linkerCommandFile == null && reference.getLinkerCommandFile() != null)
			linkerCommandFile = new FileDataReference(reference.getLinkerCommandFile(), context);
		return linkerCommandFile;
	}

	public FileData getRuntimeSupportLibrary() {
		if (delegate != null)
			return delegate.getRuntimeSupportLibrary();
		if (runtimeSupportLibrary == null && reference.getRuntimeSupportLibrary() != null)
			runtimeSupportLibrary = new FileDataReference(reference.getRuntimeSupportLibrary(), context);
		return runtimeSupportLibrary;
	}

	public String getCompilerBuildOptions() {
		if (delegate != null)
			return delegate.getCompilerBuildOptions();
		if (compilerBuildOptions == null)
			compilerBuildOptions = context.resolveMacros(reference.getCompilerBuildOptions());
		return compilerBuildOptions;
	}

	public String getLinkerBuildOptions() {
		if (delegate != null)
			return delegate.getLinkerBuildOptions();
		if (linkerBuildOptions == null)
			linkerBuildOptions = context.resolveMacros(reference.getLinkerBuildOptions());
		return linkerBuildOptions;
	}

	public String getPreBuildStep() {
		if (delegate != null)
			return delegate.getPreBuildStep();
		if (preBuildStep == null)
			preBuildStep = context.resolveMacros(reference.getPreBuildStep());
		return preBuildStep;
	}

	public String getPostBuildStep() {
		if (delegate != null)
			return delegate.getPostBuildStep();
		if (postBuildStep == null)
			postBuildStep = context.resolveMacros(reference.getPostBuildStep());
		return postBuildStep;
	}

	public Set<FileData> getFiles() {
		if (delegate != null)
			return delegate.getFiles();
		// Built once, each template file wrapped with resolved paths; later calls return this same
		// set object, so changes a caller makes to it are seen by later callers.
		if (files == null) {
			files = new LinkedHashSet<FileData>();
			for (IProjectTemplate.FileData fd : reference.getFiles()) {
				files.add(new FileDataReference(fd, context));
			}
		}
		return files;
	}

	public Set<PathVariableData> getPathVariables() {
		if (delegate != null)
			return delegate.getPathVariables();	
		if (pathVariables == null) {
			pathVariables = new HashSet<PathVariableData>();
			for (IProjectTemplate.PathVariableData pvd : reference.getPathVariables()) {
				pathVariables.add(new PathVariableReference(pvd, context));
			}
		}
		return pathVariables;	
	}

	public Set<BuildVariableData> getBuildVariables() {
		if (delegate != null)
			return delegate.getBuildVariables();	
		if (buildVariables == null) {
			buildVariables = new HashSet<BuildVariableData>();
			for (IProjectTemplate.BuildVariableData bvd : reference.getBuildVariables()) {
				buildVariables.add(new BuildVariableReference(bvd, context));
			}
		}
		return buildVariables;	
	}

	public String getProperty(String name) {
		if (delegate != null)
			return delegate.getProperty(name);
		
		// The delegate check runs first, so a delegating copy never fills its own property map.
		String value = properties.get(name);
		if (value == null)
			properties.put(name, value = context.resolveMacros(getRawProperty(name)));
		return value;
	}
	
	/**
	 * Template value with macros still unresolved and never cached here.
	 */
	public String getRawProperty(String name) {
		return reference.getProperty(name);
	}
	
	public Map<String, String> getRawProperties() {
		return reference.getRawProperties();
	}
	
	public Set<String> getParentGroups() {
		return reference.getParentGroups();
	}	

	public IProjectInitializer getInitializer() {
		return reference.getInitializer();
	}

}
