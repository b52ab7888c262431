/*
 * Carries what a C source editor needs in order to open: a thread context plus either a compiled
 * file location (directory, file and module path) or a bare address, chosen by which constructor
 * is used. isAddressBased reports the address form whenever no compiled file path is present. A
 * source line number can be attached later, and hasSourceLine records whether that happened.
 */
package com.ti.ccstudio.debug.internal.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

public class CSourceEditorInitData implements IPartInitData
{
    private ThreadDMContext threadDmc;
    private long address;
    private String compiledDirPath;
    private String compiledFilePath;
    private String modulePath;
    private int sourceLineNum;
    /**
     * Needed because sourceLineNum defaults to 0, which cannot tell an unset line from one set to
     * 0.
     */
    private boolean hasSourceLine = false;

    public CSourceEditorInitData(ThreadDMContext threadDmc, String compiledDirPath, String compiledFilePath, String modulePath)
    {
        this.threadDmc = threadDmc;
        this.compiledDirPath = compiledDirPath;
        this.compiledFilePath = compiledFilePath;
        this.modulePath = modulePath;
    }
    
    /**
     * Leaves every path field null, so isAddressBased returns true and the path getters return
     * null.
     */
    public CSourceEditorInitData(ThreadDMContext threadDmc, long address)
    {
        this.threadDmc = threadDmc;
        this.address = address;
    }

    @Override
    public ThreadDMContext getThreadContext()
    {
        return threadDmc;
    }

    public boolean isAddressBased()
    {
        // Also true for the path-based constructor when it was given a null compiled file path.
        if (compiledFilePath == null) return true;
        return false;
    }

    public String getCompiledFilePath()
    {
        return compiledFilePath;
    }

    public String getCompiledDirPath()
    {
        return compiledDirPath;
    }

    public String getModulePath()
    {
        return modulePath;
    }

    /**
     * Returns the same context as getThreadContext.
     */
    public ThreadDMContext getThreadDmc()
    {
        return threadDmc;
    }

    public long getAddress()
    {
        return address;
    }

    public void setSourceLineNum(int sourceLineNum)
    {
        hasSourceLine = true;
        this.sourceLineNum = sourceLineNum;
    }

    public boolean hasSourceLine()
    {
        return hasSourceLine;
    }

    public int getSourceLineNum()
    {
        return sourceLineNum;
    }
}
