package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Utility class for license setup
 */
public class LicenseSetupUtils {
	
	/**
	 * Runs the given operation modally and reports failure in an error dialog. A null operation
	 * counts as success, and so does cancellation, so only an InvocationTargetException returns
	 * false.
	 */
	public static boolean performAction(final Shell shell, IRunnableWithProgress op) {
		if (op == null) {
			return true;
		}

		try {
			run(shell, op);
		} catch (InvocationTargetException e) {
			String msg = e.getMessage();
			// Prefers the wrapper's own message, which the operations here set to a user-facing
			// text, and falls back to the cause's message when none was given.
			openErrorDialog(msg != null ? msg : e.getCause().getLocalizedMessage());
			return false;
		} catch (InterruptedException e) {
			// An interrupted or cancelled operation is not treated as a failure, so the wizard may
			// still close.
			return true;
		}

		return true;
	}
	
	/**
	 * Executes an operation in a modal context while showing a busy indicator
	 * on the shell's display.
	 * 
	 * @param op
	 *            contains the operation
	 */
	private static void run(final Shell shell,final IRunnableWithProgress op)
			throws InvocationTargetException, InterruptedException {

		final Display display = shell.getDisplay();

		// The anonymous Runnable cannot throw checked exceptions, so they are captured in these
		// one-element arrays and rethrown after the busy indicator ends.
		final InvocationTargetException[] ite = new InvocationTargetException[1];
		final InterruptedException[] ie = new InterruptedException[1];

		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				try {
					// Passing true forks the operation to a separate thread while the display
					// keeps processing events; the monitor is a NullProgressMonitor, so progress
					// and cancel requests from the operation go nowhere.
					ModalContext.run(op, true, new NullProgressMonitor(), display);
				} catch (InvocationTargetException e) {
					ite[0] = e;
				} catch (InterruptedException e) {
					ie[0] = e;
				}
			}
		});

		// At most one of the two slots is set, because each catch ends the modal run.
		if (ite[0] != null) {
			throw ite[0];
		} else if (ie[0] != null) {
			throw ie[0];
		}
	}
	
	/**
	 * Opens up an error dialog box with the specified error message
	 * 
	 * @param msg
	 */

	protected static void openErrorDialog(final String msg) {
		final Display display = PlatformUI.getWorkbench().getDisplay();

		// syncExec lets this be called from a non-UI thread and blocks until the user dismisses
		// the dialog.
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(display.getCurrent().getActiveShell(),
						CCSDebugUIMessages.LicenseDialog_error_title, msg);
			}
		});
	}

	/**
	 * Opens up an information dialog box with the specified message
	 * 
	 * @param msg
	 */
	protected static void openInfoDialog(final String msg) {
		final Display display = PlatformUI.getWorkbench().getDisplay();

		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(display.getCurrent().getActiveShell(),CCSDebugUIMessages.LicenseDialog_info_title, msg);
			}
		});
	
	}

	/**
	 * Creates IRunnableWithProgress operation to setup license server
	 * 
	 * @param address
	 * @param port
	 * @return an instance of IRunnableWithProgress
	 */
	public static IRunnableWithProgress createLicenseServerSetupOperation(final String address, final String port) {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Check if port number is valid
				try {
					// Only checks that the port parses as an integer; range is not checked, so "0"
					// or "99999" pass.
					Integer.valueOf(port);

				} catch (NumberFormatException e) {
					throw new InvocationTargetException(e, CCSDebugUIMessages.LicenseDialog_invalidPortNumber_err);
				}

				// The format receives port as argument 0 and address as argument 1, so the message
				// pattern must place them in that order.
				LicenseManager.INSTANCE.addLicenseLocation(MessageFormat.format(
						CCSDebugUIMessages.LicenseDialog_licenseServerSetupFormat, port, address), monitor);
			}
		};
	}
	
	/**
	 * Constructs an instance of IRunnableWithProgress that adds the license
	 * file with the specified location to the license manager
	 * 
	 * @param locationPath
	 *            file system path to the license file
	 * @return an instance of IRunnableWithProgress
	 */
	public static IRunnableWithProgress createLocationOperation(final String locationPath) {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				File file = new File(locationPath);

				// Checks run from most to least basic so the user sees the first reason the path
				// is unusable; each becomes an InvocationTargetException whose cause message is
				// shown by performAction.
				if (!file.exists()) {
					throw new InvocationTargetException(new IllegalArgumentException(MessageFormat.format(
							CCSDebugUIMessages.LicenseDialog_pathDoesNotExist_err, locationPath)));
				}
				if (!file.isFile()) {
					throw new InvocationTargetException(new IllegalArgumentException(MessageFormat.format(
							CCSDebugUIMessages.LicenseDialog_pathNotAFile_err, locationPath)));
				}

				if (!file.canRead()) {
					throw new InvocationTargetException(new IllegalArgumentException(MessageFormat.format(
							CCSDebugUIMessages.LicenseDialog_cannotRead_err, locationPath)));
				}

				LicenseManager.INSTANCE.addLicenseLocation(locationPath, monitor);
			}
		};
	}

	/**
	 * Creates IRunnableWithProgress operation to launch browser to the
	 * specified registration URL
	 * 
	 * @param registrationURL
	 * @return an instance of IRunnableWithProgress
	 */
	public static IRunnableWithProgress createRegisterOperation(final String registrationURL) {
		//Display the information box
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), CCSDebugUIMessages.LicenseDialog_generateLicenseInfoBox_title,
				CCSDebugUIMessages.LicenseDialog_generateLicenseInfoBox_text);

		// The information box is shown when the operation is created, not when it runs, so it must
		// be called on the UI thread.
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Opening product registration page...", 1);
				try {
					// Launch the external browser on the desired page
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.getExternalBrowser();
					browser.openURL(new URL(registrationURL));
					
					monitor.worked(1);
				} catch (MalformedURLException e) {
					// Rethrown without a message, so performAction shows the cause's localized
					// message instead.
					throw new InvocationTargetException(e);
				} catch (Exception e) {
					// Set up the message to avoid underline URL
					String tempUrl = registrationURL.replaceAll("&", "&&");
					
					CCSDebugUIPlugin.log(CCSDebugUIPlugin.newErrorStatus(IStatus.OK, e.getMessage(), e));
					throw new InvocationTargetException(
							e,
							CCSDebugUIMessages.LicenseDialog_openBrowserErrorBox_title
									+ "\n\n" //$NON-NLS-1$
									+ MessageFormat.format(
											CCSDebugUIMessages.LicenseDialog_openBrowserErrorBox_text, tempUrl));
				} finally {
					// Runs on success and on both failure paths, so the task begun above is always
					// closed.
					monitor.done();
				}
			}
		};
	}
	
	/**
	 * This function is used to format the UI message
	 * 
	 * @param msg
	 *            the original message string
	 * @param limitation
	 *            the max number of characters before word wrap
	 * @return formatted message
	 */
	public static String formatMessage(String msg, int limitation) {
		// Inserts a newline before a word once the built text reaches the next multiple of the
		// limit. With limit 10, "aaaa bbbb cccc dddd" becomes "aaaa bbbb \ncccc dddd": line breaks
		// come after the limit is reached, so a line can exceed it. Null or blank input is
		// returned unchanged, and other input is trimmed.
		String result;
		if (msg == null || msg.trim().length() == 0) {
			result = msg;
		} else {
			String origMsg = msg.trim();
			int fixLength = limitation;
			int length = origMsg.length();
			String outputLine = "";
			if (length <= fixLength) {
				result = origMsg;
			} else {
				// The lookbehind splits after each space and keeps the space on the preceding
				// word, so joining the pieces rebuilds the original text.
				String[] output = origMsg.split("(?<=[ ])");
				int lineCount = 1;
				for (int j = 0; j < output.length; j++) {
					// Compares the total length so far, newlines included, against lineCount times
					// the limit, so each earlier newline counts toward the next threshold.
					if (outputLine.length() >= lineCount * fixLength) {
						outputLine += "\n";
						lineCount++;
					}
					outputLine += output[j];
				}
				result = outputLine;
			}
		}
		return result;
	}
}
