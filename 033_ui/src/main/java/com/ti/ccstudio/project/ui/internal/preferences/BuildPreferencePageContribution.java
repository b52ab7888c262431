package com.ti.ccstudio.project.ui.internal.preferences;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.ui.internal.preferences.BuildPreferencePageViewer;
import com.ti.common.project.ui.internal.preferences.IBuildPreferencePageContribution;
import com.ti.common.project.ui.internal.preferences.ICorePreferenceProvider;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Contributes to the build preference page
 * 
 */
public class BuildPreferencePageContribution implements
		IBuildPreferencePageContribution, ICorePreferenceProvider
{
	// private static keys
	private static final String PREF__ISA_FAMILY = "ISA_FAMILY"; //$NON-NLS-1$
	private static final String PREF__CODEGEN_VERSION = "CODEGEN_VERSION"; //$NON-NLS-1$

	/**
	 * Capture single or multiple calls by buffering up the name as it existed
	 * before the viewer started initializing. This operation is called
	 * 'ignoring events'
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Per-combo data key for a nesting counter; modify events are suppressed while it is above
	 * zero.
	 */
	private static final String DATA__IGNORE_EVENTS_COUNT = "IGNORE_EVENTS_COUNT"; //$NON-NLS-1$
	/**
	 * Per-combo data key for the text captured when suppression starts, compared again when it
	 * ends.
	 */
	private static final String DATA__LAST_VALUE = "LAST_VALUE"; //$NON-NLS-1$

	// private static vars
	private static IPreferenceStore store = ProjectUIPlugin.getDefault()
			.getPreferenceStore();

	// vars: framework
	private BuildPreferencePageViewer buildPreferencePageViewer;

	// vars: controls
	private Composite contributedArea;
	private Combo cboISAFamily;
	private Combo cboCodegenVersion;
	private boolean showDefaults;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(BuildPreferencePageViewer buildPreferencePageViewer,
			IDialogSettings dialogSettings)
	{
		this.buildPreferencePageViewer = buildPreferencePageViewer;
		// Controls are filled from the stored preferences unless initWithDefaults set this flag,
		// in which case the blank first entries are selected.
		showDefaults = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initWithDefaults(
			BuildPreferencePageViewer buildPreferencePageViewer,
			IDialogSettings dialogSettings)
	{
		this.buildPreferencePageViewer = buildPreferencePageViewer;
		showDefaults = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose()
	{
		// Disposing the area also disposes the combos and labels created inside it; calling this
		// before contributeControls throws a NullPointerException.
		contributedArea.dispose();
		contributedArea = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void contributeControls(Composite parent)
	{
		// layout
		contributedArea = new Composite(parent, SWT.NONE);
		GridData gdContributedArea = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		// Spans every column of the parent, which must use a GridLayout or the cast fails.
		gdContributedArea.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		contributedArea.setLayoutData(gdContributedArea);
		GridLayout glContributedArea = new GridLayout(2, false);
		glContributedArea.marginWidth = 0;
		glContributedArea.marginHeight = 0;
		contributedArea.setLayout(glContributedArea);

		// label: device family
		{
			Label lbl = new Label(contributedArea, SWT.NONE);
			lbl.setText(ProjectUIMessages.buildPreferencePageContribution_deviceFamily);
		}

		// combo: device family
		{
			cboISAFamily = new Combo(contributedArea, SWT.READ_ONLY
					| SWT.BORDER);
			cboISAFamily.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false));
			
			// modify
			cboISAFamily.addModifyListener(new ModifyListener()
			{
				// Remembers the last family reported, so repeated modify events for the same
				// selection do not notify the viewer again.
				private ISAFamily value;
				@Override
				public void modifyText(ModifyEvent e)
				{
					ISAFamily newValue = getSelectedISAFamily();
					// The reference comparison works because the combo data holds the same
					// ISAFamily instances. A change made while events are ignored is not stored,
					// so it is still seen as new when setIsIgnoreEvents replays a Modify on
					// release.
					if (newValue == value || isIgnoreEvents(cboISAFamily))
						return;
					value = newValue;

					// notify the viewer of the new device family
					buildPreferencePageViewer.handleDataChanged(cboISAFamily, null);
				}
			});
		}
		
		// label: codegen version
		{
			Label lbl = new Label(contributedArea, SWT.NONE);
			lbl.setText(ProjectUIMessages.buildPreferencePageContribution_codegenToolsVersion);
		}
		
		// combo: codegen version
		{
			cboCodegenVersion = new Combo(contributedArea, SWT.READ_ONLY
					| SWT.BORDER);
			cboCodegenVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false));
			
			// modify
			cboCodegenVersion.addModifyListener(new ModifyListener()
			{
				private String value;
				@Override
				public void modifyText(ModifyEvent e)
				{
					Version selectedVersion = getSelectedCodegenVersion();
					// A null version maps to the empty string so the equals check works even when
					// nothing is selected.
					String newValue = (selectedVersion != null) ? selectedVersion.toString() : EMPTY_STRING;
					if (newValue.equals(value) || isIgnoreEvents(cboCodegenVersion))
						return;
					value = newValue;

					buildPreferencePageViewer.handleDataChanged(cboCodegenVersion, null);
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeControls()
	{
		// Suppresses the modify events from removeAll, add and setText while the list is rebuilt;
		// a real change is replayed once when the hold is released.
		setIsIgnoreEvents(cboISAFamily, true);
		try
		{
			// populate the list with all of the possible families
			cboISAFamily.removeAll();

			// add a null option so the selection can be deregistered
			cboISAFamily.add(EMPTY_STRING);

			// Item text doubles as the data key, so family names must be unique or a later family
			// replaces an earlier one.
			for (ISAFamily isaFamily : ISAFamily.getInstances())
			{
				String isaFamilyName = isaFamily.getName();
				cboISAFamily.add(isaFamilyName);
				cboISAFamily.setData(isaFamilyName, isaFamily);
			}
			ISAFamily isaFamilyPreference = getISAFamilyPreference();
			// If the stored family name is not in the list, setText on a read-only combo leaves
			// the selection as it was.
			if (isaFamilyPreference != null && !showDefaults)
				cboISAFamily.setText(isaFamilyPreference.getName());
			else
				cboISAFamily.select(0);
			cboISAFamily.setVisibleItemCount(CommonUIUtil.computeListHeight(cboISAFamily
							.getItemCount()));
		}
		finally
		{
			setIsIgnoreEvents(cboISAFamily, false);
		}
		
		// Always notifies once after initialization, even if the replayed event already did, so
		// the codegen version list is rebuilt for the selected family.
		buildPreferencePageViewer.handleDataChanged(cboISAFamily, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDataChanged(Object data, Object newValue)
	{
		updateCodegenVersion(data);
	}

	/**
	 * Update codegen version combo box
	 */
	private void updateCodegenVersion(Object changedData)
	{
		// Only a family change rebuilds the version list; other data changes from the viewer are
		// ignored here.
		if (changedData != cboISAFamily)
			return;
		
		setIsIgnoreEvents(cboCodegenVersion, true);
		try
		{
			// populate the list with all of the possible versions
			cboCodegenVersion.removeAll();

			// add a null option so the selection can be deregistered
			cboCodegenVersion.add(EMPTY_STRING);

			// add versions for the selected device family
			ISAFamily isaFamily = getSelectedISAFamily();
			// With no family selected, the list keeps only the blank entry, and it stays
			// unselected.
			if (isaFamily != null)
			{
				List<Version> codegenVersions = CodegenToolDiscoveryManager.INSTANCE.getCodegenToolVersions(isaFamily);
				for (Version codegenVersion : codegenVersions)
				{
					String codegenVersionString = codegenVersion.toDisplayString(true);
					cboCodegenVersion.add(codegenVersionString);
					cboCodegenVersion.setData(codegenVersionString, codegenVersion);
				}

				// set the default selection based on the last active selection
				Version codegenVersionPreference = getCodegenVersionPreference();
				// The stored version is compared with the items through toDisplayString(true), the
				// same text the items were added with.
				if (codegenVersionPreference != null && !showDefaults)
					cboCodegenVersion.setText(codegenVersionPreference.toDisplayString(true));
				else
					cboCodegenVersion.select(0);
				cboCodegenVersion.setVisibleItemCount(CommonUIUtil
						.computeListHeight(cboCodegenVersion.getItemCount()));
			}
		}
		finally
		{
			setIsIgnoreEvents(cboCodegenVersion, false);
		}
	}

	/**
	 * Set/reset the 'IgnoreEvents' condition for the combo
	 * 
	 * @param c
	 *            control
	 * @param isIgnoreEvents
	 */
	private static void setIsIgnoreEvents(Combo c, boolean isIgnoreEvents)
	{
		// increment/decrement the ignore counter
		// adding a counter allows this function to be called several times
		// without disabling the condition accidentally
		Integer ignoreEventsCount = (Integer) c
				.getData(DATA__IGNORE_EVENTS_COUNT);
		if (ignoreEventsCount == null)
			ignoreEventsCount = 0;
		ignoreEventsCount = ignoreEventsCount
				+ ((isIgnoreEvents) ? 1
						: -1);
		// Clamped at zero so an unmatched release cannot make the counter negative and block later
		// holds.
		ignoreEventsCount = (ignoreEventsCount < 0) ? 0 : ignoreEventsCount;
		c.setData(DATA__IGNORE_EVENTS_COUNT, ignoreEventsCount);

		// release the hold
		// synch up the last assigned value with its UI value
		if (isIgnoreEvents(c) == isIgnoreEvents)
		{
			if (isIgnoreEvents)
				c.setData(DATA__LAST_VALUE, c.getText());
			else
			{
				String lastValue = (String) c.getData(DATA__LAST_VALUE);
				if (!c.getText().equals(lastValue))
					c.notifyListeners(SWT.Modify, new Event());
				c.setData(DATA__LAST_VALUE, null);
			}
		}
	}

	/**
	 * @param c
	 *            control
	 * @return true if events are being ignored for the combo, otherwise false
	 */
	private static boolean isIgnoreEvents(Combo c)
	{
		// events are ignored while the count is non-zero
		Integer ignoreEventsCount = (Integer) c
				.getData(DATA__IGNORE_EVENTS_COUNT);
		return (ignoreEventsCount == null) ? false : (ignoreEventsCount != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void persistUserData()
	{
		// family
		ISAFamily selectedISAFamily = getSelectedISAFamily();
		// Clearing the selection resets the stored key rather than saving an empty id.
		if (selectedISAFamily != null)
			store.setValue(PREF__ISA_FAMILY, selectedISAFamily.getId());
		else
			store.setToDefault(PREF__ISA_FAMILY);
		
		// codegen version
		Version selectedCodegenVersion = getSelectedCodegenVersion();
		if (selectedCodegenVersion != null)
			store.setValue(PREF__CODEGEN_VERSION, selectedCodegenVersion.toString());
		else
			store.setToDefault(PREF__CODEGEN_VERSION);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDeviceFamily()
	{
		ISAFamily isaFamilyPreference = getISAFamilyPreference();
		if (isaFamilyPreference == null)
			return null;
		return isaFamilyPreference.getId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Version getCodegenToolVersion()
	{
		return getCodegenVersionPreference();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPath getCodegenToolLocation()
	{
		ISAFamily isaFamilyPreference = getISAFamilyPreference();
		if (isaFamilyPreference == null)
			return null;
		Version codegenToolVersionPreference = getCodegenVersionPreference();
		if (codegenToolVersionPreference == null)
			return null;
		CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamilyPreference, codegenToolVersionPreference);
		if (tool == null)
			return null;
		return tool.getLocation();
	}

	/**
	 * @return device family combo box selection
	 */
	private ISAFamily getSelectedISAFamily()
	{
		return (ISAFamily) cboISAFamily.getData(cboISAFamily.getText());
	}
	
	/**
	 * @return codegen version combo box selection
	 */
	private Version getSelectedCodegenVersion()
	{
		return (Version) cboCodegenVersion.getData(cboCodegenVersion.getText());
	}

	/**
	 * @return instance from user preferences or null
	 */
	public static ISAFamily getISAFamilyPreference()
	{
		// The stored value is an id, written by persistUserData through getId(); this method
		// returns null when the id matches no family.
		return ISAFamily.getInstance(store.getString(PREF__ISA_FAMILY));
	}
	
	/**
	 * @return codegen version from user preferences or null
	 */
	public static Version getCodegenVersionPreference()
	{
		// return unless the device family preference is defined
		ISAFamily isaFamilyPreference = getISAFamilyPreference();
		if (isaFamilyPreference == null)
			return null;
		
		// return unless the user has previously picked a codegen version
		String persistedCodegenVersion = store.getString(PREF__CODEGEN_VERSION);
		if (persistedCodegenVersion.length() == 0)
			return null;
		
		// return unless the version exists
		Version preferredVersion = Version.parse(persistedCodegenVersion);
		Version supportedVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
				isaFamilyPreference, preferredVersion);
		// A stored version counts only if discovery still reports that exact version for the
		// family; a different or newer match is treated as no preference. The call is expected to
		// return non-null, otherwise equals throws.
		if (supportedVersion.equals(preferredVersion))
			return supportedVersion;
		return null;
	}
}
