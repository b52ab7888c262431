/*
 * Builds the analyzer shortcut menu and runs the chosen analysis against a live or a new UIA
 * session. Each menu fill creates a compound contribution whose items come from lazily created
 * actions. Every accessor recomputes its action's enablement through isEnabled(), which also
 * records whether the board offers RTA only and which UIA meta file applies. An action may first
 * call popUpConfigDialog(), which applies a stored port or address for the meta file or shows
 * ConfigDialog. It then calls openShortcut(), which either starts a live session in a background
 * run or attaches the analysis to the first live activity. The transport, config and run parameter
 * objects are cached in fields and shared by the dialog and the session code, and SessionRun runs
 * the picked analyses one after another before starting the session activity.
 */
package com.ti.dvt.analyzersuite;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.ISolutionStatement;
import com.ti.dvt.control.gui.contextmenus.ContextMenu;
import com.ti.dvt.control.gui.launches.IShortcuts;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.core.OpenViewAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.ant.core.AntCorePlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Plugin class for adding Menu items for the Shortcut items in the Analyzer Suite tab
 * 
 */
@SuppressWarnings("unchecked")
public class Shortcuts extends OpenViewAction implements IShortcuts
{

	/**
	 * Each action field is created on first use by the accessor of the same name and reused
	 * afterwards; only its enabled state is recomputed on each call.
	 */
	IAction rtaControlPanel;
	IAction executionGraph;
	IAction cpuLoad;
	IAction taskLoad;
	IAction duration;
	IAction profile;
	IAction taskProfile;
	IAction countAnalysis;
	IAction concurrency;
	IAction rawLogs;
	IAction printfLogs;

	@Override
	public Menu getMenu(Menu parent)
    {
		// Raising the inherited rebuildMenu flag before delegating makes the superclass rebuild
		// the menu each time it is requested, so enablement follows the current board and session.
		rebuildMenu = true;
		return super.getMenu(parent);
    }


	protected void fillMenu(Menu parentMenu, HashMap<String, MenuItem> menuMap)
	{
		// The menu map is not used; -1 is passed as the index, which the compound contribution
		// treats as appending after the existing items.
		fillMenu(parentMenu, -1);
		return;
	}

	/**
	 * Fills Analyzer Menu with Shortcuts Menu Items
	 */
	public void fillMenu(Menu menu, int index)
	{
		// A new contribution is built for every fill, so getContributionItems runs again and each
		// action's enabled state is refreshed from isEnabled().
		ShortcutCompoundContribution shortcuts = new ShortcutCompoundContribution();
		shortcuts.fill(menu, index);
	}

	public class ShortcutCompoundContribution extends CompoundContributionItem {

		@Override
		protected IContributionItem[] getContributionItems()
		{
			// The order of adds is the menu order: the configuration entry, a separator, then the
			// analysis views and finally Raw Logs.
			ArrayList<IContributionItem> shortCuts = new ArrayList<IContributionItem>();

			/*RTA Control Panel*/
			shortCuts.add(new ActionContributionItem(rtaControlPanel()));
			shortCuts.add(new Separator());
			

			/*Analyzer/GC Tools*/
			shortCuts.add(new ActionContributionItem(concurrency()));
			shortCuts.add(new ActionContributionItem(cpuLoad()));
			shortCuts.add(new ActionContributionItem(printfLogs()));
			shortCuts.add(new ActionContributionItem(taskLoad()));
			shortCuts.add(new ActionContributionItem(taskProfile()));
			shortCuts.add(new ActionContributionItem(executionGraph()));

			shortCuts.add(new ActionContributionItem(rawLogs()));

			return shortCuts.toArray(new IContributionItem[shortCuts.size()]);
		}
	}
	
	/**
	 * Returns the cached Configuration action after refreshing its enabled flag. isEnabled() runs
	 * before !rta is read, so the flag uses the rta value that call just computed. With an
	 * RTA-only device, isEnabled() returns true and sets rta, giving true && false, so the entry
	 * is disabled.
	 */
	IAction rtaControlPanel()
	{
		if (rtaControlPanel != null)
		{
			rtaControlPanel.setEnabled(isEnabled() && !rta);
			return rtaControlPanel;
		}

		rtaControlPanel = new Action("Configuration") {
			@Override
			public void run()
			{
				// hasShowThisAgain stays false here, so the dialog opened from this entry has no
				// "Don't show this again" box and lets the user change a stored port or address.
				ConfigDialog dlg = new ConfigDialog(Display.getDefault().getActiveShell(), "Configuration");
				dlg.open();
			}
		};

		rtaControlPanel.setEnabled(isEnabled() && !rta);
		rtaControlPanel.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/properties.gif"));
		return rtaControlPanel;
	}
	
	/**
	 * Uses the same lazy pattern as rtaControlPanel(); the view opens only when rta is false and
	 * popUpConfigDialog() either confirms or skips the dialog.
	 */
	IAction executionGraph()
	{
		if (executionGraph != null)
		{
			executionGraph.setEnabled(isEnabled() && !rta);
			return executionGraph;
		}

		executionGraph = new Action("Execution Graph") {

			@Override
			public void run()
			{
				// run() checks the current rta value, which may differ from the one used for
				// enablement when the menu was built.
				if (!rta)
				{
					if (popUpConfigDialog()) {
						openShortcut("Execution Graph");
					}
				}
			}
		};

		executionGraph.setEnabled(isEnabled() && !rta);
		executionGraph.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/discrete.gif"));
		return executionGraph;
	}
	
	IAction cpuLoad()
	{
		if (cpuLoad != null)
		{
			cpuLoad.setEnabled(isEnabled() && !rta);
			return cpuLoad;
		}

		cpuLoad = new Action("CPU Load") {

			@Override
			public void run()
			{
				if (!rta)
				{
					popUpConfigDialog();
					openShortcut("CPU Load");
				}
			}
		};

		cpuLoad.setEnabled(isEnabled() && !rta);
		cpuLoad.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/line.gif"));
		return cpuLoad;
	}
	
	IAction taskLoad()
	{
		if (taskLoad != null)
		{
			taskLoad.setEnabled(isEnabled() && !rta);
			return taskLoad;
		}

		taskLoad = new Action("Task Load") {

			@Override
			public void run()
			{
				if (!rta)
				{
					if (popUpConfigDialog()) {
						openShortcut("Task Load");
					}
				}
			}
		};

		taskLoad.setEnabled(isEnabled() && !rta);
		taskLoad.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/line.gif"));
		return taskLoad;
	}
	
	
    IAction duration()
	{
		if (duration != null)
		{
			duration.setEnabled(isEnabled() && !rta);
			return duration;
		}

		duration = new Action("Duration") {

			@Override
			public void run()
			{
				// Duration, Context Aware Profile and Task Profiler open without the rta check and
				// without the configuration dialog.
				openShortcut("Duration");
			}
		};

		duration.setEnabled(isEnabled() && !rta);
		duration.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/table.gif"));
		return duration;
	}
	
    IAction profile()
	{
		if (profile != null)
		{
			profile.setEnabled(isEnabled() && !rta);
			return profile;
		}

		profile = new Action("Context Aware Profile") {

			@Override
			public void run()
			{
				openShortcut("Context Aware Profile");
			}
		};

		profile.setEnabled(isEnabled() && !rta);
		profile.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/table.gif"));
		return profile;
	}
    
    IAction taskProfile()
    {
  		if (taskProfile != null)
  		{
  			taskProfile.setEnabled(isEnabled() && !rta);
  			return taskProfile;
  		}

  		taskProfile = new Action("Task Profiler") {

  			@Override
  			public void run()
  			{
  				openShortcut("Task Profiler");
  			}
  		};

  		taskProfile.setEnabled(isEnabled() && !rta);
  		taskProfile.setImageDescriptor(Activator
				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/table.gif"));
  		return taskProfile;	
    }
  
    
    IAction countAnalysis()
    {
  		if (countAnalysis != null)
  		{
  			countAnalysis.setEnabled(isEnabled() && !rta);
  			return countAnalysis;
  		}

  		countAnalysis = new Action("Count Analysis") {

  			@Override
  			public void run()
  			{
				// Count Analysis and Concurrency depend only on popUpConfigDialog(), not on the
				// rta flag at run time.
				if (popUpConfigDialog()) {
					openShortcut("Count Analysis");
				}
  			}
  		};

  		countAnalysis.setEnabled(isEnabled() && !rta);
  		countAnalysis.setImageDescriptor(Activator
  				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/table.gif"));
  		return countAnalysis;	
    }    
    
    
    IAction concurrency()
    {
  		if (concurrency != null)
  		{
  			concurrency.setEnabled(isEnabled() && !rta);
  			return concurrency;
  		}

  		concurrency = new Action("Concurrency") {

  			@Override
  			public void run()
  			{
				if (popUpConfigDialog()) {
					openShortcut("Concurrency");
				}
  			}
  		};

  		concurrency.setEnabled(isEnabled() && !rta);
  		concurrency.setImageDescriptor(Activator
  				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/discrete.gif"));
  		return concurrency;	
    }
    
    IAction rawLogs()
    {
  		if (rawLogs != null)
  		{
  			rawLogs.setEnabled(isEnabled() && !rta);
  			return rawLogs;
  		}

  		rawLogs = new Action("Raw Logs") {

  			@Override
  			public void run()
  			{
  				if (!rta)
  				{
  					if (popUpConfigDialog())
  					{
  						// A null shortcut makes openShortcut show the raw table view of the live
  						// log viewer instead of running an Analyze sub-menu. When no live activity
  						// exists, it only adds the live session.
  						openShortcut(null);
  					}
  				}
  			}
  		};

  		rawLogs.setEnabled(isEnabled() && !rta);
  		rawLogs.setImageDescriptor(Activator
  				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/table.gif"));
  		return rawLogs;	
    }
    
    IAction printfLogs()
    {
  		if (printfLogs != null)
  		{
  			printfLogs.setEnabled(isEnabled() && !rta);
  			return printfLogs;
  		}

  		printfLogs = new Action("Printf Logs") {

  			@Override
  			public void run()
  			{
  				if (!rta)
  				{
  					if (popUpConfigDialog()) {
  						openShortcut("Printf Logs");
  					}
  				}
  			}
  		};

  		printfLogs.setEnabled(isEnabled() && !rta);
  		
  		printfLogs.setImageDescriptor(Activator
  				.getImageDescriptor("platform:/plugin/com.ti.dvt.ui/icons/views/table.gif"));
  		return printfLogs;	
    }    
   
    
    
    
	/// Check if there is IDE activity. If any of the information are missing, then return false and 
    /// hide the menu
    ///
	boolean rta = false;

	boolean bios5 = false;
	boolean uia = false;
	String uiaMetaFileName = null;

	/**
	 * Returns whether the analyzer shortcuts can be used and, as a side effect, sets rta, uia,
	 * bios5 and uiaMetaFileName. The result is false when no CPU or board is current, when the
	 * first live activity has a non-empty config file name, when the board has no CPUs, or when no
	 * device has an RTA meta file.
	 */
	boolean isEnabled()
	{
		if (IDEAdapterManager.getCurrentIDECPU() == null)
			return false;

		if (IDEAdapterManager.getCurrentIDEBoard() == null)
			return false;

		// Only the first live activity's run parameter is inspected. A non-empty config file name
		// on it disables the shortcuts; a null or empty name lets the check go on.
		ArrayList<IActivity> liveActivities = DebugSessionHandler.getInstance().getLiveActivities();
		if (liveActivities.size() != 0) {
			IActivity uiaActivity = liveActivities.get(0);

			Object runParam = uiaActivity.getProperty("runParam");
			String configFileName = DebugSessionHandler.getInstance().getConfigFilename(runParam);

			if (configFileName != null) {
				if (configFileName.length() > 0) {
					return false;
				}
			}
		}

		IDECPU[] devices = IDEAdapterManager.getCurrentIDEBoard().getCPUList();

		if (devices.length == 0)
			return false;

		/* Look for the first device of the current board that has an RTA meta file.
		   If that device has no UIA meta file, only RTA is available.
		  */

		rta = false;
		// The flags are reset before the scan so that a result from an earlier call does not carry
		// over.
		bios5 = false;
		uia = false;

		// Scans the devices in board order and stops at the first one with an RTA meta file.
		// Example: with CPUs A (no RTA file) and B (RTA and UIA files), A is skipped, and B sets
		// uiaMetaFileName and uia and breaks to the transport check.
		for (IDECPU device : devices)
		{
			// check for legacy RTA meta file name, if found, check for UIA meta file
			String rtaFileName = DebugSessionHandler.getInstance().getListener(device.toString()).getRtaMetaFile();
			if (rtaFileName != null)
			{
				// RTA found, look up the UIA meta file of this device.
				uiaMetaFileName = DebugSessionHandler.getInstance().getListener(device.toString()).getUiaMetaFile();
				// A device with an RTA file but no UIA file counts as RTA only: the method returns
				// true, but rta then makes every action's enablement false.
				if (uiaMetaFileName == null)
				{
					// RTA only, no need to try parsing the target here.
					rta = true;
					uia = true;
					return true;
				}
				else
				{
					uia = true;
					break;
				}
			}
			else if (uia)
			{
				break;
			}
		}

		// RTA = false, UIA = true --> Continue to check below
		// RTA = false, UIA = false --> Do not continue, stop here.


		if (uia) // Must be this state RTA = false, UIA = true,   since not other combinations should reach here
		{
			// A usable connection is required
			if(transportType().equals("STM") || (transportType().equals("None")))
			{
				// STM and None transports disable the shortcuts. transportType() turns None into
				// Stop-Mode JTAG when an end point is a JTAG monitor, so that case stays enabled.
				return false;
			}
		}

		// If no device had an RTA file, uia is still false and the result is false.
		return uia;
	}

	/**
	 * These caches are filled lazily and shared by the shortcut actions, the dialog and session
	 * startup. Once set they are reused, so the first values obtained from the UIA activity stay
	 * in use.
	 */
	Object uiaConfig = null;
	Object runParam = null;
	Object eventTransport = null;
	String transportType = null;

	public Object runParam()
	{
		if (runParam == null)
		{
			runParam = DebugSessionHandler.getInstance().getRunParamLive(uiaActivity());
		}
		// These three settings are applied again on every call, even when the cached object is
		// returned: duration 0, clearing of existing data, and setTransportDataAfter set to false.
		DebugSessionHandler.getInstance().setDuration(runParam, 0);
		DebugSessionHandler.getInstance().setClearExistingData(runParam, true);
		DebugSessionHandler.getInstance().setTransportDataAfter(runParam, false);
		return runParam;
	}

	public Object uiaConfig()
	{
		if (uiaConfig == null)
		{
			// The config comes from autoConfigFromDebugger on the UIA activity; eventTransport()
			// and all of the dialog's transport lookups read this object.
			uiaConfig = DebugSessionHandler.getInstance().autoConfigFromDebugger(uiaActivity());
			
		}
		return uiaConfig;
	}

	public Object eventTransport()
	{
		if (eventTransport == null)
		{
			eventTransport = DebugSessionHandler.getInstance().getEventTransport(uiaConfig());
		}
		return eventTransport;
	}

	public String transportType()
	{
		if (transportType == null)
		{
			// eventTransport() calls uiaConfig() first, which fills the uiaConfig field that
			// getEndPoints reads just below. Example: a type of None with one end point reported
			// as a JTAG monitor becomes "Stop-Mode JTAG"; without such an end point it stays
			// "None".
			transportType = DebugSessionHandler.getInstance().getTransportType(eventTransport());
			if (transportType.equals("None")) {
				ArrayList<Object> endPoints = DebugSessionHandler.getInstance().getEndPoints(uiaConfig);
				for (Object endPoint: endPoints) {
					if (DebugSessionHandler.getInstance().isJtagMonitor(endPoint) == true) {
						transportType = "Stop-Mode JTAG";
						break;
					}
				}
			}
		}

		return transportType;
	}
	

	public static boolean AnalysisFrameworkLaunched = false;
	boolean isAnalysisFrameworkLaunched()
	{
		// Reports true whenever at least one live activity exists; the static
		// AnalysisFrameworkLaunched flag is not consulted.
		ArrayList<IActivity> liveActivities = DebugSessionHandler.getInstance().getLiveActivities();
		if (liveActivities.size() != 0) {
			return true;
		}	
		return false;
	}

	IActivity uiaActivity = null;
    /**
     * Text of the context-menu action whose sub-menus are the analyses, matched against the
     * shortcut name.
     */
    public static final String ANALYZE = "Analyze"; 
	/**
	 * Property key that is set to "ALL" on most analyses before they run.
	 */
	private static final String WIZARD_PAGE1_MASTERLIST_TEXT = "wizard.page1.masterlist.text";
	
	private IActivity uiaActivity()
	{
		//Note: This can only be called after relevant providers have been registered.

		if (uiaActivity != null) 
			return uiaActivity;

		// Providers are matched by class-name suffix, and the first match is used. The result is
		// cached only once it is found; with no provider the method returns null and searches
		// again on the next call.
		ArrayList<IActivityProvider> activityProviders = ControlEngine.get().m_activityProviders;
		IActivityProvider UIAactivityProvider = null;
		for (IActivityProvider activityProvider : activityProviders) 
		{
			String activityProviderClassName = activityProvider.getClass().getName();			
			if(activityProviderClassName.endsWith("UIAActivityProvider")) 
			{
				UIAactivityProvider = activityProvider;
				break;
			}
		}

		if (UIAactivityProvider == null)
		{
			Activator.trace("No UIAActivityProvider was found!");
			return uiaActivity;
		}

		for (IActivity uiaa : UIAactivityProvider.getActivities())
		{
			if (uiaa.getName().equals("UIA-Java"))
			{
				uiaActivity = uiaa;
				break;
			}
		}

		// When a UIA-Java activity exists, its "UIA Log Viewer" child replaces it as the cached
		// activity; without that child, the UIA-Java activity itself is kept.
		for (IActivity c : uiaActivity.getChildren())
		{
			if (c.getName().equals("UIA Log Viewer"))
			{
				uiaActivity = c;
				break;
			}
		}

		return uiaActivity;
	}

	ContextMenu.ContextMenuActionProvider contextMenuActionProvider = null;

	private ContextMenu.ContextMenuActionProvider contextMenuActionProvider() {
		if (contextMenuActionProvider != null) return contextMenuActionProvider;
		
		// Returns the first ContextMenuActionProvider among all registered action providers and
		// caches it. While none is registered, it returns null and repeats the search on each
		// call.
		IActionProvider[] actionProviders = DVTActionManager.getDefault().findActionProviders(null);
		if (actionProviders != null) {
			for (IActionProvider actionProvider : actionProviders) {
				if (actionProvider instanceof ContextMenu.ContextMenuActionProvider) {
					contextMenuActionProvider = (ContextMenu.ContextMenuActionProvider) actionProvider;
					for (com.ti.dvt.control.engine.types.IAction action : ((ContextMenu.ContextMenuActionProvider) actionProvider).getActions()) {
						if (action.getText().equals(ANALYZE)) {
							contextMenuActionProvider = (ContextMenu.ContextMenuActionProvider) actionProvider;
							break;
						}
					}

					if (contextMenuActionProvider != null) {
						break;
					}
				}
			}
		}
		
		return contextMenuActionProvider;
	}

	private void cleanup()
    {
	}
    
    /**
     * Takes one of two paths. With no live activity, a background run creates one; with a live
     * activity, the analysis is attached to that activity's view. A null shortcut stands for the
     * raw table view.
     */
    public void openShortcut(String shortcut)
	{

		ArrayList<IActivity> liveActivities = DebugSessionHandler.getInstance().getLiveActivities();
		if (liveActivities == null || liveActivities.size() == 0)
		{

			cleanup();

			ActivityManager.get().getActivities();

			IRun.Run.run(new IRun()
			{
				@Override
				public void run()
                {
					// Polls every 2.5 seconds until no activities are still being added, so the
					// UIA-Java activity and its children are in place before the search below. An
					// interrupt is printed and the loop keeps waiting.
					while (ActivityManager.get().numActivitiesAdding() > 0)
                    {
						try
						{
                            Thread.sleep(2500);
                        }
						catch ( InterruptedException e )
						{
                            e.printStackTrace();
                        }
                    }
	
	
					ArrayList<IActivity> topLevelActivities = ActivityManager.get().getActivities();
					for (IActivity activity : topLevelActivities)
					{
						if (activity.getName().equals("UIA-Java"))
						{
							for (IActivity uiaa : activity.getChildren())
							{
								if (uiaa.getName().equals("UIA Log Viewer"))
								{
									// The "UIA Log Viewer" template is copied, so the live session
									// gets its own name and properties while the template stays
									// unchanged.
									IActivity uiaActivity = uiaa.copy();
									uiaActivity.setName("Live Session");

									uiaActivity.setProperty("runParam", runParam());
									// uiaConfig is read from the field here, so it holds whatever
									// uiaConfig() cached earlier, for example through
									// transportType() during isEnabled().
									uiaActivity.setProperty("uiaConfig", uiaConfig);

									IActivity sysAnalyzerActivity = null;
									TreeSet<IActivity> sessionActivities = ActivityManager.get().getSessionActivities();
									// Scans every session activity; if several contain a System
									// Analyzer child, the last one found is used.
									for (IActivity sessionActivity : sessionActivities)
									{
										for (IActivity c : sessionActivity.getChildren())
										{
											if (c.getName().equals("System Analyzer"))
											{
												sysAnalyzerActivity = c;
											}
										}
									}
									// The first live session of an analysis session brings the System
									// Analyzer offered beside the UIA Log Viewer.
									for (IActivity c : activity.getChildren())
									{
										// The null test ensures that only the first matching child
										// is added, to the current session or to a new one when
										// none is current.
										if (sysAnalyzerActivity == null && c.getName().equals("System Analyzer"))
										{
											AnalysisSession session = SessionManager.get().getCurrentSession();
											sysAnalyzerActivity = c.addToSession(session != null ? session : SessionManager.get().createSession());
										}
									}

									ArrayList<com.ti.dvt.control.engine.types.IAction> actions = new ArrayList<com.ti.dvt.control.engine.types.IAction>();
									
									// Analyses run only for a named shortcut. For Raw Logs the
									// actions list stays empty, and only the live session is added
									// below.
									if (shortcut != null) {
										if (contextMenuActionProvider() != null) {
											for (com.ti.dvt.control.engine.types.IAction action : contextMenuActionProvider().getActions()) {
												if (action.getText().equals(ANALYZE)) {
													for (com.ti.dvt.control.engine.types.IAction subMenu : action.getSubMenus()) {
														if (shortcut.equals(subMenu.getText())) {
															// set parameter to bypass OutputID check
															
															Object viewsShowProperty = ((ISolutionStatement)subMenu).getActivity().getProperty("dvt.views.show");
															
															// Every analysis except Context Aware Profile and
															// Task Load gets the master-list property set to
															// ALL. The dvt.views.show value is read first and
															// written back unchanged.
															if (!shortcut.equals("Context Aware Profile") && !shortcut.equals("Task Load")) {
																((ISolutionStatement)subMenu).getActivity().setProperty(WIZARD_PAGE1_MASTERLIST_TEXT, "ALL");
															}
															
															((ISolutionStatement)subMenu).getActivity().setProperty("dvt.views.show", viewsShowProperty);
															((ISolutionStatement)subMenu).getActivity().setProperty("bufferbypass.text", true);
															
															// Here the output IDs are cleared; the live-session
															// path sets them to the current view's ID instead.
															subMenu.setOutputID(null);
															action.setOutputID(null);
															
															actions.add(subMenu);
															break;
														}
													}
												}
											}
										}

										SessionRun sessionRun = new SessionRun();
										sessionRun.sessionActivity = sysAnalyzerActivity;
										sessionRun.subMenus = actions;
										// SessionRun starts on its own run before
										// addActivityToSession below, and it runs the System
										// Analyzer activity after the analyses.
										IRun.Run.run(sessionRun);
									}

									// The UIA copy is added under the System Analyzer activity
									// together with the matched analyses.
									ActivityManager.get().addActivityToSession(uiaActivity, sysAnalyzerActivity, actions);
								}
							}
						}
					}
				}
			});
		}
		else
		{
			ArrayList<com.ti.dvt.control.engine.types.IAction> actions = new ArrayList<com.ti.dvt.control.engine.types.IAction>();

		  //Obtain the Activity that is currently active in the current session.
			IActivity liveActivity = liveActivities.get(0);
			// The first output child of the first live activity supplies the view ID. Its part
			// before the first colon is the view type and the rest is the secondary ID; for "X:Y"
			// the secondary ID is "Y".
			Output view = (Output) liveActivity.getOutputChildren().get(0);
			String viewID = view.getOutputID();			
			 
			if(shortcut == null)
			{
				//Show the Raw Log View
				IWorkbench wb = Activator.getDefault().getWorkbench();
		        IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
		        IWorkbenchPage page = window.getActivePage();
				try
                {
					// The view type is fixed to the table view, and only the part after the first
					// colon is used. With no colon, indexOf gives -1 and the whole ID becomes the
					// secondary ID.
					page.showView("com.ti.dvt.ui.views.table", viewID.substring(viewID.indexOf(":") + 1), IWorkbenchPage.VIEW_ACTIVATE);
                }
                catch ( PartInitException e )
                {
	                ErrorDialog.openError(window.getShell(), "Problems Showing View", e.getMessage(), e.getStatus());
                }	                                 
			}
			else 
			{
				boolean viewFound = false;
				if(view.getChildren() != null)
				{
					//If view is already open
					//get all the children under OutputView: Textlist, DuraView,...
					Iterator it = view.getChildren().iterator(); 
					// Looks for an analysis already under the log viewer's view whose name equals
					// the shortcut, so that it is shown again instead of being run a second time.
					while (it.hasNext())
			        {
						//Dig into each of the children and try to find any matching activity with the requested shortcut
			            IActivity logViewChild = (IActivity) it.next();
			            if(logViewChild.getName().equals(shortcut))
			            {			            	
			            	// Shortcut is already open in one of the UIA Log Viewer
			            	int viewIndex = 0;
			            	// viewIndex picks which output of the found analysis to show: the one
			            	// whose name equals the sub-menu's dvt.views.show value, or index 0
			            	// when none does.
			            	if (contextMenuActionProvider() != null) {
			            		// Find Output View of action that has the same name as the view name in the UIA Log Viewer
			            		
				    			for (com.ti.dvt.control.engine.types.IAction action : contextMenuActionProvider().getActions()) 
				    			{
									// v is reset for each action, so for actions other than
									// Analyze the output search compares names with the empty
									// string.
									String v = "";
				    				if (action.getText().equals(ANALYZE)) 
				    				{
				    					for (com.ti.dvt.control.engine.types.IAction subMenu : action.getSubMenus())
				    					{
				    						if (shortcut.equals(subMenu.getText()))
				    						{					    							
				    							Object viewsShowProperty = ((ISolutionStatement)subMenu).getActivity().getProperty("dvt.views.show");
				    							v = viewsShowProperty.toString();
				    							break;
				    						}
				    					}
				    				}
				    				//Iterate the Outputlist and get the Output View index that has the same name
									for(int i = 0; i < logViewChild.getOutputChildren().size(); i++)
									{
										if(((Output)logViewChild.getOutputChildren().get(i)).getName().equals(v)) {
											viewIndex = i;
											break;
										}
									}
								}
			            	}

			            	viewID = ((Output)logViewChild.getOutputChildren().get(viewIndex)).getOutputID();			            	
							IWorkbench wb = Activator.getDefault().getWorkbench();
					        IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
					        IWorkbenchPage page = window.getActivePage();
					        try
					        {
					        	//get the specific Log View that is specifed by the viewID
					        	page.showView(viewID.substring(0,viewID.indexOf(":")), viewID.substring(viewID.indexOf(":") + 1), IWorkbenchPage.VIEW_ACTIVATE);
					        }
					        catch ( PartInitException e )
					        {
					            ErrorDialog.openError(window.getShell(), "Problems Showing View", e.getMessage(), e.getStatus());
					        }	                                    
			            	
			            	viewFound = true;
			            	break;
			            }
			        }	
				}
				// A new analysis is set up with the current view ID as its output ID, so its
				// results join the active log viewer's view.
				if(viewFound == false)
				{
	     			if (contextMenuActionProvider() != null) {
		    			for (com.ti.dvt.control.engine.types.IAction action : contextMenuActionProvider().getActions()) {
		    				if (action.getText().equals(ANALYZE)) {
		    					for (com.ti.dvt.control.engine.types.IAction subMenu : action.getSubMenus()) {
		    						if (shortcut.equals(subMenu.getText())) {
		    							Object viewsShowProperty = ((ISolutionStatement)subMenu).getActivity().getProperty("dvt.views.show");
		    							
		    							if (!shortcut.equals("Context Aware Profile") && !shortcut.equals("Task Load")) {
		    								((ISolutionStatement)subMenu).getActivity().setProperty(WIZARD_PAGE1_MASTERLIST_TEXT, "ALL");
		    							}
		    							
		    							((ISolutionStatement)subMenu).getActivity().setProperty("dvt.views.show", viewsShowProperty);
		    							subMenu.setOutputID(viewID);
		    							action.setOutputID(viewID);
		    							
		    							actions.add(subMenu);
		    							break;
		    						}
		    					}
		    				}
		    			}
		    		}

		    		//Run the new Activity that is created from shortcut menu item click. 
		    		//all new Activities will have the same viewID of the current active UIA Log Viewer
					SessionRun sessionRun = new SessionRun();
					// In this path the run ends by running the live activity itself rather than a
					// System Analyzer activity.
					sessionRun.sessionActivity = liveActivity;
					sessionRun.subMenus = actions;
					IRun.Run.run(sessionRun);
				}
			}						
		}
    }


	/**
	 * Run the analysis
	 *
	 */
	protected class SessionRun implements IRun
	{
		/**
		 * Run directly once every sub-menu has finished; subMenus holds the analyses in the order
		 * they were matched.
		 */
		protected IActivity sessionActivity;
		protected ArrayList<com.ti.dvt.control.engine.types.IAction> subMenus = new ArrayList<com.ti.dvt.control.engine.types.IAction>();

		@Override
		public void run()
		{
			for (com.ti.dvt.control.engine.types.IAction subMenu : subMenus)
			{
				// The handle returned by IRun.Run.run is treated as a Thread. Polling isAlive
				// every half second makes each analysis finish before the next one starts.
				IRun.Run run = IRun.Run.run(subMenu);
				
				// Wait for the thread to terminate so we can go ahead to run any subsequent sub menu
				while (((Thread) (Object) run).isAlive()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

	        // Call run() method directly, because our thread is already running
			sessionActivity.run();
			// After the session activity runs, its dvt.auto.run property is copied from the UIA
			// Log Viewer activity found by uiaActivity().
			sessionActivity.setProperty("dvt.auto.run", uiaActivity().getProperty("dvt.auto.run"));
		}
	}

	/**
	 * Shows the configuration dialog for USB, UART, TCPIP and UDP transports unless a
	 * setting was already chosen for the current meta file.
	 *
	 * @return false if the dialog was not confirmed
	 */
	public boolean popUpConfigDialog()
	{
		// Only USB, UART, TCPIP and UDP transports take a user-chosen port or address; any other
		// type returns true without asking.
		if (!transportType().equals("USB") && !transportType().equals("UART") && !transportType().equals("TCPIP")
				&& !transportType().equals("UDP"))
		{
			return true;
		}

		// DontShowThisAgain is static, so a tick in one dialog skips the dialog for every
		// Shortcuts instance, even when no value is stored.
		if (DontShowThisAgain)
		{
			return true;
		}

		// A stored value for the current meta file is applied without asking. USB and UART set
		// only the event transport; TCPIP and UDP set both the message and the event transports,
		// the same as okPressed.
		if (TransportParams.containsKey(uiaMetaFileName))
		{
			if (transportType().equals("USB") || transportType().equals("UART"))
			{
				Object transport = DebugSessionHandler.getInstance().getEventTransport(uiaConfig());
				DebugSessionHandler.getInstance().setAddress(transport, TransportParams.get(uiaMetaFileName));
			}
			else
			{
				Object transport = DebugSessionHandler.getInstance().getMsgTransport(uiaConfig());
				DebugSessionHandler.getInstance().setAddress(transport, TransportParams.get(uiaMetaFileName));
				transport = DebugSessionHandler.getInstance().getEventTransport(uiaConfig());
				DebugSessionHandler.getInstance().setAddress(transport, TransportParams.get(uiaMetaFileName));
			}
			return true;
		}

		// hasShowThisAgain adds the checkbox. Window.OK is 0, so Cancel or closing the shell gives
		// a nonzero code and false.
		ConfigDialog configDialog = new ConfigDialog(Display.getDefault().getActiveShell(), "Configuration");
		configDialog.hasShowThisAgain = true;
		// A return of 0 counts as confirmed. open() reads the code after the event loop ends,
		// so it reflects the button the user pressed.
		if (configDialog.open() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Dialog for choosing the transport port or IP address. It is non-blocking in JFace terms, but
	 * open() waits by pumping events itself.
	 */
	public class ConfigDialog extends Dialog
	{

		/**
		 * Sets the dialog title.
		 */
		String title;

		/**
		 * Set to true to show the 'Don't show this again' box.
		 */
 		boolean hasShowThisAgain = false;

		public ConfigDialog ( Shell shell, String title )
		{
			super( shell );
			// Blocking is turned off so that the superclass does not run its own loop; open()
			// supplies the loop through pumpMessages().
			setBlockOnOpen( false );

			this.title = title;

			setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		@Override
		protected void setShellStyle(int newShellStyle) {
			// Clearing APPLICATION_MODAL leaves the rest of the workbench usable while the dialog
			// is open.
			int newstyle = newShellStyle & ~SWT.APPLICATION_MODAL; // not modal
			newstyle = newstyle | SWT.NONE;

			super.setShellStyle(newstyle);
		}

		@Override
		public int open() {
			// The return code is read after the event loop ends, so it reflects the button the
			// user pressed; popUpConfigDialog treats 0 as confirmation.
			super.open();

			pumpMessages();

			return getReturnCode();
		}

		/**
		 * Runs the event loop until the dialog shell is disposed.
		 */
		protected void pumpMessages()
		{
			// Because open() waits here, the caller on the UI thread resumes only after the shell
			// is disposed, and getReturnCode() then holds the button that was pressed.
			Shell sh = getShell();
			Display disp = sh.getDisplay();
			while (!sh.isDisposed())
			{
			    if (!disp.readAndDispatch())
			    {
			    	disp.sleep();
			    }
			}
			// Flushes pending paint requests once the dialog shell is gone.
			disp.update();
		}

		@Override
		protected void configureShell( Shell shell )
		{
			super.configureShell( shell );
			if (title != null)
			{
				shell.setText( title );
			}
		}

		/**
		 * paramCombo stays null for transports other than USB, UART, TCPIP and UDP, and okPressed
		 * then stores nothing.
		 */
		Combo paramCombo = null;
		Button showCheckbox = null;

		@Override
		protected Control createDialogArea( Composite parent )
		{
			Composite composite = (Composite) super.createDialogArea( parent );

			// Both transport branches build the same layout: a read-only wrapped description, a
			// two-column row with a label and a combo, and an optional checkbox. Exceptions during
			// building are printed, and the partly built area is returned.
			if (transportType().equals("USB") || transportType().equals("UART"))
			{
				try
				{
					GridLayout thisLayout = new GridLayout();
					thisLayout.makeColumnsEqualWidth = true;
					composite.setLayout( thisLayout );
					
					Composite descriptionComposite = new Composite(composite, SWT.NULL);
					FillLayout composite1Layout = new FillLayout(org.eclipse.swt.SWT.HORIZONTAL);
					GridData composite1LData = new GridData();
					composite1LData.grabExcessHorizontalSpace = true;
					composite1LData.grabExcessVerticalSpace = true;
					descriptionComposite.setLayoutData(composite1LData);
					descriptionComposite.setLayout(composite1Layout);

					StyledText description = new StyledText( descriptionComposite, SWT.MULTI );
					String text = "Please pick the " + transportType() + " port to use for transferring Logs. ";;
					text += "\nThe selected port name will be used on subsequent runs.";
					if (hasShowThisAgain)
					{
						text += "\nThe 'Configuration' menu can be used to change this.";
					}
					text += "\n\n";
					// The 30-second note appears only for a suspended target on USB, where the
					// port lookup is described as slow.
					if ( isTargetSuspended() == true && transportType().equals("USB"))
					{
						text += "You may want to run the target for the complete list of COM ports\n or enter the name if you know it.\n\n";
						text += "Note: Since target is not running, it may take up to 30 seconds to\n show list of ports. Run the target to avoid this delay.";
					}
					description.setEditable( false );
					description.setBackground( descriptionComposite.getBackground() );
					description.setWordWrap( true );
					description.setText( text );

					Composite paramsComposite = new Composite(composite, SWT.NULL);
					GridLayout composite2Layout = new GridLayout();
					composite2Layout.makeColumnsEqualWidth = true;
					composite2Layout.numColumns = 2;
					GridData composite2LData = new GridData();
					composite2LData.grabExcessHorizontalSpace = true;
					composite2LData.grabExcessVerticalSpace = true;
					paramsComposite.setLayoutData(composite2LData);
					paramsComposite.setLayout(composite2Layout);

					Label paramName = new Label( paramsComposite, SWT.NONE );
					GridData label2LData = new GridData();
					paramName.setLayoutData( label2LData );
					paramName.setText( transportType() + " Port Name");
					paramName.setFocus();

					paramCombo = new Combo(paramsComposite, SWT.NONE);
					GridData combo1LData = new GridData();
					combo1LData.grabExcessVerticalSpace = true;
					paramCombo.setLayoutData(combo1LData);

					// For UART, or for any running target, the port list is filled at once; a
					// suspended USB target defers the lookup to the focus listener below.
					if ( transportType().equals("UART") || isTargetSuspended() == false )
					{
						paramCombo.setItems( getPortList() );

						// Set previous COM port, if available
						if(Shortcuts.TransportParams.containsKey(uiaMetaFileName))
						{
							paramCombo.setText(Shortcuts.TransportParams.get(uiaMetaFileName));
						}
						else if ( paramCombo.getItemCount() > 0 )
						{
							paramCombo.setText( paramCombo.getItem( 0 ) );
						}
					}
					else
					{
						// Set previous COM port, if available
						if(Shortcuts.TransportParams.containsKey(uiaMetaFileName))
						{
							paramCombo.setText(Shortcuts.TransportParams.get(uiaMetaFileName));
						}
						else
						{
							// Without a stored value, the address currently set on the event
							// transport is shown.
							Object transport = DebugSessionHandler.getInstance().getEventTransport(uiaConfig());
							String defaultCom = DebugSessionHandler.getInstance().getAddress(transport);
							paramCombo.setText(defaultCom);
						}

						// Load the port list only when the combo is first focused
						paramCombo.addFocusListener(new FocusListener(){
							@Override
							public void focusLost( FocusEvent arg0 )
							{
							}

							@Override
							public void focusGained( FocusEvent arg0 )
							{
								// The text shown before is kept after the items are replaced; the
								// first port is used only when nothing was shown. The listener then
								// removes itself so the slow lookup runs only once.
								String shown = paramCombo.getText();
								paramCombo.setItems( getPortList() );
								if ( shown.length() > 0 )
									paramCombo.setText( shown );
								else if ( paramCombo.getItemCount() > 0 )
									paramCombo.setText( paramCombo.getItem( 0 ) );
								paramCombo.removeFocusListener( this );
							}
						});
					}

					if (hasShowThisAgain)
					{
						showCheckbox = new Button( composite, SWT.CHECK | SWT.LEFT );
						GridData button1LData = new GridData();
						showCheckbox.setLayoutData( button1LData );
						showCheckbox.setText( "Don't show this again." );
						showCheckbox.setSelection( DontShowThisAgain );

						// Both callbacks copy the checkbox state into the static flag at once, so
						// it takes effect even if the dialog is then cancelled.
						showCheckbox.addSelectionListener(new SelectionListener(){
							@Override
							public void widgetSelected( SelectionEvent arg0 )
							{
								DontShowThisAgain = showCheckbox.getSelection();
							}

							@Override
							public void widgetDefaultSelected( SelectionEvent arg0 )
							{
								DontShowThisAgain = showCheckbox.getSelection();
							}
						} );
					}

					composite.layout();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (transportType().equals("TCPIP") || transportType().equals("UDP"))
			{
				try
				{
					GridLayout thisLayout = new GridLayout();
					thisLayout.makeColumnsEqualWidth = true;
					composite.setLayout( thisLayout );
					
					Composite descriptionComposite = new Composite(composite, SWT.NULL);
					FillLayout composite1Layout = new FillLayout(org.eclipse.swt.SWT.HORIZONTAL);
					GridData composite1LData = new GridData();
					composite1LData.grabExcessHorizontalSpace = true;
					composite1LData.grabExcessVerticalSpace = true;
					descriptionComposite.setLayoutData(composite1LData);
					descriptionComposite.setLayout(composite1Layout);

					StyledText description = new StyledText( descriptionComposite, SWT.MULTI );
					String text = "Please pick the " + transportType() + " IP address to use for transferring Logs. ";;
					text += "\nThe selected IP address will be used on subsequent runs.";
					if (hasShowThisAgain)
					{
						text += "\nThe 'Configuration' menu can be used to change this.";
					}
					text += "\n\n";
					if ( isTargetSuspended() == true )
					{
						text += "You may want to run the target for the right IP address to show in the console.";
					}
					description.setEditable( false );
					description.setBackground( descriptionComposite.getBackground() );
					description.setWordWrap( true );
					description.setText( text );

					Composite paramsComposite = new Composite(composite, SWT.NULL);
					GridLayout composite2Layout = new GridLayout();
					composite2Layout.makeColumnsEqualWidth = true;
					composite2Layout.numColumns = 2;
					GridData composite2LData = new GridData();
					composite2LData.grabExcessHorizontalSpace = true;
					composite2LData.grabExcessVerticalSpace = true;
					paramsComposite.setLayoutData(composite2LData);
					paramsComposite.setLayout(composite2Layout);

					Label paramName = new Label( paramsComposite, SWT.NONE );
					GridData label2LData = new GridData();
					paramName.setLayoutData( label2LData );
					paramName.setText( "IP Address");
					paramName.setFocus();

					paramCombo = new Combo(paramsComposite, SWT.NONE);
					GridData combo1LData = new GridData();
					combo1LData.grabExcessVerticalSpace = true;
					// For IP transports the default comes from the message transport, and the
					// combo gets no list items, only typed text.
					Object transport = DebugSessionHandler.getInstance().getMsgTransport(uiaConfig());
					paramCombo.setLayoutData(combo1LData);

					// Set previous IP Address port, if available
					if(Shortcuts.TransportParams.containsKey(uiaMetaFileName))
					{
						paramCombo.setText(Shortcuts.TransportParams.get(uiaMetaFileName));
					}
					else
					{
						String defaultPort = DebugSessionHandler.getInstance().getAddress(transport);
						paramCombo.setText(defaultPort);
					}

					if (hasShowThisAgain)
					{
						showCheckbox = new Button( composite, SWT.CHECK | SWT.LEFT );
						GridData button1LData = new GridData();
						showCheckbox.setLayoutData( button1LData );
						showCheckbox.setText( "Don't show this again." );
						showCheckbox.setSelection( DontShowThisAgain );

						showCheckbox.addSelectionListener(new SelectionListener(){
							@Override
							public void widgetSelected( SelectionEvent arg0 )
							{
								DontShowThisAgain = showCheckbox.getSelection();
							}

							@Override
							public void widgetDefaultSelected( SelectionEvent arg0 )
							{
								DontShowThisAgain = showCheckbox.getSelection();
							}
						} );
					}

					composite.layout();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else
			{
				GridLayout parentLayout = new GridLayout();
				parentLayout.numColumns = 1;
				composite.setLayout(parentLayout);
				composite.setSize(500, 102);

				Label label1 = new Label(composite,SWT.NONE);
				// Uses the transportType field directly; it is already set by the transportType()
				// calls in the conditions above.
				label1.setText("Current configuration uses \'" + transportType + "\' for transferring logs from target.");
			}

			return composite;
		}

		@Override
		protected void okPressed()
		{
			// Stores the entered text under the current meta file, so popUpConfigDialog later
			// applies it without showing the dialog; an empty text is stored as it is.
			if (paramCombo != null)
			{
				TransportParams.put(uiaMetaFileName, paramCombo.getText());

				if (transportType().equals("USB") || transportType().equals("UART"))
				{
					Object transport = DebugSessionHandler.getInstance().getEventTransport(uiaConfig());
					DebugSessionHandler.getInstance().setAddress(transport, paramCombo.getText());
				}
				else
				{
					Object transport = DebugSessionHandler.getInstance().getMsgTransport(uiaConfig());
					DebugSessionHandler.getInstance().setAddress(transport, paramCombo.getText());
					transport = DebugSessionHandler.getInstance().getEventTransport(uiaConfig());
					DebugSessionHandler.getInstance().setAddress(transport, paramCombo.getText());
				}

			}
			// super.okPressed() sets the OK return code and closes the dialog, which ends the
			// pumpMessages loop.
			super.okPressed();
		}

	}

	/**
	 * Used to determine if the target of the current board is suspended.
	 *
	 * @return
	 * true if any CPU of the board is suspended or no board is loaded
	 *
	 * false if all CPUs are running
	 *
	 */
	 public static boolean isTargetSuspended()
    {
		if (IDEAdapterManager.getCurrentIDEBoard() == null) return true;

		IDECPU[] devices = IDEAdapterManager.getCurrentIDEBoard().getCPUList();
		// A board with zero CPUs gives false, the same as a board whose CPUs are all running.
		for (IDECPU device : devices)
		{
			if (device.isTargetSuspended())
			{
				return true;
			}
		}
        return false;
    }

	/**
	 * Shared by all instances; the keys are the UIA meta file names recorded by isEnabled(), and
	 * the values are the chosen port or IP address text.
	 */
	public static HashMap<String, String> TransportParams;
	/**
	 * Static, so a choice made in one dialog applies to every later popUpConfigDialog call.
	 */
	static boolean DontShowThisAgain = false;
	/*
	 * This method returns string of available COM ports
	 */
	public String[] getPortList()
	{
		Vector<String> portList = new Vector<String>();
		try
		{
			// The transport class is loaded by name through the Ant core plugin's class loader,
			// and its getPortList method is called reflectively with a null target, so that method
			// must be static.
			Class<?> simpleMetaDataParserClass = AntCorePlugin.getPlugin().getNewClassLoader().loadClass("com.ti.uia.host.transport.UARTTransport");
			Method getComPortMgr = simpleMetaDataParserClass.getMethod("getPortList");

			portList = (Vector<String>) getComPortMgr.invoke(null);
		}
		catch ( ClassNotFoundException e )
		{	
			e.printStackTrace();
		}
		catch ( SecurityException e )
		{
			e.printStackTrace();
		}
		catch ( NoSuchMethodException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
		// On any of the caught failures portList keeps its empty initial value, so the result is
		// an empty array rather than null.
		return portList.toArray(new String[portList.size()]);
	}

}
