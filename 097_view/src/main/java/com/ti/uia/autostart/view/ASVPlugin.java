package com.ti.uia.autostart.view;

import com.ti.uia.autostart.view.ui.SysAnalyzerIntroPart;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The System Analyzer welcome view plug-in: the page template, the custom page the autostart
 * plug-in generates from it, and the open welcome views.
 */
public class ASVPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ti.uia.autostart.view"; //$NON-NLS-1$

	/**
	 * The welcome page template, in this bundle; its "####" line takes the custom text.
	 */
	public static final String HTML_TEMPLATE = "html/SysAnalyzerWelcome.htm"; //$NON-NLS-1$

	private static ASVPlugin plugin;
	private static String customHtmlFileName = null;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while the plug-in stops.
		plugin = null;
		super.stop(context);
	}

	public static ASVPlugin getDefault() {
		return plugin;
	}

	/**
	 * @return the path of the page template as a file, or null while the plug-in is not running
	 */
	public static String getHtmlFileName() {
		if (plugin == null)
			return null;
		URL url = plugin.getBundle().getEntry(HTML_TEMPLATE);
		if (url == null)
			return null;
		try {
			// toFileURL gives a file URL, extracting the entry when the bundle is not a directory;
			// an I/O failure yields null.
			return new File(FileLocator.toFileURL(url).getPath()).getPath();
		} catch (IOException e) {
			return null;
		}
	}

	public static void setCustomHtmlFileName(String fileName) {
		// Not cleared on stop. Setting null goes back to the template.
		customHtmlFileName = fileName;
	}

	/**
	 * @return the page the welcome view shows: the custom page if one was set, else the template
	 */
	public static String getCustomHtmlFileName() {
		return customHtmlFileName != null ? customHtmlFileName : getHtmlFileName();
	}

	/**
	 * Reloads the open welcome views with the current page, under the given title.
	 */
	public static void refreshView(final String title) {
		runInUI(new Runnable() {
			public void run() {
				// findViews returns only SysAnalyzerIntroPart instances, which the cast relies on.
				for (IViewPart view : findViews())
					((SysAnalyzerIntroPart) view).refresh(title);
			}
		});
	}

	/**
	 * Closes every open welcome view.
	 */
	public static void closeView() {
		runInUI(new Runnable() {
			public void run() {
				for (IViewPart view : findViews())
					view.getSite().getPage().hideView(view);
			}
		});
	}

	public static void closeView(final IViewPart view) {
		if (view == null)
			return;
		runInUI(new Runnable() {
			public void run() {
				IWorkbenchPage page = view.getSite().getPage();
				if (page != null)
					page.hideView(view);
			}
		});
	}

	static java.util.List<IViewPart> findViews() {
		java.util.ArrayList<IViewPart> views = new java.util.ArrayList<IViewPart>();
		if (!PlatformUI.isWorkbenchRunning())
			return views;
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference ref : page.getViewReferences()) {
					if (SysAnalyzerIntroPart.ID.equals(ref.getId())) {
						// With false, views never made are not restored and so are skipped.
						IViewPart view = ref.getView(false);
						if (view instanceof SysAnalyzerIntroPart)
							views.add(view);
					}
				}
			}
		}
		return views;
	}

	static void runInUI(Runnable r) {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		Display display = PlatformUI.getWorkbench().getDisplay();
		// On the workbench's display thread the work runs at once and from other threads it is
		// queued. Without a workbench it is dropped.
		if (Display.getCurrent() == display)
			r.run();
		else
			display.asyncExec(r);
	}
}
