package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.ITable;

/**
 * Port Connect does not extend IView, unlike the other views here.
 */
public interface IPortConnectView 
{
	/**
	 * This must equal the view's workbench ID.
	 */
	public static final String ID = "com.ti.ccstudio.portconnect.ui.PortConnectView";
	
	/* View Toolbar and Menu item names */
	public static final String HELP_VT = "Help";
	/**
	 * The toolbar and context menu share the same label text.
	 */
	public static final String CONNECT_VT = "Connect";
	public static final String DISCONNECT_VT = "Disconnect";

	/* View Context menu item names */
	public static final String CONNECT_CM = "Connect";
	/**
	 * This uses "final static" instead of "static final", which has the same meaning.
	 */
	public final static String DISCONNECT_CM = "Disconnect";
	
	/**
	 * Ports are listed as rows of a table.
	 */
	ITable getControl() throws ScriptingException;
	
	/**
	 * Connect a port to a file
	 * 
	 * @param port name of the port to connect  to
	 * @param file name of the file to connect to
	 * @param portDirection direction of the port
	 * @param fileIORead the ports IO Read
	 * @param fileIOWrite the ports IOWrite
	 * @param format format to read the port in
	 */
	void connect(final String port,final String file,final String portDirection,boolean fileIORead, boolean fileIOWrite,final String format) throws ScriptingException;
	
	/**
	 * Disconnect a port
	 */
	void disconnectSelectedPort() throws ScriptingException;
	
	/**
	 * Verify the selected port against the information passed
	 * 
	 * @param portName name of the port to check
	 * @param connectionFile name of the file the port is connected to
	 * @param direction direction of the port
	 * @param readFromFile is the port is configured to read from the file
	 * @param writeToFile is the port is configured to write to the file
	 */
	boolean isPortConnected(final String portName,final String connectionFile,final String direction,final String readFromFile,final String writeToFile) throws ScriptingException;
	
	/**
	 * Start the help View
	 */
	void startHelpContent() throws ScriptingException;
	
	/**
	 * select all ports in the port table
	 */
	void selectAllPorts() throws ScriptingException;
	
	/**
	 * select the port at the given index in the port table
	 * 
	 * @param index index of the item to select
	 */
	void selectIndex(int index) throws ScriptingException;
	
	/**
	 * Get the number of connected ports
	 * 
	 * @return the number of connected ports
	 */
	int getNumberOfConnectedPorts() throws ScriptingException;
}
