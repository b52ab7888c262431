/*
 * Wraps the Modules debug view for UI scripting. The view's viewer tree is wrapped lazily in
 * getControl, and the detail pane is read reflectively from a private VariablesView field. Program
 * and symbol loading, adding and clearing are handed to the debug service of this view's workbench
 * window. Symbol hiding is changed through the Preferences dialog, and single symbols are removed
 * through the tree's context menu.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.impl.DebugService;
import com.ti.ccstudio.scripting.gss.view.IModulesView;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.SWTControlFactory;
import com.ti.ccstudio.scripting.ui.view.IDetailPane;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.debug.internal.ui.views.variables.VariablesView;
import org.eclipse.debug.internal.ui.views.variables.details.DetailPaneProxy;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;

public class ModulesView extends View implements IDetailPane, IModulesView {
    /**
     * Built on the first getControl call from the viewer's SWT tree and reused afterwards.
     */
    private Tree fTree;

    public ModulesView(IViewPart viewPart) {
        super(viewPart, "org.eclipse.debug.ui.ModuleView", new WorkbenchWindow(viewPart));
    }

    @Override
    public IText getDetailPane() throws ScriptingException {
        try {
            // Reads the private fDetailPane field declared in VariablesView; any reflection or
            // cast failure is caught and ends in the error below.
            Object field = SWTAccessor.getDeclaredField(fViewPart, VariablesView.class, "fDetailPane");
            if (field instanceof DetailPaneProxy) {
                DetailPaneProxy detailPane = (DetailPaneProxy) field;
                Control swtControl = detailPane.getCurrentControl();
                IControl control = SWTControlFactory.createScriptingControl(swtControl, null);
                // Only a detail pane whose current control wraps as an IText is returned; every
                // other case reaches the error.
                if (control instanceof IText) {
                    return (IText) control;
                }
            }
        } catch (Exception ex) {
            //exception is caught here. No action needs to be taken.
        }
        UIScripting.throwException("No detail pane does not exist.");
        return null;
    }

    @Override
    public ITree getControl() throws ScriptingException {
        if (fTree == null) {
            // Assumes the part is an AbstractDebugView whose viewer is a StructuredViewer backed
            // by an SWT Tree.
            Viewer v = ((AbstractDebugView) fViewPart).getViewer();
            fTree = new Tree((org.eclipse.swt.widgets.Tree) ((StructuredViewer) v).getControl(), this);
        }
        return fTree;
    }

    @Override
    public void addSymbols(final String path, final int codeOffset, final int dataOffset) throws ScriptingException {
        ((IWorkbenchWindow) getWorkbenchWindow()).getDebugService().addSymbols(path, codeOffset, dataOffset);
    }

    @Override
    public void loadProgram(final String path) throws ScriptingException {
        ((IWorkbenchWindow) getWorkbenchWindow()).getDebugService().loadProgram(path);
    }

    @Override
    public void loadSymbols(final String path, final int codeOffset, final int dataOffset) throws ScriptingException {
        ((IWorkbenchWindow) getWorkbenchWindow()).getDebugService().loadSymbols(path, codeOffset, dataOffset);
    }

    @Override
    public void reloadSymbols(String fileName) throws ScriptingException {
        UIScripting.log();
        UIScripting.throwException("The calling method is not yet implemented.");
    }

    @Override
    public void removeAllSymbols() throws ScriptingException {
        UIScripting.log();
        // Goes through getDebugService, which casts the window to WorkbenchWindow and the service
        // to DebugService.
        getDebugService().removeAllSymbols();
    }

    @Override
    public void removeSymbol(String fileName) throws ScriptingException {
        UIScripting.log();
        UIScripting.throwException("The calling method is not yet implemented.");

    }

    /**
     * Runs a workbench menu action, waits for a dialog titled Load Program, Load Symbols or Add
     * Symbols, fills the program file and, if setOffsets is true, both offsets as decimal strings,
     * then presses OK and waits until the dialog closes.
     */
    private void executeAction(String action, String programName, boolean setOffsets, int codeOffset, int dataOffset) throws ScriptingException {
        getWorkbenchWindow().getMenuAction(action).run();

        IDialog loadProgramDialog = fWorkbenchWindow.waitUntilDialogOpens("<regexp>Load Program|Load Symbols|Add Symbols");

        ICombo combo = (ICombo) loadProgramDialog.findControlByLabel(IText.class, "Program file");
        combo.setText(programName);
        if (setOffsets) {
            IText edit = loadProgramDialog.findControlByLabel(IText.class, "Code offset");
            edit.setText(Integer.toString(codeOffset));

            edit = loadProgramDialog.findControlByLabel(IText.class, "Data offset");
            edit.setText(Integer.toString(dataOffset));
        }
        loadProgramDialog.pressButton("OK");

        loadProgramDialog.waitUntilClosed();
    }

    public void removeSymbols(String symbol) throws ScriptingException {
        // The symbol is placed into a regex unquoted, so regex characters in it keep their meaning
        // and the first node starting with a match is selected.
        this.getControl().selectNode("<regexp>" + symbol + ".*", false);
        IMenuAction action = this.getContextMenuAction("Remove Symbols");
        // If Remove Symbols is disabled, the call does nothing and raises no error.
        if (action.isEnabled()) action.run();
    }

    private DebugService getDebugService() throws ScriptingException {
        return (DebugService) ((WorkbenchWindow) getWorkbenchWindow()).getDebugService();
    }

    @Override
    public void hideSymbolsWithDollarSign(boolean hide) throws ScriptingException {
        hideSymbols("Hide symbols with dollar sign", hide);
    }

    @Override
    public void hideSymbolsWithDoubleUnderscore(boolean hide) throws ScriptingException {
        hideSymbols("Hide symbols with double underscore", hide);
    }

    @Override
    public void hideLibrarySymbols(boolean hide) throws ScriptingException {
        hideSymbols("Hide library symbols", hide);
    }

    /**
     * Opens Preferences from the view menu, selects the Modules View page, sets the checkbox with
     * the given label, then presses OK without waiting for the dialog to close.
     */
    private void hideSymbols(String preferenceLabel, boolean hide) throws ScriptingException {
        this.getMenuAction("Preferences...").run();
        IDialog dlg = this.getWorkbenchWindow().waitUntilDialogOpens("Preferences");
        ITree tree = dlg.findControl(ITree.class);
        tree.selectNode("Code Composer Studio/Debug/Modules View", false);
        IButton btn = dlg.findControlByText(IButton.class, preferenceLabel);
        btn.setChecked(hide);
        dlg.pressButton("OK");
    }
}
