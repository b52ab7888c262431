/*
 * Wraps an SWT composite for scripts: it finds descendant controls by class, by a preceding label,
 * by their text, by tab order or by focus, scrolls the composite, and dumps its widget tree as
 * text. Every widget access happens inside a SafeRunnable handed to the display's syncExec, so SWT
 * is touched only on the UI thread. The find methods that can wait build a Waiter condition and
 * run it directly on the calling thread, and each retry syncExecs a fresh pre-order search. Most
 * public methods log and call activateParent first, most find methods turn a null result into a
 * ScriptingException, and found SWT controls are wrapped back through SWTControlFactory with
 * fActivatable.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SWTControlFactory;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;

/**
 * Represents SWT Composites, controls which can contain other controls.
 */
public class Composite extends Control implements IComposite {

    public Composite(org.eclipse.swt.widgets.Composite ctrl,
            IActivatable parent) {
        super(ctrl, parent);
    }

    /**
     * Get the wrapped SWT composite
     * 
     * @return SWT composite
     */
    protected org.eclipse.swt.widgets.Composite getSWTComposite() {
        return (org.eclipse.swt.widgets.Composite) getSWTControl();
    }

    /**
     * This is a helper class used to search for controls to avoid passing
     * parameters around used during the search
     */
    private class ChildSearch {
        /**
         * Stays false until the search reaches fromControl, or is set at the first child when
         * fromControl is null; after that, later controls in pre-order become candidates. It is
         * shared by every recursive call of one search, which is why findChildControl makes a new
         * ChildSearch each time.
         */
        private boolean fBeginSearch;

        /**
         * Search if the control descendant tree of parent SWT control has a
         * child of the specified type. Starts the search at fromControl, if
         * fromControl is not null.
         */
        private org.eclipse.swt.widgets.Control findChildControlHelper(
                final org.eclipse.swt.widgets.Composite parent,
                final Set<Class<?>> types,
                final org.eclipse.swt.widgets.Control fromControl)
                throws ScriptingException {
            // Each recursion level builds its own runnable and syncExecs it; a nested syncExec
            // already on the display thread runs at once, and the child level's result is copied
            // into this level's result.
            SafeRunnable r = new SafeRunnable() {

                @Override
                protected void safeRun() throws Exception {
                    if (parent != null) {
                        org.eclipse.swt.widgets.Control[] controls = parent.getChildren();
                        for (int i = 0; i < controls.length; i++) {
                            // Controls before fromControl are skipped, and fromControl itself is
                            // never returned, so the match found is the next one after it in
                            // pre-order.
                            if (!fBeginSearch
                                    && (fromControl == null || controls[i]
                                            .equals(fromControl)))
                                fBeginSearch = true;
                            // Match only on exact class membership (getClass in types), so
                            // subclasses of a listed class are not found. isVisible also requires
                            // every ancestor to be visible, so children of hidden composites never
                            // match.
                            if (result == null && fBeginSearch
                                    && !controls[i].equals(fromControl)
                                    && controls[i].isVisible()) {
                                if (types.contains(controls[i].getClass())) {
                                    result = controls[i];
                                    break;
                                }
                            }
                            // Descends into every composite, hidden or before the start point,
                            // because fromControl may be nested anywhere. Descending into
                            // fromControl itself makes its own children the first candidates after
                            // it.
                            if (result == null
                                    && controls[i] instanceof org.eclipse.swt.widgets.Composite)
                                result = findChildControlHelper(
                                        (org.eclipse.swt.widgets.Composite) controls[i],
                                        types, fromControl);
                        }
                    }
                }
            };
            // syncExec blocks until the runnable has run on the display thread, so r.result is
            // complete when read.
            PlatformUI.getWorkbench().getDisplay().syncExec(r);

            return (org.eclipse.swt.widgets.Control) r.result;
        }
    }

    final org.eclipse.swt.widgets.Control findChildControl(org.eclipse.swt.widgets.Composite parent,
            Set<Class<?>> types, org.eclipse.swt.widgets.Control fromControl)
            throws ScriptingException {
        return new ChildSearch().findChildControlHelper(parent, types,
                fromControl);
    }

    /**
     * Returns the first child after fromControl, in getChildren order, that is also in the
     * parent's tab list; when that child is a composite other than a Combo or CCombo, the answer
     * comes from searching inside it instead.
     */
    final org.eclipse.swt.widgets.Control findNextTabOrderControl(final Set<Class<?>> types,
            final org.eclipse.swt.widgets.Control fromControl) throws ScriptingException {

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                org.eclipse.swt.widgets.Composite parent = null;
                // For a real composite the search starts among its own children, otherwise among
                // fromControl's siblings.
                if (isReallyComposity(fromControl))
                    parent = (org.eclipse.swt.widgets.Composite) fromControl;
                else
                    parent = fromControl.getParent();
                if (parent != null) {
                    org.eclipse.swt.widgets.Control[] tabControls = parent.getTabList();
                    org.eclipse.swt.widgets.Control[] controls = parent.getChildren();
                    // When fromControl is the parent itself it is not among the children, so the
                    // scan starts at index 0.
                    int startSearchPoint = 0;
                    for (int i = 0; i < controls.length; i++) {
                        if (controls[i] == fromControl) {
                            startSearchPoint = i + 1;
                            break;
                        }
                    }
                    // Children order drives the scan and the tab list only filters it. For
                    // example, with children [a, b, c] and tab list [c, b], starting after a
                    // yields b.
                    for (int i = startSearchPoint; i < controls.length; i++) {
                        org.eclipse.swt.widgets.Control tabControl = controls[i];
                        for (int j = 0; j < tabControls.length; j++)
                            if (tabControl.equals(tabControls[j])) {
                                // The search ends with the nested composite's answer even when
                                // that is null; later siblings are not tried.
                                if (result == null
                                        && isReallyComposity(tabControl)) {
                                    result = findNextTabOrderControl(types,
                                            tabControl);
                                    return;
                                } else if (result == null) {
                                    result = tabControl;
                                    return;
                                }
                            }
                    }
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        return (org.eclipse.swt.widgets.Control) r.result;
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IControl> T findControl(final Class<T> type)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        // true makes the lookup retry until a match is found or the wait ends.
        return findControl(type, true);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IControl> T findControl(final Class<T> type,
            boolean waiting) throws ScriptingException {
        UIScripting.log();
        activateParent();
        // A final copy is needed because the anonymous condition captures it.
        final boolean wait = waiting;

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {

                // Waiter calls check() repeatedly until it returns true or the wait ends; each
                // call is a full new search from the top of the tree.
                Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

                    @Override
                    public boolean check() throws Exception {

                        // The scripting type is converted to a set of SWT classes; a null
                        // fromControl starts at the first child.
                        result = findChildControl(getSWTComposite(),
                                SWTControlFactory
                                        .convertScriptControlToSWTControl(type),
                                null);
                        // Without waiting, one attempt ends the loop even on null, and a null
                        // result still reaches the throw below.
                        if (wait == false) {
                            return true;
                        }
                        if (result != null)
                            return true;
                        else
                            return false;
                    }
                });

            }

        };
        // run is called directly, not through syncExec, so the waiting happens on the caller's
        // thread while each search hops to the display thread.
        r.run();

        // Reached both on timeout and on a failed single attempt with waiting false.
        if (r.result == null) {
            UIScripting.throwException("Wait condition time out.",
                    "Not able to find the control of class " + type.toString());
        }
        return (T) SWTControlFactory.createScriptingControl(
                (org.eclipse.swt.widgets.Control) r.result, fActivatable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends IControl> T findControlSkip(final Class<T> type,
            final int skip) throws ScriptingException {
        UIScripting.log();
        activateParent();
        return findControlSkip(type, skip, true);
    }

    /**
     * Same as the waiting find, but returns the match that comes after skip earlier matches.
     */
    public <T extends IControl> T findControlSkip(final Class<T> type,
            final int skip, boolean waiting) throws ScriptingException {
        UIScripting.log();
        activateParent();

        final boolean wait = waiting;

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {

                Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

                    @Override
                    public boolean check() throws Exception {

                        // Makes skip + 1 searches, each starting after the previous match. With
                        // skip 2, the first pass finds match one, the second match two, and the
                        // third returns match three; skip 0 returns the first match. A retry
                        // happens only after a null result, so every retry starts again from the
                        // top.
                        for (int i = 0; i <= skip; i++) {
                            result = findChildControl(
                                    getSWTComposite(),
                                    SWTControlFactory
                                            .convertScriptControlToSWTControl(type),
                                    (org.eclipse.swt.widgets.Control) result);
                            // Fewer than skip + 1 matches leaves result null.
                            if (result == null)
                                break;
                        }
                        if (wait == false) {
                            return true;
                        }
                        if (result != null)
                            return true;
                        else
                            return false;
                    }
                });

            }

        };
        r.run();

        if (r.result == null) {
            UIScripting.throwException("Wait condition time out.",
                    "Not able to find the control of class " + type.toString()
                            + ", after skipping " + skip + " times");
        }
        return (T) SWTControlFactory.createScriptingControl(
                (org.eclipse.swt.widgets.Control) r.result, fActivatable);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IControl> T findControlByLabel(Class<T> type,
            String label) throws ScriptingException {
        UIScripting.log();
        activateParent();
        return findControlByLabel(type, label, true);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IControl> T findControlByText(Class<T> type, String text)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        return findControlByText(type, text, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends IControl> T findControlByLabel(final Class<T> type,
            final String label, boolean waiting) throws ScriptingException {
        UIScripting.log();
        activateParent();
        final boolean wait = waiting;
        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

                    @Override
                    public boolean check() throws Exception {

                        org.eclipse.swt.widgets.Control control = null;
                        // Walks the Label children one by one in pre-order until one's text
                        // matches, then turns to the control that follows it.
                        while (true) {
                            // Only exact Label instances are collected, because the set holds only
                            // Label.class and the search matches classes exactly.
                            Set<Class<?>> set = new HashSet<Class<?>>();
                            set.add(org.eclipse.swt.widgets.Label.class);
                            control = findChildControl(
                                    getSWTComposite(), set, control);
                            if (control == null)
                                break;
                            else {
                                String text = getControlText(control);
                                // '&' marks SWT mnemonics, so it is stripped from both sides: a
                                // label "&File name:" is compared as "File name:".
                                if (StringUtils.match(
                                        text.replaceAll("&", ""),
                                        label.replaceAll("&", ""))) {
                                    // The wanted control is the next tab-order stop after the
                                    // label within the label's parent, as computed by
                                    // findNextTabOrderControl.
                                    control = findNextTabOrderControl(
                                            SWTControlFactory
                                                    .convertScriptControlToSWTControl(type),
                                            control);
                                    // Stops at the first matching label even when no control
                                    // follows it; result is then null and the condition retries.
                                    break;
                                }
                            }
                        }
                        result = control;
                        if (wait == false) {
                            return true;
                        }
                        if (result != null)
                            return true;
                        else
                            return false;
                    }
                });
            }
        };
        r.run();

        if (r.result == null) {
            UIScripting.throwException("Wait condition time out.",
                    "Not able to find the control of class " + type.toString()
                            + " and label " + label);
        }
        return (T) SWTControlFactory.createScriptingControl(
                (org.eclipse.swt.widgets.Control) r.result, fActivatable);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IControl> T findControlByText(final Class<T> type,
            final String text, boolean waiting) throws ScriptingException {
        UIScripting.log();
        activateParent();

        final boolean wait = waiting;
        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

                    @Override
                    public boolean check() throws Exception {
                        org.eclipse.swt.widgets.Control control = null;
                        String controlText;
                        // Each pass resumes after the previous candidate, so the loop visits
                        // matching-class controls in pre-order until one's text matches or none
                        // remain.
                        do {
                            control = findChildControl(
                                    getSWTComposite(),
                                    SWTControlFactory
                                            .convertScriptControlToSWTControl(type),
                                    control);
                            controlText = getControlText(control);
                            // Only the control's text loses its '&' mnemonic markers; text is
                            // passed to match unchanged.
                            controlText = controlText.replace("&", "");
                        } while (control != null
                                && !StringUtils.match(controlText, text));
                        result = control;
                        if (wait == false) {
                            return true;
                        }
                        if (result != null)
                            return true;
                        else
                            return false;
                    }
                });
            }
        };
        r.run();

        if (r.result == null) {
            UIScripting.throwException("Wait condition time out.",
                    "Not able to find the control of class " + type.toString()
                            + " and label " + text);
        }
        return (T) SWTControlFactory.createScriptingControl(
                (org.eclipse.swt.widgets.Control) r.result, fActivatable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends IControl> T findFocusControl(
            final org.eclipse.swt.widgets.Composite parent)
            throws ScriptingException {
        // Searches the given SWT parent, not this wrapper's own composite.
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                // A null parent leaves result unset.
                if (parent != null)
                    result = findFocusSWTControl(parent);
            }

        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        return (T) SWTControlFactory.createScriptingControl(
                (org.eclipse.swt.widgets.Control) r.result, fActivatable);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IControl> T findControlAfter(Class<T> type,
            IControl control) throws ScriptingException {
        UIScripting.log();
        activateParent();

        // control must be this package's Control implementation for the cast, and there is a
        // single attempt with no waiting.
        org.eclipse.swt.widgets.Control swtCtl = findNextTabOrderControl(SWTControlFactory
                .convertScriptControlToSWTControl(type), ((Control) control)
                .getSWTControl());
        // Thrown when fromControl has no later tab stop in its parent.
        if (swtCtl == null) {
            UIScripting.throwException("Wait condition time out.",
                    "Not able to find the control of class " + type.toString()
                            + ", after " + control);
        }
        return (T) SWTControlFactory.createScriptingControl(swtCtl,
                fActivatable);
    }

    /**
     * Returns the focused SWT control in the descendant tree of parent, or null.
     * Must be called on the display thread.
     */
    private static org.eclipse.swt.widgets.Control findFocusSWTControl(
            org.eclipse.swt.widgets.Composite parent) {
        // Pre-order: a composite that has focus itself is returned before its children are looked
        // at.
        for (org.eclipse.swt.widgets.Control ctrl : parent.getChildren()) {
            if (ctrl.isFocusControl())
                return ctrl;
            if (ctrl instanceof org.eclipse.swt.widgets.Composite) {
                org.eclipse.swt.widgets.Control found = findFocusSWTControl((org.eclipse.swt.widgets.Composite) ctrl);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Whether the control is a composite other than a Combo or CCombo.
     * 
     * @param control
     */
    private static boolean isReallyComposity(org.eclipse.swt.widgets.Control control) {
        // Combo and CCombo extend SWT Composite, but the tab search treats them as single stops
        // instead of descending into their children.
        if (control instanceof org.eclipse.swt.widgets.Composite
                && !(control instanceof org.eclipse.swt.widgets.Combo)
                && !(control instanceof CCombo))
            return true;
        else
            return false;
    }

    /** {@inheritDoc} */
    @Override
    public void scrollHorizontally(final int numOfLine) throws ScriptingException {

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                // The sign of numOfLine picks detail: negative gives ARROW_DOWN, zero or positive
                // gives ARROW_UP.
                int detail = 0;
                ScrollBar horizontalBar = getSWTComposite()
                        .getHorizontalBar();
                if (horizontalBar != null) {
                    if (numOfLine < 0)
                        detail = SWT.ARROW_DOWN;
                    else
                        detail = SWT.ARROW_UP;

                    // New position is current plus numOfLine: at selection 10 with numOfLine -3 it
                    // becomes 7.
                    int index = horizontalBar.getSelection() + numOfLine;
                    horizontalBar.setSelection(index);
                    // setSelection only moves the thumb without notifying selection listeners, so
                    // the select command carrying detail follows it.
                    CommandExecutor.executeSelectCommand(horizontalBar,
                            detail);
                } else
                    failure = new Exception("Horizontal scrollbar does not exist.");
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
    }

    /** {@inheritDoc} */
    @Override
    public void scrollVertically(final int numOfLine) throws ScriptingException {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                int detail = 0;
                ScrollBar verticalBar = getSWTComposite()
                        .getVerticalBar();
                if (verticalBar != null) {
                    if (numOfLine < 0)
                        detail = SWT.ARROW_DOWN;
                    else
                        detail = SWT.ARROW_UP;

                    // Same arithmetic as the horizontal scroll: selection 4 with numOfLine 2
                    // becomes 6, sent with ARROW_UP.
                    int index = verticalBar.getSelection() + numOfLine;
                    verticalBar.setSelection(index);
                    CommandExecutor.executeSelectCommand(verticalBar, detail);
                } else
                    failure = new Exception("Vertical scrollbar does not exist.");
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
    }

    public int getVerticalScrollIndex() throws ScriptingException {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                ScrollBar verticalBar = getSWTComposite()
                        .getVerticalBar();
                // The position is boxed so that a null result after syncExec means the bar was
                // missing.
                if (verticalBar != null)
                    result = new Integer(verticalBar.getSelection());
                else
                    failure = new Exception(
                            "Vertical scrollbar does not exist.");

            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.result != null)
            return ((Integer) r.result).intValue();
        else
            UIScripting.throwException(r.failure);
        // The compiler needs a return value here; it is reached only if throwException returns
        // instead of throwing.
        return 0;
    }

    public int getHorizontalScrollIndex() throws ScriptingException {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                ScrollBar horizontalBar = getSWTComposite()
                        .getHorizontalBar();
                // Same rule as getVerticalScrollIndex: a null result means no horizontal bar and
                // failure holds the reason.
                if (horizontalBar != null)
                    result = new Integer(horizontalBar.getSelection());
                else
                    failure = new Exception(
                            "Horizontal scrollbar does not exist.");
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.result != null)
            return ((Integer) r.result).intValue();
        else
            UIScripting.throwException(r.failure);
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDumpContent() throws ScriptingException {
        UIScripting.log();
        StringWriter buf = new StringWriter();
        final PrintWriter out = new PrintWriter(buf);

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                // The whole tree walk runs in one syncExec on the display thread.
                printControl(getSWTComposite(), out, 0);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        // Closed only after syncExec has returned, so every line written on the display thread is
        // in buf when it is read.
        out.close();
        return buf.toString();
    }

    /**
     * Prints the composite, then each child one level deeper; a child that is itself a composite
     * is expanded recursively.
     */
    private void printControl(org.eclipse.swt.widgets.Composite composite,
            PrintWriter out, int level) {
        printTabs(level, out);
        out.println(composite);
        for (org.eclipse.swt.widgets.Control ctrl : composite.getChildren()) {
            if (ctrl instanceof org.eclipse.swt.widgets.Composite) {
                // The overload is chosen by static type, so the cast is what sends nested
                // composites back into this method instead of the leaf printer.
                printControl((org.eclipse.swt.widgets.Composite) ctrl, out,
                        level + 1);
            } else {
                printControl(ctrl, out, level + 1);
            }
        }
    }

    /**
     * Leaf printer: Text and Label lines also show the widget's text after its string form.
     */
    private void printControl(org.eclipse.swt.widgets.Control ctrl, PrintWriter out, int level) {
        printTabs(level, out);
        if (ctrl instanceof org.eclipse.swt.widgets.Text) {
            out.print(ctrl);
            out.println(" " + ((org.eclipse.swt.widgets.Text) ctrl).getText());
        } else if (ctrl instanceof org.eclipse.swt.widgets.Label) {
            out.print(ctrl);
            out.println(" " + ((org.eclipse.swt.widgets.Label) ctrl).getText());
        } else {
            out.println(ctrl);
        }
    }

    /**
     * Two spaces per level: level 3 gives six spaces.
     */
    private void printTabs(int count, PrintWriter out) {
        for (int i = 0; i < count; i++) {
            out.print("  ");
        }
    }

}
