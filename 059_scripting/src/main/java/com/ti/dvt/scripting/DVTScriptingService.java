package com.ti.dvt.scripting;

import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.console.IScriptingService;
import com.ti.dvt.scripting.ui.Activator;

/**
 * The services required by the extension element
 * <i>customCommand</i> made available to feature
 * contributions of the Eclipse scripting
 * application .
 *
 */
public class DVTScriptingService implements IScriptingService
{

	/*
	 *  (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.console.IScriptingService#getAutoCompleteClassPrefix()
	 */
    public String[] getAutoCompleteClassPrefix()
    {
        // Builds a new array on every call, so a caller that changes it does not affect later
        // calls.
        return new String[] { "com.ti.dvt.scripting" , 
        					  "com.ti.dvt.scripting.feature"};
    }

	private String[] externalCommandFiles = null;

    /*
     *  (non-Javadoc)
     * @see com.ti.ccstudio.scripting.console.IScriptingService#getExternalCommandFiles()
     */
    public String[] getExternalCommandFiles()
    {
    	// Loads the list lazily and keeps it once set. While the plugin default is null, the
    	// method returns null and tries again on the next call. If getCommandFiles itself returns
    	// null, the lookup is also repeated on the next call.
    	if( (externalCommandFiles == null) && (Activator.getDefault() != null) )
        {
    		externalCommandFiles = Activator.getDefault().getCommandFiles();
        }
    	return externalCommandFiles;
    }

    /*
     *  (non-Javadoc)
     * @see com.ti.ccstudio.scripting.console.IScriptingService#getKeywordFiles()
     */
    public String[] getKeywordFiles()
    {
            // no keywork files
        return null;
    }

    /*
     *  (non-Javadoc)
     * @see com.ti.ccstudio.scripting.console.IScriptingService#getScriptableObject()
     */
    @Override
    public IScriptableObject getScriptableObject()
      {
            // Hands out the shared DVTService default rather than creating a new object on each
            // call.
            return DVTService.getDefault();
        }

    /*
     *  (non-Javadoc)
     * @see com.ti.ccstudio.scripting.console.IScriptingService#dispose()
     */
	public void dispose()
	{
	}
	
}
