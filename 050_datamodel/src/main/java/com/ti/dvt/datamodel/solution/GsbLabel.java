/*
 * A serializable, editable text label. Its default text ends in a number taken from a static
 * counter shared by all instances. Setting new text notifies the owning manager when one is set.
 */
package com.ti.dvt.datamodel.solution;

import java.io.Serializable;

public class GsbLabel implements Serializable{

	private static final long serialVersionUID = 1L;
	private GsbLabelManager parent;
	
	private String text = "Add comments here.";
	
	/**
	 * Incremented by getIndex and decremented by retrieveIndex. For example, the first two labels
	 * get the suffixes 1 and 2.
	 */
	private static int i = 0;
	public GsbLabel() {
		
	}

	public GsbLabel(GsbLabelManager labelManager) {
		parent = labelManager;
		text = text + getIndex();
	}
	
	public void setParent(GsbLabelManager manager) {
		parent = manager;
	}

	public String getGsbLabelContents() {
		return text;
	}

	public void  setGsbLabelContents(String newValue) {
		text = newValue;
		// The parent is null after the no-argument constructor unless setParent is called, and
		// then no notification is sent.
		if(parent!=null)
			parent.fireContentchanged(this);
	}
	
	private int getIndex(){
		int ret;
		ret=++i;
		return(ret);
	}
	
	public void retrieveIndex() {
		i--;
	}
}
