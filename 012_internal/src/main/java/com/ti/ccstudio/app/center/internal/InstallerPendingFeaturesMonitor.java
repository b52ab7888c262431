/*
 * Turns pending add-on selections, read from ccs_appcenter.properties under the install location,
 * into install requests at startup. startup sets both path fields, asks requiredUpdate whether
 * that file changed since the time kept in config.properties, then reads numbered ius_N/repos_N
 * pairs into FeatureToInstall entries. If any were read, a Yes/No dialog either hands them all to
 * installFeatures as one install, or records each with FeaturesTracker and pushes its status to
 * the App Center page through updateAppsStatus. requiredUpdate reads the path fields, so startup
 * must set them before calling it.
 */
package com.ti.ccstudio.app.center.internal;

import com.ti.ccstudio.app.center.internal.FeaturesTracker.FeatureToInstall;
import com.ti.ccstudio.app.center.internal.browser.AppCenterBrowser;
import com.ti.ccstudio.app.center.internal.browser.AppCenterBrowserFunctions;
import com.ti.common.ui.IStartupParticipant;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class InstallerPendingFeaturesMonitor implements IStartupParticipant 
{
    /**
     * Key in config.properties holding the last seen modification time of
     * ccs_appcenter.properties, stored as a decimal millisecond string.
     */
    private static final String LAST_MODIFY_PROP  = "lastModify";
    private static final String IUS_PREFIX_PROP   = "ius_";
    private static final String REPOS_PREFIX_PROP = "repos_";
    private static final String RESOLVE_IU        = ":resolve";
    
    private IPath ccsAppCenterPath;
    private IPath configPath;
    
    @Override
    public void startup(StartupGroup group) 
    {
        URL location = Platform.getInstallLocation().getURL();
        ccsAppCenterPath = new Path(location.getPath()).append("ccs_appcenter.properties");
        configPath = CCSAppCenter.getDefault().getConfigurationLocation().append("config.properties");
        
        // requiredUpdate stores the new timestamp before anything is read, so the prompt appears
        // once per change of the selection file, even if the user answers No.
        if(requiredUpdate())
        {
            final List<FeatureToInstall> features = new ArrayList<FeatureToInstall>();
            Properties properties = Utils.loadProperties(ccsAppCenterPath);
 
            // Groups are numbered from 1 with no gaps: the scan stops at the first N where ius_N
            // or repos_N is absent, so keys ius_1, ius_2 and ius_4 yield only the first two
            // groups.
            int i = 1;
            while(true)
            {
                // An exception inside one group drops only that group; i still advances and the
                // scan goes on.
                try
                {
                    String ius = (String)properties.get(IUS_PREFIX_PROP+i);
                    String repos = (String)properties.get(REPOS_PREFIX_PROP+i);
                    
                    if(ius == null || repos == null)
                    {
                        break;
                    }
                    
                    // For repos_1=r1,r2 and ius_1=a,b:resolve, r becomes [r1, r2] and p becomes
                    // [a, x], where x is what replaceIuWithLatest returns for b and the raw string
                    // r1,r2.
                    List<String> r = new ArrayList<String>();
                    StringTokenizer st = new StringTokenizer(repos, ",");    
                    while(st.hasMoreTokens())
                    {
                        r.add(st.nextToken());
                    }  
                    
                    List<String> p = new ArrayList<String>();
                    st = new StringTokenizer(ius, ",");
                    while(st.hasMoreTokens())
                    {
                        String iu = st.nextToken();
                        
                        if(iu.endsWith(RESOLVE_IU))
                        {
                            iu = iu.replace(RESOLVE_IU, "");
                            iu = CCSAppCenter.getDefault().replaceIuWithLatest(iu, repos);
                        }
                        
                        p.add(iu);
                    }
  
                    FeatureToInstall features2Install = new FeatureToInstall(CCSAppCenter.getUniqueId(r.toArray(), p.toArray()), r, p);
                    features.add(features2Install);
                }
                catch(Exception e)
                {
                    //do nothing
                }
                
                i++;
            }
            
            if(features.size() > 0)
            {
                // syncExec runs the dialog on the UI thread, as SWT requires, and blocks startup
                // until the user answers.
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() 
                {
                    
                    public void run() 
                    {
                        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                        boolean ok = MessageDialog.openQuestion(
                              shell
                            , "CCS App Center - Pending Installation"
                            , "You have selected to install additional 'Add-ons' to CCS.\n"
                              +"\n"
                              +"Click 'Yes' if you would like to download and install them now.\n"
                              +"Click 'No' to install them later from the CCS App Center (Help->CCS App Center)."
                        );
     
                        if(ok == false)
                        {
                            for(FeatureToInstall feature :features)
                            {
                                FeaturesTracker.addFeaturesToTracker(feature);
                            }
                            
                            updateAppsStatus(features);
                        }
                        else
                        {
                            installFeatures(shell, features);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Merges all groups into one repository list and one IU list, in group order and without
     * removing duplicates, then starts a single install with the license prompt off; any Throwable
     * is only logged.
     */
    private void installFeatures(Shell shell, List<FeatureToInstall> features)
    {
        List<String> repos = new ArrayList<String>();
        List<String> ius = new ArrayList<String>();
        
        for(FeatureToInstall feature : features)
        {
            repos.addAll(feature.repos);
            ius.addAll(feature.ius);
        }
        
        try
        {
            AppCenterBrowserFunctions.installApp(repos, ius, false/*disable license prompt from install*/, null/*RunnableWithResult*/);
        }
        catch (Throwable t) 
        {
            CCSAppCenter.log(t);
        }
    }
    
    /**
     * For repos [r1] and ius [a, b] the script is appCenter.updateAppStatus('id', '["r1"]',
     * ["a","b"]), so repos arrive as a quoted string and ius as an array literal.
     */
    private void updateAppsStatus(List<FeatureToInstall> features)
    {
        for(FeatureToInstall feature : features)
        {
            String id = feature.id;
            String repos = "[" + Utils.arrayToString(feature.repos.toArray(new String[0]), true) + "]";
            String ius = "[" + Utils.arrayToString(feature.ius.toArray(new String[0]), true) + "]";
            
            AppCenterBrowser.evaluates("appCenter.updateAppStatus('"+id+"', '"+repos+"', "+ius+")");
        }
    }
    
    /**
     * Returns true, after saving the file's current time, when the selection file exists and
     * either no time is stored yet or its time is newer than the stored one; a missing file or an
     * unchanged time returns false and writes nothing.
     */
    private boolean requiredUpdate()
    {
        File f = ccsAppCenterPath.toFile();
        
        if(f.exists())
        {
            long appCenterTimestamp = f.lastModified();
            
            Properties p = Utils.loadProperties(configPath);
            
            Object value = p.get(LAST_MODIFY_PROP);
            
            if(value == null)
            {
                p.put(LAST_MODIFY_PROP, Long.toString(appCenterTimestamp));
                Utils.storeProperties(configPath, p);
                return true;
            }

            long lastModify = Long.parseLong((String) value);
            
            if(appCenterTimestamp > lastModify)
            {
                p.put(LAST_MODIFY_PROP, Long.toString(appCenterTimestamp));
                Utils.storeProperties(configPath, p);
                return true;
            }
        }

        return false;
    }
}
