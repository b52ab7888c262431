/*
 * Stand-in for CDT UI's formatter ProfileManager: the list of formatter profiles, the selected
 * one, and writing the selection and its settings to the preferences.
 */
package org.eclipse.cdt.internal.ui.preferences.formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.internal.ui.preferences.PreferencesAccess;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public abstract class ProfileManager {

	/**
	 * A named set of formatter settings.
	 */
	public static abstract class Profile implements Comparable<Profile> {
		public abstract String getName();

		public abstract String getID();

		public abstract Map<String, String> getSettings();

		public int compareTo(Profile o) {
			return getName().compareToIgnoreCase(o.getName());
		}
	}

	/**
	 * A profile the user (or the product) defined; its id is '_' followed by its name.
	 */
	public static class CustomProfile extends Profile {
		private final String fName;
		private final Map<String, String> fSettings;
		private int fVersion;
		private final String fKind;

		public CustomProfile(String name, Map<String, String> settings, int version, String kind) {
			fName = name;
			fSettings = settings;
			fVersion = version;
			fKind = kind;
		}

		public String getName() {
			return fName;
		}

		public String getID() {
			return "_" + fName; //$NON-NLS-1$
		}

		public Map<String, String> getSettings() {
			return fSettings;
		}

		public int getVersion() {
			return fVersion;
		}

		public void setVersion(int version) {
			fVersion = version;
		}

		public String getKind() {
			return fKind;
		}
	}

	private final List<Profile> fProfiles;
	private final String fSelectionKey;
	private final String fSettingsNode;
	private Profile fSelected;

	/**
	 * @param profiles the profiles to manage
	 * @param context the scope the selection is read from
	 * @param access preference access
	 * @param selectionKey the key (in the UI plug-in's node) that holds the selected profile id
	 * @param settingsNode the node the settings of the selected profile are written to
	 */
	protected ProfileManager(List<Profile> profiles, IScopeContext context, PreferencesAccess access,
			String selectionKey, String settingsNode) {
		fProfiles = new ArrayList<Profile>(profiles);
		fSelectionKey = selectionKey;
		fSettingsNode = settingsNode;
		String selectedId = context.getNode(FormatterProfileStore.UI_NODE).get(selectionKey, null);
		for (Profile profile : fProfiles) {
			if (profile.getID().equals(selectedId)) {
				fSelected = profile;
			}
		}
		if (fSelected == null && !fProfiles.isEmpty()) {
			fSelected = fProfiles.get(0);
		}
	}

	public Profile getSelected() {
		return fSelected;
	}

	/**
	 * Adds the profile, replacing one with the same id, and selects it.
	 */
	public void addProfile(CustomProfile profile) {
		for (int i = 0; i < fProfiles.size(); i++) {
			if (fProfiles.get(i).getID().equals(profile.getID())) {
				fProfiles.remove(i);
				break;
			}
		}
		fProfiles.add(profile);
		fSelected = profile;
	}

	/**
	 * @return the profiles sorted by name
	 */
	public List<Profile> getSortedProfiles() {
		List<Profile> sorted = new ArrayList<Profile>(fProfiles);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Writes the selected profile's id and settings into the given scope.
	 */
	public void commitChanges(IScopeContext context) {
		if (fSelected == null) {
			return;
		}
		IEclipsePreferences ui = context.getNode(FormatterProfileStore.UI_NODE);
		IEclipsePreferences settings = context.getNode(fSettingsNode);
		ui.put(fSelectionKey, fSelected.getID());
		for (Map.Entry<String, String> e : new HashMap<String, String>(fSelected.getSettings()).entrySet()) {
			settings.put(e.getKey(), e.getValue());
		}
		try {
			ui.flush();
			settings.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
