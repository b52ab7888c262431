package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.internal.MRUProgramsList;
import com.ti.ccstudio.debug.internal.MRUProgramsList.SerializedData;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Maps MRUProgramsList entries to preference keys: entry 0 is MODULES_MRU_PATH and entry n is
 * MODULES_MRU_PATH.n, for example MODULES_MRU_PATH.2.
 */
public class MRUProgramsListSerializer {
    private static MRUProgramsListSerializer s_instance = null;
    private static final String pathSerializedName = "MODULES_MRU_PATH"; //$NON-NLS-1$

    public static synchronized MRUProgramsListSerializer instance() {
        if (s_instance == null) {
            s_instance = new MRUProgramsListSerializer();
        }
        return s_instance;
    }

    private MRUProgramsListSerializer() {
    }

    public void addSerializedEntries() {

    	// Reading stops at the first entry whose path is empty, so a gap in the stored keys hides
    	// every later entry.
    	for(int i = 0 ; i < MRUProgramsList.instance().getMaxEntries(); i++) {
    		String suffix;
    		if (i == 0)
    			suffix = ""; //$NON-NLS-1$
    		else
    			suffix = "." + new Integer(i).toString(); //$NON-NLS-1$
    		SerializedData mruOutFile = getMRUStringProp(pathSerializedName + suffix);
        	// If there are no more items, get out of the loop
        	if(mruOutFile.path.length() == 0) {
        		break;
        	}
        	else {
        		MRUProgramsList.instance().addBottom(mruOutFile);
        	}
    	}

    	// If there was nothing in the list, then set default
    	if(MRUProgramsList.instance().mruOutFiles.size() == 0)
    		MRUProgramsList.instance().addBottom(new SerializedData("", false, false, "0", "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    public void store() {
    	// Only keys up to the current list size are written, so keys left over from a longer
    	// earlier list remain in the store.
    	for(int i = 0 ; i < MRUProgramsList.instance().mruOutFiles.size(); i++) {
    		String suffix;
    		if (i == 0)
    			suffix = ""; //$NON-NLS-1$
    		else
    			suffix = "." + new Integer(i).toString(); //$NON-NLS-1$
    		setMRUStringProp(pathSerializedName + suffix, MRUProgramsList.instance().mruOutFiles.get(i));
    	}
    }


	/**
	 * Get an MRU string global property.
	 *
	 * @param name
	 *            Property name to get.
	 * @return property value
	 */
	public static SerializedData getMRUStringProp(String name) {
		IPreferenceStore pref = CCSDebugUIPlugin.getDefault().getPreferenceStore();

		String data = pref.getString(name);

		// Symbol entries look like "#SYM_#(code,data) path=..." or "#ADD_SYM#(...) path=...";
		// anything else is treated as a plain path.
		boolean sym = data.startsWith("#SYM_#"); //$NON-NLS-1$
		boolean symAdd = data.startsWith("#ADD_SYM#"); //$NON-NLS-1$

		if (!sym && !symAdd) {
			return new SerializedData(data);
		} else {
			int start, end;

			if (sym)
				data = data.replaceFirst("#SYM_#", ""); //$NON-NLS-1$ //$NON-NLS-2$
			else
				data = data.replaceFirst("#ADD_SYM#", ""); //$NON-NLS-1$ //$NON-NLS-2$

			start = data.indexOf("("); //$NON-NLS-1$
			end = data.indexOf(")"); //$NON-NLS-1$
			int comma = data.indexOf(","); //$NON-NLS-1$
			int path = data.indexOf("path="); //$NON-NLS-1$

			// A marked entry with no "(", "," or ")" gives bad indices and makes substring throw
			// StringIndexOutOfBoundsException.
			String codeOffset = data.substring(start + 1, comma);
			String dataOffset = data.substring(comma + 1, end);

			// 5 is the length of "path="; for example "(0x10,0x20) path= a.out" yields path
			// "a.out", code "0x10" and data "0x20".
			return new SerializedData(data.substring(path + 5).trim(), true,
					symAdd, codeOffset, dataOffset);
		}
	}

	/**
	 * Set an MRU String global property.
	 *
	 * @param name
	 *            Property name to set.
	 * @param value
	 *            Property value to be saved.
	 */
	private void setMRUStringProp(String name, SerializedData value) {
		IPreferenceStore pref = CCSDebugUIPlugin.getDefault()
				.getPreferenceStore();
		// putValue writes the value without firing property change events, and nothing here saves
		// the store to disk.
		pref.putValue(name, value.toString());
	}
}
