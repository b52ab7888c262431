/*
 * Parses one board or device file of the target database once, at construction, and answers
 * queries from that DOM root or through the SystemSetupWriter that opened it. Queries about other
 * device files and CPU lists go back to the database. Subpath queries rebuild the file's target
 * list on each call, find the CPU's target and look up a subpath ancestor of its element.
 */
package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A board or device file of the target database, read once.
 */
class FlatSystemSetupFile implements IFlatSystemSetupFile {

	private final SystemSetupWriter database;
	private final String fileName;
	private final Element root;
	private final List<String> includedDeviceFileNames;

	FlatSystemSetupFile(SystemSetupWriter database, String fileName) throws HardwareDbException {
		this.database = database;
		this.fileName = fileName;
		// Every later query reads this parsed root, not the file on disk.
		this.root = SystemSetupReader.parse(new File(fileName));
		// The list is fixed here and handed out read-only.
		this.includedDeviceFileNames = Collections.unmodifiableList(database.getIncludedFileNames(root));
	}

	public boolean isBoard() {
		return "board".equals(root.getNodeName()); //$NON-NLS-1$
	}

	public boolean doesDeviceHaveProcessorsTag() {
		return !SystemSetupReader.children(root, "processors").isEmpty(); //$NON-NLS-1$
	}

	public String getUniqueId() {
		return SystemSetupReader.attribute(root, "id"); //$NON-NLS-1$
	}

	public String getPartNumber() {
		return SystemSetupReader.attribute(root, "partnum"); //$NON-NLS-1$
	}

	public List<String> getIncludedDeviceFileNames() {
		return includedDeviceFileNames;
	}

	public Map<String, String> getBoardProperties() {
		return SystemSetupReader.readProperties(root);
	}

	/**
	 * Reads the same root properties as getBoardProperties.
	 */
	public Map<String, String> getConnectionProperties() {
		return SystemSetupReader.readProperties(root);
	}

	public Map<String, String> getDeviceProperties(String deviceFileName) throws HardwareDbException {
		// This file answers from its own root; any other name is opened through the database.
		if (fileName.equals(deviceFileName)) {
			return SystemSetupReader.readProperties(root);
		}
		return database.openFlatSystemSetupFile(deviceFileName).getBoardProperties();
	}

	public Map<String, String> getCpuProperties(Cpu cpu) {
		return cpu.properties;
	}

	public ArrayList<Cpu> getListofCpus(String deviceFileName, boolean includeNested) throws HardwareDbException {
		return database.getListOfCpus(deviceFileName, includeNested);
	}

	public Cpu getParentCpu(Cpu cpu) {
		// The parent is the target whose element directly contains the CPU's subpath; the result
		// is null when there is no subpath or no such target.
		List<SystemSetupReader.Target> targets = database.readTargets(root, fileName);
		Element subpath = getSubpath(targets, cpu);
		if (subpath != null) {
			for (SystemSetupReader.Target target : targets) {
				if (target.element == subpath.getParentNode()) {
					return target.cpu;
				}
			}
		}
		return null;
	}

	public int getSubpathPortProperty(Cpu cpu) {
		Element subpath = getSubpath(database.readTargets(root, fileName), cpu);
		String port = subpath == null ? null : SystemSetupReader.readProperties(subpath).get(SystemSetupReader.PROPERTY__SUBPATH_PORT);
		// No subpath, no port property or an unparsable value all give -1.
		if (port == null) {
			return -1;
		}
		try {
			// Long.decode takes decimal, 0x or # hex and leading-0 octal, so " 0x10 " trims and
			// decodes to 16.
			return Long.decode(port.trim()).intValue();
		} catch (NumberFormatException x) {
			return -1;
		}
	}

	public String getSubpathTypeProperty(Cpu cpu) {
		Element subpath = getSubpath(database.readTargets(root, fileName), cpu);
		return subpath == null ? null : SystemSetupReader.readProperties(subpath).get(SystemSetupReader.PROPERTY__SUBPATH_TYPE);
	}

	/**
	 * @return the subpath element that holds the CPU, or null
	 */
	private static Element getSubpath(List<SystemSetupReader.Target> targets, Cpu cpu) {
		// When the CPU has no target in the list, there is no subpath to return.
		SystemSetupReader.Target target = SystemSetupReader.findTarget(targets, cpu);
		return target == null ? null : SystemSetupReader.ancestor(target.element, "subpath", target.board); //$NON-NLS-1$
	}
}
