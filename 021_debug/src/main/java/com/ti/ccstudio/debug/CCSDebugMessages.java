package com.ti.ccstudio.debug;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * CCS debugger related messages.
 */
public class CCSDebugMessages {

    /**
     * The same bundle name feeds both the ResourceBundle lookups below and NLS field binding, so
     * keys used by getString and the public fields come from one properties file.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.CCSDebugMessages"; //$NON-NLS-1$

    /**
     * Loaded when the class initializes; if the bundle cannot be found, class initialization fails
     * and every access to this class throws.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    static {
        // NLS fills each public static String field below from the key with the same name, so
        // renaming a field without renaming its key leaves the message unset.
        NLS.initializeMessages(BUNDLE_NAME, CCSDebugMessages.class);
    }

    /**
     * Only static access is intended; the class holds messages, not state.
     */
    private CCSDebugMessages() {
    }

    /**
     * Returns the message associated with the key, otherwise returns key.
     */
    public static String getString(String key) {
        // A missing key yields the key itself rather than an exception, so callers always get a
        // non-null string for a non-null key.
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the message associated with the key formatted with the given
     * values, otherwise returns key.
     */
    public static String getString(String key, Object[] values) {
        // The pattern follows MessageFormat rules: "{0}" is replaced by values[0], and a single
        // quote starts a literal section, so an apostrophe in a message must be written as two
        // quotes.
        try {
            return MessageFormat.format(RESOURCE_BUNDLE.getString(key), values);
        } catch (MissingResourceException e) {
            // Falls back to the bare key without substituting values; a malformed pattern still
            // throws IllegalArgumentException, which is not caught here.
            return key;
        }
    }

    /*
     * Default message for any internal debugger error.
     */
    public static String DebugPlugin_internalError;

    /*
     * Status message when an exception is thrown while the launch delegate is
     * finalizing the launch.
     */
    public static String LaunchDelegate_error_serverShutdown;

    /*
     * Generic message when launching a configuration.
     */
    public static String LaunchDelegate_task_launching;

    /*
     * Launch verification step where the project and launch are assigned to the
     * debug model.
     */
    public static String LaunchDelegate_task_assign_project;

    /*
     * Title for the error dialog that pops up when a Load Program is requested
     * but the DSF process hasn't been initialized yet.
     */
    public static String LoadProgramHandler_error_dialog_title;

    /*
     * Title for the error dialog that pops up when a Load Symbols is requested
     * but the DSF process hasn't been initialized yet.
     */
    public static String LoadSymbolsHandler_error_dialog_title;

    /**
     * Bound by NLS like the fields above; the field name must match its properties key exactly,
     * spelling included.
     */
    public static String DebugPlugin_Terminating_Debug_Session_message;

    public static String DebugPlugin_Terminating_Debug_Session_message_subtaks;

    /*
     * Returned when an IDMContext does not describe a thread.
     */
    public static String Context_invalid_thread;

    /*
     * Returned when a breakpoint manager cannot be obtained from an
     * IDMContext object.
     */
    public static String Context_invalid_bpManager;

    /*
     * Returned when a memory context cannot be obtained from an
     * IDMContext object.
     */
    public static String Context_invalid_memory;

    /*
     * Returned when an execution context cannot be obtained from an
     * IDMContext object.
     */
    public static String Context_invalid_execution;

    /*
     * File was not found (displayed by source lookup)
     */
    public static String Source_locator_file_not_found;

    /*
     * Generic error message when source lookup fails
     */
    public static String Source_locator_failed;

    /*
     * CPU specific sourceContainerType's error messages
     */
    public static String CPUSpecificSourceContainerType_MementoExpected;
    /**
     * These five fields, together with the one above, share the CPU-specific source container
     * error group and are bound by name like every other field.
     */
    public static String CPUSpecificSourceContainerType_TypeExpected;
    public static String CPUSpecificSourceContainerType_Valid;
    public static String CPUSpecificSourceContainerType_MappingExpected;
    public static String CPUSpecificSourceContainerType_InvalidMemento;
    
    /*
     * Module specific sourceContainerType's error messages
     */
    public static String ModuleMappingSourceContainerType_MementoExpected;
    /**
     * These fields form the module-mapping counterpart of the CPU-specific group above and must
     * keep their key names in step.
     */
    public static String ModuleMappingSourceContainerType_TypeExpected;
    public static String ModuleMappingSourceContainerType_Valid;
    public static String ModuleMappingSourceContainerType_MappingExpected;
    public static String ModuleMappingSourceContainerType_InvalidMemento;
    
    /*
     * Question status handler when the user has not set a program to load for a
     * debug launch.
     */
    public static String LaunchQuestionStatusHandler_question_continueWithNoProgramLoaded;

    /*
     * Question status handler when the launch is asking if it can launch one
     * core with the project associated with another core.
     */
    public static String LaunchQuestionStatusHandler_question_multipleCompatibleCores;

    /*
     * Question status handler when the launch is asking if it can launch one
     * core with the project associated with another core. This dialog is a
     * variant that is displayed when the user is trying to launch a
     * configuration again.
     */
    public static String LaunchQuestionStatusHandler_question_multipleCompatibleCoresRelaunch;

    /*
     * Question status handler when the launch is asking if it can launch one
     * core with the project associated with another core. This variant is
     * displayed in the Debug properties page, where no launch has been
     * initiated.
     */
    public static String LaunchQuestionStatusHandler_question_multipleCompatibleCoresDebugProperties;

    /*
     * Error message that is given when an uncaught exception is thrown while
     * doing a launch and the result is shown to the user.
     */
    public static String LaunchDelegate_error_unspecifiedError;

    /**
     * Progress and advice messages used during launch; bound by NLS from keys of the same name.
     */
    public static String LaunchDelegate_searching_for_advice;
    
    public static String LaunchDelegate_searching_for_advice_in;
    
    public static String LaunchDelegate_title_ULP_advice;
    
    public static String LaunchQuestionStatusHandler_question_continueAfterAdvice;
    
    public static String LaunchDelegate_always_launch_without_asking;
    
}
