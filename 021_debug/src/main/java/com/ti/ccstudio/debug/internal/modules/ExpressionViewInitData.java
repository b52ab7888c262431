package com.ti.ccstudio.debug.internal.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/** 
 * This is a simple class to package up the data needed to initialize
 * a newly opened expressions view instance.
 *
 */
public class ExpressionViewInitData implements IPartInitData
{
    private ThreadDMContext threadDmc;
    private String expression;

    /**
     * Both values are stored as given, and a null expression is not rejected.
     */
    public ExpressionViewInitData(ThreadDMContext threadDmc, String expression)
    {
        this.threadDmc = threadDmc;
        this.expression = expression;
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

}
