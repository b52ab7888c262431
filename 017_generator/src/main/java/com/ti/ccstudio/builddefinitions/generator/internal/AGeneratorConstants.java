package com.ti.ccstudio.builddefinitions.generator.internal;

/**
 * Set of constants or mirrored values shared across the generated definitions application
 * <ul>
 * <li>this part is expected to change with the project's evolution</li>
 * </ul>
 */
public abstract class AGeneratorConstants {
    
    /**
     * Reserved name for empty entry used as placeholder in select enumerations
     */
    public static final String NAME_NONE = "";
    /**
     * Default entry name for select enumerations
     */
    public static final String NAME_DEFAULT = "Default";
    /**
     * Reserved ID for empty entry used as placeholder in select enumerations
     */
    public static final String ENTRY_NONE = "_none";
    /**
     * Appears when options were mutual-exclusive
     */
    public static final String TAG__MUTEX = "@mutex";
    /**
     * When set, causes a none (empty) entry to be generated in the string enumeration unconditional
     * of the status of "allowEmptyString" tag
     */
    public static final boolean DO__ALWAYS_GENERATE_NONE_ENUM_ENTRY = true;
    /**
     * When set, causes a 'Default' entry to be generated in the enumeration
     */
    public static final boolean DO__GENERATE_DEFAULT_ENUM_ENTRY = false;
    /**
     * When set, causes the enumeration entries with 'default' attribute to be automatically
     * selected
     */
    public static final boolean DO__PRESELECT_ENUM_DEFAULTS = false;
}
