/*
 * Abstract holder for one auto-submit flag, set at construction and read through getAutoSubmit.
 */
package com.ti.dvt.ccstudioideadapter.ui.actions;

public abstract class ShowInInfo
{
    public ShowInInfo(boolean autoSubmit)
    {
        fAutoSubmit = autoSubmit;
    }

    public boolean getAutoSubmit()
    {
        return fAutoSubmit;
    }
    private boolean fAutoSubmit = false;
}
