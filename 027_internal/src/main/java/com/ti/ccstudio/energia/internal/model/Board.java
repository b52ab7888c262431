package com.ti.ccstudio.energia.internal.model;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Models an Arduino board.
 */
public class Board {
	/**
	 * Global registry of known boards.
	 */
	private static final Map<String, Board> instances = new LinkedHashMap<String, Board>();

	/**
	 * @return Enumeration of all known boards.
	 */
	public static Collection<Board> getInstances() {
		// Every lookup re-runs Base.initialize so the registry follows the current install
		// location preference; this is cheap when the location is unchanged.
		Base.initialize(EnergiaPreferences.getEnergiaInstallLocation());
		return instances.values();
	}
	
	/**
	 * Find a board.
	 * @param id ID of the board to locate.
	 * @return Board object if the board could be found; otherwise null.
	 */
	public static Board findInstance(String id) {
		Base.initialize(EnergiaPreferences.getEnergiaInstallLocation());
		return instances.get(id);
	}

	/**
	 * Clear the board listing.
	 */
	static void purgeInstances() { instances.clear(); }
	
	/**
	 * Unique ID of the board.
	 */
	public final String id;

	/**
	 * Name of the board.
	 */
	public final String name;
	
	/**
	 * Target that provides this board.
	 */
	public final Target target;

	/**
	 * Device for this board.
	 */
	public final Device device;
	
	/**
	 * The properties map is kept by reference, so later changes by its owner are visible through
	 * getProperty.
	 */
	private final Map<String, String> properties;
	
	/**
	 * Constructor.
	 * @param id ID of the board.
	 * @param target Target that provides this board.
	 * @param device Device for this board.
	 * @param properties Board properties.
	 */
	Board(String id, Target target, Device device, Map<String, String> properties) {
		this.id = id;
		this.name = properties.get("name");
		this.target = target;
		this.device = device;
		this.properties = properties;
		
		// Construction registers the board globally; a later board with the same id replaces the
		// earlier one while keeping its original position in the map.
		instances.put(id, this);
	}
	
	public String getProperty(String name) {
		return properties.get(name);
	}
	
	/**
	 * Core and variant include paths.
	 * @return List of include paths.
	 */
	public List<IPath> getCoreIncludePath() {
		// A missing build.core is reported as no selected board, since every board-specific path
		// depends on it.
		String core = getProperty("build.core");	
		if (core == null) {
			throw new RuntimeException("No board selected; " +
					"please choose a board from the Tools > Board menu.");
		}
		
		String corePath;
		// A core of "name" resolves inside this board's target; "other:name" resolves to
		// cores/name inside target "other", e.g. "msp430:core" gives <msp430 folder>/cores/core.
		if (core.indexOf(':') == -1) {
			File coreFolder = new File( new File(target.getFolder(), "cores"), core);
			corePath = coreFolder.getAbsolutePath();
		} else {
			// The prefix must name a loaded target, because the result is dereferenced without a
			// null check.
			Target t = Target.findInstance(core.substring(0, core.indexOf(':')));
			File coreFolder = new File(t.getFolder(), "cores");
			coreFolder = new File(coreFolder, core.substring(core.indexOf(':') + 1));
			corePath = coreFolder.getAbsolutePath();
		}
		
		String variant = getProperty("build.variant");
		String variantPath = null;

		// The variant is optional; when present it resolves the same way as the core, but under
		// the variants folder.
		if (variant != null) {			
			if (variant.indexOf(':') == -1) {
				File variantFolder = new File( new File(target.getFolder(), "variants"), variant);
				variantPath = variantFolder.getAbsolutePath();
			} else {
				Target t = Target.findInstance(variant.substring(0, variant.indexOf(':')));
				File variantFolder = new File(t.getFolder(), "variants");
				variantFolder = new File(variantFolder, variant.substring(variant.indexOf(':') + 1));
				variantPath = variantFolder.getAbsolutePath();	
			}
		}

		// The core path always comes first, followed by the variant path when one exists.
		List<IPath> includePaths = new LinkedList<IPath>();
		includePaths.add(Path.fromOSString(corePath));
		if(variantPath != null) {
			includePaths.add(Path.fromOSString(variantPath));
		}
		
		return includePaths;
	}
	
	/**
	 * Core library file sources.
	 * @return List of library files.
	 */
	public List<File> getCoreLibrarySources(){
		String core = getProperty("build.core");	
		if (core == null) {
			throw new RuntimeException("No board selected; " +
					"please choose a board from the Tools > Board menu.");
		}
		
		String corePath;
		if (core.indexOf(':') == -1) {
			File coreFolder = new File( new File(target.getFolder(), "cores"), core);
			corePath = coreFolder.getAbsolutePath();
		} else {
			Target t = Target.findInstance(core.substring(0, core.indexOf(':')));
			File coreFolder = new File(t.getFolder(), "cores");
			coreFolder = new File(coreFolder, core.substring(core.indexOf(':') + 1));
			corePath = coreFolder.getAbsolutePath();
		}
		
		return Sketch.getSources(new File(corePath), true);
	}
	
	/**
	 * Get the compiler flags specific to a board.
	 * @return List of CG compiler.exe flags.
	 */
	public List<String> getCompilerFlags() {
		// Flag sets are chosen by target name; targets other than msp430 and lm4f get the generic
		// set, which leaves out ENERGIA.
		List<String> baseCommandCompiler;
		
		if("msp430".equals(target.getName())) {
			baseCommandCompiler = new ArrayList<String>(Arrays.asList(
				 "-Os",
				 "-ffunction-sections",
				 "-fdata-sections",
				 "-mmcu=" + getProperty("build.mcu"),
				 "-DF_CPU=" + getProperty("build.f_cpu"),
				 "-DARDUINO=" + Base.REVISION,
				 "-DENERGIA=" + Base.EREVISION
			));
		} else if("lm4f".equals(target.getName())) {
			baseCommandCompiler = new ArrayList<String>(Arrays.asList(
				 "-Os",
				 "-ffunction-sections",
				 "-fdata-sections",
				 "-fno-rtti",
				 "-fno-exceptions",
				 "-mthumb",
				 "-mcpu=cortex-m4",
				 "-march=armv7e-m",
				 "-mfloat-abi=hard",
				 "-mfpu=fpv4-sp-d16",
				 "-fsingle-precision-constant",
				 "-DF_CPU=" + getProperty("build.f_cpu"),
				 "-DARDUINO=" + Base.REVISION,
				 "-DENERGIA=" + Base.EREVISION
			));
		} else {
			baseCommandCompiler = new ArrayList<String>(Arrays.asList(
				 "-Os",
				 "-ffunction-sections",
				 "-fdata-sections",
				 "-mmcu=" + getProperty("build.mcu"),
				 "-DF_CPU=" + getProperty("build.f_cpu"),
				 "-DARDUINO=" + Base.REVISION
			));
		}

		return baseCommandCompiler;
	}
	
	/**
	 * Get the linker flags specific to a board.
	 * @return List of CG linker.exe flags.
	 */
	public List<String> getLinkerFlags() {
		String optRelax = "";

		// Only atmega2560 boards append ",--relax" to the generic --gc-sections flag, giving
		// "--gc-sections,--relax".
		final String atmega2560 = new String("atmega2560");
		if(atmega2560.equals(getProperty("build.mcu"))) {
			optRelax = new String(",--relax");
		}

		List<String> baseCommandLinker;

		if("msp430".equals(target.getName())) {
			baseCommandLinker = new ArrayList<String>(Arrays.asList(
				"--gc-sections",
				"-u main"
			));
		} else if("lm4f".equals(target.getName())) {
			baseCommandLinker = new ArrayList<String>(Arrays.asList(
				"-nostartfiles",
				"-nostdlib",
				"--gc-sections",
				"--entry=ResetISR"
			));
		} else {
			baseCommandLinker = new ArrayList<String>(Arrays.asList(
				"--gc-sections" + optRelax
			));
		}

		// lm4f links with -nostdlib, so the C and gcc runtime libraries are added explicitly after
		// libm.
		if("lm4f".equals(target.getName())) {
			baseCommandLinker.add("-lm"); // Add math library.
			baseCommandLinker.add("-lc");
			baseCommandLinker.add("-lgcc");
		} else {
			baseCommandLinker.add("-lm"); // Add math library.
		}

		return baseCommandLinker;
	}
	
	/**
	 * Core library linker scripts.
	 * @return List of linker scripts.
	 */
	public List<IPath> getLinkerScriptPaths(){
		String core = getProperty("build.core");	
		if (core == null) {
			throw new RuntimeException("No board selected; " +
					"please choose a board from the Tools > Board menu.");
		}
		
		String corePath;
		if (core.indexOf(':') == -1) {
			File coreFolder = new File( new File(target.getFolder(), "cores"), core);
			corePath = coreFolder.getAbsolutePath();
		} else {
			Target t = Target.findInstance(core.substring(0, core.indexOf(':')));
			File coreFolder = new File(t.getFolder(), "cores");
			coreFolder = new File(coreFolder, core.substring(core.indexOf(':') + 1));
			corePath = coreFolder.getAbsolutePath();
		}
		
		List<IPath> paths = new LinkedList<IPath>();
		
		// An explicit ldscript property is resolved relative to the core folder; without one only
		// lm4f gets a default script, and other targets get an empty list.
		String ldScript = getProperty("ldscript");
		if(ldScript != null) {
			paths.add(Path.fromOSString(corePath + File.separator + ldScript));
		} else if("lm4f".equals(target.getName())) {
			paths.add(Path.fromOSString(corePath + File.separator + "lm4fcpp.ld"));
		}
		
		return paths;
	}

	/**
	 * Get the list of objcopy.exe flags that will be used to build an binary artifact. 
	 * @return List of CG objcopy.exe symbols
	 */
	public List<String> getPostbuildStepFlags() {
		List<String> baseCommandObjcopy;
		List<String> commandObjcopy;
		
		// The base lists are templates whose positions are rewritten below, so their element order
		// has to stay as it is.
		if("msp430".equals(target.getName())) {
			baseCommandObjcopy = new ArrayList<String>(Arrays.asList(
				"${CG_TOOL_ROOT}/bin/msp430-objcopy",
				"-O",
				"-R"
			));
		} else if("lm4f".equals(target.getName())) {
			baseCommandObjcopy = new ArrayList<String>(Arrays.asList(
				"${CG_TOOL_ROOT}/bin/arm-none-eabi-objcopy",
				"-O"
			));
		} else {
			baseCommandObjcopy = new ArrayList<String>(Arrays.asList(
				"${CG_TOOL_ROOT}/bin/avr-objcopy",
				"-O",
				"-R"
			));
		}

		// EEPROM command for targets other than msp430 and lm4f.
		if(!"msp430".equals(target.getName()) && !"lm4f".equals(target.getName())) {
			// This EEPROM command is assembled but overwritten at the next assignment, so it is
			// never part of what is returned.
			commandObjcopy = new ArrayList<String>(baseCommandObjcopy);
			commandObjcopy.add(2, "ihex"); // Index matters.
			commandObjcopy.set(3, "-j"); // Index matters.
			commandObjcopy.add(".eeprom");
			commandObjcopy.add("--set-section-flags=.eeprom=alloc,load");
			commandObjcopy.add("--no-change-warnings");
			commandObjcopy.add("--change-section-lma");
			commandObjcopy.add(".eeprom=0");
			commandObjcopy.add("${BuildArtifactFileName}");
			commandObjcopy.add("${BuildArtifactFileBaseName}.eep");
		}

		// The returned command is built from the base list: the output format goes at index 2
		// right after "-O", for example avr gives objcopy -O ihex -R .eeprom <artifact>
		// <base>.hex.
		commandObjcopy = new ArrayList<String>(baseCommandObjcopy);
		if("lm4f".equals(target.getName())) {
			commandObjcopy.add(2, "binary"); // Index matters.
			commandObjcopy.add("${BuildArtifactFileName}");
			commandObjcopy.add("${BuildArtifactFileBaseName}.bin");
		} else {
			commandObjcopy.add(2, "ihex"); // Index matters.
			commandObjcopy.add(".eeprom");
			commandObjcopy.add("${BuildArtifactFileName}");
			commandObjcopy.add("${BuildArtifactFileBaseName}.hex");
		}

		return commandObjcopy;
	}
}
