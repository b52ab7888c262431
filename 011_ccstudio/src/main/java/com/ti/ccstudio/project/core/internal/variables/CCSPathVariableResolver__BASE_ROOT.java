/*
 * Resolves the CCS_BASE_ROOT path variable to the base directory from PathManager, returned as a
 * canonical file URI string; any other variable name gives an empty string.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.core.PathManager;

import org.eclipse.core.resources.IResource;

/**
 * The Class CCSPathVariableResolver__BASE_ROOT.
 */
public class CCSPathVariableResolver__BASE_ROOT extends BaseCCSPathVariableResolver {

	@Override
	public String[] getVariableNames(String variable, IResource resource) {
		return new String[] { VAR__CCS_BASE_ROOT };
	}

	@Override
	protected String doGetValue(String variable, IResource resource) {
		if (VAR__CCS_BASE_ROOT.equals(variable)) {
			try {
				// getCanonicalFile can throw IOException; that and any other failure fall back to
				// the empty string.
				return PathManager.INSTANCE.getCCSBaseDir().toFile().getCanonicalFile().toURI().toString();
			} catch (Exception e) {
				return STR_EMPTY;
			}
		}		
		return STR_EMPTY;
	}

}
