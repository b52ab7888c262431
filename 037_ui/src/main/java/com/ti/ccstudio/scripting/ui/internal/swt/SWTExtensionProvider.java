/*
 * Lazily finds and caches a menu, button and table extension object contributed under the
 * scripting plugin's "platformExtension" extension point. Each getter runs the same scan: it walks
 * every extension and configuration element, creates the object named by the "class" attribute of
 * elements with the matching name, and keeps it if it implements the wanted interface. The caches
 * are static and the getters are static synchronized, so they lock on the class and concurrent
 * first calls do not scan in parallel.
 */
package com.ti.ccstudio.scripting.ui.internal.swt;

import com.ti.ccstudio.scripting.ui.ScriptingPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the SWT extensions contributed to the platformExtension extension point.
 */
public class SWTExtensionProvider {
	
	/**
	 * Each cache stays null until a matching contribution is found, so a getter that finds nothing
	 * rescans the registry on every later call.
	 */
	static IMenuExtension menuExt = null;
	static IButtonExtension buttonExt = null;
	static ITableExtension tableExt = null;
	
	public synchronized static IMenuExtension getMenuExtension() {
		if (menuExt == null) {
			IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(
					ScriptingPlugin.ID + "." + "platformExtension");
			// With no such extension point registered, the getter simply returns null.
			if (p != null) {
				IExtension[] exts = p.getExtensions();
				for (int i = 0; i < exts.length; i++) {
					IConfigurationElement[] ces = exts[i]
							.getConfigurationElements();
					// The loop does not stop at a match, so if several "menuExtension" elements
					// qualify, the last one scanned is kept.
					for (int j = 0; j < ces.length; j++) {
						IConfigurationElement ce = ces[j];
						if ("menuExtension".equals(ce.getName())) { //$NON-NLS-1$
							try {
								// A CoreException from creating the object is ignored, and that
								// element is skipped.
								Object clazz = ce.createExecutableExtension("class"); //$NON-NLS-1$
								// An object that does not implement IMenuExtension is dropped
								// without error.
								if (clazz instanceof IMenuExtension)
									menuExt = (IMenuExtension) clazz;
							} catch (CoreException e) {

							}
						}
					}
				}
			}
		} 
		return menuExt;	
	}
	
	/**
	 * Same scan as getMenuExtension, but matching "buttonExtension" elements and IButtonExtension
	 * objects.
	 */
	public synchronized static IButtonExtension getButtonExtension() {
		if (buttonExt == null) {
			IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(
					ScriptingPlugin.ID + "." + "platformExtension");
			if (p != null) {
				IExtension[] exts = p.getExtensions();
				for (int i = 0; i < exts.length; i++) {
					IConfigurationElement[] ces = exts[i]
							.getConfigurationElements();
					for (int j = 0; j < ces.length; j++) {
						IConfigurationElement ce = ces[j];
						if ("buttonExtension".equals(ce.getName())) { //$NON-NLS-1$
							try {
								Object clazz = ce.createExecutableExtension("class"); //$NON-NLS-1$
								if (clazz instanceof IButtonExtension)
									buttonExt = (IButtonExtension) clazz;
							} catch (CoreException e) {

							}
						}
					}
				}
			}
		} 
		return buttonExt;	
	}

	/**
	 * Same scan again, matching "tableExtension" elements and ITableExtension objects.
	 */
	public synchronized static ITableExtension getTableExtension() {
		if (tableExt == null) {
			IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint(
					ScriptingPlugin.ID + "." + "platformExtension");
			if (p != null) {
				IExtension[] exts = p.getExtensions();
				for (int i = 0; i < exts.length; i++) {
					IConfigurationElement[] ces = exts[i]
							.getConfigurationElements();
					for (int j = 0; j < ces.length; j++) {
						IConfigurationElement ce = ces[j];
						if ("tableExtension".equals(ce.getName())) { //$NON-NLS-1$
							try {
								Object clazz = ce.createExecutableExtension("class"); //$NON-NLS-1$
								if (clazz instanceof ITableExtension)
									tableExt = (ITableExtension) clazz;
							} catch (CoreException e) {

							}
						}
					}
				}
			}
		} 
		return tableExt;	
	}

}
