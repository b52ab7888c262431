/*
 * Watches one launch configuration through the Eclipse launch manager and notifies registered
 * IListener objects when its saved source locator memento changes. The constructor captures the
 * memento and registers a LaunchConfigurationListener; dispose unregisters it. Tracking stops when
 * the configuration is deleted, but not when the manager reports it as moved.
 */
package com.ti.ccstudio.debug.service.contexts;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Monitors source lookup path changes.
 */
public class SourceLookupChangeListener
{ 
  /** Notification of source lookup changes. */
  public interface IListener
  {
    void onSourceLookupChanged();
  }

  /** Listen for launch configuration changes. */
  private class LaunchConfigurationListener implements ILaunchConfigurationListener
  {
    ILaunchConfiguration fConfig = null;
    /**
     * Captured once at construction and never updated. Later saves are always compared against
     * this original value, so each save whose memento still differs from it fires again.
     */
    private String memento = null;
    
    LaunchConfigurationListener(ILaunchConfiguration config)
    {
      if (config != null)
      {
        fConfig = config;
        memento = null;
        try {
          memento = fConfig.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
            (String)null);
        }
        catch (CoreException e) {
          // Ignore.
        }
      }
    }
    
    public void launchConfigurationAdded(ILaunchConfiguration configuration)
    {
      // Not concerned with added launch configurations.
    }

    public void launchConfigurationChanged(ILaunchConfiguration configuration)
    {
      // Working copies are skipped, so only saved changes are reported.
      if ( (fConfig == null) || configuration.isWorkingCopy())
      {
        return;
      }
      
      if (fConfig.equals(configuration))
      {
        String newMemento = null;
        try {
          newMemento = configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
            (String)null);
        }
        catch (CoreException e) {
          // Ignore.
        }
        // A null new memento, whether the attribute is absent or the read failed, never triggers a
        // notification.
        if ( (newMemento != null) && !newMemento.equals(memento))
        { // Source lookup changed ...
          sourceLookupChanged();
        }
      }
    }

    public void launchConfigurationRemoved(ILaunchConfiguration configuration)
    {
      if (configuration.equals(getLaunchConfiguration()))
      {
        // A non-null move target keeps fConfig. Only a real deletion clears it, after which every
        // change event returns early.
        if (mgr.getMovedTo(configuration) == null) {
          // Launch has been deleted ... stop tracking it
          fConfig = null;
        }
      }
    }

    private ILaunchConfiguration getLaunchConfiguration()
    {
      return fConfig;
    }
  }

  ILaunchManager  mgr                   = null;
  LaunchConfigurationListener configChangeListener = null;
  ArrayList<IListener> listeners = new ArrayList<IListener>();

  /**
   * Constructor
   * @param config Launch configuration to monitor.
   */
  SourceLookupChangeListener(ILaunchConfiguration config)
  {
    mgr = DebugPlugin.getDefault().getLaunchManager();
    // With no manager or no configuration, no listener is registered; dispose handles both null
    // cases.
    if (mgr == null)
    {
      return;
    }
    
    if (config == null)
    {
      return;
    }

    configChangeListener = new LaunchConfigurationListener(config);
    mgr.addLaunchConfigurationListener(configChangeListener);
    
   }
  
  void dispose()
  {

    if (mgr != null)
    {
      if (configChangeListener != null)
      {
        mgr.removeLaunchConfigurationListener(configChangeListener);
        configChangeListener = null;
      }
      // Clearing mgr makes a second dispose call do nothing.
      mgr = null;
    }
  }

  private void sourceLookupChanged()
  {
    // Iterates over an array copy, so a listener may add or remove listeners during notification
    // without a ConcurrentModificationException.
    for (IListener cur : listeners.toArray(new IListener[0]))
    {
      cur.onSourceLookupChanged();
    }
  }
  
  public void addListener(IListener listener)
  {
    // Duplicates are not checked, so a listener added twice is notified twice per change.
    listeners.add(listener);
  }

  public void removeListener(IListener listener)
  {
    listeners.remove(listener);
  }
}
