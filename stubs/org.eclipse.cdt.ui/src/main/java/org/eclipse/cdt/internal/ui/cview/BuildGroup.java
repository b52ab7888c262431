// Stand-in for Eclipse CDT UI's org.eclipse.cdt.internal.ui.cview.BuildGroup: only its build action, the
// platform's build action as the C/C++ views use it.
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.BuildAction;

public class BuildGroup {
	public static class CDTBuildAction extends BuildAction {
		public CDTBuildAction(IShellProvider shell, int kind) {
			super(shell, kind);
		}
	}
}
