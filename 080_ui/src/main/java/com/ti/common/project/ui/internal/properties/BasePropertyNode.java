package com.ti.common.project.ui.internal.properties;

import org.eclipse.jface.preference.PreferenceNode;

/**
 * A node of the project properties tree that holds one of the project UI's pages. Its label is an
 * ordering key; the tree shows the page's title.
 */
public class BasePropertyNode extends PreferenceNode
{
    private final BasePropertyNode parent;

    public BasePropertyNode(String id)
    {
        this(id, null);
    }

    public BasePropertyNode(String id, BasePropertyNode parent)
    {
        super(id);
        this.parent = parent;
    }

    public BasePropertyNode getParent()
    {
        return parent;
    }

    /** The ordering key of the node among its siblings */
    public String getLabel()
    {
        return getId();
    }

    /** The ids of the node and its ancestors, from the root, separated by '/' */
    public String getPath()
    {
        // Recurses up the parents; a root "a" with a child "b" gives "a/b".
        return parent != null ? parent.getPath() + '/' + getId() : getId();
    }

    @Override
    public String getLabelText()
    {
        // Until the page is made, the id stands in as the label text.
        return getPage() != null ? getPage().getTitle() : getLabel();
    }
}
