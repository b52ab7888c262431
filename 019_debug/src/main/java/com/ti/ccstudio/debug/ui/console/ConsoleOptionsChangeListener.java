package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.launch.CCSLaunch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Listens for changes to console options and monitors whether the shared flag has changed. 
 */
public class ConsoleOptionsChangeListener implements
		ILaunchConfigurationListener
{
	/**
	 * Defaults to true when the launch has no configuration or its attribute cannot be read.
	 */
	boolean printToConsole = true;
	ILaunchConfiguration fConfig;
	ILaunchManager launchManager;
	
	IChangeListener listener;
	
	String file;
	boolean append;
	/**
	 * Starts false unless the configuration is read successfully, in which case the attribute
	 * defaults to true.
	 */
	boolean shared;

    /**
     * Registers with the launch manager; dispose must be called to unregister, or the listener
     * stays attached.
     */
    ConsoleOptionsChangeListener(CCSLaunch launch, IChangeListener listener)
    {
    	this.listener = listener;

		try
		{
			// Get current launch config
			fConfig = launch.getLaunchConfiguration();
			// Update printToConsole
			if( fConfig != null)
			{
			    printToConsole = fConfig.getAttribute(
					     "org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", true);
			    // init shared value
			    shared = fConfig.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_SHARED_CONSOLE_MULTICPUS",
						true);
			}
		} catch (CoreException e)
		{
		}
		
		// Register to be notified when configs change
		launchManager = DebugPlugin.getDefault().getLaunchManager();
		launchManager.addLaunchConfigurationListener(this);
    }
    
    void dispose()
    {
   		launchManager.removeLaunchConfigurationListener(this);
    }

    /**
	 * Returns this console's launch configuration
	 * 
	 * @return ILaunchConfiguration
	 */
	ILaunchConfiguration getLaunchConfiguration() 
	{
		return fConfig;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationAdded(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void launchConfigurationAdded(ILaunchConfiguration configuration) {
		// If this config has been "moved from" the current one
		ILaunchConfiguration from = launchManager.getMovedFrom(configuration);
		// When a configuration is renamed or moved, the manager adds the new one with getMovedFrom
		// pointing to the old one, so tracking follows it.
		if (from != null && from.equals(getLaunchConfiguration()))
			// Change current config to be the new one
			fConfig = configuration;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationChanged(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void launchConfigurationChanged(ILaunchConfiguration configuration) {
		// If this is a config which has changed, update console.
		// Check to make sure the current launch exists
		if( fConfig == null )
			return;
		
		// do nothing if the modified config is a working copy
		if (configuration.isWorkingCopy()){
			// Working copies are skipped; only saved configurations trigger updates.
			return;
		}

		if (fConfig.equals(configuration))
		{
			// The old values are saved so that listeners are notified only about fields that
			// actually changed.
			boolean oldAppend = append;
			String oldFile = file;
			boolean oldshared = shared;
			try
			{
			    shared = fConfig.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_SHARED_CONSOLE_MULTICPUS",
						true);			    
			    // Get the new value
			    printToConsole = fConfig.getAttribute(
					"org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", true);
			    // Get the new value of the output file value
				file = configuration.getAttribute("org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE", (String) null);
			    // When no capture file is set, append keeps its previous value, so clearing the
			    // file alone fires onFileOrAppendChanged through the file comparison.
			    if (file != null) {
			    	//see if this name is using string variables
			    	IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			    	// Expands variables so that the comparison and the writer both use the
			    	// resolved path.
			    	file = manager.performStringSubstitution(file);
				    append =configuration.getAttribute("org.eclipse.debug.ui.ATTR_APPEND_TO_FILE", false);
			    }
			} catch (CoreException e)
			{
			}

			// Notify the listener of the changes
			if( listener != null)
			{
				// A CoreException part way through leaves some fields updated and others not;
				// notification still runs on whatever was read.
				if( oldAppend != append ||
					!equalObjects(oldFile, file))
					listener.onFileOrAppendChanged();
				if( oldshared != shared)
					listener.onSharedChanged();
			}
		}
	}

	static boolean equalObjects(Object o1, Object o2)
	{
		// Null-safe equality: two nulls are equal, and null never equals a non-null value.
		return (o1 == null ? o2 == null : o1.equals(o2));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationRemoved(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
		// If this config has been "moved to" from the current one, don't remove
		if (configuration.equals(getLaunchConfiguration()) && 
			launchManager.getMovedTo(configuration) == null)
		{
			// Config has been deleted. Set local field null.
			fConfig = null;
		}
	}
	
	/**
	 * Callback for the owner of this listener, called on the thread that delivers configuration
	 * change events.
	 */
	public interface IChangeListener
	{
		public void onFileOrAppendChanged();
		public void onSharedChanged();
	}
	
	public boolean getPrintToConsole()
	{
		return printToConsole;
	}
}
