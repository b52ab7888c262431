/*
 * Loads a saved view model for a session from files named after a directory and base name. Before
 * loading, patchLoad rewrites older package prefixes in the session's .vmd and .vml files, and in
 * a .layout file when the name contains ".sol". It does this through replaceLines, which streams
 * each file into a .temp copy and swaps it in only if a line changed. load then runs
 * XMLSerializer.check on the .vmd with the "com.ti.dvt." prefix and returns null when the check
 * gives null. Otherwise it hands the same arguments to the default ViewManager.
 */
package com.ti.dvt.datamodel.ui.views;

import com.ti.dvt.datamodel.core.XMLSerializer;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.ViewManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ModelLoader {

	/**
	 * Fetched once per ModelLoader instance; every load goes through this manager.
	 */
	private ViewManager viewMgr = ViewManager.getDefault();
	
	public IViewModel load(String path, String baseName, ClassLoader cl, boolean dataOnly, boolean skipVml, ArrayList<Exception> viewModelExceptionList) {
		// Must run before the check, so that old prefixes in the .vmd have already been turned
		// into the com.ti.dvt prefix that the check is given.
		patchLoad(path, baseName);
		// The view model file is decoded only when it names no class outside the DVT's own.
		try {
			if (XMLSerializer.check(new FileInputStream(new File(path, baseName + ".vmd")), e -> {
				// Problems reported by the check are collected only when the caller passed a list;
				// with null they are dropped.
				if (viewModelExceptionList != null)
					viewModelExceptionList.add(e);
			}, "com.ti.dvt.") == null)
				return null;
		} catch (FileNotFoundException e) {
			// no view model saved: viewMgr.load gives null
		}
		return viewMgr.load(path, baseName, cl, dataOnly, skipVml, viewModelExceptionList);
	}
	
	// Rewrites old package names in the saved model files to the current ones
	private void patchLoad(String sessionDir, String sessionName) {
		 // sb holds "dir/name" and replaceStart marks where the extension starts, so later steps
		 // can swap ".vmd" for ".vml" in place.
		 StringBuilder sb = new StringBuilder(sessionDir).append(File.separator).append(sessionName);
		 int replaceStart = sb.length();
		 String fileName = sb.append(".vmd").toString(), tempFileName = fileName + ".temp";
		 ArrayList<String> replacement = new ArrayList<String>();
		 
		 // Pairs are tried in order and only the first match is applied per line, so the specific
		 // subpackages must come before the general prefix. If the general prefix came first,
		 // "…socrates.ui.views.table" would become "…dvt.ui.views.core.table".
		 replacement.add("com.ti.ccstudio.socrates.ui.views.table"); replacement.add("com.ti.dvt.ui.views.table");
		 replacement.add("com.ti.ccstudio.socrates.ui.views.line"); replacement.add("com.ti.dvt.ui.views.line");
		 replacement.add("com.ti.ccstudio.socrates.ui.views.bar"); replacement.add("com.ti.dvt.ui.views.bar");
		 replacement.add("com.ti.ccstudio.socrates.ui.views.state"); replacement.add("com.ti.dvt.ui.views.state");
		 replacement.add("com.ti.ccstudio.socrates.ui.views.discrete"); replacement.add("com.ti.dvt.ui.views.discrete");
		 replacement.add("com.ti.ccstudio.socrates.ui.views"); replacement.add("com.ti.dvt.ui.views.core");
		 replaceLines(fileName, tempFileName, replacement);
		 
		 // Example: dir "s", name "a.sol" gives "s/a.sol.vmd", then "s/a.sol.vml" here.
		 fileName = sb.replace(replaceStart, sb.length(), ".vml").toString();
		 tempFileName = fileName + ".temp";
		 replacement.clear();
		 replacement.add("com.ti.ccstudio.socrates.ui.views"); replacement.add("com.ti.dvt.ui.views");
		 replaceLines(fileName, tempFileName, replacement);
		 
		 // Continuing the example, ".sol" is at index 3, so "s/a.sol.vml" becomes "s/a.layout". A
		 // name without ".sol" gives -1, and no layout file is patched.
		 replaceStart = sb.lastIndexOf(".sol");
		 if (replaceStart > 0) {
			 fileName = sb.replace(replaceStart, sb.length(), ".layout").toString();
			 tempFileName = fileName + ".temp";
			 replacement.clear();
			 replacement.add("com.ti.ccstudio.socrates.ui.views"); replacement.add("com.ti.dvt.ui.views");
			 replaceLines(fileName, tempFileName, replacement);
		 }
		 
	}
	
	// replacement holds pairs of (search, replace); only the first matching pair is applied per line
	private void replaceLines(String fileName, String tempFileName, ArrayList<String> replacement) {
    	// A missing file raises FileNotFoundException, an IOException, so it ends in the empty
    	// catch with nothing renamed.
    	try {
    		boolean changed = false;
    		BufferedReader reader = new BufferedReader(new FileReader(fileName));
    		BufferedWriter writer = new BufferedWriter(new FileWriter(tempFileName));
    		String s;
    		int replaceCount = replacement.size();
    		while ((s = reader.readLine()) != null) {
    			// Steps through (search, replace) pairs; with an odd list size the last lone entry
    			// is never used.
    			for (int i = 0; i < replaceCount-1; i += 2) {
        			if (s.contains(replacement.get(i))) {
        				// String.replace swaps every occurrence of the search text in this line,
        				// not just the first.
        				s = s.replace(replacement.get(i), replacement.get(i + 1));
        				changed = true;
        				break;
        			}
    			}
    			writer.write(s);
    			writer.newLine();
    		}
    		reader.close();
    		writer.close();
    		if (changed) {
    			(new File(fileName)).renameTo(new File(fileName + ".old"));
    			(new File(tempFileName)).renameTo(new File(fileName));
    		} else {
    			(new File(tempFileName)).delete();
    		}
    	} catch (IOException ioe) {
    		// nothing to do //
    	}
	}

}
