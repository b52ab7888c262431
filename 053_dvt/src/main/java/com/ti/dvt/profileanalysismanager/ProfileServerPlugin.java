package com.ti.dvt.profileanalysismanager;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * The activator of the profile-analysis manager. It makes the providers contributed to the
 * extension point com.ti.dvt.profileanalysismanager.profileAnalysisProviders the manager's
 * provider list, and opens the views of a provider.
 */
public class ProfileServerPlugin extends AbstractUIPlugin implements IProfileAnalysisProviderList
{
	public static final String PLUGIN_ID = "com.ti.dvt.profileanalysismanager";
	public static final String PROVIDERS_EXTENSION_POINT = PLUGIN_ID + ".profileAnalysisProviders";

	private static ProfileServerPlugin plugin;

	private IProfileAnalysisProvider[] providers;

	public ProfileServerPlugin()
	{
		// Set here as well as in start, so getDefault returns this instance once it is
		// constructed.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		// From start on, the manager takes its providers from this plugin.
		ProfileAnalysisManager.setProfileProviderList(this);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// getDefault returns null after stop.
		plugin = null;
		super.stop(context);
	}

	public static ProfileServerPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * @return the contributed providers, created once
	 */
	public synchronized IProfileAnalysisProvider[] getProfileProviderList()
	{
		// Built once under the lock; the cached array is returned on every later call, even when
		// empty.
		if (providers == null)
		{
			ArrayList<IProfileAnalysisProvider> list = new ArrayList<IProfileAnalysisProvider>();
			// Outside a running platform the list stays empty, and that empty list is kept.
			if (Platform.isRunning())
			{
				for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PROVIDERS_EXTENSION_POINT))
				{
					try
					{
						list.add((IProfileAnalysisProvider) e.createExecutableExtension("class"));
					}
					catch (CoreException ex)
					{
						// A provider whose class fails to load is logged and left out; it is not
						// tried again.
						getLog().log(ex.getStatus());
					}
				}
			}
			providers = list.toArray(new IProfileAnalysisProvider[0]);
		}
		return providers;
	}

	/**
	 * Opens the views of the provider's solutions for a session that got solutions, and leaves
	 * them to show nothing when the session lost them.
	 */
	public void recontextViews(IProfileAnalysisProvider profileProvider, String sessionName, boolean sessionExists)
	{
		// When the session no longer exists nothing is opened; views already open stay as they
		// are.
		if (sessionExists)
			showViews(profileProvider, sessionName);
	}

	/**
	 * Opens the views of the provider whose menu id is viewId.
	 * @return the views opened; empty when no provider has that menu id
	 */
	public IViewPart[] openProfileView(String viewId)
	{
		for (IProfileAnalysisProvider p : getProfileProviderList())
		{
			// viewId must not be null; the first provider whose menu matches wins.
			if (viewId.equals(p.getMenu()))
				return showViews(p, null);
		}
		return new IViewPart[0];
	}

	private IViewPart[] showViews(IProfileAnalysisProvider provider, String secondaryId)
	{
		ArrayList<IViewPart> parts = new ArrayList<IViewPart>();
		// An empty array means no workbench, window, page or view list.
		if (!PlatformUI.isWorkbenchRunning())
			return new IViewPart[0];
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (w == null || w.getActivePage() == null)
			return new IViewPart[0];
		String[] views = provider.getSolutionView();
		if (views == null)
			return new IViewPart[0];
		for (String id : views)
		{
			try
			{
				// An id is split at its first colon: "a.view:records" gives primary "a.view" and
				// secondary "records"; without a colon, secondaryId is used, null from
				// openProfileView or the session name from recontextViews.
				int colon = id.indexOf(':');
				String primary = colon < 0 ? id : id.substring(0, colon);
				String secondary = colon < 0 ? secondaryId : id.substring(colon + 1);
				parts.add(w.getActivePage().showView(primary, secondary, IWorkbenchPage.VIEW_ACTIVATE));
			}
			catch (PartInitException e)
			{
				// A view that fails to open is logged and skipped, so the result can be shorter
				// than the view list.
				getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
			}
		}
		return parts.toArray(new IViewPart[0]);
	}
}
