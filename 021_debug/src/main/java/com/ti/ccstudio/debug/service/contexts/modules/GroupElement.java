package com.ti.ccstudio.debug.service.contexts.modules;

/**
 * A node that holds a slice of its parent's children when the parent has too many to show at
 * once; its name gives the first and last names of the slice.
 */
public class GroupElement extends Element {

    GroupElement(String name, Element[] children, Element parent) {
        super(name, parent);
        this.children = children;
        // The slice is already cut, so the ungrouped children are the same array.
        this.ungroupedChildren = children;
        this.hasChildren = children.length > 0;
        // Starts initialized, because all of its children are given here.
        this.initialized = true;
        this.initializedHasChildren = true;
        imageId = parent.getImageId();
    }

    public String getPropertiesString() {
        return "";
    }
}
