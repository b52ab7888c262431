package com.ti.ccstudio.debug.ui.internal.target.config;

import com.ti.ccstudio.core.target.config.ConfigElementType;

import java.util.ArrayList;

/**
 * The element is represented by a node in a tree structure rooted in a Root
 * element.
 *
 */
public class TargetObject {
	
	private String name;
	private TargetObject parent;
	// Value could be null if unconfigured
	private	ConfigElementType type = null;
	// Node may or may not have children
	private ArrayList<TargetObject> children;
	// Used to control whether objects are shown in the tree
	private boolean visible = true;
	
	public TargetObject(String name, ConfigElementType type) {
		this.name = name;
		this.type = type;
		// Initial capacity 2, which suits the few children most nodes have.
		children = new ArrayList<TargetObject>(2);
	}

	/**
     * Get a TargetObject instance with the same name and type but no children.
     * The original object remains unchanged.
     * 
     * @return A TargetObject with the same name and type as the original
     */
    public TargetObject copyWithoutChildren() {
        // The copy has no parent and is always visible; callers must attach it and copy visibility
        // themselves.
        return new TargetObject(name, type);
    }

    public String getName() {
		return name;
	}

	public void setParent(TargetObject parent) {
		this.parent = parent;
	}

	public TargetObject getParent() {
		return parent;
	}

	/**
	 * Get whether this object's visibility as set by the filter.
	 * 
	 * @return true for visible, false for invisible.
	 */
	public boolean getVisible() {
		return visible;
	}
	
	/**
	 * Set whether this object is visible in the filter.
	 * 
	 * @param value
	 */
	public void setVisible(boolean value) {
	    this.visible = value;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	/* =====================================================
	 * IAdaptable-style accessor. Always returns null here;
	 * subclasses may override.
	 */
	@SuppressWarnings("unchecked")
    public Object getAdapter(Class key) {
		return null;
	};

	/*
	 * =====================================================
	 * Target support. Always false here.
	 */
	public boolean isDebuggable() {
		return false;
	}
	
	/*
	 * =====================================================
	 * Tree support.
	 */
	public ConfigElementType getType() {
		return type;
	}

	public void addChild(TargetObject child) {
		children.add(child);
		// Does not detach the child from a previous parent, so adding a node already in another
		// tree leaves it listed under both.
		child.setParent(this);
	}

	public void removeChild(TargetObject child) {
		children.remove(child);
		child.setParent(null);
	}

	public TargetObject[] getChildren() {
		// Returns a new array each call; changing it does not change the tree.
		return children.toArray(new TargetObject[]{});
	}

	public boolean hasChildren() {
		if (children.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Build the slash-separated path of names from below the SYSTEM
	 * root down to this object.
	 * 
	 * @return the full path of this object
	 */
	public String getFullPath() {
	    // Stops below a SYSTEM parent, so a child of the root named "cpu" gives "cpu" and its
	    // child "core" gives "cpu/core".
	    if (parent == null || parent.type == ConfigElementType.SYSTEM) {
	        return name;
	    }
	    return parent.getFullPath() + "/" + name;
	}
	
}
