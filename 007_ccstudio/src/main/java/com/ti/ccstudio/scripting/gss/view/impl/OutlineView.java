/*
 * Drives the workbench's content outline view from scripts: it exposes the outline tree of a C
 * source as an ITree and toggles a breakpoint on a method chosen by name. getControl reaches the
 * tree viewer of the current C outline page by reflection. toggleMethodBreakpoint then selects the
 * matching node, runs the context menu's Toggle Breakpoint action and blocks until the debugger's
 * request tracker reports no pending add or remove. While it runs, an auto-clicker presses OK on
 * Information dialogs, so startAutoClicker must come before stopAutoClicker.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.internal.SyncRequestTracker.RTYPE;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IOutlineView;
import com.ti.ccstudio.scripting.ui.IDialogBtnAutoClicker;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.cdt.internal.ui.editor.AbstractCModelOutlinePage;
import org.eclipse.cdt.internal.ui.editor.CContentOutlinePage;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

public class OutlineView extends View implements IOutlineView {

    /**
     * Label of the context menu entry that toggleMethodBreakpoint looks up.
     */
    final String TOGGLE_BREAKPOINT = "Toggle Breakpoint"; //$NON-NLS-1$
    /**
     * Set by startAutoClicker and read by stopAutoClicker; null until the first start.
     */
    IDialogBtnAutoClicker fAutoClicker;

    public OutlineView(final IViewPart viewPart) {
        super(
                viewPart,
                "org.eclipse.ui.views.ContentOutline", new WorkbenchWindow(viewPart)); //$NON-NLS-1$
    }

    /**
     * Returns null instead of throwing when the current page is not a C outline page or the
     * reflective call fails; such a failure is only printed to standard error. A new Tree wrapper
     * is built on every call.
     */
    public ITree getControl() throws ScriptingException {
        final IPage page = ((PageBookView) fViewPart).getCurrentPage();
        if (page instanceof CContentOutlinePage) {
            try {
                // getTreeViewer is looked up on AbstractCModelOutlinePage, the class that declares
                // it, and invoked with no arguments.
                final Object obj = SWTAccessor.invokeDeclaredMethod(page, AbstractCModelOutlinePage.class, "getTreeViewer", new Object[0]); //$NON-NLS-1$
                if (obj instanceof TreeViewer) {
                    return new Tree((org.eclipse.swt.widgets.Tree) ((TreeViewer) obj).getControl(), this);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void toggleHardwareMethodBreakpoint(final String methodName) throws ScriptingException {
        UIScripting.throwException("The calling method is not supported."); //$NON-NLS-1$
    }

    public void toggleSoftwareMethodBreakpoint(final String methodName) throws ScriptingException {
        UIScripting.throwException("The calling method is not supported."); //$NON-NLS-1$
    }

    /**
     * Does nothing when getControl yields null. methodName is spliced into regular expressions, so
     * it matches any node text that contains it, and regex metacharacters in it take effect.
     */
    public void toggleMethodBreakpoint(final String methodName) throws ScriptingException {
        final ITree tree = this.getControl();
        if (tree != null) {
            // Started before touching the tree, so Information dialogs raised by the toggle are
            // dismissed with OK.
            this.startAutoClicker();
            // Waits for a matching node so that selection does not run against a tree that is
            // still filling.
            tree.waitUntilNodeHasText("<regexp>.*"+methodName+".*", 0, "<regexp>.*"+methodName+".*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            tree.selectNode("<regexp>.*"+methodName+".*", false); //$NON-NLS-1$ //$NON-NLS-2$
            final IMenuAction action = this.getContextMenuAction(TOGGLE_BREAKPOINT);
            // When the action is disabled, nothing is toggled or tracked; only the auto-clicker is
            // stopped.
            if (action.isEnabled()) {
                boolean tmp = false;
                final String[] elements =
                        new String[] { "<regexp>.*"+methodName+".*", //$NON-NLS-1$ //$NON-NLS-2$
                                "<regexp>.*/<regexp>.*"+methodName+".*", //$NON-NLS-1$ //$NON-NLS-2$
                                "<regexp>.*/<regexp>.*/<regexp>.*"+methodName+".*", //$NON-NLS-1$ //$NON-NLS-2$
                                "<regexp>.*/<regexp>.*/<regexp>.*/<regexp>.*"+methodName+".*", //$NON-NLS-1$ //$NON-NLS-2$
                                "<regexp>.*/<regexp>.*/<regexp>.*/<regexp>.*/<regexp>.*"+methodName+".*" }; //$NON-NLS-1$ //$NON-NLS-2$
                for (int i = 0; !tmp && (i < elements.length); i++) {
                    tmp = tree.doesNodeExist(elements[i], true);
                }
                final boolean add = tmp;
                // No match at any depth counts the request as bpAdd, a match as bpRemove; the
                // count is raised before action.run so the wait below has a pending request to
                // watch.
                if (!add) {
                    SyncRequestTracker.getTracker().inc(RTYPE.bpAdd);
                } else {
                    SyncRequestTracker.getTracker().inc(RTYPE.bpRemove);
                }
                action.run();
                // Blocks until the tracker shows no pending request of the chosen type, or until
                // the Waiter times out.
                Waiter.waitUntilConditionOrTimeout(new ICondition() {
                    public boolean check() throws Exception {
                        if (!add) {
                            return !SyncRequestTracker.getTracker().hasPending(RTYPE.bpAdd);
                        }
                        return !SyncRequestTracker.getTracker().hasPending(RTYPE.bpRemove);
                    }

                    @Override
                    public void fail() throws ScriptingException {
                        // On timeout the earlier increment is undone so later waits do not see a
                        // stale pending request, then the base fail reports the timeout.
                        if (!add) {
                            SyncRequestTracker.getTracker().dec(RTYPE.bpAdd);
                        } else {
                            SyncRequestTracker.getTracker().dec(RTYPE.bpRemove);
                        }
                        super.fail();
                    }
                });

            }
            // Reached whether or not the action was enabled.
            this.stopAutoClicker();
        }
    }

    public void startAutoClicker() throws ScriptingException {
        fAutoClicker = this.getWorkbenchWindow().createBtnAutoClicker();
        fAutoClicker.setTitle("Information");
        fAutoClicker.setButtons(new String[] { "OK" }); //$NON-NLS-1$
        fAutoClicker.run();
    }

    /**
     * Requires a prior startAutoClicker; otherwise fAutoClicker is null.
     */
    public void stopAutoClicker() throws ScriptingException {
        fAutoClicker.stop();
    }

}
