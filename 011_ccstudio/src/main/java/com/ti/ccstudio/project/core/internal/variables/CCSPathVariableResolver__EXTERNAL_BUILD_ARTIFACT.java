/*
 * Resolves EXTERNAL_BUILD_ARTIFACT to the project's build artifact as a canonical file URI string,
 * but only for resources whose location lies under the project's build directory and only when the
 * artifact sits outside the project. Every other case, including exceptions, yields an empty
 * string.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * The Class CCSPathVariableResolver__EXTERNAL_BUILD_ARTIFACT.
 */
public class CCSPathVariableResolver__EXTERNAL_BUILD_ARTIFACT extends BaseCCSPathVariableResolver {

	@Override
	public String[] getVariableNames(String variable, IResource resource) {
		return new String[] { VAR__EXTERNAL_BUILD_ARTIFACT };
	}

	@Override
	protected String doGetValue(String variable, IResource resource) {
		IProject project = resource.getProject();
		if (VAR__EXTERNAL_BUILD_ARTIFACT.equals(variable)) {
			try {
				IPath buildDirectory = CTIProjectCoreUtils.getBuildDirectory(project);
				// The resource location is rebuilt as the project location plus its
				// project-relative path; with build directory /w/out, a resource at
				// /w/proj/src/a.c is not under it and gets the empty string.
				if (buildDirectory == null || !buildDirectory.isPrefixOf(project.getLocation().append(resource.getProjectRelativePath()))) {
					return STR_EMPTY;
				}
				IPath buildArtifactPath = CTIProjectCoreUtils.getBuildArtifactLocation(project);
				if (buildArtifactPath == null || buildArtifactPath.isEmpty()) {
					return STR_EMPTY;
				}
				// Do not reference build artifact that resides inside the project
				if (project.getLocation().isPrefixOf(buildArtifactPath)) {
					return STR_EMPTY;
				}
				return buildArtifactPath.toFile().getCanonicalFile().toURI().toString();
			} catch (Exception e) {
				return STR_EMPTY;
			}
		}		 
		return STR_EMPTY;
	}

}
