package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * Base class for constant values in an expression.
 *
 */
abstract class Literal extends Value 
{
    /**
     * This is the value returned by
     * {@link #getReturnType(IChannelDescriptor, DataModel)}
     * and {@link #evaluate(IDataField[])}.
     */
    protected IDataField literal;
    
    /**
     * @param input {@inheritDoc}
     * @return The {@link #literal} constructed by the subclass constructors.
     */
    @Override
    public IDataField evaluate(IDataField [] input) 
    {
        // The same instance is returned every time, so callers must not modify it.
        return literal;
    }

    /**
     * {@inheritDoc}
     * <p>This implementation simply returns the {@link #literal} constructed by
     * the subclass constructors.</p>
     */
    @Override
    public IDataField getReturnType(IChannelDescriptor fmt, DataModel model) 
    {
        // The type and the value are the same object, because a constant has a fixed type at parse
        // time.
        return literal;
    }
    
    @Override
    public String toString() 
    {
        // Delegates to the field's own formatting, which may differ from the source token text.
        return literal.toString();
    }
}
