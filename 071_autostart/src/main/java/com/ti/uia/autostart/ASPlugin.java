/*
 * Turns debug-target events into System Analyzer auto-start behavior through one shared plug-in
 * instance. The constructor registers that instance with the session manager and the DSP task
 * lookup. From then on, session add and remove calls keep a count of live sessions, and new DSP
 * tasks build a list of task monitors that is scanned for an ARM target. A closed debug session
 * closes the opened welcome views and resets the stored connection state. setAutoStartProperties
 * stores the connection details, copies them onto the CCSDebug session for Ethernet transport, and
 * then opens or refreshes the welcome view on the display thread.
 */
package com.ti.uia.autostart;

import com.ti.uia.autostart.enums.EnumUploadMode;
import com.ti.uia.autostart.view.ASVDoNotShowAgainSetting;
import com.ti.uia.autostart.view.ASVPlugin;
import com.ti.uia.autostart.view.events.IDoNotShowAgainEventListener;
import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;
import com.ti.uia.transport.jtag.JTDspTaskLookup;
import com.ti.uia.transport.jtag.JTManager;
import com.ti.uia.transport.jtag.events.INewDspTaskEventListener;
import com.ti.uia.transport.jtag.events.ISessionClosedEventListener;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;

import java.util.ArrayList;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ASPlugin extends Plugin implements IDoNotShowAgainEventListener, INewDspTaskEventListener, ISessionClosedEventListener,
		SessionManager.IChangeListener {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ti.uia.autostart"; //$NON-NLS-1$

	// The shared instance
	private static ASPlugin plugin;
	private static JTManager jtMgr = null;
	private static SessionManager sessionMgr;
	
	/**
	 * Counts getInstance calls only; getDefault on an existing instance and direct construction
	 * leave it unchanged.
	 */
	private static long numReferences = 0;

	private ArrayList<TaskMonitor>	listOfTaskMonitors = new ArrayList<TaskMonitor>();
	/**
	 * Static, so views shown by setAutoStartProperties stay tracked until a session close closes
	 * and removes them.
	 */
	private static ArrayList<IViewPart> listOfAutostartViews = new ArrayList<IViewPart>();
	private JTDspTaskLookup dspTaskLookup = null;
	private boolean			doNotShowWelcomePage = true;	
	private String			ipAdrs;
	private String			cpuCoreName;
	private UiaTransportProperties uiaTransportProperties;
	private boolean 		isAPreviousSessionActive = false;
	private	ConsoleMonitor	consoleMonitor =  null;
	private CustomWelcomePageGenerator customWelcomePageGenerator = new CustomWelcomePageGenerator();
	/**
	 * Set by the task monitor scan, cleared on session close, and read through
	 * isArmTargetActive().
	 */
	private static boolean isArmTargetActive = false;
	private int numActiveSessions = 0;

	/**
	 * Lazily creates the shared instance under the class lock and counts every call, including
	 * calls that return an existing instance.
	 */
	public static synchronized ASPlugin getInstance() {
			if(plugin==null) 
				plugin = new ASPlugin();
			numReferences++;
			return plugin;
	}
	
	public ASPlugin() {
		super();
		// Publishing this as the shared instance lets a platform-created plug-in become the one
		// the static methods use; each construction registers another set of listeners.
		plugin = this;
		jtMgr = JTManager.getInstance();		
		sessionMgr = SessionManager.getDefault();
		sessionMgr.registerConfigChangeListener(this);

		this.dspTaskLookup = JTManager.getDspTaskLookup();
		JTDspTaskLookup.newDspTaskEvent.addListener(this);
		JTDspTaskLookup.sessionClosedEvent.addListener(this);
	}

	/**
	 * Writes both the field and the persisted setting; the welcome-page check in
	 * setAutoStartProperties reads the persisted setting.
	 */
	public void setDoNotShowWelcomePage(boolean value) {
		plugin.doNotShowWelcomePage = value;
		ASVDoNotShowAgainSetting.writeSavedDialogSettings(value);
	}
	
	private boolean isDoNotShowAgainSet() {
		return (ASVDoNotShowAgainSetting.readSavedDialogSettings());
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ASPlugin getDefault() {
		// Creation goes through getInstance, so the reference count grows here only when a new
		// instance is made.
		if (plugin == null) {
			getInstance();	
		}
		return plugin;
	}

	/**
	 * Returns the string ID that was set for this plugin.
	 * 
	 * @return	String ID for this plugin
	 */
	public static String getID() {
		return "com.ti.uia.autostart"; //$NON-NLS-1$
	}
	
	/**
	 * Needs the shared instance to exist already; unlike getDefault, the static accessors and
	 * setters do not create it.
	 */
	public static void setIpAdrs(String value) {
		plugin.ipAdrs = value;
	}	
	
	public static String getIpAdrs() {
		return plugin.ipAdrs;
	}
	
	public static void setAutoStartProperties(final String cpuCoreName, final String ipAdrs, final UiaTransportProperties uiaTransportProperties) {
		
		// save the parameter data in local variables...
		plugin.ipAdrs = ipAdrs;
		plugin.cpuCoreName = cpuCoreName;
		plugin.uiaTransportProperties = uiaTransportProperties;
		
		
		boolean isSystemAnalyzerIntegrationEnabled = true;  // System Analyzer integration is always enabled!
		if (isSystemAnalyzerIntegrationEnabled) {
			// numActiveSessions counts sessions added to and not yet removed from the session
			// manager, so this flag is true while such a session exists.
			plugin.isAPreviousSessionActive = plugin.numActiveSessions > 0; 
			// An empty address skips all session setup; the parameter must be non-null here.
			if (ipAdrs.length() > 0) {
				// The session is looked up first and created only when absent, so repeated calls
				// reuse one CCSDebug session.
				Session uiaSessionDS = sessionMgr.getSession("CCSDebug"); //$NON-NLS-1$
						if (uiaSessionDS == null) {
							uiaSessionDS = SessionManager.getDefault().createSession("CCSDebug"); //$NON-NLS-1$
						}	
					
				if (uiaTransportProperties != null) {
					
					// Only Ethernet transport copies the address and core name onto the session as
					// NDK_IP and NDK_MASTER; other types leave its properties unchanged.
					switch (uiaTransportProperties.nonJTAGTransportType) {
						case ETHERNET:
							uiaSessionDS.setCustomProperty("NDK_IP", ipAdrs);
							uiaSessionDS.setCustomProperty("NDK_MASTER", cpuCoreName);
							break;						
						default:
							break;
					}

				} 
			}
		}
	
		// Open the System Analyzer Welcome Page on the Display thread...
		if (!plugin.isDoNotShowAgainSet()) {
			// Workbench calls must run on the UI thread, so the view work is queued and this
			// method returns before it runs; the runnable reads plugin fields at run time, not at
			// queue time.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbench workbench=PlatformUI.getWorkbench();
					IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
					String perspectiveName = page.getPerspective().getLabel();
					if (ASTrace.IsTraceInfoEnabled) {
						ASTrace.logInfo("perspectiveName = " + perspectiveName, "ASPlugin.setAutoStartProperties", null); //$NON-NLS-1$
					}
					// Case-insensitive substring test: any perspective label containing debug
					// qualifies, and every other perspective gets no welcome page.
					if (perspectiveName.toLowerCase().indexOf("debug") >= 0) { //$NON-NLS-1$
						// only open the System Analyzer welcome page if we are in the debug perspective...
						if (ASTrace.IsTraceInfoEnabled) {
							ASTrace.logInfo("checking for autostart welcome page...", "ASPlugin.setAutoStartProperties", null);
						}
						try {
							// get the htmlFileName to be used for the custom welcome page we are currently generating...
							String htmlFileName = ASVPlugin.getHtmlFileName();  
							// The generator takes the base file name and returns the name of the
							// page it produced, which becomes the custom name the view loads.
							htmlFileName = plugin.customWelcomePageGenerator.gen(htmlFileName, plugin.ipAdrs, plugin.uiaTransportProperties, plugin.isAPreviousSessionActive);
							// set the htmlFileName...
							ASVPlugin.setCustomHtmlFileName(htmlFileName);
							if (page.findView("com.ti.uia.autostart.view.ui.SysAnalyzerIntroPart") == null) { //$NON-NLS-1$
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("did not find autostart view.  listOfAutostartViews.size = " + Integer.toString(listOfAutostartViews.size()) + " removing all and then calling page.showView", "ASPlugin.setAutoStartProperties", null); //$NON-NLS-1$
								}
								IViewPart newView = page.showView("com.ti.uia.autostart.view.ui.SysAnalyzerIntroPart"); //$NON-NLS-1$
								// The contains check keeps one entry per view object if showView
								// returns a part already tracked.
								if (!listOfAutostartViews.contains(newView)) {
									listOfAutostartViews.add(newView);
								}
							} else {
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("found autostart view - calling ASVPlugin.refreshView", "ASPlugin.setAutoStartProperties", null);
								}
								// An already open view gets the plain refresh only when there is
								// no address. Trace: an empty address with the view open gives one
								// refresh titled System Analyzer Welcome. A non-empty address X
								// gives IPAdrs=X System Analyzer Welcome below, whether the view
								// was just opened or already open.
								if ((plugin.ipAdrs == null) || (plugin.ipAdrs.length() == 0)) {
									ASVPlugin.refreshView("System Analyzer Welcome"); //$NON-NLS-1$
								}
							}
							if ((plugin.ipAdrs != null) && (plugin.ipAdrs.length() > 0)) {
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("plugin.ipAdrs = " + plugin.ipAdrs + ", calling ASVPlugin.refreshView", "ASPlugin.setAutoStartProperties", null);
								}
								ASVPlugin.refreshView("IPAdrs=" + plugin.ipAdrs + " System Analyzer Welcome"); //$NON-NLS-1$
							}
						} catch (PartInitException e) {
							if (ASTrace.IsTraceErrorsEnabled) {
								ASTrace.logException("PartInitException: " + e.getMessage(), "ASPlugin.setAutoStartProperties", null, e);
							}
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	public static void setNDKstatus(String key, String value) {
		Session uiaSessionDS = sessionMgr.getSession("CCSDebug"); //$NON-NLS-1$
		if (uiaSessionDS == null) {
			uiaSessionDS = SessionManager.getDefault().createSession("CCSDebug"); //$NON-NLS-1$
		}	
		// A null value removes the key from the CCSDebug session instead of storing null.
		if (value == null) {
			uiaSessionDS.removeCustomProperty(key);
		} else {
			uiaSessionDS.setCustomProperty(key, value);	
		}
	}

	public ConsoleMonitor getConsoleMonitor() {
		return consoleMonitor;
	}

	public static boolean isArmTargetActive() {
		return isArmTargetActive;
	}
	
	/**
	 * Every new DSP task adds a monitor; the monitors are cleared when the debug session closes, so
	 * the ARM check scans the tasks seen since then.
	 */
	public void onNewDspTaskEvent(JTDspTaskItem newDspTaskItem) {
		// Created on the first DSP task and reused for later tasks.
		startConsoleMonitorOnce();
		// add in new task monitor...
    	listOfTaskMonitors.add(new TaskMonitor(newDspTaskItem));
    	
        // check whether any monitored task runs on an ARM target...
        int i = 0;
        boolean isArmTargetFound = false;
        // Stops at the first ARM monitor: with a non-ARM task then an ARM task, the loop ends
        // after index 1 with the flag true; with no ARM task the flag stays false.
        while (i < listOfTaskMonitors.size()) {
        	TaskMonitor taskMon = listOfTaskMonitors.get(i++);
        	if (taskMon.isArmTarget()) {
        		isArmTargetFound = true;
        		break;
        	}
        }
        // did the result change??
        if (isArmTargetFound != isArmTargetActive) {
        	isArmTargetActive = isArmTargetFound;
        }
	}
	
	public synchronized void startConsoleMonitorOnce() {
		// Synchronized so concurrent task events create at most one ConsoleMonitor.
		if (plugin.consoleMonitor == null) {
			plugin.consoleMonitor = new ConsoleMonitor();
		}
	}

	@Override
	public void onDoNotShowAgainChangedEvent(boolean isDoNotShowAgainSet) {
		// Updates only the in-memory flag, without writing the saved setting as
		// setDoNotShowWelcomePage does.
		plugin.doNotShowWelcomePage = isDoNotShowAgainSet;
	}

	
	@Override
	public void onDSFSessionClosedEvent() {
		// Closes the view ASVPlugin tracks itself, then each view this class opened.
		ASVPlugin.closeView();
		while (listOfAutostartViews.size() > 0) {
			// The finally drops the entry even when closeView throws, so a failing view is not
			// retried; the exception still leaves the method and skips the resets below.
			try {
				ASVPlugin.closeView(listOfAutostartViews.get(0));
			} finally {
				listOfAutostartViews.remove(0);
			}
		}
		// Empty strings rather than null, so getIpAdrs still returns a string after a session
		// closes.
		plugin.ipAdrs = ""; //$NON-NLS-1$
		plugin.cpuCoreName = ""; //$NON-NLS-1$
		if (plugin.uiaTransportProperties != null) {
			plugin.uiaTransportProperties.uploadMode = EnumUploadMode.NONE;
		}
		// Pointing the custom file name back at the base name drops the page generated by the last
		// setAutoStartProperties call.
		String htmlFileName = ASVPlugin.getHtmlFileName();
		if (htmlFileName != null) {
			ASVPlugin.setCustomHtmlFileName(htmlFileName);
		}
		// Clearing the monitors together with the flag restarts the ARM scan from the next task
		// event.
		listOfTaskMonitors.clear();
		isArmTargetActive = false;
	}

	@Override
	public void onNewSession(Session session) {
		plugin.numActiveSessions++;
	}

	@Override
	public void onRemoveSession(Session session) {
		// The floor at zero keeps a removal without a matching add from making the count negative.
		if (plugin.numActiveSessions > 0) {
			plugin.numActiveSessions--;
		}
	}
}
