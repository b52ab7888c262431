package com.ti.ccstudio.scripting.gss;

/**
 * Interface representation of a debug context
 */
public interface IDebugContext {
    /**
     * Sets the name of top stack frame.
     * 
     * @param topStackFrame
     *            The name of top stack frame.
     */
    public void setTopStackFrame(String topStackFrame);

    /**
     * Returns the name of the top stack frame.
     * 
     * @return The name of the top stack frame.
     */
    public String getTopStackFrame();
}
