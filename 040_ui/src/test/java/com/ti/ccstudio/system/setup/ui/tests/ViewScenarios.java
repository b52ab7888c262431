package com.ti.ccstudio.system.setup.ui.tests;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.ui.actions.SetDefaultAction;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TCNode;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Scenarios of the Target Configurations view, run inside the platform.
 */
public class ViewScenarios {

	/**
	 * Shows the user's target configuration folder in the view's tree, makes its first
	 * configuration the default one, and describes the result: the user node's tree, then the
	 * default configuration's file name.
	 */
	public static String userConfigurations(String folder) {
		SystemSetupUIPlugin.getDefault().getPreferenceStore().setValue("USER_TARGET_CFG_DIR", folder); //$NON-NLS-1$
		Shell shell = new Shell(Display.getDefault());
		try {
			TreeViewer viewer = new TreeViewer(shell);
			viewer.setContentProvider(new TargetConfigurationContentProvider(viewer));
			SetDefaultAction setDefault = new SetDefaultAction(viewer, new Runnable() {
				public void run() {
				}
			});
			viewer.setInput(TargetConfigurationContentProvider.ROOT_NODE);

			StringBuilder tree = new StringBuilder();
			describe(TargetConfigurationContentProvider.USER_NODE, tree);
			TCNode first = TargetConfigurationContentProvider.USER_NODE.getChildren()[0];
			viewer.setSelection(new StructuredSelection(first));
			boolean enabled = setDefault.isEnabled();
			setDefault.run();
			return tree + " " + enabled + " " + TargetConfigurationManager.INSTANCE.getDefaultConfigFile().lastSegment();
		} finally {
			shell.dispose();
		}
	}

	private static void describe(TCNode node, StringBuilder out) {
		out.append(node.getLabel());
		if (node.hasChildren()) {
			out.append('(');
			TCNode[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (i > 0) {
					out.append(',');
				}
				describe(children[i], out);
			}
			out.append(')');
		}
	}
}
