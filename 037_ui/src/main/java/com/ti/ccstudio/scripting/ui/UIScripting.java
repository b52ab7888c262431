package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents workbench windows represented by the current platform
 * 
 */
public class UIScripting {

	/**
	 * Singleton instance.
	 */
	private static UIScripting fScripting;
	
	/**
	 * Amount of time in milliseconds the service will wait for UI activity to complete 
	 * before give up waiting.
	 */
	protected static int TIME_OUT = 60000;
	
	/**
	 * Static, so every caller shares it; getControlFactory fills it lazily.
	 */
	private static IControlFactory fControlFactory;
	
	protected UIScripting() {
		super();
	}

	public void dispose() {
	}

	/**
	 * Set the timeout used by the API when waiting for a specific condition.
	 * @param time Timeout value.
	 */
	public static void setScriptingTimeout(int time) {
		// Applies everywhere because it is static; the value is in milliseconds, with a default of
		// 60000 (one minute).
		TIME_OUT = time;
	}

	/**
	 * Get the timeout used by the API when waiting for a specific condition.
	 * @return Timeout value.
	 */
	public static int getScriptingTimeout() {
		return TIME_OUT;
	}

	/**
	 * Set the control factory; once set, only factories from the test packages may replace it.
	 * @param factory
	 * @throws ScriptingException
	 */
	public void setControlFactory(IControlFactory factory) throws ScriptingException {
		// Once a factory is set, a replacement from outside the com.ti.ccstudio.tests packages is
		// ignored with no error; a null factory throws NullPointerException here unless nothing is
		// set yet.
		if ((fControlFactory != null) && !factory.getClass().getPackage().getName().startsWith("com.ti.ccstudio.tests")) {
			return;
		}
		fControlFactory = factory;
	}
	
	/**
	 * Get the control factory, creating the default one if none is set.
	 * @throws ScriptingException
	 */
	public IControlFactory getControlFactory() throws ScriptingException {
		// Not synchronized, so two threads calling at the same moment may each create a default
		// factory.
		if (fControlFactory == null) {
			fControlFactory = new UIControlFactory();
		}
		return fControlFactory;
	}
	
	/*-----------------------------------------------------------------------------------*/
	/**
	 * Get the workbench window that is active on the desktop.
 	 *
	 * @return IWorkbenchWindow 
	 * @throws ScriptingException throws when unable to find the active window
	 */
	public IWorkbenchWindow getActiveWorkbenchWindow() throws ScriptingException {
		// Workbench UI state has to be read on the display thread; the result and any failure are
		// handed back through the runnable's fields.
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				org.eclipse.ui.IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				result = UIScripting.this.getControlFactory().getConcreteWorkbenchWindow(wb);
			}
		};
		Display d = PlatformUI.getWorkbench().getDisplay();
		// syncExec blocks until safeRun has finished, so result and failure are set when it
		// returns.
		d.syncExec(r);
		if (r.failure != null) {
			// Rethrows whatever failed on the UI thread, wrapped as a ScriptingException, on the
			// calling thread.
			throwException(r.failure);
		}
		// If no window is active, the factory receives a null Eclipse window.
		return (IWorkbenchWindow)r.result;
	}

	/**
	 * Get all workbench windows that are currently opened
	 *
	 * @return an array of all open workbench windows
	 * @throws ScriptingException
	 */
	public IWorkbenchWindow[] getWorkbenchWindows() throws ScriptingException {
		// Runs on the calling thread, unlike getActiveWorkbenchWindow, which goes through the
		// display thread.
		org.eclipse.ui.IWorkbenchWindow[] wbs = PlatformUI.getWorkbench().getWorkbenchWindows();
		IWorkbenchWindow[] ret = new IWorkbenchWindow[wbs.length];
		for (int i = 0; i < wbs.length; i++) {
			ret[i] = getControlFactory().getConcreteWorkbenchWindow(wbs[i]);
		}
		return ret;
	}

	/*-----------------------------------------------------------------------------------*/
	/**
	 * This method returns the singleton instance of the eclipse scripting service
	 * @return UIScripting instance
	 * @throws ScriptingException 
	 */
	public synchronized static UIScripting getInstance() throws ScriptingException {
		if (fScripting == null) {
			fScripting = new UIScripting();
		}
		return fScripting;
	}

	/*-----------------------------------------------------------------------------------*/		
	/**
	 * This method logs the specified message if tracing is enabled. 
	 * @param message message to log
	 */
	public static void log(String message) {
		// Plain messages print only when the messages trace option is set to "true".
		if (!isTraceOptionEnabled(ITraceOptions.TRACE__MESSAGES)) {
			return;
		}
		System.out.println(message);
	}

	
	/**
	 * This method can be called from an API to trace API usage based on the supplied stack level number. 
	 * This helps avoid repetition of logging calling method from every API. Instead the API can call this 
	 * method on entry and the calling API can be logged based on the supplied stack level. 
	 * 
	 * @param skip The level in stack trace from which we want to log.
	 * 			   The value of 0 will be the actual caller of this method.
	 * 			   The value of 1 will be the caller of the calling API.
	 */
	public static void logSkip(int skip) {
		if (!isTracingEnabled()) {
			return;
		}
		// A new Throwable records the current call stack so the caller's class and method can be
		// read from it.
		Throwable stack = new Throwable();
		StackTraceElement [] elems = stack.getStackTrace();
		// Index 0 is logSkip itself, so skip 0 names the method that called logSkip; log() passes
		// 1 so that the API's own caller is reported.
		int stackLevel = (1 + skip);
		// Compose the logging message from the stack trace information
		String className = elems[stackLevel].getClassName();
		String methodName = elems[stackLevel].getMethodName();
		// The class name's package segment selects which trace option must be enabled; for
		// example, a class containing ".view." is traced only when the views option is on.
		boolean doTrace = (isTraceOptionEnabled(ITraceOptions.TRACE__API_ACTIONS) && className.contains(".action.")) 
				|| (isTraceOptionEnabled(ITraceOptions.TRACE__API_CONTROLS) && className.contains(".control.")) 
				|| (isTraceOptionEnabled(ITraceOptions.TRACE__API_SERVICES) && className.contains(".service.")) 
				|| (isTraceOptionEnabled(ITraceOptions.TRACE__API_VIEWS) && className.contains(".view."));
		if (doTrace) {
			// This goes through log(), so nothing is printed unless the messages option is enabled
			// as well.
			log(className+"."+methodName);
		}
	}


	/**
	 * This method can be called from an API to trace API usage. 
	 */
	public static void log() {
		logSkip(1);
	}

	/*-----------------------------------------------------------------------------------*/
	/**
	 * Throw a ScriptingException with the given message and detail.
	 *
	 * @param message Error message.
	 * @param detail Detail appended to the message.
	 * @throws ScriptingException
	 */
	public static void throwException(String message, String detail) throws ScriptingException {
		// For example, message "Not found" with detail "x" becomes "Not found (x)" with code 9000.
		throwException(new ScriptingException(CommonConstants.EXCEPTION_GENERIC, message + " (" + detail + ")"));
	}
	/**
	 * Throw a ScriptingException with the given message.
	 *
	 * @param errorMsg Error message.
	 * @throws ScriptingException
	 */
	public static void throwException(String errorMsg) throws ScriptingException {
		throwException(new ScriptingException(CommonConstants.EXCEPTION_GENERIC, errorMsg));
	}
	
	/**
	 * Convert a throwable into ScriptingException.
	 *
	 * @param error Error object to convert.
	 * @throws ScriptingException
	 */
	public static void throwException(Throwable error) throws ScriptingException {
		if (error instanceof ScriptingException) {
			// An existing ScriptingException is rethrown as it is, keeping its own code.
			throw (ScriptingException)error;
		}
		// Anything else is wrapped as the cause with the generic code 9000.
		throw new ScriptingException(CommonConstants.EXCEPTION_GENERIC,error);
	}

	/*-----------------------------------------------------------------------------------*/
	/**
	 * Sets the absolute file path of the file to open when a specific 
	 * open dialog is invoked for example by calling {@link IMenuAction#value()}.
	 * This method cache the specified file path and then validates it against the next 
	 * open dialog opened. If the paths match, the file is opened and the dialog 
	 * will not be displayed to the user. 
	 *
	 * @param byPassFilePath path to the file 
	 */
	public static void setOpenFileByPass(String byPassFilePath) throws ScriptingException {
		try {
			// Writes a static field on FileDialog, which is why the instance is null; if SWT's
			// FileDialog has no such field, the failure comes back as a ScriptingException.
			SWTAccessor.setDeclaredField(null,FileDialog.class, "fFilenameByPass", byPassFilePath);
		} catch (Exception x) {
			throwException(x);
		}
	}

	/**
	 * Sets the absolute file path of the directory to open when a specific 
	 * open directory dialog is invoked for example by calling {@link IMenuAction#value()}.
	 * This method cache the specified directory path and then validates it against the next 
	 * open browse directory dialog opened. If the paths match, the directory is opened and 
	 * the dialog will not be displayed to the user. 
	 *
	 * @param byPassDirectoryPath path to the directory 
	 */
	public static void setOpenBrowseDirByPass(String byPassDirectoryPath) throws ScriptingException {
		try {
			// Writes a static field on DirectoryDialog, which is why the instance is null; if the
			// field is missing, the failure comes back as a ScriptingException.
			SWTAccessor.setDeclaredField(null,DirectoryDialog.class, "fDirectoryByPass", byPassDirectoryPath);
		} catch (Exception x) {
			throwException(x);
		}
	}
	
	/*-----------------------------------------------------------------------------------*/
	/**
	 * Check if tracing is enabled for any of the known trace options
	 * @return true/false if any of the trace options are enabled.
	 */
	private static boolean isTracingEnabled() {
		for (String option : ITraceOptions.ALL) {
			if (isTraceOptionEnabled(option)) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Check if a specific trace option is enabled
	 * @param option trace option to check
	 * @return true if the option is enabled and false otherwise
	 */
	private static boolean isTraceOptionEnabled(String option) {
		// Putting the constant first avoids a NullPointerException when the option is not defined;
		// only the exact text "true" enables it.
		return "true".equals(Platform.getDebugOption(option));
	}
}
