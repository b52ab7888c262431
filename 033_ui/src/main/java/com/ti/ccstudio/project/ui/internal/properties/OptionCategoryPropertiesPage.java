/*
 * Shows the build options of one CDT option category of a tool as a page in the build properties
 * tree. Node creates the page and registers it under an id composed from the category. Its label
 * serves as a sort key and not as display text. The page builds a BuildOptionSettingsUI limited to
 * the category. Restoring defaults removes the tool's own entries for options in the category and
 * then reloads the viewer.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.properties.temp.BuildOptionSettingsUI;
import com.ti.common.project.ui.internal.properties.BasePropertyNode;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolListElement;
import org.eclipse.core.resources.IResource;

/**
 * Properties page servicing an option category on build tab in Build Properties.
 */
public class OptionCategoryPropertiesPage extends BaseBuildOptionsPropertiesPage
{
	/**
	 * Node contributing OptionCategoryPropertiesPage to the Properties page view.
	 */
	public static class Node extends BasePropertyNode
	{
		/**
		 * Kept so getLabel can read the category's base id.
		 */
		private final IOptionCategory category;
		
		/**
		 * Constructs instance of Node from elements necessary to construct
		 * OptionCategoryPropertiesPage and insert it to PropertiesPage node tree.
		 */
		public Node(IOptionCategory category, ITool tool, IConfiguration configuration, IResource resource, BasePropertyNode parent)
		{
			super(ProjectCoreUtils.optionCategoryPropertiesPageNodeComposeId(category), parent);
			
			this.category = category;
			setPage(new OptionCategoryPropertiesPage(category, tool, configuration, resource));
		}
		
		/**
		 * The label works as a sort key: a base id ending in "ADVANCED" or "LNKADV" gives "z",
		 * every other id gives "a".
		 */
		@Override
		public String getLabel() {
			String baseId = category.getBaseId();
			if(baseId.endsWith("ADVANCED") || baseId.endsWith("LNKADV")) // advanced category is placed last
				return "z";
			
			return "a";
		}
	}
	
	private final IOptionCategory category;

	/**
	 * Private, so pages are only created through Node.
	 */
	private OptionCategoryPropertiesPage(IOptionCategory category, ITool tool, IConfiguration configuration, IResource resource)
	{
		super(tool, configuration, resource);

		this.category = category;
		this.setTitle(category.getName());

		// The Default and Apply buttons are suppressed only when the inherited element check
		// passes and the page is for the project. In JFace this call must happen before the page
		// controls are created, which is why it runs in the constructor.
		if(checkElement())
		{
			if(isForProject())
				this.noDefaultAndApplyButton();
		}
	}
	
	@Override
	protected AbstractToolSettingUI createViewer()
	{
		return new BuildOptionSettingsUI(
			configuration,
			tool.getParentResourceInfo(),
			tool,
			category);
	}

	@Override
	protected void resetPreferenceStore()
	{
		// Points the shared preference store at a tool-list element for this tool and category, so
		// the viewer edits this category's options.
		XToolSettingsPrefStore.getDefault().setSelection(
			getResDesc(),
			new ToolListElement(new ToolListElement(tool), tool, category),
			category,
			this);
	}

	@Override
	public void performApply()
	{
	}

	@Override
	public void performDefaults()
	{
		for(IOption option : tool.getOptions())
		{
			// Only options held directly by this tool are removed, and only those whose category
			// is this category by identity.
			if(option.getOptionHolder() != tool)
				continue;
			
			if(option.getCategory() == category)
				tool.removeOption(option);
		}
		
		// Marking the viewer dirty and reloading its values makes the controls show the state
		// after the removals.
		viewer.setDirty(true);
		viewer.setValues();
	}
}
