package com.ti.ccstudio.lerm;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Expression/Register Model plug-in activator
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public class Activator implements BundleActivator {
  //
  // The plug-in ID
  //
  private static String ID;

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    // The ID is static and set only here, so getId() returns null until the bundle has started.
    ID = context.getBundle().getSymbolicName();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
  }

  /**
   * @return the UniqueIdentifier for this Plugin.
   */
  public static String getId() {
    // Returns null before start() has run.
    return ID;
  }

}
