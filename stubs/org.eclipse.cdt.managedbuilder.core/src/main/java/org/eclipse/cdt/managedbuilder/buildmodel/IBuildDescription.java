// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.buildmodel.IBuildDescription: what one build of a configuration does.
package org.eclipse.cdt.managedbuilder.buildmodel;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

public interface IBuildDescription {
	IConfiguration getConfiguration();

	IProject getProject();
}
