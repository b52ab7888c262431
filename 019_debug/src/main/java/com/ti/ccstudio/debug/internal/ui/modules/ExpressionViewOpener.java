/*
 * Opens the Eclipse Expressions view and registers a new watch expression for the text carried by
 * ExpressionViewInitData. Opening and registering run in one SafeRunnable through syncExec, and
 * the opened part is returned to the caller.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.modules.ExpressionViewInitData;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.views.expression.ExpressionView;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An expression view opener
 */
public class ExpressionViewOpener extends WorkbenchPartOpener {

    @Override
    public IWorkbenchPart open(final IWorkbenchWindow window,
            final IPartInitData partInitData) {
        // Any other init data type gets null, and the view is not opened.
        if (!(partInitData instanceof ExpressionViewInitData)) {
            return null;
        }
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                // open view
                result = openView(window, "org.eclipse.debug.ui.ExpressionView");
                // add expression
                if (result != null && result instanceof ExpressionView) {
                    // The expression is created and added only when the opened part really is an
                    // ExpressionView, and it goes to the debug plugin's global expression manager
                    // rather than to the view object.
                    IWatchExpression expression = DebugPlugin.getDefault()
                            .getExpressionManager()
                            .newWatchExpression(
                                    ((ExpressionViewInitData) partInitData)
                                            .getExpression());
                    DebugPlugin.getDefault().getExpressionManager()
                            .addExpression(expression);
                }
            }
        };
        // Blocks until the runnable has run, so result holds the opened part, or null, by the time
        // it is read.
        syncExec(r);
        return (IWorkbenchPart) r.result;
    }
}
