/*
 * Shows the discovered codegen tools on a preference page as a tree grouped by ISA family. It does
 * this by plugging codegen-specific pieces into the generic build-tools page: the
 * CodegenToolDiscoveryManager singleton, a content provider, a label provider and a default filter
 * directory. The content provider makes families the top-level nodes, and each family's children
 * are the tools the discovery manager reports for it.
 */
package com.ti.ccstudio.project.ui.internal.preferences;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.ui.internal.preferences.ABuildToolsPreferencePage;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Preference page for managing user settings for codegen tools
 * 
 */
public class CodegenToolsPreferencePage extends ABuildToolsPreferencePage
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AToolDiscoveryManager getToolDiscoveryManager()
	{
		// The page uses the shared discovery manager singleton, so it lists the same tools that
		// the build lookups use.
		return CodegenToolDiscoveryManager.INSTANCE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ATreeContentProvider createToolsTreeContentProvider()
	{
		return new ATreeContentProvider()
		{
			@Override
			public Object[] getElements(Object inputElement) 
			{
				// elements must have children to be top level
				Set<ISAFamily> families = new LinkedHashSet<ISAFamily>();
				// The LinkedHashSet keeps the families in the order returned by getInstances and
				// drops any repeats.
				for (ISAFamily family : ISAFamily.getInstances())
				{
					// A family is listed only if the discovery manager reports at least one tool
					// for it, so each family costs one query.
					if (getChildren(family).length != 0)
						families.add(family);
				}
				return families.toArray();
			}

			@Override
			public boolean hasChildren(Object element)
			{
				// Only families can expand, and tool entries are leaves.
				return element instanceof ISAFamily ? true : false;
			}

			@Override
			public Object[] getChildren(Object element)
			{
				return CodegenToolDiscoveryManager.INSTANCE.getCodegenTools(
						(ISAFamily) element, true).toArray();
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ATreeLabelProvider createToolsTreeLabelProvider()
	{
		return new ATreeLabelProvider(true)
		{
			@Override
			public StyledString getStyledText(Object element)
			{
				// Families are labelled by name, and every other element uses the base tool label.
				if (element instanceof ISAFamily)
					return new StyledString(((ISAFamily) element).getName());
				return super.getStyledText(element);
			}

			@Override
			public Image getImage(Object element)
			{
				if (element instanceof ISAFamily)
					return ProjectUIImages
							.getImage("icons/obj16/deviceFamily.gif"); //$NON-NLS-1$
				return super.getImage(element);
			}
		};
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IPath getDefaultFilterDir()
	{
		// Supplies the codegen directory from PathManager as the starting folder for the filter.
		return PathManager.INSTANCE.getCodegenDir();
	}
}
