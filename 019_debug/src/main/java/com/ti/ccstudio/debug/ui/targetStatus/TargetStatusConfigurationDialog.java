package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.debug.ui.targetStatus.view.TreeObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/** 
 * A class derived from the standard <code>CheckedTreeSelectionDialog</code>
 * class for use with the target status view in that it supports the ability
 * to expand all and to retrieve the expanded state of all nodes.
 */
public class TargetStatusConfigurationDialog extends CheckedTreeSelectionDialog 
{

    /** 
     * A small class the stores target status view configuration data.
     * 
     */
    public class TargetStatusViewConfigurationData
    {
        
        public final TreeObject treeItem;
        public final boolean isGrayed;
        
        public TargetStatusViewConfigurationData (TreeObject item, boolean grayed)
        {
            treeItem = item;
            isGrayed = grayed;
        }
    }
    
    /** A list of the objects whose nodes should be expanded. */
	private List<Object> expandedElements = new ArrayList<Object>();
	
	/** 
	 * Constructs a <code>TargetStatusConfigurationDialog</code>
	 * 
	 * @param parent        The parent.
	 * @param labelProvider The label provider.
	 * @param contentProvider The content provider.
	 */
	public TargetStatusConfigurationDialog(Shell parent, 
	                                       ILabelProvider labelProvider,
	                                       ITreeContentProvider contentProvider)
	{
		super(parent, labelProvider, contentProvider);
	}
	
	/** Expands all nodes. */
	public void expandAll()
	{
		CheckboxTreeViewer treeViewer = getTreeViewer();
		if (treeViewer != null)
		{
			treeViewer.expandAll();
		}
	}
	 
	/**
	 * Overrides the super class implementation to contain the result, gained
	 * from a call to <code>getResult()</code>, into 
	 * <code>TargetStatusViewConfigurationData</code> objects instead of just the 
	 * objects chosen by the user.
	 * 
	 * @see org.eclipse.ui.dialogs.CheckedTreeSelectionDialog#computeResult
	 */
	protected void computeResult() 
	{
	    // The superclass fills the result with the checked elements; it is then rewrapped below.
	    super.computeResult();

		CheckboxTreeViewer treeViewer = getTreeViewer();
		if (treeViewer == null)
		{
			return;
		}
		
		// Expanded state is captured here because the viewer is gone once the dialog closes; each
		// call appends, so repeated calls can duplicate entries.
		Object[] elements = treeViewer.getExpandedElements();
		for (Object o : elements)
		{
			if (treeViewer.getExpandedState(o))
			{
				expandedElements.add(o);
			}
		}
		
		elements = getResult();
		List<Object> results = new ArrayList<Object>();
		
		for (Object o : elements)
		{
		    // Every checked element must be a TreeObject or the cast throws; the grayed flag
		    // records partial selection of a subtree.
		    results.add(
		            new TargetStatusViewConfigurationData (
		                    (TreeObject)o, treeViewer.getGrayed(o)));
		}
		
		setResult(results);
	}
	
	/**
	 * Retrieves the expanded elements. This should not be called before a call 
	 * to open() has been made, as otherwise the result will not be initialized.
	 * 
	 * @return Object[] The expanded objects.
	 */
	public Object[] getExpandedElements()
	{
		return expandedElements.toArray();
	}
}
