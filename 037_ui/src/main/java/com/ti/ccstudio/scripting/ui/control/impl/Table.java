/*
 * Wraps an SWT Table so scripts can read, edit, select, check and dump its rows. Most public
 * operations log the call, activate the parent, often wait until the table has rows, then do their
 * SWT work inside a SafeRunnable passed to the display's syncExec, rethrowing any recorded failure
 * as a scripting exception. Waiting operations give Waiter a condition whose check is polled and
 * whose fail raises the timeout error. Lookups by text scan rows in order with StringUtils.match.
 * Selection and check changes are sent through CommandExecutor as SWT Selection events, so
 * listeners see them as they would a user action.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.FileUtils;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.swt.ITableExtension;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * The class represents an org.eclipse.swt.widgets.Table 
 *
 */
public class Table extends Control implements ITable {

	/**
	 * The SWT table is kept by Control; getSWTTable casts getSWTControl's result back to the SWT
	 * Table type.
	 */
	public Table(org.eclipse.swt.widgets.Table table, IActivatable parent)
	{
		super(table,parent);		
	}	
	
	protected org.eclipse.swt.widgets.Table getSWTTable() throws ScriptingException
	{
		return (org.eclipse.swt.widgets.Table)getSWTControl();
	}
	
	/** @see ITable#setText(int, int, String) */
	public void setText(final int row, final int col, final String text) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		// Returning false for an empty table or a row outside the items leaves the condition
		// unmet, so the text is written only once that row exists; the value returned by
		// getResultOnUIThread is not used here.
		getResultOnUIThread(new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if(isEmpty()) return false;
				TableItem item = getTableItem(row, getSWTTable().getItems());
				if(item == null) return false;
				setTableItemText(item,col,text);
				return true;
			}	
		});
	}	
	
	/** @see ITable#getText(int, int) */	
	public String getText(final int row, final int col) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		// Waiting first keeps a table that is still filling from being read too early; SWT's
		// getItem throws for a row outside 0..itemCount-1, which is recorded in failure and
		// rethrown below.
		waitUntilNotEmpty();
		
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				org.eclipse.swt.widgets.Table table = getSWTTable();
				TableItem tableItem = table.getItem(row);
				result = tableItem.getText(col);
			}			
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
		return (String)r.result;
	}	
	
	
	/** @see ITable#waitUntilNotEmpty() */	
	public void waitUntilNotEmpty() throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			// Starting at -1 makes the first poll always count as a change, so at least two polls
			// are needed; counts of 0, 3, 5, 5 succeed only on the fourth poll, once five rows
			// have held steady.
			private int previousNumVisibleItems = -1;
			public boolean check() throws Exception {
				int numVisibleItems = getRowCount();
				boolean hasChanged = (numVisibleItems != previousNumVisibleItems);
				previousNumVisibleItems = numVisibleItems;
				// return true only when we have some visible items and the number of visible items is not currently change
				return (numVisibleItems > 0 && !hasChanged);
			}			
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.","Table is empty");							
			}
		});
	}	

	/** @see ITable#waitUntilCellHasText(int, int, String) */	
	public void waitUntilCellHasText(final int row, final int col, final String text) throws ScriptingException {
		UIScripting.log();
		activateParent();
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			// Kept as a field so fail can report the last text read; it stays null if no poll
			// finished reading.
			private String actualText;
			public boolean check() throws Exception {
				actualText = getText(row, col);
				return StringUtils.match(actualText,text);
			}			
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.",
                        "Expected text is '" + text + "', actual was '" + actualText + "'");
			}
		});
	}
	
	/** @see ITable#dumpContentToFile(String) */	
	public void dumpContentToFile(final String filename) throws ScriptingException {
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				org.eclipse.swt.widgets.Table table = getSWTTable();
				// Every cell is followed by a tab, including the last one in a row, and every row
				// by a newline; a 2x2 table holding a, b and c, d gives "a\tb\t\nc\td\t\n".
				String content = "";
				int colCount = table.getColumnCount();
				// Every row of the table is counted, and getText below is called from row 0, so
				// the dump covers the whole table, not only the rows on screen.
				int count = table.getItemCount();
				for(int i=0; i<count; i++){
					for (int j = 0; j < colCount; j++) {
						// getText posts its own runnable with syncExec; because this code already
						// runs on the UI thread, SWT runs that nested runnable at once.
						content += getText(i, j) + "\t";
					}
					content += "\n";
				}
				FileUtils.writeContentsToFile(filename, content);
			}			
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		// Any failure, whether reading a cell or writing the file, is reported with this single
		// message, and the cause is not passed on.
		if(r.failure != null) UIScripting.throwException("Unable to write to the specified file.");
	}	
	
	/** @see ITable#getContextMenuAction(String) */	
	public IMenuAction getContextMenuAction(final String menuPath) throws ScriptingException
	{
		UIScripting.log();
		
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws ScriptingException {
				// The parent is not activated here; fActivatable, inherited from Control, is
				// handed to the MenuAction, and the method returns null when no menu item matches
				// menuPath.
				MenuItem item = ObjectLocator.locateContextMenuItem(getSWTControl(),menuPath);
				if(item != null) result = new MenuAction(item,fActivatable);
			}			
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		return (r.result != null) ? (IMenuAction)r.result : null;
	}	
	
	/** @see ITable#getText() */	
	public String getText() throws ScriptingException
	{
		UIScripting.log();
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Gives the widget's toString, not its cell contents; getText(row, col) and
				// dumpContentToFile read the cells.
				result = getSWTTable().toString();
			}			
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
		return (String)r.result;
	}	

	/** @see ITable#scrollHorizontally(int) */	
	public void scrollHorizontally(int numOfLine) throws ScriptingException{
		UIScripting.log();
		// Always throws, so scripts cannot scroll this table sideways.
		UIScripting.throwException("The calling method is not supported.");
	}
	
	/** @see ITable#scrollVertically(int) */	
	public void scrollVertically(final int numOfLine) throws ScriptingException{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();	
		
		final org.eclipse.swt.widgets.Table table = getSWTTable();
		SafeRunnable r = new SafeRunnable() {			
			protected void safeRun() throws Exception {
				// A positive numOfLine moves the top row further down the list and a negative one
				// moves it back; a top index of 4 with numOfLine 3 asks for a top index of 7.
				table.setTopIndex(table.getTopIndex() + numOfLine);
			}			
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
	}

	/** Return the index of the first item which is fully visible in the current state */
	protected int getTopIndex() throws ScriptingException{
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				result = new Integer(getSWTTable().getTopIndex());
			}			
		};		
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
		return ((Integer)r.result).intValue();
	}
	
	private int getBottomIndex0(org.eclipse.swt.widgets.Table table) throws ScriptingException{
		ITableExtension x = SWTExtensionProvider.getTableExtension();
		// The extension's result is used by getBottomIndex as an offset added to the top index.
		return x.getBottomIndex0(table);
	}

	/** Return the index of the last item which is fully visible in the current state */
	protected int getBottomIndex() throws ScriptingException{
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				int i = getSWTTable().getTopIndex();
				// The sum is capped at the item count: a top index of 10 plus an offset of 8 with
				// 15 items gives 15, not 18.
				int bottomIndex = i + getBottomIndex0(getSWTTable());
				if (bottomIndex > getSWTTable().getItemCount())
					bottomIndex = getSWTTable().getItemCount();
				result = new Integer(bottomIndex);
			}			
		};		
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
		return ((Integer)r.result).intValue();
	}
	
	/** @see ITable#getColumnCount() */
	public int getColumnCount() throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				result = getSWTTable().getColumnCount();
			}			
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
		return ((Integer)r.result).intValue();
	}	

	/** @see ITable#getRowCount() */
	public int getRowCount() throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				// Preset to 0 so that a null table reports zero rows instead of failing.
				result = Integer.valueOf(0);
				org.eclipse.swt.widgets.Table table = getSWTTable();
				if(table != null) {
					result = Integer.valueOf(table.getItemCount());
				}
			}			
		};
		
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);
		return ((Integer)r.result).intValue();
	}

	/** @see ITable#findRow(String, int) */
	public int findRow(final String text, final int col) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {					
				// Rows are scanned from 0 and the first match wins; column texts a, b, b searched
				// for b give 1.
				final int count = getRowCount();					
				result = Integer.valueOf(-1);
				for(int i=0; i<count; i++) {
					final String cellText = getText(i,col);
					if(StringUtils.match(cellText,text)){
						result = Integer.valueOf(i);
						break;
					}
				}
			}			
		};
		
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		int intResult = ((Integer)r.result).intValue();
		if(r.failure != null) UIScripting.throwException(r.failure);
		// The -1 left by a search with no match becomes an exception, so callers never receive -1.
		if(intResult == -1) {
			UIScripting.throwException("Unable to find the specified text.");
		}
		return intResult;
	}

	/** @see ITable#selectRow(int, boolean) */
	public void selectRow(final int row, final boolean appendSelection) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {					
				org.eclipse.swt.widgets.Table table = getSWTTable();
				// Without appendSelection earlier selections are cleared, so only this row stays
				// selected; the select command runs after the new selection is set.
				if(!appendSelection) table.deselectAll();
				table.select(new int[]{row});
				CommandExecutor.executeSelectCommand(table);
			}			
		};
		
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);		
	}

	/** @see ITable#selectRow(String, boolean) */	
	public void selectRow(String text, boolean appendSelection) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		// Only column 0 is searched, and findRow throws when no row matches.
		int row = findRow(text, 0);
		selectRow(row,appendSelection);
	}

	/** @see ITable#getCheckedItemLabel(int) */	
	public String getCheckedItemLabel(final int col) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		// One-element arrays let the anonymous condition and runnable pass the found item and its
		// label back out.
		final TableItem[] item = new TableItem[1];
		final String[] label = new String[1];
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				
				SafeRunnable r = new SafeRunnable() {
					protected void safeRun() throws Exception {					
						final int count = getRowCount();
						org.eclipse.swt.widgets.Table table = getSWTTable();
						result = Boolean.FALSE;
						// The scan stops at the first checked row from the top, so with several
						// checked rows only the highest one's label is returned.
						for(int i=0; i<count; i++) {
							TableItem tableItem = table.getItem(i);
							if(tableItem.getChecked())
							{
								item[0] = tableItem;
								label[0] = tableItem.getText(col);
								result = Boolean.TRUE;
								break;
							}								
						}
					}			
				};				
				PlatformUI.getWorkbench().getDisplay().syncExec(r);
				if(r.failure != null) UIScripting.throwException(r.failure);
				return ((Boolean)r.result).booleanValue();	
			}
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.","Table has no checked item.");
			}
		});
		// Null is returned only when no checked item was recorded.
		if(item[0] == null) return null;
		return label[0];
	}

	/** @see ITable#setChecked(int, boolean) */	
	public void setChecked(final int row, final boolean checked) throws ScriptingException{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {					
				org.eclipse.swt.widgets.Table table = getSWTTable();
				// The select command is executed before the row is selected and its check state
				// set.
				CommandExecutor.executeSelectCommand(table);
				table.select(row);
				// set checked state of the item
				TableItem tableItem = table.getItem(row);
				tableItem.setChecked(checked);
				// A Selection event with detail SWT.CHECK is how SWT reports a check-box click, so
				// listeners see a check change; the item's data is attached as well.
				Event event = new Event();
			    event.type = SWT.Selection;
				event.item = tableItem;
				event.detail = SWT.CHECK;
				event.data = tableItem.getData();
			    CommandExecutor.executeEventCommand(getSWTTable(), event);
			}			
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);	
	}

	/** @see ITable#setChecked(String, boolean) */		
	public void setChecked(String pattern, boolean checked) throws ScriptingException{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		final int count = getRowCount();
		// Every row whose column-0 text matches is changed, whereas isChecked(String) looks only
		// at the first match.
		for(int i=0; i<count; i++) {
			final String current = getText(i,0);
			if(StringUtils.match(current,pattern)){
				setChecked(i,checked);
			}
		}
	}

	/** @see ITable#isChecked(int) */		
	public boolean isChecked(final int row) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {					
				org.eclipse.swt.widgets.Table table = getSWTTable();
				// Reading the state also selects the row as a side effect.
				table.select(row);
				TableItem tableItem = table.getItem(row); 	
				result = tableItem.getChecked();
			}			
		};	

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if(r.failure != null) UIScripting.throwException(r.failure);	
		return ((Boolean)r.result).booleanValue();
	}		

	/** @see ITable#isChecked(String) */		
	public boolean isChecked(String text) throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();
		int row = findRow(text,0);
		return isChecked(row);		
	}
	
	/** @see ITable#waitUntilRowCountEquals(int) */
	public void waitUntilRowCountEquals(final int numOfRow) throws ScriptingException {
		UIScripting.log();
		activateParent();
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				// Needs exact equality; unlike waitUntilNotEmpty, a target of zero is accepted and
				// the count need not hold steady across polls.
				if (getRowCount() == numOfRow) {
					return true;
				}
				return false;
				
			}
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.",
		                "Number of row does not equals " + numOfRow);
				
			}
		});

	}

	/** @see ITable#waitUntilSelectedCellsHaveText(String[]) */
	public void waitUntilSelectedCellsHaveText(final String[] pattern) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				String[] items = getSelection();
				int countItems = items.length;
				// Selected texts are compared in order with the patterns, so both length and order
				// must agree; a selection of x, y passes the patterns x, y but not y, x.
				if (countItems != pattern.length) {
					return false;
				}
				for (int i=0; i<countItems; i++) {
					if (!StringUtils.match(items[i], pattern[i])) {
						return false;
					}
				}					
				return true;	
			}
			public void fail() throws ScriptingException {
            	String text = "";
            	for (String expected: pattern) {
            		text +=  expected + "\n";
            	}
                UIScripting.throwException("Wait condition time out.",
                        "Select cell does not have text " + text);
			}
		});
	}
	
	/** @see ITable#waitUntilSelectedCellsHaveText(String[]) */
	protected String[] getSelection() throws ScriptingException {
		UIScripting.log();
		activateParent();
		waitUntilNotEmpty();		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				org.eclipse.swt.widgets.Table table = getSWTTable();
				TableItem[] items = table.getSelection();
				// An empty array, never null, is returned when SWT gives no selection array.
				if (items != null) {
					result = new String[items.length];
					// TableItem.getText() without a column gives the first column's text, so only
					// column 0 of each selected row is returned.
					for (int i=0; i<items.length; i++) {
						((String[])result)[i] = items[i].getText();
					}
				} else {
					result = new String[0];
				}
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}

		return (String[])r.result;
	}
	
	private Object getResultOnUIThread(IControlCondition treeCondtion) throws ScriptingException
	{
		// The IControlCondition is wrapped so Waiter can poll it; the delegate's apiResult is
		// returned once the wait ends.
		CondtionDelegate delegate = new CondtionDelegate(treeCondtion);
		Waiter.waitUntilConditionOrTimeout(delegate);
		return delegate.apiResult;
	}
	
	private boolean isEmpty() throws ScriptingException
	{
		org.eclipse.swt.widgets.Table table = getSWTTable();
		// A null table counts as empty, so setText's condition reports false instead of failing.
		return (table == null || table.getItemCount() == 0);
	}	
	
	private static TableItem getTableItem(int row, TableItem[] items) {
		if (items == null) {
            return null;
        }
		else if (row >= 0 && row < items.length) {
			return items[row];
		}
		return null;		
	}

	private static void setTableItemText(TableItem item, int col, String text) throws ScriptingException {
		final org.eclipse.swt.widgets.Table table = item.getParent();
		
		// The item is made the only selection before editing, then the bounds of its cell in
		// column col are passed to ViewerEditorHelper with the new text.
		selectTableItems(table, new TableItem[]{item}, false);
	    Rectangle r = item.getBounds(col);
	    ViewerEditorHelper.setText(item, r, table, col, text);
	}

	private static void selectTableItems(final org.eclipse.swt.widgets.Table table, final TableItem[] items, final boolean multi) throws ScriptingException {
		if (multi) {
			// The current selection comes first and new items are added only if absent, so no item
			// appears twice.
			ArrayList<TableItem> all = new ArrayList<TableItem>(Arrays.asList(table.getSelection()));
			for (TableItem item: items) {
				if (!all.contains(item)) {
					all.add(item);
				}
			}			
			forceSelectTableItems(table, all.toArray(new TableItem[0]));
			return;
		}
		
		forceSelectTableItems(table, items);
	}
	
	private static void forceSelectTableItems(final org.eclipse.swt.widgets.Table table, TableItem[] items) throws ScriptingException {
		// Arrays.equals compares elements in order, so the same items in a different order still
		// cause a new selection and event.
		if (Arrays.equals(table.getSelection(), items)) {
			return;
		}
		table.setSelection(items);
		// need to send new event for selection changed
		Event event = new Event();
		event.type = SWT.Selection;
		// The event names only the first item, so items must hold at least one element.
		event.item = items[0];
		CommandExecutor.executeEventCommand(table, event);
	}	
}
