/*
 * Builds a group of device-specific option combos inside a configuration property page, and saves
 * the choices made there. Option definitions are parsed from the device's "ProjectOptions" string
 * into choicelist options whose choices carry effects. Chosen values are read from and written to
 * the configuration's DEVICE_OPTIONS setting as "id:choiceId;" pairs. The code needs init or
 * initWithDefaults before contributeControls, and contributeControls before initializeControls,
 * because each step reads state the previous one fills; a device change seen in handleChange
 * repeats the last two steps. Selections drive effects through three hooks: viewer side effects
 * while editing, user data for the initializer command, and edits to the project's .ccxml file on
 * save.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;
import com.ti.common.project.ui.internal.properties.IConfigurationPropertiesPageContribution;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This control is responsible for rendering some additional device-specific GUI controls in the contributed area of
 * the configuration property page.
 */
@SuppressWarnings("javadoc")
public class DeviceOptionsPropertiesPageContribution implements IConfigurationPropertiesPageContribution
{
	//
	// Static Constants
	//

	private static final String STG__DEVICE_OPTIONS = "DEVICE_OPTIONS"; //$NON-NLS-1$

	//
	// Member Variables
	//

	private ConfigurationPropertiesPage page;
	/**
	 * Receives change notifications and linker side effects from the combos; taken from the page
	 * at init.
	 */
	private ConfigurationPropertiesPageViewer viewer;
	/**
	 * Kept so onDeviceChanged can rebuild the contributed area in the same parent after a device
	 * switch.
	 */
	private Composite parent;
	private IProject project;

	/**
	 * When non-null, initializeChoicelist inserts a stored value the combo lacks instead of
	 * falling back to the first item.
	 */
	private IConfiguration displayedConfiguration; // may be null

	/**
	 * Compared by reference in handleChange to decide whether the option UI must be rebuilt.
	 */
	private Device device;
	/**
	 * Option id to definition, in the order the device declares them; null when there is no device
	 * or it has no ProjectOptions property, and the UI, save and user-data paths treat null as no
	 * options.
	 */
	private Map<String, AOption> options;

	/**
	 * Current selection per option; keys match by option id (see AOption.equals), so entries still
	 * match option objects rebuilt from the same definition.
	 */
	private final Map<AOption, Value> values = new HashMap<AOption, Value>();

	/**
	 * Holds all contributed widgets so one dispose removes them; null until contributeControls
	 * runs with options present.
	 */
	private Composite contributedArea;

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void init(ConfigurationPropertiesPage page, IConfiguration configuration)
	{
		// remember our configuration
		this.page = page;
		this.viewer = page.getViewer();
		this.project = configuration.getOwner().getProject();
		this.displayedConfiguration = configuration;
		this.device = ProjectCoreUtils.getDevice(configuration);
		this.options = loadOptions(device);

		// Values saved in the configuration replace any left from an earlier init, so the combos
		// show the stored choices.
		values.clear();
		values.putAll(loadValues(configuration, options));
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void initWithDefaults(ConfigurationPropertiesPage page, IConfiguration configuration)
	{
		// remember our configuration
		this.page = page;
		this.viewer = page.getViewer();
		this.project = configuration.getOwner().getProject();
		this.displayedConfiguration = configuration;
		this.device = ProjectCoreUtils.getDevice(configuration);
		this.options = loadOptions(device);

		// Unlike init, no saved values are loaded, so initializeChoicelist selects the first
		// choice of every combo.
		values.clear();
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void dispose()
	{
		// Disposing the composite also disposes the group, labels and combos inside it; the null
		// reset lets a later rebuild start fresh.
		if (contributedArea != null)
		{
			contributedArea.dispose();
			contributedArea = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void forgetInitialValues_deviceSpecific()
	{
		// nothing to do
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void forgetInitialValues_toolChainSpecific()
	{
		// nothing to do
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void contributeControls(Composite parent)
	{
		this.parent = parent;

		// Without option definitions nothing is added, so contributedArea stays null and the page
		// layout is untouched.
		if (options == null)
			return;

		// add a group for the device options
		contributedArea = new Composite(parent, SWT.NONE);
		GridData gdContributedArea = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Spanning all columns of the parent's grid puts the group on its own full-width row; the
		// cast requires the parent to use a GridLayout.
		gdContributedArea.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		contributedArea.setLayoutData(gdContributedArea);
		contributedArea.setLayout(new GridLayout());

		Group grp = new Group(contributedArea, SWT.NONE);
		grp.setText(ProjectUIMessages.deviceOptionsPropertiesPageContribution_deviceOptions);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Two columns pair each option's label with its combo on one row.
		grp.setLayout(new GridLayout(2, false));

		// Iteration follows the LinkedHashMap, so combos appear in the order the device lists the
		// options.
		for (final AOption option : options.values())
			switch (option.type)
			{
				case CHOICELIST:
					createChoicelistControls((ChoicelistOption) option, grp);
					break;
			}
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void initializeControls()
	{
		if (options == null)
			return;

		// Suppresses viewer effects from modify events that the programmatic setText and select
		// calls may raise, while values are still recorded; the finally resets the flag even if a
		// control throws.
		isInitializing = true;

		try
		{
			for (final AOption option : options.values())
			{
				Value value = values.get(option);
				switch (option.type)
				{
					case CHOICELIST:
						initializeChoicelist(option, value);
						break;
				}
			}
		}
		finally
		{
			isInitializing = false;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private final Map<AOption, Control> controls = new HashMap<AOption, Control>();

	//------------------------------------------------------------------------------------------------------------------
	private boolean isInitializing;

	/**
	 * Each choice's display name is stored as combo data keyed by that name, so the listener can
	 * map the selected text back to its Value; two choices sharing a name resolve to the later
	 * one.
	 */
	private void createChoicelistControls(final ChoicelistOption option, Composite parent)
	{
		Label lbl;
		lbl = new Label(parent, SWT.NONE);
		lbl.setText(option.name);

		final Combo cbo = new Combo(parent, SWT.READ_ONLY);
		cbo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cbo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Text not registered through setData yields null, which is then stored as this
				// option's value.
				Value value = (Value) cbo.getData(cbo.getText());
				values.put(option, value);

				// The viewer is told of every change, including those during initialization.
				viewer.notifyChange(option.id);

				// Effects go out only for user edits, and then the effects of every option's
				// current value are resent, not only this one's.
				if (isInitializing)
					return;

				applyViewerEffects(viewer);
			}
		});

		for (Value value : option.choices.values())
		{
			cbo.add(value.name);
			cbo.setData(value.name, value);
		}

		// Registered so initializeChoicelist can find the combo and getApplicableEffects counts
		// only options that have a control.
		controls.put(option, cbo);
	}

	private void initializeChoicelist(AOption option, Value value)
	{
		Combo cbo = (Combo) controls.get(option);
		if (cbo == null)
			return;

		boolean hasSelectionBeenMade = false;

		if (value != null)
		{
			// On a read-only combo, text that matches no item is not set, leaving the text empty,
			// which the next check detects.
			cbo.setText(value.name);

			if (displayedConfiguration != null)
			{
				if (cbo.getText().length() == 0)
				{
					// A stored choice missing from the list is inserted at the top, selected, and
					// mapped to its Value so the listener can resolve it.
					cbo.add(value.name, 0);
					cbo.setText(value.name); // just in case the combo removed the original option
					cbo.setData(value.name, value);
				}
				hasSelectionBeenMade = true;
			}
			else
			{
				// With no configuration, the stored value counts as chosen only if setText
				// actually matched an item.
				if (!hasSelectionBeenMade)
					hasSelectionBeenMade = (cbo.getText().length() != 0);
			}
		}

		// No stored value, or one that could not be shown: fall back to the first choice.
		if (!hasSelectionBeenMade)
			cbo.select(0);

		viewer.notifyChange(option.id);
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void handleChange(String property)
	{
		// Any property change re-reads the device id from the project attributes; the option UI is
		// rebuilt only when Device.getInstance returns a different object than the one held.
		ProjectAttributes context = page.getProjectAttributes();
		if (context == null)
			return;

		Device device = Device.getInstance(context.deviceId);
		if (this.device == device)
			return;

		this.device = device;
		onDeviceChanged();
	}
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void handleSideEffect(String sideEffect, Object... args)
	{
		// This part is not used. We use applyViewerEffects(...), which is called separately.
	}

	//------------------------------------------------------------------------------------------------------------------
	private void onDeviceChanged()
	{
		// Selections are cleared so none from the previous device carries over; initializeControls
		// then picks the first choice of each new combo.
		options = loadOptions(device);
		values.clear();

		if (contributedArea != null)
		{
			contributedArea.dispose();
			contributedArea = null;
		}

		// Rebuilds in the saved parent and fills defaults; the repack lets the page resize for the
		// new number of rows.
		contributeControls(parent);
		initializeControls();

		CommonUIUtil.repack(parent);
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean areAllModificationsTrivial()
	{
		// Any device with options reports non-trivial changes, and saveTrivialModifications always
		// returns false.
		if (options == null)
			return true; // this device has no options

		// assume changes are non-trivial

		return false;
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean saveTrivialModifications()
	{
		return false; // we don't have any trivial modifications
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void saveCustomModifications()
	{
		if (options == null)
			return; // this device has no options

		// Builds text like "mode:a;speed:fast;" from each recorded selection, in HashMap order,
		// which loadValues does not rely on; option ids must contain no ':' or ';' and choice ids
		// no ';' to be read back.
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<AOption, Value> e : values.entrySet())
		{
			AOption option = e.getKey();
			Value value = e.getValue();
			sb.append(option.id)
			.append(':')
			.append(option.serializeValue(value))
			.append(';');
		}

		new CCSConfigurationSettings(displayedConfiguration).set(STG__DEVICE_OPTIONS, sb.toString());
		CTIProjectCoreUtils.saveBuildInfo(project);

		// update .ccxml file
		if (device.isReal())
		{
			// The managed target configuration path is appended to the project location; if that
			// file is missing, only the setting above is saved.
			IPath ccxmlFilePath = ProjectCoreUtils.getManagedTargetConfigurationFilePath(project, device);

			File ccxmlFile = project.getLocation().append(ccxmlFilePath).toFile();
			if (!ccxmlFile.exists())
				return;

			FileInputStream is = null;
			FileOutputStream os = null;

			try
			{
				is = new FileInputStream(ccxmlFile);

				SystemSetupEditor sse = new SystemSetupEditor();
				sse.setInstallDirectory(PathManager.INSTANCE.getSystemSetupDatabaseDir().toString());
				sse.setUserDirectory(PathManager.INSTANCE.getSystemSetupUserDir().toString());
				// The editor needs the install and user directories set before load; the ccxml
				// effects of the current selections are then applied to the loaded model.
				sse.load(is, ccxmlFile.getAbsolutePath());
				applyActiveTargetConfigurationEffects(sse);

				// The input is closed before FileOutputStream reopens and truncates the same path;
				// the second close in the finally block has no further effect.
				is.close();

				os = new FileOutputStream(ccxmlFile);
				// getBytes() encodes with the platform default charset.
				os.write(sse.getXmlText().getBytes());
				os.flush();
			}
			catch (Exception x)
			{
				// Any failure while reading, editing or writing is logged and otherwise ignored;
				// the DEVICE_OPTIONS setting stays saved.
				ProjectUIPlugin.log(null, x);
			}
			finally
			{
				if (is != null)
					try { is.close(); } catch (IOException x) { /* never mind */ }

				if (os != null)
					try { os.close(); } catch (IOException x) { /* never mind */ }
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public Map<String, Object> getUserData()
	{
		if (options == null)
			return Collections.emptyMap(); // this device has no options

		// Filled by the initializer-command hook of each applicable effect.
		final Map<String, Object> data = new HashMap<String, Object>();

		applyInitializerCommandEffects(data);

		return data;
	}

	//------------------------------------------------------------------------------------------------------------------
	private void applyActiveTargetConfigurationEffects(SystemSetupEditor sse)
	{
		for (AEffect effect : getApplicableEffects())
			effect.applyToActiveTargetConfiguration(sse);
	}

	//------------------------------------------------------------------------------------------------------------------
	private void applyViewerEffects(ConfigurationPropertiesPageViewer viewer)
	{
		for (AEffect effect : getApplicableEffects())
			effect.applyToViewer(viewer);
	}

	//------------------------------------------------------------------------------------------------------------------
	private void applyInitializerCommandEffects(Map<String, Object> userData)
	{
		for (AEffect effect : getApplicableEffects())
			effect.applyToInitializerCommand(userData);
	}

	//------------------------------------------------------------------------------------------------------------------
	private List<AEffect> getApplicableEffects()
	{
		// Gathers effects in option order, then in each value's declared order; options without a
		// combo or a recorded value add nothing, so before contributeControls the list is empty,
		// and options must be non-null here.
		final List<AEffect> applicableEffects = new LinkedList<AEffect>();

		for (AOption option : options.values())
		{
			Control ctrl = controls.get(option);
			if (ctrl == null)
				continue;

			Value value = values.get(option);
			if (value == null)
				continue;

			applicableEffects.addAll(value.effects);
		}

		return applicableEffects;
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public String getErrorMessage()
	{
		return null; // no errors can occur here
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public String getWarningMessage()
	{
		return null; // no warnings can occur here
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public String getInfoMessage()
	{
		return null; // no info messages can be displayed here
	}

	//------------------------------------------------------------------------------------------------------------------
	//
	// Helper Functions
	//
	//------------------------------------------------------------------------------------------------------------------

	private static Map<AOption, Value> loadValues(IConfiguration configuration, Map<String, AOption> options)
	{
		// Parses the pairs written by saveCustomModifications; a pair is kept only if it has a
		// colon, names a known option and a choice that option still offers, e.g.
		// "mode:a;gone:x;mode" keeps only mode to a, and a repeated id keeps the last.
		if (options == null)
		{
			return Collections.emptyMap(); // we have no supported options
		}

		String stg = new CCSConfigurationSettings(configuration).get(STG__DEVICE_OPTIONS);
		if (stg == null)
			return Collections.emptyMap(); // we have no configuration settings

		Map<AOption, Value> values = new HashMap<AOption, Value>();

		for (String pair : stg.split(";"))
		{
			String[] tokens = pair.split(":", 2);
			if (tokens.length != 2)
				continue;

			AOption option = options.get(tokens[0]);
			if (option == null)
				continue;

			Value value = option.deserializeValue(tokens[1]);
			if (value == null)
				continue;

			values.put(option, value);
		}

		return values;
	}

	//------------------------------------------------------------------------------------------------------------------
	private static Map<String, AOption> loadOptions(Device device)
	{
		// Definitions are separated by semicolons with optional surrounding whitespace; malformed
		// ones are skipped, and a repeated id replaces the earlier definition but keeps its
		// original position.
		if (device == null)
			return null;

		// parse the list of options, and create a map of id -> AOption objects

		String s = device.getStringProperty("ProjectOptions");
		if (s == null)
			return null; // this device does not support any options

		// An empty map, when every definition is invalid, differs from null: contributeControls
		// still creates the group, only with no combos.
		Map<String, AOption> options = new LinkedHashMap<String, AOption>();

		for (String t : s.split("\\s*;\\s*"))
		{
			AOption option = parseOptionString(t);
			if (option == null)
				continue;

			options.put(option.id, option);
		}

		return options;
	}

	//------------------------------------------------------------------------------------------------------------------
	private static AOption parseOptionString(String s)
	{
		if (s == null)
			return null; // invalid option definition

		try
		{
			// Expected form is type(content), e.g. "choicelist(mode[Mode],
			// a[Alpha]{linkerCmd=a.cmd})"; content runs to the first ')' after '(', and anything
			// after it is ignored.
			int braceOpen = s.indexOf('(');
			int braceClose = s.indexOf(')', braceOpen + 1);
			if ((braceOpen < 0) || (braceClose < 0))
				return null; // invalid option definition

			// ok, parse this option string

			AOption.Type type = AOption.Type.valueOf(s.substring(0, braceOpen).toUpperCase(Locale.ENGLISH));
			String typeString = s.substring(braceOpen + 1, braceClose);

			switch (type)
			{
				case CHOICELIST:
					{
						Map<String, Value> choices = new LinkedHashMap<String, Value>();

						// The first token is the option's id[name] and each later one a
						// choiceId[name]{effects}; for the example above this gives option "mode"
						// named "Mode" and choice "a" named "Alpha" with one linker effect.
						String[] choiceListTokens = typeString.split("\\s*,\\s*");
						if (choiceListTokens.length < 2)
							return null; // no choices, how unfortunate

						String[] optionIdAndName;
						String optionId, optionName;
						String choiceId, choiceName;

						optionIdAndName = parseId(choiceListTokens[0]);
						optionId = optionIdAndName[0];
						optionName = optionIdAndName[1];

						for (int i = 1; i < choiceListTokens.length; i++)
						{
							String choiceString = choiceListTokens[i];

							int curlyBraceOpen = choiceString.indexOf('{');
							int curlyBraceClose = choiceString.indexOf('}', curlyBraceOpen + 1);
							// A choice without a {...} effect block is skipped.
							if ((curlyBraceOpen < 0) || (curlyBraceClose < 0))
								continue; // invalid choice string definition

							String[] choiceIdAndName = parseId(choiceString.substring(0, curlyBraceOpen));
							choiceId = choiceIdAndName[0];
							choiceName = choiceIdAndName[1];

							List<AEffect> effects = parseEffectListString(choiceString.substring(curlyBraceOpen + 1, curlyBraceClose));
							// Choices with no recognized effect are dropped too, so every offered
							// choice changes something.
							if (!effects.isEmpty())
								choices.put(choiceId, new Value(choiceId, choiceName, effects));
						}

						if (choices.isEmpty())
							return null; // no choices, how unfortunate

						return new ChoicelistOption(optionId, optionName, choices);
					}
			}

			return null;
		}
		catch (Exception x)
		{
			// Any parse error, such as an unknown type or a bad substring index, yields null so
			// loadOptions skips this definition.
			return null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private static List<AEffect> parseEffectListString(String s)
	{
		// Effects are separated by '@' and each is split at its first '='; e.g. "ccxml:cpu.speed=1
		// @ linkerCmd=x.cmd" yields a CCXMLEffect for cpu.speed and a LinkerCMDEffect for x.cmd,
		// while other keys are ignored.
		List<AEffect> effects = new LinkedList<AEffect>();

		for (String effectString : s.split("\\s*\\@\\s*"))
		{
			String[] effectTokens = effectString.split("\\s*=\\s*", 2);
			if (effectTokens.length != 2)
				continue; // invalid effect string

			if (effectTokens[0].startsWith("ccxml:"))
			{
				String propertyId = effectTokens[0].substring("ccxml:".length());
				String propertyValue = effectTokens[1];

				effects.add(new CCXMLEffect(propertyId, propertyValue));
			}
			else if (effectTokens[0].equals("linkerCmd"))
			{
				effects.add(new LinkerCMDEffect(effectTokens[1]));
			}
		}

		return effects;
	}

	//------------------------------------------------------------------------------------------------------------------
	private static String[] parseId(String s)
	{
		// When the string ends in a bracketed part it is split into id and display name, e.g.
		// "a[Alpha]" gives {"a","Alpha"}; otherwise, as with "b", the whole string serves as both.
		if (s.matches(".*\\[.*\\]"))
		{
			int bracketOpen = s.indexOf('[');
			int bracketClose = s.indexOf(']', bracketOpen + 1);
			return new String[] { s.substring(0, bracketOpen), s.substring(bracketOpen + 1, bracketClose) };
		}

		return new String[] { s, s };
	}

	//------------------------------------------------------------------------------------------------------------------
	//
	// Helper Classes
	//
	//------------------------------------------------------------------------------------------------------------------

	private static abstract class AOption
	{
		public enum Type
		{
			CHOICELIST
		}

		/**
		 * Key in the options map and in the saved setting, and the sole basis of equality.
		 */
		public final String id;
		public final String name;
		public final Type   type;

		protected AOption(String id, String name, Type type)
		{
			// Appends the colon the label shows unless the definition already ends in one, e.g.
			// "Mode" becomes "Mode:".
			if (!name.endsWith(":"))
				name += ':';

			this.id = id;
			this.name = name;
			this.type = type;
		}

		public abstract String serializeValue(Value value);
		public abstract Value deserializeValue(String serialized);

		/**
		 * Hash and equality use only the id and exact class, so option objects parsed again from
		 * the same definition match as keys in values and controls.
		 */
		@Override
		public int hashCode()
		{
			return id.hashCode();
		}
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null)
				return false;
			if (obj == this)
				return true;
			if (obj.getClass() != getClass())
				return false;
			return id.equals(((AOption) obj).id);
		}
	}
	//------------------------------------------------------------------------------------------------------------------

	private static class ChoicelistOption extends AOption
	{
		/**
		 * Choice id to Value in declaration order; the combo lists the choices in this order.
		 */
		public final Map<String, Value> choices;

		public ChoicelistOption(String id, String name, Map<String, Value> choices)
		{
			super(id, name, Type.CHOICELIST);
			this.choices = choices;
		}

		@Override
		public String serializeValue(Value v)
		{
			// Only the choice id is saved; deserializeValue looks it up again and returns null
			// when the device no longer offers it.
			return v.id;
		}
		@Override
		public Value deserializeValue(String s)
		{
			return choices.get(s);
		}
	}
	//------------------------------------------------------------------------------------------------------------------

	private static class Value
	{
		public final String id;
		/**
		 * Combo item text and key of that item's combo data.
		 */
		public final String name;
		/**
		 * Never empty for parsed choices, since parseOptionString drops choices without effects.
		 */
		public final List<AEffect> effects;

		public Value(String id, String name, List<AEffect> effects)
		{
			this.id = id;
			this.name = name;
			this.effects = effects;
		}
	}
	//------------------------------------------------------------------------------------------------------------------

	private static abstract class AEffect
	{
		/**
		 * Each hook does nothing by default, so an effect acts only through the hook its subclass
		 * overrides: .ccxml editing on save, viewer side effects while editing, or initializer
		 * user data.
		 */
		public void applyToActiveTargetConfiguration(SystemSetupEditor sse)
		{ // nothing to do
		}
		public void applyToViewer(ConfigurationPropertiesPageViewer viewer)
		{ // nothing to do
		}
		public void applyToInitializerCommand(Map<String, Object> userData)
		{ // nothing to do
		}
	}
	//------------------------------------------------------------------------------------------------------------------

	private static class CCXMLEffect extends AEffect
	{
		/**
		 * Null when the ccxml key had no dot.
		 */
		private final String cpuId;
		private final String propertyId;
		private final String propertyValue;

		public CCXMLEffect(String propertyId, String propertyValue)
		{
			// Splits at the first dot, e.g. "cpu.speed" gives cpuId "cpu" and property "speed";
			// "speed" alone gives a null cpuId.
			int dot = propertyId.indexOf('.');
			if (dot == -1)
			{
				cpuId = null;
				this.propertyId = propertyId;
			}
			else
			{
				cpuId = propertyId.substring(0, dot);
				this.propertyId = propertyId.substring(dot + 1);
			}

			this.propertyValue = propertyValue;
		}

		//--------------------------------------------------------------------------------------------------------------
		@Override
		public void applyToActiveTargetConfiguration(SystemSetupEditor sse)
		{
			if ((propertyId == null) || (propertyValue == null))
				return;

			// Passes cpuId, possibly null, with the property name and value to the editor.
			sse.setPropertyByName(null, cpuId, propertyId, propertyValue);
		}
	}
	//------------------------------------------------------------------------------------------------------------------

	private static class LinkerCMDEffect extends AEffect
	{
		private final String linkerCmdFileName;

		public LinkerCMDEffect(String linkerCmdFileName)
		{
			this.linkerCmdFileName = linkerCmdFileName;
		}

		//--------------------------------------------------------------------------------------------------------------
		@Override
		public void applyToViewer(ConfigurationPropertiesPageViewer viewer)
		{
			if (linkerCmdFileName == null)
				return;

			// Reached only through applyViewerEffects, which runs after a user edit, not during
			// initialization.
			viewer.notifySideEffect("SET_LINKER_COMMAND_FILE", linkerCmdFileName);
		}
	}
}
