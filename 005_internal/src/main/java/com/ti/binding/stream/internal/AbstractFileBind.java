/*
 * A named, indexed bind whose state follows its parent files bind. An anonymous dependent listens
 * to that parent and sends every status or value change to the subclass hook onDependantChanged.
 * The only child bind it creates is "$opened".
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

abstract class AbstractFileBind extends StreamBaseValueBindAndBindProvider
{
    AbstractBindDependent fParentBinds;
    String                index;

    AbstractFileBind(StreamModel streamModel, AbstractFilesBind filesBind, String index, String name)
    {
        super(streamModel);
        setName(name);
        this.index = index;

        fParentBinds = new AbstractBindDependent(new IBindValue [] { filesBind}) {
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
        // Runs the hook once so the starting state matches the parent's current value; because
        // this is in the constructor, it runs before any subclass field initializers or
        // constructor body.
        onDependantChanged();
    }

    String getIndex()
    {
        return index;
    }

    abstract void onDependantChanged();

    @Override
    IBind createNewBind(String name)
    {
        // The name is compared exactly; any other name, including a different case, returns null.
        if (name.equals("$opened"))
        {
            return new InOpenedBind(getModel(), this);
        }
        
        return null;
    }
}
