/*
 * Declares the scripted operations for a pin-connection view whose content is a table control.
 * Pins can be connected to a file or disconnected either by port name or through the current
 * selection, a pin's connected file can be looked up by port, all pins can be selected, and help
 * content can be started.
 */
package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.view.IView;

public interface IPinConnectView extends IView
{
	public static final String ID = "com.ti.ccstudio.pinconnect.ui.PinConnectView";
	
	/* View Toolbar and Menu item names */
	public static final String HELP_VT = "Help";
	public static final String CONNECT_VT = "Connect";
	public static final String DISCONNECT_VT = "Disconnect";

	/* View Context menu item names */
	public static final String CONNECT_CM = "Connect";
	/**
	 * Holds the same text as DISCONNECT_VT, since the toolbar and context menu entries carry
	 * identical labels.
	 */
	public final static String DISCONNECT_CM = "Disconnect";
	
	ITable getControl() throws ScriptingException;
	
	void connectSelectedPinToFile(String source) throws ScriptingException;	
	void disconnectSelectedPin() throws ScriptingException;
	void connect(final String port,final String source) throws ScriptingException;
	void disconnect(final String port) throws ScriptingException;
	void startHelpContent() throws ScriptingException;
	String getFilenameOfPin(final String port) throws ScriptingException;
	void selectAllPins() throws ScriptingException;
}
