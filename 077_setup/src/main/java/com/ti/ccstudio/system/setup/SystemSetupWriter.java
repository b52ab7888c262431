package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Gives access to the items of the target database (devices, boards and connections) and to
 * their flattened contents.
 */
public class SystemSetupWriter extends SystemSetupReader {

	/**
	 * An item of the target database: a device, a board or a connection.
	 */
	public static class SetupItem implements Serializable {

		private static final long serialVersionUID = 1L;

		/** The display name */
		public final String name;
		/** The absolute name of the item's file */
		public final String fileName;
		/** The item's kind: "device", "board" or "connection" */
		public final String type;

		public SetupItem(String name, String fileName, String type) {
			this.name = name;
			this.fileName = fileName;
			this.type = type;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof SetupItem && fileName.equals(((SetupItem) obj).fileName);
		}

		@Override
		public int hashCode() {
			return fileName.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A list of items of one kind.
	 */
	public static class SetupItemList {
		private final List<SetupItem> components;

		SetupItemList(List<SetupItem> components) {
			this.components = components;
		}

		public List<SetupItem> getComponents() {
			return components;
		}
	}

	private final Map<String, List<SetupItem>> folderContents = new HashMap<String, List<SetupItem>>();
	private final Map<String, FlatSystemSetupFile> flatFiles = new HashMap<String, FlatSystemSetupFile>();

	public SystemSetupWriter() {
	}

	public SystemSetupWriter(String installDirectory, String userDirectory) {
		super(installDirectory, userDirectory);
	}

	@Override
	public synchronized void setInstallDirectory(String installDirectory) {
		super.setInstallDirectory(installDirectory);
		folderContents.clear();
		flatFiles.clear();
	}

	public SetupItemList getListOfDevices() {
		return new SetupItemList(getItems(FOLDER__DEVICES, "device")); //$NON-NLS-1$
	}

	public SetupItemList getListOfBoards() {
		return new SetupItemList(getItems(FOLDER__BOARDS, "board")); //$NON-NLS-1$
	}

	public SetupItemList getListOfConnections() {
		return new SetupItemList(getItems(FOLDER__CONNECTIONS, "connection")); //$NON-NLS-1$
	}

	/**
	 * @param fileName the absolute file name, or the plain file name, of a device
	 * @return the device, or null when the database has none of that name
	 */
	public SetupItem findDevice(String fileName) {
		return find(getItems(FOLDER__DEVICES, "device"), fileName); //$NON-NLS-1$
	}

	public SetupItem findBoard(String fileName) {
		return find(getItems(FOLDER__BOARDS, "board"), fileName); //$NON-NLS-1$
	}

	public SetupItem findConnection(String fileName) {
		return find(getItems(FOLDER__CONNECTIONS, "connection"), fileName); //$NON-NLS-1$
	}

	/**
	 * Lists the connections that can reach a CPU of the given board or device.
	 *
	 * @param boardOrDevice a board or device of the database
	 * @return the connections that support the ISA of at least one of its CPUs
	 */
	public List<SetupItem> getFilteredListOfConnections(SetupItem boardOrDevice) {
		Set<String> isas = new LinkedHashSet<String>();
		try {
			for (Cpu cpu : getListOfCpus(boardOrDevice.fileName, true)) {
				isas.add(cpu.isa.toLowerCase());
			}
		} catch (HardwareDbException x) {
			return Collections.emptyList();
		}

		List<SetupItem> connections = new ArrayList<SetupItem>();
		for (SetupItem connection : getItems(FOLDER__CONNECTIONS, "connection")) { //$NON-NLS-1$
			try {
				List<Element> supported = children(parse(new File(connection.fileName)), "isa"); //$NON-NLS-1$
				boolean supports = supported.isEmpty();
				for (Element isa : supported) {
					supports |= isas.contains(isa.getAttribute("name").toLowerCase()); //$NON-NLS-1$
				}
				if (supports) {
					connections.add(connection);
				}
			} catch (HardwareDbException x) {
				// an unreadable connection supports nothing
			}
		}
		return connections;
	}

	/**
	 * Opens a board or device file of the database.
	 */
	public synchronized IFlatSystemSetupFile openFlatSystemSetupFile(String fileName) throws HardwareDbException {
		FlatSystemSetupFile flatFile = flatFiles.get(fileName);
		if (flatFile == null) {
			flatFiles.put(fileName, flatFile = new FlatSystemSetupFile(this, fileName));
		}
		return flatFile;
	}

	/**
	 * Forgets the files read so far, so that later calls read the database files again.
	 */
	public synchronized void storeHardwareDatabaseCache() {
		flatFiles.clear();
		folderContents.clear();
	}

	//------------------------------------------------------------------------ helpers

	private synchronized List<SetupItem> getItems(String folder, String type) {
		List<SetupItem> items = folderContents.get(folder);
		if (items == null) {
			items = new ArrayList<SetupItem>();
			File[] files = getDatabaseFolder(folder).listFiles(new FileFilter() {
				public boolean accept(File f) {
					return f.isFile() && f.getName().endsWith(".xml"); //$NON-NLS-1$
				}
			});
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					String name = file.getName().substring(0, file.getName().length() - 4);
					try {
						Element root = parse(file);
						if (root.hasAttribute("name")) { //$NON-NLS-1$
							name = root.getAttribute("name"); //$NON-NLS-1$
						}
					} catch (HardwareDbException x) {
						continue;
					}
					items.add(new SetupItem(name, file.getAbsolutePath(), type));
				}
			}
			folderContents.put(folder, items = Collections.unmodifiableList(items));
		}
		return items;
	}

	private static SetupItem find(List<SetupItem> items, String fileName) {
		if (fileName == null) {
			return null;
		}
		for (SetupItem item : items) {
			if (item.fileName.equals(fileName)) {
				return item;
			}
		}
		String simpleName = new File(fileName).getName();
		for (SetupItem item : items) {
			if (new File(item.fileName).getName().equals(simpleName)) {
				return item;
			}
		}
		return null;
	}
}
