package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.service.IService;
import com.ti.ccstudio.scripting.ui.view.IEditor;

/**
 * Target Configuration Service allows to create, delete a specified configuration, change a basic
 * configuration of a connection (device, board), and change advanced settings of the selected
 * configuration.
 * <p>
 * In case of failure appropriate ScriptingException will be raised.
 * </p>
 */
public interface ITargetConfigurationService extends IService {
	/**
	 * Deletes the specified target configuration.
	 * 
	 * @param configFileName the target configuration to delete
	 * @throws ScriptingException
	 */
	void deleteTargetConfig (String configFileName) throws ScriptingException;

	/**
	 * Creates a target configuration with a basic configuration property set.
	 * 
	 * @param configFileName the target configuration file name
	 * @param key a key of the basic configuration property
	 * @param value a value for the basic configuration property
	 * @param useExisingTargetConfigName whether to use the existing target configuration name
	 * 
	 * @throws ScriptingException on failure to create a target configuration
	 */
	void createTargetConfigWithBasicConfig (String configFileName, String key, String value,
		boolean useExisingTargetConfigName) throws ScriptingException;

	/**
	 * Specifies a basic configuration for the specified target configuration.
	 * 
	 * @param targetConfFileName a full path to the target configuration
	 * @param key a key of the property
	 * @param value A new value for the property specified by its key.
	 * @throws ScriptingException on failure to set a new value for the property.
	 */
	void setBasicConfig (String targetConfFileName, String key, String value)
		throws ScriptingException;

	/**
	 * Specifies a basic configuration for the specified editor.
	 * 
	 * @param targetXMLEditor the editor that has the target configuration
	 * @param key a key of the property
	 * @param newValue A new value for the property specified by its key.
	 * @param save if <code>true</code> then save the configuration after modifying the configuration.
	 * @throws ScriptingException on failure to set a new value for the property.
	 */
	void setBasicConfig (IEditor targetXMLEditor, String key, String newValue, boolean save) throws ScriptingException;

	/**
	 * Gets basic configuration for the specified target configuration.
	 * 
	 * @param targetConfFileName a full path to the target configuration XML file
	 * @param keys array of keys which values to retrieve
	 * @param prop the array will contain the property values after this method returns
	 * @param singleRun
	 * @throws ScriptingException on failure to get a value for the property
	 */
	void getBasicConfig (String targetConfFileName, String[] keys, String prop[], boolean singleRun)
		throws ScriptingException;

	/**
	 * Get the user shared configuration directory from the configuration manager.
	 * 
	 * @return <code>A String</code> with the directory value used by configuration manager
	 */
	String getUserSharedConfigDir () throws ScriptingException;

	/**
	 * Gets advanced configuration properties for the specified target configuration.
	 * 
	 * @param targetConfFileName a full path to a configuration file target
	 * @param props properties that are retrieved for the given target configuration
	 * @throws ScriptingException on failure to get advanced configuration properties for the
	 *             specified target configuration.
	 */
	void getAdvanceConfigProperties (String targetConfFileName, AdvancedConfigProperties[] props)
		throws ScriptingException;

	/**
	 * Sets advanced configuration properties for the specified target configuration.
	 * 
	 * @param targetConfFileName a full path to a configuration file target
	 * @param props list of the components and their properties on which to set new values. On
	 *            success of this call, values of properties will be changed to the values specified
	 *            by this method.
	 * @throws ScriptingException on failure to set advanced configuration properties for the
	 *             specified target configuration.
	 */
	void setAdvanceConfigProperties (String targetConfFileName, AdvancedConfigProperties[] props)
		throws ScriptingException;

	/**
	 * Sets advanced configuration properties for the specified Target Configuration editor.
	 * 
	 * @param targetConfEditor a Target Configuration editor
	 * @param props list of the components and their properties on which to set new values.
	 * @param save if <code>true</code> then flush changes to disk.
	 * @throws ScriptingException on failure to set advanced configuration properties for the
	 *             specified target configuration.
	 */
	void setAdvanceConfigProperties (IEditor targetConfEditor, AdvancedConfigProperties[] props, boolean save)
		throws ScriptingException;

	/**
	 * Sets an advanced configuration property for the specified Target Configuration editor of a
	 * component.
	 * 
	 * @param targetConfEditor a Target Configuration editor
	 * @param component name of a component target
	 * @param props the property of the component on which to set a new value.
	 * @param save if <code>true</code> then flush changes to disk.
	 * @throws ScriptingException on failure to set advanced configuration properties for the
	 *             specified target configuration.
	 */
	void setAdvanceConfigProperties (IEditor targetConfEditor, String component,
		ComponentProperty props, boolean save) throws ScriptingException;

	/**
	 * Structure which describes a component property. This property has a name, type and value.
	 * 
	 */
	class ComponentProperty {
		/**
		 * Display label of the property, used to identify it within its component.
		 */
		public String label;
		/**
		 * Runtime class of value. Callers should keep value an instance of this type.
		 */
		public Class<?> type;

		/**
		 * Value of the property, of the kind given by <code>type</code>.
		 */
		public Object value;
	}

	/**
	 * Structure which keeps a component and its advanced properties.
	 * 
	 */
	class AdvancedConfigProperties {
		/**
		 * Name of the component that owns the properties.
		 */
		public String component;
		/**
		 * Properties of the component. When passed to getAdvanceConfigProperties, this array
		 * receives the retrieved values.
		 */
		public ComponentProperty[] properties;
	}
}
