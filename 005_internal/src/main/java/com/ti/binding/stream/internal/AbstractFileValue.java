/*
 * Holds the state of one named stream file: its name, owning model, opened flag and last error
 * status. Subclasses supply open and addValue. dispose calls open(false), so closing is also the
 * disposal path.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IStatus;

abstract class AbstractFileValue implements IDisposable
{
    String     name;
    boolean    fOpened;
    StreamModel  model;
    IStatus     status;

    AbstractFileValue(StreamModel model, String fileName)
    {
        this.name = fileName;
        this.model = model;
    }

    String getName()
    {
        return name;
    }

    boolean isOpened()
    {
        return fOpened;
    }

    IStatus getStatus()
    {
        return status;
    }

    void clearStatus()
    {
        status = null;
    }

    void setStatus(String msg)
    {
         status = AbstractStatus.createErrorStatus(msg);
    }

    void setStatus(Exception e)
    {
        // Keeps only the exception's message as the error text, not its type.
        setStatus(e.getMessage());
    }

    @Override
    public void dispose()
    {
        open(false);
    }

    abstract void open(boolean b);

    abstract void addValue(Object element);
    
}
