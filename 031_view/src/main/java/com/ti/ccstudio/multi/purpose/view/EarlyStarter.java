package com.ti.ccstudio.multi.purpose.view;

import com.ti.ccstudio.multi.purpose.view.model.ContributorDetails;
import com.ti.ccstudio.multi.purpose.view.ui.internal.IMultiPurposeView;
import com.ti.ccstudio.multi.purpose.view.ui.internal.TargetSpecificView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Called when this bundle is loaded to hook into the workbench so
 * that applicable context services may be requested (i.e. we read in any necessary contributions
 * immediately).
 * 
 */
public class EarlyStarter implements IStartup
{
	
	public EarlyStarter ()
	{
		//do nothing
	}
	
	/**
	 * Runs once on a background thread at workbench start; the registry is read here, and only the
	 * UI work is posted to the display thread.
	 */
	@Override
	public void earlyStartup()
	{
		//create target contributions
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ti.ccstudio.multi.purpose.view.contribution");
		String name = ""; //$NON-NLS-1$
		ArrayList<String> supportedTargets = new ArrayList<String>();
		Map<String,ContributorDetails> contributedItems = new LinkedHashMap<String,ContributorDetails>();
		
		// The first pass flattens top-level and sub-menu contributions into one list, so the
		// second pass can treat them alike and read the sub-menu name from each element's parent.
		final ArrayList<IConfigurationElement> contributionElements = new ArrayList<IConfigurationElement>();
		
		//Collect the contribution elements, both top level and inside sub-menus
		for(int i=0; i < config.length; i++)
		{
			IConfigurationElement configElement = config[i];
			//Contribution
			//Here we know it's not a sub-menu
			if (configElement.getName().equals("contribution"))
			{
				contributionElements.add(configElement);
			}
			else if(configElement.getName().equals("parentContribution"))
			{
				//A sub-menu
				IConfigurationElement[] children = configElement.getChildren("contribution");
				for(int j=0; j< children.length; j++)
				{
					contributionElements.add(children[j]);
				}
				
			}
		}
		int count = contributionElements.size();
		for(int i=0; i < count; i++)
		{
			// Reset per element so a failure logs the right name and targets never carry over from
			// the previous contribution.
			name = ""; //$NON-NLS-1$
			// A fresh list is needed because the previous one may now be held by a
			// ContributorDetails.
			supportedTargets = new ArrayList<String>();
			try
			{
				IConfigurationElement configElement = contributionElements.get(i);
				//Contribution
				if (configElement.getName().equals("contribution"))
				{
					name = configElement.getAttribute("name");
					IConfigurationElement[] targetsElement = configElement.getChildren("targets");
					//Detect if we're supported by specific targets
					if (targetsElement.length > 0)
					{
						//Walk through each of the supported targets to edit
						IConfigurationElement[] listOfTargetsSupported = targetsElement[0].getChildren("target");
						for(IConfigurationElement target: listOfTargetsSupported)
						{
							supportedTargets.add(target.getAttribute("name"));
						}
					}
					//Is this contribution a sub-menu?
					Object parent = configElement.getParent();
					String parentMenu = null;
					if((parent instanceof IConfigurationElement) && 
							((IConfigurationElement) parent).getName().equals("parentContribution"))
					{
						//We have a sub menu, get the sub-menu's name.
						parentMenu = ((IConfigurationElement) parent).getAttribute("name");
					}
					
					IConfigurationElement[] databaseHandler = configElement.getChildren("databaseHandler");
					// A databaseHandler wins over a classHandler when both are present.
					if (databaseHandler.length > 0)
					{
						//Determine if we're to prepend the target name to the entry
						//in the database we'll look up
						String prependTargetInfoString = databaseHandler[0].getAttribute("prependTargetInfo");
						// Any value other than a case-insensitive "true", including a missing
						// attribute, means false.
						boolean prependTargetInfo = (prependTargetInfoString != null) &&
							prependTargetInfoString.equalsIgnoreCase("true");
						
						//Create the menu contribution
						ContributorDetails contribution = new ContributorDetails(parentMenu, name,
								new ContributorDetails.DataBaseDetails(
										databaseHandler[0].getAttribute("name"),
										databaseHandler[0].getAttribute("nodeName"),
										prependTargetInfo));
						
						//Set whether this contribution is for use in the launch configuration
						final String launchConfigContribution = configElement.getAttribute("isLaunchConfigurationContribution");
						if (launchConfigContribution != null && launchConfigContribution.equalsIgnoreCase("true"))
						{
							//Put in proper form for use in the Launch configuration
							contribution.setLaunchConfigurationContribution(true);
						}
						
						//If specific targets are supported, mark them as such
						if(!supportedTargets.isEmpty())
						{
							contribution.setSupportedTargets(supportedTargets);
						}
						//Add the item to a list of items so that the Control Panel knows of this
						//additional item
						contributedItems.put(name,contribution);

					}
					else
					{
						IConfigurationElement[] classHandler = configElement.getChildren("classHandler");
						if (classHandler.length > 0)
						{
							// Instantiates the contributed class; a contribution whose class does
							// not implement IMultiPurposeView is dropped without logging.
							Object viewObject = classHandler[0].createExecutableExtension("class");
							if (viewObject instanceof IMultiPurposeView)
							{
								//Create the menu contribution
								ContributorDetails contribution = new ContributorDetails(parentMenu, name,
										(IMultiPurposeView) viewObject);
								if(!supportedTargets.isEmpty())
								{
									contribution.setSupportedTargets(supportedTargets);
								}
								//Add the item to a list of items so that the Control Panel knows of this
								//additional item
								contributedItems.put(name,contribution);
							}
						}
					}

					
				}
					
			}
			catch(Exception ex)
			{
				TargetSpecificPlugin.logError("Control Panel View: Problem adding " + name + " element. Double check contribution in extension point", ex);
			}
			
		}

		// Published before the view is refreshed below, so the content provider sees the new map.
		TargetSpecificPlugin.setContributedItems(contributedItems);
		
		//Asynchronously get the workbench ready
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				new Runnable(){
					
					public void run()
					{
						IWorkbench workbench = PlatformUI.getWorkbench();
						IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();

						
						// Registers on the active window only when there is one, so a null window
						// reaches the early return below.
						if (activeWorkbenchWindow != null)
						{
							DebugUITools.getDebugContextManager().getContextService(
									activeWorkbenchWindow).addDebugContextListener(
									TargetSpecificPlugin.getActionEnabler());
						}
						if ((activeWorkbenchWindow == null) || (activeWorkbenchWindow.getActivePage() == null))
						{
							return;
						}
						else
						{
							IViewReference[] viewReferences = activeWorkbenchWindow.getActivePage().getViewReferences();
							for(int i=0;i<viewReferences.length; i++)
							{
								if(viewReferences[i] != null) //A delayed invokation fails with a null entry
								{
									// Only the first TargetSpecificView found is reinitialized.
									if (viewReferences[i].getView(false) instanceof TargetSpecificView)
									{
										TargetSpecificView tsView = (TargetSpecificView)viewReferences[i].getView(false);
										tsView.reinitializeContentProvider();
										
										break;
									}
								}
							}
						}

					}
				}
				);

	}

}
