/*
 * Exposes the console view's current page as a scriptable text control, waiting until that page is
 * one of two supported console page types. getControl polls within the scripting timeout. A build
 * console page gives its viewer through a reflective call to its declared getViewer, and an IO
 * console page through its own getViewer. The viewer's control is then wrapped as a StyledText
 * bound to this view.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IConsoleView;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.impl.StyledText;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.cdt.internal.ui.buildconsole.BuildConsolePage;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

public class ConsoleView extends View implements IConsoleView {

    public ConsoleView(IViewPart viewPart)
    {
        super(viewPart, "org.eclipse.ui.console.ConsoleView", new WorkbenchWindow(viewPart));
    }

    public IText getControl() throws ScriptingException
    {
        // One-element array lets the anonymous condition hand its result back to the enclosing
        // method.
        final StyledText text[] = new StyledText[1];

        Waiter.waitUntilConditionOrTimeout(new ICondition() {

            @Override
            public boolean check() throws Exception
            {
                TextViewer consoleViewer = null;

                // The page is read again on every poll, so a page that appears while waiting is
                // picked up on the next check. Any other page type leaves the result null, and
                // polling continues.
                IPage page = ((PageBookView) fViewPart).getCurrentPage();
                if ((Object) page instanceof BuildConsolePage) {
                    try {
                        consoleViewer =
                                        (TextViewer) SWTAccessor.invokeDeclaredMethod(page,
                                                        BuildConsolePage.class, "getViewer", new Object[0]);
                    } catch (Exception e) {
                        UIScripting.throwException(e);
                    }
                } else if ((Object) page instanceof IOConsolePage)
                    consoleViewer = ((IOConsolePage) (Object) page).getViewer();
                if (consoleViewer != null) {
                    text[0] =
                                    new StyledText((org.eclipse.swt.custom.StyledText) (Object) consoleViewer
                                                    .getControl(), ConsoleView.this);
                }

                if (text[0] != null) {
                    return true;
                }

                return false;
            }

            @Override
            public void fail() throws ScriptingException
            {
                // Reached when no supported console page appears within the scripting timeout.
                UIScripting.throwException("Wait condition time out.",
                                "Unable to open console page.");
            }

        }, UIScripting.getScriptingTimeout());

        // A new wrapper is built on each call rather than cached.
        return text[0];
    }

    public String getTitleText() throws ScriptingException
    {
        return fViewPart.getTitle();
    }

}
