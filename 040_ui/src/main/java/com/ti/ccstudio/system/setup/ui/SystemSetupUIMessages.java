/*
 * Holds the localized UI strings for the system setup screens, loaded from one properties bundle
 * in two ways. When the class initializes, the static block has NLS copy each bundle entry into
 * the public static String field whose name matches its key, so callers read fields such as
 * TargetConfiguration_Active directly. The same bundle is also kept as a ResourceBundle, so the
 * getString methods can look up keys by name at run time and substitute arguments with
 * MessageFormat. Both routes use BUNDLE_NAME, so the properties file must be found under that base
 * name for either to work.
 */
package com.ti.ccstudio.system.setup.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class SystemSetupUIMessages
{
	/**
	 * Base name of the properties bundle, passed to both ResourceBundle.getBundle and
	 * NLS.initializeMessages; it must match the package-qualified name of the properties file on
	 * the classpath.
	 */
	private static final String BUNDLE_NAME = "com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages"; //$NON-NLS-1$
	/**
	 * Loaded during class initialization, before the static NLS block runs, because it appears
	 * earlier in the source; if the bundle cannot be found, getBundle throws
	 * MissingResourceException and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
    /**
     * Each public static String below is assigned by NLS.initializeMessages from the bundle entry
     * whose key equals the field name, so renaming a field means renaming its key in the
     * properties file as well.
     */
    public static String TargetConfiguration_ActiveAndDefault;
    public static String TargetConfiguration_Default;
    public static String TargetConfiguration_Active;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_SelectDriver_title;
    public static String SystemSetupUIPlugin_MemoryMapPage_tabName;
    public static String SystemSetupUIPlugin_MemoryMapPage_title;
    public static String SystemSetupUIPlugin_PropertyListDetails_description;
    public static String SystemSetupUIPlugin_PropertyListDetails_title;
    public static String SystemSetupUIPlugin_SystemSetupPage_add;
    public static String SystemSetupUIPlugin_SystemSetupPage_up;
    public static String SystemSetupUIPlugin_SystemSetupPage_down;
    public static String SystemSetupUIPlugin_MemoryMapTreeSection_title;
    public static String SystemSetupUIPlugin_SystemSetupPage_moveUp;
    public static String SystemSetupUIPlugin_SystemSetupPage_moveDown;
    public static String SystemSetupUIPlugin_SystemSetupXML_tabName;
    public static String SystemSetupUIPlugin_fileChangedDialog_title;
    public static String SystemSetupUIPlugin_fileChangedDialog_message;
    public static String SystemSetupUIPlugin_SetupPropertyListDetails_recommendDialog_title;
    public static String SystemSetupUIPlugin_SetupPropertyListDetails_recommendDialog_message;
    public static String SystemSetupUIPlugin_SystemSetupPage_undoChange;
    public static String SystemSetupUIPlugin_OverviewSetupPage_tabName;
    public static String SystemSetupUIPlugin_OverviewSetupPage_title;
    public static String SystemSetupUIPlugin_GeneralSetupSection_title;
    public static String SystemSetupUIPlugin_GeneralSetupSection_description;
    public static String SystemSetupUIPlugin_AdvancedSetupSection_title;
    public static String SystemSetupUIPlugin_AdvancedSetupSection_description;
    public static String SystemSetupUIPlugin_AdvancedSetupInfo_text;
    public static String SystemSetupUIPlugin_SaveConfigurationSection_title;
    public static String SystemSetupUIPlugin_SystemSetupPage_tabName;
    public static String SystemSetupUIPlugin_SystemSetupPage_title;
    public static String SystemSetupUIPlugin_SystemSetupPage_import;
    public static String SystemSetupUIPlugin_SystemSetupPage_new;
    public static String SystemSetupUIPlugin_SystemSetupTreeSection_title;
    public static String SystemSetupUIPlugin_SystemSetupPage_importConfiguration;
    public static String SystemSetupUIPlugin_SystemSetupPage_newConnection;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoImport;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoNew;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoAdd;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoMoveUp;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoMoveDown;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoDelete;
    public static String SystemSetupUIPlugin_SystemSetupSection_undoRename;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_shelltitleAdd;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_shelltitleNew;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_shelltitleImport;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_title;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_description;
    public static String SystemSetupUIPlugin_NewComponentWizardPage_browseError;
    public static String SystemSetupUIPlugin_TestConnectionSection_title;
    public static String SystemSetupUIPlugin_CommunicationSection_title;
    public static String SystemSetupUIPlugin_CommunicationSection_UartCommunication;                  
    public static String SystemSetupUIPlugin_CommunicationSection_addAction;
    public static String SystemSetupUIPlugin_CommunicationSection_addPortDialog_title;
    public static String SystemSetupUIPlugin_CommunicationSection_addPortDialog_info;
    public static String SystemSetupUIPlugin_CommunicationSection_deleteAction;
    public static String SystemSetupUIPlugin_CommunicationSection_comPortTableInfo;
    public static String SystemSetupUIPlugin_OverviewSetupPage_testConnectionButton;
    public static String SystemSetupUIPlugin_SystemSetupPage_testConnection;
    public static String SystemSetupUIPlugin_errorBox_title;
    public static String SystemSetupUIPlugin_testConnection_error_1;
    public static String SystemSetupUIPlugin_testConnectionDialog_title;
    public static String SystemSetupUIPlugin_testConnection_testStart;
    public static String SystemSetupUIPlugin_testConnection_testEnd;
    public static String SystemSetupUIPlugin_testConnection_executeCommand;
    public static String SystemSetupUIPlugin_testConnection_testResult;

    public static String SystemSetupUIPlugin_TestConnectionSection_description;
    public static String SystemSetupUIPlugin_no_cpu_error;
        
	/**
	 * Private so the class is used only through its static fields and methods.
	 */
	private SystemSetupUIMessages()
	{
	}

	/**
	 * Looks up key and passes the text through MessageFormat with a null argument array, so any
	 * placeholder comes out as a plain {n} marker, while single quotes are still handled by
	 * MessageFormat quoting rules. A missing key returns the key itself instead of throwing, e.g.
	 * getString("foo") yields "foo".
	 */
	public static String getString(String key)
	{
		try
		{
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), null);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Does the same lookup as getString(key) but fills {n} placeholders from args by position,
	 * e.g. "Found {0} of {1}" with args {"a", "b"} gives "Found a of b". Only
	 * MissingResourceException is caught, so a pattern MessageFormat cannot parse still throws
	 * IllegalArgumentException.
	 */
	public static String getString(String key, Object[] args)
    {
		try
		{
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
    }

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, SystemSetupUIMessages.class);
	}
}
