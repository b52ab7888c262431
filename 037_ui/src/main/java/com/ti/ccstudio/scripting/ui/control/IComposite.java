/*
 * Declares lookups a script runs on a container to reach its child controls. Each lookup returns
 * the match typed as the IControl subtype named by its Class argument, and the interface also
 * brings in scrolling from IScrollable.
 */
package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import org.eclipse.swt.widgets.Composite;

/**
 * The definition of the composite interface.
 *
 */
public interface IComposite extends IControl, IScrollable
{
    public <T extends IControl> T findControl (Class<T> type) throws ScriptingException;

    public <T extends IControl> T findControl (Class<T> type, boolean isRecursive) throws ScriptingException;

    public <T extends IControl> T findControlSkip (Class<T> type, int skip) throws ScriptingException;

    public <T extends IControl> T findControlByLabel(Class<T> type, String label) throws ScriptingException;

    public <T extends IControl> T findControlByText(Class<T> type, String text) throws ScriptingException;

    public <T extends IControl> T findControlByLabel(Class<T> type, String label, boolean visitGroups) throws ScriptingException;

    public <T extends IControl> T findControlByText(Class<T> type, String text, boolean visitGroups) throws ScriptingException;

    /**
     * Unlike the other lookups, this one takes the SWT Composite to search rather than a Class, so
     * T is fixed only by the type the caller assigns the result to.
     */
    public <T extends IControl> T findFocusControl (Composite compositeToCheck) throws ScriptingException;

    /**
     * afterControl is a control wrapper, not an SWT widget, so the result of an earlier lookup can
     * be passed straight back in.
     */
    public <T extends IControl> T findControlAfter (Class<T> controlClass, IControl afterControl) throws ScriptingException;
}
