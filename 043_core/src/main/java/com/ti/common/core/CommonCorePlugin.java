package com.ti.common.core;

/**
 * Delegates to the internal common-core plug-in class.
 * 
 * @deprecated
 */
@Deprecated
public class CommonCorePlugin {
    
     /**
     * Checks whether the given file name belongs to the given content type.
     * 
     * @param fileName File name to check
     * @param contentTypeID Content type ID to use against the given contentType.
     * @return True if the file conforms the given content type.
     * @deprecated
     */
    @Deprecated
    public static boolean isFileOfContentType(final String fileName, final String contentTypeID) {
        // This forwards unchanged, so behaviour including null handling is that of the internal
        // plug-in class.
        return com.ti.common.core.internal.CommonCorePlugin.isFileOfContentType(fileName, contentTypeID);
    }
}
