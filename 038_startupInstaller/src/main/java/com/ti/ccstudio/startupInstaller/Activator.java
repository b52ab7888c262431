package com.ti.ccstudio.startupInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	private final static String INSTALL_LINKS_DIR = "downloads";

	@Override
	public void start(BundleContext context) throws Exception {
		// osgi.install.area is a URL such as file:/opt/ccs/; only the scheme is stripped, and
		// directory names are appended with no separator, so the path must end in one.
		String binPath = new String(System.getProperty("osgi.install.area"));
		if ( binPath.startsWith("file:")) {
			binPath = binPath.replaceFirst("file:", "");
		}
		//
		//  check if there is anything to install
		//
		File dir = new File(binPath + INSTALL_LINKS_DIR);
		// Nothing is copied or launched unless some _manifest.xml file is present in downloads.
		if(!toDoOrNotToDo(dir))
			return;
		
		//
		//  copy exe from utils to ccs/downloads
		//
		File fromdir = new File(binPath + "utils");
		// Copy before searching, so updaters shipped in utils are among the candidates.
		copyFiles(fromdir,dir);
		//
		//  search for highest version of update to run
		//
		File file = findHighestFileToRun(dir);
		if ( file != null) {
			String[] cmds = {file.getAbsolutePath()};
			// Launched without waiting; the application itself is then suppressed for this start.
			RunHelper.runCmd(cmds,false);
			// don't run the startup when the updater gets launched
			System.setProperty("eclipse.ignoreApp", "true");
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

	/**
	 * Checks if there are files ending in "_manifest.xml" in the supplied directory. The files
	 * only show up if there are drivers picked to be downloaded from the web.
	 * @param dir -> Links to download directory
	 * @return True if there are files suffixed in "_manifest.xml"
	 */
	private static boolean toDoOrNotToDo(File dir) {
		if ( dir == null)
			return false;

		File[] files = dir.listFiles();
		if( files == null)
			return false;

		boolean found = false;
		for(File f : files) {
			if( f.getName().endsWith("_manifest.xml")) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Copies files from one directory to another directory
	 * @param fromDir - directory to copy from
	 * @param toDir - directory to copy files to
	 */
	private static void copyFiles(File fromDir, File toDir) {
		if ( fromDir == null || toDir == null)
			return;

		File[] files = fromDir.listFiles();
		if( files == null || files.length == 0)
			return;
		
		for( File file : files) {
			String fileName = file.getName();
			File dest = new File(toDir,fileName);
			copyFile(file,dest);
			
			//set right permission for files if linux
			boolean canexe = fileName.endsWith(".exe")
					|| fileName.endsWith(".bin")
					|| fileName.endsWith(".bat")
					|| fileName.endsWith(".sh");
			// Other names keep the source file's execute bit.
			if( !(canexe))
				try {
					canexe = file.canExecute();
				} catch (Exception e) {};
			
			if ( canexe)
				try {
					// false grants execute to all users, not just the owner.
					dest.setExecutable(true, false);
				} catch (Exception e) {}
		 }
	}

	/**
	 * Copies file source into file dest
	 * @param source - file to copy from
	 * @param dest - file to copy into
	 */
	private static void copyFile(File source, File dest) {
		FileChannel in = null, out = null;

		try {
			in = new FileInputStream(source).getChannel();
			// Opening the output truncates any existing dest; if the copy fails it may be left
			// empty or partial, and no error reaches the caller.
			out = new FileOutputStream(dest).getChannel();
			out.transferFrom(in, 0, in.size());
		}
		catch (IOException io){
			// if copy failed (for example, because exe's are running)
			// don't crash ccs
		} finally {
			try {
				if (in != null)
					in.close();
			}catch(IOException io){};
			try {
				if (out != null)
					out.close();
			}catch(IOException io){};
		}
	}

	/**
	 * Method to compare two versions (used in findHighestVersionToRun).
	 * @param highest - highest version to compare
	 * @param ver - version to compare highestt to
	 * @return -1 - highest is smaller than ver, 0 highest equals ver, + 1 highest is greater than ver
	 */
	private static int cmp(int [] highest, int [] ver) {
		// Only the common prefix is compared; here both arrays always have length 5.
		for ( int i = 0; i < highest.length && i < ver.length; i++) {
			if ( highest[i] < ver[i])
				return -1;
			if ( highest[i] > ver[i])
				return 1;
		}
		// a.2 vs a.2.1 is it true? does more specific version
		// become larger
		return 0;
	}
    
	/**
	 * Search for file profixed with ccs_update_d.d.d.d(wheredisanynumber)(.exe | .bin | .bat | .sh)
	 * run the highest version (for newest version in case ccs has launched an update)
	 * @param searchFromDir - directory to search for updater
	 * @return File - highest version file found
	 */
	private static File findHighestFileToRun(File searchFromDir) {
		if ( searchFromDir == null)
			return null;

		File[] files = searchFromDir.listFiles();
		if ( files == null)
			return null;
		
		// A name that parses to all zeros never beats this start value, so it is never chosen.
		int [] highest = {0, 0, 0, 0, 0};
		File highestfile = null;
		Pattern pattern = Pattern.compile("ccs_update_(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d+))?(\\.exe|\\.bin|\\.bat|\\.sh)?$");

		for ( File file : files) {
			if ( !(file.isFile()))
				continue;
			String filename = file.getName();
			
			Matcher matcher = pattern.matcher(filename);
			if ( matcher.matches()) {
				// check against matcher version arrays
				int groupCount = matcher.groupCount();
				// Slots 0-3 hold version numbers, with a missing fourth left at 0; slot 4 ranks
				// the extension. ccs_update_1.2.3.exe gives {1,2,3,0,0} and ccs_update_1.2.3.sh
				// gives {1,2,3,0,1}, so .bat or .sh outranks .exe, .bin or none at the same
				// version.
				int [] ver = {0,0,0,0,0};

				for ( int g = 1; g <= groupCount; g++) {
					String group = matcher.group(g);
					if ( g < groupCount){
						if(group != null){
							try {
								// A number too large for int leaves its slot at 0.
								ver[g-1] = Integer.valueOf(group);
							} catch (NumberFormatException e){}
						}
					} else {
						if( ".exe".equals(group) || ".bin".equals(group) || group == null)
								ver[g-1] = 0;
						else
								ver[g-1] = 1;
					}
				}
				// Only a strictly greater version replaces the current one, so on a tie the file
				// listed first wins.
				if ( cmp(highest,ver) == -1) {
					highest = ver;
					highestfile = file;
				}
			}
		}
		return highestfile;
	}
}
