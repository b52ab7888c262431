/*
 * Shows a resizable, maximizable checkbox list of items from a caller-supplied content provider
 * and returns the checked ones. A sorter and grayed elements set before the dialog area is built
 * are applied by createDialogArea after the base class creates the viewer. On OK the result is
 * read from the table rows, so it follows the displayed order.
 */
package com.ti.ccstudio.leru.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * A simple dialog to get user's selection of a list of items.
 * A user supplied IStructuredContentProvider supplies the available items and
 * the selections are return in a ArrayList.
 */
class SelectItemsDialog extends ListSelectionDialog {
	
    protected ViewerSorter sorter;
    protected List<?> grayedElements;
    
	SelectItemsDialog(Shell parentShell, Object input,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, String message)
	{
		super(parentShell, input, contentProvider, labelProvider, message);
		// make resizable and maximizable
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	void setSorter(ViewerSorter s){
        this.sorter = s;
	}
	
	void setGrayedElements(List<?> e){
		grayedElements = e;
	}
    
    @Override
	protected Control createDialogArea(Composite parent) {
        final Control da = super.createDialogArea(parent);
        if (sorter != null){
        	getViewer().setSorter(sorter);
        }
        greySelections();
        return da;
    }
    
    /**
     * A null or empty list leaves graying unchanged; this runs once while the dialog area is
     * built, so elements set afterwards need another call.
     */
    protected void greySelections() {
		if (grayedElements != null && !grayedElements.isEmpty()) {
			final CheckboxTableViewer v = getViewer();
			v.setGrayedElements(grayedElements.toArray());
		}
    }
    
    /**
     * Builds the result from the data of checked table items rather than from the base class's own
     * result handling, then closes with OK.
     */
    @Override
	protected void okPressed() {
		CheckboxTableViewer lv = getViewer();
		TableItem[] children = lv.getTable().getItems();
		ArrayList<Object> v = new ArrayList<Object>(children.length);
		for (int i=0; i < children.length; ++i) {
			TableItem item = children[i];
			if (item.getChecked())
				v.add(item.getData());
		}
		setResult(v);
		setReturnCode(OK);
		close();
    }
    
    /**
     * Ignored before the viewer exists or once its control is disposed.
     */
    void changeInput(Object input) {
    	if (getViewer() == null || getViewer().getControl().isDisposed())
    		return;
    	getViewer().setInput(input);
    }
}
