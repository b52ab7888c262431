package com.ti.dvt.scripting.tests;

import java.io.File;
import java.io.FileWriter;

import com.ti.ccstudio.scripting.ui.impl.WorkbenchWindow;
import com.ti.dvt.profile.AClass;
import com.ti.dvt.profile.ModelSystem;
import com.ti.dvt.profile.views.ConfigurationsView;
import com.ti.dvt.scripting.DVTService;
import com.ti.dvt.scripting.views.ProfileSetupView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Scenarios of the profile setup view, run in the workbench as a script of the console runs them:
 * off the display thread.
 */
public class ProfileScenarios {

	/**
	 * With two profile configurations, opens the configurations view as a script does, through the
	 * dvt object's profiling service and through the window's openView, and with the view that
	 * openView gives activates one of them and then asks for a configuration that does not exist.
	 *
	 * @return the active configuration after the activation and the error for the unknown one
	 */
	public static String activateConfiguration() throws Exception {
		// The configurations file is written into the profile plug-in's state location before
		// either view is opened. It holds exactly two configurations, Cycles and Coverage.
		File file = AClass.getDefault().getStateLocation().append(ModelSystem.FILE_NAME).toFile();
		FileWriter writer = new FileWriter(file);
		writer.write("<configurations><configuration name=\"Cycles\" targetType=\"C64x+\"/>" //$NON-NLS-1$
				+ "<configuration name=\"Coverage\" targetType=\"C64x+\"/></configurations>"); //$NON-NLS-1$
		writer.close();
		// This opens through the profiling service with VIEW_ACTIVATE, as the dvt object's view
		// factory does.
		IViewPart[] parts = DVTService.getDefault().getProfilingService().createViewParts(null, ConfigurationsView.ID, null,
				IWorkbenchPage.VIEW_ACTIVATE);
		// Returning text instead of throwing lets the test's assertion show what was opened.
		if (!(parts[0] instanceof ConfigurationsView)) {
			return "the profiling service opened " + parts[0]; //$NON-NLS-1$
		}
		WorkbenchWindow window = new WorkbenchWindow(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		// openView on the scripting window wraps the configurations view as a ProfileSetupView.
		ProfileSetupView view = (ProfileSetupView) window.openView(ConfigurationsView.ID);
		view.activateConfiguration("Coverage"); //$NON-NLS-1$
		// This is read before the failing activation, so the result shows the state after
		// "Coverage".
		String active = view.getActiveConfigurationName();
		try {
			view.activateConfiguration("Power"); //$NON-NLS-1$
			return active + "; Power activated"; //$NON-NLS-1$
		} catch (Exception e) {
			// The innermost cause's message is reported, so the wrappers added on the way to the
			// script don't change the result.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			return active + "; " + cause.getMessage(); //$NON-NLS-1$
		}
	}
}
