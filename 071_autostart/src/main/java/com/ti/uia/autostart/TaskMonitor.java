package com.ti.uia.autostart;

import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.events.data.IFileLoadedEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.uia.autostart.enums.EnumTargetType;
import com.ti.uia.autostart.util.UiaMetadataDiscovery;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;
import com.ti.uia.transport.jtag.symbols.JTSymbolMgr;

/**
 * The task monitor class -- each UIA-enabled target task has a task monitor -- the task monitor sets its processor
 * information on creation, and onEvent(IFileLoadedEventData) is called automatically after executable load -- loading of
 * UIA metadata is initiated on a separate thread -- onEvent(String) receives the target stdout text and passes it to the
 * console monitor
 */
public class TaskMonitor implements IObjectEventListener<IFileLoadedEventData>, IStringEventListener
{
	private IDspUser dspUser;
	private JTDspTaskItem taskItem = null;
	private DiscoverInfoThread discoveryThread;
	public UiaTransportProperties transportProperties = null;
	/**
	 * Kept when the processor reports a type that fromOrdinal maps elsewhere; copied into the
	 * transport properties once discovery succeeds.
	 */
	public EnumTargetType targetType = EnumTargetType.EMULATOR; // need a default if did not get right

	/**
	 * Getter for boolean indicating whether this task is ARM.
	 * 
	 * @return true if the task runs on an ARM emulator target
	 */
	public boolean isArmTarget()
	{
		return isArmTarget;
	}

	private boolean isArmTarget = false;

	/**
	 * Constructor for TaskMonitor -- registers this to listen for the IFileLoadedEvent on the UIA task that runs on the
	 * target and records the target type of that task
	 * 
	 * @param item
	 */
	public TaskMonitor(JTDspTaskItem item)
	{
		this.taskItem = item;
		this.dspUser = item.getDspTask().createDspUser();
		// The listener is registered for the monitor's lifetime; each successful file load starts
		// a new discovery thread.
		this.dspUser.onFileLoaded().addIObjectEventListener(this);

		this.targetType = EnumTargetType.fromOrdinal(item.getDspTask().getProcessorInfo().getTargetType());
		if (this.targetType == EnumTargetType.EMULATOR)
		{
			int familyID = item.getDspTask().getProcessorInfo().getTargetFamilyID();
			item.getDspTask().getProcessorInfo().getTargetSubFamilyID();
			item.getDspTask().getProcessorInfo().getProcessorID();
			// Only emulator targets whose family ID is 470 are flagged as ARM.
			if (familyID == 470) // ARM family
			{
				isArmTarget = true;
			}
		}
	}

	/**
	 * This method is called when the task monitor detects a program file load on its task.
	 * 
	 * @param data
	 *            IFileLoadedEventData
	 */
	@Override
	public void onEvent(IFileLoadedEventData data)
	{
		if (ASTrace.IsTraceInfoEnabled)
			ASTrace.logInfo("FileLoadedEvent fired.  Starting DiscoveryInfoThread for taskItem " + this.taskItem.getName(),
					"TaskMonitor", null);
		// A failed load (non-zero error code) starts no discovery, so the earlier transport
		// properties remain.
		if (data.getErrorCode() == 0)
		{
			// Not a daemon, so a discovery still in progress keeps the JVM running until it
			// finishes.
			this.discoveryThread = new DiscoverInfoThread("AutoStart DiscoverInfoThread ", this, this.taskItem); // not a daemon
			this.discoveryThread.start();
		}
	}

	/**
	 * This class retrieves UIA transport selection information from the loaded .xml file.
	 * <p>
	 */
	class DiscoverInfoThread extends Thread
	{
		private final TaskMonitor taskMonitor;
		private final JTDspTaskItem taskItem;
		private String outFileName;
		private String rtaFileName;
		private String uiaFileName;

		/**
		 * Constructor for DiscoverInfoThread
		 * 
		 * @param name
		 */
		public DiscoverInfoThread(String name, TaskMonitor tm, JTDspTaskItem _taskItem)
		{
			super(name);
			this.taskItem = _taskItem;
			this.taskMonitor = tm;
			this.setPriority(Thread.NORM_PRIORITY);
		}

		/**
		 * Finds the UIA metadata files of the loaded program, reads the transport properties and registers them or
		 * starts listening to stdout for the IP address
		 */
		@Override
		public void run()
		{
			// Without loaded symbols the .out path is unknown, so discovery gives up quietly.
			if (this.taskItem.areSymbolsLoaded() == false)
			{
				return;
			}
			JTSymbolMgr uiaSymbolMgr = this.taskItem.getUIASymbolMgr();
			this.outFileName = uiaSymbolMgr.getPathToOutFile();
			if (this.outFileName != null)
			{
				if (ASTrace.IsTraceInfoEnabled)
					ASTrace.logInfo("outFileName=" + outFileName, "TaskMonitor.DiscoveryInfoThread", null);

				try
				{
					this.rtaFileName = UiaMetadataDiscovery.getMetaFile(null, this.outFileName);
					if (this.rtaFileName == null)
					{
						if (ASTrace.IsTraceInfoEnabled)
							ASTrace.logInfo("rtaFileName=null", "TaskMonitor.DiscoveryInfoThread", null);
					}
					else
					{
						if (ASTrace.IsTraceInfoEnabled)
							ASTrace.logInfo("rtaFileName=" + rtaFileName, "TaskMonitor.DiscoveryInfoThread", null);
					}
					// The metadata file must be XML before the UIA file can be derived from it.
					if (this.rtaFileName != null && this.rtaFileName.endsWith("xml"))
					{
						this.uiaFileName = UiaMetadataDiscovery.getUiaFile(this.rtaFileName);
						if (this.uiaFileName == null)
						{
							if (ASTrace.IsTraceInfoEnabled)
								ASTrace.logInfo("uiaFileName=null", "TaskMonitor.DiscoveryInfoThread", null);
						}
						else
						{
							if (ASTrace.IsTraceInfoEnabled)
								ASTrace.logInfo("uiaFileName=" + uiaFileName, "TaskMonitor.DiscoveryInfoThread", null);
						}
						if (uiaFileName != null && uiaFileName.endsWith("xml"))
						{
							transportProperties = UiaMetadataDiscovery.getUiaTransportType(uiaFileName);
							// The transport properties record this task's target type, which the
							// welcome page uses to choose simulator or JTAG wording.
							transportProperties.targetType = targetType;
							switch (transportProperties.nonJTAGTransportType)
							{
							case FILE:
								if (ASTrace.IsTraceInfoEnabled)
									ASTrace.logInfo(
											"taskItem " + this.taskItem.getName() + ": transportProperties=FILE",
											"TaskMonitor.DiscoveryInfoThread", null);
								break;
							case ETHERNET:
								// Removing first keeps a reload from registering the same stdout
								// listener twice.
								try
								{
									// just do it -- and do not worry about exceptions
									dspUser.onStdOut().removeIStringEventListener(taskMonitor);
								}
								catch (Exception exc)
								{
									exc.getMessage();
								}
								// Clears any earlier address so the page shows "waiting" until
								// stdout reports a new one.
								ASPlugin.setIpAdrs("");
								if (ASTrace.IsTraceInfoEnabled)
									ASTrace.logInfo("taskItem " + this.taskItem.getName()
											+ ": transportProperties=ETHERNET", "TaskMonitor.DiscoveryInfoThread", null);
								dspUser.onStdOut().addIStringEventListener(taskMonitor);
								break;
							// FILE registers nothing and ETHERNET registers once an address
							// arrives; every other transport registers here with an empty IP.
							default:
								if (ASTrace.IsTraceInfoEnabled)
									ASTrace.logInfo(
											"taskItem " + this.taskItem.getName() + ": transportProperties=DEFAULT",
											"TaskMonitor.DiscoveryInfoThread", null);
								ASPlugin.setAutoStartProperties(this.taskItem.getName(), "", transportProperties);
							}
						}
					}
				}
				catch (Exception exc)
				{
					// Any failure while reading metadata is only printed; the thread ends and no
					// properties are registered.
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * Target stdout stream event
	 */

	public void onEvent(String data)
	{
		// Stdout is dropped when no console monitor exists yet.
		ConsoleMonitor cma = ASPlugin.getDefault().getConsoleMonitor();

		ConsoleString cString = null;
		if (cma != null)
		{
			// transportProperties is written by the discovery thread and read here from the event
			// thread without synchronization.
			cString = new ConsoleString(taskItem.getName(), transportProperties, data);
			try
			{
				cma.add(cString);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
