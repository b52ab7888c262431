package com.ti.ccstudio.ui;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.internal.ui.support.EclipseSupportActivity;
import com.ti.ccstudio.ui.internal.decorations.DecorationManager;
import com.ti.ccstudio.ui.tray.TrayManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.internal.ui.preferences.PreferencesAccess;
import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileManager;
import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileStore;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileManager;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileVersioner;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.framework.Version;

/**
 * Runs once through the workbench early-startup hook, after the workbench exists. Every step is
 * ordered so that the image info saved in the finally block is only written after the upgrade
 * checks have read the previous value.
 */
public class CCStudioUIStartup implements IStartup
{
    private static final String PREF__CCS_IMAGE_INFO = "CCStudioUIStartup.CCS_IMAGE_INFO";              //$NON-NLS-1$
        
    public void earlyStartup()
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        
        final boolean isFirstLaunch = CCStudioUIPreferences.isFirstCCSLaunch();
        // Read before anything else, because the finally block overwrites this preference. Reading
        // it afterwards would always see the current version and the upgrade reset would never
        // fire.
        final CCStudioUIPreferences.CCSImageInfo previousImageInfo = CCStudioUIPreferences.getPreviousCCSImageInfo(PREF__CCS_IMAGE_INFO);
        try
        {
            // Both calls are given the first-launch flag read above. Work that should happen only
            // on a fresh workspace or after an upgrade is gated on these values, not on
            // preferences that may change while startup runs.
            disableJDTCapabilities(workbench, isFirstLaunch);
            resetPerspectives(workbench, isFirstLaunch, previousImageInfo );
            execErrorReportingTool();   // only for ccs builds that ship with ErrorReportingTool
            TargetConfigurationManager.INSTANCE.initialize();
            DecorationManager.INSTANCE.start();
            TrayManager.INSTANCE.start();
            // The detector registers itself as a workbench listener and schedules its own job, so
            // no reference to it needs to be kept here.
            new JavaHeapDetector(workbench);
            addCCSCodeFormatProfile();
            
            if (isFirstLaunch)
            {
                // turn on line wrapping in the build console
                CUIPlugin.getDefault().getPreferenceStore().setValue("buildConsoleWrapLines", true); //$NON-NLS-1$
            }
        }
        finally
        {
            // save current, must do regardless. essential to detect when user performs ccs upgrade
            CCStudioUIPreferences.saveCurrentCCSImageInfo(PREF__CCS_IMAGE_INFO);
        }
    }
    
    private void addCCSCodeFormatProfile()
    {
        // Runs on the UI thread, after earlyStartup returns. Any failure is logged inside the
        // runnable and never reaches the finally block in earlyStartup.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
            public void run(){
                try
                {
                    // Note: User is free to delete CCS profile.
                    //   therefore, only add CCS profile if it isn't in custom profiles
                    
                    ProfileVersioner versioner = new ProfileVersioner();
                    FormatterProfileStore store= new FormatterProfileStore(versioner);
                    IScopeContext scope= PreferencesAccess.getOriginalPreferences().getInstanceScope();
                    List<ProfileManager.Profile> profiles= store.readProfiles(scope);
                    // readProfiles can return null when no profiles are stored yet. An empty list
                    // lets the manager start fresh without extra null checks later.
                    if (profiles == null)
                        profiles= new ArrayList<ProfileManager.Profile>();
                    ProfileManager profileManager = new FormatterProfileManager(profiles, scope, PreferencesAccess.getOriginalPreferences(), versioner);

                    // see if user has CCS profile already
                    for (ProfileManager.Profile profile : profiles)
                    {
                        if (profile instanceof ProfileManager.CustomProfile)
                        {
                            ProfileManager.CustomProfile cpro = (ProfileManager.CustomProfile)profile;
                            String id = cpro.getID();
                            // A match here means the profile already exists, possibly edited by
                            // the user. Returning early keeps those edits instead of overwriting
                            // them with the shipped defaults.
                            if (ICCSUIConstants.CCS_CODE_FORMATTER_PROFILE_ID.equals(id))
                            {
                                // user has CCS profile, so don't reset profile to CCS default
                                return;
                            }
                        }
                    }
                                        
                    // Get the CCS profile xml file
                    URL url = CCStudioUIPlugin.getDefault().getBundle().getEntry("CodeFormatterProfile.xml") ; //$NON-NLS-1$
                    // getEntry returns a bundle URL, not a file URL. toFileURL extracts the entry
                    // to a file if needed so that File can open it.
                    url = FileLocator.toFileURL(url);         
                    File profileXmlFile = new File(url.getPath());
                    
                    // Read the list of profiles from the xml file
                    List<ProfileManager.Profile> ccsProfiles= store.readProfilesFromFile(profileXmlFile);

                    // Loop through the profiles and add the custom ones to the profile manager
                    for (Object profile : ccsProfiles)
                    {
                        if (profile instanceof ProfileManager.CustomProfile)
                        {
                            ProfileManager.CustomProfile cProfile = (ProfileManager.CustomProfile) profile;
                            
                            // Brings the shipped profile to the current formatter version before
                            // it is added, so older settings in the XML are converted.
                            versioner.update(cProfile); // "update" for good practice
                            profileManager.addProfile(cProfile);
                        }
                    }  
                                        
                    // Now store the custom profiles. This contains the new ccs profile
                    store.writeProfiles(profileManager.getSortedProfiles(), scope);
                    // writeProfiles stores the list, and commitChanges also records the selected
                    // profile. Both are needed for the new profile to persist.
                    profileManager.commitChanges(scope);  
                }
                catch (Exception ex)
                {
                    CCStudioUIPlugin.log(ex);
                }
            }
        });        
    }
 
    /**
     * disable java/plugin activity so less clutter in perspective switch dialog 
     */
    private void disableJDTCapabilities(final IWorkbench workbench, final boolean isFirstLaunch)
    {
        // Activities are disabled only on a fresh workspace. Later launches keep whatever the user
        // has enabled.
        if (! isFirstLaunch)
        {
            return;
        }

        Display.getDefault().asyncExec(new Runnable()                                
        {
            public void run()
            {
                IWorkbenchActivitySupport activitySupport = workbench.getActivitySupport();
                // Copied into a new set because the set returned by the activity manager is not
                // modified in place. The whole changed set is passed back instead.
                Set <String> activities = new HashSet<String>(activitySupport.getActivityManager().getEnabledActivityIds());
                activities.remove("org.eclipse.javaDevelopment");  //$NON-NLS-1$
                activities.remove("org.eclipse.plugInDevelopment"); //$NON-NLS-1$
                activitySupport.setEnabledActivityIds(activities);
            }
        });
    }    
    
    /**
     * reset the CCS edit and debug perspectives once after upgrading from a version older than 5.3.0
     * 
     * the listener is shared by the entire workbench, 
     * because user might generate multiple windows on startup
     */
    private void resetPerspectives(final IWorkbench workbench, final boolean isFirstLaunch, final CCStudioUIPreferences.CCSImageInfo previousImageInfo)
    {
        try
        {
            // A first launch has no earlier layout to reset.
            if (! isFirstLaunch)
            {
                // do reset only when the previous version is older than 5.3.0
                if (previousImageInfo.version.compareTo(Version.parseVersion("5.3.0")) < 0)  //$NON-NLS-1$
                {
                    IPerspectiveListener perspectiveListener = new IPerspectiveListener(){
                        // These flags live on the single shared listener instance, so each
                        // perspective is reset at most once per session across all windows.
                        private boolean doneReset_Edit;
                        private boolean doneReset_Debug;
                        
                        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor pd) {
                            // reset each CCS perspective only once, when it is activated
                            if (ICCSUIConstants.CCS_C_PERSPECTIVE_ID.equals(pd.getId()) && ! doneReset_Edit)
                            {
                                doneReset_Edit = true;
                                page.resetPerspective();
                            }
                            if (ICCSUIConstants.CCS_DEBUGGER_PERSPECTIVE_ID.equals(pd.getId())&& ! doneReset_Debug)
                            {
                                doneReset_Debug = true;
                                page.resetPerspective();
                            }
                        }

                        public void perspectiveChanged(IWorkbenchPage page,
                                IPerspectiveDescriptor perspective, String changeId) {
                            // don't do anything
                        }
                    };
                    
                    // add perspective listener for all currently open windows
                    workbench.getDisplay().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            // Only windows open when this runs get the listener. Windows opened
                            // later are not covered.
                            for (IWorkbenchWindow ww : workbench.getWorkbenchWindows())
                            {
                                ww.addPerspectiveListener(perspectiveListener);     
                                
                                // listeners do not get notification of current active perspective
                                for (IWorkbenchPage page : ww.getPages())
                                {
                                    IPerspectiveDescriptor pd = page.getPerspective();
                                    if (pd != null)
                                    {
                                        // Invoked by hand for perspectives that are already
                                        // showing, because adding the listener does not fire for
                                        // the currently active one.
                                        perspectiveListener.perspectiveActivated(page, pd);
                                    }              
                                }
                            }
                        };
                    });
                }
            }            
        }
        catch (Exception ex)
        {
            // A null previousImageInfo or version, or a bad page, ends up here. Startup continues
            // without resetting.
            CCStudioUIPlugin.log(ex);
        }
    }
    
    /**
     * Launch the native error reporting tool of the debug server, if present
     */
    private void execErrorReportingTool()
    {
        // note: this is win32 dependent call
        
        try
        {
            // Runs only on Windows and not when launched from a development workspace.
            if ("win32".equals(Platform.getWS()) && ! Platform.inDevelopmentMode())  //$NON-NLS-1$
            {
                IPath dsDir = PathManager.INSTANCE.getDebugServerDir();
                IPath toolPath = dsDir.append("bin/ErrorReportingTool.exe");  //$NON-NLS-1$
                File exeFile = new File(toolPath.toOSString());
                if (exeFile.exists())
                {
                	IPath logFile = EclipseSupportActivity.getWSLogFilePath();
                    IPath systemSummaryFile = new Path(EclipseSupportActivity.getSystemSummaryFile().getAbsolutePath());
                    IPath ccsComponentFile = new Path(EclipseSupportActivity.getCCSPropertiesFile().getAbsolutePath());
                   
                    Map<String, String> env = new HashMap<String, String>(System.getenv());
                    // assume env var name to be case insensitive, 
                    // however getenv() of JVM is case sensitive so we need to be careful not to mix cases
                    String pathKey = env.get("PATH") != null ? "PATH" : "Path"; //$NON-NLS-1$ //$NON-NLS-2$                          
                    // If neither key exists, the value becomes "null;" followed by the directory,
                    // because the result of env.get is concatenated directly.
                    env.put(pathKey, env.get(pathKey) + ";" + dsDir.append("../common/bin").toString());  //$NON-NLS-1$  //$NON-NLS-2$
                    // convert map to array
                    int i = 0;
                    String[] envArray = new String[env.size()];
                    for (Map.Entry<String, String> e : env.entrySet())
                        envArray[i++] = e.getKey() + '=' + e.getValue();
                    // The process is started without waiting for it, and its output is never read.
                    Runtime.getRuntime().exec(new String[]{
                    		exeFile.getAbsolutePath(), "/s", "/t", "/l", logFile.toPortableString(), "/f", systemSummaryFile.toOSString(), ccsComponentFile.toOSString() }, envArray);    
                }
            }
        }
        catch (Exception ex)
        {
            CCStudioUIPlugin.log(ex);
        }
    }
}
