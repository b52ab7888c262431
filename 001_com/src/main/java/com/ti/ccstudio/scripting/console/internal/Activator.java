/*
 * Plug-in activator that holds the shared instance and links the scripting services found through
 * ExtensionPointProvider to the Rhino scope. setActiveScriptContext publishes each service's
 * script object for a workbench window as a named property of the shared scope.
 * getServiceScriptFiles collects every service's command files once and reuses that list
 * afterwards. The loaded flag and the context update assert that they run on the Rhino executor
 * thread, and the log helpers write to this plug-in's log through the shared instance.
 */
package com.ti.ccstudio.scripting.console.internal;

import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.ccstudio.ui.BaseCCSUIPlugin;
import com.ti.common.ui.scripting.console.CTIActiveContext;
import com.ti.common.ui.scripting.console.CTIScriptableObject;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchWindow;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class Activator extends BaseCCSUIPlugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.ti.ccstudio.scripting.console"; //$NON-NLS-1$
	
	/**
	 * Set in singletonInit and cleared in singletonDispose, so getDefault and the log helpers
	 * depend on the plug-in being active.
	 */
	private static Activator plugin;
	
	/**
	 * Stays null until the first getServiceScriptFiles call, and is only read or written while
	 * holding fCommandFilesLock.
	 */
	private static String[] fCommandFiles=null;
	private static Object fCommandFilesLock = new Object();

	/**
	 * Not synchronized; the accessors assert they run on the Rhino executor thread, and that check
	 * only runs when Java assertions are enabled.
	 */
	private static boolean fCommandFilesLoaded = false;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/**
	 * This method is called upon plug-in activation
	 */
	protected void singletonInit() {
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	protected void singletonDispose() {
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static boolean isCommandFilesLoaded() {
		assert RhinoPlugin.isEqualsExecutorThread(Thread.currentThread());
		return fCommandFilesLoaded;
	}

	public static void setCommandFilesLoaded() {
		assert RhinoPlugin.isEqualsExecutorThread(Thread.currentThread());
		fCommandFilesLoaded = true;
	}

	/**
	 * Synchronized on the Activator class. A service whose scriptable object is a CTIActiveContext
	 * is published under its context alias with its context object, in place of its name and
	 * window object. The value is wrapped with Context.javaToJS before being stored in the scope,
	 * and the scriptable object is disposed once it has been published.
	 */
	public static synchronized void setActiveScriptContext(IWorkbenchWindow wb) {
		assert RhinoPlugin.isEqualsExecutorThread(Thread.currentThread());

		for (CTIScriptingService service : ExtensionPointProvider
				.getScriptingServerExtension()) {
			try {
				CTIScriptableObject scriptableObject = service
						.getScriptableObject();

				String name = scriptableObject.getName();
				Object scriptObject = scriptableObject.getScriptObject(wb);

				if (scriptableObject instanceof CTIActiveContext) {
					name = ((CTIActiveContext) scriptableObject)
							.getContextAlias();
					scriptObject = ((CTIActiveContext) scriptableObject)
							.getContextObject();
				}

				Object javaScriptObject = Context.javaToJS(scriptObject,
						RhinoPlugin.getScriptableScope());
				ScriptableObject.putProperty(RhinoPlugin.getScriptableScope(),
						name, javaScriptObject);

				scriptableObject.dispose();
			} catch (Throwable e) {
				// Log and continue with the remaining services
				Activator.log("Failed to setActiveScriptContext for " + service.getClass(), Status.WARNING, e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns an array of the script command files of all scripting services.
	 */
	public static String[] getServiceScriptFiles() {
		// The list is built once; later calls return the same array even if the set of services
		// changes.
		synchronized (fCommandFilesLock) {
			if (fCommandFiles == null) {
				ArrayList<String> commandFiles = new ArrayList<String>();
				
				for (CTIScriptingService service : ExtensionPointProvider
						.getScriptingServerExtension()) {
					String[] files = service.getExternalCommandFiles();
		
					// A service that returns null for its command files adds nothing.
					if (files != null) {
						for (String f : files)
							commandFiles.add(f);
					}
				}
		
				fCommandFiles = commandFiles.toArray(new String[0]);
			}
			
			return fCommandFiles;
		}
	}

	/**
	 * Logs at ERROR level and uses the exception's message as the status text.
	 */
	public static void log(Throwable e) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK,
				e.getMessage(), e);

		getDefault().getLog().log(status);
	}

	public static void log(String message, int statusId, Throwable e) {
		IStatus status = new Status(statusId, PLUGIN_ID, IStatus.OK, message, e);

		getDefault().getLog().log(status);
	}

	/**
	 * Logs an ERROR status that carries no exception.
	 */
	public static void log(String message) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, null);

		getDefault().getLog().log(status);
	}

}
