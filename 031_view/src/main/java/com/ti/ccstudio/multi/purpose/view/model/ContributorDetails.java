package com.ti.ccstudio.multi.purpose.view.model;

import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.ccstudio.multi.purpose.view.ui.internal.IMultiPurposeView;
import com.ti.ccstudio.multi.purpose.view.ui.internal.TargetSpecificView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The ContributorDetails class describes one contribution to the view and
 * is the action that shows the view filtered to it.
 * 
 */
public class ContributorDetails extends Action
{
	/**
	 * Where to read a contribution's contents: a database name and node name, optionally with the
	 * target name prepended.
	 */
	public static class DataBaseDetails
	{
		
		/**
		 * The name of the database entry to read to determine the contents of what
		 * should be displayed in the Control Panel when this action is triggered.
		 */
		private String fDatabaseName;
		
		/**
		 * The name of the node in the database.
		 */
		private String fNodeName;
	
		/**
		 * Determines if target name should be prepended to the database name
		 */
		private boolean fPrependTargetName;
		
		public DataBaseDetails(String name, String nodeName, boolean prependTargetName)
		{
			fDatabaseName = name;
			fNodeName = nodeName;
			fPrependTargetName = prependTargetName;
		}
		
		/**
		 * Convenience method that returns only what was specified in the extension point.
		 * Does not see if the target name should be prepended to this name.
		 * 
		 * @return
		 */
		public String getRawDatabaseName()
		{
			return fDatabaseName;
		}
	
		public String getNodeName()
		{
			return fNodeName;
		}
	
		public boolean prependTargetName()
		{
			return fPrependTargetName;
		}
		
		/**
		 * Set the name of the database file
		 * @param databaseName
		 */
		public void setDatabaseName(String databaseName)
		{
			fDatabaseName = databaseName;
		}
		
		public void setNodeName(String nodeName)
		{
			fNodeName = nodeName;
		}
		
		public void setPrependTargetName(boolean prependTargetName)
		{
			fPrependTargetName = prependTargetName;
		}
		
	}
	
  /**
   * Determines if this contribution was loaded from the contributing bundles debug properties xml file.
   */
  private boolean fIsLoadedFromDebugProperties;

  /**
   * List of supported target names. If null or empty, then all targets are supported.
   */
  private ArrayList<String> fSupportedTargets = null;
 
  /**
   * Name of the contribution
   */
  private String fName = null;
  
  /**
   * DataBaseDetails class
   */
  private DataBaseDetails fDataBaseDetails = null;
  
  /**
   * A view contributor class that handles us when something is triggered in the filter menu
   */
  private IMultiPurposeView fViewContribution = null;
  
  /**
   * Determine if this is for a launch configuration.
   */
  private boolean fIsLaunchConfigurationContribution = false;
  
  /**
   * The name of the parent menu name. If non-null, this contributor
   * is a sub-menu.  Otherwise, it's a top-level menu contributor.
   */
  private String fParentMenu = null;
  
  /**
   * Constructor
   * 
   * @param parentMenu The name of the parent menu, or null for a top-level contribution
   * @param name The name of the contribution
   * @param databaseDetails The database entry describing the contents
   */
  public ContributorDetails(String parentMenu, String name,
		  DataBaseDetails databaseDetails)
  {
  	this.fName = name;
    this.fDataBaseDetails = databaseDetails;
    // Database-backed contributions count as loaded from debug properties; class-handler ones do
    // not.
    this.fIsLoadedFromDebugProperties = true;
    this.setText(fName);
    // Starts disabled; something else has to enable it before the menu entry can be used.
    this.setEnabled(false);
    
    //Set ID
    if(name != null)
    {
    	// The ID is the plugin ID plus the name, so two contributions with the same name share an
    	// ID.
    	setId(TargetSpecificPlugin.PLUGIN_ID+"."+name);
    }
    this.fParentMenu = parentMenu;
    
  }
  
  public ContributorDetails(String parentMenu, String name, IMultiPurposeView viewContribution)
  {
  	this.fName = name;
    this.fViewContribution = viewContribution;
    this.fIsLoadedFromDebugProperties = false;
    this.setText(fName);
    
    //Disabled until enabled elsewhere
    this.setEnabled(false);
    
    //Set ID
    if(name != null)
    {
    	setId(TargetSpecificPlugin.PLUGIN_ID+"."+name);
    }
    this.fParentMenu = parentMenu;
    
  }
  
  /**
   * Shows the view and filters it to this contribution.
   */
  public void run()
  {
  	// The label text, not fName, drives the filter; setName keeps the two in step.
  	String actionName = this.getText();
  	
		try
		{
			// Throws a NullPointerException if there is no active window or page; only
			// PartInitException is caught.
			IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView");
			if (viewPart instanceof TargetSpecificView)
			{
				TargetSpecificView tsView = (TargetSpecificView)viewPart;
				tsView.setFilter(actionName);
			}
		}
		catch (PartInitException e)
		{
			TargetSpecificPlugin.logAndDisplayError(
					MessageFormat.format(TargetSpecificViewMessages.ControlPanel_Error9,
							new String[] {actionName}), e);
		}

  }
  
  
  public boolean isLoadedFromDebugProperties()
  {
    return fIsLoadedFromDebugProperties;
  }
  
  public ArrayList<String> getSupportedTargets()
  {
    return fSupportedTargets;
  }
 

  public String getName()
  {
    return fName;
  }
  
  public DataBaseDetails getDataBaseDetails()
  {
  	return fDataBaseDetails;
  }
  
  public void setIsLoadedFromDebugProperties(boolean isLoadedFromDebugProperties)
  {
  	this.fIsLoadedFromDebugProperties = isLoadedFromDebugProperties;
  }
  
  public void setSupportedTargets(ArrayList<String> supportedTargets)
  {
    // Stores the caller's list itself, so later edits to that list show here.
    this.fSupportedTargets = supportedTargets;
  }

  public void setName(String fName)
  {
    this.fName = fName;
    this.setText(fName);
  }
  
  public void setDataBaseDetails(DataBaseDetails dataBaseDetails)
  {
  	this.fDataBaseDetails = dataBaseDetails;
  }

	public IMultiPurposeView getViewContribution()
	{
		return fViewContribution;
	}

	public void setViewContribution(IMultiPurposeView viewContribution)
	{
		this.fViewContribution = viewContribution;
	}

  /**
   * Does this configuration support the specified target?
   * 
   * @param targetName The name of the target to check if this configuration
   * supports
   * 
   * @return True if this configuration supports the specified target.
   */
  public boolean supports(String targetName)
  {
    // A null target name or a null list always gives false, even for generic contributions;
    // callers check isGeneric separately.
    if((fSupportedTargets != null) && (targetName != null))
    {
      Iterator<String> iterator = fSupportedTargets.iterator();
      while(iterator.hasNext())
      {
        String target = iterator.next();
        // Matching is exact and case-sensitive.
        if(target.equals(targetName))
        {
          //Found it, return;
          return true;
        }
      }
            
      //targetName not found in supported targets list, exit
      return false;
    }
    return false;
  }
  
  /**
   * Is this configuration generic?  That is, it supports all targets.
   * 
   * @return True if this configuration supports all targets
   */
  public boolean isGeneric()
  {
    // No target list, or an empty one, means every target is supported.
    if((fSupportedTargets == null) || (fSupportedTargets.isEmpty()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

	public boolean isLaunchConfigurationContribution()
	{
		return fIsLaunchConfigurationContribution;
	}

	public void setLaunchConfigurationContribution(boolean isLaunchConfigurationContribution)
	{
		this.fIsLaunchConfigurationContribution = isLaunchConfigurationContribution;
	}


	/**
	 * @return the fParentMenu
	 */
	public String getParentMenu()
	{
		return fParentMenu;
	}
   
  /**
   * Debugging method: Outputs object as a string that is easier to read
   * 
   * @return The object as a string
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("[");  //$NON-NLS-1$
    sb.append("Name="); //$NON-NLS-1$
    sb.append(this.fName);
    sb.append(" IsLoadedFromDebugProperties="); //$NON-NLS-1$
    sb.append(this.fIsLoadedFromDebugProperties);
    sb.append(" IsLaunchConfigurationContribution="); //$NON-NLS-1$
    sb.append(this.fIsLaunchConfigurationContribution);
    sb.append("]"); //$NON-NLS-1$
    
    return sb.toString();
  }


}
