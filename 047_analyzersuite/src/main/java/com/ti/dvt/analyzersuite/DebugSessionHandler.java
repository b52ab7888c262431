/*
 * Listens to debugger events from the IDE and, for each CPU that appears, attaches a per-CPU
 * listener that drives automatic connection of the first "Live Session" UIA activity. When a CPU
 * event arrives and that activity has no config file, the handler regenerates the activity's
 * transport configuration from the debugger. For TCPIP it then waits for a "Network Added" line on
 * the CPU console to learn the address. For USB it picks a stored port from
 * Shortcuts.TransportParams, keyed by the program's UIA metadata file. It then presses the
 * activity's "Run" button. All access to activity, config and transport objects goes through
 * reflection helpers, and the singleton's address, masterDeviceName and listener maps are shared
 * by every CPU; initialize must run before any IDE event can be delivered.
 */
package com.ti.dvt.analyzersuite;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.dvt.uia.activities.UIAActivity;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.ant.core.AntCorePlugin;
import org.eclipse.swt.widgets.Display;

/**
 * Singleton coordinator: IDE events arrive through IDEListener, per-CPU events through
 * IDECPUEventListener, and console lines through StringEventListener, all calling back into this
 * instance's shared state.
 */
public class DebugSessionHandler {

	/**
	 * Forwards IDE-level events to the enclosing handler. The IDE is captured at initialize so
	 * that terminate unsubscribes from the same IDE object it subscribed to.
	 */
	private class IDEListener implements IDE.IIDEEventListener {

		private IDE ide = null;

		public void initialize() {
			// When there is no current IDE, nothing is subscribed and this listener never receives
			// events.
			ide = IDEAdapterManager.getCurrentIDE();

			if( ide != null ) {
				ide.addEventListener(this);
			}
		}

		public void terminate() {
			if (ide != null) {
				ide.removeEventListener(this);
			}
			ide = null;
		}

		/**
		 * Maps IDE event codes to handlers, using the labels shown in the trace messages; codes
		 * not listed fall through to the empty default and are ignored.
		 */
		public void onIDEEvent( int type, String message ) {
			switch( type ) {
			case 0: {
				Activator.trace("IDE_Connected: " +  message);
				onDebugServerStarted();
			} break;

			case 1: {
				Activator.trace("IDE_Disconnected: " +  message);
				onDebugServerTerminated();
			} break;

			case 6: {
				Activator.trace("IDE_CpuAdded: " +  message);
				onDebugSessionStarted(message);
			} break;

			case 7: {
				Activator.trace("IDE_CpuRemoved: " +  message);
				onDebugSessionTerminated(message);
			} break;

			//Set focus 
			case 5: {
				Activator.trace("IDE_CpuChange: " +  message);
				onDebugSessionActivated( message );
			} break;

			// Board may have changed or disconnected
			case 2: {
				Activator.trace("IDE_BoardChange: " +  message);
				// Only a null message counts as a disconnect; a board change with a non-null
				// message is traced and nothing else happens.
				if( message == null ) {
					// Board has disconnected
					onDebugSessionActivated( null );
				}
			} break;


			default: {
			} break;
			}
		}
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final DebugSessionHandler debugDebugSessionHandler = new DebugSessionHandler();

	//get the instance
	public static DebugSessionHandler getInstance() {
		return debugDebugSessionHandler;
	}

	IDEListener listener = null;

	/**
	 * Safe to call again: the previous IDE subscription is removed first, so a second call does
	 * not leave two listeners that would each deliver every IDE event.
	 */
	public void initialize() {
		if (listener != null) {
			listener.terminate();
			listener = null;
		}

		Activator.trace("initialize is called!");

		listener = new IDEListener();
		listener.initialize();

	}

	/**
	 * Unsubscribes from the IDE; CPU listeners already registered in the maps are left as they
	 * are.
	 */
	public void dispose() {
		if (listener != null) {
			listener.terminate();
		}

		Activator.trace("dispose is called!");

		listener = null;
	}

	/**
	 * Name of the CPU whose console reported "Network Added"; set by StringEventListener, cleared
	 * when a debug server starts, and used by event 3 so that only that CPU starts a TCPIP address
	 * search once one is known.
	 */
	String masterDeviceName = null;
	boolean masterRunning = false;

	protected void onDebugServerStarted()
	{
		// Resetting here lets any CPU start the TCPIP address search again in a new debug server
		// session.
		masterDeviceName = null;

		Activator.trace("Debug Server Started Received");
	}

	protected void onDebugServerTerminated()
	{
		Activator.trace("Debug Server Terminated Received");
	}

	/**
	 * CPU event listeners keyed by CPU name, at most one per name; listeners2 holds console
	 * watchers that exist only while a TCPIP address is being waited for.
	 */
	private HashMap<String, IDECPU.IIDECPUEventListener> listeners = new HashMap<String, IDECPU.IIDECPUEventListener>();
	private HashMap<String, IDECPU.IIDECPUStdoutListener> listeners2 = new HashMap<String, IDECPU.IIDECPUStdoutListener>();
	/**
	 * Single address shared by all CPUs: configureAndConnect saves the old TCPIP address here,
	 * StringEventListener overwrites it with the discovered one, and configureAndConnect2 writes
	 * it into both transports.
	 */
	String address;

	public IDECPUEventListener getListener(String device) {
		// Returns null when no listener has been registered under that name.
		return (IDECPUEventListener) listeners.get(device);
	}

	/**
	 * Empty hook, reached on CPU change and on board disconnect with a null name.
	 */
	protected void onDebugSessionActivated(String deviceName)
	{

	}

	protected void onDebugSessionStarted(String deviceName)
	{
		registerDeviceEventListener(deviceName);
	}

	protected void onDebugSessionTerminated(String deviceName)
	{
		unregisterDeviceEventListener(deviceName);
	}

	/**
	 * One-shot console watcher holding the config and activity captured when configureAndConnect
	 * registered it.
	 */
	class StringEventListener implements IDECPU.IIDECPUStdoutListener {
		IDECPU device;
		Object uiaConfig;
		IActivity uiaActivity;

		public StringEventListener(Object config, IActivity activity2, IDECPU param_device) {
			uiaConfig = config;
			uiaActivity = activity2;
			device = param_device;
		}

		public void onIDECPUStdout(String text) {
			// Each console line is searched independently, so the marker and the address must
			// arrive in the same text chunk.
			if (text == null) return;
			Activator.trace("looking for Network Added!");
			if (text.contains("Network Added")) {
				// Unsubscribing and dropping the map entry first means later console output cannot
				// trigger a second connect.
				device.removeEventListener(this);
				listeners2.remove(device.getCPU());

				// The address is whatever follows the last colon, with CR and LF removed and then
				// trimmed; for example "tag: Network Added: host7\r\n" becomes "host7". Text with
				// no colon gives lastIndexOf -1, so the whole line is kept.
				address = text.substring(text.lastIndexOf(':') + 1);
				address = address.replace("\n", "");
				address = address.replace("\r", "");
				address = address.trim();

                // Marks this CPU as master, so event 3 on other CPUs goes down the non-TCPIP
                // branch instead of starting its own address search.
                masterDeviceName = device.getCPU();
				
				reportStatus(uiaActivity, "Discovered IP address: " + address);
				
				// Writes the discovered address into both transports and presses Run if the
				// session is not already connected.
				configureAndConnect2(uiaConfig, uiaActivity);
			}
		}
	}

	/**
	 * Per-CPU listener that resolves the RTA and UIA metadata files of the loaded program and
	 * decides, per event, whether to auto-connect the first live session.
	 */
	class IDECPUEventListener implements IDECPU.IIDECPUEventListener {

		/**
		 * Set by event 10 and consumed by the next event 9, so exactly one event 9 following an
		 * event 10 is skipped.
		 */
		boolean ignoreRestart = false;
		String deviceName;
		IDECPU cpu;

		String rtaFile = null;
		String uiaFile = null;				

		/**
		 * Static helpers looked up by reflection; if the lookup fails they stay null and
		 * onProgramLoaded returns early, leaving both file names null.
		 */
		private Method getRtaMetaFile;
		private Method getUiaMetaFile;

		public IDECPUEventListener(IDECPU device) {
			cpu = device;

			try {
				Class<?> simpleMetaDataParserClass;
				// The parser class is loaded through the Ant core plugin's class loader; both
				// methods take a single String.
				simpleMetaDataParserClass = AntCorePlugin.getPlugin().getNewClassLoader().loadClass("com.ti.uia.host.util.SimpleMetaDataParser");
				getRtaMetaFile = simpleMetaDataParserClass.getMethod("getRtaMetaFile",  new Class[] { String.class  });
				getUiaMetaFile = simpleMetaDataParserClass.getMethod("getUiaMetaFile",  new Class[] { String.class  });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}        	
		}

		public String getRtaMetaFile() {
			return rtaFile;
		}

		public String getUiaMetaFile() {
			return uiaFile;
		}

		/**
		 * Checks every symbol file, but checkMetadataFiles resets both fields on each call, so the
		 * values left afterwards come from the last symbol file with a non-null name.
		 */
		public void onProgramLoaded() {
			if( cpu == null ) {
				return;
			}

			if (getRtaMetaFile == null || getUiaMetaFile == null) return;

			String newProgramName = null;
			IDESymbolFile [] symFiles = cpu.getSymbolFileList();

			if( symFiles != null && symFiles.length > 0 ) {
				for( IDESymbolFile symbolFile : symFiles ) {				
					newProgramName = symbolFile.getFileName();

					if (newProgramName != null) { 
						checkMetadataFiles(newProgramName);
					}
				}
			}			 
		}

		/**
		 * Chains the lookups: the RTA file is derived from the program name and the UIA file from
		 * the RTA file. The methods are static, hence the null target. Any exception leaves both
		 * names null.
		 */
		protected void checkMetadataFiles(String newProgramName) {
			rtaFile = null;
			uiaFile = null;

			if (newProgramName == null) {
				return;
			}

			try {
				rtaFile = (String)getRtaMetaFile.invoke(null, new Object [] { newProgramName });
				if (rtaFile != null) {
					uiaFile = (String)getUiaMetaFile.invoke(null, new Object [] { rtaFile });
				}
			} catch (Exception e) {
				// Error
				rtaFile = null;
				uiaFile = null;
			}									
		}

		public void onIDECPUEvent(int event) {										
			// Events 8 and -1 refresh the metadata files before the live-activity checks below, so
			// this runs even when no live session exists.
			if (event == 8 || event == -1) {
				onProgramLoaded();

				ViewManager.getDefault().firePropertyChange(new PropertyChangeEvent(ViewManager.getDefault(), "add", "a", "b"));				
			}					

			// Only the first live activity found is ever configured; with none, every event stops
			// here.
			ArrayList<IActivity> liveActivities = getLiveActivities();

			if (liveActivities.size() == 0) return;

			IActivity uiaActivity = liveActivities.get(0);						

			Object runParam = uiaActivity.getProperty("runParam");
			String configFileName = getConfigFilename(runParam);

			// A non-empty configFilename means the session is driven by a saved config file, so no
			// automatic configuration is done.
			if (configFileName != null && configFileName.length() > 0) return;

			Object uiaConfig = uiaActivity.getProperty("uiaConfig");

			ArrayList<Object> endPoints = getEndPoints(uiaConfig);
			Activator.trace("num endpoints:" + endPoints.size());
			// True if any endpoint reports itself as a JTAG monitor; it only affects the status
			// messages for events 2 and 3.
			boolean jtagMonitor = false;
			for (Object endPoint : endPoints) {
				if (isJtagMonitor(endPoint)) {
					jtagMonitor = true;
					break;
				}
			}

			switch (event) {			  

			// initial check right after the listener has been registered
			case -1:
			{
				// Event -1 is the deferred check posted by registerDeviceEventListener.
				if (isUiaSessionConnected(uiaActivity) == false) {
					// The device may be gone by the time this deferred check runs.
					IDECPU device = IDEAdapterManager.getCurrentIDE().getCPUByName(deviceName);
					// The device is looked up again by name because this runs later on the display
					// thread; a connect is attempted only once at least one symbol file is loaded.
					if (device != null && device.getSymbolFileList().length > 0) {

						Object msgTransport = getMsgTransport(uiaConfig);
						// TCPIP is left for the user here; any other message transport goes
						// through configureAndConnect.
						if (getTransportType(msgTransport).equals("TCPIP")) {
							// do nothing, connect button requires user intervention
						} else {
							configureAndConnect(deviceName, uiaConfig, uiaActivity);	
						}		            
					}
				}
			}
			break;		


			case 2:
			{
				if (jtagMonitor) reportStatus(uiaActivity, "");
			}
			break;

			case 3:
			{				
				if (isUiaSessionConnected(uiaActivity) == false) {
					// Get the message transport settings

					Object msgTransport = getMsgTransport(uiaConfig);
					// Check if this is TCPIP (manual IP address) or USB (user may have to select com port)
					if (getTransportType(msgTransport).equals("TCPIP") && (masterDeviceName == null || deviceName.equals(masterDeviceName)) ) {
						// Manual IP address, wait for the IP address to be found.

						reportStatus(uiaActivity, "Looking for IP address in console.");

						// Call our common configure routine, it can handle the TCPIP manual configuration
						configureAndConnect(deviceName, uiaConfig, uiaActivity);	
					} else {
						// Only a USB event transport triggers configuration on this path; other
						// transport types do nothing here.
						Object eventTransport = getEventTransport(uiaConfig);

						// Check if transport is USB
						if (getTransportType(eventTransport).equals("USB")) {
							// They are USB, so we may have to find the com port for them

							// Finish by calling configureAndConnect, which can handle finding the com port

							configureAndConnect(deviceName, uiaConfig, uiaActivity);		
						}
					}
				}

				if (jtagMonitor) reportStatus(uiaActivity, "Halt CPU for new log records");				
			}
			break;

			case 8:
			{
				// Connects without checking the session state first; configureAndConnect2 still
				// presses Run only when the session is not connected.
				Shortcuts.AnalysisFrameworkLaunched = true;
				configureAndConnect(deviceName, uiaConfig, uiaActivity);
			}
			break;

			case 9:
			{
				Activator.trace("********restart");

				// Example: events 10 then 9 give no reconnect and clear the flag; a further event
				// 9 reconnects.
				if (ignoreRestart) {
					ignoreRestart = false;
				} else {
					Activator.trace("********restarting");
					configureAndConnect(deviceName, uiaConfig, uiaActivity);
				}
			}
			break;

			case 10:
			{
				ignoreRestart = true;
			}
			break;			
			}
		}
	}

	/**
	 * Installs a fresh CPU listener for the named CPU, first removing any existing CPU listener
	 * and console watcher so repeated CPU-added events leave one subscription. It does nothing if
	 * the IDE does not know the name.
	 */
	public void registerDeviceEventListener(String deviceName) {
		Activator.trace("**************************" + deviceName);

		IDECPU device = IDEAdapterManager.getCurrentIDE().getCPUByName(deviceName);

		if (device == null)
		{
			return;
		}

		if (listeners.containsKey(deviceName)) {
			device.removeEventListener(listeners.get(deviceName));
			listeners.remove(deviceName);
		}

		if (listeners2.containsKey(deviceName)) {
			device.removeEventListener(listeners2.get(deviceName));
			listeners2.remove(deviceName);
		}

		final IDECPUEventListener deviceEventListener = new IDECPUEventListener(device);
		// The constructor takes only the device, so the name has to be set before the listener can
		// receive events.
		deviceEventListener.deviceName = deviceName;

		device.addEventListener(deviceEventListener);
		listeners.put(deviceName, deviceEventListener);

		// The initial check is posted to the SWT display thread with asyncExec, so it runs after
		// this method returns and on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				deviceEventListener.onIDECPUEvent(-1);
			}
		});
	}	

	/**
	 * Saves the current TCPIP address, regenerates the config from the debugger and stores it on
	 * the activity. For TCPIP it then defers the connect to a console watcher. For USB with no
	 * address it uses a stored port if that port is currently listed. In all other cases it
	 * connects at once.
	 */
	private void configureAndConnect(final String deviceName, Object uiaConfig, final IActivity uiaActivity) {
		Object msgTransport = getMsgTransport(uiaConfig);

		if (getTransportType(msgTransport).equals("TCPIP")) {
			// Saved before autoConfigFromDebugger replaces the config, so configureAndConnect2 can
			// write it back into the regenerated transports.
			address = getAddress(msgTransport);
			Activator.trace("old ip address: " + address);
		}

		uiaConfig = autoConfigFromDebugger(uiaActivity);

		// Stored immediately, so the activity holds the new config even while the connect waits
		// for an address.
		uiaActivity.setProperty("uiaConfig", uiaConfig);

		IDECPU device = IDEAdapterManager.getCurrentIDE().getCPUByName(deviceName);

		msgTransport = getMsgTransport(uiaConfig);

		if (getTransportType(msgTransport).equals("TCPIP")) {
			// Wait for the IP address
			Activator.trace("waiting for ip address!: " + deviceName);

			// Any earlier watcher for this CPU is unsubscribed before put overwrites its map
			// entry, keeping one watcher per CPU.
			if (listeners2.containsKey(deviceName)) {
				device.removeEventListener(listeners2.get(deviceName));    			
			}

			final StringEventListener stringEventListener = new StringEventListener(uiaConfig, uiaActivity, device);

			listeners2.put(deviceName, stringEventListener);

			device.addEventListener(stringEventListener);

		} else {
			Object eventTransport = getEventTransport(uiaConfig);

			// Check if transport is USB
			if (getTransportType(eventTransport).equals("USB")) {
				// They are USB, so we may have to find the com port for them
				String address = getAddress(eventTransport);

				// An empty USB address means a port must come from the stored transport
				// parameters.
				if (address == null || address.length() == 0) {
					if (Shortcuts.TransportParams.isEmpty() == false) {

						try {
							Class<?> simpleMetaDataParserClass;
							simpleMetaDataParserClass = AntCorePlugin.getPlugin().getNewClassLoader().loadClass("com.ti.uia.host.util.SimpleMetaDataParser");

							// The stored-port key is the UIA metadata file of this CPU's program,
							// taken from its registered CPU listener. When the key is absent,
							// nothing further happens.
							final String uiaMetaFileName = getListener(deviceName).getUiaMetaFile();
							if (Shortcuts.TransportParams.containsKey(uiaMetaFileName)) {
								// Use the port stored for this metadata file

								address = Shortcuts.TransportParams.get(uiaMetaFileName);

								// we need to verify that the default address is
								// still valid since the serial port the user 
								// selected previously may no longer be active 

								simpleMetaDataParserClass = AntCorePlugin.getPlugin().getNewClassLoader().loadClass("com.ti.uia.host.transport.UARTTransport");
								// Static port-list call on the UART transport class; the stored
								// port is used only if it appears in the returned list.
								final Method getComPortMgr = simpleMetaDataParserClass.getMethod("getPortList");
								Vector<?> portList = (Vector<?>)getComPortMgr.invoke(null, new Object [] { });

								if (portList.contains(address)) {
									setAddress(eventTransport, address);
									configureAndConnect2(uiaConfig,  uiaActivity);
								} else {
									// SWT timerExec must be called from the UI thread, hence the
									// asyncExec wrapper. The port list is checked once more after
									// 5000 ms, and nothing further happens if the port is still
									// missing.
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											// Check the port list again after a delay
											Display.getDefault().timerExec(5000,new Runnable() {
												public void run() {
													try {
														Vector<?> portList = (Vector<?>)getComPortMgr.invoke(null, new Object [] { });
														String address = Shortcuts.TransportParams.get(uiaMetaFileName);
														if (portList.contains(address)) {
															// The retry regenerates the config and re-reads the
															// stored port, because either may have changed
															// during the delay.
															Object config2 = autoConfigFromDebugger(uiaActivity);
															Object eventTransport = getEventTransport(config2);
															setAddress(eventTransport, address);
															configureAndConnect2(config2,  uiaActivity);
														}
													} catch (IllegalArgumentException e) {
														e.printStackTrace();
													} catch (IllegalAccessException e) {
														e.printStackTrace();
													} catch (InvocationTargetException e) {
														e.printStackTrace();
													}
												}

											});
										}
									});

								}
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} else {
						// Reached when no stored transport parameters exist at all.
						reportStatus(uiaActivity, "No USB port is pre-defined. Use 'Tools/RTOS Analyzer/Config' to specify one.");						
					}
				} else {
					configureAndConnect2(uiaConfig, uiaActivity);
				}
			} else {
				configureAndConnect2(uiaConfig, uiaActivity);
			}
		}

	}

	/**
	 * For TCPIP, writes the shared address into both the message and event transports, stores the
	 * config, and presses Run only when not already connected, so repeated events do not restart a
	 * live session.
	 */
	private void configureAndConnect2(Object uiaConfig, IActivity uiaActivity) {
		Object msgTransport = getMsgTransport(uiaConfig);		
		Object eventTransport;

		if (getTransportType(msgTransport).equals("TCPIP")) {
			Activator.trace("msg  address: " + getAddress(msgTransport));
			Activator.trace("setting address to old address! " + address);
			setAddress(msgTransport, address);

			eventTransport = getEventTransport(uiaConfig);			
			Activator.trace("event address: " + getAddress(eventTransport));
			Activator.trace("setting address to old address! " + address);
			setAddress(eventTransport, address);
		}

		uiaActivity.setProperty("uiaConfig", uiaConfig);

		if (isUiaSessionConnected(uiaActivity) == false) {
			connect(uiaActivity);			
		}	
	}
    /**
     * Helper function to press the connect button
     * @param uiaActivity any UIAActivity object
     */
	public void connect(IActivity uiaActivity) {
        // Takes the first widget whose text is exactly "Run", searching statuses in order, and
        // presses it only if it is a ConfigButton.
        ConfigWidget connectButton = findWidgetByName(uiaActivity, "Run").get(0);

        // Press the first widget with the text "Run" if it is a button
        if ((Object)connectButton instanceof ConfigButton) {
            ((ConfigButton)(Object)connectButton).run();
        }
    }
	
	/**
	 * Removes the registered CPU listener from the device; it returns quietly if the IDE no longer
	 * knows the name or no listener was registered.
	 */
	public void unregisterDeviceEventListener(String deviceName)
    {
		IDECPU device = IDEAdapterManager.getCurrentIDE().getCPUByName(deviceName);
		if (device == null) return;

        if (!listeners.containsKey(deviceName)) return;
        
        device.removeEventListener(listeners.get(deviceName));
        Activator.trace("unregistering for " + deviceName);
    }
		
	/**
	 * Depth-first search: a child that is a UIAActivity named "Live Session" is collected and not
	 * descended into, while any other child is searched recursively.
	 */
	protected ArrayList<IActivity> getLiveActivities(IActivity activity) {
		ArrayList<IActivity> result = new ArrayList<IActivity>();
		
		for (IActivity child: activity.getActivityChildren()) {
			if (child instanceof UIAActivity && child.getName().equals("Live Session")) {
	    		result.add(child);
	    	} else {
	    		result.addAll(getLiveActivities(child));
	    	}	    	
	    }
	        
		return result;
	}
	
    /**
     * 
     * @return list of all live activities.
     */
    public ArrayList<IActivity> getLiveActivities() {
    	ArrayList<IActivity> result = new ArrayList<IActivity>();    
        ArrayList<AnalysisSession> sessions = SessionManager.get().getAnalysisSessions();        

        for (AnalysisSession session : sessions) {
            TreeSet<IActivity> activities = ActivityManager.get().getSessionActivities(session);
            
            for (IActivity activity : activities) {
            	result.addAll(getLiveActivities(activity));            	
            }
        }
        return result;
    }

    private Method findMethod(Object object, String methodName) {
		  try {
			  // A null parameter-type array selects the public no-argument method; when it is
			  // missing, the stack trace is printed and null is returned.
			  return object.getClass().getMethod(methodName,  (Class[])null);
		  } catch (SecurityException e) {
			  e.printStackTrace();
		  } catch (NoSuchMethodException e) {
			  e.printStackTrace();
		  }		
		  
		  return null;
    }
    
    private Method findMethodByName(Object object, String methodName) {
        // Returns the first public method with that name whatever its parameters, which suits
        // setters whose parameter type is not known here; getMethods returns methods in no
        // particular order.
        for (Method method: object.getClass().getMethods()) {
            if (method.getName().equals(methodName)) {                
               return method;            
            }
        }
        
        return null;
    }
    
    /**
     * Prints and swallows reflection failures and returns null, so callers cannot tell a failure
     * from a null result.
     */
    private Object invokeGetter(Method method, Object object) {
    	try {
			return method.invoke(object, (Object [])null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    	
    	return null;    	
    }
    
    /**
     * Failures are printed and swallowed, so a setter that fails leaves the object unchanged
     * without telling the caller.
     */
    private void invokeSetter(Method method, Object object, Object param1) {
    	try {
			method.invoke(object, new Object[] { param1 });
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Helper function which retrieve the list of endpoints defined in the given configuration
     * @param uiaConfig any UIAActivity_Config object
     * @return the list of IEndpoint objects
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Object> getEndPoints(Object uiaConfig) {
    	ArrayList<Object> result = new ArrayList<Object>();
    	
    	Method method = findMethod(uiaConfig, "getEndpoints");
    	
    	if (method == null) return result;
    	
    	return (ArrayList<Object>) invokeGetter(method, uiaConfig);
    }

    /**
     * 
     * @param endPoint any IEndpoint object
     * @return true if the endpoint is a JTAG monitor
     */
	public boolean isJtagMonitor(Object endPoint) {
		boolean result = false;
    	
    	Method method = findMethod(endPoint, "isJtagMonitor");
    	
    	if (method == null) return result;
    	
    	return (Boolean)invokeGetter(method, endPoint);
	}
    
	public String getOutFile(Object endPoint) {
		String result = null;
    	
    	Method method = findMethod(endPoint, "getOutFile");
    	
    	if (method == null) return result;
    	
    	return (String)invokeGetter(method, endPoint);    	
	}
	
    // RunParam field getters/setters
    public String getConfigFilename(Object runParam) {
        if (runParam == null) {
            return null;
        }
        
        try {
			Field field = runParam.getClass().getField("configFilename");
			return (String)field.get(runParam);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
        
        return null;
    }
    
	/**
	 * Writes a public field by name; the int is boxed here and unboxed by Field.set for a
	 * primitive field.
	 */
	public void setDuration(Object runParam, int value) {
        if (runParam == null) {
            return;
        }
        
        try {
			Field field = runParam.getClass().getField("duration");
			field.set(runParam, value);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Same field-by-name pattern; the boolean is boxed here and unboxed by Field.set for a
	 * primitive field.
	 */
	public void setTransportDataAfter(Object runParam, boolean value) {
        if (runParam == null) {
            return;
        }
        
        try {
			Field field = runParam.getClass().getField("transportDataAfter");
			field.set(runParam, value);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Same field-by-name pattern as the other run-parameter setters; failures are printed and the
	 * object is left unchanged.
	 */
	public void setClearExistingData(Object runParam, boolean value) {
        if (runParam == null) {
            return;
        }
        
        try {
			Field field = runParam.getClass().getField("clearExistingData");
			field.set(runParam, value);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same as getConfigFilename but for the captureFilename field.
     */
    public String getCaptureFilename(Object runParam) {
        if (runParam == null) {
            return null;
        }
        
        try {
			Field field = runParam.getClass().getField("captureFilename");
			return (String)field.get(runParam);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
        
        return null;
    }
    
    // get the transport configuration
	public Object getMsgTransport(Object uiaConfig) {
        Method method = findMethod(uiaConfig, "getMsgTransport");
    	
    	if (method == null) return null;
    	
    	return invokeGetter(method, uiaConfig);
    }
    
	public Object getEventTransport(Object uiaConfig) {
        Method method = findMethod(uiaConfig, "getEventTransport");
    	
    	if (method == null) return null;
    	
    	return invokeGetter(method, uiaConfig);    	
    }
    
	/**
	 * Callers compare this result with "TCPIP" and "USB"; it is null when the transport has no
	 * getType method.
	 */
	public String getTransportType(Object transport) {
        Method method = findMethod(transport, "getType");
    	
    	if (method == null) return null;
    	
    	return (String)invokeGetter(method, transport);
    }
    
	public String getAddress(Object transport) {
        Method method = findMethod(transport, "getAddress");
    	
    	if (method == null) return null;
    	
    	return (String)invokeGetter(method, transport);
    }
    
	/**
	 * Looked up by name only, so the parameter type is whatever the transport class declares.
	 */
	public void setAddress(Object transport, String address) {
        Method method = findMethodByName(transport, "setAddress");
    	
    	if (method == null) return;
    	
    	invokeSetter(method, transport, address);
    }
	
    /**
     * Helper function to set resetAFBeforeConnect flag
     * @param value
     */
	public void setResetAFBeforeConnect(IActivity activity, boolean value) {
		Method method = findMethodByName(activity, "setResetAFBeforeConnect");
    	
    	if (method == null) return;
    	
    	invokeSetter(method, activity, value);
    }
	
    /**
     * Returns the activity's freshly built config, or null when the activity has no such method.
     */
    public Object autoConfigFromDebugger(IActivity activity) {
        String result = null;
        
        Method method = findMethod(activity, "autoConfigFromDebugger");
    	
    	if (method == null) return result;
    	
    	return invokeGetter(method, activity);
    }
    
    /**
     * Helper function to get runParam
     * @param activity
     * @return runParam
     */
    public Object getRunParamLive(IActivity activity) {
    	Object result = null;
        
        Method method = findMethod(activity, "getRunParamLive");
    	
    	if (method == null) return result;
    	
    	return invokeGetter(method, activity);
    }

    /**
     * Helper function to set status message to a specified activity
     * @param message status message
     */
	public void reportStatus(IActivity activity, String message) {
	      try {  
	          Class<?> types[] = new Class<?>[1];  
	          types[0] = String.class;
			  Method reportStatusMethod = activity.getClass().getMethod("reportStatus", types);
			  
			  reportStatusMethod.invoke(activity, message);	            
		  } catch (SecurityException e) {
			  e.printStackTrace();
		  } catch (NoSuchMethodException e) {
			  e.printStackTrace();
		  } catch (IllegalArgumentException e) {
			  e.printStackTrace();
		  } catch (IllegalAccessException e) {
			  e.printStackTrace();
		  } catch (InvocationTargetException e) {
			  e.printStackTrace();
		  }
	}
	
    /**
     * Calls testTransport on the given activity
     * @param activity
     * @return the result of the test, or an empty string if it could not be called
     */
	public String testTransport(IActivity activity, Object uiaConfig, int timeout) {
		Method testMethod = findMethodByName(activity, "testTransport");	
		
		if (testMethod == null) return "";
		
		try {
			return (String) testMethod.invoke(activity, uiaConfig, timeout);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return "";
    }
	
    /**
     * Simple method to tell whether there is a UIA session connected to the Live Session activity
     * @param activity
     * @return true if the UIA session is connected
     */
    public boolean isUiaSessionConnected(IActivity activity) {
    	Method method = findMethod(activity, "isUiaSessionConnected");
    		            
	    try {
			return (Boolean) method.invoke(activity, (Object[])null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return false;
    }    
    
    /**
     * Helper function to find ConfigWidget with a particular text
     * @param text the widget text to match
     * @return the ConfigWidgets with the specified text
     */
    public ArrayList<ConfigWidget> findWidgetByName(IActivity activity, String text) {
        ArrayList<ConfigWidget> result = new ArrayList<ConfigWidget>();

        // go through each status
        for (Status status : activity.getStatuses())
        {
            // go through each widget in the status
            for (ConfigWidget widget : status.getWidgets())
            {
                if (widget.getText() != null && widget.getText().equals(text))
                {
                    result.add(widget);
                }
            }
        }

        return result;
    }    
}
