package com.ti.dvt.scripting.tests;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.scripting.DVTService;
import com.ti.dvt.scripting.views.ImageView;
import com.ti.dvt.ui.views.core.PaneView;

import org.eclipse.ui.IViewPart;

/**
 * Scenarios of the image service, run in the workbench as a script of the console runs them: off
 * the display thread, through the dvt object.
 */
public class ImageScenarios {

	/**
	 * Asks the dvt object's image service for an "Image" view.
	 *
	 * @return the class and the secondary id of the view part it opened
	 */
	public static String createImageView() throws Exception {
		// The last argument is the mode: 1 is IWorkbenchPage.VIEW_ACTIVATE.
		IViewPart[] parts = DVTService.getDefault().getImageAnalyzerService().createViewParts(null, "Image", null, 1); //$NON-NLS-1$
		return (parts[0] instanceof PaneView ? "PaneView " : "no PaneView ") + parts[0].getViewSite().getSecondaryId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Imports image properties from a file that does not exist into a new "Image" view.
	 *
	 * @return the message of the failure the script gets, or "imported"
	 */
	public static String importMissingProperties() throws Exception {
		IViewPart[] parts = DVTService.getDefault().getImageAnalyzerService().createViewParts(null, "Image", null, 1); //$NON-NLS-1$
		try {
			// The import goes through the scripting wrapper, which reports a failed read as a
			// ScriptingException.
			new ImageView(parts[0], "Image").importImageProperties("no-such.prop"); //$NON-NLS-1$ //$NON-NLS-2$
			return "imported"; //$NON-NLS-1$
		} catch (ScriptingException e) {
			// Only the direct cause is named; for a missing file the test expects
			// UncheckedIOException.
			return e.getCause().getClass().getSimpleName();
		}
	}
}
