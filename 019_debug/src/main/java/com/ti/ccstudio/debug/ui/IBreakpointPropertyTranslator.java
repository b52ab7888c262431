/*
 * Declares a two-way mapping between engine breakpoint properties and the UI Property model:
 * getProperties builds a Property from breakpoint properties, and setProperties writes edited
 * values back through an IBreakpointModifier. An optional IPropertyModifier lets the caller
 * decide, per property, editability, disabled state, allowed values and the value shown.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.core.properties.Property;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;

public interface IBreakpointPropertyTranslator
{
    public interface IPropertyModifier
    {
        boolean editable(IBreakpointProperty property);

        boolean disabled(IBreakpointProperty property);

        String[] getAllowedValues(IBreakpointProperty property);

        String getValue(String value, IBreakpointProperty property);
    }

    public Property getProperties(IBreakpointProperties breakpointProperties,
            boolean includeDisplayName, IPropertyModifier modifier);

    public void setProperties(Property[] properties, IBreakpointProperties breakpointProperties,
            IBreakpointModifier breakpointModifier);

    public void setProperties(Property[] properties, IBreakpointProperties breakpointProperties,
            IBreakpointModifier breakpointModifier, IPropertyModifier modifier);
}
