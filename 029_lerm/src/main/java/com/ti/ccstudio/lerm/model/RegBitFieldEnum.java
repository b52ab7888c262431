/*
 * Adapts one native bit-field enumeration entry to a DSF mnemonic and exposes its name,
 * description and numeric value. After cleanup() drops the native entry, the names and description
 * are "" and the value is 0.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IRegisterBitfieldEnum;

import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * Bit field Enum context
 */
public class RegBitFieldEnum implements IRegisters.IMnemonic {
    private IRegisterBitfieldEnum bfe;

    RegBitFieldEnum(IRegisterBitfieldEnum bitfieldEnum) {
        this.bfe = bitfieldEnum;
    }

    void cleanup() {
        this.bfe = null;
    }

    @Override
    public String getShortName() {
        // use long name as short name
        return (this.bfe != null) ? this.bfe.getName() : ""; 
    }

    @Override
    public String getLongName() {
        return (this.bfe != null) ? this.bfe.getName() : "";
    }

    String getDescription() {
        return (this.bfe != null) ? this.bfe.getDescription() : "";
    }

    /**
     * RegBitFieldData.getEnum compares this value with the extracted raw field bits.
     */
    int getValue() {
        return (this.bfe != null) ? this.bfe.getValue() : 0;
    }
}
