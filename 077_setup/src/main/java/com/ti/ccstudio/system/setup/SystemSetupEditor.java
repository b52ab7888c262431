package com.ti.ccstudio.system.setup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Edits a target configuration (.ccxml): a <code>configurations</code> root holding one
 * <code>configuration</code> with a <code>connection</code> and a <code>board</code> or
 * <code>device</code> element, each naming its target database file (<code>file</code>) and its
 * display name (<code>name</code>).
 */
public class SystemSetupEditor extends SystemSetupWriter {

	/**
	 * Null until load, create or reload; getRoot and getErrorMessage check for that, and most
	 * other methods assume a document.
	 */
	private Document document;
	private String location;

	public SystemSetupEditor() {
	}

	/**
	 * Loads a target configuration.
	 *
	 * @param is the configuration's contents
	 * @param location the configuration file's location
	 */
	public void load(InputStream is, String location) throws HardwareDbException {
		// If parsing throws, both the previous document and the previous location stay.
		this.document = parse(is);
		this.location = location;
	}

	/**
	 * Starts a new, empty target configuration.
	 */
	public void create(String configurationName) throws HardwareDbException {
		try {
			// If building fails, the previous document is kept.
			document = newDocumentBuilder().newDocument();
		} catch (Exception x) {
			throw new HardwareDbException("Cannot create target configuration", x); //$NON-NLS-1$
		}
		Element root = document.createElement("configurations"); //$NON-NLS-1$
		document.appendChild(root);
		Element configuration = document.createElement("configuration"); //$NON-NLS-1$
		configuration.setAttribute("name", configurationName); //$NON-NLS-1$
		root.appendChild(configuration);
	}

	public String getLocation() {
		return location;
	}

	/**
	 * @return the configuration's connection, or null when it has none
	 */
	public SetupItem getConnection() {
		Element e = getItemElement("connection"); //$NON-NLS-1$
		if (e == null) {
			return null;
		}
		SetupItem connection = findConnection(e.getAttribute("file")); //$NON-NLS-1$
		// The database's own item is preferred; when the database doesn't know the file, an item
		// is built from the element's name and file.
		return connection != null ? connection
				: new SetupItem(e.getAttribute("name"), e.getAttribute("file"), "connection"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Replaces the configuration's connection.
	 */
	public void setConnection(SetupItem connection) {
		setItemElement("connection", connection); //$NON-NLS-1$
	}

	/**
	 * @return the configuration's board or device, or null when it has none
	 */
	public SetupItem getBoardOrDevice() {
		Element e = getItemElement("board"); //$NON-NLS-1$
		String type = "board"; //$NON-NLS-1$
		if (e == null) {
			e = getItemElement("device"); //$NON-NLS-1$
			type = "device"; //$NON-NLS-1$
		}
		if (e == null) {
			return null;
		}
		SetupItem item = "board".equals(type) ? findBoard(e.getAttribute("file")) : findDevice(e.getAttribute("file")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return item != null ? item : new SetupItem(e.getAttribute("name"), e.getAttribute("file"), type); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Replaces the configuration's board or device.
	 */
	public void setBoardOrDevice(SetupItem boardOrDevice) {
		Element configuration = getConfigurationElement();
		// "*" lists all descendants, so boards and devices nested under a connection are removed
		// too. The list is a copy, so removing elements while iterating skips none.
		for (Element e : listElements(configuration, "*")) { //$NON-NLS-1$
			if ("board".equals(e.getNodeName()) || "device".equals(e.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
				e.getParentNode().removeChild(e);
			}
		}
		// Any type other than "board" is written as a device element.
		setItemElement("board".equals(boardOrDevice.type) ? "board" : "device", boardOrDevice); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the configuration as XML text
	 */
	public String getXmlText() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// The declared encoding matches the UTF-8 bytes that write produces.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception x) {
			// Unchecked, so callers of getXmlText need not catch anything.
			throw new IllegalStateException("Cannot write target configuration", x); //$NON-NLS-1$
		}
	}

	//------------------------------------------------------------------------ editor model

	/**
	 * Told when the model changes.
	 */
	public interface IChangedListener {
		/**
		 * @param element the changed node, null for the whole configuration
		 * @param dataChanged true when values changed, false when only the tree's shape changed
		 */
		void changedEvent(Object element, boolean dataChanged);

		/**
		 * Asks the views to expand a node.
		 */
		void expandEvent(Object element, boolean expandAllChildren);
	}

	/**
	 * Chooses a connection (driver) when a board or device is set and the configuration has none.
	 */
	public interface ISelectDriverCallbackHandler {
		/**
		 * @param boardOrDevice the board or device being set
		 * @param drivers the connections that support it
		 * @return the chosen connection, or null for none
		 */
		SetupItem selectDriver(SetupItem boardOrDevice, List<SetupItem> drivers);
	}

	/**
	 * A property of a node of the configuration, shown as a field in the editor.
	 */
	public static abstract class AbstractProperty {
		/** The descriptor the model's getProperty and setProperty take */
		public final Object id;
		/** The property's label */
		public final String description;
		/** The property's tool tip, or null */
		public String toolTip;

		protected AbstractProperty(Object id, String description) {
			this.id = id;
			this.description = description;
		}

		public String getName() {
			return description;
		}
	}

	/** A free text property */
	public static class TextProperty extends AbstractProperty {
		public TextProperty(Object id, String description) {
			super(id, description);
		}
	}

	/** A number within bounds */
	public static class NumberProperty extends AbstractProperty {
		public final long lowerbound;
		public final long upperbound;

		public NumberProperty(Object id, String description, long lowerbound, long upperbound) {
			super(id, description);
			this.lowerbound = lowerbound;
			this.upperbound = upperbound;
		}
	}

	/** One of a list of choices */
	public static class DropListProperty extends AbstractProperty {
		public final String[] choices;
		private final String defaultChoice;

		public DropListProperty(Object id, String description, String[] choices, String defaultChoice) {
			super(id, description);
			this.choices = choices;
			this.defaultChoice = defaultChoice;
		}

		public String getDefaultChoiceValue() {
			return defaultChoice;
		}

		public String getDefaultChoiceLabel() {
			return defaultChoice;
		}
	}

	/** A file name */
	public static class FileProperty extends AbstractProperty {
		public final String[] extensions;
		public final String[] extensionNames;

		public FileProperty(Object id, String description, String[] extensions, String[] extensionNames) {
			super(id, description);
			this.extensions = extensions;
			this.extensionNames = extensionNames;
		}
	}

	/** A value typed in or picked with a file browser */
	public static class SelectAndBrowseProperty extends AbstractProperty {
		public final String[] extensions;

		public SelectAndBrowseProperty(Object id, String description, String[] extensions) {
			super(id, description);
			this.extensions = extensions;
		}
	}

	/** One of a (long) list of elements, picked through a filter */
	public static class FilteredListProperty extends AbstractProperty {
		public final Object[] elements;

		public FilteredListProperty(Object id, String description, Object[] elements) {
			super(id, description);
			this.elements = elements;
		}
	}

	/** Information text, not a value */
	public static class InfoBoxProperty extends AbstractProperty {
		public final String infoText;
		/** An image shown with the text, or null */
		public String imageFileName;

		public InfoBoxProperty(String description, String infoText) {
			super(null, description);
			this.infoText = infoText;
		}
	}

	/** The descriptor of a property element of a node */
	private static final class PropertyRef {
		final Element property;

		PropertyRef(Element property) {
			this.property = property;
		}

		/**
		 * Equal only for the very same property element, which lets a fresh PropertyRef find
		 * entries in propertyErrors.
		 */
		@Override
		public boolean equals(Object obj) {
			return obj instanceof PropertyRef && ((PropertyRef) obj).property == property;
		}

		@Override
		public int hashCode() {
			return property.hashCode();
		}
	}

	/** The descriptor of the basic page's connection */
	private static final Object BASIC__CONNECTION = "connection"; //$NON-NLS-1$
	/** The descriptor of the basic page's board or device */
	private static final Object BASIC__BOARD_OR_DEVICE = "boardOrDevice"; //$NON-NLS-1$

	/** Elements that hold data of their parent rather than being nodes of the tree */
	private static final List<String> DATA_ELEMENTS = Arrays.asList("property", "choice", "isa", "include", "connectionType"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Copy-on-write lets a listener add or remove listeners while fireChanged iterates.
	 */
	private final List<IChangedListener> changedListeners = new CopyOnWriteArrayList<IChangedListener>();
	private final Map<Object, String> propertyErrors = new HashMap<Object, String>();
	private ISelectDriverCallbackHandler selectDriverCallbackHandler;
	private String defaultConnectionType;
	private String defaultConnectionName;

	public void addChangedListener(IChangedListener listener) {
		changedListeners.add(listener);
	}

	public void removeChangedListener(IChangedListener listener) {
		changedListeners.remove(listener);
	}

	public void setSelectDriverCallbackHandler(ISelectDriverCallbackHandler handler) {
		selectDriverCallbackHandler = handler;
	}

	/**
	 * Sets the connection the basic page offers when the configuration has none.
	 */
	public void setDefaultConnection(String connectionType, String connectionName) {
		defaultConnectionType = connectionType;
		defaultConnectionName = connectionName;
	}

	/**
	 * Parses the configuration again from its XML text.
	 */
	public void reload(String xmlText) throws HardwareDbException {
		document = parse(new ByteArrayInputStream(xmlText.getBytes(StandardCharsets.UTF_8)));
		// Errors belong to the elements of the old document, which no longer exist after
		// reparsing.
		propertyErrors.clear();
		fireChanged(null, true);
	}

	/**
	 * @return true when the configuration can't be shown on the basic page: it has more than one
	 *         connection
	 */
	public boolean showAdvancedPropertiesByDefault() {
		// Counts only the direct connection children of the configuration.
		return children(getConfigurationElement(), "connection").size() > 1; //$NON-NLS-1$
	}

	//------------------------------------------------------------------------ the tree

	/**
	 * @return the root of the tree: the configuration
	 */
	public Object getRoot() {
		return document == null ? null : node(getConfigurationElement());
	}

	/**
	 * @return the node's child nodes (empty when it has none)
	 */
	public Object[] getChildren(Object node) {
		List<Object> nodes = new ArrayList<Object>();
		if (element(node) != null) {
			for (Element e : children(element(node), null)) {
				// Data elements are skipped, so properties, choices, ISAs, includes and connection
				// types never become tree nodes.
				if (!DATA_ELEMENTS.contains(e.getNodeName())) {
					nodes.add(node(e));
				}
			}
		}
		return nodes.toArray();
	}

	public int countChildren(Object node) {
		return getChildren(node).length;
	}

	/**
	 * @return the node's parent, null for the root
	 */
	public Object getParent(Object node) {
		// The configuration element has the configurations root as its parent, but the tree treats
		// it as having none.
		if (element(node) == null || element(node) == element(getRoot())) {
			return null;
		}
		Node parent = element(node).getParentNode();
		return parent instanceof Element ? node((Element) parent) : null;
	}

	/**
	 * @return the node's kind: "connection", "board", "device", "cpu" ...
	 */
	public String getNodeType(Object node) {
		return element(node) != null ? element(node).getNodeName() : null;
	}

	public String getTextToDisplay(Object node) {
		return element(node) == null ? "" : displayText(element(node)); //$NON-NLS-1$
	}

	/**
	 * @return the node's name: its name, id or description attribute, else its kind
	 */
	private static String displayText(Element e) {
		for (String name : new String[] { "name", "id", "desc" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// An attribute that is present but empty is passed over.
			if (e.hasAttribute(name) && e.getAttribute(name).length() > 0) {
				return e.getAttribute(name);
			}
		}
		return e.getNodeName();
	}

	/**
	 * @return the name of the node's icon: its kind; "configuration" for null
	 */
	public String getIconNameToDisplay(Object node) {
		return node == null ? "configuration" : getNodeType(node); //$NON-NLS-1$
	}

	/**
	 * @param showErrors unused: errors are shown as an overlay by the caller
	 */
	public String getIconNameToDisplay(Object node, boolean showErrors) {
		return getIconNameToDisplay(node);
	}

	public String getNodeDescriptionToDisplay(Object node) {
		String description = getAttributeString(node, "description"); //$NON-NLS-1$
		return description != null ? description : ""; //$NON-NLS-1$
	}

	/**
	 * @return the text shown after the node's name: the ISA of a CPU
	 */
	public String getDecoratorText(Object node) {
		String isa = "cpu".equals(getNodeType(node)) ? getAttributeString(node, "isa") : null; //$NON-NLS-1$ //$NON-NLS-2$
		return isa != null && isa.length() > 0 ? "[" + isa + "]" : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the attribute's value, or null when the node has none
	 */
	public String getAttributeString(Object node, String attribute) {
		return element(node) != null ? attribute(element(node), attribute) : null;
	}

	/**
	 * @return the attribute of the node's first child element of the given name, "" when there is
	 *         none
	 */
	public String getChildAttributeString(Object node, String child, String attribute) {
		if (element(node) != null) {
			// The loop only takes the first matching child.
			for (Element e : children(element(node), child)) {
				return e.getAttribute(attribute);
			}
		}
		return ""; //$NON-NLS-1$
	}

	//------------------------------------------------------------------------ errors

	/**
	 * @param node a node, or null for the whole configuration
	 * @return the node's (the configuration's first) error, or null
	 */
	public String getErrorMessage(Object node) {
		if (node == null) {
			if (document == null) {
				return null;
			}
			List<ErrorReport> reports = new ArrayList<ErrorReport>();
			// The whole-configuration check uses collectErrors, while a single node reports only a
			// missing database file.
			collectErrors(document.getDocumentElement(), reports);
			return reports.isEmpty() ? null : reports.get(0).getErrorMessage();
		}
		if (element(node) == null) {
			return null;
		}
		String missing = getMissingFile(element(node));
		return missing == null ? null : "Cannot find the target database file " + missing; //$NON-NLS-1$
	}

	public boolean hasErrors() {
		return getErrorMessage(null) != null;
	}

	/**
	 * @param location an error report's location
	 * @return the node the location names, or null
	 */
	public Object findErrorLocation(String location) {
		return document == null ? null : node(findByName(getConfigurationElement(), location));
	}

	//------------------------------------------------------------------------ editing

	public boolean canDelete(Object node) {
		// The root and elements with no parent element can't be deleted.
		return element(node) != null && element(node) != element(getRoot()) && getParent(node) != null;
	}

	public void delete(Object node) {
		delete(node, true);
	}

	/**
	 * @param notify whether the listeners are told
	 */
	public void delete(Object node, boolean notify) {
		if (!canDelete(node)) {
			return;
		}
		Object parent = getParent(node);
		element(parent).removeChild(element(node));
		if (notify) {
			fireChanged(parent, false);
		}
	}

	public boolean canMoveUp(Object node) {
		return siblingIndex(node) > 0;
	}

	public boolean canMoveDown(Object node) {
		int i = siblingIndex(node);
		// The index and count are among tree children only; data elements are not counted.
		return i >= 0 && i < getChildren(getParent(node)).length - 1;
	}

	public void moveUp(Object node) {
		if (canMoveUp(node)) {
			Object[] siblings = getChildren(getParent(node));
			Element e = element(node);
			// Moves the element before its previous tree sibling; data elements in between stay
			// where they are.
			e.getParentNode().insertBefore(e, element(siblings[siblingIndex(node) - 1]));
			fireChanged(getParent(node), false);
		}
	}

	public void moveDown(Object node) {
		if (canMoveDown(node)) {
			Object[] siblings = getChildren(getParent(node));
			Element next = element(siblings[siblingIndex(node) + 1]);
			// Moving the next tree sibling in front of this node is the same as moving this node
			// down.
			next.getParentNode().insertBefore(next, element(node));
			fireChanged(getParent(node), false);
		}
	}

	/**
	 * Gives a node a new name.
	 */
	public void rename(Object node, String name) {
		if (element(node) != null && name != null && name.length() > 0) {
			element(node).setAttribute("name", name); //$NON-NLS-1$
			// node() returns the TreeNode that already stands for the element, so listeners get
			// the identity the views hold.
			fireChanged(node(element(node)), true);
		}
	}

	/**
	 * @return the name of a board (or device) node, null for other nodes
	 */
	public String getBoardName(Object node) {
		String type = getNodeType(node);
		return "board".equals(type) || "device".equals(type) ? getTextToDisplay(node) : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param nodeOrProperty a node, or a property descriptor
	 * @return for a board holding one device, the device's name; null otherwise
	 */
	public String getRecommendedBoardName(Object nodeOrProperty) {
		if (!"board".equals(getNodeType(nodeOrProperty))) { //$NON-NLS-1$
			return null;
		}
		List<Element> devices = children(element(nodeOrProperty), "device"); //$NON-NLS-1$
		return devices.size() == 1 ? getTextToDisplay(devices.get(0)) : null;
	}

	public void renameBoard(Object node, String name) {
		rename(node, name);
	}

	/**
	 * @return the lists of components that can be added to the node, null when none can
	 */
	public ArrayList<IComponentList> getComponents(Object node) {
		String type = element(node) == element(getRoot()) ? "configuration" : getNodeType(node); //$NON-NLS-1$
		ArrayList<IComponentList> lists = new ArrayList<IComponentList>();
		if ("configuration".equals(type)) { //$NON-NLS-1$
			lists.add(getListOfConnections());
		} else if ("connection".equals(type)) { //$NON-NLS-1$
			lists.add(getListOfDevices());
			lists.add(getListOfBoards());
		} else if ("board".equals(type)) { //$NON-NLS-1$
			lists.add(getListOfDevices());
		} else {
			return null;
		}
		return lists;
	}

	/**
	 * @return the target configurations of the user's folder, to import connections from
	 */
	public IComponentList getListOfConfigurations() {
		List<SetupItem> items = new ArrayList<SetupItem>();
		// Without a user folder, or when the folder can't be listed, the list is empty.
		File[] files = userDirectory == null ? null : new File(userDirectory).listFiles();
		if (files != null) {
			// Sorting by path gives a stable order.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith('.' + DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION)) {
					items.add(new SetupItem(f.getName(), f.getAbsolutePath(), "configuration")); //$NON-NLS-1$
				}
			}
		}
		return new SetupItemList(items, this, "configuration"); //$NON-NLS-1$
	}

	/**
	 * @return the ISAs offered as filters when adding to the node: those of the database's CPUs
	 *         that the node's connection supports
	 */
	public Set<String> getIsaFilters(Object node) {
		Set<String> isas = new TreeSet<String>();
		SetupItem connection = null;
		// Walks up to the nearest enclosing connection; with none, every ISA of the database is
		// offered.
		for (Object n = node; n != null; n = getParent(n)) {
			if ("connection".equals(getNodeType(n))) { //$NON-NLS-1$
				connection = findConnection(getAttributeString(n, "file")); //$NON-NLS-1$
				break;
			}
		}
		for (SetupItem device : getListOfDevices().getComponents()) {
			try {
				for (Cpu cpu : getListOfCpus(device.fileName, false)) {
					if (connection == null || supportsIsa(connection, cpu.isa)) {
						isas.add(cpu.isa);
					}
				}
			} catch (HardwareDbException x) {
				// an unreadable device adds no ISA
			}
		}
		return isas;
	}

	/**
	 * @return a CPU of the database with the ISA (as an item of type "cpu"), or null
	 */
	public SetupItem findCpuByISAType(String isa) {
		for (SetupItem device : getListOfDevices().getComponents()) {
			try {
				// Returns the first matching CPU of the first device, in database order.
				for (Cpu cpu : filterListOfCpus(getListOfCpus(device.fileName, false), isa, null)) {
					SetupItem item = new SetupItem(cpu.name, device.fileName, "cpu"); //$NON-NLS-1$
					item.isa = cpu.isa;
					return item;
				}
			} catch (HardwareDbException x) {
				// an unreadable device has no CPU
			}
		}
		return null;
	}

	/**
	 * @return the item of the list whose file the node names, or null
	 */
	public SetupItem findSetupItem(Object node, List<SetupItem> items) {
		String file = getAttributeString(node, "file"); //$NON-NLS-1$
		if (file == null) {
			return null;
		}
		for (SetupItem item : items) {
			// A full path, or just the same file name, matches, so a path stored under another
			// folder still finds its item.
			if (item.fileName.equals(file) || new File(item.fileName).getName().equals(new File(file).getName())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @return whether the database has a connection of the type that supports the ISA
	 */
	public boolean isDriverAvailable(String connectionType, String isa) {
		for (SetupItem connection : getListOfConnections().getFilteredListOfComponents(null, connectionType)) {
			// A null ISA accepts any connection of the type.
			if (isa == null || supportsIsa(connection, isa)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a component of the database below a node.
	 *
	 * @param parent the node, null for the configuration
	 * @param item the component: a connection, board, device, CPU or another configuration (whose
	 *            connections are imported)
	 * @param name the new node's name, empty for the component's own
	 * @param systemSetupFile the configuration's file
	 * @return an error message, or null when the component was added
	 */
	public String addComponent(Object parent, SetupItem item, String name, File systemSetupFile) {
		Element parentElement = element(parent == null ? getRoot() : parent);
		if (parentElement == null) {
			return "The target configuration is not loaded"; //$NON-NLS-1$
		}
		try {
			if ("configuration".equals(item.type)) { //$NON-NLS-1$
				// Absolute files are compared so that a relative and an absolute path to the same
				// configuration are both refused.
				if (systemSetupFile != null && new File(item.fileName).getAbsoluteFile().equals(systemSetupFile.getAbsoluteFile())) {
					return "A target configuration can't import itself"; //$NON-NLS-1$
				}
				Element imported = parse(new File(item.fileName));
				// Connections at any depth of the imported file are copied, each with its whole
				// subtree.
				for (Element connection : listElements(imported, "connection")) { //$NON-NLS-1$
					parentElement.appendChild(document.importNode(connection, true));
				}
			} else {
				String newName = name != null && name.length() > 0 ? name : item.name;
				// The name must be unused within the parent's subtree; only the parent itself may
				// share it.
				if (findByName(parentElement, newName) != null && findByName(parentElement, newName) != parentElement) {
					return "A component named " + newName + " already exists"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				parentElement.appendChild(createComponent(item, newName));
			}
		} catch (HardwareDbException x) {
			return x.getMessage();
		}
		fireChanged(node(parentElement), false);
		return null;
	}

	/**
	 * Adds a bypassed CPU (one the debugger skips) below a node.
	 *
	 * @return an error message, or null
	 */
	public String addBypassComponent(Object parent, String name) {
		Element parentElement = element(parent == null ? getRoot() : parent);
		Element cpu = document.createElement("cpu"); //$NON-NLS-1$
		cpu.setAttribute("id", name != null && name.length() > 0 ? name : "bypass"); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty ISA together with debug "false" makes the CPU a bypassed one.
		cpu.setAttribute("isa", ""); //$NON-NLS-1$ //$NON-NLS-2$
		cpu.setAttribute("debug", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		parentElement.appendChild(cpu);
		fireChanged(node(parentElement), false);
		return null;
	}

	//------------------------------------------------------------------------ properties

	/**
	 * @return the basic page's properties: the connection and the board or device
	 */
	public ArrayList<AbstractProperty> getBasicProperties() {
		ArrayList<AbstractProperty> properties = new ArrayList<AbstractProperty>();
		List<SetupItem> connections = getListOfConnections().getComponents();
		String[] choices = new String[connections.size()];
		for (int i = 0; i < choices.length; i++) {
			choices[i] = connections.get(i).name;
		}
		properties.add(new DropListProperty(BASIC__CONNECTION, "Connection", choices, defaultConnectionName)); //$NON-NLS-1$
		List<SetupItem> boardsAndDevices = new ArrayList<SetupItem>(getListOfBoards().getComponents());
		boardsAndDevices.addAll(getListOfDevices().getComponents());
		properties.add(new FilteredListProperty(BASIC__BOARD_OR_DEVICE, "Board or Device", boardsAndDevices.toArray())); //$NON-NLS-1$
		return properties;
	}

	public ArrayList<AbstractProperty> getProperties(Object node) {
		return getProperties(node, true);
	}

	/**
	 * @param includeInfo whether information texts are listed too
	 * @return the properties of the node
	 */
	public ArrayList<AbstractProperty> getProperties(Object node, boolean includeInfo) {
		ArrayList<AbstractProperty> properties = new ArrayList<AbstractProperty>();
		if (element(node) == null) {
			return properties;
		}
		for (Element p : children(element(node), "property")) { //$NON-NLS-1$
			PropertyRef ref = new PropertyRef(p);
			String label = p.hasAttribute("desc") ? p.getAttribute("desc") : p.getAttribute("id"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String type = p.getAttribute("type"); //$NON-NLS-1$
			AbstractProperty property;
			if ("choicelist".equals(type)) { //$NON-NLS-1$
				List<Element> choiceElements = children(p, "choice"); //$NON-NLS-1$
				String[] choices = new String[choiceElements.size()];
				for (int i = 0; i < choices.length; i++) {
					choices[i] = choiceElements.get(i).getAttribute("value"); //$NON-NLS-1$
				}
				// The first choice is the default; with no choices there is none.
				property = new DropListProperty(ref, label, choices, choices.length > 0 ? choices[0] : null);
			} else if ("numericfield".equals(type)) { //$NON-NLS-1$
				// A missing or unparsable bound leaves that side unbounded.
				property = new NumberProperty(ref, label, parseLong(p.getAttribute("low"), Long.MIN_VALUE), //$NON-NLS-1$
						parseLong(p.getAttribute("high"), Long.MAX_VALUE)); //$NON-NLS-1$
			} else if ("filepathfield".equals(type)) { //$NON-NLS-1$
				// Extensions are separated by ';'; without the attribute, any file is offered.
				String[] extensions = p.hasAttribute("extensions") ? p.getAttribute("extensions").split(";") : new String[] { "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				property = new FileProperty(ref, label, extensions, extensions);
			} else if ("infotext".equals(type)) { //$NON-NLS-1$
				if (!includeInfo) {
					// Skipped before the tool tip is read, so information texts leave no trace.
					continue;
				}
				property = new InfoBoxProperty(label, p.getAttribute("value")); //$NON-NLS-1$
			} else {
				property = new TextProperty(ref, label);
			}
			property.toolTip = attribute(p, "tooltip"); //$NON-NLS-1$
			properties.add(property);
		}
		return properties;
	}

	/**
	 * @return the property's value ("" when it has none)
	 */
	public Object getProperty(Object id) {
		// Compared by identity with the basic descriptors, so another string with the same text
		// does not match.
		if (id == BASIC__CONNECTION) {
			Element e = getItemElement("connection"); //$NON-NLS-1$
			return e == null ? "" : getTextToDisplay(e); //$NON-NLS-1$
		}
		if (id == BASIC__BOARD_OR_DEVICE) {
			Element e = getBoardOrDeviceElement();
			return e == null ? "" : getTextToDisplay(e); //$NON-NLS-1$
		}
		if (id instanceof PropertyRef) {
			return ((PropertyRef) id).property.getAttribute("value"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	public boolean isPropertyReadOnly(Object id) {
		return id instanceof PropertyRef && "true".equals(((PropertyRef) id).property.getAttribute("readonly")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the input adjusted to a value the property accepts: for a number property, a number
	 *         outside the bounds becomes the nearest bound and input that is no number becomes
	 *         the property's current value; other input is returned unchanged
	 */
	public String validatePropertyInput(Object id, String input) {
		if (input == null || !isNumberProperty(id)) {
			return input;
		}
		Element p = ((PropertyRef) id).property;
		Long value = parseNumber(input);
		if (value == null) {
			return p.getAttribute("value"); //$NON-NLS-1$
		}
		long low = parseLong(p.getAttribute("low"), Long.MIN_VALUE); //$NON-NLS-1$
		long high = parseLong(p.getAttribute("high"), Long.MAX_VALUE); //$NON-NLS-1$
		// Clamps to the bounds: with low 0 and high 255, "300" becomes "255" and "0x1FF" becomes
		// "0xff".
		long adjusted = Math.max(low, Math.min(high, value.longValue()));
		if (adjusted == value.longValue()) {
			// Input within bounds comes back verbatim, keeping its own format.
			return input;
		}
		// Hex input stays hex, in lower case.
		return input.trim().toLowerCase().startsWith("0x") ? "0x" + Long.toHexString(adjusted) : Long.toString(adjusted); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return why the input is no valid value of the property, or null when it is
	 */
	private String getInputError(Object id, String input) {
		if (!isNumberProperty(id)) {
			return null;
		}
		Element p = ((PropertyRef) id).property;
		Long value = parseNumber(input);
		long low = parseLong(p.getAttribute("low"), Long.MIN_VALUE); //$NON-NLS-1$
		long high = parseLong(p.getAttribute("high"), Long.MAX_VALUE); //$NON-NLS-1$
		if (value == null) {
			return input + " is not a number"; //$NON-NLS-1$
		}
		if (value.longValue() < low || value.longValue() > high) {
			return input + " is not between " + low + " and " + high; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	private static boolean isNumberProperty(Object id) {
		return id instanceof PropertyRef && "numericfield".equals(((PropertyRef) id).property.getAttribute("type")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the error of the last value set for the property, or null
	 */
	public String getPropertyError(Object id) {
		return propertyErrors.get(id);
	}

	/**
	 * Sets a property.
	 *
	 * @return true when the model changed
	 */
	public boolean setProperty(Object id, String value) {
		// An unchanged value is no change, and no listener is told. Unknown ids read as "", so ""
		// is never set.
		if (value == null || value.equals(getProperty(id))) {
			return false;
		}
		if (id == BASIC__CONNECTION) {
			SetupItem connection = findByName(getListOfConnections().getComponents(), value);
			if (connection == null) {
				return false;
			}
			setConnectionNode(connection);
		} else if (id == BASIC__BOARD_OR_DEVICE) {
			List<SetupItem> items = new ArrayList<SetupItem>(getListOfBoards().getComponents());
			items.addAll(getListOfDevices().getComponents());
			SetupItem boardOrDevice = findByName(items, value);
			if (boardOrDevice == null) {
				return false;
			}
			setBoardOrDeviceNode(boardOrDevice);
		} else if (id instanceof PropertyRef) {
			String error = getInputError(id, value);
			if (error != null) {
				propertyErrors.put(id, error);
			} else {
				propertyErrors.remove(id);
			}
			((PropertyRef) id).property.setAttribute("value", value); //$NON-NLS-1$
			fireChanged(node((Element) ((PropertyRef) id).property.getParentNode()), true);
			return true;
		} else {
			return false;
		}
		// Basic-page changes restructure the configuration, so the listeners are told about the
		// whole of it.
		fireChanged(null, true);
		return true;
	}

	/**
	 * Sets a property named by its id on the CPUs of the given id (all nodes when cpuId is null)
	 * at or below a node.
	 *
	 * @param node the node to search, null for the whole configuration
	 * @param cpuId the id of the CPUs whose property is set, or null for any node's
	 * @param propertyId the id of the property element
	 * @param value the new value
	 * @return true when the model changed
	 */
	public boolean setPropertyByName(Object node, String cpuId, String propertyId, String value) {
		Element start = element(node == null ? getRoot() : node);
		if (start == null || propertyId == null) {
			return false;
		}
		boolean changed = false;
		List<Element> owners = new ArrayList<Element>();
		// Without a CPU id, every element at or below the start may own the property; only direct
		// property children count.
		if (cpuId == null) {
			owners.add(start);
			owners.addAll(listElements(start, "*")); //$NON-NLS-1$
		} else {
			if ("cpu".equals(start.getNodeName())) { //$NON-NLS-1$
				owners.add(start);
			}
			owners.addAll(listElements(start, "cpu")); //$NON-NLS-1$
		}
		for (Element owner : owners) {
			if (cpuId != null && !cpuId.equals(owner.getAttribute("id"))) { //$NON-NLS-1$
				continue;
			}
			for (Element p : children(owner, "property")) { //$NON-NLS-1$
				if (propertyId.equals(p.getAttribute("id"))) { //$NON-NLS-1$
					// Each change fires its own event.
					changed |= setProperty(new PropertyRef(p), value);
				}
			}
		}
		return changed;
	}

	//------------------------------------------------------------------------ model helpers

	private void setConnectionNode(SetupItem connection) {
		Element configuration = getConfigurationElement();
		Element old = getItemElement("connection"); //$NON-NLS-1$
		Element e;
		try {
			e = createComponent(connection, connection.name);
		} catch (HardwareDbException x) {
			// When the connection file can't be read, the configuration stays unchanged.
			return;
		}
		// Captured before the old connection is replaced: the board or device usually sits inside
		// it and is then moved from the detached subtree into the new connection.
		Element boardOrDevice = getBoardOrDeviceElement();
		if (old != null) {
			configuration.replaceChild(e, old);
		} else {
			configuration.appendChild(e);
		}
		if (boardOrDevice != null) {
			e.appendChild(boardOrDevice);
		}
	}

	private void setBoardOrDeviceNode(SetupItem boardOrDevice) {
		Element old = getBoardOrDeviceElement();
		if (old != null) {
			old.getParentNode().removeChild(old);
		}
		Element connection = getItemElement("connection"); //$NON-NLS-1$
		// A driver is asked for only when there is no connection and a handler is set; otherwise
		// the board or device goes directly under the configuration.
		if (connection == null && selectDriverCallbackHandler != null) {
			SetupItem driver = selectDriverCallbackHandler.selectDriver(boardOrDevice,
					getFilteredListOfConnections(boardOrDevice));
			if (driver != null) {
				setConnectionNode(driver);
				connection = getItemElement("connection"); //$NON-NLS-1$
			}
		}
		try {
			(connection != null ? connection : getConfigurationElement()).appendChild(
					createComponent(boardOrDevice, boardOrDevice.name));
		} catch (HardwareDbException x) {
			// the database item can't be read: the configuration keeps no board or device
		}
	}

	private Element getBoardOrDeviceElement() {
		Element e = getItemElement("board"); //$NON-NLS-1$
		return e != null ? e : getItemElement("device"); //$NON-NLS-1$
	}

	/**
	 * Creates the node of a database component, with its properties and (for boards and devices)
	 * the devices and CPUs it holds.
	 */
	private Element createComponent(SetupItem item, String name) throws HardwareDbException {
		// The element's name is the item's type: connection, board, device or cpu.
		Element e = document.createElement(item.type);
		e.setAttribute("name", name); //$NON-NLS-1$
		if ("cpu".equals(item.type)) { //$NON-NLS-1$
			e.setAttribute("id", name); //$NON-NLS-1$
			e.setAttribute("isa", item.isa != null ? item.isa : ""); //$NON-NLS-1$ //$NON-NLS-2$
			return e;
		}
		e.setAttribute("file", item.fileName); //$NON-NLS-1$
		Element source = parse(new File(item.fileName));
		// The id comes from the database file's root, or falls back to the name.
		e.setAttribute("id", source.hasAttribute("id") ? source.getAttribute("id") : name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (item.connectionType != null) {
			Element type = document.createElement("connectionType"); //$NON-NLS-1$
			type.setAttribute("Type", item.connectionType); //$NON-NLS-1$
			e.appendChild(type);
		}
		for (Element p : children(source, "property")) { //$NON-NLS-1$
			e.appendChild(document.importNode(p, true));
		}
		for (Element cpu : children(source, "cpu")) { //$NON-NLS-1$
			e.appendChild(document.importNode(cpu, true));
		}
		// Included devices are built recursively; an included file the database doesn't know is
		// left out.
		for (String included : getIncludedFileNames(source)) {
			SetupItem device = findDevice(included);
			if (device != null) {
				e.appendChild(createComponent(device, device.name));
			}
		}
		return e;
	}

	private int siblingIndex(Object node) {
		Object parent = getParent(node);
		if (parent == null) {
			return -1;
		}
		// indexOf works by identity because node() gives one TreeNode per element.
		return Arrays.asList(getChildren(parent)).indexOf(node(element(node)));
	}

	private Element findByName(Element node, String name) {
		if (name == null) {
			return null;
		}
		// Depth-first by display text; the first match in document order wins.
		if (name.equals(getTextToDisplay(node))) {
			return node;
		}
		for (Object child : getChildren(node)) {
			Element found = findByName(element(child), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static SetupItem findByName(List<SetupItem> items, String name) {
		for (SetupItem item : items) {
			// An item matches by its name or by its description.
			if (item.name.equals(name) || item.getDescription().equals(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @return the element of a node of the tree (or the element itself), null for other objects
	 */
	private static Element element(Object node) {
		return node instanceof TreeNode ? ((TreeNode) node).element : node instanceof Element ? (Element) node : null;
	}

	/**
	 * @return the node of the tree that stands for the element: one for each element, so that
	 *         nodes compare by identity
	 */
	private static Object node(Element e) {
		if (e == null) {
			return null;
		}
		// The node is kept in the element's DOM user data, so it lives as long as the element
		// does.
		Object node = e.getUserData(TreeNode.class.getName());
		if (node == null) {
			node = new TreeNode(e);
			e.setUserData(TreeNode.class.getName(), node, null);
		}
		return node;
	}

	/** A node of the tree: an element of the configuration that prints as its name */
	private static final class TreeNode {
		final Element element;

		TreeNode(Element element) {
			this.element = element;
		}

		@Override
		public String toString() {
			return displayText(element);
		}
	}

	private static List<Element> listElements(Element root, String name) {
		List<Element> elements = new ArrayList<Element>();
		// Finds descendants at any depth but never the root itself. The live NodeList is copied,
		// so later edits don't shift it.
		NodeList nodes = root.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	private static long parseLong(String s, long dflt) {
		Long value = parseNumber(s);
		return value != null ? value.longValue() : dflt;
	}

	private static Long parseNumber(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		s = s.trim();
		try {
			// A "0x" or "0X" prefix means hex; anything else is decimal. Values beyond the long
			// range give null.
			return s.startsWith("0x") || s.startsWith("0X") ? Long.valueOf(Long.parseLong(s.substring(2), 16)) : Long.valueOf(s); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException x) {
			return null;
		}
	}

	private void fireChanged(Object element, boolean dataChanged) {
		for (IChangedListener listener : changedListeners) {
			listener.changedEvent(element, dataChanged);
		}
	}

	//------------------------------------------------------------------------ helpers

	private Element getConfigurationElement() {
		Element root = document.getDocumentElement();
		// Only a direct child of the root counts; when there is none, one is created, so even a
		// read can change the document.
		for (Element e : children(root, "configuration")) { //$NON-NLS-1$
			return e;
		}
		Element configuration = document.createElement("configuration"); //$NON-NLS-1$
		root.appendChild(configuration);
		return configuration;
	}

	private Element getItemElement(String type) {
		// Searches at any depth below the configuration, for example a board inside a connection;
		// the first in document order wins.
		NodeList nodes = getConfigurationElement().getElementsByTagName(type);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	private void setItemElement(String type, SetupItem item) {
		Element e = getItemElement(type);
		if (e == null) {
			// A new item element becomes a direct child of the configuration.
			e = document.createElement(type);
			getConfigurationElement().appendChild(e);
		}
		e.setAttribute("name", item.name); //$NON-NLS-1$
		e.setAttribute("file", item.fileName); //$NON-NLS-1$
	}
}
