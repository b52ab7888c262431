package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The stream model: the serial ports, baud rates and files of this machine as binds and actions.
 * <p>
 * Binds: $ports (port names), $ports.match_pattern, $ports.base_names, $ports.active,
 * $ports.base_active, $bauds, $bauds.active, $ports.all (the ports' values), $files (file names
 * in use), $files.names; array elements port[name] and file[name] with their children, for
 * example port[COM3].$in, port[COM3].$opened, file[log.txt].$out, file[log.txt].$opened.
 * <p>
 * Actions: sendCommand, fileNew, fileOpen, fileClose, fileRead, fileWrite, localFileWrite,
 * listFiles, loadAppData, fileBrowse, browseFolder, browseAndLoad, browseAndSave.
 */
public class StreamModel extends AbstractBindFactory {

	public static final String NAME = "stream"; //$NON-NLS-1$

	/**
	 * $bauds offers them in this order. Each creation copies the list, so changes to the bind's
	 * list leave this array alone.
	 */
	static final String[] BAUD_RATES = { "1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private final ComManager fComManager = new ComManager();

	public StreamModel(IBackplane backplane) {
		super(NAME, backplane);
	}

	public ComManager getComManager() {
		return fComManager;
	}

	/**
	 * Returns the base (short) name of a driver-assigned port name, or null when the port is not
	 * known.
	 */
	public String driverAssginedToBaseName(String driverAssignedName) {
		// The cast requires $ports to be created as PortNames.
		PortNames names = (PortNames) getBinding("$ports"); //$NON-NLS-1$
		return names.DriverAssginedToBaseName(driverAssignedName);
	}

	@Override
	public IBind getBinding(String uri) {
		// array elements and their children: "file[name]" or "port[name]", then ".child"
		int open = uri.indexOf('[');
		// The index ends at the first ']'. open > 0 requires an array name before the bracket. For
		// example, "port[COM3].$in" gives array "port", index "COM3" and rest ".$in".
		int close = uri.indexOf(']');
		if (open > 0 && close > open) {
			String array = uri.substring(0, open);
			String index = uri.substring(open + 1, close);
			String rest = uri.substring(close + 1);
			StreamBaseValueBindAndBindProvider arrayBind = null;
			if (array.equals("file")) //$NON-NLS-1$
				arrayBind = (StreamBaseValueBindAndBindProvider) getBinding("$files"); //$NON-NLS-1$
			else if (array.equals("port")) //$NON-NLS-1$
				arrayBind = (StreamBaseValueBindAndBindProvider) getBinding("$ports.all"); //$NON-NLS-1$
			if (arrayBind == null)
				return null;
			// Elements are cached by the array bind, so repeated lookups give the same bind.
			IBind element = arrayBind.getBinding(index);
			if (rest.isEmpty())
				return element;
			// The whole rest after the dot goes to the element, so ".$opened" asks for "$opened".
			// A rest not starting with '.', as in "port[COM3]x", gives null.
			if (rest.startsWith(".") && element instanceof StreamBaseValueBindAndBindProvider) //$NON-NLS-1$
				return ((StreamBaseValueBindAndBindProvider) element).getBinding(rest.substring(1));
			return null;
		}
		// Names without an index go to the inherited lookup.
		return super.getBinding(uri);
	}

	@Override
	protected IBind createBind(String uri) {
		IBind bind = doCreateBind(uri);
		// A bind that set no name of its own is named after its uri.
		if (bind instanceof StreamBaseValueBind && bind.getName() == null)
			((StreamBaseValueBind) bind).setName(uri);
		return bind;
	}

	private IBind doCreateBind(String uri) {
		switch (uri) {
		case "$ports": return new PortNames(this); //$NON-NLS-1$
		case "$ports.match_pattern": return new StreamBaseValueBind(this, null, String.class); //$NON-NLS-1$
		case "$ports.base_names": return new PortBaseNamesBind(this); //$NON-NLS-1$
		case "$ports.active": return new PortActiveBind(this); //$NON-NLS-1$
		case "$ports.base_active": return new PortBaseActiveBind(this); //$NON-NLS-1$
		case "$ports.all": return new PortsBind(this); //$NON-NLS-1$
		case "$bauds": return new BaudList(this, new ArrayList<String>(Arrays.asList(BAUD_RATES))); //$NON-NLS-1$
		case "$bauds.active": return new BaudActiveBind(this); //$NON-NLS-1$
		case "$files": return new FilesBind(this); //$NON-NLS-1$
		case "$files.names": return new FileNamesBind(this, (FilesBind) getBinding("$files")); //$NON-NLS-1$ //$NON-NLS-2$
		case "sendCommand": return new ComCommandBind(this); //$NON-NLS-1$
		case "fileNew": return new FileNew(this); //$NON-NLS-1$
		case "fileOpen": return new FileOpen(this); //$NON-NLS-1$
		case "fileClose": return new FileClose(this); //$NON-NLS-1$
		case "fileRead": return new FileRead(this); //$NON-NLS-1$
		// fileWrite and localFileWrite share one class, told apart by the flag.
		case "fileWrite": return new FileWriteOrAppend(this, false); //$NON-NLS-1$
		case "localFileWrite": return new FileWriteOrAppend(this, true); //$NON-NLS-1$
		case "listFiles": return new ListFiles(this); //$NON-NLS-1$
		case "loadAppData": return new LoadAppData(this); //$NON-NLS-1$
		case "fileBrowse": return new FileBrowse(this); //$NON-NLS-1$
		case "browseFolder": return new BrowseFolder(this); //$NON-NLS-1$
		case "browseAndLoad": return new BrowserAndLoad(this); //$NON-NLS-1$
		case "browseAndSave": return new BrowserAndSave(this); //$NON-NLS-1$
		// Unknown names give null.
		default: return null;
		}
	}
}
