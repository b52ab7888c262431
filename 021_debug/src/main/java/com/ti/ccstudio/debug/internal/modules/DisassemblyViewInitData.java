/*
 * Holds the thread context and start address that initialise a disassembly view; both are fixed at
 * construction.
 */
package com.ti.ccstudio.debug.internal.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

public class DisassemblyViewInitData implements IPartInitData
{
    private ThreadDMContext threadDmc;
    private long startAddress;

    public DisassemblyViewInitData(ThreadDMContext threadDmc, long startAddress)
    {
        this.threadDmc = threadDmc;
        this.startAddress = startAddress;
    }

    @Override
    public ThreadDMContext getThreadContext()
    {
        return threadDmc;
    }

    public long getStartAddress()
    {
        return startAddress;
    }

}
