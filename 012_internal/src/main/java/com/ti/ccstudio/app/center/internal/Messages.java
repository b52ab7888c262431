/*
 * Holds localized UI strings, filled at class load by NLS from the plugin properties bundle, with
 * each public static field taking the value of the key that has its exact name.
 */
package com.ti.ccstudio.app.center.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
    public static String pluginName;
    public static String providerName;
    
    public static String AppCenterLabel;
    public static String BackDesc;
    public static String ForwardDesc;
    public static String HomeDesc;
    
    public static String InstallProgressDialogTitle;
    public static String LicenseAgreementDialogTitle;
    public static String InstallDialogTitle;
    public static String InstallFailed;
    public static String PermissionRequired;

    static 
    {
        NLS.initializeMessages("plugin", Messages.class);
    }

    private Messages() 
    {
    }
}
