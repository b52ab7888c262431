/*
 * Singleton that builds the list of support activities from this plugin's "supportActivity"
 * extension point. Each "supportActivityProvider" element's class attribute is instantiated, and
 * only objects implementing ISupportActivity are kept. The list is loaded on the first
 * getActivities call and the same list object is returned afterwards, so extensions registered
 * later are not picked up.
 */
package com.ti.ccstudio.internal.ui.support;

import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.ccstudio.ui.support.ISupportActivity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class SupportActivityManager
{
	/**
	 * Null until the first load; after that it is the exact list handed to every caller.
	 */
	List<ISupportActivity>	fActivities;

	public static SupportActivityManager	INSTANCE	= new SupportActivityManager();

	private SupportActivityManager()
	{
	}

	public List<ISupportActivity> getActivities()
	{
		return getActivityProviders();
	}

	private List<ISupportActivity> getActivityProviders()
	{
		if (fActivities == null)
		{
			List<ISupportActivity> activities = new ArrayList<ISupportActivity>();
			String symbolicName = CCStudioUIPlugin.getDefault().getBundle().getSymbolicName();
			// The extension point id is the bundle's symbolic name followed by ".supportActivity";
			// if that point is not found, the list stays empty.
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(symbolicName + ".supportActivity"); //$NON-NLS-1$
			if (extensionPoint != null)
			{
				IExtension[] exts = extensionPoint.getExtensions();
				for (int i = 0; i < exts.length; i++)
				{
					IConfigurationElement[] ces = exts[i].getConfigurationElements();
					for (int j = 0; j < ces.length; j++)
					{
						IConfigurationElement ce = ces[j];
						// Elements with any other name in the same extension are skipped.
						if ("supportActivityProvider".equals(ce.getName())) //$NON-NLS-1$
						{
							try
							{
								Object clazz = ce.createExecutableExtension("class"); //$NON-NLS-1$
								// A created object that does not implement ISupportActivity is
								// dropped silently.
								if (clazz instanceof ISupportActivity)
									activities.add((ISupportActivity) clazz);
							}
							catch (CoreException x)
							{
								// Ignore, invalid extension
							}
						}
					}
				}
			}
			// Assigned even when empty, so a missing extension point is never looked up again.
			fActivities = activities;
		}
		return fActivities;
	}

}
