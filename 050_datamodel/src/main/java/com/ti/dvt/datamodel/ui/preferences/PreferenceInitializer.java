package com.ti.dvt.datamodel.ui.preferences;

import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.util.install.Install;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 * This class sets the initial factory defined values
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer 
{
    
	/**
	 * Computed once when the class loads, so the plug-in must already be active at that point; the
	 * path is the plug-in state folder plus "temp".
	 */
	public static String TempPath = RtaPlugin.getDefault().getStateLocation().toOSString() + File.separator + "temp";
	
	/**
	 * This method is created to get the correct solution search path
	 * it is used:
	 * 	- by the initializer to give the corect default value
	 *  - by the client of the preference store to build the correct paths.
     * 
     * @return the solution path for this installation
	 */
    static public String getSolutionPath() {
    	String DVTDir = Install.getDVTDirectory();
    	// No separator is inserted before "platform", so the result is only a valid path when the
    	// DVT directory already ends with a separator.
    	return DVTDir + "platform" + File.separator;
    }

	 /* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() 
	{
	    File f = new File (getSolutionPath());
        IPreferenceStore store = RtaPlugin.getDefault().getPreferenceStore();
    	// The save interval defaults to 1 minute.
    	store.setDefault(PreferenceConstants.SAVE_INTERVAL, 1);
    	
        
        // With no platform directory on disk, no default is registered and the search path
        // preference stays empty.
        if (f.exists ()) {
        	store.setDefault(PreferenceConstants.SOLUTION_SEARCH_PATH, getSolutionPath());
        }
        
   
        
		File f1 = new File (TempPath);
		//If the directory does not exist, then create it
		if (!f1.exists ())
		{
			// Only the last path element is created; the result is ignored, so a failed creation
			// still leaves the default pointing at TempPath.
			f1.mkdir();  
		}
		//Initialize the temp directory

		store.setDefault(PreferenceConstants.TEMP_DIRECTORY, TempPath);
	}
}
