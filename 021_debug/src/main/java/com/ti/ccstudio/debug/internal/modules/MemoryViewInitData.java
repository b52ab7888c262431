package com.ti.ccstudio.debug.internal.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/** 
 * This is a simple class to package up the data needed to initialize
 * a newly opened memory view instance.
 *
 */
public class MemoryViewInitData implements IPartInitData
{
    private ThreadDMContext threadDmc;
    private String expression;
    private int page;

    /**
     * The page value is stored as given; this class places no limits on it.
     */
    public MemoryViewInitData(ThreadDMContext threadDmc, String expression, int page)
    {
        this.threadDmc = threadDmc;
        this.expression = expression;
        this.page = page;
    }

    @Override
    public ThreadDMContext getThreadContext()
    {
        return threadDmc;
    }

    public String getExpression()
    {
        return expression;
    }

    public int getPage()
    {
        return page;
    }

}
