package com.ti.ccstudio.project.ui.internal;

import com.ti.common.project.ui.internal.CommonProjectUIConstants;

/**
 * <p>
 * Property page IDs and ordering priorities used by the project UI.
 * </p>
 */
public abstract class ProjectUIConstants
    extends CommonProjectUIConstants
{
    // property page IDs

    /**
     * The property page IDs for the General CCS property page.
     */
    public static final String PROPERTY_PAGE_ID__CCS_GENERAL =
        "com.ti.ccstudio.project.ui.properties.general"; //$NON-NLS-1$

    /**
     * The property page IDs for the Build CCS property page.
     */
    public static final String PROPERTY_PAGE_ID__CCS_BUILD =
            "com.ti.ccstudio.project.ui.properties.build"; //$NON-NLS-1$


    /**
     * The property page IDs for the Debug CCS property page.
     */
    public static final String PROPERTY_PAGE_ID__CCS_DEBUG =
        "com.ti.ccstudio.debug.ui.project.debug.property"; //$NON-NLS-1$

    /**
     * The property page ordering priority for the CCS General page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__CCS_GENERAL = "01";  //$NON-NLS-1$

    /**
     * The property page ordering priority for the CCS Build page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__CCS_BUILD   = "02";  //$NON-NLS-1$

    /**
     * The property page ordering priority for the Compiler CDT Tool page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__COMPILER    = "10";  //$NON-NLS-1$

    /**
     * The property page ordering priority for the Assembler CDT Tool page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__ASSEMBLER   = "11";  //$NON-NLS-1$

    /**
     * The property page ordering priority for the Linker CDT Tool page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__LINKER      = "12";  //$NON-NLS-1$

    /**
     * The property page ordering priority for the Archiver CDT Tool page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__ARCHIVER    = "13";  //$NON-NLS-1$

    /**
     * The property page ordering priority for the Other CDT Tool page.
     */
    public static final String PROPERTY_PAGE_ORDINAL__OTHER_TOOL  = "14";  //$NON-NLS-1$
}
