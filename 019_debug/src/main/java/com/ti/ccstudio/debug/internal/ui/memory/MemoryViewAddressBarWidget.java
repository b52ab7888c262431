/*
 * Replaces the memory browser's go-to-address bar with a symbol-completing text field that marks
 * failed expressions with an error icon. createControl builds a SymbolCompleteWidget and passes
 * this object to it three times: it supplies the current thread, runs a go, and maps preference
 * keys. performGo queues the caller's callback and asks the browser to navigate.
 * handleExpressionStatus later hands the result to the oldest queued callback and records it, and
 * updateButtons shows or hides the icon from that recorded status. Several methods use the
 * completion widget or the icon without a null check, so createControl must run before them.
 */
package com.ti.ccstudio.debug.internal.ui.memory;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.IGoToAddressCompleteHandler;
import com.ti.ccstudio.debug.ui.SymbolCompleteWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.GoToAddressBarWidget;
import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MemoryViewAddressBarWidget extends GoToAddressBarWidget
        implements SymbolCompleteWidget.IThreadDMContextProvider, SymbolCompleteWidget.IGoToAddressHandler,
        SymbolCompleteWidget.IPreferenceKeyProvider {

    /**
     * Placed between the browser ID and a memory space name by getHistoryKey.
     */
    private static String SEPARATOR = "<seperator>"; //$NON-NLS-1$

    private ControlDecoration fWrongExpression;

    private Composite fComposite;

    private SymbolCompleteWidget fSymbolCompleteWidget;

    protected static int ID_GO_NEW_TAB = 2000;

    /**
     * Result of the last resolved expression. It starts as OK so no error icon shows before the
     * first go.
     */
    private IStatus fExpressionStatus = Status.OK_STATUS;

    private MemoryBrowser memoryBrowser;

    /**
     * Callbacks waiting for a go to finish. performGo appends and handleExpressionStatus removes
     * from the front, so results must arrive in the order the gos were issued.
     */
    private List<IGoToAddressCompleteHandler> expressionList = new ArrayList<IGoToAddressCompleteHandler>();

    /**
     * Thread context handed to the completion widget through get(). It is null until
     * setDebugContext is called.
     */
    private ThreadDMContext fThreadDMC;

    public MemoryViewAddressBarWidget(MemoryBrowser browser) {
        super();
        memoryBrowser = browser;
    }

    @Override
    public Control createControl(Composite parent) {
        // The parent itself is kept and returned as this bar's control, and getHeight measures it.
        fComposite = parent;
        PlatformUI.getWorkbench().getHelpSystem().setHelp(fComposite, ".GoToAddressComposite_context" ); //$NON-NLS-1$

        createSymbolAutoCompleteWidget(parent);

        return fComposite;
    }

    public void clearExpressionHistoryPersistence(Object context) {
        // A null context does nothing. Otherwise the history is cleared just as in
        // clearExpressionHistory, but without resetting the status.
        if (context == null)
            return;

        fSymbolCompleteWidget.clearHistory();
    }

    public void loadSavedExpressions(Object context, String memorySpace) {
        // Both arguments are ignored; only the completion widget's buttons are refreshed.
        fSymbolCompleteWidget.updateButtons();
    }

    public void addExpressionToHistory(Object context, String expr,
            String memorySpace) {
    }

    public void clearExpressionHistory(Object context) {
        fSymbolCompleteWidget.clearHistory();
        // Resolves the oldest pending go callback, if there is one, with OK and resets the stored
        // status.
        handleExpressionStatus(Status.OK_STATUS);
    }

    private void createSymbolAutoCompleteWidget(Composite parent) {

        // This object serves as all three providers the completion widget needs: thread context,
        // go handler and preference key.
        fSymbolCompleteWidget = new SymbolCompleteWidget(MemoryBrowser.ID,
                this, this, this);
        fSymbolCompleteWidget.createControl(parent);

        Text expression = fSymbolCompleteWidget.getExpressionControl();
        fWrongExpression = new ControlDecoration(expression, SWT.TOP | SWT.LEFT);
        FieldDecoration fieldDec = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        fWrongExpression.setImage(fieldDec.getImage());
        fWrongExpression.hide();
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // ControlDecoration paints outside its control, so indenting the text field by the icon
        // width leaves room for the icon on its left.
        data.horizontalIndent = fWrongExpression.getImage().getBounds().width;
        expression.setLayoutData(data);

    }

    @Override
    protected void updateButtons() {
        // The icon changes only when this runs. handleExpressionStatus stores the status without
        // touching the icon.
        if (fExpressionStatus.isOK())
            fWrongExpression.hide();
        else
            fWrongExpression.show();
    }

    @Override
    public int getHeight() {
        return fComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
    }

    @Override
    public Button getButton(int id) {
        return null;

    }

    @Override
    public String getExpressionText() {
        // Surrounding whitespace is removed, so "  0x100 " is returned as "0x100".
        return fSymbolCompleteWidget.getExpressionText().trim();
    }

    @Override
    public void setExpressionText(String text) {
        fSymbolCompleteWidget.setExpressionText(text);
    }


    public Combo getExpressionWidget() {
        return null;
    }

    /**
     * Handles the status of resolving an expression
     *
     * @param status
     */
    public void handleExpressionStatus(IStatus status) {
        IGoToAddressCompleteHandler handler = null;
        // A status arriving with no pending go is only stored.
        if (!expressionList.isEmpty()) {
            handler = expressionList.remove(0);
        }

        if (handler != null) {
            // The handler runs before fExpressionStatus is updated, so getExpressionStatus called
            // from done still returns the previous result.
            handler.done(status);
        }

        fExpressionStatus = status;
    }

    public IStatus getExpressionStatus() {
        return fExpressionStatus;
    }

    @Override
    public void setEnabled(boolean enabled) {
        fSymbolCompleteWidget.setEnabled(enabled);
    }

    private String getHistoryKey(String memorySpace) {
        // For example, memory space "DATA" gives MemoryBrowser.ID, then SEPARATOR, then "DATA". A
        // null or empty space gives MemoryBrowser.ID alone, so each memory space keeps its own
        // history.
        String key = MemoryBrowser.ID;
        if (memorySpace != null && memorySpace.length() > 0)
            key += (SEPARATOR + memorySpace);

        return key;
    }

    @Override
    public ThreadDMContext get() {
        return fThreadDMC;
    }

    @Override
    public void performGo(String expression, IGoToAddressCompleteHandler callback) {
        // Read at call time, so the go targets whatever memory space the browser has selected now.
        String memorySpace = memoryBrowser.getSelectedMemorySpace();

        // Queued before the browser is asked to go, so a status reported during that call still
        // finds this callback.
        expressionList.add(callback);
        memoryBrowser.performGo(false, expression, memorySpace);
    }

    @Override
    public String getKey(String key) {
        // Only the history preference is mapped, to a key that follows the selected memory space.
        // Every other key yields null, and a null key throws.
        if (key.equals(SymbolCompleteWidget.HISTORY_PREF))
            return getHistoryKey(memoryBrowser.getSelectedMemorySpace());
        return null;
    }

    public void setDebugContext(ThreadDMContext context) {
        fThreadDMC = context;
    }

    public String[] getHistory() {
        // Returns an empty array until createControl has built the completion widget.
        if (fSymbolCompleteWidget != null)
            return fSymbolCompleteWidget.getHistory();

        return new String[0];
    }

    public Menu getHistoryMenu() {
        if (fSymbolCompleteWidget != null) {
            Menu menu = fSymbolCompleteWidget.getHistoryMenu();
            // A disposed menu is reported as null, so callers need not check disposal.
            return menu != null && !menu.isDisposed() ? menu : null;
        } else
            return null;
    }
}
