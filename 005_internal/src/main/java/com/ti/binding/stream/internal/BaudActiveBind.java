/*
 * A bind value for the active baud rate, whose starting value is the string "9600" rather than a
 * number.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;

public class BaudActiveBind extends AbstractBindValue
{
    public BaudActiveBind(AbstractBindFactory model)
    {
        super(model, new Integer(9600).toString());
    }
}
