/*
 * Resolves CG_TOOL_ROOT for a resource by reading its project's ISA family and codegen version,
 * asking the discovery manager for the matching tool and returning that tool's location as a
 * canonical file URI string. A missing tool, any exception or any other variable name yields an
 * empty string.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The Class CCSPathVariableResolver__CG_TOOL_ROOT.
 */
public class CCSPathVariableResolver__CG_TOOL_ROOT extends BaseCCSPathVariableResolver {

	@Override
	public String[] getVariableNames(String variable, IResource resource) {
		return new String[] { VAR__CG_TOOL_ROOT };
	}

	@Override
	protected String doGetValue(String variable, IResource resource) {
		IProject project = resource.getProject();
		if (VAR__CG_TOOL_ROOT.equals(variable)) {
			try {
				ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(project);
				Version cgtVersion = ProjectCoreUtils.getCodegenVersion(project);
				CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, cgtVersion);
				// A null descriptor means the discovery manager has no tool for this family and
				// version pair.
				if (tool == null) {
					return STR_EMPTY;
				}
				return tool.getLocation().toFile().getCanonicalFile().toURI().toString();
			} catch (Exception e) {
				return STR_EMPTY;
			}
		}		 
		return STR_EMPTY;
	}

}
