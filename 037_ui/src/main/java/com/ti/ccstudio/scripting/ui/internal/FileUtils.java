package com.ti.ccstudio.scripting.ui.internal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Utility class to write text files.
 */
public class FileUtils {
	/**
	 * Writes the contents to the file, replacing what it held; missing parent folders are created.
	 */
	public static void writeContentsToFile(String filename, String contents) throws IOException {
		File file = new File(filename);
		// getAbsoluteFile yields a parent even for a bare file name, where getParentFile alone
		// gives null.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			// The result of mkdirs is not checked. A folder that could not be made surfaces as the
			// writer's IOException.
			parent.mkdirs();
		}
		// FileWriter encodes with the default charset.
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(contents);
		} finally {
			writer.close();
		}
	}

	/**
	 * Copies the file, replacing a file of the same name at the destination; missing parent
	 * folders are created.
	 */
	public static void copyFile(String source, String destination) throws IOException {
		File file = new File(destination);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Files.copy(new File(source).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
