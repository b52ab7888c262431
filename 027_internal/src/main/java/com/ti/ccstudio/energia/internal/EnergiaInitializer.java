/*
 * Keeps the workspace set up for a chosen install directory. initializeEnergia stores the new
 * location and, only when the stored value actually changed, sets the ENERGIA_ROOT path variable,
 * rewrites the workspace PATH, and then, inside a modal progress dialog, swaps the old location's
 * "hardware/tools" directory for the new one in the codegen tool discovery path. preInitialize
 * runs the path variable and PATH steps once, when its marker preference is absent and a location
 * is already stored. validateEnergiaInstallLocation checks a candidate directory before it is
 * accepted.
 */
package com.ti.ccstudio.energia.internal;

import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.internal.tools.ICodegenToolDiscoveryParticipant;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.ui.internal.CommonUIMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.internal.core.envvar.EnvironmentVariableManager;
import org.eclipse.cdt.utils.envvar.StorableEnvironment;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EnergiaInitializer implements ICodegenToolDiscoveryParticipant {

	public static final String VAR__ENERGIA_ROOT
		= "ENERGIA_ROOT"; //$NON-NLS-1$
	
	private static final String PREF__IS_NOT_FIRST_LAUNCH
		= "IS_NOT_FIRST_LAUNCH"; //$NON-NLS-1$
	
	public static void initializeEnergia(IPath installLocation) {
		final IPath fInstallLocation = installLocation;
		IPath oldInstallLocation = EnergiaPreferences.getEnergiaInstallLocation();
		// When no location was stored before, the old value falls back to the new one, so the
		// equality check in the runnable skips the removal step.
		final IPath fOldInstallLocation = oldInstallLocation != null ? oldInstallLocation : installLocation;
		
		// if necessary, update preferences
		if(EnergiaPreferences.setEnergiaInstallLocation(installLocation)) {
			// setEnergiaInstallLocation returns false when the stored value equals the new one, so
			// an unchanged location triggers no work at all.
			initializeGlobalPathVariable(installLocation);
			// The raw old location is passed here, not the fallback; when it is null, no PATH
			// entry matches it and only the add takes effect.
			updateGlobalEnvironment(installLocation, oldInstallLocation);
			
			// The same shell parents both the progress dialog and the error dialog below.
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			try {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
				// The first argument forks the work off the UI thread and the second makes it
				// non-cancelable; the runnable reads only the final copies captured above.
				dialog.run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException {
						try {
							// remove old tool discovery path
							if(fOldInstallLocation != null && !fOldInstallLocation.equals(fInstallLocation)) {
								// The old tools directory is removed without checking that it
								// exists, so a deleted old install still leaves the discovery
								// path.
								IPath toolsDirPath = fOldInstallLocation.append("hardware/tools"); //$NON-NLS-1$
								CodegenToolDiscoveryManager.INSTANCE.removeFromToolDiscoveryPath(
										new LinkedHashSet<AToolDiscoveryManager.PathEntry>(Arrays.asList(
												new AToolDiscoveryManager.PathEntry(toolsDirPath,
														AToolDiscoveryManager.PathEntryType.DIRECTORY))),
										monitor);
							}
							
							// add new tool discovery path
							if(fInstallLocation != null) {
								IPath toolsDirPath = fInstallLocation.append("hardware/tools"); //$NON-NLS-1$
								// The new tools directory is added only if it exists as a
								// directory, so a location without it changes nothing here.
								if(toolsDirPath.toFile().isDirectory()) {
									CodegenToolDiscoveryManager.INSTANCE.addToToolDiscoveryPath(
											new LinkedHashSet<IPath>(Arrays.asList(toolsDirPath)),
											monitor);
								}
							}
						} catch(CoreException cx) {
							// run may throw only InvocationTargetException, so the CoreException
							// is wrapped here and unwrapped by the handler below.
							throw new InvocationTargetException(cx);
						}
					}
				});
			}
			catch(InvocationTargetException x) {
				// A CoreException cause is shown to the user with its own status; any other cause
				// is only logged.
				if(x.getCause() instanceof CoreException) {
					ErrorDialog.openError(shell,
							CommonUIMessages.messageBox_summaryTitle,
							CommonUIMessages.messageBox_summaryMessage,
							((CoreException)x.getCause()).getStatus());
				}
				else {
					EnergiaPlugin.log(x);
				}
			}
			catch(InterruptedException x) {
				EnergiaPlugin.log(x);
			}
		}
	}
	
	@Override
	public void preInitialize() {
		// An absent marker preference means first launch; it is written straight away, so this
		// block runs only once.
		boolean isFirstLaunch = EnergiaPreferences.get(PREF__IS_NOT_FIRST_LAUNCH) == null;
		if(isFirstLaunch) {
			EnergiaPreferences.set(PREF__IS_NOT_FIRST_LAUNCH, Boolean.TRUE.toString());
			
			// if installation directory already exists,
			// this is a new workspace on an existing installation
			IPath installLocation = EnergiaPreferences.getEnergiaInstallLocation();
			if(installLocation != null) {
				initializeGlobalPathVariable(installLocation);
				// The same path is passed as both add and remove, so any existing copies are
				// dropped and one copy is appended at the end.
				updateGlobalEnvironment(installLocation, installLocation);
			}
		}
	}
	
	/**
	 * No work is needed after tool discovery.
	 */
	@Override
	public void postInitialize() {}
	
	/**
	 * Set the workspace path variable ENERGIA_ROOT to the specified directory.
	 * 
	 * @param value
	 */
	public static void initializeGlobalPathVariable(IPath value) {
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			// update workspace value
			workspace.getPathVariableManager().setURIValue(
					VAR__ENERGIA_ROOT, URIUtil.toURI(value));
		}
		catch(CoreException cx) {
			EnergiaPlugin.log(cx);
		}
	}
	
	/**
	 * Rebuilds the workspace PATH by keeping every entry that is equal to neither argument and
	 * then appending pathToAdd last; for example, "C:\a;C:\old" with ';', removing C:\old and
	 * adding C:\new, becomes "C:\a;C:\new".
	 */
	public static void updateGlobalEnvironment(IPath pathToAdd, IPath pathToRemove) {
		// The edits are made on a copy and only take effect when setWorkspaceEnvironment stores it
		// at the end.
		StorableEnvironment env = EnvironmentVariableManager.fUserSupplier.getWorkspaceEnvironmentCopy();
		IEnvironmentVariable pathVar = env.getVariable("PATH"); //$NON-NLS-1$
		
		// create it if it doesn't exist
		if(pathVar == null) {
			// A missing PATH is created empty; splitting "" yields one empty entry, which the loop
			// skips.
			pathVar = env.createVariable("PATH", "", 4, EnvironmentVariableManager.getDefault().getDefaultDelimiter()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// build the new value
		StringBuilder sb_newValue = new StringBuilder();
		for(String entry : pathVar.getValue().split(pathVar.getDelimiter())) {
			entry = (entry == null ? "" : entry.trim()); //$NON-NLS-1$
			// Entries are compared as IPath values rather than strings; dropping pathToAdd too
			// keeps it from appearing twice and moves it to the end.
			if(!entry.isEmpty() &&
					!Path.fromOSString(entry).equals(pathToRemove) &&
					!Path.fromOSString(entry).equals(pathToAdd)) {
				sb_newValue.append(entry + pathVar.getDelimiter());
			}
		}
		
		// append the new entry
		if(pathToAdd != null && !pathToAdd.isEmpty()) {
			sb_newValue.append(pathToAdd.toString());
		}
		
		// commit the new value
		env.deleteVariable(pathVar.getName());
		// The variable is deleted and recreated only when the result is non-empty, so an empty
		// result removes PATH from the workspace environment; the original operation and delimiter
		// are kept.
		if(sb_newValue.length() != 0) {
			env.createVariable(pathVar.getName(), sb_newValue.toString(),
				pathVar.getOperation(), pathVar.getDelimiter());
		}
		
		EnvironmentVariableManager.fUserSupplier.setWorkspaceEnvironment(env);
	}
	
	/**
	 * Check that the specified Energia installation location is valid.
	 * @param location
	 * @return null if valid, otherwise an IStatus whose severity is set to:
	 * <ul>
	 * <li>ERROR if the location is not a directory or does not contain Energia</li>
	 * <li>WARNING if the location contains spaces</li>
	 * </ul>
	 */
	public static IStatus validateEnergiaInstallLocation(IPath location) {
		// A null or non-directory location is an ERROR before any contents are checked.
		if(location == null || !location.toFile().isDirectory()) {
			// invalid directory
			return EnergiaPlugin.createStatus(IStatus.ERROR, 0,
					EnergiaMessages.energiaPreferencePage_msg_dirNotFound, null);
		}
		else {
			// directory exists, check for Energia
			boolean executableFound = false;
			// "energia" is accepted on any OS; "energia.exe" is accepted only on win32.
			if(location.append("energia").toFile().isFile()) { //$NON-NLS-1$
				executableFound = true;
			}
			else if("win32".equals(Platform.getOS()) //$NON-NLS-1$
					&& location.append("energia.exe").toFile().isFile()) { //$NON-NLS-1$
				executableFound = true;
			}
			
			if(!executableFound) {
				return EnergiaPlugin.createStatus(IStatus.ERROR, 0,
						EnergiaMessages.energiaPreferencePage_msg_dirNotValid, null);
			}
			else {
				// does the path contain spaces?
				if(location.toString().matches(".*\\s.*")) //$NON-NLS-1$
					return EnergiaPlugin.createStatus(IStatus.WARNING, 0,
							EnergiaMessages.energiaPreferencePage_msg_pathWithSpaces, null);
				
				// Whitespace gives only a WARNING, and only after the launcher is found; for
				// example "C:/Program Files/x" warns, while a plain path returns null, which means
				// valid.
				return null;
			}
		}
	}
}
