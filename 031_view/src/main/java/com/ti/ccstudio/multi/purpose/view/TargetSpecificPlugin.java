package com.ti.ccstudio.multi.purpose.view;

import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.ccstudio.multi.purpose.view.model.ContributorDetails;
import com.ti.ccstudio.multi.purpose.view.ui.ActionEnablerListener;
import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This is the bundle activator class for the control panel view.
 * 
 */
public class TargetSpecificPlugin extends BaseCCSUIPlugin
{
  
  public static final String PLUGIN_ID = "com.ti.ccstudio.multi.purpose.view"; //$NON-NLS-1$
  
  /**
   * Set and cleared by the base class lifecycle; static helpers below dereference it and fail if
   * the bundle is not active.
   */
  private static TargetSpecificPlugin plugin;
  /**
   * List of menu contributors to be displayed in the filter menu and in the control panel
   */
  private static Map<String,ContributorDetails> fContributedItems = new LinkedHashMap<String,ContributorDetails>();
  private static ActionEnablerListener fActionEnabler = new ActionEnablerListener();
  
  /**
   * This menu manager contains the filter commands.
   */
  private static IMenuManager fMenuManager = null;
  
  
  public TargetSpecificPlugin()
  {
    super();
  }
  
  @Override
  protected void singletonInit() 
  {
    plugin = this;
  }
  
  @Override
  protected void singletonDispose() 
  {
    plugin = null;
  }  
  
  /**
   * Get helper method to get access to the global singleton.  
   * @return TargetSpecificPlugin
   */
  public static TargetSpecificPlugin getDefault()
  {      
    return plugin;
  } 
  
  public static void log(IStatus status)
  {
    getDefault().doLog(status);
  }
  
  
  /**
   * Helper method that logs the message and the exception to the plugin log.
   *  
   * @param msg
   * @param t
   */
  public static void logError(String msg, Throwable t)
  {
    getDefault().doLog(msg, t);
  }
  
  
  /**
   * Helper method to launch an error dialog
   * 
   * @param message
   */
  public static void generateErrorDialog(final String message)
  {
    // Posted to the UI thread so callers on any thread may use it; the dialog opens later, not
    // before this returns.
    PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable(){
      
      public void run()
      {
        MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
        		TargetSpecificViewMessages.ControlPanel_ErrorDialogTitle, message);
      }
      
    });
    
  }
  
  /**
   * Helper method to log an error to the plugin's log file and put up a dialog
   *  
   * @param message
   * @param e
   */
  public static void logAndDisplayError(final String message, final Throwable e)
  {
    //First log the error to the plugin's log file
    String additionalMessage = ""; //$NON-NLS-1$
    if (e != null)
    {
      // Appended directly after the message with no separator, so the message should end in
      // punctuation or a space.
      additionalMessage = "Please see error log file for more details.  Exception message (if any): " + e.getMessage();
    }
    logError(message + additionalMessage, e);
    
    //Now generate the error dialog
    generateErrorDialog(message);
    
  }
  
  public static Map<String,ContributorDetails> getContributedItems()
	{
		return fContributedItems;
	}

	public static void setContributedItems(Map<String,ContributorDetails> contributedItems)
	{
		// Replaces the map wholesale; callers holding the old map keep seeing old contents.
		fContributedItems = contributedItems;
	}
	
	public static ActionEnablerListener getActionEnabler()
	{
		return fActionEnabler;
	}
  
  /**
   * Returns the calling thread's display if it is a UI thread, otherwise the default display.
   */
  static public Display getStandardDisplay() {
      Display display;
      display = Display.getCurrent();
      if (display == null)
          display = Display.getDefault();
      return display;
  }    
}
