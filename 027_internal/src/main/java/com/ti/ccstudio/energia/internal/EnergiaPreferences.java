package com.ti.ccstudio.energia.internal;

import com.ti.ccstudio.core.internal.ide.CCSIDESettings;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Static accessor for Energia-related preferences.
 *
 */
public abstract class EnergiaPreferences {
	
	public static final String PREF__ENERGIA_INSTALL_DIR = "ENERGIA_INSTALL_DIR"; //$NON-NLS-1$
	public static final String PREF__USE_SIMPLE_PERSPECTIVE = "USE_SIMPLE_PERSPECTIVE"; //$NON-NLS-1$
	
	private static IEclipsePreferences store;
	
	/**
	 * @return the location of the Energia installation, or null if not set
	 * @see setEnergiaInstallLocation(IPath)
	 */
	public static IPath getEnergiaInstallLocation() {
		String location = CCSIDESettings.getInstance().getStringSetting(PREF__ENERGIA_INSTALL_DIR);
		// An empty stored string still yields a path rather than null.
		return location == null ? null : Path.fromOSString(location);
	}
	
	/**
	 * Set the location of the Energia installation.
	 * @param location
	 * @return true if the current location was changed
	 * @see getEnergiaInstallLocation()
	 */
	public static boolean setEnergiaInstallLocation(IPath location) {
		IPath currentSetting = getEnergiaInstallLocation();
		
		// Null-safe comparison: returns false when both are null or when the paths are equal.
		if(currentSetting == null ? location == null : currentSetting.equals(location))
			return false;
		
		if(location == null)
			location = Path.EMPTY;
		CCSIDESettings.getInstance().setStringSetting(PREF__ENERGIA_INSTALL_DIR, location.toString());
		return true;
	}
	
	/**
	 * Gets the user preference indicating whether or not the TI Simple perspective
	 * should be used when an Energia sketch is imported.
	 * @return
	 * <ul>
	 * <li> null indicates that the user will be asked each time
	 * <li> false means the perspective should not be used
	 * <li> true means the perspective should always be switched to
	 * </ul>
	 * @see shouldSwitchPerspective(Shell)
	 */
	public static Boolean getUseSimplePerspective() {
		// Read through the preferences service, but written through getStore() to the plugin's own
		// node.
		String useSimplePerspective = Platform.getPreferencesService().getString(EnergiaPlugin.PLUGIN_ID, PREF__USE_SIMPLE_PERSPECTIVE, null, null);
		return useSimplePerspective == null ? null : Boolean.parseBoolean(useSimplePerspective);
	}
	
	/**
	 * Sets the user preference for using the TI Simple perspective.
	 * @param useSimplePerspective
	 * @return true if the preference was changed
	 */
	public static boolean setUseSimplePerspective(Boolean useSimplePerspective) {
		Boolean currentSetting = getUseSimplePerspective();
		
		// Compares references; Boolean.parseBoolean returns the cached TRUE or FALSE, so this
		// works for values read back from the store.
		if(currentSetting == useSimplePerspective)
			return false;
		
		if(useSimplePerspective == null) {
			getStore().remove(PREF__USE_SIMPLE_PERSPECTIVE);
		}
		else {
			getStore().put(PREF__USE_SIMPLE_PERSPECTIVE, useSimplePerspective.toString());
		}
		return true;
	}
	
	/**
	 * Decides, asking the user if no preference is stored, whether to switch
	 * to the TI Simple perspective.
	 * @return whether or not to switch
	 */
	public static boolean shouldSwitchPerspective(Shell shell) {
		// don't switch if we're already in the TI Simple perspective
		IPerspectiveDescriptor perspective = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
		if(perspective != null && "com.ti.ccstudio.TISimplePerspective".equals(perspective.getId())) //$NON-NLS-1$
			return false;
		
		// get the TI Simple perspective information
		perspective = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.ti.ccstudio.TISimplePerspective"); //$NON-NLS-1$
		
		// find out if the user has a preferred response
		Boolean preference = getUseSimplePerspective();
		if(preference != null)
			return preference;
		
		// ask the user what they want to do
		MessageDialogWithToggle d = MessageDialogWithToggle.openYesNoQuestion(shell,
				EnergiaMessages.importSketchWizard_msg_confirmPerspectiveSwitch_title,
				NLS.bind(EnergiaMessages.importSketchWizard_msg_confirmPerspectiveSwitch_message, perspective.getLabel()),
				ProjectUIMessages.MessageBox_doNotShowAgain, false, null, null);
		preference = (d.getReturnCode() == IDialogConstants.YES_ID);
		// The answer is saved only when the user ticks the toggle; otherwise the question is asked
		// again next time.
		if(d.getToggleState())
			setUseSimplePerspective(preference);
		
		return preference;
	}
	
	public static String get(String name) {
		return Platform.getPreferencesService().getString(EnergiaPlugin.PLUGIN_ID, name, null, null);
	}
	
	public static void set(String name, String value) {
		// A null value removes the key, so a later get returns null again.
		if(value == null) {
			getStore().remove(name);
		}
		else {
			getStore().put(name, value);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls fetch the preference node only once.
	 */
	private static synchronized IEclipsePreferences getStore() {
		if(store == null) {
			store = EnergiaPlugin.getDefault().getPreferences();
		}
		return store;
	}
}
