package com.ti.ccstudio.internal.resource.explorer.elements;

import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * BaseItem which will be the base class for all items in the table of contents
 */
public abstract class BaseItem implements Serializable
{
    /**
     * Changing this breaks deserialization of stored item trees.
     */
    private static final long serialVersionUID = 6486706289587945279L;

    /**
     * Set after construction through setParent. It is null for the root, and the filter relies on
     * that to stop climbing.
     */
    private       BaseItem               fParent;                // parent element
    private final String                 fLabel;                 // label text
    private final String                 fDesc;                  // description
    private final String                 fHref;                  // thid page's href
    private final String                 fIconPath;              // icon path for image
    /**
     * Never null-checked by callers such as the pattern filter, so pass an empty array rather than
     * null.
     */
    private final Filter                 fFilters[];             // filter associated with this page

    private       BaseItem[]             fChildren = null;       // sub-pages

    public BaseItem(String label, String desc, String href, Filter[] filters) {
        // Uses an empty icon path and an empty, non-null child array.
        this(label, desc, "", href, new BaseItem[]{}, filters);
    }

    public BaseItem(String label, String description, String iconPath, String href,
                    BaseItem[] children, Filter[] filters) {
        fLabel = label;
        fIconPath = iconPath;
        fHref = href;
        fDesc = description;
        fChildren = children;
        fFilters = filters;
    }

    /**
     * Set the parent object of this item.
     */
    public void setParent(BaseItem parent) {
        fParent = parent;
    }

    /**
     * Return this object's parent
     */
    public BaseItem getParent() {
        return fParent;
    }

    /**
     * Set the list of child elements
     */
    public void setChildren(BaseItem[] children) {
        // Does not update the parent links of the new children. Callers must call setParent
        // themselves.
        fChildren = children;
    }

    /**
     * Return the list of child elements
     */
    public BaseItem[] getChildren() {
        return fChildren;
    }

    /**
     * Get this objects text label
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Get this objects description
     */
    public String getDesc() {
        return fDesc;
    }

    /**
     * Get icon image url
     */
    public IPath getIconPath() {
        // A new Path is built on each call. A null icon path passed to the long constructor
        // reaches it unchanged.
        return new Path(fIconPath);
    }

    /**
     * Get this objects hyperlink
     */
    public String getHref() {
        return fHref;
    }

    public Filter[] getFilters() {
        return fFilters;
    }
}
