package com.ti.ccstudio.devicemodel;

/**
 * Device model property name constants, grouped by type.
 */
public abstract class ADeviceProperties
{

    /**
     * <code>"AccessManagementOptions"</code> map-type property holding customization
     * options for the device access management plugin.
     */
    public static final String PROP_ACCESS_MANAGEMENT =
            "AccessManagementOptions"; //$NON-NLS-1$

    /**
     * <code>"cpu_family"</code> property for string holding the GDT
     * device family corresponding to the value, used in prepopulating
     * the project wizard's MCU choice-list.
     */
    public static final String PROP__CPU_FAMILY = "cpu_family"; //$NON-NLS-1$

    /**
     * <code>"DefaultConnection"</code> single-choice property to be
     * used as the default target configuration when creating new
     * projects for the corresponding board.
     */
    public static final String PROP__CONNECTION = "DefaultConnection"; //$NON-NLS-1$

    /**
     * <code>"FilterString"</code> property for string holding arbitrary
     * GDT-like device filtering strings, used in prepopulating the project
     * wizard's MCU choice-list.
     */
    public static final String PROP__FILTER_STRING = "FilterString"; //$NON-NLS-1$

    /**
     * <code>"PrintfDefault_support"</code> single-choice property for string
     * holding the default printf support for a device.
     */
    public static final String PROP__PRINTF_DEFAULT_SUPPORT = "PrintfDefault_support"; //$NON-NLS-1$

    /**
     * <code>"hw_mpy"</code> single-choice property for string holding the
     * default hardware multiplier value for a device.
     */
    public static final String PROP__HW_MPY = "hw_mpy"; //$NON-NLS-1$

    /**
     * <code>"HeapDefaultSize"</code> single-choice property for string holding
     * the default heap size for a device.
     */
    public static final String PROP__HEAP_DEFAULT_SIZE = "HeapDefaultSize"; //$NON-NLS-1$

    /**
     * <code>"StackDefaultSize"</code> single-choice property for string holding
     * the default stack size for a device.
     */
    public static final String PROP__STACK_DEFAULT_SIZE = "StackDefaultSize"; //$NON-NLS-1$

    /**
     * <code>"ProjectOptions"</code> multi-choice property used to customize
     * the project creation wizard page options.
     */
    public static final String PROP__PROJECT_OPTIONS = "ProjectOptions"; //$NON-NLS-1$
}
