package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * This class represents Target Configuration view in CCS. Target configuration view is responsible for Targets using configuration files
 */
public interface ITargetConfigurationView extends IView {
    
    /** Unique Identifier associated with target configuration view */
    public static final String ID = "com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView";

    /** Context Menu delete item used in Target configuration view */
    public static final String DELETE_CM = "Delete";

    /** Context Menu default setting item used in Target configuration view */
    public static final String SET_DEFAULT_CM = "Set as Default";

    /** Context Menu item used in Target configuration view */
    public static final String LAUNCH_SELECTED_CONFIGURATION_CM = "Launch Selected Configuration";

    /** Top Bar New Target Configuration File tool Button */
    public static final String NEW_TB = "New Target Configuration File";

    /** Top Bar Refresh tool Button */
    public static final String REFRESH_VT = "<regexp>.*Refresh.*";

    /**
     * Sets the default target configuration.
     * <p>
     * This function take target configuration name from Target Configuration view.
     * 
     * @param targetConfigName      The default target configuration name (includes .ccxml).  
     * @throws ScriptingException   Throws an exception when invalid configuration name is passed.
     * <p>
     * <p>
     * <p><img src="doc-files/target_configuration_default_button.PNG">
     * <p><img src="doc-files/target_configuration_set_default_cm.PNG">          
     */
    public abstract void setDefaultTargetConfig(String targetConfigName) throws ScriptingException;

    /**
     * Sets the default target configuration using configuration full path.
     * <p>
     * The inputs can be full path of the configuration file using '/' path separator.
     * 
     * @param targetConfigFilePath      The default target configuration full file path.
     * @param projectName
     * @throws ScriptingException       Throws an exception when invalid configuration name is passed.
     */
    public abstract void setDefaultTargetConfig(String targetConfigFilePath, String projectName) throws ScriptingException;
    
    /**
     * Launches the default target configuration.
     * 
     * @param waitForSession
     * @throws ScriptingException
     */
    public abstract void launchDefaultConfig(boolean waitForSession) throws ScriptingException;

    /**
     * Deletes the target configuration file (.ccxml) from project explorer and target configuration view.
     * 
     * @param targetConfigName          Name of the target configuration file.
     * @throws ScriptingException
     */
    public abstract void deleteTargetConfig(String targetConfigName) throws ScriptingException;
    
    /**
     * Ensures that a desired target configuration is available in the project. 
     * 
     * @param targetConfigFullPath      Full or relative path to ccxml file name.
     * @throws ScriptingException
     */
    public abstract void ensureFileAvailable(String targetConfigFullPath) throws ScriptingException;
    
    /**
     * Copy the target configuration file to user folder. 
     * 
     * @param targetConfigFullPath
     * @throws ScriptingException
     */
    public abstract void copyFileToUserFolder(String targetConfigFullPath) throws ScriptingException;

}
