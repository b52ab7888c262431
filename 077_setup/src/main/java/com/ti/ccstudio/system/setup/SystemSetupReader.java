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

		public Cpu(String id, String name, String isa, String deviceFileName, Map<String, String> properties) {
			this.id = id;
			this.name = name != null ? name : id;
			this.isa = isa;
			this.deviceFileName = deviceFileName;
			this.properties = properties;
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

	protected String installDirectory;
	protected String userDirectory;

	public SystemSetupReader() {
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
	 * Lists the CPUs of a device or board file.
	 *
	 * @param fileName the absolute file name of a device or board
	 * @param includeNested when set, the CPUs of the devices a board includes are listed too
	 * @return the CPUs, in file order
	 */
	public ArrayList<Cpu> getListOfCpus(String fileName, boolean includeNested) throws HardwareDbException {
		ArrayList<Cpu> cpus = new ArrayList<Cpu>();
		Element root = parse(new File(fileName));
		for (Element e : children(root, "cpu")) { //$NON-NLS-1$
			cpus.add(new Cpu(e.getAttribute("id"), attribute(e, "name"), e.getAttribute("isa"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					fileName, readProperties(e)));
		}
		if (includeNested) {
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

	//------------------------------------------------------------------------ helpers

	protected File getDatabaseFolder(String folder) {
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
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Don't resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		return factory.newDocumentBuilder();
	}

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
			properties.put(p.getAttribute("id"), p.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return properties;
	}
}
