/*
 * Switches the C/C++ formatter between spaces and tabs for indentation, and shows the current
 * choice as a check mark on the command's menu item. Only the custom formatter profile with ID
 * "_CCS" is read or changed. Each helper reads the profile list fresh from the instance-scope
 * preferences, so nothing is cached except the command. The execute method writes the inverted
 * setting into that profile and then flips the command's toggle state. The check mark itself is
 * taken from the profile, not from the toggle state. The command is enabled only while "_CCS" is
 * the selected profile.
 */
package com.ti.ccstudio.internal.ui.actions;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.internal.ui.preferences.PreferencesAccess;
import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileManager;
import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileStore;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileManager;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileVersioner;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.menus.UIElement;

/**
 * Enables/disables use spaces for tab option
 * 
 */
@SuppressWarnings("restriction")
public class ToggleUseSpacesForTab extends AbstractHandler implements IElementUpdater
{

	/**
	 * Constructor
	 */
	public ToggleUseSpacesForTab()
	{
		/*
		 * Look up this handler's command so its toggle state can be changed
		 */
		ICommandService commandService = PlatformUI.getWorkbench().getService(
				ICommandService.class);
		// These asserts are checked only when assertions are enabled; otherwise a missing service
		// or command shows up later as a NullPointerException.
		assert (commandService != null);
		this.command = commandService.getCommand(ToggleUseSpacesForTab.ID);
		assert (this.command != null);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// The new value is written before the state is toggled, since toggling refreshes the check
		// mark from the profile (updateElement).
		boolean state = ((Boolean) this.command.getState(RegistryToggleState.STATE_ID).getValue()).booleanValue();

		// For example, a toggle state of true writes "tab" into the profile, and the toggle then
		// becomes false.
		setEditorUseSpaceForTab(!state);
		HandlerUtil.toggleCommandState(this.command);

		return null;
	}

	/**
	 * The check mark comes from the stored profile, so it stays right even if the profile is
	 * changed elsewhere or the write in execute fails.
	 */
	@SuppressWarnings("rawtypes")
	public void updateElement(UIElement element, Map parameters)
	{
		element.setChecked(isUsingSpaceForTab());
	}

	/**
	 * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		// If reading the profiles or looking up the selection throws anything, the command is
		// reported as disabled.
		try
		{
			ProfileVersioner versioner = new ProfileVersioner();
			FormatterProfileStore store = new FormatterProfileStore(versioner);

			IScopeContext context = PreferencesAccess.getOriginalPreferences().getInstanceScope();
			List<ProfileManager.Profile> profiles = store.readProfiles(context);

			if (profiles == null)
			{ // If unable to read profiles, start with an empty list
				profiles = new ArrayList<ProfileManager.Profile>();
			}

			ProfileManager manager = new FormatterProfileManager(profiles, context,
					PreferencesAccess.getOriginalPreferences(), versioner);
			ProfileManager.Profile selectedProfile = manager.getSelected();

			// The profile must be selected, not just present, for the command to be enabled.
			if ("_CCS".equals(selectedProfile.getID()))
			{
				return true;
			}
		}
		catch (Exception exc)
		{
			// Any exception gives false.
			return false;
		}

		return false;
	}

	/**
	 * Sets editor to use spaces or tabs
	 * 
	 * @param useSpace true to use space
	 */
	private void setEditorUseSpaceForTab(boolean useSpace)
	{
		try
		{
			ProfileVersioner versioner = new ProfileVersioner();
			FormatterProfileStore store = new FormatterProfileStore(versioner);

			IScopeContext context = PreferencesAccess.getOriginalPreferences().getInstanceScope();
			List<ProfileManager.Profile> profiles = store.readProfiles(context);

			if (profiles == null)
			{ // If unable to read profiles, start with an empty list
				profiles = new ArrayList<ProfileManager.Profile>();
			}

			ProfileManager manager = new FormatterProfileManager(profiles, context,
					PreferencesAccess.getOriginalPreferences(), versioner);
			ProfileManager.CustomProfile ccsProfile = null;

			// Only custom profiles are searched, and the first one with ID "_CCS" is used.
			// Built-in profiles are never changed.
			for (ProfileManager.Profile profile : profiles)
			{
				if (profile instanceof ProfileManager.CustomProfile)
				{
					ProfileManager.CustomProfile customProfile = (ProfileManager.CustomProfile) profile;

					if ("_CCS".equals(customProfile.getID()))
					{
						ccsProfile = customProfile;
						break;
					}
				}
			}

			// If there is no "_CCS" profile, nothing is written and nothing is logged.
			if (ccsProfile != null)
			{
				Map<String, String> settings = ccsProfile.getSettings();

				settings.put("org.eclipse.cdt.core.formatter.tabulation.char",
						useSpace ? "space" : "tab");

				// The changed profile is added back to the manager so that the sorted list written
				// next contains it. The changes are then committed to the instance scope.
				manager.addProfile(ccsProfile);
				store.writeProfiles(manager.getSortedProfiles(), context);
				manager.commitChanges(context);
			}
		}
		catch (Exception exc)
		{
			// The exception is logged but not rethrown, so execute still flips the toggle state.
			CCStudioUIPlugin.log(exc);
		}
	}

	/**
	 * Gets the spaces for tabs setting from the profile
	 * 
	 * @return true if we are using space for tab
	 */
	private boolean isUsingSpaceForTab()
	{
		try
		{
			ProfileVersioner versioner = new ProfileVersioner();
			FormatterProfileStore store = new FormatterProfileStore(versioner);

			IScopeContext context = PreferencesAccess.getOriginalPreferences().getInstanceScope();
			List<ProfileManager.Profile> profiles = store.readProfiles(context);

			if (profiles == null)
			{ // If unable to read profiles, start with an empty list
				profiles = new ArrayList<ProfileManager.Profile>();
			}

			ProfileManager.CustomProfile ccsProfile = null;

			for (ProfileManager.Profile profile : profiles)
			{
				if (profile instanceof ProfileManager.CustomProfile)
				{
					ProfileManager.CustomProfile customProfile = (ProfileManager.CustomProfile) profile;

					if ("_CCS".equals(customProfile.getID()))
					{
						ccsProfile = customProfile;
						break;
					}
				}
			}

			if (ccsProfile != null)
			{
				// A profile without this key counts as using tabs.
				return "space".equals(ccsProfile.getSettings().get(
						"org.eclipse.cdt.core.formatter.tabulation.char"));
			}
		}
		catch (Exception exc)
		{
		}

		// This is reached when there is no "_CCS" profile or when reading failed. Failures here
		// are swallowed without logging.
		return false;
	}

	/** This handler's command */
	private final Command command;

	/** Command ID */
	private static final String ID = "com.ti.ccstudio.ui.command.toggleUseSpacesForTab";
}
