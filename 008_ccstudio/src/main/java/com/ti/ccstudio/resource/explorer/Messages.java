package com.ti.ccstudio.resource.explorer;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable messages for the resource explorer.
 */
public class Messages extends NLS {
    
    private static final String BUNDLE_NAME = "com.ti.ccstudio.resource.explorer.messages";

    private Messages() {}

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * NLS fills this field when the class loads, from the key with the same name in BUNDLE_NAME.
     */
    public static String Delegate_ProjectNotExist;

}
