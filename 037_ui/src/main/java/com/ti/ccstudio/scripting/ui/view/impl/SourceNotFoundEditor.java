/*
 * Represents an editor whose source could not be located; it exposes only a scripting Composite,
 * created over the given SWT parent composite, as its control.
 */
package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.impl.Composite;

import org.eclipse.ui.IEditorPart;

public class SourceNotFoundEditor extends Editor {

    protected Composite control;
    
    /**
     * Default constructor.
     * @param part IEditorPart
     * @param workbenchWindow Workbench window
     * @param composite The parent composite.
     */
    public SourceNotFoundEditor(IEditorPart part, IWorkbenchWindow workbenchWindow,
            org.eclipse.swt.widgets.Composite composite) {
        super(part, workbenchWindow);
        // The wrapper is built once in the constructor, and getControl returns that same instance
        // every time.
        control = new Composite(composite, this);
    }

    @Override
    public IComposite getControl() throws ScriptingException {
        return control;
    }

}
