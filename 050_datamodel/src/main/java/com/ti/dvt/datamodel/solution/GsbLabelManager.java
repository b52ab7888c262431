/*
 * Keeps a Solution's list of GsbLabels and forwards label creation, removal and content changes to
 * it as events. setParent must be called first, because these paths use parent without a null
 * check.
 */
package com.ti.dvt.datamodel.solution;

import java.io.Serializable;
import java.util.ArrayList;

public class GsbLabelManager implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList<GsbLabel> list;
	/**
	 * Being transient, this is null after deserialization until setParent is called again.
	 */
	private transient Solution parent;
	
	public GsbLabelManager() {
		list = new ArrayList<GsbLabel>();
	}

	public void setParent(Solution sol) {
		parent = sol;
	}
	
	public GsbLabel createGsbLabel() {
		GsbLabel gsbLabel = new GsbLabel(this);
		list.add(gsbLabel);
		parent.fireLabelEvent(gsbLabel);
		return gsbLabel;
	}
	
	public void removeGsbLabel(GsbLabel gsbLabel) {
		list.remove(gsbLabel);
		parent.fireLabelEvent(gsbLabel);
		// With labels 1 to 3 created, removing any one drops the counter to 2, so the next label
		// is numbered 3 again.
		gsbLabel.retrieveIndex();
		
	}
	
	public ArrayList<GsbLabel> getGsbLabelList() {
		return list;
	}

	public void setGsbLabelList(ArrayList<GsbLabel> newList) {
		list = newList;
	}
	
	/**
	 * Removing the list from itself empties it, and no events are fired.
	 */
	public void removeAllLabels() {
		list.removeAll(getGsbLabelList());
	}
	
	public void fireContentchanged(GsbLabel gsbLabel) {
		parent.fireContentChangedEvent(gsbLabel);
	}
}
