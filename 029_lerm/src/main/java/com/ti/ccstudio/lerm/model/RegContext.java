/*
 * Wraps one native register as a DSF register context beneath a register-group context, with id
 * "r:" plus its index in the parent. Bit-field child contexts are created on demand and cached by
 * index in bfs, which is guarded by its own monitor. The DSP memory and value objects used for
 * reads and writes are built lazily by full(). Pending register and bit-field reads are parked
 * here under readlock until abortReads hands them back. cleanup either drops only the live data or
 * releases the native register and every child as well.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterBitfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * Register context
 * 
 */
public class RegContext extends MyDMContext implements IRegisters.IRegisterDMContext, IRegContextExt {
    static final String RegWatchPrefix = "REG( ";
    static final String RegWatchSuffix = " )";

    /**
     * Shared zero-length result for a released register or a register without bit fields.
     */
    static final RegBitFieldContext[] emptyBfs = new RegBitFieldContext[0];

    private IRegister reg; // native DSP register
    private IDspMemory dm; // needed for read/write values, it is created in full() method which is called in getDspMemory method.
    private IDspValue dv; // needed for read/write values, it is created in full() method which is called in getDspValue method.
    /**
     * Replaced by setData with each new read result; cleanup sets it to null.
     */
    private RegData regdata; // this guy is updated during execution
    private final RegServerCache svrdata;
    private ArrayList<RegBitFieldContext> bfs;
    private volatile boolean full = false;

    public RegContext(RegGroupContext ctx, RegServerCache cache, IRegister register) {
        super(ctx, "r:" + register.getIndexInParent());
        this.regdata = null;
        this.bfs = new ArrayList<RegBitFieldContext>(0);
        this.svrdata = cache;
        this.reg = register;
    }

    /**
     * Runs at most once, through getDspMemory or getDspValue, and builds the value and memory
     * objects from the thread context's task and user.
     */
    private void full() {
        if (this.full) return;
        synchronized (this) {
            if (this.full) return;
            if (this.reg == null) return;
            // full is set before the try block, so a failure in the native calls is not retried
            // and dm and dv stay null.
            this.full = true;

            try {
                final ThreadDMContext threadctx = this.svrdata.getThreadDMContext();
                final IDspTask task = threadctx.getTask();
                final IDspUser user = threadctx.getUser();
                final IMemoryAccess ma = task.getMemoryAccess();
                // Create a dummy IDspValue for the register
                IDspValue dv = user.createDspValue(IDspValue.Type.INT, 0L);
                IDspValue.Type dvt = dv.bestMatchedUDataTypeType(this.getBitLength(), (short) this.getPage());
                this.dv = user.createDspValue(dvt, 0L);
                this.dm = ma.createDspMemory(this.reg);
            }
            catch (Exception e) {}
        }
    }

    RegServerCache getServerData() {
        return this.svrdata;
    }

    IRegister getNative() {
        return this.reg;
    }

    /**
     * Under the bfs lock, it takes a snapshot of the children and empties the list only for a full
     * cleanup; the children are then cleaned outside the lock with the same dataonly flag.
     */
    void cleanup(boolean dataonly) {
        RegBitFieldContext[] local = null;
        synchronized (this.bfs) {
            local = this.bfs.toArray(new RegBitFieldContext[this.bfs.size()]);
            if (!dataonly) this.bfs.clear();
        }
        this.regdata = null;
        if (!dataonly) this.reg = null;

        for (RegBitFieldContext bf : local) {
            if (bf != null) {
                bf.cleanup(dataonly);
            }
        }
    }

    ////////////////////////////////////////////////
    // Pending reads and RegData access

    RegService.RegRead regRead;
    /**
     * Pending reads, keyed by bit-field context; abortReads takes them under readlock and drops
     * the map.
     */
    Map<IRegisters.IBitFieldDMContext, RegService.BitFieldRead> bitfieldReads;
    Object readlock = new Object();

    /**
     * Moves every pending register and bit-field read into the caller's lists and resets both
     * slots, all under readlock, so the caller can abort them without holding the lock.
     */
    void abortReads(ArrayList<RegService.RegRead> read1, ArrayList<RegService.BitFieldRead> read2) {
        synchronized(this.readlock) {
            if (this.regRead != null) {
                read1.add(this.regRead);
                this.regRead = null;
            }
            if (this.bitfieldReads != null) {
                read2.addAll(this.bitfieldReads.values());
                this.bitfieldReads.clear();
                this.bitfieldReads = null;
            }
        }
    }

    RegData getData() {
        return this.regdata;
    }

    void setData(RegData data) {
        this.regdata = data;
    }

    IDspMemory getDspMemory() {
        this.full();
        return this.dm;
    }

    IDspValue getDspValue() {
        this.full();
        return this.dv;
    }

    String getAddress() {
        if (reg == null) return "";

        long regaddress = this.reg.getAddress();
        // Long.toHexString gives lowercase digits with no prefix, so an address of 31 becomes
        // "0x1f".
        String address0 = Long.toHexString(regaddress);
        if (address0.length() > 0) {
            boolean prefix = address0.startsWith("0x") || address0.startsWith("0X");
            if (!prefix) {
                return "0x" + address0;
            }
            else {
                return address0;
            }
        }
        else {
            return null;
        }
    }

    int getPage() {
        return (this.reg != null) ? this.reg.getPage() : 0;
    }

    String getPageName() {
        final ThreadDMContext threadctx = this.svrdata.getThreadDMContext();
        final IDspUser user = threadctx.getUser();
        return user.nameOfMemoryPage((short) this.getPage());
    }

    @Override
    public String getExpression() {
        return (this.reg != null) ? this.reg.getName() : "";
    }

    @Override
    public String getName() {
        return (this.reg != null) ? this.reg.getAlias() : "";
    }

    /**
     * Appends the core or memory-mapped label in brackets, as in "Status [label]", or returns the
     * label alone when the native description is empty.
     */
    String getDescription() {
        if (this.reg == null) return "";

        String coreOrMemory = null;
        if (this.reg.isMemoryMappedRegister()) {
            coreOrMemory = ExtMsg.RegContext_MemReg;
        }
        else {
            coreOrMemory = ExtMsg.RegContext_CoreReg;
        }

        String desc = this.reg.getDescription();
        if (desc != null && desc.length() > 0) {
            return desc + " [" + coreOrMemory + "]";
        }
        else {
            if (coreOrMemory != null) {
                return coreOrMemory;
            }
            else {
                return "";
            }
        }
    }

    boolean isReadable() {
        return (this.reg != null) ? this.reg.isReadable() : false;
    }

    boolean isWriteable() {
        return (this.reg != null) ? this.reg.isWriteable() : false;
    }

    int getBitLength() {
        return (this.reg != null) ? this.reg.getBitLength() : 0;
    }

    @Override
    public boolean canCreateWatchExpression() {
        return true;
    }

    @Override
    public String createWatchExpression() {
        // Prefixes the group's watch expression when the group implements IRegContextExt, for
        // example "GROUP.REG( ACC )"; otherwise the result is just "REG( ACC )".
        IRegisters.IRegisterGroupDMContext p = DMContexts.getParentOfType(this, IRegisters.IRegisterGroupDMContext.class);
        StringBuilder sb = new StringBuilder();
        if (p instanceof IRegContextExt) {
            sb.append(((IRegContextExt) p).createWatchExpression());
        }
        if (sb.length() > 0) sb.append(".");
        sb.append(RegWatchPrefix).append(this.getName()).append(RegWatchSuffix);
        return sb.toString();
    }

    @Override
    public boolean isMemoryMapped() {
        return (this.reg != null) ? this.reg.isMemoryMappedRegister() : false;
    }

    /**
     * Returns all bit-field contexts and creates only those not yet cached, so repeated calls
     * return the same instances.
     */
    RegBitFieldContext[] getBitFields() throws Exception {
        if (this.reg == null) return emptyBfs;

        List<IRegisterBitfield> x = this.reg.getBitfields();
        if (x.size() == 0) return emptyBfs;

        synchronized (this.bfs) {
            // The loop needs bfs to hold at least one slot per native field, with null marking a
            // field whose context is not built yet.
            RegServerCache.fillIfNotYet(this.bfs, x.size());

            int i = 0;
            for (IRegisterBitfield f : x) {
                if (this.bfs.get(i) == null) {
                    this.bfs.set(i, new RegBitFieldContext(this, this.svrdata, f));
                }
                i++;
            }

            return this.bfs.toArray(new RegBitFieldContext[this.bfs.size()]);
        }
    }

    /**
     * A negative offset means 0 and a negative length means to the end. For 5 fields, offset 3 and
     * length 4 clamp to indices 3 and 4; an offset of 5 or more throws IllegalArgumentException.
     */
    RegBitFieldContext[] getBitFields(int offset, int length) throws Exception {
        if (this.reg == null) return emptyBfs;

        List<IRegisterBitfield> x = this.reg.getBitfields();
        if (x.size() == 0) return emptyBfs;

        int startindex = (offset < 0) ? 0 : offset;
        int endindex = (length < 0) ? x.size() : (startindex + length);
        if (x.size() <= startindex) throw new IllegalArgumentException();
        if (x.size() < endindex) endindex = x.size();

        synchronized (this.bfs) {
            RegServerCache.fillIfNotYet(this.bfs, x.size());

            RegBitFieldContext[] ans = new RegBitFieldContext[endindex - startindex];
            for (int i = startindex; i < endindex; i++) {
                if (this.bfs.get(i) == null) {
                    this.bfs.set(i, new RegBitFieldContext(this, this.svrdata, x.get(i)));
                }
                ans[i - startindex] = this.bfs.get(i);
            }
            return ans;
        }
    }

    int getBitFieldsCount() {
        return (this.reg != null) ? this.reg.getBitfields().size() : 0;
    }

    /**
     * Expects a watch expression in which "BFLD(" appears after position 0. For "REG( ACC ).BFLD(
     * C )", the name is the text between "BFLD(" and the next ")", trimmed to "C".
     */
    RegBitFieldContext findBitField(String bfname) throws Exception {
        if (this.reg == null) return null;

        String name = null;
        String prefix = RegBitFieldContext.BitFieldWatchPrefix.trim();
        int start = bfname.indexOf(prefix);
        if (start > 0) {
            start = start + prefix.length();
            int end = bfname.indexOf(RegBitFieldContext.BitFieldWatchSuffix.trim(), start);
            if (end > start) {
                name = bfname.substring(start, end).trim();
            }
        }

        // Null is returned when no name could be parsed, and also when no native field has a
        // matching alias.
        if (name == null) return null;

        List<IRegisterBitfield> x = this.reg.getBitfields();
        RegBitFieldContext context;
        for (IRegisterBitfield f : x) {
            if (name.equals(f.getAlias())) {
                synchronized (this.bfs) {
                    RegServerCache.fillIfNotYet(this.bfs, x.size());

                    // The cache slot comes from the field's index in its parent, so it matches the
                    // slot that getBitFields fills for the same field.
                    int i = f.getIndexInParent();
                    if (this.bfs.get(i) == null) {
                        this.bfs.set(i, new RegBitFieldContext(this, this.svrdata, f));
                    }
                    context = this.bfs.get(i);
                    return context;
                }
            }
        }
        return null;
    }
}
