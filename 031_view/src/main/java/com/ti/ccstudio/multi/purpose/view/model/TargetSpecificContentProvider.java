package com.ti.ccstudio.multi.purpose.view.model;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.server.PropertiesEngineFactory;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.armproperties.impl.ArmManager;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IProperty;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the contributed items as the top-level nodes of the tree.
 * 
 */
public class TargetSpecificContentProvider implements ITreeContentProvider
{
  /**
   * One shared static root for every provider instance; refreshing one view also clears the tree
   * of any other open view.
   */
  public static final MPViewTreeNode ROOT_NODE = new MPViewTreeNode(null, "root");

  public TargetSpecificContentProvider()

  {
    // Builds from whatever contributions exist now; items published later appear only after
    // reinitializing.
    initializeContent();
  }
  
  /**
   * Put this code in its own method because we may need to remove the tree's
   * content when the target changes.
   */
  public void initializeContent()
  {
  		// Clearing the root first makes repeated calls rebuild the list instead of adding
  		// duplicates.
  		Map<String, ContributorDetails> content = TargetSpecificPlugin.getContributedItems();
  		
  		//Any previous items can be removed here since we're setting it again
  		ROOT_NODE.removeChildren();
			if (content != null)
			{
		  	Iterator<String> keys=content.keySet().iterator();
			  while (keys.hasNext())
			  {
			    ContributorDetails contribution = content.get(keys.next());
			    //We only want items shown in this tree that are either generic or specific to the
			    //current target type
			    if ((contribution.isGeneric()) || 
			    		(contribution.supports(TargetSpecificPlugin.getActionEnabler().getCurrentlySelectedTarget())))
			    {
			    	//Check for specific Prereq's
			    	if (TargetSpecificViewMessages.ARMOptions_Label.equals(contribution.getName()))
			    	{
			    		//For this page, we only want to include for ARM-based targets
			    		try
			    		{
				    		// Any failure in the ARM check is swallowed, and the item is then
				    		// shown.
				    		final ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();
				    		IDspTask dspTask = null;
				    		if (threadContext !=null) 
				    		{
				    			dspTask = threadContext.getTask();
				    		}

				    		// With no active debug task the ARM check is skipped and the item is
				    		// shown.
				    		if (dspTask!= null)
				    		{
				    			//Check to see if for ARM target
				    			ArmManager armManager = new ArmManager(dspTask);
				    			if (!armManager.isTargetSupported())
				    			{
				    				//Skip
				    				continue;
				    			}
				    		}
			    		}
			    		catch (Exception e)
			    		{
			    			//Do nothing
			    		}
			    	}
			    	
			    	//Flash Programming
			    	if (TargetSpecificViewMessages.FlashProgramming_label.equals(contribution.getName()))
			    	{
			    		//We only want to include for targets that support flash
			    		//Use property file to determine
				    	final ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();
				    	IDspTask dspTask = null;
				  		CPUWrapper cpuWrapper = null;
			    		if (threadContext !=null) 
			    		{
			    			dspTask = threadContext.getTask();
			    			cpuWrapper = threadContext.getCPUWrapper();
			    		}

					  	if (cpuWrapper != null) 
					  	{
					  		
					  		String fullPathName = cpuWrapper.getFullPath();
					  		String isaName = cpuWrapper.getISA();
					  		
					  		// Assumes the flash contribution is database-backed; a class-handler
					  		// one has no details, and this throws outside any catch.
					  		ContributorDetails.DataBaseDetails dbDetails = contribution.getDataBaseDetails();
					  		String dbName = dbDetails.getRawDatabaseName();
					  		String nodeName = dbDetails.getNodeName();
					  		
					  		IDebugProperties debugProperties =null;
					  		try
							{
								IDebugPropertiesManager debugPropertiesManager = PropertiesEngineFactory
										.createInstance();
								
								//Check if using database method
								if ((dbName != null) && 
										(dbName.length() > 0))
								{
									//Skip if null task. Avoid exception
									if (dspTask == null)
									{
										// A database lookup with no task drops the item.
										continue;
									}
									debugProperties = debugPropertiesManager.getDebugPropertiesWithDB(dspTask.getFullPathName(),
											dspTask.getTargetType(), null, dbName, dspTask);
								}
								else
								{
									//We'll default to the attribute method
						      final ApplicationDMContext appDmc = DMContexts.getAncestorOfType(
						      		threadContext, ApplicationDMContext.class);
  
						      // Throws if the thread has no ApplicationDMContext ancestor; the
						      // empty catch keeps debugProperties null, so the item is shown.
						      ILaunchConfigurationWorkingCopy workingCopy = appDmc.
						    		  getLaunch().getLaunchConfiguration().getWorkingCopy();
						      String targetConfigFile = new CCSLaunchConfigWorkingCopy(workingCopy).
						    		  getTargetConfigFile();
						      
						      Map<String,String> deviceProperties = TargetConfigurationManager.INSTANCE.getDeviceProperties(targetConfigFile, cpuWrapper.getCpu());
						      debugProperties = debugPropertiesManager.getDebugPropertiesWithAttribute(fullPathName, isaName, deviceProperties);
								}

							}
							catch (Exception e)
							{
							}
							finally
							{
								//Skip the contribution if the target lacks the node
								if (debugProperties != null)
								{
									//Grab the specific property
									IProperty property = 
											debugProperties.getProperty(nodeName);
									if (property == null)
									{
										//Skip
										continue;
									}
								}
							}
					  	}
			    	}
			      
			      //Only add the root level item in this tree-like representation
			      ROOT_NODE.addNode(new MPViewTreeNode(ROOT_NODE, contribution.getName()));
			    }
			  }
			}
  }

  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof MPViewTreeNode)
    {
      return ((MPViewTreeNode) parentElement).getChildren();
    }
    else
    {
      // Non-node input gives no elements, so the viewer input must be an MPViewTreeNode, normally
      // ROOT_NODE.
      return new Object[0];
    }
  }

  public Object getParent(Object element)
  {
    if (element instanceof MPViewTreeNode)
    {
      return ((MPViewTreeNode) element).getParent();
    }
    else
    {
      return null;
    }
  }

  public boolean hasChildren(Object element)
  {
    if (element instanceof MPViewTreeNode)
    {
      return ((MPViewTreeNode) element).hasChildren();
    }
    else
    {
      return false;
    }
  }

  public Object[] getElements(Object inputElement)
  {
    return getChildren(inputElement);
  }

  public void dispose()
  {
    // not currently used
  }

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  	// A null input, from closing the view, empties the shared root.
  	if (newInput == null)
  	{
  		//Remove all children.  This occurs when Control Panel close button
  		//is clicked
  		ROOT_NODE.removeChildren();
  	}
  	else if ((newInput != oldInput)  && (newInput != ROOT_NODE))
    {
    	if (newInput instanceof MPViewTreeNode)
    	{
      // Any other node set as input is attached under ROOT_NODE rather than replacing it.
      ROOT_NODE.addNode((MPViewTreeNode)newInput);
    	}
    }

  }
}
