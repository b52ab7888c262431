/*
 * Serves disassembly requests for one thread by passing them to a disassembly manager that the
 * thread's task creates, and completes each request monitor inside the manager's asynchronous
 * callback. Address ranges that could not be decoded are padded with invalid placeholder
 * instructions, one per minimum opcode size. Mixed requests group consecutive lines that share a
 * source file and line. The constructor registers three listeners (refresh, new symbols and
 * disassembly property changes), and each of them asks the UI delegate to refresh the disassembly
 * views. dispose removes these listeners again.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.data.TIAsmInstruction;
import com.ti.ccstudio.debug.service.data.TIMixedInstruction;
import com.ti.debug.engine.IDisAsmAlignResult;
import com.ti.debug.engine.IDisAsmManager;
import com.ti.debug.engine.IDisAsmPatchResult;
import com.ti.debug.engine.IDisAsmResult;
import com.ti.debug.engine.IDisAsmSourceLine;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.debug.service.IMixedInstruction;
import org.eclipse.core.runtime.IStatus;

/**
 * This class is the CCS data model context for requesting dissasmembly
 * information. This data model context is parented by a ThreadDMContext.
 */
@SuppressWarnings("hiding")
public class DisassemblyDMContext extends ThreadChildDMContext implements IDisassembly.IDisassemblyDMContext
{
    /** The maximum number of lines per page allowed */
    static final int    MAX_LINES_PER_PAGE = 100;

    /** Disable opcode alignment */
    static final boolean    disableAlignment = System.getProperty("dasm.disableAlignment") != null;

    /** The disassembly manager for this data model node */
    private IDisAsmManager              fDisAsmManager;

    /**
     * This is the class constructor.
     * 
     * @param threadDmc The ThreadDMContext object that is used to reference the executable being debugged.
     */
    public DisassemblyDMContext(final ThreadDMContext threadDmc){
        super(threadDmc, "disassembly");

        // Get the disassembly manager for this thread
        fDisAsmManager = getThreadDMContext().getTask().createDisAsmManager();

        // Add event handlers
        threadDmc.getUser().onRefreshWithReason().addIObjectEventListener(fRefreshListener);
        // The symbol and property listeners are built here, not where the fields are declared,
        // because they capture the constructor parameter threadDmc. fRefreshListener is set at its
        // declaration, and Java runs that initializer before this constructor body, so it is
        // already non-null when it is registered above.
        fSymbolListener = new IBooleanEventListener() {
            public void onEvent(boolean data) {
                if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("dsEVENT Symbol event (refreshing view)", IDebugFilter.DISASSEMBLY);
                CCSDebugPlugin.getDefault().getDebugUIDelegate().refreshDisassemblyViews();
            }};
        threadDmc.getUser().onNewSymbols().addIBooleanEventListener(fSymbolListener);
        fPropertyListener = new IStringEventListener() {
            public void onEvent(String property) {
                // Only a property that the properties context reports as part of the "disassembly"
                // module triggers a refresh; all other property changes are ignored.
                if(threadDmc.getPropertiesDMContext().getProperties().isModuleProperty("disassembly", property)) {
                    if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("dsEVENT Disassembly style changed (refreshing view)", IDebugFilter.DISASSEMBLY);
                    CCSDebugPlugin.getDefault().getDebugUIDelegate().refreshDisassemblyViews();
                }
            }};
        threadDmc.getPropertiesDMContext().addPropertyChangeListener(fPropertyListener);
    }

    /**
     * Removes the event listeners registered by this context.
     */
    public void dispose() {
        // Each listener is removed from the same source it was added to in the constructor. The
        // manager is not released here, so requests made after dispose still reach it, but events
        // no longer refresh the views through this context.
        getThreadDMContext().getUser().onRefreshWithReason().removeIObjectEventListener(fRefreshListener);
        getThreadDMContext().getUser().onNewSymbols().removeIBooleanEventListener(fSymbolListener);
        getThreadDMContext().getPropertiesDMContext().removePropertyChangeListner(fPropertyListener);
    }

    /** Event listener for refresh events from Core */
    private IObjectEventListener<IRefreshEventData> fRefreshListener = new IObjectEventListener<IRefreshEventData>() {
        @Override
        public void onEvent(final IRefreshEventData data) {
            // Target halts and program loads return early without a refresh. Every other reason,
            // including any reason not listed in the switch, falls through to the refresh below.
            switch(data.getReasonForRefresh()) {
                case TargetHalt:
                case ProgramLoad:
                    return;
            }
            if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("dsEVENT Refresh event (refreshing view)", IDebugFilter.DISASSEMBLY);

            // Refresh the disassembly view
            CCSDebugPlugin.getDefault().getDebugUIDelegate().refreshDisassemblyViews();
        }
    };

    /** Event listener for New Symbol events from Core */
    private IBooleanEventListener fSymbolListener;

    /** Event listener for disassembly property changes */
    private IStringEventListener fPropertyListener;

    /**
     * The address is narrowed to a 64-bit long, so bits above 64 are dropped. A manager exception
     * is reported as false, which looks the same as an address that is not at the PC.
     */
    public boolean isAddressAtPC(final BigInteger address) {
       try {
           return fDisAsmManager.isAddressAtPC(address.longValue());
       } catch(XPCOMException e) {
           return false;
       }
    }

    /** Cached value for the minimum opcode size of the target platform */
    private Long fMinOpcodeSize;

    /**
     * The first query result is cached, and later calls skip the manager. If the query throws, 4
     * is cached instead, so from then on this context always answers 4.
     */
    public long getMinOpcodeSize() {
        try {
            if(fMinOpcodeSize == null) {
                fMinOpcodeSize = fDisAsmManager.getMinOpcodeSize();
            }
        } catch(XPCOMException e) {
            // Fall back to a default size
            fMinOpcodeSize = 4L;
        }
        return fMinOpcodeSize;
    }

    /**
     * The manager is asked on every call, and nothing is cached. An exception is read as no patch
     * support.
     */
    public boolean canPatchAssembly() {
        try {
            return fDisAsmManager.doesTargetSupportPatchAsm();
        } catch(XPCOMException e) {
            return false;
        }
    }

    /**
     * rm is completed only in the manager's callback. A null or empty error message counts as
     * success. A non-empty message, or an exception while reading it, sets an ERROR status, and
     * done() is called in every case.
     */
    public void patchAssembly(final BigInteger address, final String instruction, final RequestMonitor rm) {

        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsAddRequest patchAsm", IDebugFilter.DISASSEMBLY);
        fDisAsmManager.patchAsm(address.longValue(), instruction, new IObjectEventListener<IDisAsmPatchResult>() {
            @Override
            public void onEvent(final IDisAsmPatchResult data) {
                try {
                    String errorMessage = data.getErrorMessage();
                    if(errorMessage != null  &&  errorMessage.length() != 0) {
                        rm.setStatus(CCSDebugPlugin.createStatus(IStatus.ERROR, -1, errorMessage, null));
                    }
                } catch (XPCOMException e) {
                   rm.setStatus(CCSDebugPlugin.createStatus(IStatus.ERROR, -1, e.getMessage(), e));
                }
                rm.done();
                if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsEvent patchAsm completed", IDebugFilter.DISASSEMBLY);
            }
        });
    }

    /**
     * The answer is the manager's aligned address, accepted only if it does not lie above the
     * request. If the system property dasm.disableAlignment is set to any value, the address is
     * returned unchanged without asking the manager.
     */
    public void alignOpcode(final BigInteger address, final DataRequestMonitor<BigInteger> drm) {

        if(disableAlignment) {
            drm.setData(address);
            drm.done();
            return;
        }

        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsAddRequest alignOpcode - 0x" + Long.toHexString(address.longValue()), IDebugFilter.DISASSEMBLY);

        // Returns the aligned address from the address provided
        long addr = address.longValue();
        fDisAsmManager.alignAddress(addr, new IObjectEventListener<IDisAsmAlignResult>() {
            @Override
            public void onEvent(final IDisAsmAlignResult result) {
                String hexString = "badf00d";
                // A result code of 0 counts as failure: the monitor is failed with code -1 and no
                // data is set.
                if(result.getResultCode() == 0) {
                    CCSDebugPlugin.failRequest(drm, -1);
                } else {
                    long alignedAddr = result.getAlignedAddress();
                    // An aligned address above the request is logged and discarded, and the
                    // request is used instead. Example: a request of 0x1002 with an answer of
                    // 0x1004 yields 0x1002, while an answer of 0x1000 is kept. The comparison uses
                    // signed longs.
                    if(alignedAddr > address.longValue()) {
                        String msg = DisassemblyDMContext.this.getTask().getFullPathName() +
                                     " - WARNING: opCode alignment dropped! (Requested address 0x" + Long.toHexString(address.longValue())
                                     + " | aligned address 0x" + Long.toHexString(alignedAddr) + ")";
                        CCSDebugPlugin.log(msg);
                        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\t" + msg, IDebugFilter.DISASSEMBLY);
                        alignedAddr = address.longValue(); // no alignment
                    }
                    // All 64 bits of the address are kept. Negative values turn into a large
                    // positive BigInteger, because the hex text has no sign.
                    hexString = Long.toHexString(alignedAddr);
                    drm.setData(new BigInteger(hexString, 16));
                    drm.done();
                }
                if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsEvent alignOpcode completed - 0x" + hexString, IDebugFilter.DISASSEMBLY);
            }
        });
    }

    /**
     * Creates a list of invalid instructions from the specified range.
     * 
     * @param reqStartAddr
     *            Requested starting address
     * @param requestEndAddr
     *            Requested ending address
     * @param nextStartAddr
     *            Next start address returned from Core
     * @return List of invalid instructions
     */
    private List<TIAsmInstruction> createInvalidAddressRange(final BigInteger reqStartAddr, final BigInteger requestEndAddr, final BigInteger nextStartAddr) {
        List<TIAsmInstruction> instructions = new ArrayList<TIAsmInstruction>();

        // Calculate address range
        long reqEndAddr = requestEndAddr.longValue();
        long tmp = nextStartAddr.longValue();
        // A next address below the requested start is clamped up to the start. This includes the
        // ZERO passed when disassembly fails, so in that case the whole range is padded.
        if(tmp < reqStartAddr.longValue()) {
            tmp = reqStartAddr.longValue();
        }

        // Assign invalid attribute to each min OPCODE size address
        long opCode = getMinOpcodeSize();
        // The loop runs only while i + opCode is below the end. Example: start 0x108, end 0x110
        // and size 4 add only 0x108, because 0x10C + 4 is not below 0x110. A range shorter than
        // one opcode past the start yields an empty list.
        for(long i = tmp; i + opCode < reqEndAddr; i += opCode) {
            instructions.add(TIAsmInstruction.createInvalidInstruction(BigInteger.valueOf(i)));
        }

        return instructions;
    }

    /**
     * Return codes 0 and 1 both count as usable output. Each decoded line becomes an instruction,
     * and the range from the manager's next start address up to endAddr is then padded with
     * invalid entries. Any other code gives only invalid entries over the whole requested range.
     */
    public void getInstructions(final BigInteger startAddr, final BigInteger endAddr, final DataRequestMonitor<IInstruction[]> drm)
    {
        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsAddRequest getInstructions startAddr=0x" + startAddr.toString(16) + " endAddr=0x" + endAddr.toString(16), IDebugFilter.DISASSEMBLY);

        fDisAsmManager.disassemble(startAddr.longValue(), endAddr.longValue(), false, new IObjectEventListener<IDisAsmResult>() {
            @Override
            public void onEvent(final IDisAsmResult result) {
                List<TIAsmInstruction> instructions = new ArrayList<TIAsmInstruction>();
                try {
                    int ret = result.getReturnCode();
                    if (ret == 0 || ret == 1)
                    {
                        int lines = result.getNumberOfLines();
                        for (int i = 0; i < lines; i++)
                        {
                            IDisAsmSourceLine line = result.getLine(i);

                            TIAsmInstruction instr = new TIAsmInstruction(line);
                            instructions.add(instr);
                        }

                        // Fill the rest of the requested range with invalid instructions
                        instructions.addAll(createInvalidAddressRange(startAddr, endAddr, BigInteger.valueOf(result.getNextStartAddress())));
                    } else {
                        // Create entire invalid range
                        instructions.addAll(createInvalidAddressRange(startAddr, endAddr, BigInteger.ZERO));
                    }
                } catch (XPCOMException e) {
                    // An exception throws away any partial results, and the monitor still
                    // succeeds, with an empty array instead of an error status.
                    instructions = new ArrayList<TIAsmInstruction>();
                }

                // Data is set and done() is called on every path, so the caller is always
                // completed, even when the result is empty.
                drm.setData(instructions.toArray(new TIAsmInstruction[0]));
                drm.done();

                if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsEvent getInstruction completed", IDebugFilter.DISASSEMBLY);
            }
        });
    }

    /**
     * File- and line-based requests are not served: the monitor always fails with code 10004.
     */
    public void getInstructions(final String filename, final int linenum, final int lines, final DataRequestMonitor<IInstruction[]> drm)
    {
        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsAddRequest getInstructions completed", IDebugFilter.DISASSEMBLY);
        CCSDebugPlugin.failRequest(drm, 10004, "Feature not supported.");
    }

    public void getMixedInstructions(final BigInteger startAddr, final BigInteger endAddr, final DataRequestMonitor<IMixedInstruction[]> drm)
    {
        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsAddRequest getMixedInstructions  startAddr=0x" + startAddr.toString(16) + " endAddr=0x" + endAddr.toString(16), IDebugFilter.DISASSEMBLY);
        // This is the same manager call as in getInstructions, but with the third argument set to
        // true. No invalid padding is added here, and an exception becomes an ERROR status, with
        // done() still called afterwards.
        fDisAsmManager.disassemble(startAddr.longValue(), endAddr.longValue(), true, new IObjectEventListener<IDisAsmResult>() {
            @Override
            public void onEvent(final IDisAsmResult result) {
                try {
                    TIMixedInstruction[] instrs = createMixedInstructions(result);
                    drm.setData(instrs);
                } catch (XPCOMException e) {
                    drm.setStatus(CCSDebugPlugin.createStatus(IStatus.ERROR, -1, e.getMessage(), e));
                }
                drm.done();

                if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsEvent getMixedInstructions completed", IDebugFilter.DISASSEMBLY);
            }
        });

    }

    public void getMixedInstructions(final String filename, final int linenum, final int lines, final DataRequestMonitor<IMixedInstruction[]> drm)
    {
        if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("\tdsAddRequest getMixedInstructions  filename=" + filename + " linenum=" + linenum + " lines=" + lines, IDebugFilter.DISASSEMBLY);
        // Unimplemented
        CCSDebugPlugin.failRequest(drm, 10004, "Feature not supported.");
    }

    /** Builds mixed instructions, taking file and line from each source line */
    private TIMixedInstruction[] createMixedInstructions(final IDisAsmResult result) {
        return createMixedInstructions(result, null, -1);
    }

    /**
     * Groups the disassembled lines into mixed instructions by source file and line.
     */
    private TIMixedInstruction[] createMixedInstructions(final IDisAsmResult result, String filename, int lineNumber) {
        List<TIMixedInstruction> instrs = new ArrayList<TIMixedInstruction>();
        List<String> srcFileCache = new ArrayList<String>();

        // Source file names are copied up front so that each line's file index can be looked up.
        // An index outside this list leaves that line's file name at its starting value.
        int numOfSrcFiles = result.getNumberOfSourceFiles();
        for(int i = 0; i < numOfSrcFiles; i++) {
            String srcFile = result.getSourceFileName(i);
            srcFileCache.add(srcFile);
        }

        String lastFilename = filename;
        int lastLineNumber = lineNumber;
        TIMixedInstruction instr = null;
        int lines = result.getNumberOfLines();
        for(int i = 0; i < lines; i++) {
            IDisAsmSourceLine srcLine = result.getLine(i);
            String myFilename = filename;
            int myLineNumber = lineNumber;
            // When no fixed file and line are supplied (null or -1), both values are read from
            // each disassembled line.
            if(filename == null || lineNumber == -1) {
                // Extract filename and line number information
                myLineNumber = srcLine.getSourceFileLineNumber();
                int fileIndex = srcLine.getSourceFileIndex();
                if(fileIndex >= 0 && fileIndex < srcFileCache.size()) {
                    myFilename = srcFileCache.get(fileIndex);
                }
            }

            // A line joins the current group only if its file is non-null and both its file and
            // its line match the previous line's; a null file always starts a new group. Example:
            // main.c:10, main.c:10, main.c:11 give two groups, and the first of them holds two
            // instructions.
            if(myFilename != null  &&  myFilename.equals(lastFilename)  &&  myLineNumber == lastLineNumber) {
                instr.appendInstruction(new TIAsmInstruction(srcLine));
            } else {
                instr = new TIMixedInstruction(myFilename, myLineNumber, new TIAsmInstruction(srcLine));
                instrs.add(instr);
            }

            // The values are tracked after each line, so grouping compares only neighbouring
            // lines. A line number that recurs later in the same file starts a new group.
            lastFilename = myFilename;
            lastLineNumber = myLineNumber;
        }

        return instrs.toArray(new TIMixedInstruction[0]);
    }
}
