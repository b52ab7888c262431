/*
 * Drives an SWT tree widget for scripts. Most public operations log, activate the parent shell and
 * pass an anonymous IControlCondition to getResultOnUIThread, which wraps it in a
 * CondtionDelegate, hands that to Waiter.waitUntilConditionOrTimeout and returns the delegate's
 * apiResult. Inside each check the code finds items in one of three ways: by visible row number,
 * by a path string that PathUtils preprocesses and the recursive getTreeItems matches level by
 * level, or from the current selection. It then acts on those items and reports whether the wanted
 * state was reached. Expand, collapse, select and check changes go through helpers that change the
 * widget and then dispatch a matching SWT event through CommandExecutor. Several protected methods
 * are empty hooks that subclasses can override.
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * Holds an org.eclipse.swt.widgets.Tree through the Composite superclass, and getSWTTree casts it
 * back. In each check, a false return means the tree is not yet in the wanted state, true ends the
 * wait, and result[0] carries the value that the public method casts and returns.
 */
public class Tree extends Composite implements ITree, CommonConstants {
	/**
	 * Shared instance returned by the recursive getTreeItems for empty input and bad paths.
	 * Because the same list is handed out every time, no caller may add to it; callers here only
	 * read it or copy it with addAll.
	 */
	private static final ArrayList<TreeItem> EMPTY_ITEM_LIST = new ArrayList<TreeItem>();
	
	/**
	 * 
	 * @param txControl the SWT atomic control which must implement
	 *        org.eclipse.swt.widgets.Tree, which will be used in
	 *        IControl's lower api implementation.
	 * @param tComposite the Activatable object used to activate this object's
	 *        shell which contains this control.
	 */
	public Tree(org.eclipse.swt.widgets.Tree txControl,
			IActivatable tComposite) {
		super(txControl, tComposite);
	}

	protected org.eclipse.swt.widgets.Tree getSWTTree() {
		return (org.eclipse.swt.widgets.Tree) getSWTComposite();
	}
	
	/**
	 * Selects the item at a visible row index, counted by getTreeItem as described there. With
	 * multi set, the item is added to the current selection instead of replacing it. The check
	 * stays false while the tree shows no items or the row lies past the last visible row. Once
	 * the selection call has run, it does not verify the result.
	 */
	public void selectNode(final int row, final boolean multi)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) throws ScriptingException {
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getItems();
				final TreeItem item = getTreeItem(row, items);
				if (item == null) return false;
				selectTreeItems(getSWTTree(), new TreeItem[]{item}, multi);
				return true;
			}
		});
	}

	/**
	 * Expands or collapses only the items that match nodePath, not their descendants. The path
	 * lookup auto-expands ancestors, so a node hidden under collapsed parents can still be reached
	 * over repeated checks.
	 */
	public void expandNode(final String nodePath, final boolean expanded)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// On the check that had to expand an ancestor, this may return fewer items or
				// none, because the matcher stops early. A false result here lets a later check
				// see the newly created children.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) return false;
				expandTreeItems(items, expanded, false);
				// Success means every matched item that has children is in the requested state.
				// Leaf items are skipped, so a path that matches only leaves succeeds at once.
				if (expanded) {
	                for (final TreeItem item : items) {
	                    if (item.getItemCount() > 0 && !item.getExpanded()) {
	                        return false;
	                    }
	                }
	                return true;
				}
				else {
	                for (final TreeItem item : items) {
	                    if (item.getItemCount() > 0 && item.getExpanded()) {
	                        return false;
	                    }
	                }
	                return true;
				}
			}
		});
	}

	/**
	 * Expands or collapses the whole tree recursively from the roots. The verification that
	 * follows looks only at root items; deeper levels are not checked.
	 */
	public void expandAll(final boolean expanded)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getItems();
				expandTreeItems(items, expanded, true);
	            if (expanded) {
	                for (final TreeItem item : items) {
	                    if (item.getItemCount() > 0 && !item.getExpanded()) {
	                        return false;
	                    }
	                }
	                return true;
	            } else {
	                for (final TreeItem item : items) {
	                    if (item.getItemCount() > 0 && item.getExpanded()) {
	                        return false;
	                    }
	                }
	                return true;
	            }
			}
		});
	}

	/**
	 * Row-based counterpart of the path version. It acts on a single item and uses the force
	 * helpers directly, so an item already in the wanted state triggers no event.
	 */
	public void expandNode(final int row, final boolean expanded)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getItems();
				final TreeItem item = getTreeItem(row, items);
				if (item == null) return false;
				if (expanded) {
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
		});
	}

	/**
	 * Shows the tree down to the given depth, with roots counted as level 1. It first collapses
	 * everything recursively and waits until no root with children is still expanded. It then
	 * expands level by level. For level 3: pass 1 expands the roots and gathers their children,
	 * and pass 2 expands those children and gathers the grandchildren, so three levels are
	 * visible. A level of 1 or less leaves everything collapsed.
	 */
	public void expandToLevel(final int level)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			     public boolean check(final Object[] result)
			         throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				expandTreeItems(getSWTTree().getItems(), false, true);
				for (final TreeItem item : getSWTTree().getItems()) {
				    if (item.getItemCount() > 0 && item.getExpanded()) {
				        return false;
				    }
				}
				Set<TreeItem> levelItems = new LinkedHashSet<TreeItem>(Arrays.asList(getSWTTree().getItems()));
				for (int curLevel = 1; curLevel < level; curLevel++) {
				    final Set<TreeItem> nextLevelItems = new LinkedHashSet<TreeItem>();
				    for (final Iterator<TreeItem> iterator = levelItems.iterator(); iterator.hasNext();) {
                        final TreeItem item = iterator.next();
                        // Lets an overriding subclass bring the item up to date before its child
                        // count is read. In this class the hook does nothing.
                        forceModelUpdate(item);
                        if (item.getItemCount() > 0) {
                            forceExpandTreeItem(item);
                            // LinkedHashSet keeps tree order and removes duplicates, so each item
                            // of the next level is expanded at most once per pass.
                            nextLevelItems.addAll(Arrays.asList(item.getItems()));
                        }
                    }
				    levelItems = nextLevelItems;
				}
				return true;
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.control.ITree#waitUntilNodeHasText(int, int, java.lang.String)
	 */
	public void waitUntilNodeHasText(final int row, final int col, final String text)
	throws ScriptingException {
		// Waits until the cell at a visible row and column matches text according to
		// StringUtils.match. An empty tree or a missing row keeps waiting.
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getItems();
				final TreeItem item = getTreeItem(row, items);
				if (item == null) return false;
				if (col > getSWTTree().getColumnCount()) return false;
				final String actualText = item.getText(col);
	            return StringUtils.match(actualText, text);
			}
		});
	}

    /**
     * Path-based variant. It tests only the first item matched, after auto-expanding ancestors.
     * The actual text is stored in result[0], but this method discards it.
     */
    public void waitUntilNodeHasText(final String nodePath, final int col, final String text)
    throws ScriptingException {
        UIScripting.log("Tree.waitUntilNodeHasText("+nodePath+","+col+","+text);
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result)
            throws ScriptingException {
                if (isEmpty()) return false;
                // Empty path is not allowed.
                final TreeItem[] items = getTreeItems(nodePath, true);
                // This overload of getTreeItems never returns null, so checking the length is
                // enough.
                if (items.length == 0) return false;
                if (col > getSWTTree().getColumnCount()) return false;
                final String actualText = items[0].getText(col);
                result[0] = actualText;
                return StringUtils.match(actualText, text);
            }
        });
    }

    /**
     * Tries the paths in order and stops at the first whose first matched item has matching text.
     * texts[i] pairs with nodePaths[i], so texts must be at least as long as nodePaths. It returns
     * the matched text; for column 0 the text is prefixed with each ancestor's text, one per line.
     */
    public String waitUntilNodeHasText(final String[] nodePaths, final int col, final String[] texts)
    throws ScriptingException {
        UIScripting.log("Tree.waitUntilNodeHasText("+nodePaths+","+col+","+texts);
        activateParent();
        return (String)getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result)
            throws ScriptingException {
                if (isEmpty()) return false;
                // Empty path is not allowed.
                for (int i = 0; i < nodePaths.length; i++) {
                    final TreeItem[] items = getTreeItems(nodePaths[i], true, true, false);
                    if (items.length == 0) continue;
                    if (col > getSWTTree().getColumnCount()) continue;
                    String actualText = items[0].getText(col);
                    final boolean isMatch = StringUtils.match(actualText, texts[i]);
                    if (isMatch) {
                        // For column 0 the text is built up from the ancestors. Example: item "c"
                        // under "b" under root "a" gives "a\nb\nc". For other columns only the
                        // cell text is returned.
                        if (col == 0) {
                            TreeItem parent = items[0].getParentItem();
                            while (parent != null) {
                                actualText = parent.getText() + "\n" + actualText;
                                parent = parent.getParentItem();
                            }
                        }
                        result[0] = actualText;
                        return true;
                    }
                }
                return false;
            }
        });
    }

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.control.ITree#waitUntilSelectedNodeHasText(int, java.lang.String)
	 */
	public void waitUntilSelectedNodeHasText(final int col, final String text)
	throws ScriptingException {
		// Compares only the first selected item's text, read after the forceModelUpdate hook, with
		// the expected text.
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getSelection();
				if (items == null || items.length == 0) return false;
				final String actualText = getTreeItemText(items[0], col);
                return StringUtils.match(actualText, text);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.control.ITree#waitUntilAllSelectedNodesHaveText(java.lang.String, int)
	 */
	public void waitUntilAllSelectedNodesHaveText(final String text, final int col)
	throws ScriptingException {
		// Every selected item must match. Note that the array form of getTreeItemText builds a
		// whole row rather than one cell. For col 1 and an item one level deep, the compared
		// string is a tab, then column 0's text, then column 1's text, with no separator between
		// them.
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getSelection();
				if (items == null || items.length == 0) return false;
                final String[] selectedNodesText = getTreeItemText(items, col);
                for (int i = 0; i < selectedNodesText.length; i++) {
                    if (!StringUtils.match(selectedNodesText[i], text)) {
                        return false;
                    }
                }
                return true;
			}
		});
	}

	/**
	 * No emptiness check here, so waiting for a count of 0 on an empty tree succeeds at once.
	 */
	public void waitUntilRootNodeCountEquals(final int count)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				final TreeItem[] items = getSWTTree().getItems();
				final int actualCount = ((items != null) ? items.length : 0);
				if (actualCount == count) return true;
				return false;
			}
		});
	}

	/**
	 * Counts every item matching the path, with ancestors auto-expanded. The array is never null,
	 * so the null branch yields the length directly.
	 */
	public void waitUntilNodeCountEquals(final String nodePath, final int count)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				final TreeItem[] items = getTreeItems(nodePath, true, true, false);
				final int actualCount = ((items != null) ? items.length : 0);
				if (actualCount == count) return true;
				return false;
			}
		});
	}

    /**
     * Selects every item matching the path. Without multi it waits until the selection holds
     * exactly the matched items, checking length first and then membership of each matched item.
     */
    public void selectNode(final String nodePath, final boolean multi) throws ScriptingException {
        UIScripting.log();
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result) throws ScriptingException {
                if (isEmpty()) return false;
                final TreeItem[] items = getTreeItems(nodePath, true, true, false);
                if (items == null || items.length == 0) return false;
                selectTreeItems(getSWTTree(), items, multi);
                final TreeItem[] selection = getSWTTree().getSelection();
                if (multi) {
                    if (selection.length < items.length) return true;
                }
                else {
                    if (!(selection.length == items.length)) return false;
                }
                final List selectionAsList = Arrays.asList(selection);
                for (final TreeItem selectedItem : items) {
                    if (!selectionAsList.contains(selectedItem)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Like the two-argument path version, but firstMatchOnly narrows the matches to the first one
     * in tree order before selecting. The check requires the selection to have as many items as
     * were selected and each of them to be among the matches.
     */
    public void selectNode(final String nodePath, final boolean multi, final boolean firstMatchOnly)
    throws ScriptingException {
        UIScripting.log();
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result) throws ScriptingException {
                // return immediately.
                if (isEmpty()) return false;
                TreeItem[] items = getTreeItems(nodePath, true, true, false);
                // Keep waiting until the path matches at least one node.
                if (items == null || items.length == 0) return false;
                if (firstMatchOnly && (items != null && items.length > 0)) {
                    items = new TreeItem[]{items[0]};
                }
                selectTreeItems(getSWTTree(), items, multi);
                final TreeItem[] selection = getSWTTree().getSelection();
                if (!(selection.length == items.length)) return false;
                final List list = Arrays.asList(items);
                for (final TreeItem selectedItem : selection) {
					if (!list.contains(selectedItem)) {
                        return false;
                    }
				}
                return true;
			}
		});
	}

	/**
	 * Matches nodes by text at any depth, not by a full path, using the any-level mode of the
	 * recursive matcher. It does not verify the resulting selection.
	 */
	public void selectNodeByName(final String name, final boolean multi, final boolean firstMatchOnly)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				TreeItem[] items = getTreeItemsWithName(name, true);
				if (items == null || items.length == 0) return false;
				if (firstMatchOnly) {
					items = new TreeItem[]{ items[0] };
				}
				selectTreeItems(getSWTTree(), items, multi);
				return true;
			}
		});
	}

	public void selectAllRootNodes()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// A single regular-expression segment that matches any item text. The matches
				// replace the current selection (multi is false).
				final String pattern = "<regexp>.*";
				final TreeItem[] items = getTreeItems(pattern, true, true, false);
				if (items == null || items.length == 0) return false;
				selectTreeItems(getSWTTree(), items, false);
				final TreeItem[] selection = getSWTTree().getSelection();
				if (selection.length == 0) return false;
		        return true;
			}
		});
	}
	
	/**
	 * Returns at once with the root count, even for an empty tree.
	 */
	public int getRootNodesCount()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((Integer) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				final TreeItem[] items = getSWTTree().getItems();
				if (items != null) {
				    result[0] = new Integer(items.length);
				}
				else {
				    result[0] = new Integer(0);
				}
				return true;
			}
		})).intValue();
	}
	/**
	 * Counts the roots plus every descendant reached through expanded items only. This is the
	 * number of rows the tree can show, not the total number of items.
	 */
	public int getVisibleNodesCount()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((Integer) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				final TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
				final int itemCount = (items != null) ? items.length : 0;
				result[0] = new Integer(itemCount);
				return true;
			}
		})).intValue();
	}
	/**
	 * Each string is the row text built by the array form of getTreeItemText: one tab per
	 * ancestor, then columns 0 through getColumnCount() joined with no separator.
	 */
	public String[] getSelectedNodesText()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return (String[])getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getSelection();
				result[0] = getTreeItemText(items, getSWTTree().getColumnCount());
				return true;
			}
		});
	}
	/**
	 * Returns one slash-separated path per selected item, built by getTreeItemPath.
	 */
	public String[] getSelectedNodesPath()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return (String[])getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getSelection();
				result[0] = getTreeItemPath(items);
				return true;
			}
		});
	}
	/**
	 * Builds each path from column 0 text, walking from the item up to its root and prepending
	 * each segment. A "/" inside a node's own text becomes "<fs>" so that it cannot be read as a
	 * separator. Example: item "x/y" under root "a" gives "a/x<fs>y".
	 */
	private String[] getTreeItemPath(TreeItem[] items) throws ScriptingException {
	    String[] textRows = new String[items.length];
	    for (int i = 0; i < items.length; i++) {
	        TreeItem parent = items[i];
	        textRows[i] = "";
	        while (parent != null) {
	            String currentNode = getTreeItemText(parent, 0);
	            currentNode = currentNode.replace("/", "<fs>");
	            textRows[i] = currentNode + textRows[i];
	            parent = parent.getParentItem();
	            if (parent != null) {
	                textRows[i] = "/" + textRows[i];
                }
	        }
	    }
	    return textRows;
    }

    /**
     * Same row format as the no-argument version, except that col replaces the column count. For
     * col 0 each string is just the indentation plus column 0.
     */
    public String[] getSelectedNodesText(final int col)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return (String[])getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getSelection();
				result[0] = getTreeItemText(items, col);
				return true;
			}
		});
	}

	/**
	 * Returns at once with however many items match at this moment, with ancestors auto-expanded.
	 */
	public int getNodesCount(final String nodePath)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((Integer) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				final TreeItem[] items = getTreeItems(nodePath, true, true, false);
				final int actualCounnt = ((items != null) ? items.length : 0);
				result[0] = new Integer(actualCounnt);
				return true;
			}
		})).intValue();
	}

	/**
	 * Edits the cell of the item at a visible row through setTreeItemText, which first makes that
	 * item the only selection.
	 */
	public void setNodeText(final int row, final int col, final String text)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] rootItems = getSWTTree().getItems();
				final TreeItem item = getTreeItem(row, rootItems);
				if (item == null) return false;
				setTreeItemText(item, col, text);
				return true;
			}
		});
	}

	/**
	 * Writes the text into the same column of every item that matches the path.
	 */
	public void setNodeText(final String nodePath, final int col, final String text)
	throws ScriptingException {
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// Empty path is not allowed.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) return false;
				for (final TreeItem item : items) {
					setTreeItemText(item, col, text);
				}
				return true;
			}
		});
	}

    /**
     * With firstMatchOnly only the first match in tree order is edited; otherwise every match is
     * edited, as in the three-argument version.
     */
    public void setNodeText(final String nodePath, final int col, final String text,
            final boolean firstMatchOnly) throws ScriptingException {
        UIScripting.log();
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result) throws ScriptingException {
                // return immediately.
                if (isEmpty()) return false;
                // Empty path is not allowed.
                final TreeItem[] items = getTreeItems(nodePath, true);
                if (items == null || items.length == 0) return false;
                if (!firstMatchOnly) {
                    for (final TreeItem item : items) {
                        setTreeItemText(item, col, text);
                    }
                }
                else {
                    setTreeItemText(items[0], col, text);
                }
                return true;
            }
        });
    }

	/**
	 * Scrolls the item at the given visible row into view with Tree.showItem.
	 */
	public void revealNode(final int row)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getItems();
				if (items == null || items.length == 0) return false;
				final TreeItem item = getTreeItem(row, items);
				if (item == null) return false;

				getSWTTree().showItem(item);
				return true;
			}
		});
	}

	/**
	 * Calls showItem for each match in turn, so when there are several matches the last one
	 * decides the final scroll position.
	 */
	public void revealNode(final String nodePath)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// Empty path is not allowed.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) return false;

				for (final TreeItem item : items) {
					getSWTTree().showItem(item);
				}
				return true;
			}
		});
	}

	/**
	 * Hook called before an item's text or children are read: by the path matcher, the text
	 * helpers and expandToLevel. Here it does nothing.
	 */
	protected void forceModelUpdate(final TreeItem item) throws ScriptingException {
	}

	/**
	 * Reports the check state of the first matched item only. It waits until the path matches
	 * something.
	 */
	public boolean isChecked(final String nodePath)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((Boolean) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// Empty path is not allowed.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) return false;
				result[0] = new Boolean(items[0].getChecked());
				return true;
			}
		})).booleanValue();
	}

	/**
	 * Sets the check state of every match. SWT does not send events for programmatic setChecked,
	 * so a Selection event with detail CHECK, the item and the item's data is dispatched so
	 * listeners react as they would to a click. It does not wait for the state to settle.
	 */
	public void setChecked(final String nodePath, final boolean checked)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// Empty path is not allowed.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) return false;
				for (final TreeItem item : items) {
					item.setChecked(checked);
					final Event event = new Event();
					event.type = SWT.Selection;
					event.item = item;
					event.detail = SWT.CHECK;
					event.data = item.getData();
					CommandExecutor.executeEventCommand(getSWTTree(), event);
				}
				return true;
			}
		});
	}

	/**
	 * Compares only the first match's check state with the expected one.
	 */
	public void waitUntilChecked(final String nodePath, final boolean checked)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				// Empty path is not allowed.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items == null || items.length == 0) return false;
				final boolean isChecked = new Boolean(items[0].getChecked()).booleanValue();
				if (isChecked == checked) return true;
				return false;
			}
		});
	}

    /**
     * Answers at once without activating the parent and without auto-expanding. Because the
     * matcher does not descend into collapsed items, a node counts as existing only when all its
     * ancestors are already expanded.
     */
    public boolean isNodeExist(final String nodePath)
    throws ScriptingException {
        UIScripting.log();
        return ((Boolean) getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result)
            throws ScriptingException {
                final TreeItem[] items = getTreeItems(nodePath, false, true, false);
                result[0] = new Boolean(items.length != 0);
                return true;
            }
        })).booleanValue();
    }

	/**
	 * Same answer as isNodeExist, but the caller chooses whether collapsed ancestors may be
	 * expanded. With autoExpand, a call that has to expand an ancestor can report false before the
	 * children are matched.
	 */
	public boolean doesNodeExist(final String nodePath, final boolean autoExpand)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((Boolean) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				final TreeItem[] items = getTreeItems(nodePath, autoExpand, true, false);
				result[0] = new Boolean(items.length != 0);
				return true;
			}
		})).booleanValue();
	}

	/**
	 * Moves the topmost visible row down by numOfLine visible rows (positive) or up (negative),
	 * stopping early at either end of the tree. Zero leaves the top item unchanged. It runs once
	 * through a SafeRunnable instead of the waiting condition loop, so nothing is retried.
	 */
	public void scrollVertically(final int numOfLine)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		final SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception 
			{
				TreeItem topItem = getSWTTree().getTopItem();
				if (numOfLine > 0) {
					for (int i = 0; i < numOfLine; i++) {
						// getNextTreeItem with includeChildren true steps into the children of
						// expanded items, so each step moves one visible row.
						final TreeItem tempTopItem = getNextTreeItem(topItem, true);
						if (tempTopItem == null) break;
						topItem = tempTopItem;
					}
				}
				else {
					for (int i = 0; i < Math.abs(numOfLine); i++) {
						final TreeItem tempTopItem = getPreviousTreeItem(topItem);
						if (tempTopItem == null) break;
						topItem = tempTopItem;
					}
				}
				// A null top item (nothing to show) skips setTopItem.
				if (topItem != null) getSWTTree().setTopItem(topItem);
			}
		};
		execOnUIThreadAndThrow(r);
	}

	public void scrollHorizontally(final int numOfLine)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		// Activates the parent and then reports failure through UIScripting.throwException with a
		// not-implemented message.
		UIScripting.throwException("The calling method is not yet implemented.");
	}

	/**
	 * Waits first for the tree to show any row, then until the cell at that visible row and column
	 * has non-empty text. A cell that stays empty keeps this waiting.
	 */
	public String getNodeText(final int row, final int col)
	throws ScriptingException {
	    waitUntilNotEmpty();
		activateParent();
		return (String) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getItems();
				final TreeItem item = getTreeItem(row, items);
				if (item == null) return false;
				if (col > getSWTTree().getColumnCount()) return false;
                final String text = item.getText(col);
                if (text == null || text.length() == 0) {
                	return false;
                }
                result[0] = text;
                return true;
			}
		});
	}

	/**
	 * Waits for a match, with ancestors auto-expanded, and returns its cell text. It returns null
	 * when col is past the column count, because result[0] is then never set.
	 */
	public String getFirstNodeText(final String nodePath, final int col)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((String) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				final TreeItem[] items = getTreeItems(nodePath, true);
				if (items.length == 0) return false;
				if (col <= getSWTTree().getColumnCount()) {
				    result[0] = items[0].getText(col);
				}
				return true;
			}
		}));
	}

	/**
	 * Finds the row shown just above the item. For the first child that is its parent, and for the
	 * first root it is null. Otherwise it is the deepest visible last descendant of the previous
	 * sibling. Example: root A expanded with A1 and A2, then root B; the row above B is A2. It
	 * returns null if the item is not found among its siblings.
	 */
	private TreeItem getPreviousTreeItem(final TreeItem item) {
		final TreeItem parent = item.getParentItem();
		final TreeItem[] siblings;
		if (parent == null) {
			siblings = getSWTTree().getItems();
		}
		else {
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

	/**
	 * Follows the last child down for as long as the current item is expanded and has children.
	 */
	private TreeItem rightMostVisibleDescendent(final TreeItem item) {
		final TreeItem[] children = item.getItems();
		if (children == null || children.length <= 0 || !item.getExpanded()) {
			return item;
		}
		return rightMostVisibleDescendent(children[children.length - 1]);
	}

	/**
	 * Finds the row shown just below the item. includeChildren is true only on the first call, so
	 * an expanded item leads to its first child. The recursive calls pass false so that, on
	 * climbing to the parent, the search moves to the parent's next sibling instead of back into
	 * its children. Example: root A expanded with A1 and A2, then root B; the next row after A2 is
	 * B, and after the last root it is null.
	 */
	private TreeItem getNextTreeItem(final TreeItem item, final boolean includeChildren) {
		if (item == null) {
			return null;
		}

		if (includeChildren && item.getExpanded()) {
			final TreeItem[] children = item.getItems();
			if (children != null && children.length > 0) {
				return children[0];
			}
		}

		final TreeItem parent = item.getParentItem();
		final TreeItem[] siblings;
		if (parent == null) {
			siblings = getSWTTree().getItems();
		}
		else {
			siblings = parent.getItems();
		}
		if (siblings == null) {
			return getNextTreeItem(parent, false);
		}
		// With at most one sibling there is no next sibling at this level, so the search goes
		// straight up to the parent.
		if (siblings.length <= 1) {
			return getNextTreeItem(parent, false);
		}
		for (int i = 0; i < siblings.length; i++) {
			if (siblings[i] == item) {
				if (i < siblings.length - 1) {
					return siblings[i + 1];
				}
			}
		}
		return getNextTreeItem(parent, false);
	}

	/**
	 * Produces one line per visible row, in the same tab-indented, column-joined format as
	 * getSelectedNodesText. The SafeRunnable's result field carries the text out.
	 */
	protected String getDumpContent()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		final SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception
			{
			    final StringBuffer content = new StringBuffer();
				final TreeItem[] treeItems = getVisibleChildTreeItems(getSWTTree().getItems());
				final String[] textRows = getTreeItemText(treeItems, getSWTTree().getColumnCount());
                for (int i = 0; i < textRows.length; i++) {
                    content.append(textRows[i] + '\n');
                }
                result = content.toString();
            }
		};
		execOnUIThreadAndThrow(r);
		return (String) r.result;
	}
	
	/**
	 * Row counter shared across the recursion in internalGetTreeItem. An int parameter could not
	 * carry the advanced count back up to the caller.
	 */
	static class MutableInteger {
	    int x;
        MutableInteger(final int x) {
            this.x = x;
        }
        void inc() {
            x++;
        }
        int getInt() {
            return this.x;
        }
	}
	
	/**
	 * The result array can be empty but never be null.
     */
	private TreeItem[] getTreeItems(final String path, final boolean autoExpand)
	throws ScriptingException {
	    // Matches the full path level by level, from the roots down.
	    return getTreeItems(path, autoExpand, false, false);
	}
	/**
	 * Matches the given text at any depth, using the any-level mode of the recursive matcher.
	 */
	private TreeItem[] getTreeItemsWithName(final String name, final boolean autoExpand)
	throws ScriptingException {
	    return getTreeItems(name, autoExpand, false, true);
	}
	private TreeItem[] getTreeItems(final String path, final boolean autoExpand,
	        final boolean instantaneous, final boolean matchLastNodeOnly)
	throws ScriptingException {
        // A missing or disposed widget gives an empty result instead of an SWT error.
        if (getSWTTree() == null || getSWTTree().isDisposed()) {
            return new TreeItem[0];
        }
        final ArrayList<TreeItem> items = getTreeItems(
            PathUtils.preprocessPath(path), getSWTTree().getItems(), false, autoExpand, matchLastNodeOnly);
		return items.toArray(new TreeItem[items.size()]);
	}

	/**
	 * The result array can be empty but never be null.
	 * The input items may be zero length, which returns a zero-length
	 * result array, not null.
	 *
	 * @throws ScriptingException
	 */
	protected ArrayList<TreeItem> getTreeItems(final String path, final TreeItem[] items,
	        final boolean findOnlyOne, final boolean autoExpand, final boolean matchNdoeTextAtAnyLevel)
	throws ScriptingException {
		// Matches the first path segment against items and recurses into the children of matching
		// items with the rest of the path. Segments may carry the "<opt>" and "<regexp>" flags.
		// findOnlyOne returns the first complete match found. autoExpand lets collapsed matching
		// items be expanded, and matchNdoeTextAtAnyLevel switches to matching the segment at every
		// depth.
		if (items == null || items.length == 0) return EMPTY_ITEM_LIST;
		if (path == null || path.length() == 0) return EMPTY_ITEM_LIST;

		String childrenPath = null;
        String nodePath = null;

		// The segment before the first separator marker is matched at this level; the rest goes to
		// the children. Example: "a#@separator#@b#@separator#@c" gives nodePath "a" and
		// childrenPath "b#@separator#@c". A marker at the very end leaves an empty remainder and
		// is rejected.
		final int separatorIndex = path.indexOf("#@separator#@");
		if (separatorIndex == -1) {
          childrenPath = null;
          nodePath = path;
		}
		else {
			final int separatorLength = "#@separator#@".length();
			final int childrenStartIndex = separatorIndex + separatorLength;
			nodePath = path.substring(0, separatorIndex);
			childrenPath = path.substring(childrenStartIndex);

			// bad path
			if (childrenPath.length() == 0) return EMPTY_ITEM_LIST;
		}
		// optional node? swallow the <opt> flag and continue to the next level...
		final boolean isOptional = nodePath.startsWith("<opt>");
		// The flags are stripped in this order, so "<opt>" must come before "<regexp>". In
		// "<regexp><opt>x" the "<opt>" would stay inside the pattern.
		if (isOptional) nodePath = nodePath.substring("<opt>".length());
		final boolean regExpr = nodePath.startsWith("<regexp>");
		if (regExpr) nodePath = nodePath.substring("<regexp>".length());
		// bad path
		if (nodePath.length() == 0) return EMPTY_ITEM_LIST;

		// Start finding matching...
		final ArrayList<TreeItem> found = new ArrayList<TreeItem>();
		for (int i = 0; i < items.length; i++) {
		    try
			{
		        // Runs the update hook before the item's text and children are read.
		        forceModelUpdate(items[i]);
				final String itemName = items[i].getText();
				boolean matched = false;
				// When matching at any level, every node with children is descended into
				// with the same node pattern.
				if (matchNdoeTextAtAnyLevel) {
				    // In this mode childrenPath is reset for each item. Every item with children
				    // counts as matched and is searched again with the same segment, while a leaf
				    // gets null. Example with name "x": a branch named "y" is descended into, a
				    // leaf "x" is added, and a leaf "y" is skipped.
				    if (items[i].getItemCount() > 0) {
				        matched = true;
				        childrenPath = regExpr ? "<regexp>" + nodePath : nodePath;
                    }
				    else {
				        childrenPath = null;
				    }
				}
				
				// Take care of the REG_EXPR and normal strings.
				// All conditions in this if-else-if will have to have the following code.
				if (regExpr && itemName.matches(nodePath)) {
					// In any-level mode an item is collected as soon as its own text matches,
					// whether or not it has children.
					if (matchNdoeTextAtAnyLevel) found.add(items[i]);
					matched = true;
				}
				else if (!regExpr && itemName.equalsIgnoreCase(nodePath)) {
					if (matchNdoeTextAtAnyLevel) found.add(items[i]);
					matched = true;
				}

                if (matched) {
                    // if there are no more levels to match, then we're done.
                    if (childrenPath == null) {
                        // In any-level mode the item was already added when its text matched, so
                        // it is not added a second time here.
                        if (!matchNdoeTextAtAnyLevel) {
                            found.add(items[i]);
                        }
                        if (findOnlyOne) return found;
                        continue;
                    }

                    // A collapsed item is descended into only when autoExpand allows expanding it;
                    // otherwise its children are not searched.
                    final boolean expanded = items[i].getExpanded();
                    
                    // if this item is collapsed and we can't expand
                    // it, the chances are its children still need
                    // to match. Therefore we can't say it's a match.
                    if (autoExpand || expanded) {

                        // Force only if necessary.
                        if (autoExpand && !expanded) {
                            // Expands only this one item, not its subtree. The list returned holds
                            // just the matches found before this item, so callers treat the
                            // shortfall as not ready and retry.
                            final boolean expandedAny = expandTreeItems(new TreeItem[]{items[i]}, true, false);
                            // Stop as soon as something got expanded; the children are
                            // matched on a later check.
                            if (expandedAny) return found; 
                        }

                        // Matches the remaining path against this item's children, with the same
                        // flags passed down.
                        final ArrayList<TreeItem> foundChildren = getTreeItems(
                        		childrenPath, items[i].getItems(), findOnlyOne, autoExpand, matchNdoeTextAtAnyLevel);

                        // if we're finding only one, we can short-circuit this
                        // loop if we've found something in our descendents.
                        if (foundChildren.size() > 0 && findOnlyOne) {
                            return foundChildren;
                        }

                        found.addAll(foundChildren);
                    } // else keep checking
                }
				// else (item is not a match)...
                //   If this is an optional node and none of the children matched,
                //   then it's okay - just pretend this level doesn't exist and
                //   try to match with the current path elements at the next level...
                else if (isOptional) {

                    // Skipping an optional level means matching the remaining path against these
                    // same items. Example: for "<opt>grp#@separator#@leaf", a root not named "grp"
                    // lets "leaf" be tried against the roots themselves. If the optional segment
                    // is the last one, childrenPath is null and this returns the empty list.
                    final ArrayList<TreeItem> foundChildren = getTreeItems(
                    		childrenPath, items, findOnlyOne, autoExpand, matchNdoeTextAtAnyLevel);

                    if (!foundChildren.isEmpty()) {
                        return foundChildren;
                        // per above, we've found something in this level
                        // or its descendents.  Return immediately.
                    }
                    // else keep checking
                }
                else {
                    // not a hit: keep going
                    continue;
                }
			}
			catch (final SWTException swt) 
			{
				/*
				 *  widget disposed, this tree item doesn't exist
				 *  any more so we can't return a result.
				 */
				if (swt.code == SWT.ERROR_WIDGET_DISPOSED) { continue; }
				else { throw swt; }
			}
			catch (ScriptingException e) 
			{
                // A disposed-widget error wrapped in a ScriptingException, for example from a
                // dispatched expand event or a hook, is skipped in the same way.
                if (e.getCause() instanceof SWTException) {
                    final SWTException ex = (SWTException)e.getCause();
                    if (ex.code == SWT.ERROR_WIDGET_DISPOSED) { continue; }
                }
                throw e;
			}
		}

		return found;
	}

	/**
	 * Rows are numbered depth-first over visible items, starting at 0 and entering only expanded
	 * items. Example: root A expanded with A1 and A2, then root B, gives A=0, A1=1, A2=2, B=3. A
	 * negative or too large row returns null.
	 */
	protected static TreeItem getTreeItem(final int row, final TreeItem[] items) {
	    return internalGetTreeItem(row, items, new MutableInteger(0));
	}
	private static TreeItem internalGetTreeItem(final int row, final TreeItem[] items, final MutableInteger curRow) {
		if (items == null) return null;
		for (int i = 0; i < items.length; i++) {
			// The counter is compared before it is advanced, so the first item visited is row 0.
			if (curRow.getInt() == row) return items[i];
			curRow.inc();
			TreeItem item = null;
			// only the children of expanded items are counted as rows
			if (items[i].getExpanded()) {
			    item = internalGetTreeItem(row, items[i].getItems(), curRow);
			}
			if (item != null) return item;
		}
		return null;
	}

	/**
	 * Only the expand branch reports whether anything changed; collapsing, and null input, always
	 * return false.
	 */
	private boolean expandTreeItems(final TreeItem[] items, final boolean expand, final boolean recursive)
	throws ScriptingException {
		if (items != null) {
			if (expand) {
                return internalExpand(items, recursive);
			}
			else {
			    internalCollapse(items, recursive);
			    return false;
			}
		}
		return false;
	}
	/** 
	 * 
	 * @return true if something has been expanded.
	 */
	private static boolean internalExpand(final TreeItem[] items, final boolean recursive) throws ScriptingException {
	    // Expands each item that has children and is collapsed. With recursive set it descends
	    // into every item's children, expanded now or not. expandedAny reflects only this level's
	    // items; expansions at deeper levels are not reported.
	    boolean expandedAny = false;
		for (int i = 0; i < items.length; i++) {
			if (items[i].getItemCount() > 0 && !items[i].getExpanded()) {
			    expandedAny = true;
				forceExpandTreeItem(items[i]);
			}
			if (recursive) {
			    internalExpand(items[i].getItems(), recursive);
			}
		}
		return expandedAny;
	}

	/**
	 * Collapses children before their parent, bottom-up, and descends only into items that are
	 * expanded and have children.
	 */
	private static void internalCollapse(final TreeItem[] items, final boolean recursive) throws ScriptingException {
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
	 * Builds each row as one tab per ancestor, then column 0, then columns 1 through colCount,
	 * with no separator. Example: colCount 2 for a root reads columns 0, 1 and 2.
	 */
	private String[] getTreeItemText(final TreeItem[] items, final int colCount) throws ScriptingException{
		final String[] textRows = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			final StringBuffer rowText = new StringBuffer();
			TreeItem parent = items[i].getParentItem();
			while (parent != null) {
				rowText.append('\t');
				parent = parent.getParentItem();
			}
			rowText.append(getTreeItemText(items[i], 0));
			for (int j = 0; j < colCount; j++) {
				rowText.append(getTreeItemText(items[i], j + 1));
			}
			textRows[i] = rowText.toString();
		}
		return textRows;
	}

	/**
	 * Runs the update hook so the text is read after any subclass refresh.
	 */
	private String getTreeItemText(final TreeItem item, final int col) throws ScriptingException {
	    forceModelUpdate(item);
	    return item.getText(col);
	}

	/**
	 * Makes the item the only selection first, then passes its cell bounds, the tree, the column
	 * and the text to ViewerEditorHelper.setText.
	 */
	private static void setTreeItemText(final TreeItem item, final int col, final String text) throws ScriptingException 
	{
		final org.eclipse.swt.widgets.Tree tree = item.getParent();
		selectTreeItems(tree, new TreeItem[]{item}, false);
		final Rectangle r = item.getBounds(col);
		ViewerEditorHelper.setText(item, r, tree, col, text);
	}
	
	/**
	 * With multi, adds the new items after the current selection, keeps its order and leaves out
	 * duplicates. Without multi, the given items replace the selection.
	 */
	private static void selectTreeItems(final org.eclipse.swt.widgets.Tree tree, final TreeItem[] items,
			final boolean multi) throws ScriptingException {
		if (multi) {
			final ArrayList<TreeItem> all = new ArrayList<TreeItem>(Arrays.asList(tree.getSelection()));
			for (final TreeItem item : items) {
				if (!all.contains(item)) {
					all.add(item);
				}
			}
			final TreeItem[] all1 = all.toArray(new TreeItem[0]);
			forceSelectTreeItems(tree, all1);
		}
		else {
			forceSelectTreeItems(tree, items);
		}
	}

	/**
	 * Lists the roots and every descendant reached through expanded items, in the same depth-first
	 * order that row numbers use.
	 */
	private static TreeItem[] getVisibleChildTreeItems(final TreeItem[] treeItems) {
		return internalGetVisibleChildTreeItems(treeItems).toArray(new TreeItem[0]);
	}

	private static List<TreeItem> internalGetVisibleChildTreeItems(final TreeItem[] treeItems) {
		final List<TreeItem> list = new ArrayList<TreeItem>();
		for (int i = 0; treeItems != null && i < treeItems.length; i++) {
			list.add(treeItems[i]);
			List<TreeItem> childList = null;
			if (treeItems[i].getExpanded()) {
				childList = internalGetVisibleChildTreeItems(treeItems[i].getItems());
				if (childList != null) {
					list.addAll(childList);
				}
			}
		}
		return list;
	}

	/**
	 * Does nothing when the item is already collapsed, so no Collapse event is sent twice. SWT
	 * sends no event for setExpanded, so the Collapse event is dispatched explicitly.
	 */
	private static void forceCollapseTreeItem(final TreeItem item)
	throws ScriptingException {
		if (!item.getExpanded()) {
			return;
		}
		item.setExpanded(false);
		final Event event = new Event();
		event.type = SWT.Collapse;
		event.item = item;
		CommandExecutor.executeEventCommand(item.getParent(), event);
	}
	/**
	 * Mirror of forceCollapseTreeItem. Listeners that create children on Expand run through this
	 * dispatched event.
	 */
	private static void forceExpandTreeItem(final TreeItem item)
	throws ScriptingException {
		if (item.getExpanded()) {
			return;
		}
		item.setExpanded(true);
		final Event event = new Event();
		event.type = SWT.Expand;
		event.item = item;
		CommandExecutor.executeEventCommand(item.getParent(), event);
	}
	private static void forceSelectTreeItems(final org.eclipse.swt.widgets.Tree tree, final TreeItem[] items)
	throws ScriptingException {
		// Arrays.equals compares in order, so the same items in a different order still cause a
		// new selection and event.
		if (Arrays.equals(tree.getSelection(), items)) {
			return;
		}
		tree.setSelection(items);
		final Event event = new Event();
		event.type = SWT.Selection;
		// The Selection event names the first item of the new selection.
		event.item = items[0];
		CommandExecutor.executeEventCommand(tree, event);
	}

	/**
	 * Waits until no row is visible. Roots always count, so this means the tree has no items at
	 * all.
	 */
	public void waitUntilEmpty()
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				final TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
				final int itemCount = (items != null) ? items.length : 0;
				if (itemCount == 0) {
					return true;
				}
				return false;
			}
		});
	}

    /**
     * Waits until at least one root item exists.
     */
    public void waitUntilNotEmpty()
    throws ScriptingException {
        UIScripting.log();
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result)
            throws ScriptingException {
                final TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
                final int itemCount = (items != null) ? items.length : 0;
                if (itemCount != 0) {
                    return true;
                }
                return false;
            }
        });
    }

	/**
	 * Empty hook that a subclass can override.
	 */
	protected void waitUntilRefreshed()
	throws ScriptingException {
	}

	/**
	 * Runs the runnable through ShellUtils.execOnUIThreadAndThrow.
	 */
	protected void execOnUIThreadAndThrow(
	        final SafeRunnable r) throws
	        ScriptingException {
	    ShellUtils.execOnUIThreadAndThrow(r);
	}

	
	/**
	 * Returns null when nothing is selected, but still waits while the tree is empty.
	 */
	public String getFirstSelectedNodeText(final int col)
	throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		return (String) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result)
			throws ScriptingException {
				// return immediately.
				if (isEmpty()) return false;
				final TreeItem[] items = getSWTTree().getSelection();
				if (items == null || items.length == 0) {
					result[0] = null;
				}
				else {
					result[0] = getTreeItemText(items[0], col);
				}
				return true;
			}
		});
	}

	/**
	 * Answers once the tree has rows: true when any selected item is among the path's matches.
	 */
	public boolean isNodeSelected(final String path)
	throws ScriptingException 
	{
		UIScripting.log();
		activateParent();
		return ((Boolean) getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				if (isEmpty()) return false;
				final boolean isSelected = internalIsNodeSelected(path);
				result[0] = new Boolean(isSelected);
				return true;
			}
		})).booleanValue();
	}
	/**
	 * Matches without auto-expanding, so only nodes whose ancestors are expanded can count as
	 * selected. One selected match is enough.
	 */
	private boolean internalIsNodeSelected(final String path) 
	throws ScriptingException {
		final TreeItem[] selection = getSWTTree().getSelection();
		if (selection == null || selection.length == 0) {
			return false;
		}
		final TreeItem[] rootItems = getSWTTree().getItems();
		if (rootItems == null || rootItems.length == 0) { 
			return false;
		}
		final String preprocessedPath = PathUtils.preprocessPath(path);
		final Collection items = getTreeItems(preprocessedPath, rootItems, false, false, false);
		for (int i = 0; i < selection.length; i++) {
			if (items.contains(selection[i])) {
				return true;
			}
		}
		return false;
	}

	public void waitUntilNodeSelected(final String path) 
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition(){
			public boolean check(final Object[] result) 
			throws ScriptingException {
				if (isEmpty()) return false;
				return internalIsNodeSelected(path);
			}
		});
	}

	/**
	 * Succeeds as soon as any one of the paths has a selected match.
	 */
	public void waitUntilNodeSelected(final String[] paths) 
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				if (isEmpty()) return false;
				for (final String path : paths) {
	                if (internalIsNodeSelected(path)) {
	                    return true;
	                }
				}
				return false;
			}

		});
	}

	/**
	 * Waits until the first match of the path, found without auto-expanding, is expanded.
	 */
	public void waitUntilNodeExpanded(final String path) 
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		getResultOnUIThread(new IControlCondition(){
			public boolean check(final Object[] result) 
			throws ScriptingException {
				if (isEmpty()) return false;
				return internalIsNodeExpanded(path);
			}
		});
	}


	/**
	 * Returns the header text of the column at index col.
	 */
	public String getColumnHeaderText(final int col) 
	throws ScriptingException
	{
		UIScripting.log();
		activateParent();
		return (String)getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				final TreeColumn[] columns = getSWTTree().getColumns();
				if (columns.length < col) return false;
				result[0] = getSWTTree().getColumn(col).getText();
				return true;
			}
		});
	}

	/**
	 * Finds the first match of the path, with auto-expansion and findOnlyOne. It reports whether
	 * that item's property descriptor is a checkbox kind and writes the cell text into value[0].
	 */
	public boolean isCheckboxPropertyDescriptor(final String path, final int col, final String[] value)
	throws ScriptingException {
		UIScripting.log();
		activateParent();
		return ((Boolean)getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				if (isEmpty()) return false;
				final TreeItem[] rootItems = getSWTTree().getItems();
				if (rootItems == null || rootItems.length == 0) return false;
				final ArrayList<TreeItem> items = getTreeItems(PathUtils.preprocessPath(path), rootItems, true, true, false);
				if (items.size() == 0) return false;
				final TreeItem item = items.get(0);
				result[0] = internalIsCheckboxPropertyDescriptor(item, col, value);
				return true;
			}
		})).booleanValue();
	}
	/**
	 * item.getData() must be an Eclipse PropertySheetEntry or a class with the fully qualified
	 * name given below. getDeclaredMethod looks only at the runtime class, not its superclasses.
	 * Any reflection failure, or a return type other than exactly IPropertyDescriptor, gives
	 * false.
	 */
	private boolean internalIsCheckboxPropertyDescriptor(final TreeItem item,
	        final int col, final String[] value) 
	throws ScriptingException {
		final Object data = item.getData();
		if (data == null) {
			return false;
		}
		if (!(data instanceof PropertySheetEntry) &&
		        !data.getClass().getName().equals("com.ti.ccstudio.ui.properties.viewer.eclipse.PropertySheetEntry")) {
			return false;
		}
		Method method = null;
		try {
			method = data.getClass().getDeclaredMethod("getDescriptor");
		} catch (final SecurityException e) 
		{
		} catch (final NoSuchMethodException e) 
		{
		}
		if (method == null) {
			return false;
		}
		method.setAccessible(true);
		if (!method.getReturnType().equals(IPropertyDescriptor.class)) {
			return false;
		}
		IPropertyDescriptor desc = null;
		try {
			desc = (IPropertyDescriptor)method.invoke(data);
		} catch (final IllegalArgumentException e) 
		{
		} catch (final IllegalAccessException e) 
		{		
		} catch (final InvocationTargetException e) 
		{
		}
		if (desc == null) {
			return false;
		}
		// The check is a case-sensitive search for "CheckBox" in the descriptor's class name.
		// value[0] is written only when the code gets this far.
		final boolean isCheckBox = desc.getClass().getName().contains("CheckBox");
		value[0] = item.getText(col);
		return isCheckBox;
	}

	/**
	 * Scrolls the cell into view and sends a button-1 mouse event of the given type at a point
	 * inside the cell's bounds. It then looks the item up again. For a non-checkbox cell it
	 * returns the control that findFocusControl gives for the tree; for a checkbox cell it returns
	 * null.
	 */
	public IControl activateCellEditor(final String path, final int col, final int mouseClickType)
	throws ScriptingException 
	{
		UIScripting.log();
		activateParent();
		return (IControl)getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				TreeItem item = getTreeItem(path);
				if (item == null) return false;
				final Rectangle bound = item.getBounds(col);
				getSWTTree().showItem(item);
				getSWTTree().showColumn(getSWTTree().getColumn(col));
				final Event e = new Event();
				// GTK needs a larger offset on the x position to hit the cell area.
				e.x = Platform.getWS().contains("gtk") ? bound.x + 20 : bound.x + 1;
				e.y = bound.y + 5;
				e.type = mouseClickType;
				e.button = 1;
				e.widget = getSWTTree();
				CommandExecutor.executeEventCommand(getSWTTree(), e);
				// refresh item reference: the bound could have been changed
				item = getTreeItem(path);
				if (item == null) return false;

				final String[] tmpValue = new String[1];
				final boolean isCheckBox = internalIsCheckboxPropertyDescriptor(item, col, tmpValue);
				// the cell value itself is not needed here.
				
				IControl control = null;
				if (!isCheckBox) {
					control = findFocusControl(getSWTTree());
				}
				result[0] = control;
				return true;
			}
		});
	}

	/**
	 * Returns the first match with auto-expansion. It returns null when the tree has no roots, or
	 * on a check that just expanded an ancestor.
	 */
	private TreeItem getTreeItem(final String path)
	throws ScriptingException 
	{
		final TreeItem[] rootItems = getSWTTree().getItems();
		if (rootItems == null || rootItems.length == 0) {
			return null;
		}
		final ArrayList<TreeItem> items = getTreeItems(PathUtils.preprocessPath(path), rootItems, true, true, false);
		if (items == null || items.size() == 0) return null;
		return items.get(0);
	}

	/**
	 * Waits for the path to match without auto-expanding, then reports whether the first match is
	 * expanded.
	 */
	public boolean isNodeExpanded(final String path)
	throws ScriptingException 
	{
		UIScripting.log();
		activateParent();
		return ((Boolean)getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				if (isEmpty()) return false;
				final TreeItem[] items = getTreeItems(path, false);
				if (items == null || items.length == 0) return false;
				final boolean isExpanded = internalIsNodeExpanded(path);
				result[0] = new Boolean(isExpanded);
				return true;
			}
		})).booleanValue();
	}
	/**
	 * Looks the path up again and reads the first match. Callers here call it only after a check
	 * that the path matches.
	 */
	private boolean internalIsNodeExpanded(final String path) throws ScriptingException {
		final TreeItem[] items = getTreeItems(path, false);
		return items[0].getExpanded();
	}

	/**
	 * Returns the texts of the root items in order, and an empty array for an empty tree.
	 */
	public String[] getRootNodesText()
	throws ScriptingException 
	{
		UIScripting.log();
		activateParent();
		return (String[])getResultOnUIThread(new IControlCondition() {
			public boolean check(final Object[] result) 
			throws ScriptingException {
				final TreeItem[] items = getSWTTree().getItems();
				if (items == null) return false;
				final String[] ret = new String[items.length];
				for (int i = 0; i < items.length; i++) {
					ret[i] = items[i].getText();
				}
				result[0] = ret;
				return true;
			}
		});	
	}
	
	/**
	 * Empty hook that a subclass can override.
	 */
	protected void waitUntilValid(final int row) throws ScriptingException {
	}

    /**
     * Empty hook that a subclass can override.
     */
    protected void waitUntilValid(final String path) throws ScriptingException {
    }

	/**
	 * Hook that accepts every item in this class.
	 */
	protected boolean isValid(final TreeItem item) {
	    return true;
    }

    /**
     * Expands each matched parent, one level only, then compares the child at childIndex with the
     * text. Any one parent whose child matches ends the wait, and a parent with too few children
     * is skipped.
     */
    public void waitUntilChildNodeHasText(final String parentNodePath, final int childIndex,
            final String text, final int col) throws ScriptingException {
        UIScripting.log("Tree.waitUntilChildNodeHasText("+parentNodePath+","+childIndex+","+text
                +","+col+","+text);
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result) throws ScriptingException {
                if (isEmpty()) return false;
                // Empty path is not allowed.
                final TreeItem[] items = getTreeItems(parentNodePath, true);
                if (items.length == 0) return false;
                expandTreeItems(items, true, false);
                for (final TreeItem item : items) {
                    if (item.getItemCount() > childIndex) {
                        final TreeItem child = item.getItem(childIndex);
                        final String actualText = child.getText(col);
                        if (StringUtils.match(actualText, text)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns the position, among its siblings, of the first sibling whose text equals the matched
     * item's text. With duplicate names this is the earliest duplicate. It returns -1 when the
     * path matches nothing, since collapsed ancestors are not expanded.
     */
    public int getIndexOfLastSegment(final String path) throws ScriptingException {
        UIScripting.log();
        activateParent();
        return ((Integer)getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result) throws ScriptingException {
                if (isEmpty()) return false;
                // For non exist row, return -1.
                result[0] = new Integer(-1);
                final TreeItem[] items = getTreeItems(path, false);
                if (items == null ||  items.length <= 0) return true;
                final String itemText = items[0].getText();
                final TreeItem parent = items[0].getParentItem();
                TreeItem[] all = new TreeItem[0];
                if (parent != null) {
                    all = parent.getItems();
                }
                else {
                    all = getSWTTree().getItems();
                }
                for (int i = 0; i < all.length; i++) {
                    if (all[i].getText().equals(itemText)) {
                        result[0] = new Integer(i);
                        return true;
                    }
                }
                return true;
            }
        })).intValue();
    }

    /**
     * Every waiting operation funnels through here: the condition is wrapped, Waiter runs it until
     * it succeeds or times out, and whatever the delegate collected as apiResult is returned.
     */
    private Object getResultOnUIThread(final IControlCondition treeCondtion)
    throws ScriptingException {
        final CondtionDelegate delegate = new CondtionDelegate(treeCondtion);
        Waiter.waitUntilConditionOrTimeout(delegate);
        return delegate.apiResult;
    }
    
    /**
     * A tree with at least one root is never empty here, because roots always count as visible.
     */
    private boolean isEmpty() throws ScriptingException {
        final TreeItem[] items = getVisibleChildTreeItems(getSWTTree().getItems());
        if (items == null || items.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Converts each selected item to its visible row index, numbered as in getTreeItem. Selected
     * items hidden under collapsed ancestors get -1 and are left out.
     */
    public Integer[] getSelectedRows() throws ScriptingException {
        UIScripting.log();
        activateParent();
        return ((Integer[]) getResultOnUIThread(new IControlCondition() {
            public boolean check(final Object[] result) throws ScriptingException {
                // return immediately.
                if (isEmpty()) return false;
                final List<Integer> indices = new ArrayList<Integer>();
                final TreeItem[] selections = getSWTTree().getSelection();
                final org.eclipse.swt.widgets.Tree tree = getSWTTree();
                final TreeItem[] items = tree.getItems();
                for (final TreeItem selection : selections) {
                    final int row = getItemRow(items, selection, 0);
                    if (row != -1) {
                        indices.add(Integer.valueOf(row));
                    }
                }
                result[0] = indices.toArray(new Integer[0]);
                return true;
            }
        }));
    }

    /**
     * Walks visible rows depth-first from initialRow and returns the item's row, or -1 if it is
     * not visible under these items.
     */
    private int getItemRow(final TreeItem[] rootItems, final TreeItem item, int initialRow) {
        int row = initialRow;
        for (int i = 0; i < rootItems.length; i++) {
            if (rootItems[i].equals(item)) {
                return row;
            }
            row++;
            if (rootItems[i].getExpanded()) {
                final TreeItem[] childItems = rootItems[i].getItems();
                if (childItems.length > 0) {
                    final int childRow = getItemRow(childItems, item, row);
                    if (childRow != -1) {
                        return childRow;
                    }
                    // skip the visible rows below this item
                    row += getVisibleChildTreeItems(childItems).length;
                }
            }
        }
        return -1;
    }
}
