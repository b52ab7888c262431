package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A board or device file of the target database, with the devices it includes resolved; or a
 * target configuration (.ccxml) file, whose CPUs sit on the subpaths of routers.
 */
public interface IFlatSystemSetupFile {

	/**
	 * @return true when the file is a board (which includes devices), false for a device
	 */
	boolean isBoard();

	/**
	 * @return true when the device describes its processors in a <code>processors</code> element
	 *         instead of <code>cpu</code> elements
	 */
	boolean doesDeviceHaveProcessorsTag();

	/**
	 * @return the unique id declared by the file, or null
	 */
	String getUniqueId();

	/**
	 * @return the part number of a device, or null
	 */
	String getPartNumber();

	/**
	 * @return the absolute file names of the devices that a board includes (empty for a device)
	 */
	List<String> getIncludedDeviceFileNames();

	/**
	 * @return the properties of the board (or of the device when the file is a device)
	 */
	Map<String, String> getBoardProperties();

	/** @return the properties of the file's connection element (a connection file of the database) */
	Map<String, String> getConnectionProperties();

	/**
	 * @param deviceFileName the file name of this device, or of a device the board includes
	 * @return the properties of that device
	 */
	Map<String, String> getDeviceProperties(String deviceFileName) throws HardwareDbException;

	/**
	 * @return the properties of the given CPU
	 */
	Map<String, String> getCpuProperties(Cpu cpu);

	/**
	 * @param deviceFileName the file name of this device, or of a device the board includes
	 * @param includeNested when set, the CPUs of included devices are listed too
	 * @return the CPUs of that device
	 */
	ArrayList<Cpu> getListofCpus(String deviceFileName, boolean includeNested) throws HardwareDbException;

	/**
	 * For a target configuration file: the CPU (or router) whose subpath holds the CPU.
	 *
	 * @param cpu a CPU of the file's targets
	 * @return the parent, or null when the CPU sits on no subpath
	 */
	Cpu getParentCpu(Cpu cpu);

	/**
	 * For a target configuration file: the port (property "Port Number") of the subpath that holds
	 * the CPU.
	 *
	 * @return the port, -1 when the CPU sits on no subpath or the subpath names no port
	 */
	int getSubpathPortProperty(Cpu cpu);

	/**
	 * For a target configuration file: the type (property "Type") of the subpath that holds the
	 * CPU.
	 *
	 * @return the type, or null when the CPU sits on no subpath or the subpath names no type
	 */
	String getSubpathTypeProperty(Cpu cpu);
}
