package com.ti.ccstudio.system.setup;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the target database: an install directory with the folders <code>devices</code>,
 * <code>boards</code> and <code>connections</code>, one XML file per item, and a user directory for
 * the user's own target configurations and caches.
 * <p>
 * A device file holds <code>&lt;device id name partnum&gt;</code> with <code>property</code>
 * (<code>id</code>, <code>value</code>) and <code>cpu</code> (<code>id</code>, <code>name</code>,
 * <code>isa</code>, with properties) children; a board file holds <code>&lt;board id name&gt;</code>
 * with properties and <code>include</code> (<code>file</code>, relative to the devices folder)
 * children; a connection file holds <code>&lt;connection id name&gt;</code> with one
 * <code>isa</code> (<code>name</code>) child per supported ISA (none: all ISAs).
 * </p>
 */
public class SystemSetupReader {

	public static final String FOLDER__DEVICES = "devices"; //$NON-NLS-1$
	public static final String FOLDER__BOARDS = "boards"; //$NON-NLS-1$
	public static final String FOLDER__CONNECTIONS = "connections"; //$NON-NLS-1$

	/**
	 * A CPU of a device.
	 */
	public static class Cpu implements Serializable {

		private static final long serialVersionUID = 1L;

		/** The CPU id, unique within its device */
		public final String id;
		/** The CPU name */
		public final String name;
		/** The ISA of the CPU as the target database names it */
		public final String isa;
		/** The absolute file name of the device that declares the CPU */
		public final String deviceFileName;

		final Map<String, String> properties;

		private final String boardName;
		private final ProcessorID procID;
		private final boolean router;

		public Cpu(String id, String name, String isa, String deviceFileName, Map<String, String> properties) {
			// A CPU of the target database has no board, index 0, and is an emulator unless its
			// isa is empty (bypass). Read from a file, a missing isa is the empty string, not
			// null.
			this(id, name, isa, deviceFileName, properties, null, new ProcessorID(isa, 0,
					isa == null || isa.length() == 0 ? ProcessorID.TYPE_BYPASS : ProcessorID.TYPE_EMULATOR), false);
		}

		/**
		 * @param boardName the board (and device) that holds the CPU in a target configuration, or null
		 * @param procID the CPU's processor
		 * @param router true for a router
		 */
		public Cpu(String id, String name, String isa, String deviceFileName, Map<String, String> properties,
				String boardName, ProcessorID procID, boolean router) {
			this.id = id;
			// The id stands in as name when the name is absent.
			this.name = name != null ? name : id;
			this.isa = isa;
			this.deviceFileName = deviceFileName;
			this.properties = properties;
			this.boardName = boardName;
			this.procID = procID;
			this.router = router;
		}

		/**
		 * @return the board that holds the CPU in a target configuration, followed by "/" and the
		 *         device (or subpath) when the CPU sits in one: with the CPU's name, the name the
		 *         debugger gives the CPU; null for a CPU of the target database
		 */
		public String getBoardName() {
			return boardName;
		}

		public ProcessorID getProcID() {
			return procID;
		}

		/**
		 * @return true when the CPU is a router, which opens the way to the CPUs of its subpaths
		 */
		public boolean isRouter() {
			return router;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A problem found in a target configuration file.
	 */
	public static class ErrorReport implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String errorMessage;
		private final String location;

		public ErrorReport(String errorMessage, String location) {
			this.errorMessage = errorMessage;
			this.location = location;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		/** @return where in the configuration the problem is, or null */
		public String getLocation() {
			return location;
		}
	}

	protected String installDirectory;
	protected String userDirectory;

	public SystemSetupReader() {
	}

	public SystemSetupReader(String installDirectory) {
		this.installDirectory = installDirectory;
	}

	public SystemSetupReader(String installDirectory, String userDirectory) {
		this.installDirectory = installDirectory;
		this.userDirectory = userDirectory;
	}

	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}

	public String getInstallDirectory() {
		return installDirectory;
	}

	public void setUserDirectory(String userDirectory) {
		this.userDirectory = userDirectory;
	}

	public String getUserDirectory() {
		return userDirectory;
	}

	/**
	 * Lists the CPUs of a device or board file, or those of a target configuration file (see
	 * {@link #getListOfTargets(String)}).
	 *
	 * @param fileName the absolute file name of a device, a board or a target configuration
	 * @param includeNested when set, the CPUs of the devices a board includes are listed too
	 * @return the CPUs, in file order
	 */
	public ArrayList<Cpu> getListOfCpus(String fileName, boolean includeNested) throws HardwareDbException {
		ArrayList<Cpu> cpus = new ArrayList<Cpu>();
		Element root = parse(new File(fileName));
		// A target configuration file delegates whole. includeNested has no effect there.
		if ("configurations".equals(root.getTagName())) { //$NON-NLS-1$
			return getListOfTargets(fileName);
		}
		for (Element e : children(root, "cpu")) { //$NON-NLS-1$
			cpus.add(new Cpu(e.getAttribute("id"), attribute(e, "name"), e.getAttribute("isa"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					fileName, readProperties(e)));
		}
		if (includeNested) {
			// Included files are read with includeNested set, so includes of included devices are
			// followed too.
			for (String includedFileName : getIncludedFileNames(root)) {
				cpus.addAll(getListOfCpus(includedFileName, true));
			}
		}
		return cpus;
	}

	/**
	 * Keeps the CPUs of the given ISA (and, when given, of the given id).
	 *
	 * @param cpus the CPUs to filter
	 * @param isa the ISA name, compared without regard to case
	 * @param cpuId the CPU id, or null for any
	 * @return the matching CPUs
	 */
	public ArrayList<Cpu> filterListOfCpus(List<Cpu> cpus, String isa, String cpuId) {
		ArrayList<Cpu> result = new ArrayList<Cpu>();
		if (cpus == null) {
			return result;
		}
		for (Cpu cpu : cpus) {
			// A null isa or cpuId matches every CPU. A null list gives an empty result.
			if (isa != null && !isa.equalsIgnoreCase(cpu.isa)) {
				continue;
			}
			if (cpuId != null && !cpuId.equals(cpu.id)) {
				continue;
			}
			result.add(cpu);
		}
		return result;
	}

	/**
	 * Checks a target configuration (.ccxml) file: every element that names a target database
	 * file (<code>file</code>) must name one that exists.
	 *
	 * @param fileName the absolute name of the configuration file
	 * @return the problems found, empty when there are none
	 * @throws HardwareDbException when the file cannot be read
	 */
	public ArrayList<ErrorReport> getErrorMessages(String fileName) throws HardwareDbException {
		ArrayList<ErrorReport> reports = new ArrayList<ErrorReport>();
		collectErrors(parse(new File(fileName)), reports);
		return reports;
	}

	/**
	 * Reads the components of a target configuration (.ccxml) file.
	 *
	 * @param fileName the absolute name of the configuration file
	 * @return the root component ("system") holding the configuration's components
	 * @throws HardwareDbException when the file cannot be read
	 */
	public ISystemSetupComponent getSystemSetupRootComponent(String fileName) throws HardwareDbException {
		return new Component(parse(new File(fileName)), "system"); //$NON-NLS-1$
	}

	/**
	 * A component backed by an element of a target configuration.
	 */
	private static class Component implements ISystemSetupComponent {
		private static final List<String> KINDS = java.util.Arrays.asList("connection", "board", "device", "router", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"subpath", "cpu", "configuration"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final Element element;
		private final String icon;

		Component(Element element, String icon) {
			this.element = element;
			this.icon = icon;
		}

		public String getName() {
			// DOM getAttribute returns an empty string for an absent attribute, hence the length
			// check. The tag name is the last resort.
			for (String name : new String[] { "name", "id", "desc" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (element.getAttribute(name).length() > 0) {
					return element.getAttribute(name);
				}
			}
			return element.getNodeName();
		}

		public String getIconDescriptor() {
			return icon;
		}

		public ArrayList<ISystemSetupComponent> getChildren() {
			ArrayList<ISystemSetupComponent> components = new ArrayList<ISystemSetupComponent>();
			for (Element child : children(element, null)) {
				String kind = child.getNodeName();
				if (!KINDS.contains(kind)) {
					continue;
				}
				// The configuration's children are spliced in at this place, so the tree shows no
				// configuration nodes.
				if ("configuration".equals(kind)) { //$NON-NLS-1$
					// a configuration only groups its components
					components.addAll(new Component(child, kind).getChildren());
					continue;
				}
				if ("cpu".equals(kind) && "false".equalsIgnoreCase(child.getAttribute("debug"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// The kind doubles as icon descriptor: a non-debug CPU shows as bypass when it
					// has no isa, else as nondebug.
					kind = child.getAttribute("isa").length() == 0 ? "bypass" : "nondebug"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				components.add(new Component(child, kind));
			}
			// Returns null, not an empty list, when no child is of a known kind, so callers must
			// check for null.
			return components.isEmpty() ? null : components;
		}
	}

	void collectErrors(Element e, List<ErrorReport> reports) {
		String missing = getMissingFile(e);
		if (missing != null) {
			// The element's name, else its tag, serves both in the message and as the location.
			String name = e.hasAttribute("name") ? e.getAttribute("name") : e.getNodeName(); //$NON-NLS-1$ //$NON-NLS-2$
			reports.add(new ErrorReport("Cannot find the target database file " + missing + " of " + name, name)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Element child : children(e, null)) {
			collectErrors(child, reports);
		}
	}

	/**
	 * @return the target database file that the element names and that does not exist, or null
	 */
	String getMissingFile(Element e) {
		// Without an install directory nothing is checked and no error is reported.
		if (!e.hasAttribute("file") || installDirectory == null) { //$NON-NLS-1$
			return null;
		}
		File file = new File(e.getAttribute("file")); //$NON-NLS-1$
		if (!file.isAbsolute()) {
			// A relative file is resolved by tag: connection in connections, board in boards, any
			// other element in devices. The reported name is the attribute as written.
			String folder = "connection".equals(e.getNodeName()) ? FOLDER__CONNECTIONS //$NON-NLS-1$
					: "board".equals(e.getNodeName()) ? FOLDER__BOARDS : FOLDER__DEVICES; //$NON-NLS-1$
			file = new File(getDatabaseFolder(folder), e.getAttribute("file")); //$NON-NLS-1$
		}
		return file.isFile() ? null : e.getAttribute("file"); //$NON-NLS-1$
	}

	//------------------------------------------------------------------------ target configurations

	/** The property of a subpath that holds its port on the router */
	public static final String PROPERTY__SUBPATH_PORT = "Port Number"; //$NON-NLS-1$
	/** The property of a subpath that holds its type */
	public static final String PROPERTY__SUBPATH_TYPE = "Type"; //$NON-NLS-1$
	/** The connection type of simulators */
	public static final String CONNECTION_TYPE__SIMULATOR = "Simulator"; //$NON-NLS-1$

	/**
	 * A CPU or router of a target configuration with the element that declares it.
	 */
	static class Target {
		final Element element;
		/**
		 * The connection element, or the root when the file has no connection. Used as the upper
		 * bound when looking for a CPU's device.
		 */
		final Element board;
		final Cpu cpu;

		Target(Element element, Element board, Cpu cpu) {
			this.element = element;
			this.board = board;
			this.cpu = cpu;
		}
	}

	/**
	 * Lists the CPUs and routers of a target configuration (.ccxml) file, named as the debugger
	 * names them: every <code>connection</code> (the whole file when it has none) is a board,
	 * named by its <code>id</code> (or <code>desc</code>); the board name of a CPU is the board's
	 * name, followed by "/" and the name of the element that holds the CPU when that is not the
	 * board; a CPU is named by its <code>id</code> (or <code>desc</code>).
	 *
	 * @param configFileName the absolute name of the configuration file
	 * @return the CPUs and routers, in file order
	 * @throws HardwareDbException when the file cannot be read
	 */
	public ArrayList<Cpu> getListOfTargets(String configFileName) throws HardwareDbException {
		ArrayList<Cpu> cpus = new ArrayList<Cpu>();
		for (Target target : readTargets(parse(new File(configFileName)), configFileName)) {
			cpus.add(target.cpu);
		}
		return cpus;
	}

	/**
	 * Reads the properties of the device that holds a CPU of a target configuration: those of the
	 * device's target database file, then those the configuration gives the device.
	 *
	 * @param configFileName the absolute name of the configuration file
	 * @param cpu a CPU of the configuration
	 * @return the properties, empty when the CPU sits in no device
	 * @throws HardwareDbException when a file cannot be read
	 */
	public Map<String, String> getTargetDeviceProperties(String configFileName, Cpu cpu) throws HardwareDbException {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		Target target = findTarget(readTargets(parse(new File(configFileName)), configFileName), cpu);
		Element device = target == null ? null : ancestor(target.element, "device", target.board); //$NON-NLS-1$
		if (device != null) {
			if (device.hasAttribute("file")) { //$NON-NLS-1$
				// The device file's properties go in first, so the configuration's own device
				// properties override them on equal ids.
				properties.putAll(readProperties(parse(new File(cpu.deviceFileName))));
			}
			properties.putAll(readProperties(device));
		}
		return properties;
	}

	/**
	 * Every connection element at any depth is a board, in document order. With none, the root is
	 * the only board and is named after the file. Default names restart per board: CPUs are CPU0,
	 * CPU1, … and routers Router0, … in document order.
	 */
	List<Target> readTargets(Element root, String configFileName) {
		List<Element> boards = new ArrayList<Element>();
		org.w3c.dom.NodeList connections = root.getOwnerDocument().getElementsByTagName("connection"); //$NON-NLS-1$
		for (int i = 0; i < connections.getLength(); i++) {
			boards.add((Element) connections.item(i));
		}
		if (boards.isEmpty()) {
			boards.add(root);
		}
		List<Target> targets = new ArrayList<Target>();
		for (int i = 0; i < boards.size(); i++) {
			Element board = boards.get(i);
			String boardName = board == root ? new File(configFileName).getName() : nameOf(board, "Connection" + i); //$NON-NLS-1$
			boolean simulator = false;
			// Any one connectionType child whose Type is Simulator, in any case, makes all CPUs of
			// the board simulators.
			for (Element type : children(board, "connectionType")) { //$NON-NLS-1$
				simulator |= CONNECTION_TYPE__SIMULATOR.equalsIgnoreCase(type.getAttribute("Type")); //$NON-NLS-1$
			}
			org.w3c.dom.NodeList elements = board.getElementsByTagName("*"); //$NON-NLS-1$
			int cpuIndex = 0;
			int routerIndex = 0;
			for (int j = 0; j < elements.getLength(); j++) {
				Element e = (Element) elements.item(j);
				boolean router = "router".equals(e.getNodeName()); //$NON-NLS-1$
				if (!router && !"cpu".equals(e.getNodeName())) { //$NON-NLS-1$
					continue;
				}
				String name = router ? nameOf(e, "Router" + routerIndex++) : nameOf(e, "CPU" + cpuIndex++); //$NON-NLS-1$ //$NON-NLS-2$
				Element holder = (Element) e.getParentNode();
				String isa = e.getAttribute("isa"); //$NON-NLS-1$
				// The order of the checks matters. A router is always non-debug. An empty isa
				// means bypass, even with debug="false". Otherwise debug="false" gives non-debug,
				// then a Simulator connection type gives simulator, else emulator.
				long type = router ? ProcessorID.TYPE_NON_DEBUG
						: isa.length() == 0 ? ProcessorID.TYPE_BYPASS
						: "false".equalsIgnoreCase(e.getAttribute("debug")) ? ProcessorID.TYPE_NON_DEBUG //$NON-NLS-1$ //$NON-NLS-2$
						: simulator ? ProcessorID.TYPE_SIMULATOR : ProcessorID.TYPE_EMULATOR;
				Element device = ancestor(e, "device", board); //$NON-NLS-1$
				// Without a file attribute on an enclosing device, the configuration file itself
				// stands as the CPU's device file.
				String deviceFileName = device != null && device.hasAttribute("file") //$NON-NLS-1$
						? getDatabaseFile(device, FOLDER__DEVICES).getAbsolutePath()
						: new File(configFileName).getAbsolutePath();
				// A CPU directly under the board gets the board name alone. Otherwise the holder's
				// name is appended. For example, connection id "C1" holding device id "D1" holding
				// a CPU without id or desc gives board name "C1/D1" and name "CPU0".
				targets.add(new Target(e, board, new Cpu(e.getAttribute("id"), name, isa, deviceFileName, readProperties(e), //$NON-NLS-1$
						holder == board ? boardName : boardName + '/' + nameOf(holder, "Device"), //$NON-NLS-1$
						new ProcessorID(isa, 0, type), router)));
			}
		}
		return targets;
	}

	/**
	 * @return the target of the CPU (matched by board name and name), or null
	 */
	static Target findTarget(List<Target> targets, Cpu cpu) {
		if (cpu != null) {
			for (Target target : targets) {
				// String.valueOf lets two null board names match. Only the first target with equal
				// name and board name is returned.
				if (target.cpu.name.equals(cpu.name) && String.valueOf(target.cpu.boardName).equals(String.valueOf(cpu.boardName))) {
					return target;
				}
			}
		}
		return null;
	}

	/**
	 * @return the nearest ancestor of the element with the name, below <code>top</code>; null
	 *         when there is none
	 */
	static Element ancestor(Element e, String name, Element top) {
		// The walk stops at top without testing it, and at the document node. So a device is found
		// only between the element and its board.
		for (Node n = e.getParentNode(); n instanceof Element && n != top; n = n.getParentNode()) {
			if (name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * @return the element's <code>id</code>, else its <code>desc</code>, else the default
	 */
	static String nameOf(Element e, String dflt) {
		String name = e.getAttribute("id"); //$NON-NLS-1$
		if (name.length() == 0) {
			name = e.getAttribute("desc"); //$NON-NLS-1$
		}
		return name.length() == 0 ? dflt : name;
	}

	File getDatabaseFile(Element e, String folder) {
		File file = new File(e.getAttribute("file")); //$NON-NLS-1$
		return file.isAbsolute() ? file : new File(getDatabaseFolder(folder), e.getAttribute("file")); //$NON-NLS-1$
	}

	//------------------------------------------------------------------------ helpers

	protected File getDatabaseFolder(String folder) {
		// With a null install directory the folder resolves relative to the working directory.
		return new File(installDirectory, folder);
	}

	List<String> getIncludedFileNames(Element root) {
		List<String> fileNames = new ArrayList<String>();
		for (Element e : children(root, "include")) { //$NON-NLS-1$
			File file = new File(e.getAttribute("file")); //$NON-NLS-1$
			if (!file.isAbsolute()) {
				file = new File(getDatabaseFolder(FOLDER__DEVICES), e.getAttribute("file")); //$NON-NLS-1$
			}
			fileNames.add(file.getAbsolutePath());
		}
		return fileNames;
	}

	static Element parse(File file) throws HardwareDbException {
		// Checked first, so a missing file gets its own message. Any parser or I/O failure is
		// wrapped as well.
		if (!file.isFile()) {
			throw new HardwareDbException("No such target database file: " + file); //$NON-NLS-1$
		}
		try {
			return newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception x) {
			throw new HardwareDbException("Cannot read target database file: " + file, x); //$NON-NLS-1$
		}
	}

	static Document parse(InputStream is) throws HardwareDbException {
		try {
			return newDocumentBuilder().parse(is);
		} catch (Exception x) {
			throw new HardwareDbException("Cannot read target configuration", x); //$NON-NLS-1$
		}
	}

	static DocumentBuilder newDocumentBuilder() throws Exception {
		// A parser that does not know one of these features makes setFeature throw, and every
		// parse then fails with HardwareDbException.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Don't resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		return factory.newDocumentBuilder();
	}

	/**
	 * Only direct element children, in document order. A null name takes all of them, and a null
	 * parent gives an empty list.
	 */
	static List<Element> children(Element parent, String name) {
		if (parent == null) {
			return Collections.emptyList();
		}
		List<Element> elements = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				elements.add((Element) n);
			}
		}
		return elements;
	}

	static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	static Map<String, String> readProperties(Element e) {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		for (Element p : children(e, "property")) { //$NON-NLS-1$
			// Keeps file order. On a duplicate id the later value wins but the first position
			// stays. A property without id is stored under the empty string.
			properties.put(p.getAttribute("id"), p.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return properties;
	}
}
