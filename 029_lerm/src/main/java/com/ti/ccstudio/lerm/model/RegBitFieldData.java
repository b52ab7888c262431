/*
 * Holds a snapshot of one bit field's value, cut out of its register's RegData when the snapshot
 * is built. The constructor extracts the raw bits and the matching enumeration entry, and it
 * carries over the error state. Each getter answers from that fixed state, or delegates static
 * metadata such as name, description, mnemonics and access to the owning RegBitFieldContext.
 * Writability also needs the server cache to permit both memory and register writes.
 * getFormattedValue renders the value, an error text or a mask for display and editing.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IDspUser;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * data of Bit field context, this guy deals with static data and live data
 */
class RegBitFieldData implements IRegisters.IBitFieldDMData {
    private final RegBitFieldContext context;
    // values are obtained from reg data while creating this instance
    private final long dspvalueraw;
    /**
     * The enumeration entry whose value equals the raw field value, or null when none matches.
     */
    private final RegBitFieldEnum dspvalueenum;
    private final int errorcode;
    private final String errorMessage;

    /**
     * Extracts the value only when the register data is present, valid and the field is readable;
     * otherwise the raw value is 0 and there is no entry.
     */
    RegBitFieldData(RegBitFieldContext ctx, RegData regdata, String errormsg) {
        this.context = ctx;

        if (regdata != null && regdata.isValid() && ctx.isReadable()) {
            long raw = regdata.getDspValueRaw();
            int start = this.context.getBitStart();
            int end = this.context.getBitEnd();
            // Swapping makes start the higher bit and end the lower bit, so the mask loop works
            // whichever order the native field reports.
            if (end > start) {
                start = this.context.getBitEnd();
                end = this.context.getBitStart();
            }
            // The mask grows upward from the lowest bit. For bits 3 to 5: base is 8, then mask
            // becomes 24, then 56. A raw value of 40 gives (40 & 56) >> 3 = 5.
            long base = (end >= 0) ? (1L<<end) : 0;
            long mask = base;
            for (int i=end; i < start; i++) {
                mask = (mask << 1) | base;
            }

            this.dspvalueraw = (end >= 0) ? ((raw & mask) >> end) : 0;
            this.dspvalueenum = this.getEnum(this.dspvalueraw);
        }
        else {
            this.dspvalueraw = 0;
            this.dspvalueenum = null;
        }

        // An explicit errormsg takes precedence over the register's own message; the error code
        // always comes from the register data.
        this.errorcode = (regdata != null) ? regdata.getErrorCode() : 0;
        if (errormsg == null && regdata != null && regdata.getErrorMessage() != null) {
            this.errorMessage = regdata.getErrorMessage();
        }
        else {
            this.errorMessage = errormsg;
        }
    }

    /**
     * NOT implemented yet
     */
    @Override
    public IRegisters.IBitGroup[] getBitGroup() {
        return null;
    }

    /**
     * Does a linear search of the context's enumerations and returns the first entry whose value
     * equals raw, or null when the list is absent or nothing matches.
     */
    RegBitFieldEnum getEnum(long raw) {
        ArrayList<RegBitFieldEnum> list = this.context.getEnumeration();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getValue() == raw) {
                    return list.get(i);
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public IRegisters.IMnemonic getCurrentMnemonicValue() {
        return this.dspvalueenum;
    }

    @Override
    public String getDescription() {
        return this.context.getDescription();
    }

    @Override
    public IRegisters.IMnemonic[] getMnemonics() {
        ArrayList<RegBitFieldEnum> list = this.context.getEnumeration();
        if (list != null) {
            return list.toArray(new IRegisters.IMnemonic[list.size()]);
        }
        return null;
    }

    @Override
    public String getName() {
        return this.context.getName();
    }

    @Override
    public boolean hasSideEffects() {
        return false;
    }

    @Override
    public boolean isReadOnce() {
        return false;
    }

    @Override
    public boolean isReadable() {
        if (this.context != null) {
            return this.context.isReadable();
        }
        return false;
    }

    @Override
    public boolean isWriteOnce() {
        return false;
    }

    @Override
    public boolean isWriteable() {
        if (this.context != null) {
            if (!this.context.isWriteable()) return false;
            // A writable field still counts as read-only unless the server cache allows both
            // memory-write and register-write access.
            boolean b1 = this.context.getServerData().allowTargetAccess(IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE);
            if (!b1) return false;
            boolean b2 = this.context.getServerData().allowTargetAccess(IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE);
            if (!b2) return false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isZeroBasedNumbering() {
        return false;
    }

    @Override
    public boolean isZeroBitLeftMost() {
        return false;
    }

    /**
     * Invalid data gives "" for editing, or else the error message, falling back to the
     * unable-to-read text. Readable data is formatted over the field length, with natural format
     * mapped to binary. An unreadable field shows one '*' per bit, for example "****" for a 4-bit
     * field, or "" when editable.
     */
    String getFormattedValue(String fmtId, boolean editable) {
        if (!this.isValid()) {
            if (editable) {
                return "";
            }
            String ans = this.getErrorMessage();
            if (ans == null) {
                ans = ExtMsg.RegData_UnableToRead;
            }
            return ans;
        }

        if (this.isReadable()) {
            String formatId = fmtId;
            if (IFormattedValues.NATURAL_FORMAT.equals(formatId)) formatId = IFormattedValues.BINARY_FORMAT;
            return ValueFormatter.formatRaw(this.dspvalueraw, formatId, this.context.getBitFieldLength());
        }
        else if (!editable) {
            int len = this.context.getBitFieldLength();
            StringBuilder ans = new StringBuilder(len);
            for (int i = 0; i < len; i++) {
                ans.append('*');
            }
            return ans.toString();
        }
        else {
            return "";
        }
    }

    /**
     * Valid only when both the error message is null and the error code is 0.
     */
    boolean isValid() {
        if (this.errorMessage == null && this.errorcode == 0) return true;
        return false;
    }

    String getErrorMessage() {
        return this.errorMessage;
    }
}
