package com.ti.ccstudio.debug.memoryserver.target;

import java.io.File;

import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IProcessorInfo;

/**
 * What the memory server knows of its target device. The device description (caches, MMU and
 * their registers) is the XML file named after the CPU's instruction set, in the folder the
 * system property {@value #XML_DIR_PROPERTY} names, else the one this bundle ships under
 * devicexml/.
 */
public class TargetDeviceInfo implements ITargetDeviceInfo {

	public static final String XML_DIR_PROPERTY = "com.ti.ccstudio.debug.memoryserver.xmlDir"; //$NON-NLS-1$

	/**
	 * Maps a description file name to the path of its extracted copy, shared by all instances;
	 * only getShippedDescription touches it, under the class lock.
	 */
	private static final java.util.Map<String, String> shippedDescriptions = new java.util.HashMap<String, String>();

	private final IDspTask task;
	private XmlDeviceInfoHandler xmlDeviceInfoHandler;

	public TargetDeviceInfo(IDspTask task) {
		this.task = task;
	}

	public String getStrCoreId() {
		return task.getName();
	}

	public String getStrTargetDescription() {
		return task.getFullPathName();
	}

	public int getNumMemoryPages() {
		return 1;
	}

	public long getMinAdrsInMemoryPage(short page) {
		return 0;
	}

	public long getMaxAdrsInMemoryPage(short page) {
		return 0xFFFFFFFFL;
	}

	/**
	 * @return the kind of target (emulator, simulator, ...) the debug engine reports; an
	 *         emulator when it reports none
	 */
	public EnumTargetType getTargetTypeId() {
		IProcessorInfo processor = task.getProcessorInfo();
		return processor == null ? EnumTargetType.EMULATOR : EnumTargetType.fromOrdinal(processor.getTargetType());
	}

	/**
	 * @return how many bytes one addressable unit (MAU) of the page holds: the bits of the
	 *         target's char, its smallest addressable item, in bytes
	 */
	public short getNumBytesPerMauInMemoryPage(int page) {
		IDspValue unit = task.getMemoryAccess().createDspValue(IDspValue.Type.UCHAR, 0);
		// Bits per MAU are the char's bits over its size: a 16-bit char of size 1 gives 16 bits,
		// so 2 bytes. Math.max keeps a size of 0 from dividing by zero.
		int bitsPerMau = unit.bitSizeOf() / Math.max(1, unit.sizeOf());
		unit.dispose();
		// A MAU of fewer than 8 bits still counts as 1 byte.
		return (short) Math.max(1, bitsPerMau / 8);
	}

	public boolean isARMdevice() {
		String type = task.getTargetType();
		// The match ignores case.
		return type != null && (type.toUpperCase().contains("ARM") || type.toUpperCase().contains("CORTEX")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getXmlDeviceDescriptionFileName() {
		String type = task.getTargetType();
		// Every character outside letters, digits, '_', '.' and '-' becomes '_', so a type cannot
		// add folders to the path: "x/y z" gives "x_y_z.xml".
		return (type == null ? "device" : type.replaceAll("[^A-Za-z0-9_.-]", "_")) + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public String getMemoryServerXmlPath() {
		String dir = System.getProperty(XML_DIR_PROPERTY);
		// Once the property is set, it decides the folder even when the file is not there.
		if (dir != null) {
			return new File(dir, getXmlDeviceDescriptionFileName()).getPath();
		}
		return getShippedDescription(getXmlDeviceDescriptionFileName());
	}

	/**
	 * @return the path of a copy of the description this bundle ships under devicexml/, or a
	 *         path that does not exist when it ships none of that name
	 */
	private static synchronized String getShippedDescription(String fileName) {
		String path = shippedDescriptions.get(fileName);
		if (path == null) {
			// The fallback is a path relative to the working directory.
			path = new File(fileName).getPath();
			try (java.io.InputStream in = TargetDeviceInfo.class.getClassLoader()
					.getResourceAsStream("devicexml/" + fileName)) { //$NON-NLS-1$
				if (in != null) {
					// The copy gives a resource inside a jar a file path; it is removed when the
					// JVM exits.
					File copy = File.createTempFile("device", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
					copy.deleteOnExit();
					java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					path = copy.getPath();
				}
			} catch (java.io.IOException e) {
				// no readable description: the target has none
			}
			// The path is kept even when nothing was found, so each name is looked up and copied
			// at most once per process.
			shippedDescriptions.put(fileName, path);
		}
		return path;
	}

	public synchronized XmlDeviceInfoHandler getXmlDeviceInfoHandler() {
		if (xmlDeviceInfoHandler == null) {
			// The handler is made once; a later change of the property does not reach this
			// instance.
			xmlDeviceInfoHandler = new XmlDeviceInfoHandler(getMemoryServerXmlPath(), getStrCoreId());
		}
		return xmlDeviceInfoHandler;
	}
}
