package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Creates target configuration (.ccxml) files.
 */
public class DefaultSystemSetupGenerator {

	/** The extension of target configuration files */
	public static final String SYSTEM_SETUP_FILE_EXTENSION = "ccxml"; //$NON-NLS-1$

	/** The default name of a new target configuration file */
	public static final String SYSTEM_SETUP_FILENAME = "NewTargetConfiguration." + SYSTEM_SETUP_FILE_EXTENSION; //$NON-NLS-1$

	/**
	 * The class only holds static methods and is never instantiated.
	 */
	private DefaultSystemSetupGenerator() {
	}

	/**
	 * @return the name of the default target configuration file of a board or device: its name
	 *         with every character other than letters, digits, '.', '-' and '_' made '_'
	 */
	public static String composeDefaultTargetConfigurationFileName(SetupItem boardOrDevice) {
		// For example, a board named "My Board (rev 2)" gives "My_Board__rev_2_.ccxml".
		return boardOrDevice.name.replaceAll("[^A-Za-z0-9._-]", "_") + '.' + SYSTEM_SETUP_FILE_EXTENSION; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Creates an empty target configuration file.
	 *
	 * @param directory the directory of the new file
	 * @param fileName the name of the new file
	 * @param monitor progress monitor, may be null
	 * @return the new file's path, or null when it could not be written
	 */
	public static IPath createSystemSetup(String directory, String fileName, IProgressMonitor monitor) {
		File file = new File(directory, fileName);
		// Drops ".ccxml" so the configuration name carries no extension: "Foo.ccxml" has 9
		// characters, minus 5 for the extension and 1 for the dot, which leaves "Foo".
		String name = fileName.endsWith('.' + SYSTEM_SETUP_FILE_EXTENSION)
				? fileName.substring(0, fileName.length() - SYSTEM_SETUP_FILE_EXTENSION.length() - 1) : fileName;
		try {
			SystemSetupEditor editor = new SystemSetupEditor();
			editor.create(name);
			write(file, editor.getXmlText());
			return new Path(file.getAbsolutePath());
		} catch (Exception x) {
			return null;
		}
	}

	/**
	 * Creates a target configuration file for a connection and a board or device.
	 *
	 * @return the new file
	 */
	public static File createSystemSetup(File file, SetupItem connection, SetupItem boardOrDevice)
			throws HardwareDbException {
		String name = file.getName();
		if (name.endsWith('.' + SYSTEM_SETUP_FILE_EXTENSION)) {
			name = name.substring(0, name.length() - SYSTEM_SETUP_FILE_EXTENSION.length() - 1);
		}
		SystemSetupEditor editor = new SystemSetupEditor();
		editor.create(name);
		// Without a connection, the configuration holds only the board or device.
		if (connection != null) {
			editor.setConnection(connection);
		}
		editor.setBoardOrDevice(boardOrDevice);
		try {
			write(file, editor.getXmlText());
		} catch (IOException x) {
			throw new HardwareDbException("Cannot write target configuration: " + file, x); //$NON-NLS-1$
		}
		return file;
	}

	private static void write(File file, String text) throws IOException {
		// getAbsoluteFile gives a bare relative name a parent folder; missing folders are created,
		// and if that fails, opening the stream fails instead.
		file.getAbsoluteFile().getParentFile().mkdirs();
		// An existing file is overwritten.
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			os.close();
		}
	}
}
