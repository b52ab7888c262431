/*
 * Gives scripts access to a target-specific multi-purpose view. One method wraps its selection
 * tree and the other its top control, each as a fresh wrapper bound to this view. Both return null
 * instead of failing when the view part is not a TargetSpecificView.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.multi.purpose.view.ui.internal.TargetSpecificView;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IControlPanel;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Composite;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.ui.IViewPart;

public class ControlPanel extends View implements IControlPanel {

    public ControlPanel(IViewPart viewPart)
    {
        super(viewPart, "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView",
                        new WorkbenchWindow(viewPart));
    }

    /**
     * Wraps the SWT tree of the view's viewer; a new wrapper is built on every call rather than
     * cached.
     */
    @Override
    public ITree getSelectionPane() throws ScriptingException
    {

        UIScripting.log();

        if (fViewPart instanceof TargetSpecificView) {
            return new com.ti.ccstudio.scripting.ui.control.impl.Tree(
                            ((TargetSpecificView) fViewPart).getViewer().getTree(), this);
        } else {
            return null;
        }

    }

    /**
     * Wraps the view's own control as a composite, also rebuilt on every call.
     */
    @Override
    public Composite getControl() throws ScriptingException
    {

        UIScripting.log();

        if (fViewPart instanceof TargetSpecificView) {
            return new com.ti.ccstudio.scripting.ui.control.impl.Composite(
                            ((TargetSpecificView) fViewPart).getControl(), this);
        } else {
            return null;
        }

    }

}
