package com.ti.ccstudio.energia.internal.model;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton (ick) for core Arduino interaction.
 */
public abstract class Base {
	public static final int REVISION = 101;
	
	/**
	 * Energia Sketchbook IDE revision number
	 */
	public static final int EREVISION = 10;
	
	private static File energiaInstallDir;
	private static File sketchbookFolder;
	
	/**
	 * Global preferences map for Energia.
	 */
	private static final Map<String, String> preferences = new HashMap<String, String>();
	
	private static class StreamReader extends Thread {
		private InputStream is;
		private StringWriter sw;
		
		public StreamReader(InputStream is) {
			this.is = is;
			sw = new StringWriter();
		}
		
		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1)
					sw.write(c);
			} catch (IOException e) {
			}
		}
		
		public String getResult() {
			return sw.toString();
		}
	}

	/**
	 * Rebuilds the shared target and board registries only when the install location changes;
	 * passing null clears all cached state so the next non-null location reloads from scratch.
	 */
	public static void initialize(IPath energiaInstallLocation) {
		if(energiaInstallLocation == null) {
			energiaInstallDir = null;
			preferences.clear();
			Target.purgeInstances();
			Board.purgeInstances();
		} else {
			File newEnergiaLocation = energiaInstallLocation.toFile();
			
			// Returning early here keeps existing Target and Board instances alive, so repeated
			// calls from Board.getInstances and findInstance cost nothing.
			if(energiaInstallDir != null && energiaInstallDir.equals(newEnergiaLocation)) {
				// Same installation location so nothing to do here.
				return;
			}
			
			energiaInstallDir = newEnergiaLocation;
			preferences.clear();
			Target.purgeInstances();
			Board.purgeInstances();
			// Preferences load first because getUserFile reads sketchbook.path from them; bundled
			// hardware is loaded before the sketchbook's, so a user target with the same name
			// registers after it.
			loadPreferences();
			loadHardware(getContentFile("hardware"));
			loadHardware(getUserFile("hardware"));
		}
	}

	/**
	 * Read the IDE's configuration file.
	 */
	private static void loadPreferences() {
		// Read the preferences in lib/preferences.txt
		preferences.clear();
		Utils.loadPreferences(getContentFile("lib/preferences.txt"), preferences);
		
		// Load the user's preferences on top of the defaults
		try {
			// An explicit settings.path in the bundled defaults wins over any per-OS location.
			String settingsFolderPath = preferences.get("settings.path");
			if(settingsFolderPath != null) {
				Utils.loadPreferences(new File(settingsFolderPath, "preferences.txt"), preferences);
			} else if("linux".equals(Platform.getOS())) {
				File home = new File(System.getProperty("user.home"));
				Utils.loadPreferences(new File(home, ".energia/preferences.txt"), preferences);
			} else if ("win32".equals(Platform.getOS())) {
				// The AppData path is read from the reg query output as the text after "REG_SZ";
				// if that marker is absent no user preferences are loaded.
				String command = "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v AppData";
				Process proc = Runtime.getRuntime().exec(command);
	            // The output is drained on its own thread so the process cannot block on a full
	            // pipe before waitFor returns.
	            StreamReader sr = new StreamReader(proc.getInputStream());
	            sr.start();
	            proc.waitFor();
	            // Joining after waitFor ensures the reader has consumed all output before
	            // getResult is read.
	            sr.join();
	            String result = sr.getResult();
	            int i = result.indexOf("REG_SZ");
	            if (i != -1) {
	            	result = result.substring(i + "REG_SZ".length()).trim();
	            } else {
	            	result = "";
	            }
	            if(!result.isEmpty()) {
					Utils.loadPreferences(new File(result, "Energia/preferences.txt"), preferences);
	            }
			}
		} catch (Exception e) {}
	}

	/**
	 * Load hardware folder. Finds directories inside the hardware folder;
	 * each directory represents a separate hardware target.
	 * @param folder folder to load
	 */
	private static void loadHardware(File folder) {
		if ((folder == null) || !folder.isDirectory()) {
			return;
		}
		
		// Each visible subdirectory becomes one Target; plain files, dot entries and CVS folders
		// are skipped.
		String list[] = folder.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Skip over . directories names skip CVS since it's a version
				// control folder used by many repositories
				if (name.charAt(0) == '.') {
					return false;
				}
				if (name.equals("CVS")) {
					return false;
				}
				return new File(dir, name).isDirectory();
			}
		});
		
		// list returns null on an I/O error, which is treated like an empty folder.
		if (list == null) {
			return;
		}
		
		// Alphabetize
		Arrays.sort(list, String.CASE_INSENSITIVE_ORDER);
		for (String target : list) {
			File subfolder = new File(folder, target);
			// Create a target object
			new Target(target, subfolder);
		}
	}

	/**
	 * Get the default target for Energia builds.
	 * @return the default target for energia builds.
	 */
	public static Target getDefaultTarget() {
		return Target.findInstance(preferences.get("target"));
	}
	
	/**
	 * Get the default board for Energia builds.
	 * @return the default board for energia builds.
	 */
	public static Board getDefaultBoard() {
		return Board.findInstance(preferences.get("board"));
	}

	/**
	 * Get a content file from the current Energia lib.
	 * @param name Name of the file
	 * @return a file object that represents the requested file.
	 */
	public static File getContentFile(String name) {
		return new File(energiaInstallDir, name);
	}
	
	/**
	 * Get a user file from the sketchbook.
	 * @param name File name to lookup relative to the sketchbook folder.
	 * @return File object that represents the user file.
	 */
	public static File getUserFile(String name) {
		File sketchbookFolder = getSketchbookFolder();
		if(sketchbookFolder != null) {
			return new File(sketchbookFolder, name);
		} else {
			return null;
		}
	}
	
	/**
	 * Get the user's sketchbook folder.
	 * @return a File representing the sketchbook folder
	 */
	public static File getSketchbookFolder() {
		// The sketchbook folder is cached on first lookup and is not reset by initialize, but it
		// is rechecked as a directory on every call.
		if(sketchbookFolder == null) {
			String sketchbookPath = preferences.get("sketchbook.path");
			if(sketchbookPath == null) {
				return null;
			}
			sketchbookFolder = new File(sketchbookPath);
		}
		
		if(sketchbookFolder.isDirectory()) {
			return sketchbookFolder;
		} else {
			return null;
		}
	}
}
