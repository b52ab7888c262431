package com.ti.ccstudio.multi.purpose.view.model;

import java.util.ArrayList;

/**
 * Node in the Multi-Purpose View tree that only contains the data
 * that needs to be seen in the tree.
 * 
 */
public class MPViewTreeNode
{
  private MPViewTreeNode fParent;
  
  private String fLabel;
  
  /**
   * Never null; children are kept in insertion order.
   */
  private ArrayList<MPViewTreeNode> fChildren = new ArrayList<MPViewTreeNode>();
  
  public MPViewTreeNode(MPViewTreeNode parent, String label)
  {
    this.fParent = parent;
    this.fLabel= label;
  }
  
  /**
   * Call this method to remove all children from the tree so that a fresh set
   * can be placed in the tree.
   */
  public void removeChildren()
  {
    // Iterates over the array copy from getChildren, so removing from fChildren during the loop is
    // allowed.
    for(MPViewTreeNode child: getChildren())
    {
      removeNode(child);
    }
  }
  
  public MPViewTreeNode getParent()
  {
    return fParent;
  }

  public String getLabel()
  {
    return fLabel;
  }

  public MPViewTreeNode[] getChildren()
  {
    // A copy; changing the returned array does not change the tree.
    return fChildren.toArray(new MPViewTreeNode[0]);
  }

  public boolean hasChildren()
  {
    if (fChildren.size() > 0)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Get the top-level parent for this tree node
   * 
   * @return null, if no parent found
   */
  public MPViewTreeNode getTopLevelParent()
  {
  	// Walks upward until the next parent is ROOT_NODE. Example: for root > A > B, called on B it
  	// returns A. A node with no parent, or one not under ROOT_NODE, gives null, as does ROOT_NODE
  	// itself.
  	MPViewTreeNode parentNode = this;
    while (parentNode.getParent() != null)
    {
      if (parentNode.getParent().equals(TargetSpecificContentProvider.ROOT_NODE))
      {
        return parentNode;
      }
      parentNode = parentNode.getParent();
    }
    
    return null;
  }
  
  public void addNode(MPViewTreeNode child)
  {
    fChildren.add(child);
  }
  
  public void removeNode(MPViewTreeNode child)
  {
    // Removal uses equals, which is identity here, and takes the first match only.
    fChildren.remove(child);
  }
  
  /**
   * Converts this object to a string.
   * 
   * @return This object in the format "[Node=label, Parent=parent]"
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[Node="); //$NON-NLS-1$
    sb.append(fLabel);
    sb.append(", Parent="); //$NON-NLS-1$
    // Appends the parent's own toString, so the whole ancestor chain is printed recursively.
    sb.append(fParent);
    sb.append(']');
    
    return sb.toString();
  }
}
