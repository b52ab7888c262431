package com.ti.ccstudio.energia.internal.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * File and name helpers of the sketch model.
 */
public abstract class Utils {

	private Utils() {
	}

	/**
	 * @return the text of the file (UTF-8), or null when it cannot be read
	 */
	public static String loadFile(File file) {
		try {
			// The whole file is read into memory; bytes that are not valid UTF-8 become
			// replacement characters.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Any read failure, a missing file included, gives null.
			return null;
		}
	}

	/**
	 * Writes the text to the file (UTF-8), making its folder first.
	 * @throws UncheckedIOException when the file cannot be written
	 */
	public static void saveFile(String text, File file) {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				// The result of mkdirs is not checked; if the folder is missing, write fails and
				// throws.
				parent.mkdirs();
			}
			// An existing file is replaced.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads "key=value" lines of the file into the map, a later key replacing an earlier one.
	 * Blank lines and lines starting with '#' are skipped; a missing file adds nothing.
	 */
	public static void loadPreferences(File file, Map<String, String> preferences) {
		if (file == null || !file.isFile()) {
			return;
		}
		// Invalid UTF-8 ends reading with an IOException, keeping the lines read before it.
		try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.charAt(0) == '#') {
					continue;
				}
				int eq = line.indexOf('=');
				// A line starting with '=' or without one is skipped. The value may hold '=':
				// "a=b=c" gives a → "b=c".
				if (eq > 0) {
					preferences.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			// what was read so far stays
		}
	}

	/**
	 * @return whether the name can name a sketch source file and the C++ symbols made from it:
	 *         letters, digits and underscores, not starting with a digit, at most 63 characters
	 */
	public static boolean isSanitaryName(String name) {
		return name != null && name.length() <= 63 && name.matches("[A-Za-z_][A-Za-z0-9_]*"); //$NON-NLS-1$
	}
}
