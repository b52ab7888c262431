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
		/** The connection's type (connections only), or null */
		public String connectionType;
		/** The CPU's ISA (CPUs only), or null */
		public String isa;
		/** The item's description, or null */
		public String description;

		public SetupItem(String name, String fileName, String type) {
			this.name = name;
			this.fileName = fileName;
			this.type = type;
		}

		/**
		 * @return the item's description; its name when it has none
		 */
		public String getDescription() {
			return description != null ? description : name;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality and hash use only the file name, so two items for the same file are equal
			// even with different names, and addToList depends on this to skip a file already
			// listed.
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
	 * A list of components that can be added to a target configuration, filtered on demand.
	 */
	public interface IComponentList {
		/** @return all the components of the list */
		List<SetupItem> getComponents();

		/**
		 * @param isa the ISA the components must support, or null for any
		 * @param connectionType the connection type the components must have, or null for any
		 * @return a new list of the matching components
		 */
		List<SetupItem> getFilteredListOfComponents(String isa, String connectionType);

		/**
		 * @param connectionName the connection name the components must have, or null for any
		 */
		List<SetupItem> getFilteredListOfComponents(String isa, String connectionType, String connectionName);

		/**
		 * Adds a file that is not in the target database to the list.
		 *
		 * @return the new component
		 */
		SetupItem addToList(File file) throws HardwareDbException;

		/**
		 * @return the kind of the components: "device", "board", "connection", "cpu" ...
		 */
		String getComponentName();
	}

	/**
	 * A list of items of one kind.
	 */
	public static class SetupItemList implements IComponentList {
		private final List<SetupItem> components;
		private final SystemSetupWriter writer;
		private final String title;

		SetupItemList(List<SetupItem> components) {
			this(components, null, null);
		}

		SetupItemList(List<SetupItem> components, SystemSetupWriter writer, String title) {
			// Copied because getItems hands out an unmodifiable shared list; the copy lets
			// addToList grow this list without touching the cache.
			this.components = new ArrayList<SetupItem>(components);
			this.writer = writer;
			this.title = title;
		}

		public List<SetupItem> getComponents() {
			return components;
		}

		public List<SetupItem> getFilteredListOfComponents(String isa, String connectionType) {
			return getFilteredListOfComponents(isa, connectionType, null);
		}

		public List<SetupItem> getFilteredListOfComponents(String isa, String connectionType, String connectionName) {
			List<SetupItem> result = new ArrayList<SetupItem>();
			for (SetupItem item : components) {
				// When a connection type is given, items with no connection type are dropped too.
				if (connectionType != null && !connectionType.equals(item.connectionType)) {
					continue;
				}
				// The name filter applies only to connection items; devices and boards pass it
				// whatever their name.
				if (connectionName != null && "connection".equals(item.type) && !connectionName.equals(item.name)) { //$NON-NLS-1$
					continue;
				}
				// A list made without a writer cannot check ISAs, so the ISA filter is ignored
				// there.
				if (isa != null && writer != null && !writer.supportsIsa(item, isa)) {
					continue;
				}
				result.add(item);
			}
			return result;
		}

		public SetupItem addToList(File file) throws HardwareDbException {
			Element root = parse(file);
			// Unlike getItems, the fallback name keeps the extension, e.g. "b1.xml" rather than
			// "b1".
			String name = root.hasAttribute("name") ? root.getAttribute("name") : file.getName(); //$NON-NLS-1$ //$NON-NLS-2$
			// The kind comes from the file's root element, not from this list's title.
			SetupItem item = new SetupItem(name, file.getAbsolutePath(), root.getNodeName());
			item.connectionType = attribute(root, "connectionType"); //$NON-NLS-1$
			// The new item is returned even when an equal one was already listed and kept.
			if (!components.contains(item)) {
				components.add(item);
			}
			return item;
		}

		public String getComponentName() {
			return title;
		}

		@Override
		public String toString() {
			return title != null ? title : super.toString();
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
		// Both caches hold items and files read from the old install directory.
		folderContents.clear();
		flatFiles.clear();
	}

	public SetupItemList getListOfDevices() {
		return new SetupItemList(getItems(FOLDER__DEVICES, "device"), this, "device"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public SetupItemList getListOfBoards() {
		return new SetupItemList(getItems(FOLDER__BOARDS, "board"), this, "board"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public SetupItemList getListOfConnections() {
		return new SetupItemList(getItems(FOLDER__CONNECTIONS, "connection"), this, "connection"); //$NON-NLS-1$ //$NON-NLS-2$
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
				// ISAs are lowercased on both sides so the match ignores case.
				isas.add(cpu.isa.toLowerCase());
			}
		} catch (HardwareDbException x) {
			// A board or device whose CPUs cannot be read gets no connections at all.
			return Collections.emptyList();
		}

		List<SetupItem> connections = new ArrayList<SetupItem>();
		for (SetupItem connection : getItems(FOLDER__CONNECTIONS, "connection")) { //$NON-NLS-1$
			try {
				List<Element> supported = children(parse(new File(connection.fileName)), "isa"); //$NON-NLS-1$
				// A connection that lists no ISA supports every ISA.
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
	 * Writes a new target configuration file for the connection and the board or device.
	 *
	 * @return null on success, else the error message
	 */
	public String createNewConfiguration(String fileName, SetupItem connection, SetupItem boardOrDevice) {
		try {
			DefaultSystemSetupGenerator.createSystemSetup(new File(fileName), connection, boardOrDevice);
			return null;
		} catch (HardwareDbException x) {
			return x.getMessage();
		}
	}

	/**
	 * Opens a board or device file of the database.
	 */
	public synchronized IFlatSystemSetupFile openFlatSystemSetupFile(String fileName) throws HardwareDbException {
		// Cached by the exact string, so one file reached by two spellings of its path is opened
		// twice.
		FlatSystemSetupFile flatFile = flatFiles.get(fileName);
		if (flatFile == null) {
			flatFiles.put(fileName, flatFile = new FlatSystemSetupFile(this, fileName));
		}
		return flatFile;
	}

	/**
	 * Reads the lists of devices, boards and connections of the target database ahead of their
	 * first use.
	 */
	public void loadHardwareDatabaseCache() {
		getItems(FOLDER__DEVICES, "device"); //$NON-NLS-1$
		getItems(FOLDER__BOARDS, "board"); //$NON-NLS-1$
		getItems(FOLDER__CONNECTIONS, "connection"); //$NON-NLS-1$
	}

	/**
	 * @return whether a connection supports the ISA (a connection that names no ISA supports all),
	 *         or a board or device has a CPU of the ISA
	 */
	boolean supportsIsa(SetupItem item, String isa) {
		try {
			if ("connection".equals(item.type)) { //$NON-NLS-1$
				List<Element> supported = children(parse(new File(item.fileName)), "isa"); //$NON-NLS-1$
				if (supported.isEmpty()) {
					return true;
				}
				for (Element e : supported) {
					if (isa.equalsIgnoreCase(e.getAttribute("name"))) { //$NON-NLS-1$
						return true;
					}
				}
				return false;
			}
			// Items that carry their own ISA are matched directly, ignoring case, without reading
			// any file.
			if (item.isa != null) {
				return isa.equalsIgnoreCase(item.isa);
			}
			return !filterListOfCpus(getListOfCpus(item.fileName, true), isa, null).isEmpty();
		} catch (HardwareDbException x) {
			// An unreadable file supports no ISA.
			return false;
		}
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
		// Cached by folder only; the type argument is used just when the folder is first read.
		List<SetupItem> items = folderContents.get(folder);
		if (items == null) {
			items = new ArrayList<SetupItem>();
			File[] files = getDatabaseFolder(folder).listFiles(new FileFilter() {
				public boolean accept(File f) {
					return f.isFile() && f.getName().endsWith(".xml"); //$NON-NLS-1$
				}
			});
			// listFiles gives null when the folder is missing or unreadable; an empty list is then
			// cached.
			if (files != null) {
				// Sorting keeps the list order by path, the same on every read.
				Arrays.sort(files);
				for (File file : files) {
					// Strips ".xml" (4 characters), which the filter guarantees, e.g. "b1.xml"
					// gives "b1".
					String name = file.getName().substring(0, file.getName().length() - 4);
					Element root;
					try {
						root = parse(file);
						if (root.hasAttribute("name")) { //$NON-NLS-1$
							name = root.getAttribute("name"); //$NON-NLS-1$
						}
					} catch (HardwareDbException x) {
						// A file that does not parse is left out of the list without notice.
						continue;
					}
					SetupItem item = new SetupItem(name, file.getAbsolutePath(), type);
					item.connectionType = attribute(root, "connectionType"); //$NON-NLS-1$
					item.description = attribute(root, "description"); //$NON-NLS-1$
					items.add(item);
				}
			}
			// Unmodifiable because every caller shares this one cached list.
			folderContents.put(folder, items = Collections.unmodifiableList(items));
		}
		return items;
	}

	private static SetupItem find(List<SetupItem> items, String fileName) {
		// A null name finds nothing.
		if (fileName == null) {
			return null;
		}
		for (SetupItem item : items) {
			if (item.fileName.equals(fileName)) {
				return item;
			}
		}
		// After no exact path matches, only the plain file name is compared, so a path outside the
		// database with the same file name returns the database item.
		String simpleName = new File(fileName).getName();
		for (SetupItem item : items) {
			if (new File(item.fileName).getName().equals(simpleName)) {
				return item;
			}
		}
		return null;
	}
}
