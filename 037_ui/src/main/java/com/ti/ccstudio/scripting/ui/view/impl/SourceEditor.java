/*
 * Scripts a source editor by building a SourceViewer control over the part at construction, then
 * building ruler breakpoint actions on that viewer. enableBreakpoint and toggleBreakpoint delegate
 * to those actions. The hardware and software toggle variants report that they are unsupported
 * instead.
 */
package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IRulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.action.impl.RulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.control.impl.SourceViewer;
import com.ti.ccstudio.scripting.ui.view.ISourceEditor;

import org.eclipse.ui.IEditorPart;

public class SourceEditor extends Editor implements ISourceEditor {
    
    SourceViewer fViewer;
    IRulerBreakpointActions fRulerAction;
    
    /**
     * Default constructor.
     * @param part IEditorPart
     * @param workbenchWindow Workbench window
     * @throws ScriptingException If fails to create SourceViewer
     */
    public SourceEditor(IEditorPart part, IWorkbenchWindow workbenchWindow)
        throws ScriptingException {

        super(part, workbenchWindow);
        // The viewer must exist before createRulerBreakpointActions runs, because the actions are
        // built on it.
        fViewer = new SourceViewer(part, this);
        fRulerAction = createRulerBreakpointActions(fViewer);
    }

    /**
     * Overridable factory called from the constructor, so an override runs before the subclass's
     * own field initializers have executed.
     */
    protected IRulerBreakpointActions createRulerBreakpointActions(IRulerText rullerText) 
        throws ScriptingException {
        return new RulerBreakpointActions(rullerText, this);
    }
    
    @Override
    public IRulerText getControl() throws ScriptingException {       
        return fViewer;
    }
    
    @Override
    public void enableBreakpoint(int line, boolean enable) throws ScriptingException {
        UIScripting.log();
        fRulerAction.enableBreakpoint(line, enable);
    }
    
    /**
     * Reports the call as unsupported through UIScripting.throwException; the line argument is not
     * used.
     */
    @Override
    public void toggleHardwareBreakpoint(int line) throws ScriptingException {
        UIScripting.log();
        UIScripting.throwException("The calling method is not supported."); //$NON-NLS-1$
    }
    
    @Override
    public void toggleSoftwareBreakpoint(int line) throws ScriptingException {
        UIScripting.log();
        UIScripting.throwException("The calling method is not supported."); //$NON-NLS-1$
    }
    
    /**
     * Toggling is handed to the ruler actions for the given line, like enableBreakpoint.
     */
    @Override
    public void toggleBreakpoint(int line) throws ScriptingException {
        UIScripting.log();
        fRulerAction.toggleBreakpoint(line);
    }
}
