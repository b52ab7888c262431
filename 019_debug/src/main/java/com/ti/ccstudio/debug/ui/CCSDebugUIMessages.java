/*
 * Supplies the debug UI's user-visible text from one properties resource bundle, by two paths.
 * During class initialization a ResourceBundle is loaded for the default locale, and then the
 * static block has Eclipse NLS assign the public static String fields from the properties whose
 * keys equal the field names. Code can read those fields directly as raw text. It can also call
 * getString with a key, which looks the key up in the bundle, runs the value through
 * MessageFormat, and returns the key itself when it is absent. Both paths read the same base name,
 * because the class's full name equals BUNDLE_NAME.
 */
package com.ti.ccstudio.debug.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Holds only static members. The fields below form a contract with the properties file: adding a
 * field means adding a property with the identical key. A property with no matching field is not
 * lost, since it can still be reached through getString.
 */
public class CCSDebugUIMessages {
	/**
	 * Must equal the class's fully qualified name, because that name is what the static block at
	 * the end hands to NLS; if the two diverge, getString and the fields read different files. The
	 * trailing marker keeps Eclipse's string externalization check from flagging the literal.
	 */
	private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.CCSDebugUIMessages"; //$NON-NLS-1$

	/**
	 * Loaded once during class initialization for the JVM default locale, so a locale-specific
	 * file, such as one with a _de suffix, is preferred and the base file supplies any key it
	 * lacks. If no file is found, getBundle throws MissingResourceException here and class
	 * initialization fails, so every later use of the class fails too, including plain reads of
	 * the fields.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Never called; all state is static, so no instances are needed.
	 */
	private CCSDebugUIMessages(){
		// private constructor
	}

	/**
	 * Looks up and formats the string for the given key.
	 * 
	 * @return The formatted string, or the key itself if it is missing
	 */
    public static String getString(String key) {
        // The lookup and the format share one try, but only a missing key is caught. A null key
        // makes bundle.getString throw NullPointerException, and a value that is not a valid
        // MessageFormat pattern, such as one with an unmatched '{', makes format throw
        // IllegalArgumentException; both reach the caller.
        try {
            // Passing null as the whole argument array binds no values, so a placeholder such as
            // {0} is copied to the output as the literal text {0}. Quote rules still apply: a
            // stored It''s comes back as It's, and a lone apostrophe is dropped, so a stored Don't
            // comes back as Dont. This step makes the result differ from the raw field value for
            // the same key.
            return MessageFormat.format(bundle.getString(key), null);
        } catch (MissingResourceException e) {
            // A missing property therefore shows on screen as its key name instead of raising an
            // error; an absent key is returned unchanged.
            return key;
        }
    }
    
	/**
	 * Same lookup as the one-argument form, but args fills the placeholders by index. With a
	 * stored pattern Port {0} is in use and args holding the Integer 8080, the result in an
	 * English default locale is Port 8,080 is in use, because a bare {0} formats numbers with the
	 * locale's grouping. Any placeholder whose index lies beyond args, and every placeholder when
	 * args is null, stays as literal text.
	 */
	public static String getString(String key, Object[] args){
		try {
			// Each call builds a new MessageFormat and parses the pattern again; no formatter is
			// cached between calls.
			return MessageFormat.format(bundle.getString(key), args);
		} catch (MissingResourceException e) {
			// As in the other overload, a missing key falls back to the key itself and args is
			// ignored, so the caller's values never appear in that fallback text.
			return key;
		}
	}
	
    // PatchAssemblyDialog
    public static String PatchAssembly_dialog_title;
    /**
     * Each field here starts out null and receives its text, when the static block runs, from the
     * property with exactly the same name if one exists. The fields must stay public, static and
     * not final, because NLS skips fields that lack those modifiers.
     */
    public static String PatchAssembly_address;
	public static String PatchAssembly_instruction;
	public static String PatchAssembly_status;
	public static String PatchAssembly_enter_instr;
	public static String PatchAssembly_invalid_address;
	
	// Preferences (Modules)
	public static String Modules_preference_description;
	/**
	 * The group comments only organize the source. NLS matches by name alone, so moving a field
	 * between groups or reordering fields changes nothing at runtime.
	 */
	public static String Modules_preference_hideSymbolsWithDollar;
	public static String Modules_preference_hideSymbolsWithDoubleUnderScore;
	public static String Modules_preference_hideLibrarySymbols;
	public static String Modules_view_element_detail_pane_name;
	public static String Modules_view_find_dialog_title;
	
	// General for Debug interaction
	public static String CCSDebugLauncher_launch_project;
	/**
	 * Values are stored as the properties file gives them after its own escape handling, with no
	 * placeholder substitution or quote processing. Code that needs arguments in such a value must
	 * format it where it is used.
	 */
	public static String AppMessageListener_Error;
	public static String AppMessageListener_Fatal_Error;
	public static String AppMessageListener_Warning;
	public static String AppMessageListener_Information;
	public static String AppMessageListener_Unknown;
	public static String MsgDetailsDialog_SourceLabel;
	public static String MsgDetailsDialog_MessageLabel;
	public static String MsgDetailsDialog_DetailsLabel;
	public static String MsgDetailsDialog_DetailsLinkText;
	public static String MsgDetailsDialog_OpenLinkError;
	public static String MsgDetailsDialog_Title;
	
	// Target message handling
	public static String TargetMessageListener_InputReaderJob;
	
	/**
	 * Reading this or any other field is a static access that triggers class initialization first,
	 * so the bundle load at the top and the static block at the bottom have both finished before
	 * the value is returned.
	 */
	public static String MemorySave_Destination_Info_Msg;
	
	// Target Status View Filters Setting Dialog
	public static String TargetStatusViewFilters_Dialog_Desc;
	public static String TargetStatusViewFilters_Dialog_Title;
	
	// TargetStatusView Preference Page
	public static String TargetStatusBaPrefPage_Desc;
	public static String TargetStatusBaPrefPage_ProcessorGroup_Des;
	public static String TargetStatusBaPrefPage_ProcessorID_label;
	public static String TargetStatusBaPrefPage_ProcessorType_Label;
	/**
	 * Field names are case-sensitive keys: a property whose name differs only in capitalization
	 * does not fill the field.
	 */
	public static String TargetStatusBaPrefPage_IndicatorList_Desc;

	// License UI
	public static String LicenseInfoDialog_title;
	public static String LicenseInfoDialog_statusTab_title;
	public static String LicenseInfoDialog_upgradeTab_title;
	public static String LicenseInfoDialog_manageTab_title;
	
	public static String LicenseInfoDialog_statusTab_status_label;
	public static String LicenseInfoDialog_statusTab_type_label;
	public static String LicenseInfoDialog_statusTab_msg_label;
	public static String LicenseInfoDialog_statusTab_msg_label2;
	
	public static String LicenseInfoDialog_upgradeTab_setup_text;
	public static String LicenseInfoDialog_upgradeTab_upgrade_text;
	
	public static String LicenseInfoDialog_upgradeTab_setupButton_label;
	
	public static String LicenseInfoDialog_statusTab_showButton_label;

	public static String LicenseInfoDialog_manageTab_description;
	public static String LicenseInfoDialog_manageTab_addButton_label;
	public static String LicenseInfoDialog_manageTab_removeButton_label;
	
	public static String LicenseInfoDialog_manageTab_file_label;
	public static String LicenseInfoDialog_manageTab_server_label;
	/**
	 * Values are filled once at class initialization, so later edits to the properties file or
	 * changes to the default locale are not seen until the class is loaded again.
	 */
	public static String LicenseInfoAddLicenseDialog_title;
		
	public static String LicenseInfoDialog_manageTab_tooltip;

	public static String LicenseInfoDialog_manageTab_tableColumnHeader;
	
	public static String LicenseInfoDialog_statusTab_withinT;
	
	public static String LicenseDialog_title;
	public static String LicenseDialog_error_title;
	public static String LicenseDialog_info_title;
	public static String LicenseDialog_optionsPage_description	;
	public static String LicenseDialog_optionsPage_text1;
	
	public static String LicenseDialog_useFreeLicenseButton_label;	
	public static String LicenseDialog_ActivateLicenseButton_label;	
	public static String LicenseDialog_evaluateLicenseButton_label;	
	public static String LicenseDialog_extendEvaluationButton_label;
	public static String LicenseDialog_codeSizeLimitedLicenseButton_label;	
	public static String LicenseDialog_registerPage_description;
	public static String LicenseDialog_registerPage_activationCodeField_label;
	public static String LicenseDialog_registerPage_activationCodeField_info;
	public static String LicenseDialog_registerPage_registerButton_label;
	public static String LicenseDialog_registerPage_registerButton_description;
	
	public static String LicenseDialog_registerPage_activationCodeFieldErrorBox_text;
	public static String LicenseDialog_generateLicenseInfoBox_title;
	public static String LicenseDialog_generateLicenseInfoBox_text;
	public static String LicenseDialog_openBrowserErrorBox_title;
	public static String LicenseDialog_openBrowserErrorBox_text;
	public static String LicenseDialog_activateEvaluationLicense_err;
	public static String LicenseDialog_installLicensePage_text1;
	public static String LicenseDialog_locationButton_label;
	public static String LicenseDialog_licenseServerButton_label;
	public static String LicenseDialog_licenseServerAddressControl_label;
	public static String LicenseDialog_licenseServerPortControl_label;
	public static String LicenseDialog_invalidPortNumber_err;
	/**
	 * Being a field, this value arrives unformatted: any braces or apostrophes in it stay exactly
	 * as written until a caller formats them.
	 */
	public static String LicenseDialog_licenseServerSetupFormat;
	public static String LicenseDialog_pathDoesNotExist_err;
	public static String LicenseDialog_pathNotAFile_err;
	public static String LicenseDialog_cannotRead_err;
	public static String LicenseDialog_internalMainPage_text1;
	public static String LicenseDialog_internalMainPage_generateLicense_info;
	public static String LicenseDialog_internalMainPage_generateLicenseButton_label;
	public static String LicenseDialog_activateFreeicense_err;
	public static String LicenseDialog_activateTIicense_err;

	//Memory View
	public static String ContextMenu_configure_label;
	public static String ContextMenu_copyToMemory_label;
	public static String ContextMenu_loadMemory_label;
	public static String ContextMenu_saveMemory_label;
	public static String ContextMenu_fillMemory_label;
	public static String ContextMenu_showCacheColor_label;
	public static String ContextMenu_showCacheLineMarker_label;
	public static String ContextMenu_referenceBuffer_label;
	public static String ContextMenu_configureReferenceBuffer_label;
	public static String ContextMenu_enableReferenceBuffer_label;
	public static String ContextMenu_tilerDisplay_label;
	public static String ContextMenu_configureTilerDisplay_label;
	public static String ContextMenu_enableTilerDisplay_label;
	public static String ContextMenu_captureReferenceBuffer_label;
	public static String ContextMenu_useIEEEFloat_label;
	public static String ContextMenu_currentSelction_label;
	public static String ContextMenu_visibleCells_label;
	public static String Contextmenu_showVirtualMemory_label;
	public static String Contextmenu_showPhysicalMemoryView_label;
		
	//Memory View Action Avoid strings
	public static String MemorySaveDropDownAction_label;
	/**
	 * Values whose names end in _id come from the same file as the labels. A locale-specific file
	 * that defines this key therefore overrides it, just as it would a label.
	 */
	public static String MemorySaveDropDownAction_id;
	
	public static String MemoryFillDropDownAction_label;
	public static String MemoryLoadDropDownAction_label;
	
    public static String ContinuousRefreshAction_label;
    public static String ContinuousRefreshAction_id;
    public static String MemoryViewRefreshAction_label;
    public static String MemoryViewRefreshAction_id;

	//Cache Line Marker
    public static String CacheBoundaryMarker_action_id;
    public static String CacheBoundaryMarker_action_enable_tooltip;
    public static String CacheBoundaryMarker_action_disable_tooltip; 
    public static String CacheBoundaryMarker_action_label;
    
    //Cache Highlight
    public static String Cache_Highlighting_action_id;
    public static String Cache_Highlighting_action_enable_tooltip;
    public static String Cache_Highlighting_action_disable_tooltip;
    public static String Cache_Highlighting_action_label;
    
    // Memory Analysis
    public static String MemoryAnalysis_action_id;
    public static String MemoryAnalysis_action_enable_tooltip;
    public static String MemoryAnalysis_action_disable_tooltip;
    public static String MemoryAnalysis_action_label;
    
    public static String LoadMemory_action_id;
    public static String SaveMemory_action_id;
    public static String FillMemory_action_id;
    
    //Memory Analysis
    public static String MemoryAnalysisDropDown_action_id;
    public static String MemoryAnalysisDropDown_action_label;
    
    // Show virtual/physical memory view
    public static String ShowVirtualPhysicalMemoryView_action_id; 
    public static String VirtualPhysicalMemoryViewDropDown_action_id;
    public static String VirtualPhysicalMemoryViewDropDown_action_label;
    
	// Copy to Memory dialog
	public static String CopyToMemory_dialog_title;
	public static String CopyToMemory_dialog_description;
	public static String CopyToMemory_dialog_Address;
	public static String CopyToMemory_dialog_errorMsg;
	
	// Configure Reference Buffer dialog
    public static String ConfigureReferenceBuffer_dialog_title;
    public static String ConfigureReferenceBuffer_dialog_description;
    public static String ConfigureReferenceBuffer_dialog_StartAddress;
    public static String ConfigureReferenceBuffer_dialog_EndAddress;
    public static String ConfigureReferenceBuffer_dialog_CaptureDate;
    
    public static String ConfigureTilerDisaplay_dialog_title ;
    public static String ConfigureTilerDisaplay_dialog_StartAddress;
    public static String ConfigureTilerDisaplay_dialog_TilerType;
    public static String ConfigureTilerDisaplay_dialog_RowSize ;
    /**
     * Numbered fields such as these are separate keys. NLS does not treat the number as an index,
     * so each one needs its own property line.
     */
    public static String ConfigureTilerDisaplay_dialog_Error1;
    public static String ConfigureTilerDisaplay_dialog_Error2;
    public static String ConfigureTilerDisaplay_dialog_Error3;
    public static String ConfigureTilerDisaplay_dialog_Error4;
    public static String ConfigureTilerDisaplay_dialog_Error5;
    public static String ConfigureTilerDisaplay_dialog_Error6;
    public static String ConfigureTilerDisaplay_dialog_Error_Label;
    public static String ConfigureTilerDisaplay_dialog_Show_Untiled_Data;
    
    // Preference Dialog
	public static String PreferenceDialog_AppearanceLink_label;
	public static String PreferenceDialog_Description;
	public static String PreferenceDialog_GeneralOptions_group_label;
	public static String PreferenceDialog_CacheHighlighting_group_label; 
	public static String PreferenceDialog_CacheBoundaryMarker_group_label;
	public static String PreferenceDialog_MemoryAnalyzer_group_label;
	public static String PreferenceDialog_SymbolDisplay_label;
	public static String PreferenceDialog_MemoryAttributesDisplay_label; 
	public static String PreferenceDialog_TrackExpression_label;
	public static String PreferenceDialog_QValue_label;
	public static String PreferenceDialog_BackgroundColorMode_label;
	public static String PreferenceDialog_CacheLineMarkerMode_label;
	public static String PreferenceDialog_MemEditBufferSave_label;
	public static String PreferenceDialog_MemEditBufferSaveType1_label;
	public static String PreferenceDialog_MemEditBufferSaveType2_label;
	public static String PreferenceDialog_CacheLineMarker_L1_label;
	public static String PreferenceDialog_CacheLineMarker_L1P_label;
	public static String PreferenceDialog_CacheLineMarker_L1D_label;
	public static String PreferenceDialog_CacheLineMarker_L2_label ;
	public static String PreferenceDialog_CacheLineMarker_L2Shared_label;
	public static String PreferenceDialog_CacheLineMarker_L3_label;
	public static String PreferenceDialog_showCacheHightlightByDefault_label;
	public static String PreferenceDialog_showCacheBoundaryMarkerByDefault_label;
	public static String PreferenceDialog_memoryAnalyzerType1_label; 
	public static String PreferenceDialog_memoryAnalyzerType2_label;
	public static String PreferenceDialog_memoryAnalyzerType3_label;
	public static String PreferenceDialog_memoryAnalyzer_enabled_label; 
	public static String PreferenceDialog_memoryAnalyzer_disabled_label;
	public static String PreferenceDialog_memoryAnalyzerType4_label;
	public static String PreferenceDialog_showMemoryAnalysisByDefault_label;

	// Memory Configure Dialog
	public static String Configure_Dialog_Title;
	public static String Configure_Dialog_Message;
	
	// Memory Fill Dialog
	public static String MemoryFill_dialog_title;
	/**
	 * Nothing in this class reads these fields itself. The loader fills them by reflection, so a
	 * field is filled whenever its property exists, whether or not any code uses it.
	 */
	public static String MemoryFill_job_title; 
	
	public static String MemoryLoad_dialog_title;
	public static String MemoryLoad_dialog_file;
	public static String MemoryLoad_memoryDumperFileSelectionPage_title;
	public static String MemoryLoad_memoryDumperFileSelectionPage_description;
	public static String MemoryLoad_memoryBlockInfoPage_title;
	public static String MemoryLoad_memoryBlockInfoPage_description;
	public static String MemoryLoad_job_title;
	public static String MemorySave_dialog_title;
	public static String MemorySave_memoryDumperFileSelectionPage_title;
	public static String MemorySave_memoryDumperFileSelectionPage_description;
	public static String MemorySave_memoryBlockInfoPage_title;
	public static String MemorySave_memoryBlockInfoPage_description;
	public static String MemorySave_job_title;
	
	public static String MemoryDumper_dialog_fileType;
	public static String MemoryDumper_dialog_AddressTable_header1;
	public static String MemoryDumper_dialog_AddressTable_header2;
	public static String MemoryDumper_dialog_StartAddress;
	public static String MemoryDumper_dialog_MemoryPage;
	public static String MemoryDumper_dialog_Length1;
	public static String MemoryDumper_dialog_Length2;
	public static String MemoryDumper_dialog_AddressTable_addButton_label;
	public static String MemoryDumper_dialog_AddAddressRangeDialog_title;
	public static String MemoryDumper_dialog_AddressTable_removeButton_label;
	public static String MemoryDumper_dialog_TypeSize;
	public static String MemoryDumper_dialog_FillData; 
	public static String MemoryDumper_dialog_Swap;
	public static String MemoryDumper_dialog_Format; 
	public static String MemoryDumper_dialog_Target;
	public static String MemoryDumper_dialog_AddressableUnit;
	public static String MemoryDumper_dialog_MemoryWords;
	
	public static String MemoryLoad_memoryBlockInfoPage_DataBlockSizeInfoLabel;
	
	public static String MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel;
	public static String MemorySave_memoryBlockInfoPage_DataBlockDimensionButtonLabel;
	public static String MemorySave_memoryBlockInfoPage_DataBlockDimensionRowLabel;
	public static String MemorySave_memoryBlockInfoPage_DataBlockDimensionColumnLabel; 

	public static String MemoryDumper_dialog_invalidCoffError;
	public static String MemoryDumper_dialog_invalidHeaderError;
	public static String MemoryDumper_dialog_locationError1;
	public static String MemoryDumper_dialog_locationError2;
	public static String MemoryDumper_dialog_locationError3;
	/**
	 * Like the other numbered names, these keys are independent. Adding a new one in the sequence
	 * needs both a new field and a new property, or the field is never filled.
	 */
	public static String MemoryDumper_dialog_sizeError4;
	public static String MemoryDumper_dialog_sizeError5;
	public static String MemoryDumper_dialog_sizeError6;
	public static String MemoryDumper_dialog_sizeError7;
	public static String MemoryDumper_dialog_sizeError8;
	public static String MemoryDumper_dialog_sizeError9;
	public static String MemoryDumper_dialog_sizeError10;
	public static String MemoryDumper_dialog_sizeError11;
	public static String MemoryDumper_dialog_errorLabel;
	
	public static String MemoryDumper_FileSelect_dialog_Note;
	public static String MemoryDumper_FileSelect_dialog_UseHeader; 
	public static String MemoryDumper_FileSelect_dialog_BrowseButton;
	public static String MemoryDumper_FileSelect_dialog_FileExistLabel;
	public static String MemoryDumper_FileSelect_dialog_error1;
	public static String MemoryDumper_FileSelect_dialog_error2;
	public static String MemoryDumper_FileSelect_dialog_error3;
	public static String MemoryDumper_operation_error;

	public static String MemoryDumper_FileSelect_dialog_error5;
	public static String MemoryDumper_FileSelect_dialog_error6;
	
	// View status
	
	public static String MemoryView_instance_title;
	public static String AddressOutOfRangeError_message;
	
	public static String DebugSessionNotSupported_message;
	
	// Memory rendering
	public static String MemoryRendering_performance_msg; 
	public static String MemoryRendering_info_label;
	/**
	 * Because the fields are static, every view and dialog that reads one sees the same single
	 * string for the whole process.
	 */
	public static String MemoryRendering_unknow_display_format_msg;
	public static String MemoryRendering_showAddress_tooltip;
	
	// Debug Launch
	public static String Debug_Properties_Error_TARGET_CONFIG_FILE_INVALID_NO_FILE_NAME;  
	public static String Debug_Properties_Error_TARGET_CONFIG_FILE_INVALID;
	public static String Debug_Properties_Error_PROJECT_IS_NOT_DEVICE_SPECIFIC;
	public static String Debug_Properties_Error_TARGET_CONFIG_FILE_NOT_ACCESSIBLE;
	public static String Debug_Properties_Error_TARGET_CONFIG_FILE_NOT_SPECIFIED;
	public static String Debug_Properties_Error_DEFAULT;
	public static String CCEDebugLauncher_error_title;
	public static String CCEDebugLauncher_error_unknownEditor;
	public static String CCEDebugLauncher_error_badSelection;
	public static String CCEDebugLauncher_error_ambiguousProgram;
	public static String CCEDebugLauncher_error_noProgram;
	public static String CCEDebugLauncher_error_launchRunning;
	public static String CCEDebugLauncher_error_launchRunning2;
	public static String CCEDebugLauncher_error_fileDoesntExist;
	public static String CCEDebugLauncher_error_fileNotAccessible;
	
	public static String CCEDebugLauncher_error_noGlobalTargetConfiguration;
	public static String CCEDebugLauncher_error_noTargetCPU;
	public static String CCEDebugLauncher_error_noTargetConfiguration;
	public static String CCEDebugLauncher_error_cannotFindTargetConfiguration;
	public static String CCEDebugLauncher_error_cannotFindTargetConfiguration_doNotCreate;
	
	public static String CCEDebugLauncher_error_PROJECT_IS_NOT_DEVICE_SPECIFIC;
	public static String CCEDebugLauncher_error_PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU ;
	public static String CCEDebugLauncher_error_PROJECT_ISA_MATCHES_MORE_THAN_ONE_CPU;
	public static String CCEDebugLauncher_error_SOURCE_LOOKUP_CANNOT_BE_SET;
	public static String CCEDebugLauncher_error_PROJECT_PROPERTY_CANNOT_BE_SET;
	/**
	 * Upper-case segments in a name are still part of a plain property key. The entry in the file
	 * must use exactly the same mixed case as the field for the value to arrive.
	 */
	public static String CCEDebugLauncher_error_DEBUGGER_SESSION_ALREADY_IN_PROGRESS;
	public static String CCEDebugLauncher_error_DEBUGGER_TARGET_CONNECTION_FAILED;
	public static String CCEDebugLauncher_error_DEBUGGER_INITIALIZATION_ERROR;
	public static String CCEDebugLauncher_error_DEBUGGER_TARGET_LOAD_FAILED;
	public static String CCEDebugLauncher_error_DEBUGGER_MISSING_LICENCE;
	public static String CCEDebugLauncher_error_DEBUGGER_INITIALIZATION_ERROR_NO_INFO;
	
	public static String CCEDebugLauncher_error_dirtyFile;
	public static String CCEDebugLauncher_error_PROJECTS_CLOSED_OR_DELETED;
	public static String CCEDebugLauncher_error_LAUNCH_CONFIG_FOLDER_CANNOT_BE_CREATED;
	
	// LaunchSelectionDecorator
	public static String CCSLaunchSelectionDecorator_active_config;
	public static String CCSLaunchSelectionDecorator_active;

    // Loadbuild
	public static String LoadProgramHandler_dialog_title;
	/**
	 * If a field is removed while its property remains in the file, the property is still
	 * reachable through getString with that key.
	 */
	public static String LoadSymbolsHandler_dialog_title;
	public static String AddSymbolsHandler_dialog_title;
	public static String VerifyProgramHandler_dialog_title;
	public static String LoadProgramHandler_error_dialog_title;
	public static String LoadSymbolsHandler_error_dialog_title;
	public static String ReloadProgramHandler_error_dialog_title;
	public static String ReloadSymbolsHandler_error_dialog_title;
	public static String AddSymbolsHandler_error_dialog_title;
	public static String RemoveAllSymbolsHandler_error_dialog_title;
	public static String RemoveSymbolsHandler_error_dialog_title;
	public static String VerifyProgramHandler_error_dialog_title;
	
	// Disassembly Style
	public static String Disassembly_style_dialog_message;
	public static String Disassembly_style_dialog_title;

	public static String SymbolCompleteWidget_expressionHint;
	
	// newCCSProjectWizard
	public static String newCCSProjectWizard_ulpAdvisorPopup_title;
	public static String newCCSProjectWizard_ulpAdvisorPopup_message;
	/**
	 * Reading a field and calling getString with the same name as the key can return different
	 * text when the value contains apostrophes or braces, because only getString applies
	 * MessageFormat rules.
	 */
	public static String MessageBox_doNotShowAgain;
	public static String newCCSProjectWizard_ulpAdvisorPopup_link1;
	public static String newCCSProjectWizard_ulpAdvisorPopup_link11;
	public static String newCCSProjectWizard_ulpAdvisorPopup_link2;
	public static String newCCSProjectWizard_ulpAdvisorPopup_link3;

	// Fill the public message fields from the properties bundle
	static {
		// Runs after bundle is assigned, because static initializers execute in source order.
		// Passing the class's own name as the base makes NLS read the same file as BUNDLE_NAME,
		// and passing the class tells NLS which fields to fill by reflection.
		NLS.initializeMessages(CCSDebugUIMessages.class.getName(), CCSDebugUIMessages.class);
	}
}
