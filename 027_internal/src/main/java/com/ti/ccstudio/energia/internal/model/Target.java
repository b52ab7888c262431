package com.ti.ccstudio.energia.internal.model;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A hardware target of an Energia installation (a folder of &lt;install&gt;/hardware or of the
 * sketchbook's hardware folder): its boards (boards.txt), its cores and variants, and the
 * libraries its sketches can import.
 */
public class Target {
	/**
	 * Global registry of known targets, by name.
	 */
	private static final Map<String, Target> instances = new LinkedHashMap<String, Target>();

	/**
	 * @return all known targets
	 */
	public static Collection<Target> getInstances() {
		Base.initialize(EnergiaPreferences.getEnergiaInstallLocation());
		// This is the map's live view, not a copy, so a purge or a new target shows through it.
		return instances.values();
	}

	/**
	 * @return the target of that name, or null
	 */
	public static Target findInstance(String name) {
		// A null name returns at once, without initializing.
		if (name == null) {
			return null;
		}
		Base.initialize(EnergiaPreferences.getEnergiaInstallLocation());
		return instances.get(name);
	}

	/**
	 * Clear the target listing.
	 */
	static void purgeInstances() {
		// Targets handed out before a purge keep working but can no longer be found.
		instances.clear();
	}

	private final String name;
	private final File folder;
	private final Map<String, Board> boards = new LinkedHashMap<String, Board>();

	/** Header file name to the library folder that has it; made on first use */
	private Map<String, File> importToLibrary;

	/** The library folders, in the order they are searched; made on first use */
	private List<File> knownLibraries;

	/**
	 * Makes the target of the folder, registers it and its boards.
	 * @param name name of the target (the folder's name)
	 * @param folder folder of the target
	 */
	Target(String name, File folder) {
		this.name = name;
		this.folder = folder;
		// This replaces any registered target of the same name. It is registered before its boards
		// are loaded.
		instances.put(name, this);
		loadBoards();
	}

	/**
	 * Reads boards.txt: "&lt;board id&gt;.&lt;property&gt;=value" lines. A board is made for
	 * each id with a name whose device the device model knows.
	 */
	private void loadBoards() {
		Map<String, String> lines = new LinkedHashMap<String, String>();
		Utils.loadPreferences(new File(folder, "boards.txt"), lines); //$NON-NLS-1$
		Map<String, Map<String, String>> byId = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, String> e : lines.entrySet()) {
			int dot = e.getKey().indexOf('.');
			// Keys with no dot, or starting with one, are skipped. Only the first dot splits:
			// "uno.build.mcu" gives id "uno" and property "build.mcu".
			if (dot <= 0) {
				continue;
			}
			String id = e.getKey().substring(0, dot);
			Map<String, String> properties = byId.get(id);
			if (properties == null) {
				byId.put(id, properties = new LinkedHashMap<String, String>());
			}
			properties.put(e.getKey().substring(dot + 1), e.getValue());
		}
		for (Map.Entry<String, Map<String, String>> e : byId.entrySet()) {
			Map<String, String> properties = e.getValue();
			// Boards without a name are skipped; findDevice relies on the name not being null.
			if (properties.get("name") == null) { //$NON-NLS-1$
				continue;
			}
			Device device = findDevice(properties);
			// Boards whose device is unknown are left out.
			if (device != null) {
				boards.put(e.getKey(), new Board(e.getKey(), this, device, properties));
			}
		}
	}

	/**
	 * The device of a board: the one whose id or name is the board's MCU (build.mcu) or a part
	 * number in the board's name, in upper case; else the first whose id starts with such a part
	 * number (e.g. "LM4F120" for "LM4F120H5QR").
	 */
	static Device findDevice(Map<String, String> properties) {
		List<String> candidates = new ArrayList<String>();
		String mcu = properties.get("build.mcu"); //$NON-NLS-1$
		if (mcu != null) {
			// Locale.ENGLISH keeps upper-casing independent of the default locale.
			candidates.add(mcu.trim().toUpperCase(Locale.ENGLISH));
		}
		// Example: "LaunchPad w/ msp430g2553 (16MHz)" gives the candidates "MSP430G2553" and
		// "16MHZ".
		for (String token : properties.get("name").split("[^A-Za-z0-9]+")) { //$NON-NLS-1$ //$NON-NLS-2$
			// a part number has letters and digits
			if (token.matches(".*[A-Za-z].*") && token.matches(".*[0-9].*")) { //$NON-NLS-1$ //$NON-NLS-2$
				candidates.add(token.toUpperCase(Locale.ENGLISH));
			}
		}
		// An exact match for any candidate wins over every prefix match.
		for (String candidate : candidates) {
			Device device = Device.getInstance(candidate);
			if (device != null) {
				return device;
			}
		}
		for (String candidate : candidates) {
			if (!candidate.matches(".*[0-9].*")) { //$NON-NLS-1$
				continue;
			}
			for (Device device : Device.getInstances()) {
				String id = device.getId();
				// The part number is the id's text after its last '.', or the whole id when it has
				// no dot. Among prefix matches, the first in getInstances order wins.
				String partNumber = id.substring(id.lastIndexOf('.') + 1).toUpperCase(Locale.ENGLISH);
				if (partNumber.startsWith(candidate)) {
					return device;
				}
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public File getFolder() {
		return folder;
	}

	/**
	 * @return the boards of this target that have a known device
	 */
	public Collection<Board> getAvailableBoards() {
		return Collections.unmodifiableCollection(boards.values());
	}

	/**
	 * @return the library folders sketches of this target can import: the installation's
	 *         libraries, the target's own, then the sketchbook's
	 */
	public synchronized Collection<File> getKnownLibraries() {
		// Computed once for the life of the target; libraries added later are not seen.
		if (knownLibraries == null) {
			knownLibraries = new ArrayList<File>();
			addLibraries(Base.getContentFile("libraries")); //$NON-NLS-1$
			addLibraries(new File(folder, "libraries")); //$NON-NLS-1$
			addLibraries(Base.getUserFile("libraries")); //$NON-NLS-1$
		}
		return Collections.unmodifiableList(knownLibraries);
	}

	private void addLibraries(File librariesFolder) {
		if (librariesFolder == null) {
			return;
		}
		File[] libraries = librariesFolder.listFiles();
		if (libraries == null) {
			return;
		}
		// Sorted, because listFiles gives no defined order.
		Arrays.sort(libraries);
		for (File library : libraries) {
			// Hidden folders are skipped.
			if (library.isDirectory() && !library.getName().startsWith(".")) { //$NON-NLS-1$
				knownLibraries.add(library);
			}
		}
	}

	/**
	 * @return the library folder that has the header, or null; a library searched later (e.g.
	 *         of the sketchbook) wins over an earlier one with the same header
	 */
	public synchronized File getImportedLibrary(String header) {
		if (importToLibrary == null) {
			importToLibrary = new LinkedHashMap<String, File>();
			for (File library : getKnownLibraries()) {
				for (String h : getImports(library)) {
					// A later put replaces an earlier one, so the library searched last wins.
					importToLibrary.put(h, library);
				}
			}
		}
		return importToLibrary.get(header);
	}

	/**
	 * @return the header files (*.h) at the top of the library folder, by name
	 */
	public Set<String> getImports(File library) {
		return listFiles(library, ".h"); //$NON-NLS-1$
	}

	/**
	 * @return the source files (*.c, *.cpp, *.S) at the top of the library folder, by name
	 */
	public Set<String> getSources(File library) {
		return listFiles(library, ".c", ".cpp", ".S"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Set<String> listFiles(File folder, String... extensions) {
		Set<String> names = new LinkedHashSet<String>();
		String[] list = folder.list();
		// list gives null when the folder is not a directory or cannot be read.
		if (list == null) {
			return names;
		}
		Arrays.sort(list);
		for (String file : list) {
			if (file.startsWith(".") || !new File(folder, file).isFile()) { //$NON-NLS-1$
				continue;
			}
			for (String extension : extensions) {
				// Suffixes are case-sensitive, so ".S" matches but ".s" does not. The break makes
				// a file count once.
				if (file.endsWith(extension)) {
					names.add(file);
					break;
				}
			}
		}
		return names;
	}

	@Override
	public String toString() {
		return name;
	}
}
