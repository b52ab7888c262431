package com.ti.ccstudio.apps.tests;

import com.ti.ccstudio.project.ui.internal.properties.XToolSettingsPrefStore;
import com.ti.ccstudio.project.ui.internal.properties.temp.BuildOptionSettingsUI;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolListElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Runs a headless application inside the platform as Equinox's application container does: the
 * application's extension creates it, and it starts with the command line's application arguments.
 */
public final class AppScenarios {

	private AppScenarios() {
	}

	/**
	 * Runs the application with the given id and arguments.
	 *
	 * @return its exit value, then what it printed
	 */
	public static String run(String appId, String[] args) throws Exception {
		IExtension ext = Platform.getExtensionRegistry().getExtension("org.eclipse.core.runtime.applications", appId);
		// The "class" attribute of the first "run" child names the IApplication.
		IConfigurationElement run = ext.getConfigurationElements()[0].getChildren("run")[0];
		IApplication app = (IApplication) run.createExecutableExtension("class");
		final Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put(IApplicationContext.APPLICATION_ARGS, args);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is flushed at every println. System.out is restored in finally even when start
		// throws.
		System.setOut(new PrintStream(printed, true));
		Object exit;
		try {
			// The context only serves the arguments. Branding is null and setResult is ignored.
			exit = app.start(new IApplicationContext() {
				public Map getArguments() {
					return arguments;
				}

				public void applicationRunning() {
				}

				public String getBrandingApplication() {
					return null;
				}

				public String getBrandingName() {
					return null;
				}

				public String getBrandingDescription() {
					return null;
				}

				public String getBrandingId() {
					return null;
				}

				public String getBrandingProperty(String key) {
					return null;
				}

				public Bundle getBrandingBundle() {
					return null;
				}

				public void setResult(Object result, IApplication application) {
				}
			});
		} finally {
			System.setOut(out);
		}
		// What was captured is echoed to the real output, so it still shows in the test log.
		out.print(printed);
		// The exit value comes first, then a newline. For example, "0\n" followed by what was
		// printed.
		return exit + "\n" + printed;
	}

	/**
	 * @return the location of the workspace's resource of the given path, e.g. a project's folder
	 */
	public static String location(String name) throws Exception {
		// The path is canonical, so tests compare it with getCanonicalPath().
		return ResourcesPlugin.getWorkspace().getRoot().findMember(name).getLocation().toFile().getCanonicalPath();
	}

	/**
	 * Ticks the check box of a boolean option on the option page of the project's compiler, as the
	 * Properties dialog shows it, then saves the build settings as the dialog's OK does.
	 */
	public static void tickOnToolPage(String project, String optionTag) {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(p);
		ITool tool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
		IOption option = CTIProjectCoreUtils.getOptionByTag(tool, optionTag);
		// Disposing the display in finally disposes the shell and the page with it.
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			BuildOptionSettingsUI page = new BuildOptionSettingsUI(configuration, tool.getParentResourceInfo(), tool,
					option.getCategory());
			XToolSettingsPrefStore.getDefault().setSelection(null,
					new ToolListElement(new ToolListElement(tool), tool, option.getCategory()), option.getCategory(), page);
			page.createControl(shell);
			Button box = checkBox((Composite) page.getControl(), option.getName());
			box.setSelection(true);
			// setSelection sends no event, so the listener that stores the option is notified by
			// hand.
			box.notifyListeners(SWT.Selection, new Event());
		} finally {
			display.dispose();
		}
		// This runs after the page is gone. The page's listener has already set the option, and
		// this writes it to the project files.
		CTIProjectCoreUtils.saveBuildInfo(p);
	}

	/**
	 * Searches depth-first, so a match inside a child composite wins over later siblings. Returns
	 * null if no button's text starts with the label.
	 */
	private static Button checkBox(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			Button found = c instanceof Composite ? checkBox((Composite) c, label) : null;
			if (c instanceof Button && ((Button) c).getText().startsWith(label)) {
				found = (Button) c;
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
