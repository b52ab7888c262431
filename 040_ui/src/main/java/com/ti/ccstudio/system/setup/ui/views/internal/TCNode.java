/*
 * Forms the in-memory tree behind the target configuration view. Each node keeps a label, an
 * optional file-system path, a linked flag, an optional workspace resource, and a child list
 * sorted by label. Children are merged by label, so adding a node whose label already exists
 * overwrites the existing node in place through deepCopy instead of adding a duplicate. Whether a
 * node may be removed or renamed depends on where it sits relative to the fixed root, projects and
 * user nodes held by the content provider. The factory methods make a plain folder node for
 * containers and a configuration-file node for everything else.
 */
package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.ui.views.TCException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;

/**
 * TCNode is a TreeNode class.
 *  
 */
public class TCNode extends PlatformObject implements Comparable<TCNode>
{
    /**
     * Null only for a tree root; getTopLevelParent, canRemove and canRename walk up through this
     * link.
     */
    private TCNode fParent;
    private String fLabel;
    /**
     * Null for the fixed root, projects and user nodes, so isConfigurationNode reports false for
     * them.
     */
    private IPath fPath;
    private boolean fLinked;
    /**
     * Null unless setRefResource was called; the content provider sets it for nodes built from
     * workspace resources.
     */
    private IResource fResource;

    /** Because of async, children can be accessed by different threads */
    private ArrayList<TCNode> fChildren = new ArrayList<TCNode>();
    /**
     * Guards fChildren; every read and write of this node's own list goes through it, and
     * getChildren hands out a copy so callers can iterate while the list changes.
     */
    private Object fChildrenAccessLock = new Object();

    public TCNode(TCNode parent, String label, IPath path, boolean linked)
    {
        fParent = parent;
        fLabel = label;
        fPath = path;
        fLinked = linked;
    }

    /** Make a deep copy of the given node */
    public void deepCopy(TCNode node)
    {
        // Merges node into this one. The scalar fields are overwritten, then each child of node is
        // matched by label: a match is merged recursively, and an unmatched child is appended as
        // the same instance. Children present only here are kept. Example: here {a, b} and node
        // {b, c} give {a, b merged, c}.
        fParent = node.getParent();
        fLabel = node.getLabel();
        fPath = node.getPath();
        fLinked = node.isLinked();
        fResource = node.getRefResource();

        synchronized (fChildrenAccessLock)
        {
            for (int j = 0; j < node.fChildren.size(); j++)
            {
                TCNode newChild = node.fChildren.get(j);

                boolean exist = false;
                for (int i = 0; i < fChildren.size(); i++)
                {
                    TCNode child = fChildren.get(i);
                    if (child.getLabel().equals(newChild.getLabel()))
                    {
                        exist = true;
                        child.deepCopy(newChild);
                    }
                }
                if (!exist)
                {
                    fChildren.add(newChild);
                }
            }
        }
    }

    /** Only remove children from this node without remove the node self */
    public void removeChildren()
    {
        // Iterates a snapshot from getChildren, so removing inside the loop is fine. Children
        // whose canRemove is false stay, and their exception is ignored; on the root node, for
        // example, the projects and user nodes remain.
        for (TCNode n : getChildren())
        {
            try
            {
                removeNode(n);
            }
            catch (TCException e)
            {
                // do noting
            }
        }
    }

    public boolean isLinked()
    {
        return fLinked;
    }

    public void setRefResource(IResource res)
    {
        fResource = res;
    }

    /**
     * If this node is associated with an IResource, return this reference,
     * otherwise return null
     */
    public IResource getRefResource()
    {
        return fResource;
    }

    public TCNode getParent()
    {
        return fParent;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public IPath getPath()
    {
        return fPath;
    }

    public TCNode[] getChildren()
    {
        synchronized (fChildrenAccessLock)
        {
            return fChildren.toArray(new TCNode[0]);
        }
    }

    public boolean hasChildren()
    {
        synchronized (fChildrenAccessLock)
        {
            return (fChildren.size() > 0);
        }
    }

    public boolean isConfigurationNode()
    {
        boolean result = false;
        IPath path = getPath();

        if (path != null)
        {
            // Decided only by the path ending with the setup file extension, not by node type, so
            // a TCConfigNode with a null path counts as false.
            result = path.toString().endsWith(
                    DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION);
        }
        return result;
    }

    public TCNode getTopLevelParent()
    {
        // Walks up until the parent is the root node and returns the node just below it; a file in
        // a project folder yields the projects node. Returns null when the chain reaches a null
        // parent without meeting the root, which includes calling this on the root itself.
        TCNode result = null;
        TCNode current = this;

        do
        {
            if (current.getParent() == null)
                break;
            if (current.getParent().equals(TargetConfigurationContentProvider.ROOT_NODE))
            {
                result = current;
                break;
            }
            current = current.getParent();
        }
        while (true);
        return result;
    }

    /** addNode() */
    public void addNode(TCNode child)
    {
        // Matching is by label only. An existing node with the same label is updated in place
        // through deepCopy and the given child is not inserted, so the tree keeps the original
        // instance.
        synchronized (fChildrenAccessLock)
        {
            for (int i = 0; i < fChildren.size(); i++)
            {
                TCNode node = fChildren.get(i);

                if (node.getLabel().equals(child.getLabel()))
                {
                    // The node is already exist
                    node.deepCopy(child);
                    return;
                }
            }

            // The node does not exist
            fChildren.add(child);
            // Keeps the list in label order through compareTo; a merged node needs no re-sort
            // because its label does not change.
            Collections.sort(fChildren);
        }
    }

    /** removeNode() */
    public void removeNode(TCNode child) throws TCException
    {
        synchronized (fChildrenAccessLock)
        {
            // The rule applied is the child's own canRemove. List removal relies on equals, and a
            // child that is not in the list is left as is without error.
            if (child.canRemove())
            {
                fChildren.remove(child);
            }
            else
            {
                throw (new TCException(child.getLabel() + " is not removable."));
            }
        }
    }

    /** Is this node removable ? */
    public boolean canRemove()
    {
        // Nodes without a parent and the three fixed nodes are never removable.
        if (getParent() == null)
            return false;
        if (this.equals(TargetConfigurationContentProvider.PROJECT_NODE)
                || this.equals(TargetConfigurationContentProvider.USER_NODE)
                || this.equals(TargetConfigurationContentProvider.ROOT_NODE))
        {
            return false;
        }
        else if (getTopLevelParent().equals(TargetConfigurationContentProvider.USER_NODE))
        {
            // Anything anywhere below the user node can be removed, including folders that still
            // have content.
            return true;
        }
        else
        {
            // Elsewhere only configuration files and empty folders qualify, and only when the
            // parent is the user node or the parent's top-level node is the projects node. For a
            // file directly in a project, the parent is the project node, whose top-level node is
            // the projects node.
            TCNode parent = getParent();

            // We allow to remove a config node or an empty folder
            if ((isConfigurationNode() || getChildren().length == 0))
            {
                // we only allow to remove a config node from user folder or
                // under
                // projects folder
                if (parent.equals(TargetConfigurationContentProvider.USER_NODE)
                        || parent.getTopLevelParent().equals(
                                TargetConfigurationContentProvider.PROJECT_NODE))
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
    }

    public boolean canRename()
    {
        // Only configuration nodes may be renamed: those directly under the user node, or anywhere
        // below the projects node. A configuration node nested in a folder below the user node
        // cannot be renamed.
        if (getParent() == null)
            return false;
        if (this.equals(TargetConfigurationContentProvider.PROJECT_NODE)
                || this.equals(TargetConfigurationContentProvider.USER_NODE)
                || this.equals(TargetConfigurationContentProvider.ROOT_NODE))
        {
            return false;
        }
        else
        {
            TCNode parent = getParent();
            if (isConfigurationNode())
            {
                // we only allow to rename a config node from user folder or
                // under projects folder
                if (parent.equals(TargetConfigurationContentProvider.USER_NODE)
                        || parent.getTopLevelParent().equals(
                                TargetConfigurationContentProvider.PROJECT_NODE))
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
    }

    public String toString()
    {
        return getLabel();
    }

    public static TCNode createTCNode(TCNode parent, File file, boolean linked)
    {
        // Folder status comes from File.isDirectory, which is false for a path that does not
        // exist, so a missing file still becomes a configuration node.
        return createTCNode(parent, file.getName(), new Path(file.getPath()), linked, file
                .isDirectory());
    }

    public static TCNode createTCNode(TCNode parent, IResource resource)
    {
        // The label is the resource name and the path is its file-system location; any IContainer,
        // projects included, becomes a folder node.
        return createTCNode(parent, resource.getName(), resource.getLocation(), resource
                .isLinked(), (resource instanceof IContainer));
    }

    public static TCNode createTCNode(TCNode parent, String label, IPath path, boolean linked,
            boolean container)
    {
        TCNode result;

        // Non-containers always become TCConfigNode regardless of their extension.
        if (container)
        {
            result = new TCNode(parent, label, path, linked);
        }
        else
        {
            // Means this is a file
            result = new TCConfigNode(parent, label, path, linked);
        }
        return result;
    }

    /** Compare this instance to another instance */

    public int compareTo(TCNode o)
    {
        // Case-sensitive lexical order of labels, so "Projects" sorts before "User Defined", and
        // an uppercase initial sorts before a lowercase one.
        return (getLabel().compareTo(o.getLabel()));
    }
}
