/*
 * Resolves CCS_INSTALL_ROOT to the product directory from PathManager as a canonical file URI
 * string; other names or any failure give an empty string.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.core.PathManager;

import org.eclipse.core.resources.IResource;

/**
 * The Class CCSPathVariableResolver__INSTALL_ROOT.
 */
public class CCSPathVariableResolver__INSTALL_ROOT extends BaseCCSPathVariableResolver {

	@Override
	public String[] getVariableNames(String variable, IResource resource) {
		return new String[] { VAR__CCS_INSTALL_ROOT };
	}

	@Override
	protected String doGetValue(String variable, IResource resource) {
		// The comparison is case-sensitive, so ccs_install_root gets the empty string.
		if (VAR__CCS_INSTALL_ROOT.equals(variable)) {
			try {
				return PathManager.INSTANCE.getProductDir().toFile().getCanonicalFile().toURI().toString();
			} catch (Exception e) {
				return STR_EMPTY;
			}
		}	
		return STR_EMPTY;
	}

}
