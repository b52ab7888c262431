package com.ti.common.project.core.internal.settings;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * The base class for all common settings that must be configuration specific.
 */
public abstract class AConfigurationSettings {

    // Setting names
    private static final String STG__OUTPUT_TYPE = "OUTPUT_TYPE"; //$NON-NLS-1$
    private static final String STG__ENDIANNESS = "DEVICE_ENDIANNESS"; //$NON-NLS-1$
    /**
     * Identifies the output format entry inside the settings option, stored as
     * "OUTPUT_FORMAT=<value>".
     */
    private static final String STG__OUTPUT_FORMAT = "OUTPUT_FORMAT"; //$NON-NLS-1$
    /**
     * Stored as one string of entries each followed by a semicolon, so "a.obj;b.lib;" round-trips
     * to two entries.
     */
    private static final String STG__LINK_ORDER = "LINK_ORDER"; //$NON-NLS-1$

    // Dependencies are not stored in the settings
    public static final String DEPENDENCIES__ACTIVE = ""; //$NON-NLS-1$

    // String tokens 
    protected static final String STR_NULL = "null"; //$NON-NLS-1$
    protected static final String STR_EMPTY = ""; //$NON-NLS-1$
    /**
     * Each raw setting is "name=value"; only the first '=' separates, so values may themselves
     * contain '='.
     */
    protected static final String STR_EQUALS = "="; //$NON-NLS-1$
    protected static final String STR_SEMICOLON = ";"; //$NON-NLS-1$
    protected static final String STR_COLON = ":"; //$NON-NLS-1$

    /**
     * A representation of a configuration reference. Can be the "active" keyword, or a configuration name/id.
     */
    public static final class ConfigurationReference {
        /**
         * A constant that represents the "active configuration"
         */
        public static final ConfigurationReference ACTIVE = new ConfigurationReference(null, null);

        /**
         * If the reference is one to an existing configuration, this is not null
         */
        public final IConfiguration reference;

        /**
         * If the reference is one to an unresolved/non-existing configuration, this is not null
         */
        public final String unresolvedReference;


        /**
         * Constructor
         * 
         * @param configuration - the configuration this represents
         */
        public ConfigurationReference(IConfiguration configuration) {
            // Use the private constructor for ACTIVE; this one requires a resolved configuration.
            assert configuration != null;
            this.reference = configuration;
            this.unresolvedReference = null;
        }


        /**
         * Constructor
         * 
         * @param unresolvedConfigurationId - the id/name of the unresolved configuration this represents
         */
        public ConfigurationReference(String unresolvedConfigurationId) {
            // An empty id here would still be treated as active when read back by getDependencies,
            // so callers should pass ACTIVE instead.
            assert unresolvedConfigurationId != null;
            this.reference = null;
            this.unresolvedReference = unresolvedConfigurationId;
        }


        /**
         * Constructor - can be either a reference to the "active configuration", or an "unresolved configuration"
         */
        private ConfigurationReference(IConfiguration configuration, String unresolvedConfigurationId) {
            this.reference = configuration;
            this.unresolvedReference = unresolvedConfigurationId;
        }


        @Override
        public String toString() {
            // Identity check: ACTIVE is the only instance with both fields null, so it must be
            // compared by reference.
            if (this == ACTIVE) {
                return CommonProjectCoreMessages.configurationReference_active;
            }
            else if (this.unresolvedReference != null) {
                return NLS.bind(CommonProjectCoreMessages.configurationReference_unresolved,
                    this.unresolvedReference);
            }
            else {
                // Reached only when reference is non-null, which the public constructors
                // guarantee.
                return this.reference.getName();
            }
        }
    }


    /** The IConfiguration that contains these settings */
    protected final IConfiguration configuration;

    /** The ICconfigurationDescription that backs the IConfiguration */
    protected ICConfigurationDescription configurationDescription;


    /**
     * Protected constructor that children classes must define.
     * 
     * @param configuration - the IConfiguration that contains these settings
     */
    @SuppressWarnings("deprecation")
    protected AConfigurationSettings(IConfiguration configuration) {
        this.configuration = configuration;
        // The description may be read-only; setDependencies replaces it with a writable one when
        // needed.
        this.configurationDescription = ManagedBuildManager.getDescriptionForConfiguration(configuration);
    }


    /**
     * Get the setting IOption that contains the raw CDT settings.
     * 
     * @return IOption
     */
    abstract public IOption getSettingsOption();


    /**
     * Copies all settings from the given configuration that are not yet set on this configuration.
     * <p>
     * NOTE: This is not a <code>deep copy</code>.
     * 
     * @param s_configuration - the {@link IConfiguration} with the source settings to copy.
     */
    public void copyRemainingSettingsFrom(IConfiguration s_configuration) {
        // Copies shallowly: values are strings taken as-is from the source option.
        AConfigurationSettings s_settings = CTIProjectCoreUtils.getConfigurationSettings(s_configuration);
        Map<String, String> s_map = s_settings.toMap();
        Map<String, String> t_map = this.toMap();

        // Existing keys on this configuration win, even when their value is empty; only absent
        // keys are filled in.
        for (Map.Entry<String, String> e : s_map.entrySet()) {
            // Only copy settings that aren't already set on the new configuration
            if (!t_map.containsKey(e.getKey())) {
                this.set(e.getKey(), e.getValue());
            }
        }
    }


    /**
     * Set the Output Type.
     * 
     * @param value - the OutputTypeReference constant representing the output type to set
     */
    public void setOutputType(OutputTypeReference value) {
        // A null value throws here; there is no null guard as in the endianness and format
        // setters.
        this.set(STG__OUTPUT_TYPE, value.toString());
    }


    /**
     * Get the Output Type.
     * 
     * @return an OutputTypeReference constant representing the OutputType (or null)
     */
    public OutputTypeReference getOutputType() {
        // Returns whatever fromString yields for a missing setting, since get returns null when
        // the entry is absent.
        return OutputTypeReference.fromString(this.get(STG__OUTPUT_TYPE));
    }


    /**
     * Set the endianness setting.
     * <p>
     * 
     * @param endianness - the new endianness setting
     */
    public void setEndianness(ICommonTypes.Endianness endianness) {
        // A null argument leaves the current setting unchanged rather than removing it.
        if (endianness != null) {
            this.set(STG__ENDIANNESS, endianness.toString());
        }
    }


    /**
     * Get the endianness setting.
     * <p>
     * 
     * @return the {@link ICommonTypes.Endianness} enum representing the endianness setting
     */
    public ICommonTypes.Endianness getEndianness() {
        return ICommonTypes.Endianness.fromString(this.get(STG__ENDIANNESS));
    }


    /**
     * Set the output format setting.
     * <p>
     * 
     * @param outputFormat - the new output format setting
     */
    public void setOutputFormat(ICommonTypes.OutputFormat outputFormat) {
        // As with endianness, null is ignored instead of clearing the entry.
        if (outputFormat != null) {
            this.set(STG__OUTPUT_FORMAT, outputFormat.toString());
        }
    }


    /**
     * Get the output format setting.
     * <p>
     * 
     * @return the {@link ICommonTypes.OutputFormat} enum representing the output format setting
     */
    public ICommonTypes.OutputFormat getOutputFormat() {
        return ICommonTypes.OutputFormat.fromString(this.get(STG__OUTPUT_FORMAT));
    }


    /**
     * Set the given list of files as the contents of the LINK_ORDER setting.
     * 
     * @param value - the new value of the LINK_ORDER setting as a list of strings
     */
    public void setLinkOrder(List<String> value) {
        StringBuilder sb = new StringBuilder();
        for (String s : value) {
            // Every entry, including the last, gets a trailing semicolon; an empty list stores an
            // empty string rather than removing the setting.
            sb.append(s + STR_SEMICOLON);
        }
        this.set(STG__LINK_ORDER, sb.toString());
    }


    /**
     * Get the LINK_ORDER setting.
     * 
     * @return the value of the LINK_ORDER setting as a list of strings
     */
    public List<String> getLinkOrder() {
        List<String> linkOrder = new LinkedList<String>();
        String linkOrderString = this.get(STG__LINK_ORDER);

        // A missing or blank setting yields an empty, modifiable list, never null.
        if (linkOrderString == null || linkOrderString.trim().length() == 0) {
            return linkOrder;
        }

        // split drops trailing empty strings, and blank pieces are skipped below, so ";;a; ;b;"
        // gives [a, b]. Entries are trimmed.
        for (String s : linkOrderString.split(STR_SEMICOLON)) {
            if (s == null || (s = s.trim()).length() == 0) {
                continue;
            }

            linkOrder.add(s);
        }

        return linkOrder;
    }


    /**
     * Set the given map of project references.
     * 
     * @param value - a mapping of IProjects to configuration references representing the new references.
     *            Entries with a null configuration reference are ignored.
     */
    public void setDependencies(Map<IProject, ConfigurationReference> value) {
        Map<String, String> rawValue = new LinkedHashMap<String, String>();
        for (Map.Entry<IProject, ConfigurationReference> e : value.entrySet()) {
            IProject referencedProject = e.getKey();
            ConfigurationReference referencedConfiguration = e.getValue();
            String referencedConfigurationId = null;

            // Ignore bad values
            if (referencedConfiguration == null) {
                // Null references are dropped, so the project disappears from the stored
                // dependencies.
                continue;
            }
            // Reference to active configuration
            else if (referencedConfiguration == ConfigurationReference.ACTIVE) {
                // The active configuration is stored as an empty id; getDependencies maps an empty
                // id back to ACTIVE.
                referencedConfigurationId = new String();
            }
            // A reference to an existing configuration
            else if (referencedConfiguration.reference != null) {
                referencedConfigurationId = referencedConfiguration.reference.getId();
            }
            // A reference to a non-existing configuration
            else {
                referencedConfigurationId = referencedConfiguration.unresolvedReference;
            }

            // Keyed by project name; LinkedHashMap keeps the caller's iteration order in what is
            // stored.
            rawValue.put(referencedProject.getName(), referencedConfigurationId);
        }

        // A read-only description cannot be modified, so a writable project description is
        // fetched, changed and saved back.
        if (this.configurationDescription.isReadOnly()) {
            try {
                IProject project = this.configuration.getOwner().getProject();
                ICProjectDescription projectDescription =
                    CoreModel.getDefault().getProjectDescription(project);

                // The cached description is replaced with the writable one so later calls write to
                // it directly.
                this.configurationDescription =
                    projectDescription.getConfigurationById(this.configuration.getId());

                this.configurationDescription.setReferenceInfo(rawValue);
                // Saving the project description is what persists the change; on failure it is
                // only logged and the caller is not told.
                CoreModel.getDefault().setProjectDescription(project, projectDescription);
            }
            catch (CoreException cx) {
                CommonProjectCorePlugin.log(cx);
            }
        }
        else {
            // A writable description is modified in place; it is not saved here.
            this.configurationDescription.setReferenceInfo(rawValue);
        }
    }


    /**
     * Get the map of project references.
     * 
     * @return a mapping of IProjects to configuration references representing the project references. An
     *         empty or missing configuration id is returned as {@link ConfigurationReference#ACTIVE}.
     */
    public Map<IProject, ConfigurationReference> getDependencies() {
        Map<IProject, ConfigurationReference> value = new LinkedHashMap<IProject, ConfigurationReference>();
        IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();

        // Keys are project names and values configuration ids, as written by setDependencies.
        Map<String, String> rawValue = this.configurationDescription.getReferenceInfo();

        // Convert all rawValues to IProjects/IConfigurations
        for (Map.Entry<String, String> e : rawValue.entrySet()) {
            String referencedProjectName = e.getKey();
            String referencedConfigurationId = e.getValue();

            IProject referencedProject = ws.getProject(referencedProjectName);
            ConfigurationReference referencedConfiguration = null;

            // A null or empty id always means the active configuration and is never resolved.
            if (referencedConfigurationId == null || referencedConfigurationId.length() == 0) {
                referencedConfiguration = ConfigurationReference.ACTIVE;
            }
            else if (referencedProject.isAccessible()) {
                // Never resolve an active configuration reference
                IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(referencedProject);
                // Assumes an accessible referenced project has a managed project; a null result
                // would throw here.
                IConfiguration configuration = mProject.getConfiguration(referencedConfigurationId);

                if (configuration != null) {
                    referencedConfiguration = new ConfigurationReference(configuration);
                }
            }

            // A closed or missing project, or an unknown id, keeps the raw id as an unresolved
            // reference so it survives a later setDependencies.
            if (referencedConfiguration == null) {
                referencedConfiguration = new ConfigurationReference(referencedConfigurationId);
            }

            value.put(referencedProject, referencedConfiguration);
        }

        return value;
    }


    /**
     * Set the given name value pair to the value provided.
     * 
     * @param name - the name
     * @param value - the value, if null, will remove the setting entirely.
     */
    public void set(String name, String value) {
        IOption settingsOption = this.getSettingsOption();

        if (settingsOption == null) {
            // With no settings option, set is a no-op.
            return;
        }

        boolean settingFound = false;
        // Copied so the option's own list is never changed; the new array is written back through
        // ManagedBuildManager.
        List<String> settings = new LinkedList<String>((List<String>)settingsOption.getValue());
        List<String> modifiedSettings = new LinkedList<String>();

        for (String setting : settings) {
            setting = CTIProjectCoreUtils.unquote(setting);
            // A limit of 2 keeps any further '=' in the value; an entry without '=' has a name but
            // no value.
            String[] tokens = setting.split(STR_EQUALS, 2);
            if (name.equals(tokens[0])) {
                if (value != null) {
                    // Every entry with this name is replaced, so duplicates collapse to the new
                    // value; a null value drops them all.
                    modifiedSettings.add(name + STR_EQUALS + value);
                }

                settingFound = true;
            }
            else {
                // Non-matching entries are written back unquoted, whatever quoting they had
                // before.
                modifiedSettings.add(setting);
            }
        }

        // Failed to find a matching setting
        if (!settingFound && value != null) {
            // Add a new entry into the settings
            modifiedSettings.add(name + STR_EQUALS + value);
        }

        // Write the new settings back
        ManagedBuildManager.setOption(this.configuration, this.configuration.getToolChain(), settingsOption,
            modifiedSettings.toArray(new String[modifiedSettings.size()]));
    }


    /**
     * Get the value of the name value pair search for.
     * 
     * @param name - the setting name
     * @return the setting value, or null if not found
     */
    public String get(String name) {
        IOption settingsOption = this.getSettingsOption();

        if (settingsOption == null) {
            return null;
        }

        List<String> settings = new LinkedList<String>((List<String>)settingsOption.getValue());

        for (String setting : settings) {
            setting = CTIProjectCoreUtils.unquote(setting);
            String[] tokens = setting.split(STR_EQUALS, 2);
            if (name.equals(tokens[0])) {
                // "NAME" without '=' reads as an empty string, while the literal value "null"
                // reads as null.
                String value = (tokens.length == 2) ? tokens[1] : STR_EMPTY;
                if (STR_NULL.equals(value)) {
                    value = null;
                }
                // The first matching entry wins if the name appears more than once.
                return value;
            }
        }

        return null;
    }


    /**
     * Convert the name-value pairs in the settings option to a Map.
     * 
     * @return a Map<String, String> representation of this configuration's name-value pairs
     */
    private Map<String, String> toMap() {
        // No option gives an empty map, so copyRemainingSettingsFrom then copies nothing in or
        // everything out.
        Map<String, String> map = new HashMap<String, String>();
        IOption settingsOption = this.getSettingsOption();

        if (settingsOption == null) {
            return map;
        }

        List<String> settings = new LinkedList<String>((List<String>)settingsOption.getValue());

        for (String setting : settings) {
            setting = CTIProjectCoreUtils.unquote(setting);
            String[] tokens = setting.split(STR_EQUALS, 2);
            // Unlike get, the literal "null" is kept as a string; with duplicate names the last
            // entry wins.
            String value = (tokens.length == 2) ? tokens[1] : STR_EMPTY;
            map.put(tokens[0], value);
        }

        return map;
    }
}
