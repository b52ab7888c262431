package com.ti.ccstudio.debug.cacheview.virtualgrid;

import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.ui.CtrvTableColumnTag;
import com.ti.ccstudio.debug.cacheview.ui.CtrvTableContentProvider;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class supports sorting of the virtual grid using a viewer sorter,
 * including multicolumn sorting (by deciding which column is sorted first).
 *
 */
public class CtrvViewerSorter extends ViewerComparator implements Comparator<CtrvCacheLineHdlr>, IElementComparer 
{	
	/**
	 * This is a single SortInfo object that tracks information about how
	 * to do a single level of sorting.  These objects are put together into an array
	 * in which the sorting precedence is defined by the order the elements are 
	 * placed in the array.
	 */
	public class CtrvSortInfo {
		public int columnIndex = 0;
		public boolean descending = false;
		public CtrvTableColumnTag tag = null;
	}

	/**
	 * Creates one sort info per column and attaches a selection listener to each column.
	 * @param viewer - the table viewer to sort.
	 * @param columns - the columns of the table.
	 */
	public CtrvViewerSorter(TableViewer viewer, TableColumn[] columns) {
		this.viewer = viewer;
		// One sort info per column in column order; the array is reordered later, so index no
		// longer equals column index.
		sortInfos = new CtrvSortInfo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			sortInfos[i] = new CtrvSortInfo();
			sortInfos[i].columnIndex = i;
			sortInfos[i].descending = false;
			sortInfos[i].tag = (CtrvTableColumnTag)(columns[i].getData());
			createSelectionListener(columns[i], sortInfos[i]);
		}
		onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this);
	}

	/**
	 * This gives an event handler that can be used to inform the view that 
	 * we switched some sorting option and need to do a refresh to have it applied.
	 */
	public CtrvRefreshRequiredEvent onRefreshRequiredEvent = null;
	
	//The viewer we are attached to.
	private TableViewer viewer = null;
	
	/**
	 * This is an array of CtrvSortInfo objects that tracks details of how the 
	 * cache line info should be sorted.  The order of the array determines which
	 * takes precedence.  Each time we change the sort option, the selected
	 * sort info is moved to the front to give it precedence.
	 */
	protected CtrvSortInfo[] sortInfos = null;
	
	public CtrvSortInfo findSortInfo(EnumSortOptions sortOption) {
		CtrvSortInfo result = null;
		
		for (int index = 0; index < sortInfos.length; index ++) {  
			final CtrvSortInfo info = sortInfos [index];
			
			// Returns the first match or null; sortUsing then finds no entry to move and only
			// refreshes.
			if (info.tag.getSortOption() == sortOption) {
				result = info;
				break;
			}
		}
		return result;
	}

	public CtrvSortInfo getActiveSortInfo() {
		return sortInfos[0];
	}
	
	public void setActiveSortInfo(EnumSortOptions sortOption) {
		sortUsing(findSortInfo(sortOption));
	}
	
	/**
	 * This adds on a selection listener to the column to catch when we
	 * select it to sort it.
	 * @param column - the column to attach a listener to.
	 * @param info - the info parameters for the sort, attached to the selection listener.
	 */
	private void createSelectionListener(TableColumn column, CtrvSortInfo info) {
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() instanceof TableColumn) {
					final TableColumn selectedCol = (TableColumn)(e.getSource());
					final TableColumn previouslySelectedCol = viewer.getTable().getSortColumn();
					
					final CtrvTableColumnTag tag = (CtrvTableColumnTag)(selectedCol.getData());
					final EnumSortOptions sortOption = tag.getSortOption();
					final CtrvSortInfo info = findSortInfo(sortOption);
					
					// The sort column is set before reading the direction below, since sortUsing
					// has just toggled or reset descending.
					viewer.getTable().setSortColumn(selectedCol);
					sortUsing(info);
					
					// IF sort column did not change, just toggle sort direction.
					// IF sort column changed, pack the old and new columns so
					// that they are sized smartly.
                    int dir = SWT.DOWN;
					// Same column clicked again means the direction was toggled; a new column
					// always starts in SWT.DOWN because sortUsing reset it to ascending.
					if (selectedCol == previouslySelectedCol) {
						if (info.descending) {
                            dir = SWT.UP;
                        }
	                    viewer.getTable().setSortDirection(dir);
					} else {
	                    viewer.getTable().setSortDirection(dir);
    					// Name columns are not packed, so a long symbol or cache name does not
    					// widen the column.
    					if ((sortOption != EnumSortOptions.SYMBOL_NAME) && (sortOption != EnumSortOptions.CACHE_NAME)) {
    						selectedCol.pack();
    					}
    					// Assumes a sort column was already set; if none was,
    					// previouslySelectedCol is null and this throws.
    					final CtrvTableColumnTag prevTag = (CtrvTableColumnTag)(previouslySelectedCol.getData());
    					if ((prevTag.getSortOption() != EnumSortOptions.SYMBOL_NAME) && 
    						(prevTag.getSortOption() != EnumSortOptions.CACHE_NAME)) {
    							previouslySelectedCol.pack();
    					} 				
					}

					final CtrvTableContentProvider contentProvider = (CtrvTableContentProvider)(viewer.getContentProvider());
					
					//Get information about our current position in the UI.  
					TableItem[] items = viewer.getTable().getSelection();
					CtrvCacheLineHdlr selectedHdlr = null;
					long selectedAdrs = 0;
					MemoryTypeDescriptor	selectedMemType = null;
									
					if ((items != null) && (items.length > 0)) {
						final TableItem item = items [0]; 
						selectedHdlr = (CtrvCacheLineHdlr)(item.getData());
						if (selectedHdlr != null) {
							selectedAdrs = selectedHdlr.getAdrs();
							selectedMemType = selectedHdlr.getMemType();
						}
					}
					
					//Set sort columns & direction for each line into the line itself;
					//it uses this internally during the compare function of the sort.
					for (CtrvCacheLineHdlr hdlr : contentProvider.getDisplayList()) {
						hdlr.setSortBy(info.tag.getSortOption());
						hdlr.setIsSortDescending(info.descending);
					}
					
					if(onRefreshRequiredEvent != null) {
						onRefreshRequiredEvent.raise();
					}
					
					//Do the sort 
					contentProvider.getDisplayList().sort();
					
					viewer.refresh();
					
					//Put our selected item back into the new place it belongs.   
					int newTopIndex = contentProvider.getIndex(selectedAdrs, selectedMemType);
					// A negative index means the previously selected line is no longer found in
					// the display list, and the view keeps its position.
					if (newTopIndex >= 0) {
						viewer.getTable().setTopIndex(newTopIndex);
						viewer.getTable().select(newTopIndex);
					}
				}
			};
		});		
	}

	/**
	 * This modifies the sort order of the CtrvSortInfo array used to
	 * do multi-column sort, and by just sending this function then output of 
	 * findSortInfo to it, you prioritize this sort by more than those which
	 * were sorted by previously.  Thus if you sort first by TAG, then by ADRS,
	 * first ADRS will be used as the sort, and then within each ADRS, TAG will be
	 * used.  Selecting the already active sort info toggles its direction.
	 * @param info - the CtrvSortInfo object to use in the sort.
	 */
	protected void sortUsing(CtrvSortInfo info) {
		// Moves the chosen info to the front and shifts the earlier ones down one place, so the
		// previous primary becomes secondary; for example [A,B,C] with C chosen becomes [C,A,B].
		if(info != sortInfos[0]) {
			for(int i = 0; i < sortInfos.length; i++) {
				if(info == sortInfos[i]) {
					System.arraycopy(sortInfos, 0, sortInfos, 1, i);
					sortInfos[0] = info;
					info.descending = false;
					break;
				}
			}
		} else {
			// Choosing the entry already at the front only flips its direction.
			info.descending = !info.descending;
		}
		
		viewer.refresh();
	}
	
	/**
	 * This is the comparison function used when the whole list is sorted.
	 * It takes the sort option and direction from the first entry of the
	 * sort info array.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = 0;
		CtrvCacheLineHdlr hdlr1 = null;
		CtrvCacheLineHdlr hdlr2 = null;
		// Only the front entry is used; the lower-precedence entries are not consulted for ties.
		final EnumSortOptions sortOption = sortInfos [0].tag.getSortOption();

		if ((e1 instanceof CtrvCacheLineHdlr) && (e2 instanceof CtrvCacheLineHdlr)) {
			hdlr1 = (CtrvCacheLineHdlr)e1;
			hdlr2 = (CtrvCacheLineHdlr)e2;
			
			//Make sure that the sort options are set for each item BEFORE using it
			//for sorting.  Just take the first one in the sort array.
			hdlr1.setSortBy(sortOption);
			hdlr2.setSortBy(sortOption);
			
			result = hdlr1.compareTo(hdlr2);
		}
		
		//If doing descending sort, reverse the result
		if (sortInfos [0].descending) {
			result *= -1;
		}
		
		return result;
	}	
	
	/**
	 * Sorts the elements using this sorter's compare function; comparison
	 * errors are treated as equal elements.
	 */
    public void sort(final Viewer viewer, final Object[] elements) {
        Arrays.sort(elements, new Comparator() {
			public int compare(Object a, Object b) {
				int result = 0;
				try {
					// Any exception makes the pair compare as equal, so a failing comparison
					// leaves the sort running instead of aborting it.
					result = CtrvViewerSorter.this.compare(viewer, a, b);
				} catch (Exception e) {
					// ignore errors during sorting
				}
				return result;
			}	
        });
    }

	/**
	 * This can be used to tuck away a single CtrvCacheLineHdlr sort call into 
	 * the ViewerComparator.compare function.
	 */
	public int compare(CtrvCacheLineHdlr o1, CtrvCacheLineHdlr o2) {
		return compare(viewer, o1, o2);
	}

	/**
	 * This just tests whether two cache line handlers are equal. 
	 * @param a - 1st handler to compare.
	 * @param b - 2nd handler to compare.
	 * @return true if equal, false if not.
	 */
	@Override
	public boolean equals(Object a, Object b) {
		boolean result = false;

        // Two nulls are reported unequal, and anything that is not a cache line handler never
        // equals anything.
        if ((a != null) && (b != null)) {
			if ((a instanceof CtrvCacheLineHdlr) && (b instanceof CtrvCacheLineHdlr)) {
				result = a.equals(b);
			}
		}
		
		return result;
	}

	/**
	 * This returns the hash code applied to an object.
	 * @param element - required by interface.
	 * @return the hash code for the element.
	 */
	@Override
	public int hashCode(Object element) {
		// Throws on a null element, unlike equals, which accepts null.
		return element.hashCode();
	}

}
