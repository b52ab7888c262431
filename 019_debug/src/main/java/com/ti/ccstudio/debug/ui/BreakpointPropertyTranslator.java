/*
 * Single shared adapter that turns debugger breakpoint properties into Property objects and writes
 * them back. Each interface method forwards its arguments unchanged to the matching static method
 * of BreakpointPropertyFactory.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.core.properties.Property;
import com.ti.ccstudio.debug.internal.ui.breakpoint.BreakpointPropertyFactory;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IBreakpointProperties;

public class BreakpointPropertyTranslator implements IBreakpointPropertyTranslator
{
    /**
     * The private constructor makes this the only instance.
     */
    public static IBreakpointPropertyTranslator instance = new BreakpointPropertyTranslator();

    private BreakpointPropertyTranslator()
    {
    }

    /**
     * Builds the properties from dsProperties; modifiable and modifier are passed through to the
     * factory.
     */
    @Override
    public Property getProperties(IBreakpointProperties dsProperties,
                                  boolean      modifiable,
                                  IPropertyModifier modifier)
    {
        return BreakpointPropertyFactory.createDebuggerProperties(dsProperties, 
                                                                  modifiable,
                                                                  modifier);
    }

    /**
     * Variant without a property modifier, forwarded to the three-argument factory method.
     */
    @Override
    public void setProperties(Property[] properties,
                              IBreakpointProperties dsProperties, 
                              IBreakpointModifier bpModifier)
    {
        BreakpointPropertyFactory.setDebuggerProperties(properties, 
                                                        dsProperties, 
                                                        bpModifier);
    }

    /**
     * Also forwards propModifier, to the four-argument factory overload.
     */
    @Override
    public void setProperties(Property[] properties, 
                              IBreakpointProperties dsProperties,
                              IBreakpointModifier bpModifier,
                              IPropertyModifier propModifier) 
    {
        BreakpointPropertyFactory.setDebuggerProperties (properties, 
                                                         dsProperties, 
                                                         bpModifier,
                                                         propModifier);
    }
}
