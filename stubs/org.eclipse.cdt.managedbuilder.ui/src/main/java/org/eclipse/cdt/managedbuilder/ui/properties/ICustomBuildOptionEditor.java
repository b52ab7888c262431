// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.ICustomBuildOptionEditor: a field editor an option names to edit its value.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ICustomBuildOptionEditor {
	/** Sets the editor up for the option; false when it cannot edit it. */
	boolean init(IOption option, String extraArgument, String preferenceName, Composite parent);

	/** The controls that show the option's tool tip. */
	Control[] getToolTipSources();
}
