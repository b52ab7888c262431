// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable: an environment variable a build sets.
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;

public interface IBuildEnvironmentVariable extends IEnvironmentVariable {
}
