package com.ti.dvt.ui.views;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewInfo;
import com.ti.dvt.ui.views.core.ViewModel;

/**
 * Creates, saves and loads view models (file "&lt;base&gt;.vmd", written with XMLEncoder), opens
 * their views (a loaded model's views open unless only its data is wanted), and finds the model
 * of an open view through the contributed model resolvers.
 */
public class ViewManager
{
	public static final String VIEW_MODEL_EXTENSION = ".vmd";
	public static final String MODEL_RESOLVERS_EXTENSION_POINT = "com.ti.dvt.ui.modelResolvers";

	/**
	 * Created on first use in getDefault, under the class lock.
	 */
	private static ViewManager instance;

	private final ArrayList<IModelResolver> resolvers = new ArrayList<IModelResolver>();
	/**
	 * Set before reading, so the extension registry is read at most once for this manager.
	 */
	private boolean resolversRead = false;

	public static synchronized ViewManager getDefault()
	{
		if (instance == null)
			instance = new ViewManager();
		return instance;
	}

	/**
	 * @return the shared image of that name ("check", "uncheck", ...), or null
	 */
	public static Image getSharedImage(String name)
	{
		DvtUIPlugin plugin = DvtUIPlugin.getDefault();
		return plugin == null ? null : plugin.getImageRegistry().get(name);
	}

	public IViewModel createModel()
	{
		return new ViewModel();
	}

	/**
	 * Reads the view model saved as path/baseName.vmd.
	 * @return the model, or null when there is none
	 */
	public IViewModel load(String path, String baseName, ClassLoader cl, boolean dataOnly, boolean skipVml, final ArrayList<Exception> exceptions)
	{
		File f = new File(path, baseName + VIEW_MODEL_EXTENSION);
		// A missing path or a directory gives null and adds nothing to exceptions.
		if (!f.isFile())
			return null;
		// The loader must see every class the file names; by default it is the one that loaded
		// ViewModel.
		ClassLoader loader = cl != null ? cl : ViewModel.class.getClassLoader();
		// XMLDecoder reports what it recovers from to this listener and goes on reading; with null
		// exceptions these are dropped.
		try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)), null, e -> {
			if (exceptions != null)
				exceptions.add(e);
		}, loader))
		{
			Object o = d.readObject();
			// A file that holds any other object reads as no model.
			if (!(o instanceof IViewModel))
				return null;
			IViewModel vm = (IViewModel) o;
			// Views open as the model is read; off the display thread showView opens them later.
			if (!dataOnly)
			{
				for (String id : vm.getViewIDs())
					showView(id);
			}
			return vm;
		}
		catch (IOException | RuntimeException e)
		{
			if (exceptions != null)
				exceptions.add(e);
			return null;
		}
	}

	/**
	 * Writes the view model as path/baseName.vmd.
	 * @return true when written
	 */
	public boolean save(IViewModel vm, String path, String baseName, boolean layoutOnly)
	{
		if (vm == null)
			return false;
		File f = new File(path, baseName + VIEW_MODEL_EXTENSION);
		// Only opening the file throws here; the encoder reports its own write errors to its
		// exception listener, so true can follow a partial write.
		try (XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f))))
		{
			e.writeObject(vm);
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Adds a view to the model and opens it. The id is "&lt;view id&gt;:&lt;secondary id&gt;"
	 * where the view can be open more than once.
	 */
	public void createView(IViewModel vm, String id, String title, Object properties)
	{
		// Other model types are left unchanged, but the view still opens.
		if (vm instanceof ViewModel)
			((ViewModel) vm).addView(id, title);
		showView(id);
	}

	/**
	 * Opens the view of that full id in the active page: at once on the display thread, later
	 * from any other thread, whose caller may hold what the new view reads (the solutions).
	 */
	public void showView(final String fullId)
	{
		// Without a workbench, nothing opens.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		Runnable show = new Runnable() {
			public void run()
			{
				IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// Without an active window or page, nothing opens.
				if (w == null || w.getActivePage() == null)
					return;
				// Example: "view.id:2" opens view.id with secondary id 2; an id without a colon
				// opens the single instance.
				int colon = fullId.indexOf(':');
				try
				{
					if (colon < 0)
						w.getActivePage().showView(fullId);
					else
						w.getActivePage().showView(fullId.substring(0, colon), fullId.substring(colon + 1), IWorkbenchPage.VIEW_ACTIVATE);
				}
				catch (PartInitException e)
				{
					DvtUIPlugin.log(e);
				}
			}
		};
		// On the display thread it runs at once; elsewhere asyncExec, not syncExec, so a caller
		// holding what the view reads never waits on the display thread.
		if (Display.getCurrent() != null)
			show.run();
		else
			Display.getDefault().asyncExec(show);
	}

	/**
	 * @return "&lt;view id&gt;:&lt;secondary id&gt;", or the view id
	 */
	public static String getFullId(IViewReference ref)
	{
		// The inverse of the split in showView: id "a" with secondary id "2" gives "a:2".
		return ref.getSecondaryId() == null ? ref.getId() : ref.getId() + ":" + ref.getSecondaryId();
	}

	public synchronized void addModelResolver(IModelResolver resolver)
	{
		// A resolver is added once; adding it again keeps its place in the order.
		if (!resolvers.contains(resolver))
			resolvers.add(resolver);
	}

	public synchronized void removeModelResolver(IModelResolver resolver)
	{
		resolvers.remove(resolver);
	}

	/**
	 * @return the model holding the view, or null
	 */
	public IViewModel resolveViewModel(String viewId)
	{
		IModelResolver[] all;
		synchronized (this)
		{
			// Contributed resolvers are read on first use and go after any added before, so those
			// are asked first.
			if (!resolversRead)
			{
				resolversRead = true;
				readResolvers();
			}
			// The copy is taken under the lock, so resolvers run unlocked and may add or remove
			// resolvers meanwhile.
			all = resolvers.toArray(new IModelResolver[0]);
		}
		// The first resolver to return a model wins.
		for (IModelResolver r : all)
		{
			IViewModel vm = r.resolveViewModel(viewId);
			if (vm != null)
				return vm;
		}
		return null;
	}

	private void readResolvers()
	{
		// Without a running platform there is no registry; only added resolvers are asked.
		if (!Platform.isRunning())
			return;
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(MODEL_RESOLVERS_EXTENSION_POINT))
		{
			try
			{
				// A contribution whose class fails to load is logged and skipped; the others still
				// load.
				resolvers.add((IModelResolver) e.createExecutableExtension("class"));
			}
			catch (CoreException ex)
			{
				DvtUIPlugin.log(ex);
			}
		}
	}

	/**
	 * Shows again the data of the open views of the model.
	 */
	public void refreshViews(final IViewModel vm)
	{
		if (!PlatformUI.isWorkbenchRunning())
			return;
		// Always deferred, even on the display thread, so the views refresh after the caller
		// returns.
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
				{
					// Only the active page of each window is searched.
					IWorkbenchPage page = w.getActivePage();
					if (page == null)
						continue;
					for (IViewReference ref : page.getViewReferences())
					{
						// getView(false) does not create a view that is not yet restored, so such
						// views are skipped.
						if (vm.getViewInfo(getFullId(ref)) != null && ref.getView(false) instanceof PaneView)
							((PaneView) ref.getView(false)).refresh();
					}
				}
			}
		});
	}

	/**
	 * @return the view info of the view, or null
	 */
	public ViewInfo findViewInfo(String fullId)
	{
		IViewModel vm = resolveViewModel(fullId);
		// The model's view infos must be ViewInfo objects; another IViewInfo type throws
		// ClassCastException.
		return vm == null ? null : (ViewInfo) vm.getViewInfo(fullId);
	}
}
