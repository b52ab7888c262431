package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.IViewPart;

/**
 * View wrapper for parts that have no scripted control support.
 */
public class UnsupportedView extends View implements IView {

    /**
     * Default constructor.
     * @param viewPart IViewPart with unsupported view
     * @param viewID View ID
     * @param workbenchWindow Workbench window
     */
    public UnsupportedView(IViewPart viewPart, String viewID, IWorkbenchWindow workbenchWindow) {
        super(viewPart, viewID, workbenchWindow);
    }
    
    @Override
    public IControl getControl() throws ScriptingException {
        UIScripting.log();
        // Always null, so control-based operations such as context-menu lookup fail or yield
        // nothing for this view.
        return null;
    }    
}
