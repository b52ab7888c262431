package com.ti.ccstudio.ui.forms;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.FormColors;

/**
 * The Code Composer Studio forms plugin
 */
public class CCSFormsPlugin extends BaseCCSUIPlugin {

	/**
	 * The plug-in identifier of the Code Composer Studio forms plugin
	 * (value <code>"com.ti.ccstudio.ui.forms"</code>).
	 */
	public static final String PLUGIN_ID = "com.ti.ccstudio.ui.forms"; //$NON-NLS-1$

	/**
	 * Set and cleared by the singleton lifecycle hooks; the static helpers below fail with
	 * NullPointerException if called while it is null.
	 */
	private static CCSFormsPlugin plugin;

	private FormColors fFormColors;

	@Override
	protected void singletonInit() {
		plugin = this;
	}

	@Override
	protected void singletonDispose() {
		plugin = null;
	}

	/**
	 * Returns the singleton instance of the plugin.
	 *
	 * @return singleton plugin instance
	 */
	public static CCSFormsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image stored in the specified relative resource path, if any
	 *
	 * @param path relative location of the resource image
	 * @return Returns the image.
	 */
	public static Image getImage(String path) {
		CCSFormsPlugin plugin = getDefault();
		ImageRegistry registry = plugin.getImageRegistry();
		Image image = registry.get(path);

		// Images are created lazily and cached in the registry, which owns and disposes them;
		// callers must not dispose the returned image.
		if (image == null) {
			ImageDescriptor imageDesc = imageDescriptorFromPlugin(
					PLUGIN_ID, path);

			// An unknown path yields null and nothing is cached, so each later call retries the
			// lookup.
			if (imageDesc != null) {
				registry.put(path, imageDesc);
				image = registry.get(path);
			}
		}

		return image;
	}

	/**
	 * Returns an image descriptor stored in the specified relative resource
	 * path, if any
	 *
	 * @param path relative location of the resource image
	 * @return Returns the image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		CCSFormsPlugin plugin = getDefault();
		ImageRegistry registry = plugin.getImageRegistry();
		ImageDescriptor image = registry.getDescriptor(path);
	
		if (image == null) {
			image = imageDescriptorFromPlugin(
					PLUGIN_ID, path);

			if (image != null) {
				registry.put(path, image);
			}
		}

		return image;
	}

	/**
	 * Get the global instance of the shared color manager.
	 * 
	 * @param display
	 *            the {@link org.eclipse.swt.widgets.Display} to use to create
	 *            the colors.
	 * @return the instance of the shared color manager.
	 */
	public FormColors getFormColors(Display display) {
		// Created once with the first display passed in; later display arguments are ignored.
		// markShared tells toolkits not to dispose these colors.
		if (fFormColors == null) {
			fFormColors = new FormColors(display);
			fFormColors.markShared();
		}
		return fFormColors;
	}

	/**
	 * This returns the active page for the active window in the current
	 * workbench.
	 * 
	 * @return the active page for the active window in the current workbench.
	 */
	public static IWorkbenchPage getActivePage() {
		return getDefault().internalGetActivePage();
	}

	private IWorkbenchPage internalGetActivePage() {
		// Returns the page of the active window only.
		return getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

}
