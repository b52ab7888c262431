/*
 * A bind that tracks the file value held by a parent file bind. Parent status and value changes
 * both route to onDependantChanged. That method reads the parent's current value and swaps the
 * cached copy only when it differs. The swap is wrapped in the preDependantChanged and
 * postDependantChanged hooks so subclasses can detach from the old value and attach to the new
 * one. Unlike the file bind, construction does not run this check, so the cache starts null.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

abstract class AbstractFileChildBind extends StreamBaseValueBind
{
    AbstractBindDependent fParentBinds;
    AbstractFileValue     abstactFileValue;

    AbstractFileChildBind(StreamModel streamModel, AbstractFileBind fileBind, Object val)
    {
        super(streamModel, val);

        fParentBinds = new AbstractBindDependent(new IBindValue [] { fileBind }) {
            @Override
            public void onStatusChanged(int num, IStatus status)
            {
                onDependantChanged();
            }

            @Override
            public void onValueChanged(int fBindNum, IFinished callback)
            {
                onDependantChanged();
                if (callback != null)
                {
                    callback.done(null);
                }
            }
        };
    }

    void onDependantChanged()
    {
        AbstractFileValue tmp = (AbstractFileValue) fParentBinds.fBinds[0].getValue();
        // Identity comparison, so the hooks run only when the parent hands out a different object,
        // not on repeated notifications with the same one.
        if (tmp == abstactFileValue)
        {
            return;
        }
        
        preDependantChanged();
        abstactFileValue = tmp;
        if (abstactFileValue == null)
        {
            // A null parent value sets an error status but still reaches postDependantChanged,
            // which then sees abstactFileValue as null.
            this.setStatus(AbstractStatus.createErrorStatus("Null value."));
        }
        postDependantChanged();
    }

 
    void preDependantChanged()
    {
    }

    void postDependantChanged()
    {
    }
}
