/*
 * Collection bind whose value is the list of indexes of its FileBind children; the list is rebuilt
 * after each binding lookup, so children created by that lookup appear at once.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBind;

import java.util.ArrayList;
import java.util.Map;

class FilesBind extends AbstractFilesBind {

	FilesBind(StreamModel model) {
		super(model, new ArrayList<String>());
	}
	
	@Override
	IBind createNewBind(String index) {
		return new FileBind(getModel(), this, index);
	}
	
	@Override
	public IBind getBinding(String uri) {
		IBind ret = super.getBinding(uri);
		// Refreshing after the lookup includes any FileBind the superclass created through
		// createNewBind.
		updateValue();
		return ret;
	}
	

    private void updateValue()
    {
		setValue(getFileNames(), null);
    }
    
    /**
     * Entries with null or empty indexes are skipped; list order follows the iteration order of
     * fBinds.
     */
    private ArrayList<String> getFileNames() {
       	ArrayList<String> ret = new ArrayList<String>();
    	for (Map.Entry<String, IBind> entry : fBinds.entrySet())
    	{
    		String s = ((FileBind)entry.getValue()).getIndex();
    		if (s != null && !s.isEmpty()) {
	    		ret.add((s));
    		}
    	}    	
    	return ret;
    }
		
}
