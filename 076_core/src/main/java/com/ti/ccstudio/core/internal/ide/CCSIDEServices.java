package com.ti.ccstudio.core.internal.ide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.osgi.service.prefs.BackingStoreException;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.internal.CCSNature;
import com.ti.common.core.internal.IIDEServices;
import com.ti.common.core.internal.IPendingIDESettingsChange;

/**
 * The IDE services of CCS (contributed to <code>com.ti.common.core.ideServices</code>): the install
 * folders, the projects CCS handles, work deferred until the IDE initialization participants are
 * ready, and settings kept in the core plug-in's preferences.
 */
public class CCSIDEServices implements IIDEServices {

	/** Extension point of the {@link IIDEInitializationParticipant}s */
	public static final String EXTPT_IDE_INITIALIZATION_PARTICIPANTS = CCStudioPlugin.PLUGIN_ID + ".ideInitializationParticipants"; //$NON-NLS-1$

	/** Preference node below which the settings are kept */
	private static final String SETTINGS_NODE = "ideSettings"; //$NON-NLS-1$

	/** Separates the values of a setting */
	private static final String SEPARATOR = "\n"; //$NON-NLS-1$

	/**
	 * Filled once, on first use, from the extension registry; contributions added later are not
	 * picked up.
	 */
	private List<IIDEInitializationParticipant> participants;

	/**
	 * @return whether the project is an open project with the CCS nature
	 */
	public static boolean isCCSProject(IProject project) {
		try {
			// isOpen is checked before hasNature, which fails on a closed project; null and closed
			// projects count as not CCS.
			return project != null && project.isOpen() && project.hasNature(CCSNature.NATURE_ID);
		} catch (CoreException e) {
			CCStudioPlugin.log(e);
			return false;
		}
	}

	public IPath getInstallLocation() {
		return PathManager.INSTANCE.getProductDir();
	}

	public IPath getBasePackageRepository() {
		return PathManager.INSTANCE.getCCSBaseDir();
	}

	public boolean handlesProject(IProject project) {
		return isCCSProject(project);
	}

	/**
	 * Runs the runnable when every contributed initialization participant is ready, in the order of
	 * contribution; at once when there are none.
	 */
	public void runWhenReady(Runnable runnable) {
		runWhenReady(getParticipants(), 0, runnable);
	}

	/**
	 * Chains the participants: each one's callback starts the next, so the runnable runs only
	 * after the last calls back. If a participant never calls back, the runnable never runs.
	 */
	private void runWhenReady(final List<IIDEInitializationParticipant> list, final int index, final Runnable runnable) {
		if (index >= list.size()) {
			runnable.run();
		} else {
			list.get(index).runWhenReady(new Runnable() {
				public void run() {
					runWhenReady(list, index + 1, runnable);
				}
			});
		}
	}

	private synchronized List<IIDEInitializationParticipant> getParticipants() {
		if (participants == null) {
			participants = new ArrayList<IIDEInitializationParticipant>();
			// A participant whose class cannot be created is logged and left out, so the others
			// still run.
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTPT_IDE_INITIALIZATION_PARTICIPANTS)) {
				try {
					participants.add((IIDEInitializationParticipant) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					CCStudioPlugin.log(e);
				}
			}
		}
		return participants;
	}

	private IEclipsePreferences getSettingsNode() {
		return (IEclipsePreferences) InstanceScope.INSTANCE.getNode(CCStudioPlugin.PLUGIN_ID).node(SETTINGS_NODE);
	}

	public Set<String> getSetting(String nodename) {
		String value = getSettingsNode().get(nodename, null);
		// A missing or empty value gives an empty, modifiable set. Otherwise the value is split on
		// newlines and the stored order is kept: a, newline, b gives {a, b}.
		return value == null || value.isEmpty() ? new LinkedHashSet<String>() : new LinkedHashSet<String>(Arrays.asList(value.split(SEPARATOR)));
	}

	public void setSetting(String nodename, Set<String> nodevalue) {
		if (nodevalue == null) {
			// null removes the setting; nothing reaches the backing store until persistSettings.
			getSettingsNode().remove(nodename);
		} else {
			// Values are joined with newlines, so a value must not hold a newline itself. An empty
			// set is stored as an empty string and reads back as an empty set.
			getSettingsNode().put(nodename, String.join(SEPARATOR, nodevalue));
		}
	}

	public void persistSettings() {
		try {
			getSettingsNode().flush();
		} catch (BackingStoreException e) {
			CCStudioPlugin.log(e);
		}
	}

	public IPendingIDESettingsChange newPendingSettingsChange() {
		return new PendingSettingsChange();
	}

	/**
	 * Settings changed aside and written to the live settings by {@link #apply()}.
	 */
	private class PendingSettingsChange implements IPendingIDESettingsChange {
		private final Map<String, Set<String>> staged = new HashMap<String, Set<String>>();

		public Set<String> getSetting(String nodename) {
			// A staged value wins over the live one, even a staged null, so a pending removal
			// reads as null.
			return staged.containsKey(nodename) ? staged.get(nodename) : CCSIDEServices.this.getSetting(nodename);
		}

		public void setSetting(String nodename, Set<String> nodevalue) {
			staged.put(nodename, nodevalue);
		}

		/**
		 * Nothing to write here; staged values reach the preferences only through apply.
		 */
		public void persistSettings() {
		}

		public IPendingIDESettingsChange newPendingSettingsChange() {
			// A change asked of a change is the same change, so nested edits stay staged here.
			return this;
		}

		/** Takes the live value of every setting into the change. */
		public void captureSnapshot(IProvisioningPlan plan) {
			try {
				for (String key : getSettingsNode().keys()) {
					// Settings already staged are kept; the snapshot fills in only the rest. The
					// plan is not used.
					if (!staged.containsKey(key)) {
						staged.put(key, CCSIDEServices.this.getSetting(key));
					}
				}
			} catch (BackingStoreException e) {
				CCStudioPlugin.log(e);
			}
		}

		public void apply() {
			for (Map.Entry<String, Set<String>> entry : staged.entrySet()) {
				// A staged null removes the setting; everything is written out once, after the
				// loop.
				CCSIDEServices.this.setSetting(entry.getKey(), entry.getValue());
			}
			CCSIDEServices.this.persistSettings();
		}
	}
}
