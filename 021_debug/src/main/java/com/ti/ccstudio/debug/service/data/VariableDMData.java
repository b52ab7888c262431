package com.ti.ccstudio.debug.service.data;

import org.eclipse.cdt.dsf.debug.service.IStack;

/**
 * Variable data known from the variable's context: its name. The value is evaluated through the
 * expression service, so none is held here.
 */
public class VariableDMData implements IStack.IVariableDMData {
    String name;

    public VariableDMData(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        // Always null; the value comes from the expression service, not from this data.
        return null;
    }
}
