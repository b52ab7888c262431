/*
 * Wraps one native register bit field as a DSF bit-field context below its register context. The
 * context id is "rf:" plus the field's index in its parent. Name, bit range, access flags and
 * expressions are read through to the native field while it is held. Enumerations are built
 * lazily, at most once, and live values are kept in a replaceable RegBitFieldData. cleanup(true)
 * drops only the live value; cleanup(false) also releases the native field and every enumeration,
 * after which getters return "", 0 or false.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IRegisterBitfield;
import com.ti.debug.engine.IRegisterBitfieldEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * Bit field context
 */
public class RegBitFieldContext extends MyDMContext implements IRegisters.IBitFieldDMContext, IRegContextExt {
    /**
     * RegContext.findBitField trims both constants and parses a field name back out of the text
     * that createWatchExpression produces.
     */
    static final String BitFieldWatchPrefix = "BFLD( ";
    static final String BitFieldWatchSuffix = " )";

    /**
     * Replaced by setData with each new read result; cleanup sets it to null.
     */
    private RegBitFieldData regbfdata; // this guy is updated during execution
    private IRegisterBitfield bf; // native DSP bit field
    private final RegServerCache svrdata;
    private ArrayList<RegBitFieldEnum> enumerations = null;
    /**
     * Kept volatile so the unsynchronized first check in full() sees a value published by another
     * thread.
     */
    private volatile boolean full = false;

    public RegBitFieldContext(RegContext ctx, RegServerCache cache, IRegisterBitfield bitfield) {
        super(ctx, "rf:" + bitfield.getIndexInParent());
        this.svrdata = cache;
        this.bf = bitfield;
    }

    /**
     * Uses double-checked locking to turn the native enum list into RegBitFieldEnum wrappers the
     * first time getEnumeration is called.
     */
    private void full() {
        if (this.full) return;
        synchronized (this) {
            if (this.full) return;
            // A null native field returns before full is set, so the load is tried again on a
            // later call.
            if (this.bf == null) return;
            this.full = true;

            try {
                List<IRegisterBitfieldEnum> e = this.bf.getEnums();
                this.enumerations = new ArrayList<RegBitFieldEnum>(e.size());
                for (IRegisterBitfieldEnum bfe : e) {
                    this.enumerations.add(new RegBitFieldEnum(bfe));
                }
            }
            catch (Exception e) {
                // Leaving enumerations null makes getEnumeration report no mnemonics; full stays
                // true, so the load is not retried.
                this.enumerations = null;
            }
        }
    }

    RegServerCache getServerData() {
        return this.svrdata;
    }

    IRegisterBitfield getNative() {
        return this.bf;
    }

    /**
     * Native references are released outside the lock: the enum list is copied and cleared under
     * the lock, then each wrapper is cleaned.
     */
    void cleanup(boolean dataonly) {
        this.regbfdata = null;
        if (!dataonly) {
            this.bf = null;

            RegBitFieldEnum[] local = null;
            synchronized (this) {
                if (this.enumerations != null) {
                    local = this.enumerations.toArray(new RegBitFieldEnum[this.enumerations.size()]);
                    this.enumerations.clear();
                }
            }
            if (local != null) {
                for (RegBitFieldEnum e : local) {
                    e.cleanup();
                }
            }
        }
    }

    RegBitFieldData getData() {
        return this.regbfdata;
    }

    void setData(RegBitFieldData data) {
        this.regbfdata = data;
    }

    @Override
    public String getExpression() {
        if (this.bf != null) {
            // Combines the parent register's name with this field's alias, for example register
            // ST1 with alias C gives "ST1.C".
            return this.bf.getParent().getName() + "." + this.getName();
        }
        return "";
    }

    @Override
    public String getName() {
        return (this.bf != null) ? this.bf.getAlias() : "";
    }

    String getDescription() {
        return (this.bf != null) ? this.bf.getDescription() : "";
    }

    int getBitFieldLength() {
        return (this.bf != null) ? this.bf.getLength() : 0;
    }

    int getBitStart() {
        return (this.bf != null) ? this.bf.getStartBit() : 0;
    }

    int getBitEnd() {
        return (this.bf != null) ? this.bf.getEndBit() : 0;
    }

    ArrayList<RegBitFieldEnum> getEnumeration() {
        this.full();
        return this.enumerations;
    }

    boolean isReadable() {
        return (this.bf != null) ? this.bf.isReadable() : false;
    }

    boolean isWriteable() {
        return (this.bf != null) ? this.bf.isWriteable() : false;
    }

    @Override
    public boolean canCreateWatchExpression() {
        return true;
    }

    /**
     * Prefixes the parent register's watch expression when that parent implements IRegContextExt,
     * for example "REG( ST1 )" becomes "REG( ST1 ).BFLD( C )"; without a usable parent, only
     * "BFLD( C )" remains.
     */
    @Override
    public String createWatchExpression() {
        IRegisters.IRegisterDMContext p = DMContexts.getParentOfType(this, IRegisters.IRegisterDMContext.class);
        StringBuilder sb = new StringBuilder();
        if (p instanceof IRegContextExt) {
            sb.append(((IRegContextExt) p).createWatchExpression());
        }
        if (sb.length() > 0) sb.append(".");
        sb.append(BitFieldWatchPrefix).append(this.getName()).append(BitFieldWatchSuffix);
        return sb.toString();
    }

    @Override
    public boolean isMemoryMapped() {
        // Reports true once the native field has been released.
        return (this.bf != null) ? this.bf.getParent().isMemoryMappedRegister() : true;
    }
}
