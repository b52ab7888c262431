package com.ti.ccstudio.energia.internal.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.Path;

public class Sketch  {
	private class Code {
		/**
		 * Source code file.
		 */
		public final File file;
		
		/**
		 * Extension for the file type.
		 */
		public final String extension;
		
		/**
		 * Program text.
		 */
		public final String program;
		
		/**
		 * Loads the program text of the given file.
		 * @param file Source code file.
		 * @param extension Extension for the file type.
		 */
		public Code(File file, String extension) {
			this.file = file;
			this.extension = extension;
			// The file text is read once here; preprocess uses this snapshot, not the file as it
			// is at build time.
			this.program = Utils.loadFile(file);
		}
	}
	
	private final File primaryFile;
	private final Board board;
	private final String name;
	private final File folder;
	private List<Code> code;
	private Set<File> importedLibraries;
	
	public Sketch(File sketchFile, Board board) {
		this.primaryFile = sketchFile;
		this.board = board;
		this.folder = sketchFile.getParentFile();
		this.name = Path.fromOSString(sketchFile.getName()).removeFileExtension().toString();
		
		load();
	}
	
	private void load() {
		String list[] = folder.list();
		List<Code> rawCode = new LinkedList<Code>();
		String[] extensions = {"ino", "pde", "c", "cpp", "h"};
		
		// list returns null if the folder cannot be read, and that case is not handled here.
		for(String filename : list) {
			if(filename.startsWith(".")) {
				continue;
			}
			
			File file = new File(folder, filename);
			if(file.isDirectory()) {
				// Directories are not source code.
				continue;
			}
			
			String baseFileName = filename;
			// Only the first matching extension is used; files whose base names fail
			// isSanitaryName are left out of the sketch.
			for(String extension : extensions) {
				if(filename.toLowerCase(Locale.ENGLISH).endsWith("." + extension)) {
					baseFileName = baseFileName.substring(0, baseFileName.length() - (extension.length() + 1));
					if(Utils.isSanitaryName(baseFileName)) {
						rawCode.add(new Code(new File(folder, filename), extension));
					}
					
					break;
				}
			}
		}
		
		// Make sure that the source file containing user's main code is first.
		this.code = new LinkedList<Code>();
		// The primary file goes to the front so its text comes first in the combined source; the
		// other files keep directory-listing order.
		for(Code c : rawCode) {
			if(c.file.equals(primaryFile)) {
				code.add(0, c);
			} else {
				code.add(c);
			}
		}
	}
	
	/**
	 * Prepare this sketch for a build.
	 * @param buildPath Directory the build files are written to.
	 * @return Name of the file that should be built.
	 */
	public String preprocess(String buildPath) {
		// First step - Put together and preprocess source code files
		SketchPreprocessor preprocessor = new SketchPreprocessor(board);
		
		// All ino and pde files are joined into a single translation unit, with a blank line
		// between them.
		StringBuffer bigCode = new StringBuffer();
		for(Code sc : code) {
			if(sc.extension.equals("ino") || sc.extension.equals("pde")) {
				bigCode.append(sc.program);
				bigCode.append("\n\n");
			}			
		}
		
		String buildFileName = null;	
		Set<String> programImports = preprocessor.write(bigCode.toString(), buildPath, name);
		this.importedLibraries = new LinkedHashSet<File>();
		
		// Imports that do not resolve to a library folder of the board's target are ignored; the
		// set keeps first-seen order and holds no duplicates.
		for (String item : programImports) {
			File libFolder = board.target.getImportedLibrary(item);
			if (libFolder != null)
				importedLibraries.add(libFolder);
		}
		
		// Second step - copy other sketch source files into build directory.
		for(Code sc : code) {
			if(sc.extension.equals("c") || sc.extension.equals("cpp") || sc.extension.equals("h")) {
				Utils.saveFile(sc.program, new File(buildPath, sc.file.getName()));
			}
		}
		
		buildFileName = name + ".cpp";
		
		return buildFileName;
	}
	
	/**
	 * 
	 * @return Set of libraries imported by the sketch. 
	 */
	public Set<File> getImportedLibraries() {
		// This returns null until preprocess has run.
		return importedLibraries;
	}
	
	/**
	 * 
	 * @return Name of this sketch
	 */
	public String getName() {
		return name;
	}
	
	public static List<File> getPreprocessedSketchSources(File folder) {
		List<File> files = new LinkedList<File>();
		
		files.addAll(findFilesInFolder(folder, "c", true));
		files.addAll(findFilesInFolder(folder, "cpp", true));
		files.addAll(findFilesInFolder(folder, "h", true));
		
		return files;
	}
	
	public static List<File> getSources(File folder, boolean recurse) {
		List<File> files = new LinkedList<File>();
		
		files.addAll(findFilesInFolder(folder, "S", recurse));
		files.addAll(findFilesInFolder(folder, "c", recurse));
		files.addAll(findFilesInFolder(folder, "cpp", recurse));
		
		return files;
	}
	
	private static ArrayList<File> findFilesInFolder(File folder, String extension, boolean recurse) {
		ArrayList<File> files = new ArrayList<File>();

		// Null is returned if there's I/O, access, or other unexpected error.
		if (folder.listFiles() == null)
			return files;
		
		for (File file : folder.listFiles()) {
			if (file.getName().startsWith(".")) {
				// Ignore all files starting with '.'.
				continue;
			}

			// The extension match is case-sensitive, so "S" finds only uppercase .S assembly
			// files; a directory whose name ends with the extension is also added.
			if (file.getName().endsWith("." + extension))
				files.add(file);

			if (recurse && file.isDirectory())
				files.addAll(findFilesInFolder(file, extension, true));
		}

		return files;
	}
}
