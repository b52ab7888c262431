/*
 * Wraps the disassembly view for UI scripting, so scripts can set an address, read lines and
 * addresses, toggle breakpoints and drive run-to-line style context menu actions. Most calls first
 * go through getControl, which lazily builds the DisassemblySourceViewer and rebuilds the ruler
 * breakpoint actions against it. Widget reads and writes on toolbar actions and the clipboard run
 * inside SafeRunnable blocks passed to the display's syncExec; a failure captured there is
 * rethrown on the calling thread. Many reads wait for the expected text or for pending UI updates
 * first, because the view fills in its content after a request.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.control.impl.DisassemblySourceViewer;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IDisassemblyView;
import com.ti.ccstudio.scripting.ui.IDialogBtnAutoClicker;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IRulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarTextAction;
import com.ti.ccstudio.scripting.ui.action.impl.RulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.impl.View;
import com.ti.debug.engine.ILValue;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class DisassemblyView extends View implements IDisassemblyView {
    /**
     * Created lazily on the first getControl call and reused afterwards.
     */
    IRulerText              fText;
    /**
     * Null until getControl has run; each getControl call replaces it with actions bound to fText,
     * so breakpoint methods call getControl before using it.
     */
    IRulerBreakpointActions fRulerAction;

    public DisassemblyView(IViewPart viewPart) {
        // The view id string and a WorkbenchWindow built from the same part are passed to the base
        // View.
        super(viewPart, "org.eclipse.cdt.dsf.debug.ui.disassembly.view", new WorkbenchWindow(viewPart));
    }

    @Override
    public IRulerText getControl() throws ScriptingException {
        UIScripting.log();
        if (fText == null) {
            fText = new DisassemblySourceViewer(fViewPart, this);
        }
        // This runs on every call, not only when fText is first created.
        fRulerAction = createRulerBreakpointActions(fText);
        return fText;
    }

    /**
     * Protected so a subclass can supply other ruler breakpoint actions for the same text control.
     */
    protected IRulerBreakpointActions createRulerBreakpointActions(IRulerText rullerText) throws ScriptingException {
        return new RulerBreakpointActions(rullerText, this);
    }

    public IViewPart getViewPart() {
        return fViewPart;
    }

    /**
     * @param toolbarName if toolbarName is "ComboBoxAction", the method will return either Text or Combo toolbar action.
     */
    @Override
    public IToolbarAction getToolbarAction(String toolbarName) throws ScriptingException {
        UIScripting.log();
        if ("ComboBoxAction".equals(toolbarName)) {
            //find either Text or Combo toolbar action. 
            // limit the scripting timeout for this search
            int timeout = UIScripting.getScriptingTimeout();
            // The timeout is shortened so that a missing Text action fails quickly before the
            // Combo search is tried; the finally block restores the caller's timeout even if a
            // search throws.
            UIScripting.setScriptingTimeout(2000);
            try {
                // The Text widget is tried first and the Combo widget only if no Text action is
                // found; null is returned if neither exists.
                IToolbarAction action = findToolbarAction(Text.class, 0);
                if (action == null) action = findToolbarAction(Combo.class, 0);
                return action;
            } finally {
                UIScripting.setScriptingTimeout(timeout);
            }
        }
        return super.getToolbarAction(toolbarName);
    }

    @Override
    public IMenuAction getContextMenuAction(String menuPath) throws ScriptingException {
        UIScripting.log();
        // Calls getControl, which also rebuilds fRulerAction as a side effect.
        return getControl().getContextMenuAction(menuPath);
    }

    /**
     * The clicker is started before the address is typed and stopped in the finally block, so it
     * presses OK on any dialog titled "Error" only while this method runs.
     */
    public void setAddress(final String expression, boolean wait) throws ScriptingException {
        //Automatically dismiss any error dialog that pops up while the address is being set.
        IDialogBtnAutoClicker clicker = getWorkbenchWindow().createBtnAutoClicker();
        clicker.setTitle("Error");
        clicker.setButtons(new String[] {
            "OK"
        });
        clicker.run();
        try {
            waitUntilUIUpdate();
            //Find Text toolbar action 
            final IToolbarAction action = getToolbarAction("ComboBoxAction");
            // If the found action is not a text action or is disabled, nothing is typed and no
            // error is raised.
            final SafeRunnable r = new SafeRunnable() {
                protected void safeRun() throws Exception {
                    if (action instanceof IToolbarTextAction) {
                        IToolbarTextAction textAction = ((IToolbarTextAction) action);
                        if (textAction.isEnabled()) {
                            textAction.setText(expression);
                        }
                    }
                }
            };
            PlatformUI.getWorkbench().getDisplay().syncExec(r);
            if (r.failure != null) {
                // A failure on the UI thread is stored in r.failure by SafeRunnable and surfaces
                // here as a scripting exception.
                UIScripting.throwException(r.failure);
            }
            // Waiting is best effort: any failure while evaluating or waiting is swallowed, so the
            // method still returns normally.
            if (wait) {
                try {
                    //evaluate expression and wait until the value appears as an address in the editor.
                    ILValue lValue = BreakpointUtils.evaluateExpression(expression);
                    if (lValue != null) {
                        // Example: a C-style hex value "0x0000a1f0" becomes "0000a1f0", then
                        // "a1f0", and the view is waited on until a line containing "a1f0"
                        // appears.
                        String address = removeLeadingZeros(lValue.getValue().getDspValue().toStringCStyleHex().replaceFirst("0x", ""));
                        waitUntilTextAppears("<regexp>.*" + address.toLowerCase() + ".*");
                    }
                } catch (Exception ex) {
                    //do nothing
                }

            }

        } finally {
            clicker.stop();
        }
    }

    @Override
    public void setAddress(String expression) throws ScriptingException {
        UIScripting.log();
        setAddress(expression, true);
    }

    @Override
    public void setAddressWithOutWaiting(String expression) throws ScriptingException {
        UIScripting.log();
        setAddress(expression, false);
    }

    @Override
    public void enableBreakpoint(int line, boolean enable) throws ScriptingException {
        UIScripting.log();
        // Waits until the line has any text, and this getControl call also makes sure fRulerAction
        // exists before it is used.
        getControl().waitUntilLineHasText(line, "<regexp>.+");

        fRulerAction.enableBreakpoint(line, enable);
    }

    public void toggleHardwareBreakpoint(int line) throws ScriptingException {
        UIScripting.log();
        // This call always fails with a not-supported error.
        UIScripting.throwException("The calling method is not supported.");
    }

    public void toggleSoftwareBreakpoint(int line) throws ScriptingException {
        UIScripting.log();
        // This call always fails with a not-supported error.
        UIScripting.throwException("The calling method is not supported.");
    }

    @Override
    public void toggleBreakpoint(int line) throws ScriptingException {
        UIScripting.log();
        // As in enableBreakpoint, waiting for text on the line also sets up fRulerAction first.
        getControl().waitUntilLineHasText(line, "<regexp>.+");
        fRulerAction.toggleBreakpoint(line);
    }

    @Override
    public void setMixedMode(boolean enable) throws ScriptingException {
        UIScripting.log();
        setMixedMode(enable, true);
    }

    public void setMixedMode(boolean enable, boolean wait) throws ScriptingException {
        UIScripting.log();
        // The action is matched by a regular expression on "Show Source"; when wait is true it
        // must become enabled before its checked state is read.
        IToolbarAction action = getToolbarAction("<regexp>Show Source");
        if (wait) action.waitUntilEnabled(true);
        // The action is run only when its checked state differs from the requested mode and it is
        // enabled; otherwise the call does nothing.
        if (action.isChecked() != enable) {
            if (action.isEnabled()) {
                action.run();
                waitUntilUIUpdate();
            }
        }
    }

    @Override
    public String getAddressText() throws ScriptingException {
        UIScripting.log();
        //Find Text toolbar action 
        final IToolbarAction action = getToolbarAction("ComboBoxAction");
        final SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                if (action instanceof IToolbarTextAction) {
                    IToolbarTextAction textAction = (IToolbarTextAction) action;
                    result = textAction.getText();
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
        // If the action is not a text action, result stays unset and null is returned.
        return r.result == null ? null : r.result.toString();
    }

    @Override
    public void selectAll() throws ScriptingException {
        UIScripting.log();
        waitUntilUIUpdate();
        invokeContextMenuAction("Select All");
    }

    @Override
    public String copySelectionToClipboard() throws ScriptingException {
        UIScripting.log();
        // Copy is run first, and the clipboard is then read on the UI thread, where
        // Display.getCurrent returns the workbench display.
        invokeContextMenuAction("Copy");

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                Clipboard clipboard = new Clipboard(Display.getCurrent());
                TextTransfer textTransfer = TextTransfer.getInstance();
                Object textData = clipboard.getContents(textTransfer);
                // Non-string clipboard contents leave result unset, so the method returns null.
                if (textData instanceof String) {
                    result = textData;//the result is String
                }
                // The SWT Clipboard holds a native resource, so it is disposed right after
                // reading.
                clipboard.dispose();
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        return (String) r.result;
    }

    @Override
    public void setAddressColumnVisible(boolean visible) throws ScriptingException {
        UIScripting.log();
        // Looks up "Show Addresses" in ruler context menu 1.
        IMenuAction action = getControl().getRulerContextMenuAction(1, "Show Addresses");
        if (action == null) {
            UIScripting.throwException("Action Show Addresses not found");
        }
        // Runs only when the state must change; a disabled action with a differing state is an
        // error.
        if (action.isChecked() != visible) {
            if (action.isEnabled()) {
                action.run();
            } else {
                UIScripting.throwException("Show Addresses action is disabled");
            }
        }
    }

    @Override
    public void goToPCLocation() throws ScriptingException {
        UIScripting.log();
        // The toolbar action is matched by regex, so any tooltip containing "Go to Current Program
        // Counter" is accepted.
        IToolbarAction toolbarAction = getToolbarAction("<regexp>.*Go to Current Program Counter.*");
        if (toolbarAction != null) {
            toolbarAction.run();
        } else {
            System.out.println("DisassemblyView.goToPCLocation()");
        }
        waitUntilUIUpdate();
        try {
            // PC is evaluated after the view update, so the wait below checks that the view now
            // shows the current program counter address.
            ILValue lval = BreakpointUtils.evaluateExpression("PC");
            // The PC is matched in lowercase hex without "0x"; as in setAddress, leading zeros
            // are removed here, and any failure is rethrown.
            String buf = removeLeadingZeros(lval.getValue().getDspValue().toStringCStyleHex().replace("0x", "")).toLowerCase();
            waitUntilTextAppears("<regexp>.*" + buf + ".*");
        } catch (Exception ex) {
            //If anything goes wrong, just fail the method call.
            UIScripting.throwException(ex);
        }
    }

    @Override
    public int getCurrentLineOfExecution() throws ScriptingException {
        UIScripting.log();
        IRulerText control = getControl();
        if (control instanceof DisassemblySourceViewer) {
            return ((DisassemblySourceViewer) control).getCurrentLineOfExecution();
        }
        // -1 means the control is not a DisassemblySourceViewer and no execution line can be read.
        return -1;
    }

    /**
     * Reports an error through UIScripting if the named context menu action cannot be found or is
     * disabled.
     */
    private void invokeContextMenuAction(String actionName) throws ScriptingException {
        UIScripting.log();
        IMenuAction action = getContextMenuAction(actionName);
        if (action == null) {
            UIScripting.throwException("Action " + actionName + " not found");
        }
        if (action.isEnabled()) {
            action.run();
        } else {
            UIScripting.throwException("" + actionName + " action is disabled");
        }
    }

    @Override
    public void runToLine(final int line, boolean wait) throws ScriptingException {
        UIScripting.log();
        selectLine(line);
        // The regex accepts both "Run To Line" and "Run to Line" labels.
        invokeContextMenuAction("<regexp>.*Run To Line.*|.*Run to Line.*");

        if (wait) {
            // Polls until the execution line equals the requested line or the Waiter timeout
            // expires.
            Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                public boolean check() throws Exception {
                    int execLine = getCurrentLineOfExecution();
                    if (execLine == line) return true;
                    return false;
                }

            });
        }
    }

    @Override
    public void moveToLine(final int line) throws ScriptingException {
        UIScripting.log();
        selectLine(line);
        // Unlike runToLine, this always waits for the execution line to reach the requested line.
        invokeContextMenuAction("<regexp>.*Move To Line.*");

        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            public boolean check() throws Exception {
                int execLine = getCurrentLineOfExecution();
                if (execLine == line) return true;
                return false;
            }

        });
    }

    @Override
    public void resumeAtLine(int line) throws ScriptingException {
        UIScripting.log();
        selectLine(line);
        // No wait follows, so the method returns as soon as the menu action has run.
        invokeContextMenuAction("<regexp>.*Resume At Line.*");
    }

    public void selectLine(int line) throws ScriptingException {
        UIScripting.log();
        IRulerText rulerText = getControl();
        if (rulerText != null) {
            int lineCount = getControl().getLineCount();
            // Only the upper bound is checked against the line count; the selection then starts at
            // column 0 with length 0.
            if (line > lineCount) {
                UIScripting.throwException("Given line: " + line + ". Line count: " + lineCount);
            }
            rulerText.setSelection(line, 0, 0);
        }
    }

    @Override
    public String getAddressOnLine(int line) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilLineHasText(line, "<regexp>.+");
        IRulerText control = getControl();
        String text = null;
        if (control instanceof DisassemblySourceViewer) {
            text = ((DisassemblySourceViewer) control).getAddressAtLine(line);
            // Text starting with "." is read once more after a UI update pass; there is only this
            // one retry.
            if (text != null && text.startsWith(".")) {
                waitUntilUIUpdate();
                text = ((DisassemblySourceViewer) control).getAddressAtLine(line);
            }
            if (text != null) {
                int colon = text.indexOf(":");
                // Keeps the part before the first colon, so "00001234: mov" gives "00001234"; a
                // colon at index 0 or no colon leaves the text unchanged.
                if (colon > 0) {
                    text = text.substring(0, colon).trim();
                }
            }
        }
        return text;
    }

    /**
     * Returns function address with offset.
     * 
     * @param line Line index in the disassembly view.
     * @return [function name]+[offset], or null if it is not available.
     * @throws ScriptingException
     */
    public String getFunctionOffsetOnLine(int line) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilLineHasText(line, "<regexp>.+");
        IRulerText control = getControl();
        String text = null;
        if (control instanceof DisassemblySourceViewer) {
            text = ((DisassemblySourceViewer) control).getFunctionOffsetAtLine(line);
            // Same single retry after a UI update as in getAddressOnLine when the text starts with
            // ".".
            if (text != null && text.startsWith(".")) {
                waitUntilUIUpdate();
                text = ((DisassemblySourceViewer) control).getFunctionOffsetAtLine(line);
            }
        }
        return text;
    }

    @Override
    public int getLineNumber(String text) throws ScriptingException {
        UIScripting.log();
        // \Q and \E quote the trimmed text, so regex characters in it are matched literally, with
        // anything allowed before and after.
        String regText = "<regexp>.*" + "\\Q" + text.trim() + "\\E" + ".*";
        waitUntilTextAppears(regText);
        int lineCount = getControl().getLineCount();
        // Lines are numbered from 1; the first matching line is returned and -1 means no line
        // matched after the text appeared.
        for (int i = 1; i <= lineCount; ++i) {
            String lineText = getControl().getLineText(i);
            if (StringUtils.match(lineText, regText)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getFullLine(int line) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilLineHasText(line, "<regexp>.+");
        String text = getControl().getLineText(line);
        // A line starting with "." is re-read once after a UI update pass.
        if (text != null && text.startsWith(".")) {
            waitUntilUIUpdate();
            text = getControl().getLineText(line);
        }
        return text;
    }

    /**
     * Returns the disassembly text of the given line.
     */
    public String getTextOnLine(int line) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilLineHasText(line, "<regexp>.+");
        IRulerText control = getControl();
        // Starts as "" so a control that is not a DisassemblySourceViewer yields an empty string
        // rather than null.
        String text = "";
        if (control instanceof DisassemblySourceViewer) {
            text = ((DisassemblySourceViewer) control).getDisassemblyText(line);
            if (text != null && text.startsWith(".")) {
                waitUntilUIUpdate();
                text = ((DisassemblySourceViewer) control).getDisassemblyText(line);
            }
        }
        return text;
    }

    @Override
    public int getLineCount() throws ScriptingException {
        UIScripting.log();
        String firstLine = getControl().getLineText(1);
        // A first line starting with "." triggers a UI update wait before counting, so the count
        // reflects the refreshed content.
        if (firstLine != null && firstLine.startsWith(".")) {
            waitUntilUIUpdate();
        }
        return getControl().getLineCount();
    }

    @Override
    public void waitUntilTextAppears(String text) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilTextAppears(text);
    }

    @Override
    public void waitUntilLineHasText(int line, String text) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilLineHasText(line, text);
    }

    public void waitUntilTextIsInRange(int startLine, int endLine, String text) throws ScriptingException {
        UIScripting.log();
        getControl().waitUntilTextIsInRange(startLine, endLine, text);
    }

    /**
     * Strips every leading "0" and returns "0" if nothing is left, so "000a1f" becomes "a1f" and
     * "0000" becomes "0".
     */
    protected String removeLeadingZeros(String address) {
        while (address.length() > 0 && address.startsWith("0")) {
            address = address.substring(1);
        }
        if (address.length() == 0) address = "0";
        return address;
    }

    private void waitUntilUIUpdate() {
        //Wait twice to give pending UI updates more time to complete.
        Waiter.waitUntilUIUpdates();
        Waiter.waitUntilUIUpdates();
    }
}
