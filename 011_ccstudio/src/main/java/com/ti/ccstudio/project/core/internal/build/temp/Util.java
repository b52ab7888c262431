package com.ti.ccstudio.project.core.internal.build.temp;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Utility class providing a collection of build model related methods
 */
class Util {

	/**
	 * Save the specified string buffer to the specified file; failures are logged
	 *
	 * @param buffer buffer content
	 * @param file file to save the buffer content into
	 */
	public static void save(StringBuffer buffer, IFile file) throws CoreException {
		// Every failure, including a CoreException, is caught and logged, so nothing reaches the
		// caller despite the throws clause.
		try {
			// The charset is set before writing, so the recorded encoding matches the bytes
			// written.
			String encoding = "UTF-8"; //$NON-NLS-1$
			// set the file content encoding first
			file.setCharset(encoding, null);

			//save the file content
			final byte[] bytes = buffer.toString().getBytes(encoding);
			final ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

			// The file must already exist. Otherwise setContents fails and the failure is only
			// logged.
			file.setContents(stream, true, true, null);
		} catch (final Exception x) {
			ProjectCorePlugin.log(x);
		}
	}
}
