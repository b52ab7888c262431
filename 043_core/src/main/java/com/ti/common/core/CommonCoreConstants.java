package com.ti.common.core;

import java.net.URI;

/**
 * Content type identifiers and other constants of the common-core plug-in.
 */
public abstract class CommonCoreConstants {

    /**
     * Content type for linker command files.
     */
    public final static String CONTENT_TYPE__CMD = "com.ti.common.core.linkerCommandFile"; //$NON-NLS-1$

    /**
     * Content type for .opt files
     */
    public final static String CONTENT_TYPE__OPT = "com.ti.common.core.commandOptionFile"; //$NON-NLS-1$

    /**
     * Compiled object file content type
     */
    public final static String CONTENT_TYPE__OBJ = "org.eclipse.cdt.managedbuilder.core.compiledObjectFile"; //$NON-NLS-1$
    
    /**
     * C++ source file content type
     */
    public final static String CONTENT_TYPE__CPP = "org.eclipse.cdt.core.cxxSource"; //$NON-NLS-1$
    
    /**
     * C header file content type
     */
    public final static String CONTENT_TYPE__H = "org.eclipse.cdt.core.cHeader"; //$NON-NLS-1$

    /**
     * C++ header file content type
     */
    public final static String CONTENT_TYPE__HPP = "org.eclipse.cdt.core.cxxHeader"; //$NON-NLS-1$

    /**
     * A shared empty relative URI instance that can be used in place of null.
     */
    public static final URI EMPTY_URI = URI.create(""); //$NON-NLS-1$
}
