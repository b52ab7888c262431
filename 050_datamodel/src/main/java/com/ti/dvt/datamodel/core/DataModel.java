package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.core.IDataProcessor.IInput;
import com.ti.dvt.datamodel.core.IDataProcessor.IOutput;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

import java.beans.DefaultPersistenceDelegate;
import java.beans.ExceptionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is used to manage the data-model executions and save/restore from
 * file This class is used by both the designer (to control/configure the
 * data-model executions) and the engine (to execute the data-model).
 * Synchronization: when modifying data model.
 */

@SuppressWarnings("rawtypes")
public class DataModel {
	public static final String DATA_MODEL_START = "start";
	public static final String DATA_MODEL_STOP = "stop";

	public static class ConfigurationException extends Exception {
		private String msg;
		private String tapName;
		@SuppressWarnings("unused")
		private IDataProcessor node;

		public ConfigurationException(String message) {
			msg = message;
			tapName = new String();
		}

		public String getMessage() {
			return msg;
		}

		public String getTapName() {
			return tapName;
		}

		public IDataProcessor getDataProcessor() {
			return node;
		}

		public void setMessage(String message) {
			msg = message;
		}

		public void setTap(String name) {
			tapName = name;
		}

		public void setDataProcessor(IDataProcessor processor) {
			node = processor;
		}
	}

	/**
	 * This RunTimeException is thrown for un checked exceptions. Ex: when an
	 * IOException is not required to be handled (as the program flow cannot be
	 * handled easily)
	 *
	 */
	public static class PropertyException extends RuntimeException {
		private IDataProcessor node;

		public PropertyException() {
		}

		public PropertyException(String message) {
			super(message);
		}

		public PropertyException(Throwable cause) {
			super(cause);
		}

		public PropertyException(String message, Throwable cause) {
			super(message, cause);
		}

		public PropertyException(String message, IDataProcessor node) {
			super(message);
			this.node = node;
		}

		public PropertyException(String message, Throwable cause, IDataProcessor node) {
			super(message, cause);
			this.node = node;
		}
	}

	public static class LowResourceException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public static String Memory = "System low of memory! Operation halted.";
		public static String Disk = "System low of disk space! Operation halted.";

		public static LowResourceException createLowMemException() {
			return new LowResourceException(Memory);
		}

		public static LowResourceException createLowDiskException() {
			return new LowResourceException(Disk);
		}

		public LowResourceException(String message) {
			super(message);
		}
	}

	public DataModel() {
		rootNodes = new ArrayList<IDataProcessor>(); // Contains all source
														// nodes, i.e. all nodes
														// without any parent
		nodeMap = new TreeMap(); // Name space of all nodes in the data model

		connections = new ArrayList<Connection>(); // Contains all connections

		setExceptionListener(null); // default error logging

		onPropertyChangeEvent = new PropertyChangeSupport(this);
		onConfigChangeEvent = new PropertyChangeSupport(this);
		onTriggerChangeEvent = new PropertyChangeSupport(this);
		onConnectionChangeEvent = new PropertyChangeSupport(this);
		onAllDataSourcesStatusChangeEvent = new PropertyChangeSupport(this);
		onExecEvent = new PropertyChangeSupport(this);

		// Register the persistence delegate once
		if (firstTime) {
			firstTime = false;
			XMLEncoder encoder = new XMLEncoder(System.out);
			DataModel.registerPersistenceDelegate(DataModel.class, new DataModelPersistenceDelegate());
		}
	}

	private static boolean firstTime = true;

	/**
	 * Persistence delegates that store() gives its encoder; since Java 7 an encoder's delegates are
	 * its own, so registering them on a throw-away encoder no longer reaches store().
	 */
	private static final java.util.HashMap<Class<?>, java.beans.PersistenceDelegate> persistenceDelegates = new java.util.HashMap<Class<?>, java.beans.PersistenceDelegate>();

	public static synchronized void registerPersistenceDelegate(Class<?> type, java.beans.PersistenceDelegate delegate) {
		persistenceDelegates.put(type, delegate);
	}

	private int maxNumberOfFields; // This holds the max number of fields among
									// all data sources. This helps to compute
									// the number of columns in the table.

	public void store(String filename, ExceptionListener exceptionHandler) throws FileNotFoundException {
		// Store configuration file to file
		removeAllProbes();
		XMLEncoder e = null;
		try {
			// save encoder to handle exceptions inside the function
			e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(filename)));
			synchronized (DataModel.class) {
				for (java.util.Map.Entry<Class<?>, java.beans.PersistenceDelegate> d : persistenceDelegates.entrySet())
					e.setPersistenceDelegate(d.getKey(), d.getValue());
			}
			e.setExceptionListener(exceptionHandler);
			e.writeObject(this);
		} finally {
			if (e != null)
				e.close();
		}
	}

	public static DataModel load(String filename, ExceptionListener exceptionHandler) throws FileNotFoundException {
		XMLDecoder d = null;
		Object result = null;
		try {
			byte[] xml = XMLSerializer.check(new BufferedInputStream(new FileInputStream(filename)), exceptionHandler,
					"com.ti.dvt.");
			if (xml == null)
				return null;
			d = new XMLDecoder(new ByteArrayInputStream(xml));
			d.setExceptionListener(exceptionHandler);
			result = d.readObject();
		} finally {
			if (d != null)
				d.close();
		}
		if (result instanceof DataModel)
			return (DataModel) result;
		else
			return null;
	}

	/**
	 * Gets all parents of a given node
	 */
	public ArrayList<IDataProcessor> getParents(IDataProcessor node) {
		lock();
		ArrayList<IDataProcessor> result = getDataProcessors(null, IDataProcessor.class, true);
		for (int i = 0; i < result.size();) {
			IDataProcessor testNode = result.get(i);
			boolean found = false;
			for (int j = testNode.getNumOutputs(); j-- > 0;) {
				IOutput output = testNode.getOutput(j);
				if (output != null) {
					IInput input = output.getInput();
					if (input != null) {
						if (input.getDataProcessor() == node) {
							found = true;
							i++;
							break; // Go to the next iteration of the outer
									// loop.
						}
					}
				}
			}
			if (!found) {
				result.remove(i); // Don't increment "i"
			}
		}
		unLock();
		return result;
	}

	/**
	 * Get all the instances of a given type "ofType" in the data model
	 * (building on top of the array of sources).
	 */
	public ArrayList<IDataProcessor> getDataProcessors(IDataProcessor startNode, Class<?> ofType, boolean bRecursive) {
		try {
			return getDataProcessors(startNode, ofType, bRecursive, false);
		} catch (ConfigurationException e) {
			errorLog.exceptionThrown(e);
			return null;
		}
	}

	/**
	 * Get all the instances of a given type "ofType" starting from a given
	 * node.
	 */
	private ArrayList<IDataProcessor> getDataProcessors(IDataProcessor startNode, Class<?> ofType, boolean bRecursive,
			boolean bSorted) throws ConfigurationException {
		lock();
		ArrayList<IDataProcessor> result = new ArrayList<IDataProcessor>();
		try {
			if (startNode == null) {
				for (int i = 0; i < rootNodes.size(); i++) {
					IDataProcessor node = rootNodes.get(i);
					if (ofType.isInstance(node))
						result.add(node);
					else
						addProcessors(result, -1, node, ofType, bSorted);
				}
			} else
				addProcessors(result, -1, startNode, ofType, bSorted);

			if (bRecursive)
				for (int j = 0; j < result.size(); j++)
					addProcessors(result, j, result.get(j), ofType, bSorted);
		} catch (ConfigurationException e) {
			unLock();
			throw e;
		}
		unLock();
		return result;
	}

	/**
	 * This recursive method is used to add all nodes downstream of "node" If
	 * sorted=true then the list is built in order from the sources to the sinks
	 * and would throw a ConfigurationException if it were malformed
	 */
	private void addProcessors(ArrayList<IDataProcessor> list, int curPos, IDataProcessor node, Class<?> ofType,
			boolean bSorted) throws ConfigurationException {
		for (int i = 0; i < node.getNumOutputs(); i++) {
			IInput input = node.getOutput(i).getInput();
			if (input != null) {
				IDataProcessor n = input.getDataProcessor();
				if (ofType.isInstance(n)) {
					int pos = list.lastIndexOf(n);
					if (pos < 0)
						list.add(n);
					else if (bSorted && pos <= curPos)
						curPos = moveProcessor(list, pos, curPos);
				} else
					addProcessors(list, curPos, n, ofType, bSorted);
			}
		}
	}

	/**
	 * This recursive method moves a DataProcessor in a list from a lower
	 * location to a higher location while checking for cycles. It is used while
	 * building the sorted ArrayList when doing a recursive
	 * ".getProcessors(...)" It returns the sorted position, this is either 1)
	 * the passed "insertBefore" value or 2) -1 to indicate the belongs to a new
	 * set. While searching for a sorted location the -1 values propagates back
	 * up the call stack.
	 */
	private int moveProcessor(ArrayList<IDataProcessor> list, int insertBefore, int removeFrom)
			throws ConfigurationException {
		if (insertBefore == removeFrom) {
			ConfigurationException c = new ConfigurationException("Cycles or loops not allowed in the Configuration.");
			c.setDataProcessor(list.get(removeFrom));
			throw c;
		}

		// Check if this branch belongs to the current set
		IDataProcessor nodeToMove = list.get(removeFrom);
		for (int i = removeFrom - 1; i >= insertBefore; i--) {
			IDataProcessor node = list.get(i); // Cycle thru all parents
			for (int j = 0; j < node.getNumOutputs(); j++) {
				IInput input = node.getOutput(j).getInput();
				if (input != null) {
					if (input.getDataProcessor() == nodeToMove) {
						insertBefore = moveProcessor(list, insertBefore, i);
						if (insertBefore > 0) {
							// The operation succeeded (positive return value)
							// to find a location closer to the sources. Since
							// the list has
							// grown in length before the "removeFrom" location
							// we increase them both and check the next parent.
							i++;
							insertBefore++;
						}
					}
				}
			}
		}

		// Set the node in a new position
		if (insertBefore >= 0) {
			list.remove(removeFrom);
			list.add(insertBefore, nodeToMove);

		}
		return insertBefore;
	}

	/**
	 * Add a given source (and the nodes downstream of it) to the data model
	 */
	public void addSource(IDataProcessor source) {
		if (source != null)
			addProcessor(source);
	}

	/**
	 * Configure the data model when modifying a connection
	 */
	public boolean configureOutput(IOutput startFrom) {
		lock();
		needRecalcMaxFields = true;
		IInput input = (startFrom == null ? null : startFrom.getInput());
		IDataProcessor node = (input == null ? null : input.getDataProcessor());
		if (startFrom == null || input != null) {
			try {
				if (startFrom != null) {
					startFrom.configureConnection();
					if (node != null)
						node.configure(this);
				}
			} catch (ConfigurationException e) {
				unLock();
				errorLog.exceptionThrown(e);
				return false;
			}
			unLock();
			return configureProcessor(node);
		} else
			unLock();
		return true;
	}

	/**
	 * Configure All the nodes downstream (strictly downstream, i.e. not the
	 * "startNode" itself)
	 */
	public boolean configureProcessor(IDataProcessor startNode) {
		try {
			lock();
			needRecalcMaxFields = true;
			ArrayList processors = getDataProcessors(startNode, IDataProcessor.class, true, true);
			if (startNode != null)
				for (int j = 0; j < startNode.getNumOutputs(); j++)
					startNode.getOutput(j).configureConnection();
			for (int i = 0; i < processors.size(); i++) {
				IDataProcessor node = (IDataProcessor) processors.get(i);
				node.configure(this);
				for (int j = 0; j < node.getNumOutputs(); j++)
					node.getOutput(j).configureConnection();
			}
			unLock();
		} catch (ConfigurationException e) {
			unLock();
			errorLog.exceptionThrown(e);
			return false;
		}
		return true;
	}

	private boolean needRecalcMaxFields = true;

	/**
	 * Compute the maximal number of fields among all connections
	 */
	public int getMaxNumberOfFields() {
		lock();
		try {
			if (!needRecalcMaxFields)
				return maxNumberOfFields;
			maxNumberOfFields = 0;
			ArrayList processors = getDataProcessors(null, IDataProcessor.class, true, true);
			for (int i = 0; i < processors.size(); i++) {
				IDataProcessor node = (IDataProcessor) processors.get(i);
				for (int j = 0; j < node.getNumOutputs(); j++) {
					IChannelDescriptor fmt = node.getOutput(j).getFormat();
					if (fmt != null) {
						int fieldCount = fmt.fieldCount();
						if (fieldCount > maxNumberOfFields)
							maxNumberOfFields = fieldCount;
					}
				} // for j
			}
		} catch (ConfigurationException e) {
			Logger.error(e.getMessage(), e);
		} finally {
			unLock();
		}
		needRecalcMaxFields = false;
		return maxNumberOfFields;
	} // getMaxNumberOfFields()

	/**
	 * Pass the recordStorageBlock specified to all nodes downstream.
	 */
	public void configureRecordStorageBlock(IDataProcessor startNode, RecordBlock recordStorageBlock) {
		if (startNode == null)
			throw new IllegalArgumentException();
		try {
			lock();
			for (int j = 0; j < startNode.getNumOutputs(); j++) {
				IOutput output = startNode.getOutput(j);
				IInput input = output.getInput();
				if (input != null)
					input.configureRecordStorageBlock(recordStorageBlock);
			}
			ArrayList processors = getDataProcessors(startNode, IDataProcessor.class, true, true);
			for (int i = 0; i < processors.size(); i++) {
				IDataProcessor node = (IDataProcessor) processors.get(i);
				for (int j = 0; j < node.getNumOutputs(); j++) {
					IOutput output = node.getOutput(j);
					IInput input = output.getInput();
					if (input != null)
						input.configureRecordStorageBlock(recordStorageBlock);
				}
			}
		} catch (ConfigurationException e) {
			errorLog.exceptionThrown(e);
		} finally {
			unLock();
		}
	}

	/**
	 * Disconnect an output
	 */
	public void disConnectOutput(IOutput output) {
		connectOutput(output, null);
	}

	/**
	 * Reset all data model elements.
	 *
	 */
	public void resetAllProcessors() {
		lock();
		ArrayList list = getDataProcessors(null, IDataProcessor.class, true);
		for (int i = 0; i < list.size(); i++)
			((IDataProcessor) list.get(i)).reset();
		unLock();
	}

	/**
	 * Arm all triggers of all taps in the data model.
	 */
	public void armAllTriggers() {
		lock();
		ArrayList list = getDataProcessors(null, Tap.class, true);
		for (int i = 0; i < list.size(); i++)
			((Tap) list.get(i)).armAllTriggers();
		unLock();
	}

	/**
	 * Find an instance of a tap inside the data model
	 */
	public Tap findTap(String name) {
		ArrayList list = getDataProcessors(null, Tap.class, true);
		for (int i = 0; i < list.size(); i++) {
			Tap tap = (Tap) list.get(i);
			if (tap.getName().compareToIgnoreCase(name) == 0)
				return tap;
		}
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////

	// //// Event Handling

	/**
	 * Add a configuration change listener
	 */
	public void addConfigChangeListener(PropertyChangeListener handler) {
		onConfigChangeEvent.addPropertyChangeListener(handler);
	}

	/**
	 * Removes a configuration change listener
	 */
	public void removeConfigChangeListener(PropertyChangeListener handler) {
		onConfigChangeEvent.removePropertyChangeListener(handler);
	}

	/**
	 * Add a property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener handler) {
		onPropertyChangeEvent.addPropertyChangeListener(handler);
	}

	/**
	 * Add a property change listener
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener handler) {
		onPropertyChangeEvent.addPropertyChangeListener(property, handler);
	}

	/**
	 * Removes a property change listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener handler) {
		onPropertyChangeEvent.removePropertyChangeListener(handler);
	}

	/**
	 * Adds a trigger property change listener
	 */
	public void addTriggerChangeListener(PropertyChangeListener handler) {
		onTriggerChangeEvent.addPropertyChangeListener(handler);
	}

	/**
	 * Adds a property change listener
	 */
	public void addTriggerChangeListener(String property, PropertyChangeListener handler) {
		onTriggerChangeEvent.addPropertyChangeListener(property, handler);
	}

	/**
	 * Removes a trigger property change listener
	 */
	public void removeTriggerChangeListener(PropertyChangeListener handler) {
		onTriggerChangeEvent.removePropertyChangeListener(handler);
	}

	/**
	 * Add a Connection change listener
	 */
	public void addConnectionChangeListener(PropertyChangeListener handler) {
		onConnectionChangeEvent.addPropertyChangeListener(handler);
	}

	/**
	 * Add a Connection property change listener
	 */
	public void addConnectionChangeListener(String property, PropertyChangeListener handler) {
		onConnectionChangeEvent.addPropertyChangeListener(property, handler);
	}

	/**
	 * Removes a Connection property change listener
	 */
	public void removeConnectionChangeListener(PropertyChangeListener handler) {
		onConnectionChangeEvent.removePropertyChangeListener(handler);
	}

	/**
	 * Adds all data sources status change listener
	 */
	public void addAllDataSourcesStatusChangeListener(PropertyChangeListener handler) {
		onAllDataSourcesStatusChangeEvent.addPropertyChangeListener(handler);
	}

	/**
	 * Removes all data sources status change listener
	 */
	public void removeAllDataSourcesStatusChangeListener(PropertyChangeListener handler) {
		onAllDataSourcesStatusChangeEvent.removePropertyChangeListener(handler);
	}

	private PropertyChangeSupport onPropertyChangeEvent;
	private PropertyChangeSupport onConfigChangeEvent;
	private PropertyChangeSupport onTriggerChangeEvent;
	private PropertyChangeSupport onConnectionChangeEvent;
	private PropertyChangeSupport onAllDataSourcesStatusChangeEvent;

	private boolean allowPropertyChange = true;

	/**
	 * Updates all the listeners of a property change in the data model
	 */
	public void firePropertyChangeEvent(IDataProcessor source, String propertyName, Object oldValue, Object newValue) {

		if (allowPropertyChange) {
			if (propertyName.equals("name")) {
				Object node = nodeMap.get(oldValue);
				if (node == source) {
					lock();
					boolean saveConfigChangeNeeded = configurationChanged;
					allowPropertyChange = false;
					nodeMap.remove(oldValue);
					addProcessor(source, false); // This might change the name
					newValue = source.getName(); // of the source
					allowPropertyChange = true;
					configurationChanged = saveConfigChangeNeeded;
					unLock();
				}
			}
			onPropertyChangeEvent.firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
		}
	}

	/**
	 * Updates all the listeners of trigger changes
	 */
	public void fireTriggerChangeEvent(ITrigger source, String propertyName, Object oldValue, Object newValue) {
		onTriggerChangeEvent.firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
	}

	private void fireConnectionChangeEvent(Connection source, String propertyName, Object oldValue, Object newValue) {
		onConnectionChangeEvent.firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
	}

	private void fireAllSourcesStatusChangeEvent(String propertyName, Object oldValue, Object newValue) {
		onAllDataSourcesStatusChangeEvent
				.firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String addProcessor(IDataProcessor node) {
		return addProcessor(node, true);
	}

	/**
	 * Add a given data processor and, recursively, the nodes connected to its
	 * outputs to the model. If asSource is set it is also added as a root node.
	 */
	private String addProcessor(IDataProcessor node, boolean asSource) {
		lock();
		String oldName = node.getName(); // maintain the name
		String newName = oldName;
		if (newName == null)
			newName = node.getClass().getName();

		// Lookup node in name space
		Object processor;
		while ((processor = nodeMap.get(newName)) != null && processor != node) {
			int nIndex = newName.lastIndexOf(".");
			if (nIndex < 0)
				newName += ".1";
			else
				try {
					String number = newName.substring(nIndex + 1);
					int num = Integer.parseInt(number) + 1;
					if (num < 1)
						num = 1;
					newName = newName.substring(0, nIndex + 1) + String.valueOf(num);
				} catch (NumberFormatException e) {
					newName += ".1";
				}
		}

		if (processor == null) { // This node is NOT in the name space yet, so
									// register it and its downstream nodes
			nodeMap.put(newName, node);
			if (asSource)
				rootNodes.add(node);
			if (!newName.equals(oldName))
				node.setName(newName);
			for (int i = node.getNumOutputs(); i-- > 0;) {
				IOutput output = node.getOutput(i);
				if (output != null) {
					IInput input = output.getInput();
					if (input != null) {
						addProcessor(input.getDataProcessor(), false);
						makeConnection(output, input);
					}
				}
			}
			configurationChanged = true;
		}
		unLock();
		return newName;
	}

	/**
	 * Remove a given data processor from the model and if requested it removes
	 * the dependent nodes (ie complete sub-tree) recursively
	 */
	public void removeProcessor(IDataProcessor node, boolean removeChildren) {
		lock();
		for (int i = node.getNumOutputs(); i-- > 0;) {
			IOutput output = node.getOutput(i);
			if (output != null) {
				if (removeChildren) {
					output.connect(null);
					makeConnection(output, null);
				} else
					connectOutput(output, null);
			}
		}
		if (!rootNodes.remove(node)) {
			ArrayList<IDataProcessor> result = getDataProcessors(null, IDataProcessor.class, true);
			for (int i = 0; i < result.size(); i++) {
				IDataProcessor testNode = result.get(i);
				for (int j = testNode.getNumOutputs(); j-- > 0;) {
					IOutput output = testNode.getOutput(j);
					if (output != null) {
						IInput input = output.getInput();
						if (input != null)
							if (input.getDataProcessor() == node)
								connectOutput(output, null);
					}
				}
			}
		}
		nodeMap.remove(node.getName());
		configurationChanged = true;
		rootNodes.remove(node);
		if (node instanceof IDetachEvent)
			((IDetachEvent) node).onDetached();
		unLock();
	}

	/**
	 * Connect input <--> output. If input = null, then it disconnects the input
	 * <--> output and returns null. If input != null then it (re) connects it
	 * to the output and returns the new connection, or the old one if any.
	 */
	public Connection connectOutput(IOutput output, IInput input) {
		lock();

		connectOutput2input(output, input);

		Connection retVal = makeConnection(output, input);

		unLock();
		return retVal;
	}

	/**
	 * Connect input <--> output. If input = null, then it disconnects the
	 * input<-->output. The root nodes of the data model are updated
	 * accordingly.
	 */
	private void connectOutput2input(IOutput output, IInput input) {
		lock();
		IInput oldInput = output.getInput();
		output.connect(input);

		if (oldInput != null) // Disconnect old tree (ie old subtree + new)
								// appears as separate trees
		{
			IDataProcessor oldProcessor = oldInput.getDataProcessor();
			if (getParents(oldProcessor).isEmpty())
				rootNodes.add(oldProcessor);
		}
		if (input != null) // If reconnected tree, then old subtree (treated as
							// a
							// stand alone trees) is added under new tree
		{
			IDataProcessor node = input.getDataProcessor();
			rootNodes.remove(node);
			addProcessor(node, false);
		}
		configurationChanged = true;
		unLock();
	}

	/**
	 * Start all data sources in the data model
	 */
	public void startAllSources() {
		startStop(true);
	}

	/**
	 * Stop all data sources in the data model
	 */
	public void stopAllSources() {
		startStop(false);
	}

	private void startStop(boolean start) {
		lock();
		boolean bChanged = false;
		ArrayList flowControls = getDataProcessors(null, IFlowControl.class, true);
		for (int i = 0; i < flowControls.size(); i++) {
			boolean oldValue = ((IFlowControl) flowControls.get(i)).getFlow();
			((IFlowControl) flowControls.get(i)).setFlow(start);
			if (oldValue != start)
				bChanged = true;
		}
		if (bChanged)
			fireAllSourcesStatusChangeEvent(start ? DATA_MODEL_START : DATA_MODEL_STOP, !start, start);
		unLock();
	}

	// ///////////////////////////////////////////////////////////////////////////

	// //// Multithread Synchronization

	private boolean configurationChanged = false;
	private final ReentrantLock lock = new ReentrantLock(true);

	public void lock() {
		lock.lock();
	}

	public boolean tryLock(long timeout, TimeUnit unit) {
		try {
			return lock.tryLock(timeout, unit);
		} catch (InterruptedException e) {
			return false;
		}
	}

	public void unLock() {
		lock.unlock();
		if (configurationChanged) {
			configurationChanged = false;
			onConfigChangeEvent.firePropertyChange(null, null, null);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////

	// //// Data members

	private ExceptionListener errorLog;
	private ArrayList<Connection> connections; // All connections in the data
												// model
	private ArrayList<IDataProcessor> rootNodes; // Contains all source nodes,
													// i.e. nodes without parent
	private TreeMap nodeMap;
	private TreeMap errorList;

	private PropertyChangeSupport onExecEvent;
	public static final String strProcess = "process";

	public IDataProcessor findProcessorByName(String name) {
		return (IDataProcessor) nodeMap.get(name);
	}

	/**
	 * Notifies all IDetachEvent objects by calling their onDetached() methods.
	 */
	public void detachAll() {
		lock();
		ArrayList list = getDataProcessors(null, IDetachEvent.class, true);
		for (int i = 0; i < list.size(); i++)
			((IDetachEvent) list.get(i)).onDetached();
		unLock();
	}

	public void setExceptionListener(ExceptionListener exceptionListener) {
		if (exceptionListener == null)
			errorLog = new ExceptionListener() {
				public void exceptionThrown(Exception e) {
					e.printStackTrace();
				}
			};
		else
			errorLog = exceptionListener;
	}

	/**
	 * Implemented by data processors that need to be notified when they are
	 * detached from the data model.
	 */
	public interface IDetachEvent {
		void onDetached();
	}

	public class Connection {
		private IOutput output;

		public IOutput getOutput() {
			return output;
		}

		public String getFieldName(int fieldIndex) {
			return this.getOutput().getFormat().fieldName(fieldIndex);
		}

		public void setOutput(IOutput newOutput) {
			probe(false);
			lock();
			if (newOutput != output) {
				IOutput oldValue = output;
				connectOutput2input(output, null);
				output = newOutput;
				connectOutput2input(newOutput, input);
				fireConnectionChangeEvent(this, "output", oldValue, output);
			}
			unLock();
		}

		private IInput input;

		public IInput getInput() {
			return input;
		}

		public void setInput(IInput newInput) {
			probe(false);
			connectOutput(output, newInput);
		}

		public void remove() {
			probe(false);
			connectOutput(output, null);
		}

		Connection(IOutput output, IInput input) {
			this.output = output;
			this.input = input;
		}

		/**
		 * Input inserted into a connection while it is being probed. Each
		 * record is reported as an exec event before being passed on to the
		 * real input. connection is:
		 * 
		 * IOutput--->Connection--->real node IOutput--->Connection--->STUB
		 */
		public class InputStub implements IInput {
			IInput input = null;

			public InputStub(IInput input) {
				this.input = input;
				init();
			}

			public void configure(IChannelDescriptor fmt) throws ConfigurationException {
				input.configure(fmt);
			}

			public IDataProcessor getDataProcessor() {
				return input.getDataProcessor();
			}

			public void processDiscontinuity(String msg) {
				input.processDiscontinuity(msg);
			}

			@Override
			public void processMetadata(IMetadata metadata) {
				IInput connectedTo = input;
				if (connectedTo != null) {
					connectedTo.processMetadata(metadata);
				}
			}

			@Override
			public void processInput(IDataField[] data) {
				this.data = data;
				stubExec();
				this.data = null;
				input.processInput(data);
			}

			private IDataField[] data = null;

			private IDataProcessor outputDP;
			private IDataProcessor inputDP;
			private int outputID;
			private int inputID;

			private void init() {
				inputDP = null;
				outputDP = null;
				inputID = -1;
				outputID = -1;

				// find the real data processors for input & output
				if (input == null)
					return;
				inputDP = input.getDataProcessor();
				for (int i = 0; i < inputDP.getNumInputs(); i++) {
					if (inputDP.getInput(i) == input) {
						inputID = i;
						break;
					}
				}

				ArrayList<IDataProcessor> parents = getParents(inputDP);
				for (IDataProcessor dp : parents) {
					for (int i = 0; i < dp.getNumOutputs(); i++) {
						if (dp.getOutput(i) == output) {
							outputDP = dp;
							outputID = i;
							break;
						}
					}
				}
			}

			public IInput getInput() {
				return input;
			}

			public IDataProcessor getOutputDP() {
				return outputDP;
			}

			public IDataProcessor getInputDP() {
				return inputDP;
			}

			public int getOutputID() {
				return outputID;
			}

			public int getInputID() {
				return inputID;
			}

			public IDataField[] getProcessingRecord() {
				return data;
			}

			public void processInputBlock(RecordBlock recordBlock) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
				// ignore this by way of serving an NOP interface response
			}
		}; /* InputStub */

		void stubExec() {
			fireExecEvent(this);
		}

		InputStub stub = null;

		public void probe(boolean flag) {
			if (flag) {
				if (stub == null && input != null && output != null) {
					stub = new InputStub(input);
					output.connect(stub);
				}
			} else {
				if (stub != null && output != null) {
					output.connect(input);
					stub = null;
				}
			}
		}

		public InputStub getStub() {
			return stub;
		}

		public boolean isProbed() {
			if (stub != null)
				return true;
			else
				return false;
		}
	} // class Connection

	/**
	 * Returns the Connection of an IOutput object.
	 * 
	 * @param output
	 *            the IOutput object
	 * @return returns the Connection that has an output equal to "output". If
	 *         the connection cannot be found then it returns null.
	 */
	public Connection getConnection(IOutput output) {
		Connection result;
		if (output != null)
			for (int i = 0; i < connections.size(); i++) {
				result = connections.get(i);
				if (result.output == output)
					return result;
			}
		return null;
	}

	/**
	 * Returns the Connection of an IInput object.
	 * 
	 * @param input
	 *            the IInput object
	 * @return returns the Connection that has an input equal to "input". If the
	 *         connection cannot be found then it returns null.
	 */
	public Connection getConnection(IInput input) {
		Connection result;
		if (input != null)
			for (int i = 0; i < connections.size(); i++) {
				result = connections.get(i);
				if (result.input == input)
					return result;
			}
		return null;
	}

	/**
	 * Gets a list of all of Connections in the datamodel.
	 * 
	 * @return a list of all of Connections in the datamodel.
	 */
	public ArrayList<Connection> getAllConnections() {
		return (ArrayList) connections.clone();
	}

	private Connection makeConnection(IOutput output, IInput input) {
		Connection cur;

		// Find output in the connection list
		for (int i = 0; i < connections.size(); i++) {
			cur = connections.get(i);
			if (cur.output == output) {
				if (input == null) {
					connections.remove(i);
					fireConnectionChangeEvent(cur, "delete", null, null);
				} else if (cur.input != input) {
					Object oldValue = cur.input;
					cur.input = input;
					fireConnectionChangeEvent(cur, "input", oldValue, input);
				}
				return cur;
			}
		}

		if (input != null) // Output is NOT found in the connection list and
							// input is
		{ // NOT-null so add the new connection
			Connection newConnection = new Connection(output, input);
			connections.add(newConnection);
			fireConnectionChangeEvent(newConnection, "new", null, null);
			return newConnection;
		}

		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Persistency (serialization) support

	/**
	 * Persistence delegate that writes an "addSource" statement for every
	 * source, so that the de-serialized data model has its roots populated.
	 */
	private static class DataModelPersistenceDelegate extends DefaultPersistenceDelegate {
		protected void initialize(Class<?> type, Object oldInstance, Object newInstance, java.beans.Encoder out) {
			super.initialize(type, oldInstance, newInstance, out);
			DataModel oldModel = (DataModel) oldInstance;
			ArrayList sources = oldModel.getDataProcessors(null, IDataProcessor.class, false);
			for (int i = 0; i < sources.size(); i++) {
				IDataProcessor source = (IDataProcessor) sources.get(i);
				out.writeStatement(new java.beans.Statement(oldInstance, "addSource", new Object[] { source }));
			}
		}
	}

	private String filePath = null;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	@Deprecated
	public String findAbsoluteFileName(String fileName)
	// Converts a relative file name that is relative to the
	// path of this data model to an absolute file name
	{
		if (filePath == null || filePath.length() == 0)
			return fileName;
		if (fileName.indexOf(":") == -1 && !fileName.startsWith("\\\\") && !fileName.startsWith("/"))
			return new StringBuffer(filePath).append(File.separator).append(fileName).toString();
		else
			return fileName;
	}

	/**
	 * Converts the relative path of a file (resource) to an absolute path
	 * 
	 * @param fileName
	 *            the file name
	 * @param model
	 *            the model
	 * @return the absolute path from a relative one from the model
	 */
	public static String getAbsolutePath(String fileName, DataModel model) {
		String absolutePath = fileName;

		if (model != null && fileName.indexOf(":") == -1 && !fileName.startsWith("\\\\") && !fileName.startsWith("/")) {
			absolutePath = model.getFilePath() + File.separator + fileName;
		}

		return absolutePath;
	}

	/**
	 * A utility routine to get an absolute file name from the DataModel or
	 * analysis feature file path <AF file path>.
	 *
	 * @param relativeFileName
	 *            the relative file name
	 * @param dataModel
	 *            the DataModel instance for the file
	 * @param componentName
	 *            the component name if not part of the Analysis Feature
	 *            (DataModel)
	 * @return the absolute file name
	 */
	public static String findAbsoluteFileName(String relativeFileName, DataModel dataModel, String componentName) {
		if (relativeFileName == null) {
			return null;
		}

		relativeFileName = relativeFileName.replace("\\", File.separator).replace("/", File.separator);

		if (!isRelativePath(relativeFileName)) {
			return relativeFileName;
		} else {
			if (dataModel == null) {
				Logger.error("DataModel must not be null.", componentName);
				return null;
			}

			if (dataModel.getFilePath() == null || dataModel.getFilePath().length() == 0) {
				Logger.error("DataModel file path not set.", componentName);
				return null;
			}

			StringBuilder absoluteFileName = new StringBuilder(dataModel.getFilePath());
			String analysisFeaturePath = "";

			if (componentName != null && componentName.contains("/")) {
				int endIndex = componentName.lastIndexOf("/");
				analysisFeaturePath = componentName.substring(0, endIndex);

				absoluteFileName.append(File.separator).append(analysisFeaturePath);
			}

			absoluteFileName.append(File.separator).append(relativeFileName);

			return absoluteFileName.toString();
		}
	}

	/**
	 * Determines whether the input is an absolute path or a relative path.
	 *
	 * @param fileName
	 *            input to be validated
	 * @return true if a relative file path is detected, false if absolute path
	 */
	private static boolean isRelativePath(String fileName) {
		// Assume that a relative path is simply relative and has no drive
		// letters or UNC paths

		if (fileName.indexOf(":") == -1 && !fileName.startsWith("\\\\") && !fileName.startsWith("/")) {
			return true;
		}

		return false;
	}

	protected static ITempStorageManager tempStorageManager;
	private static ITempStorageManager defaultStorageManager;
	static {
		try {
			defaultStorageManager = new BaseTempStorageManager();
			tempStorageManager = defaultStorageManager;
		} catch (IOException e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Gets the current temporary storage manager for this DataModel.
	 */
	public static final ITempStorageManager getTempStorageManager() {
		return tempStorageManager;
	}

	/**
	 * Sets the temporary storage manager for this DataModel. Set to null if the
	 * default tempStorageManager is desired.
	 */
	public static void setTempStorageManager(ITempStorageManager _tempStorageManager) {
		if (_tempStorageManager == null) {
			tempStorageManager = defaultStorageManager;
		} else {
			tempStorageManager = _tempStorageManager;
		}
	}

	/**
	 * Gets the base path for the current temporary storage manager.
	 */
	public static String getTempDir() {
		return tempStorageManager.getBasePath();
	}

	/**
	 * Returns an absolute path for a temporary file based on the
	 * ITempStorageManager in use. If the supplied parameter is already a
	 * relative path, it will be appended to the base temporary path. If the
	 * supplied parameter is null, the base temporary path will be returned.
	 * 
	 * @param uniqueName
	 *            - can be a relative path or a unique name that identifies the
	 *            file in the temporary folder. Can also be an absolute path if
	 *            the file is not in the tempStorageManager.
	 * 
	 * @return An absolute file name for a temp file based on the
	 *         ITempStorageManager in use.
	 */
	public static String getAbsoluteTempFileName(String uniqueName) {
		if (uniqueName != null && (uniqueName.startsWith("\\\\") || uniqueName.indexOf(":") != -1 || new File(uniqueName).isAbsolute())) {
			return uniqueName;
		}

		String absFileName = getTempDir();
		if (uniqueName != null) {
			absFileName += File.separator + uniqueName;
		}
		return absFileName;
	}

	public static File createTempFile(String prefix, String suffix) throws IOException {
		return tempStorageManager.createTempFile(prefix, suffix);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Exec event handling

	/**
	 * Adds an ExecEventListener
	 * 
	 * @param handler
	 *            a PropertyChangeListener
	 */
	public void addExecEventListener(PropertyChangeListener handler) {
		onExecEvent.addPropertyChangeListener(handler);
	}

	/**
	 * Removes an ExecEventListener
	 * 
	 * @param handler
	 *            a PropertyChangeListener
	 */
	public void removeExecEventListener(PropertyChangeListener handler) {
		onExecEvent.removePropertyChangeListener(handler);
	}

	private void fireExecEvent(Connection source) {
		debugExecTrace(source);
		onExecEvent.firePropertyChange(new PropertyChangeEvent(source, strProcess, null, null));
	}

	/**
	 * Adds or removes a probe from a specific connection.
	 * 
	 * @param conn
	 *            the connection
	 * @param flag
	 *            set to true in order to probe a connection
	 */
	public void probe(Connection conn, boolean flag) {
		conn.probe(flag);
	}

	/**
	 * Shortcut for probing all connections.
	 */
	public void probeAll() {
		for (Connection conn : connections) {
			conn.probe(true);
		}
	}

	/**
	 * Removes all probes from the entire dataModel by calling probe(false) on
	 * every connection.
	 */
	public void removeAllProbes() {
		for (Connection conn : connections) {
			conn.probe(false);
		}
	}

	private boolean traceToConsole = false;

	public void debugSetTraceToConsole(boolean flag) {
		traceToConsole = flag;
	}

	private void debugExecTrace(Connection source) {
		if (traceToConsole) {
			String strRecord = new String();
			int len = source.stub.data.length;
			for (int i = 0; i < len; i++) {
				strRecord += source.stub.data[i].toString();
				if (i < len - 1)
					strRecord += ", ";
			}
			System.out.println(source.stub.getOutputDP().getName() + "." + source.stub.getOutputID() + " -> "
					+ source.stub.getInputDP().getName() + "." + source.stub.getInputID() + " [" + strRecord + "] ");
		}
	}

	/**
	 * Adds a probe in a node's connection.
	 * 
	 * @param dpName
	 *            the name of the data processor
	 * @param output
	 *            the number of the output to probe.
	 */
	public void probe(String dpName, int output, boolean flag) {
		IDataProcessor dp = findProcessorByName(dpName);

		if (dp != null && output >= 0 && output < dp.getNumOutputs()) {
			Connection conn = getConnection(dp.getOutput(output));
			if (conn != null) {
				conn.probe(flag);
			}
		}
	}

	/**
	 * Adds probes in a node's connection(s).
	 */
	public void probe(String dpName, boolean flag) {
		probe(findProcessorByName(dpName), flag);
	}

	/**
	 * Adds probes in a node's connections.
	 */
	public void probe(IDataProcessor dp, boolean flag) {
		Connection conn;
		int i, j;
		if (dp != null) {
			for (i = 0; i < connections.size(); i++) {
				conn = connections.get(i);
				for (j = 0; j < dp.getNumInputs(); j++) {
					if (conn.input == dp.getInput(j))
						conn.probe(flag);
				}
				for (j = 0; j < dp.getNumOutputs(); j++) {
					if (conn.output == dp.getOutput(j))
						conn.probe(flag);
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Extensible data model objects (managed by string identifiers)

	Hashtable<String, Object> dataObjs = new Hashtable<String, Object>();

	public Object getDataObj(String name) {
		return dataObjs.get(name);
	}

	public void putDataObject(String name, Object obj) {
		dataObjs.put(name, obj);
	}

	public void removeDataObject(String name) {
		dataObjs.remove(name);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Extensible data model Tags (managed by string identifiers)

	Properties exTags = new Properties();

	public String getTag(String name) {
		return exTags.getProperty(name);
	}

	public void setTag(String name, String value) {
		exTags.setProperty(name, value);
	}

	public void removeTag(String name) {
		exTags.remove(name);
	}
}
