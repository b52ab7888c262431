/*
 * Implements the scripted tree control by working on SWT TreeItems directly. Each public operation
 * logs the call and activates the parent. It then wraps its work in an IControlCondition, which
 * getResultOnUIThread hands through CondtionDelegate to Waiter.waitUntilConditionOrTimeout; every
 * check runs synchronously on the workbench display thread. A condition returns false to mean "not
 * yet" and may store a value in result[0], which becomes the method's return value. Path lookups
 * go through the recursive getTreeItems, and expansion, selection, checking and lazy population
 * set widget state and then dispatch synthetic SWT events.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.CommonConstants;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.PathUtils;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * Alternative Tree implementation that drives the SWT tree items directly on
 * the UI thread.
 */
@SuppressWarnings({ "unused", "restriction" })
public class TreeHack extends Tree implements ITree, CommonConstants {
	// Shared empty result of the recursive getTreeItems. Every empty outcome returns this same
	// instance, so callers must treat returned lists as read-only; here they are only read, copied
	// with addAll or turned into arrays.
	protected final static ArrayList<TreeItem> EMPTY_ITEM_LIST = new ArrayList<TreeItem>();
	
	public TreeHack(org.eclipse.swt.widgets.Tree tree, IActivatable parent) {
		super(tree, parent);
	}

	// Casts back the composite that the superclass stores, which is the SWT tree passed to the
	// constructor.
	protected org.eclipse.swt.widgets.Tree getSWTTree() {
		return (org.eclipse.swt.widgets.Tree) getSWTComposite();
	}

	// The row counts visible rows from the top, as getTreeItem explains. The wait continues while
	// the tree is empty or the row lies past the last visible row. When multi is true, the item is
	// added to the current selection instead of replacing it.
	public void selectNode(final int row, final boolean multi) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				TreeItem item = getTreeItem(row, items);
				if (item == null) {
					return false;
				}
				
				selectTreeItems(getSWTTree(), new TreeItem[] { item }, multi);
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// Passing true to getTreeItems opens collapsed ancestors during the search. Each match is then
	// expanded one level, and the check retries while any match that has children still reports
	// itself collapsed.
	public void expandNode(final String nodePath, final boolean expanded) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;
				}
				expandTreeItems(items, expanded, false);

				// Only matches that have children are verified, so a leaf match can never hold the
				// wait open.
				if (expanded) {
					for (TreeItem item : items) {
						if (item.getItemCount() > 0 && !item.getExpanded()) {
							return false;
						}
					}
				} else {
					for (TreeItem item : items) {
						if (item.getItemCount() > 0 && item.getExpanded()) {
							return false;
						}
					}
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// Walks the whole tree from the roots, expanding or collapsing recursively. Only the root
	// items are re-checked afterwards, so deeper items that do not change state do not keep the
	// wait going.
	public void expandAll(final boolean expand) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				expandTreeItems(items, expand, true);
				if (expand) {
					for (TreeItem item : items) {
						if (item.getItemCount() > 0 && !item.getExpanded()) {
							return false;
						}
					}
				} else {
					for (TreeItem item : items) {
						if (item.getItemCount() > 0 && item.getExpanded()) {
							return false;
						}
					}
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// Acts on the single item at the visible row, without recursion. forceExpandTreeItem and
	// forceCollapseTreeItem return early when the item is already in the wanted state, so a
	// retried check sends no duplicate events.
	public void expandNode(final int row, final boolean expand) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				TreeItem item = getTreeItem(row, items);
				if (item == null) {
					return false;
				}

				if (expand) {
					forceExpandTreeItem(item);

					if (item.getItemCount() > 0 && !item.getExpanded()) {
						return false;
					}
				} else {
					forceCollapseTreeItem(item);

					if (item.getItemCount() > 0 && item.getExpanded()) {
						return false;
					}
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// First collapses the whole tree, then opens it breadth-first so that exactly level levels are
	// visible. Example with level 3: pass l=1 expands every root, and pass l=2 expands every child
	// of those roots; grandchildren are shown but left collapsed. A level of 1 or less leaves only
	// the roots visible.
	public void expandToLevel(final int level) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// internalCollapse closes children before their parent, so nested nodes are closed
				// too, not merely hidden under a closed root. The loop after this retries while
				// any root is still open.
				expandTreeItems(getSWTTree().getItems(), false, true);
				for (TreeItem item : getSWTTree().getItems())
					if (item.getItemCount() > 0 && item.getExpanded())
						return false;
				// LinkedHashSet keeps on-screen order and drops duplicates. forceModelUpdate lets
				// a lazily populated item fill in first, so getItemCount reflects its real
				// children before the decision to expand it.
				Set<TreeItem> levelItems = new LinkedHashSet<TreeItem>(Arrays.asList(getSWTTree().getItems()));
				for (int l = 1; l < level; l++) {
					Set<TreeItem> nextLevelItems = new LinkedHashSet<TreeItem>();
					for (TreeItem item : levelItems) {
						forceModelUpdate(item);
						if (item.getItemCount() > 0) {
							forceExpandTreeItem(item);
							nextLevelItems.addAll(Arrays.asList(item.getItems()));
						}
					}
					levelItems = nextLevelItems;
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void waitUntilNodeHasText(final int row, final int col, final String text) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				TreeItem item = getTreeItem(row, items);
				if (item == null) {
					return false;
				}
				// The column is checked against getColumnCount before reading, so a column out of
				// that range keeps the wait going instead of ending it.
				if (col > getSWTTree().getColumnCount()) {
					return false;
				}
				String actualText = item.getText(col);
				return StringUtils.match(actualText, text);
			}
		};		
		getResultOnUIThread(condition);
	}

	// Compares only the first match of the path. The search expands collapsed ancestors as it
	// goes.
	public void waitUntilNodeHasText(final String nodePath, final int col, final String text)
			throws ScriptingException {
		UIScripting.log("Tree.waitUntilNodeHasText(" + nodePath + "," + col + "," + text);
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items.length == 0) {
					return false;
				}
				if (col > getSWTTree().getColumnCount()) {
					return false;
				}
				String actualText = items[0].getText(col);
				return StringUtils.match(actualText, text);
			}
		};		
		getResultOnUIThread(condition);
	}

	// Tries the paths in array order and returns the cell text of the first path whose first match
	// satisfies its paired pattern texts[i], so texts needs at least as many entries as nodePaths.
	// Paths without a match are skipped, and so are all paths when the column is out of range.
	// Example: with paths {"A","B"} and texts {"x","y"}, if A is missing and B's cell reads "y",
	// "y" is returned.
	public String waitUntilNodeHasText(final String[] nodePaths, final int col, final String[] texts)
			throws ScriptingException {
		UIScripting.log("Tree.waitUntilNodeHasText(" + nodePaths + "," + col + "," + texts);
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				for (int i = 0; i < nodePaths.length; i++) {
					TreeItem[] items = getTreeItems(nodePaths[i], true, true, false);
					if (items.length == 0) 
						continue;
					if (col > getSWTTree().getColumnCount()) {
						continue;
					}
					String actualText = items[0].getText(col);
					boolean matched = StringUtils.match(actualText, texts[i]);
					if (matched) {
						result[0] = actualText;
						return true;				
					}
				}
				return false;
			}
		};		
		return (String)getResultOnUIThread(condition);
	}

	// Compares only the first selected item. getTreeItemText triggers SetData first, so a lazily
	// populated item is read with its real text.
	public void waitUntilSelectedNodeHasText(final int col, final String text) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
		public boolean check(Object[] result) throws ScriptingException {
			if (isEmpty())
				return false;
				TreeItem[] items = getSWTTree().getSelection();
				if (items == null || items.length == 0) {
					return false;
				}
				String actualText = getTreeItemText(items[0], col);
				return StringUtils.match(actualText, text);
			}
		};		
		getResultOnUIThread(condition);
	}

	// Every selected item must match. The array form of getTreeItemText reads column 0 plus the
	// next col columns, concatenated after one tab per depth level. The pattern is therefore
	// matched against that combined row text, not a single cell. Example: a depth-1 item with col
	// 1 yields "\t" + text0 + text1.
	public void waitUntilAllSelectedNodesHaveText(final String text, final int col) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getSelection();
				if (items == null || items.length == 0) {
					return false;
				}

				String[] selectedNodesText = getTreeItemText(items, col);
				for (int i = 0; i < selectedNodesText.length; i++) {
					if (!StringUtils.match(selectedNodesText[i], text)) {
						return false;
					}
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// Counts root items only and has no emptiness precondition, so a count of 0 can be waited for.
	public void waitUntilRootNodeCountEquals(final int count) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem[] items = getSWTTree().getItems();
				int actualCount = items != null ? items.length : 0;
				if (actualCount == count) {
					return true;
				} else {
					return false;
				}
			}
		};		
		getResultOnUIThread(condition);
	}

	// Counts the matches of the path itself, not their children. There is no isEmpty precondition,
	// so a count of 0 is reached when nothing matches.
	public void waitUntilNodeCountEquals(final String nodePath, final int count) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem[] items = getTreeItems(nodePath, true, true, false);
				int actualCount = items != null ? items.length : 0;
				if (actualCount == count) {
					return true;
				} else {
					return false;
				}
			}
		};		
		getResultOnUIThread(condition);
	}

	// Selects every match. In single mode the check then requires the selection to have exactly as
	// many items as the match set and to contain each match; otherwise it retries.
	public void selectNode(final String nodePath, final boolean multi) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true, true, false);
				if (items == null || items.length == 0) {
					return false;
				}

				selectTreeItems(getSWTTree(), items, multi);
				TreeItem[] selection = getSWTTree().getSelection();
				if (multi) {
					if (selection.length < items.length)
						return true;
				} else {
					if (selection.length != items.length) {
						return false;
					}
				}

				java.util.List<TreeItem> selectionAsList = Arrays.asList(selection);
				for (TreeItem selectedItem : items) {
					if (!selectionAsList.contains(selectedItem)) {
						return false;
					}
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void selectNode(final String nodePath, final boolean multi, final boolean firstMatchOnly)
			throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true, true, false);
				if (items == null || items.length == 0) {
					return false;
				}
				// Matches come in depth-first tree order, so items[0] is the topmost match once
				// its ancestors are expanded.
				if (firstMatchOnly) {
					items = new TreeItem[] { items[0] };
				}
				selectTreeItems(getSWTTree(), items, multi);

				TreeItem[] selection = getSWTTree().getSelection();
				// When nothing matched, the wait continues before any selection is attempted, so
				// the comparison always has items.
				if (selection.length != items.length) {
					return false;
				}
				java.util.List<TreeItem> list = Arrays.asList(items);
				for (TreeItem selectedItem : selection) {
					if (!list.contains(selectedItem)) {
						return false;
					}
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// Matches name against items at any depth, using the any-level mode of getTreeItems, and
	// expands nodes on the way down. Unlike the path-based overloads, it does not read back the
	// resulting selection.
	public void selectNodeByName(final String name, final boolean multi, final boolean firstMatchOnly)
			throws ScriptingException {
		UIScripting.log();
		activateParent();
				
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItemsWithName(name, true);
				if (items == null || items.length == 0) {
					return false;
				}
				if (firstMatchOnly) {
					items = new TreeItem[] { items[0] };
				}

				selectTreeItems(getSWTTree(), items, multi);
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void selectAllRootNodes() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// A regular expression that matches everything, with no separator marker, selects
				// every root item and nothing deeper. Because multi is false, the previous
				// selection is replaced.
				String pattern = "<regexp>" + ".*";
				TreeItem[] items = getTreeItems(pattern, true, true, false);
				if (items == null || items.length == 0) {
					return false;
				}
				selectTreeItems(getSWTTree(), items, false);

				TreeItem[] selection = getSWTTree().getSelection();
				if (selection.length == 0) {
					return false;
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// The check always succeeds and stores the number of roots, or 0 when none exist.
	public int getRootNodesCount() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem[] items = getSWTTree().getItems();
				if (items != null) {
					result[0] = new Integer(items.length);
				} else {
					result[0] = new Integer(0);
				}
				return true;
			}
		};		
		return (Integer) getResultOnUIThread(condition);
	}

	// Visible nodes are all roots plus, recursively, the children of expanded items, whether or
	// not they are scrolled into view. Example: root A expanded with A1 and A2, and root B
	// collapsed with children, gives 4.
	public int getVisibleNodesCount() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
				int visibleCount = items != null ? items.length : 0;
				result[0] = new Integer(visibleCount);
				return true;
			}
		};		
		return (Integer) getResultOnUIThread(condition);
	}

	// Passes getColumnCount as the number of extra columns, so each row holds column 0 followed by
	// columns 1 through that count, indented by depth. An empty selection yields an empty array,
	// because only the tree, not the selection, has to be non-empty.
	public String[] getSelectedNodesText() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getSelection();
				result[0] = getTreeItemText(items, getSWTTree().getColumnCount());
				return true;
			}
		};		
		return (String[]) getResultOnUIThread(condition);
	}

	// Returns one '/'-joined path per selected item, built by getTreeItemPath.
	public String[] getSelectedNodesPath() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getSelection();
				result[0] = getTreeItemPath(items);
				return true;
			}
		};		
		return (String[]) getResultOnUIThread(condition);
	}

	/**
	 * Precondition is the item array is non-null.
	 * 
	 * @param items
	 *            the items whose paths are built
	 * @return the '/'-separated path of each item
	 * @throws ScriptingException
	 */
	private String[] getTreeItemPath(TreeItem[] items) throws ScriptingException {
		// Walks from each item up through getParentItem, prepending each text so the root ends up
		// first. Example: item "c" under "b/x" under root "a" gives "a/b<fs>x/c". The separator is
		// added only when another ancestor follows, so the result never starts with '/'.
		String[] textRows = new String[items.length];

		for (int i = 0; i < items.length; i++) {
			TreeItem parent = items[i];
			textRows[i] = "";

			while (parent != null) {
				String currentNode = getTreeItemText(parent, 0);
				// replace '/' with a special segment '<fs>' in case a item text
				// contains '/' (e.g., app.c/app.c.gen, speed view/GIO input
				// 0.lp, etc)
				currentNode = currentNode.replace("/","<fs>");
				textRows[i] = currentNode + textRows[i];
				parent = parent.getParentItem();
				if (parent != null)
					textRows[i] = "/" + textRows[i];
			}
		}

		return textRows;
	}

	// Same row format as the no-argument overload, but the caller chooses how many columns after
	// the first are appended.
	public String[] getSelectedNodesText(final int col) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getSelection();
				result[0] = getTreeItemText(items, col);
				return true;
			}
		};		
		return (String[]) getResultOnUIThread(condition);
	}

	// The check always succeeds, so the count reflects the tree at that moment, including 0.
	public int getNodesCount(final String nodePath) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem[] items = getTreeItems(nodePath, true, true, false);
				int actualCounnt = items != null ? items.length : 0;
				result[0] = new Integer(actualCounnt);
				return true;
			}
		};
		return (Integer) getResultOnUIThread(condition);
	}

	// Edits the cell through setTreeItemText, which emulates a click and then fills whatever
	// inline editor gets focus. The check reports success after one attempt, whether or not an
	// editor appeared.
	public void setNodeText(final int row, final int col, final String text) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				TreeItem item = getTreeItem(row, items);
				if (item == null) {
					return false;
				}
				setTreeItemText(item, col, text);
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	// Applies the same edit to every match, in search order.
	public void setNodeText(final String nodePath, final int col, final String text) throws ScriptingException {		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;
				}
				for (TreeItem item : items) {
					setTreeItemText(item, col, text);
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void setNodeText(final String nodePath, final int col, final String text, final boolean firstMatchOnly)
			throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;
				}
				// With firstMatchOnly set, only the topmost match is edited.
				if (!firstMatchOnly) {
					for (TreeItem item : items) {
						setTreeItemText(item, col, text);
					}
				} else {
					setTreeItemText(items[0], col, text);
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void revealNode(final int row) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				if (items == null || items.length == 0) {
					return false;
				}

				TreeItem item = getTreeItem(row, items);
				if (item == null) {
					return false;
				}
				// SWT's showItem scrolls the tree, and expands ancestors if needed, so that the
				// item becomes visible.
				getSWTTree().showItem(item);
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void revealNode(final String nodePath) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;
				}

				// Each match is shown in turn, in search order.
				for (TreeItem item : items) {
					getSWTTree().showItem(item);
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	/**
	 * Determines whether the specified tree item is checked.
	 * 
	 * @param nodePath
	 *            A tree item node path.
	 * @return True if the specified tree item is checked; false otherwise.
	 * @throws ScriptingException
	 */
	public boolean isChecked(final String nodePath) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;
				}

				// Reports the state of the first match only; the wait continues while the path has
				// no match.
				result[0] = new Boolean(items[0].getChecked());
				return true;
			}
		};		
		return (Boolean) getResultOnUIThread(condition);
	}

	/**
	 * Sets whether the specified tree item is checked.
	 * 
	 * @param nodePath
	 *            A tree item node path.
	 * @param checked
	 *            True to check the specified tree item; false to uncheck it.
	 * @throws ScriptingException
	 */
	public void setChecked(final String nodePath, final boolean checked) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;				
				}

				// SWT's setChecked does not notify listeners itself, so a Selection event with
				// detail CHECK, the item and its data is dispatched for each item, the same shape
				// a user checkbox click produces.
				for (TreeItem item : items) {
					item.setChecked(checked);

					Event event = new Event();
					event.type = SWT.Selection;
					event.item = item;
					event.detail = SWT.CHECK;
					event.data = item.getData();
					CommandExecutor.executeEventCommand(getSWTTree(), event);
				}
				return true;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void waitUntilChecked(final String nodePath, final boolean checked) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) {
					return false;
				}
				// Waits until the first match reaches the requested checked state.
				boolean isChecked = new Boolean(items[0].getChecked());
				if (isChecked == checked) {
					return true;
				} else {
					return false;
				}
			}
		};		
		getResultOnUIThread(condition);
	}

	public boolean isNodeExist(final String nodePath) throws ScriptingException {
		UIScripting.log();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				// Searches without auto-expansion and without activating the parent, so only nodes
				// under already expanded items are found. The condition never reports "not yet",
				// so the answer reflects the current tree.
				TreeItem[] items = getTreeItems(nodePath, false, true, false);
				result[0] = new Boolean(items.length != 0);
				return true;
			}
		};		
		return (Boolean) getResultOnUIThread(condition);
	}

	public boolean doesNodeExist(final String nodePath, final boolean autoExpand) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				// autoExpand chooses whether collapsed nodes are opened during the search.
				// getTreeItems collapses again any node it opened that led to no match.
				TreeItem[] items = getTreeItems(nodePath, autoExpand, true, false);
				result[0] = new Boolean(items.length != 0);
				return true;
			}
		};		
		return (Boolean) getResultOnUIThread(condition);
	}

	// Moves the top visible row by numOfLine rows in visible-row order: positive counts step with
	// getNextTreeItem and negative ones with getPreviousTreeItem, stopping early at either end.
	// Example: with top row A, A expanded with child A1, and a root B after it, numOfLine 2 makes
	// B the top row.
	public void scrollVertically(final int numOfLine) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				TreeItem topItem = getSWTTree().getTopItem();

				if (numOfLine > 0) {
					for (int i = 0; i < numOfLine; i++) {
						TreeItem tempTopItem = getNextTreeItem(topItem, true);
						if (tempTopItem == null) {
							break;
						} else {
							topItem = tempTopItem;
						}
					}
				} else {
					for (int i = 0; i < Math.abs(numOfLine); i++) {
						TreeItem tempTopItem = getPreviousTreeItem(topItem);
						if (tempTopItem == null) {
							break;
						} else {
							topItem = tempTopItem;
						}
					}
				}
				// topItem is null when the tree has no rows, and then nothing is changed.
				if (topItem != null) {
					getSWTTree().setTopItem(topItem);
				}
			}
		};
		execOnUIThreadAndThrow(r);
	}

	/**
	 * Horizontal scrolling is not implemented; this always throws.
	 */
	public void scrollHorizontally(final int numOfLine) throws ScriptingException {
		UIScripting.log();
		activateParent();

		UIScripting.throwException("The calling method is not yet implemented.");
	}

	public String getNodeText(final int row, final int col) throws ScriptingException {
		// A separate wait first ensures the tree has rows. The condition below then also waits
		// while the cell text is empty, so an empty cell keeps waiting until timeout.
		waitUntilNotEmpty();
		activateParent();
				
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getSWTTree().getItems();
				TreeItem item = getTreeItem(row, items);
				if (item == null) {
					return false;
				}
				if (col > getSWTTree().getColumnCount()) {
					return false;
				}

				String text = item.getText(col);
				if (text == null || text.length() == 0) {
					return false;
				}

				result[0] = text;
				return true;
			}
		};		
		return (String) getResultOnUIThread(condition);
	}

	public String getFirstNodeText(final String nodePath, final int col) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem[] items = getTreeItems(nodePath, true);
				if (items.length == 0) {
					return false;
				}

				// A column beyond getColumnCount leaves result[0] null but still ends the wait.
				if (col <= getSWTTree().getColumnCount()) {
					result[0] = items[0].getText(col);
				}

				return true;
			}
		};		
		return (String) getResultOnUIThread(condition);
	}

	// Finds the row just above item in visible order. A first child returns its parent, which is
	// null for the first root and so stops scrolling. Otherwise it returns the deepest last
	// visible descendant of the previous sibling. Example: root A expanded with A1 and A2, then
	// root B; the row above B is A2. An item not found among its siblings gives null.
	private TreeItem getPreviousTreeItem(TreeItem item) {
		TreeItem parent = item.getParentItem();
		TreeItem[] siblings;
		if (parent == null) {
			siblings = getSWTTree().getItems();
		} else {
			siblings = parent.getItems();
		}

		if (siblings.length == 0 || siblings[0] == item) {
			return parent;
		}

		TreeItem previous = siblings[0];
		for (int i = 1; i < siblings.length; i++) {
			if (siblings[i] == item) {
				return rightMostVisibleDescendent(previous);
			}
			previous = siblings[i];
		}
		return null;
	}

	private TreeItem rightMostVisibleDescendent(TreeItem item) {
		TreeItem[] children = item.getItems();
		// Descends through the last child for as long as each item is expanded, which is the
		// bottom row of that subtree on screen.
		if (children != null && children.length > 0 && item.getExpanded()) {
			return rightMostVisibleDescendent(children[children.length - 1]);
		}
		return item;
	}

	// Finds the row just below item in visible order. includeChildren lets an expanded item step
	// into its first child. When climbing, it is false, so the search moves to the parent's next
	// sibling instead of back into the parent's children. Example: root A expanded with A1 and A2,
	// then root B; after A2 comes getNextTreeItem(A, false), which is B. After the last row the
	// recursion reaches a null parent and returns null.
	private TreeItem getNextTreeItem(TreeItem item, boolean includeChildren) {
		if (item == null) {
			return null;
		}
		if (includeChildren && item.getExpanded()) { // consider expanded
														// children
			TreeItem[] children = item.getItems();
			if (children != null && children.length > 0) {
				return children[0];
			}
		}

		TreeItem parent = item.getParentItem();
		TreeItem[] siblings;
		if (parent == null) {
			siblings = getSWTTree().getItems();
		} else {
			siblings = parent.getItems();
		}
		if (siblings != null) {
			// A lone sibling has no next sibling, so the search climbs to the parent at once.
			if (siblings.length <= 1)
				return getNextTreeItem(parent, false);
			for (int i = 0; i < siblings.length; i++) {
				if (siblings[i] == item) {
					if (i < siblings.length - 1) {
						return siblings[i + 1];
					}
				}
			}
		}

		return getNextTreeItem(parent, false);
	}

	// Produces one newline-terminated line per visible row, tab-indented by depth, with all
	// columns concatenated. The text is left in SafeRunnable.result and read after
	// execOnUIThreadAndThrow returns.
	protected String getDumpContent() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				StringBuffer content = new StringBuffer();

				TreeItem[] treeItems = getVisibleChildTreeItems(getSWTTree().getItems());
				String[] textRows = getTreeItemText(treeItems, getSWTTree().getColumnCount());
				for (int i = 0; i < textRows.length; i++) {
					content.append(textRows[i] + '\n');
				}

				result = content.toString();
			}
		};
		execOnUIThreadAndThrow(r);
		return (String) r.result;
	}

	/*
	 * Declaration to allow internal methods to be called recursively while
	 * alternating the current item position.
	 */
	static class MutableInteger {
		/**
		 * Holds the running row number that internalGetTreeItem advances across recursion levels;
		 * one instance is created per lookup.
		 */
		int x;
		MutableInteger(int i) { x = i; }
		void inc() { x++; }
		int getInt() { return x; }		
	}

	private TreeItem[] getTreeItems(String path, boolean autoExpand) throws ScriptingException {
		// A plain path search: every match is returned, and each segment is matched only at its
		// own level.
		return getTreeItems(path, autoExpand, false, false);
	}

	private TreeItem[] getTreeItemsWithName(String name, boolean autoExpand) throws ScriptingException {
		// Turns on the any-level mode, in which name is matched against every item in the tree
		// instead of as a path.
		return getTreeItems(name, autoExpand, false, true);
	}

	private TreeItem[] getTreeItems(String path, boolean autoExpand, boolean instantaneous, boolean matchLastNodeOnly)
			throws ScriptingException {
		// A missing or disposed tree yields no matches instead of an exception. The path is
		// normalised by PathUtils.preprocessPath and then searched from the roots, with
		// findOnlyOne false so that all matches are collected.
		if (getSWTTree() == null || getSWTTree().isDisposed()) {
			return new TreeItem[0];
		}
		ArrayList<TreeItem> items = getTreeItems(PathUtils.preprocessPath(path), getSWTTree().getItems(), false, autoExpand,
				matchLastNodeOnly);
		return items.toArray(new TreeItem[items.size()]);
	}

	// Recursive core of every path lookup. Each call matches the first path segment against the
	// given sibling items and recurses into a matching item's children with the rest of the path.
	// Results are collected in depth-first tree order. With findOnlyOne set, the first complete
	// match ends the search. Empty items, a null or empty path, or an empty segment give the
	// shared empty list.
	protected ArrayList<TreeItem> getTreeItems(String path, TreeItem[] items, boolean findOnlyOne, boolean autoExpand,
			boolean matchNdoeTextAtAnyLevel) throws ScriptingException {
		if (items == null || items.length == 0 || path == null || path.length() == 0) {
			return EMPTY_ITEM_LIST;
		}

		String childrenPath = null;
		String nodePath = null;
		// Splits at the first separator marker. Example: "A#@separator#@B#@separator#@C" gives
		// nodePath "A" and childrenPath "B#@separator#@C". Without a marker this is the last
		// segment, and childrenPath stays null.
		int separatorIndex = path.indexOf("#@separator#@");
		if (separatorIndex == -1) {
			childrenPath = null;
			nodePath = path;
		} else {
			int separatorLength = "#@separator#@".length();
			int childrenStartIndex = separatorIndex + separatorLength;

			nodePath = path.substring(0, separatorIndex);
			childrenPath = path.substring(childrenStartIndex);
			// A marker with nothing after it cannot match any child, so the result is empty.
			if (childrenPath.length() == 0) {
				return EMPTY_ITEM_LIST;
			}
		}

		// The "<regexp>" prefix marks this segment as a regular expression and is stripped before
		// matching. The prefix is per segment, so other segments can still be plain text.
		boolean regExpr = nodePath.startsWith("<regexp>");
		if (regExpr) {
			nodePath = nodePath.substring("<regexp>".length());
		}
		if (nodePath.length() == 0) {
			return EMPTY_ITEM_LIST;
		}

		ArrayList<TreeItem> found = new ArrayList<TreeItem>();
		for (int i = 0; i < items.length; i++) {
			try {
				forceModelUpdate(items[i]);

				String itemName = items[i].getText();

				boolean matched = false;

				// In any-level mode, childrenPath is rewritten for each item. Every item with
				// children counts as a route and is searched again with the same name, restoring
				// the regexp prefix. Leaves get null. The result is a depth-first scan of the
				// whole tree in which only items whose own text matches are added, parents before
				// their descendants.
				if (matchNdoeTextAtAnyLevel) {
					if (items[i].getItemCount() > 0) {
						matched = true;
						childrenPath = regExpr ? "<regexp>" + nodePath : nodePath;
					} else {
						childrenPath = null;
					}
				}

				// A regex segment must match the whole item text, through String.matches. A plain
				// segment is compared ignoring case. Example: "<regexp>app.*" matches "app.c" but
				// not "myapp.c", while plain "APP.C" matches "app.c".
				if (regExpr && itemName.matches(nodePath)) {
					if (matchNdoeTextAtAnyLevel) {
						found.add(items[i]);
					}
					matched = true;
				} else if (!regExpr && itemName.equalsIgnoreCase(nodePath)) {
					if (matchNdoeTextAtAnyLevel) {
						found.add(items[i]);
					}
					matched = true;
				}

				if (matched) {
					// A match on the last segment is a result. In any-level mode it was already
					// added above, so it is not added twice.
					if (childrenPath == null) {
						if (!matchNdoeTextAtAnyLevel) {
							found.add(items[i]);
						}
						if (findOnlyOne) {
							return found;
						}
					} else {
						// A matched inner segment is followed only if the item is already expanded
						// or auto-expansion is allowed. Otherwise its children are never
						// inspected.
						boolean expanded = items[i].getExpanded();
						if (autoExpand || expanded) {
							if (autoExpand && !expanded) {
								expandTreeItems(new TreeItem[] { items[i] }, true, false);
							}

							ArrayList<TreeItem> foundChildren = getTreeItems(childrenPath, items[i].getItems(),
									findOnlyOne, autoExpand, matchNdoeTextAtAnyLevel);

							// A node opened only for this search that led to no match is collapsed
							// again, leaving the tree as it was found.
							if (autoExpand && !expanded && foundChildren.size() == 0) {
								expandTreeItems(new TreeItem[] { items[i] }, false, false);
							}

							if (foundChildren.size() > 0 && findOnlyOne) {
								return foundChildren;
							} else {
								found.addAll(foundChildren);
							}
						}
					}
				}
			} catch (SWTException e) {
				// An item disposed during the search is skipped; any other SWT error is rethrown.
				if (e.code == SWT.ERROR_WIDGET_DISPOSED) {
					// the item has been disposed meanwhile; skip it
				} else {
					throw e;
				}
			} catch (ScriptingException e) {
				// The same disposed-widget case can arrive wrapped in a ScriptingException from
				// the event dispatch, so it is unwrapped and skipped as well.
				if (e.getCause() instanceof SWTException) {
					SWTException ex = (SWTException) e.getCause();
					if (ex.code == SWT.ERROR_WIDGET_DISPOSED) {
						continue; // skip the exception
					}
				}

				throw e;
			}
		}
		return found;
	}

	/**
	 * The index starts from 0. It includes the items from expanded nodes.
	 * 
	 * @param row
	 *            the index of the item from the top of tree
	 * @param items
	 *            to be searched.
	 * @return matched item, or null if no match is found.
	 */
	protected static TreeItem getTreeItem(int row, TreeItem[] items) {
		return internalGetTreeItem(row, items, new MutableInteger(0));

	}

	// Depth-first count over visible rows only: children of collapsed items are never counted.
	// Example: roots A (expanded, with A1 and A2) and B; rows are A=0, A1=1, A2=2, B=3. For row 3,
	// the counter passes A, A1 and A2, reaching 3 at B, which is returned. A negative or too-large
	// row gives null.
	private static TreeItem internalGetTreeItem(int row, TreeItem[] items, MutableInteger curRow) {
		for (int i = 0; items != null && i < items.length; i++) {
			if (curRow.getInt() == row) {
				return items[i];
			} else {
				curRow.inc();
				TreeItem item = null;
				if (items[i].getExpanded()) {
					item = internalGetTreeItem(row, items[i].getItems(), curRow);
				}
				if (item != null) {
					return item;
				}
			}
		}
		
		return null;
	}

	private void expandTreeItems(TreeItem[] items, boolean expand, boolean recursive) throws ScriptingException {
		// A null array is ignored. recursive chooses between one level and the whole subtree.
		if (items != null)
			if (expand) {
				internalExpand(items, recursive);
			} else {
				internalCollapse(items, recursive);
			}
	}

	// Each item with children is expanded first and then, when recursive, its children are
	// visited. Children that the Expand listener creates are therefore reached too.
	private static void internalExpand(TreeItem[] items, boolean recursive) throws ScriptingException {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getItemCount() > 0 && !items[i].getExpanded()) {
				forceExpandTreeItem(items[i]);
			}
			if (recursive) {
				internalExpand(items[i].getItems(), recursive);
			}
		}
	}

	// Descendants are collapsed before their parent, and only expanded items are visited, so
	// already collapsed subtrees are left untouched.
	private static void internalCollapse(TreeItem[] items, boolean recursive) throws ScriptingException {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getItemCount() > 0 && items[i].getExpanded()) {
				if (recursive) {
					internalCollapse(items[i].getItems(), recursive);
				}
				forceCollapseTreeItem(items[i]);
			}
		}
	}

	/**
	 * Builds one text row per item, prefixed with one TAB per tree level.
	 * 
	 * @param items
	 *            the items to read
	 * @param colCount
	 *            the number of columns read after the first one
	 * @return item text with TAB as the tree level indicator.
	 * @throws ScriptingException
	 */
	private String[] getTreeItemText(TreeItem[] items, int colCount) throws ScriptingException {
		String[] textRows = new String[items.length];

		for (int i = 0; i < items.length; i++) {
			StringBuffer rowText = new StringBuffer();

			TreeItem parent = items[i].getParentItem();
			while (parent != null) {
				rowText.append('\t');
				parent = parent.getParentItem();
			}

			rowText.append(getTreeItemText(items[i], 0));
			// Columns 1 through colCount are appended directly after column 0 with no separator.
			// Example: a depth-1 item with colCount 2 gives "\t" + c0 + c1 + c2.
			for (int j = 0; j < colCount; j++) {
				rowText.append(getTreeItemText(items[i], j + 1));
			}

			textRows[i] = rowText.toString();
		}

		return textRows;
	}

	private String getTreeItemText(TreeItem item, int col) throws ScriptingException {
		// Lazily populated items are given the chance to fill in before their text is read.
		forceModelUpdate(item);

		return item.getText(col);
	}

	// Emulates a user edit. The item is selected and a left mouse-down is sent just inside the
	// cell's top-left corner. Then the control that gained focus is filled. An inline Text or
	// Combo directly in the tree gets the text, followed by DefaultSelection to commit it. Focus
	// inside a CCombo instead selects the first entry equal to text, ignoring case. When none of
	// these apply, nothing is changed and no error is raised.
	private static void setTreeItemText(TreeItem item, int col, String text) throws ScriptingException {
		org.eclipse.swt.widgets.Tree tree = item.getParent();
		selectTreeItems(tree, new TreeItem[] { item }, false);

		// emulate a mouse-click at the specified cell
		Rectangle r = item.getBounds(col);
		Event event = new Event();
		event.type = SWT.MouseDown;
		event.button = 1;
		event.x = r.x + 2;
		event.y = r.y + 2;
		CommandExecutor.executeEventCommand(tree, event);
		// The editor is found through display focus after the click, so this relies on the click
		// having opened and focused an editor.
		org.eclipse.swt.widgets.Control child = item.getDisplay().getFocusControl();
		if (child != null) {
			if (child.getParent() == tree) {
				if (child instanceof org.eclipse.swt.widgets.Text) {
					((org.eclipse.swt.widgets.Text) child).setText(text);
				} else if (child instanceof org.eclipse.swt.widgets.Combo) {
					((org.eclipse.swt.widgets.Combo) child).setText(text);
				}

				event = new Event();
				event.type = SWT.DefaultSelection;
				CommandExecutor.executeEventCommand(child, event);
				return;
			} else if (child.getParent() instanceof CCombo) {
				// Only an entry matching the text causes a selection and commit; with no match the
				// CCombo is left as it was.
				CCombo combo = (CCombo) child.getParent();
				for (int k = 0; k < combo.getItemCount(); k++) {
					if (combo.getItem(k).equalsIgnoreCase(text)) {
						combo.select(k);

						event = new Event();
						event.type = SWT.DefaultSelection;
						CommandExecutor.executeEventCommand(child.getParent(), event);
						return;
					}
				}
			}
		}
	}

	// In multi mode, the current selection is kept and new items are appended without duplicates,
	// in order. Otherwise the given items become the whole selection. Callers pass at least one
	// item, which forceSelectTreeItems relies on.
	private static void selectTreeItems(org.eclipse.swt.widgets.Tree tree, TreeItem[] items, boolean multi)
			throws ScriptingException {
		if (multi) {
			ArrayList<TreeItem> all = new ArrayList<TreeItem>(Arrays.asList(tree.getSelection()));
			for (TreeItem item : items) {
				if (!all.contains(item)) {
					all.add(item);
				}
			}
			forceSelectTreeItems(tree, all.toArray(new TreeItem[0]));

		} else {
			forceSelectTreeItems(tree, items);
		}
	}

	private static TreeItem[] getVisibleChildTreeItems(TreeItem[] treeItems) {
		return internalGetVisibleChildTreeItems(treeItems).toArray(new TreeItem[0]);
	}

	// Collects roots in order, each followed recursively by the children of expanded items. This
	// is the on-screen row order, regardless of scrolling.
	private static java.util.List<TreeItem> internalGetVisibleChildTreeItems(TreeItem[] treeItems) {
		java.util.List<TreeItem> list = new ArrayList<TreeItem>();
		for (int i = 0; treeItems != null && i < treeItems.length; i++) {
			list.add(treeItems[i]);
			java.util.List<TreeItem> childList = null;
			if (treeItems[i].getExpanded()) {
				childList = internalGetVisibleChildTreeItems(treeItems[i].getItems());
				if (childList != null) {
					list.addAll(childList);
				}
			}
		}
		return list;
	}

	// SWT's setExpanded does not notify listeners, so a Collapse event for the item is dispatched
	// to its tree. An already collapsed item is left alone, so no event is sent.
	private static void forceCollapseTreeItem(TreeItem item) throws ScriptingException {
		if (!item.getExpanded()) {
			return;
		}
		item.setExpanded(false);

		Event event = new Event();
		event.type = SWT.Collapse;
		event.item = item;
		CommandExecutor.executeEventCommand(item.getParent(), event);
	}

	// Sets the state, then dispatches an Expand event so that listeners that create or refresh
	// children run as they would on a user click. An already expanded item is left alone, so
	// repeated calls send nothing.
	private static void forceExpandTreeItem(TreeItem item) throws ScriptingException {
		if (item.getExpanded()) {
			return;
		}
		item.setExpanded(true);

		Event event = new Event();
		event.type = SWT.Expand;
		event.item = item;
		CommandExecutor.executeEventCommand(item.getParent(), event);
	}

	private static void forceSelectTreeItems(org.eclipse.swt.widgets.Tree tree, TreeItem[] items)
			throws ScriptingException {
		// Arrays.equals compares element by element and in order, so an identical selection is
		// left alone and no duplicate Selection event is sent. The event names items[0], which
		// must exist.
		if (Arrays.equals(tree.getSelection(), items)) {
			return;
		}
		tree.setSelection(items);

		Event event = new Event();
		event.type = SWT.Selection;
		event.item = items[0];
		CommandExecutor.executeEventCommand(tree, event);
	}

	// Items whose text is empty get an SWT.SetData event carrying their index among their
	// siblings, the mechanism a lazily populated SWT tree uses to fill in items. Items that
	// already have text are left alone. An item whose real text is empty receives the event on
	// every read.
	protected void forceModelUpdate(TreeItem item) throws ScriptingException {
		if (item.getText() != null && item.getText().length() != 0) {
			return;
		}

		TreeItem parentItem = item.getParentItem();
		Event event = new Event();
		event.type = SWT.SetData;
		event.item = item;
		event.index = parentItem != null ? parentItem.indexOf(item) : item.getParent().indexOf(item);
		CommandExecutor.executeEventCommand(item.getParent(), event);
	}

	public void waitUntilEmpty() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				// Waits until no root items remain; since every root is visible, the visible count
				// is zero exactly then.
				TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
				int visibleCount = items != null ? items.length : 0;

				if (visibleCount == 0) {
					return true;
				} else {
					return false;
				}
			}
		};		
		getResultOnUIThread(condition);
	}

	public void waitUntilNotEmpty() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				// Waits until at least one root item exists.
				TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
				int visibleCount = items != null ? items.length : 0;

				if (visibleCount != 0) {
					return true;
				} else {
					return false;
				}
			}
		};		
		getResultOnUIThread(condition);
	}

	protected void execOnUIThreadAndThrow(SafeRunnable r) throws ScriptingException {
		// Runs the runnable on the UI thread through ShellUtils; getDumpContent and
		// scrollVertically use this path instead of a waited condition.
		ShellUtils.execOnUIThreadAndThrow(r);
	}
	
	public String getFirstSelectedNodeText(final int col) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// An empty selection produces null, but the tree itself must contain rows before
				// the check succeeds.
				TreeItem[] items = getSWTTree().getSelection();
				if (items == null || items.length == 0) {
					result[0] = null;
				} else {
					result[0] = getTreeItemText(items[0], col);
				}
				return true;
			}
		};
		return (String) getResultOnUIThread(condition);
	}

	public boolean isNodeSelected(final String path) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// Produces the answer on the first check in which the tree has rows, without
				// waiting for the selection.
				boolean isSelected = internalIsNodeSelected(path);
				result[0] = new Boolean(isSelected);
				return true;
			}
		};		
		return (Boolean) getResultOnUIThread(condition);
	}

	// Searches the path without auto-expansion, so only nodes under already expanded items can be
	// found. It is true when any selected item is among the matches. An empty selection or an
	// empty tree is false.
	private boolean internalIsNodeSelected(String path) throws ScriptingException {
		TreeItem[] selection = getSWTTree().getSelection();
		if (selection == null || selection.length == 0) {
			return false;
		}
		TreeItem[] rootItems = getSWTTree().getItems();
		if (rootItems == null || rootItems.length == 0) {
			return false;
		}
		String preprocessedPath = PathUtils.preprocessPath(path);
		Collection<?> items = getTreeItems(preprocessedPath, rootItems, false, false, false);

		for (int i = 0; i < selection.length; i++) {
			if (items.contains(selection[i])) {
				return true;
			}
		}
		return false;
	}

	// Waits until some match of the path is selected.
	public void waitUntilNodeSelected(final String path) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				return internalIsNodeSelected(path);
			}
		};		
		getResultOnUIThread(condition);
	}

	public void waitUntilNodeSelected(final String[] paths) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// Satisfied as soon as any one of the paths has a selected match.
				for (String path : paths) {
					if (internalIsNodeSelected(path)) {
						return true;
					}
				}
				return false;
			}
		};		
		getResultOnUIThread(condition);
	}

	public void waitUntilNodeExpanded(final String path) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// Checks the expansion state of the first match of the path, found without
				// auto-expansion.
				return internalIsNodeExpanded(path);
			}
		};		
		getResultOnUIThread(condition);
	}

	// The wait continues while columns.length is less than col. Otherwise the header text of that
	// column is returned.
	@Override
	public String getColumnHeaderText(final int col) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeColumn[] columns = getSWTTree().getColumns();
				if (columns.length < col) {
					return false;
				} else {
					result[0] = getSWTTree().getColumn(col).getText();
					return true;
				}
			}
		};		
		return (String) getResultOnUIThread(condition);
	}

	// Finds the first match of the path with auto-expansion, then asks
	// internalIsCheckboxPropertyDescriptor whether its property descriptor is a checkbox kind. The
	// cell text is returned to the caller through value[0].
	@Override
	public boolean isCheckboxPropertyDescriptor(final String path, final int col, final String[] value)
			throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;

				TreeItem[] rootItems = getSWTTree().getItems();
				if (rootItems == null || rootItems.length == 0) {
					return false;
				}

				ArrayList<TreeItem> items = getTreeItems(PathUtils.preprocessPath(path), rootItems, true, true, false);
				if (items.size() == 0) {
					return false;
				}

				TreeItem item = items.get(0);
				result[0] = internalIsCheckboxPropertyDescriptor(item, col, value);
				return true;
			}
		};		
		return (Boolean) getResultOnUIThread(condition);
	}

	// Applies only to items whose data is an Eclipse PropertySheetEntry or an object whose class
	// has the exact name given in the string. The descriptor is obtained reflectively through a
	// getDescriptor method, and any reflection failure simply yields false. value[0] is written
	// only when a descriptor is found.
	private boolean internalIsCheckboxPropertyDescriptor(TreeItem item, int col, String[] value)
			throws ScriptingException {
		Object data = item.getData();
		if (data instanceof PropertySheetEntry
				|| (data != null && data.getClass().getName().equals("com.ti.ccstudio.ui.properties.viewer.eclipse.PropertySheetEntry"))) {

			Method method = null;
			try {
				// getDeclaredMethod finds only methods declared by the data object's own class,
				// not inherited ones. setAccessible then allows the call even when that method is
				// not public.
				method = data.getClass().getDeclaredMethod("getDescriptor");
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
			if (method != null) {
				method.setAccessible(true);
				if (method.getReturnType().equals(IPropertyDescriptor.class)) {
					IPropertyDescriptor desc = null;
					try {
						desc = (IPropertyDescriptor) method.invoke(data);
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
					if (desc != null) {
						// A descriptor counts as a checkbox when its class name contains
						// "CheckBox"; the comparison is case-sensitive.
						boolean isCheckBox = desc.getClass().getName().contains("CheckBox");
						value[0] = item.getText(col);
						return isCheckBox;
					}
				}
			}
		}
		return false;
	}

	// Opens an editor on a cell. The item is located with auto-expansion and scrolled into view
	// with its column. An event of the caller-chosen type is then sent at the cell, offset 20
	// pixels on GTK window systems and 1 elsewhere, and 5 pixels down. The item is looked up again
	// because the click can change the tree. For a checkbox property the result is null. Otherwise
	// it is the focus control found by findFocusControl.
	public IControl activateCellEditor(final String path, final int col, final int mouseClickType) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				TreeItem item = getTreeItem(path);
				if (item == null) {
					return false;
				}

				// click at a specified cell
				Rectangle bound = item.getBounds(col);
				getSWTTree().showItem(item);
				getSWTTree().showColumn( getSWTTree().getColumn(col) );
				
				Event e = new Event();
				e.type = mouseClickType;
				// Platform.getWS names the window system in use. Only GTK gets the larger offset.
				e.x = Platform.getWS().contains("gtk") ? bound.x + 20 : bound.x + 1;
				e.y = bound.y + 5;
				e.button = 1;
				e.widget = getSWTTree();
				CommandExecutor.executeEventCommand(getSWTTree(), e);
				
				item = getTreeItem(path);
				if (item == null) {
					return false;
				}
				String[] unused = new String[1];
				boolean isCheckBox = internalIsCheckboxPropertyDescriptor(item, col, unused);
				IControl control = null;
				if (!isCheckBox) {
					control = findFocusControl(getSWTTree());
				}
				result[0] = control;
				return true;
			}
		};
		return (IControl) getResultOnUIThread(condition);
	}

	// Returns the first match of the path, found with auto-expansion and findOnlyOne, or null when
	// the tree is empty or nothing matches.
	private TreeItem getTreeItem(String path) throws ScriptingException {
		TreeItem[] rootItems = getSWTTree().getItems();
		if (rootItems == null || rootItems.length == 0) {
			return null;
		}
		ArrayList<TreeItem> items = getTreeItems(PathUtils.preprocessPath(path), rootItems, true, true, false);
		if (items == null || items.size() == 0) { // the item is not found
			return null;
		}
		return items.get(0);
	}

	public boolean isNodeExpanded(final String path) throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				// The match is looked up here first so that internalIsNodeExpanded, which reads
				// items[0] directly, is only called when the path matches.
				TreeItem[] items = getTreeItems(path, false);
				if (items == null || items.length == 0) {
					return false;
				}
				boolean isExpanded = internalIsNodeExpanded(path);
				result[0] = new Boolean(isExpanded);
				return true;
			}
		};		
		return (Boolean) getResultOnUIThread(condition);
	}

	private boolean internalIsNodeExpanded(String path) throws ScriptingException {
		// Expects at least one match; callers in this class check the path or the tree state
		// before relying on it.
		TreeItem[] items = getTreeItems(path, false);
		return items[0].getExpanded();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.control.ITree#getRootNodesText()
	 */
	public String[] getRootNodesText() throws ScriptingException {
		UIScripting.log();
		activateParent();
		
		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				// Reads the column-0 text of each root. An empty tree yields an empty array at
				// once, because getItems returns an array rather than null.
				TreeItem[] items = getSWTTree().getItems();
				if (items == null)
					return false;
				String[] ret = new String[items.length]; 
				for (int i=0; i<items.length; i++) {
					ret[i] = items[i].getText();
				}
				result[0] = ret;
				return true;
			}
		};		
		return (String[]) getResultOnUIThread(condition);		
	}
	
	
	/* =======================================================================
	 * These methods are no-ops in the TreeHack class.
	 * =======================================================================*/
	
	@Override
	protected void waitUntilRefreshed() throws ScriptingException {
		// These overrides make the inherited waits return at once and isValid accept every item.
		return; // no-op
	}
	
	@Override
	protected void waitUntilValid(final int row) throws ScriptingException {
		return; // no-op
	}
	
	@Override
	protected void waitUntilValid(final String path) throws ScriptingException {
		return; // no-op
	}
	
	@Override
	protected boolean isValid(TreeItem item) {
		return true; // no-op
	}
			
	/*
	 * (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.control.ITree#waitUntilChildNodeHasText (java.lang.String, int, java.lang.String, int)
	 */
	public void waitUntilChildNodeHasText(final String parentNodePath, final int childIndex, final String text, final int col) throws ScriptingException {
		// Expands every match of the parent path and is satisfied when, for any of them, the child
		// at childIndex exists and its cell matches text. Parents with too few children are
		// skipped for that check.
		UIScripting.log("Tree.waitUntilChildNodeHasText(" + parentNodePath + ","	+ childIndex + "," + text + "," + col + "," + text);
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				TreeItem[] items = getTreeItems(parentNodePath, true);
				if (items.length == 0) {
					return false;
				}
				// expand before reading the item count
				expandTreeItems(items, true, false);

				for (TreeItem item : items) {
					if (item.getItemCount() > childIndex)
					{
						TreeItem child = item.getItem(childIndex);
						String actualText = child.getText(col);
						boolean matched = StringUtils.match(actualText, text);
						if (matched) {
							return true;
						}
					}
				}
				return false;
			}
		};		
		getResultOnUIThread(condition);
	}
	
	
	// Returns the index, among its siblings, of the first sibling whose text equals the first
	// match's text, compared case-sensitively. Example: siblings "x", "y", "z" with the path
	// matching "y" give 1. Duplicate texts give the earlier index. A path with no match ends the
	// wait with -1, so only an empty tree is waited on.
	public int getIndexOfLastSegment(final String path) throws ScriptingException {
		UIScripting.log();
		activateParent();

		IControlCondition condition = new IControlCondition() {
			public boolean check(Object[] result) throws ScriptingException {
				if (isEmpty())
					return false;
				result[0] = new Integer(-1);
				TreeItem[] items = getTreeItems(path, false);
				if ((items != null) && (items.length > 0)) {
					String itemText = items[0].getText();
					TreeItem parent = items[0].getParentItem();
					TreeItem[] all = new TreeItem[0];
					if (parent != null)
						all = parent.getItems();
					else
						all = getSWTTree().getItems();
					for (int i=0; i<all.length; i++) {
						if (all[i].getText().equals(itemText)) {
							result[0] = new Integer(i);
							return true;
						}
					}
				}
				return true;
			}
		};		
		return (Integer) getResultOnUIThread(condition);
	}

	// Adapts an IControlCondition to the waiter. Each check runs the condition on the UI thread
	// and stores the value the condition left in result[0]. apiResult is overwritten on every
	// check, so it holds what the last check produced.
	private class CondtionDelegate extends Waiter.ICondition {

		private Object apiResult;

		private IControlCondition treeCondition;

		private CondtionDelegate(IControlCondition treeCondition) {
			this.treeCondition = treeCondition;
			setResult( new Boolean(false) );
		}

		/**
		 * Display.syncExec blocks the calling thread until the runnable has run on the UI thread,
		 * so result and apiResult are set before this method returns.
		 */
		public boolean check() throws Exception {
			SafeRunnable r = new SafeRunnable() {

				protected void safeRun() throws Exception {
					Object[] retParam = new Object[1];
					result = treeCondition.check(retParam);
					apiResult = retParam[0];
				}
			};
			// result starts at false, so the check returns false unless the condition itself set
			// it.
			r.result = new Boolean(false);
			PlatformUI.getWorkbench().getDisplay().syncExec(r);
			return (Boolean) r.result;
		}
	}

	// Shared driver for every waited operation: the condition is wrapped, handed to
	// Waiter.waitUntilConditionOrTimeout, and whatever the last check stored in result[0] is
	// returned. Conditions that never write result[0] give null.
	private Object getResultOnUIThread(IControlCondition treeCondtion)
			throws ScriptingException {

		CondtionDelegate delegate = new CondtionDelegate(treeCondtion);
		Waiter.waitUntilConditionOrTimeout(delegate);
		return delegate.apiResult;
	}
	
	// True when the tree has no root items, because every root is always counted as visible.
	private boolean isEmpty() throws ScriptingException {
		TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
		if (items == null || items.length == 0) {
			return true;
		}
		return false;
	}
	

}
