package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.data.FrameDMData;
import com.ti.debug.engine.ICallFrame;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IStack;

/**
 * Data Model context for a single frame
 */
public class FrameDMContext extends ThreadChildDMContext implements IStack.IFrameDMContext
{
    /** A limit used when comparing local variables. */
    final int MAX_LOCALS_TO_COMPARE = 100;

    /** The level of the frame. The zero based indexing 
     * of the stack is given by level. frame 0 is always the top (the currently exe-
     * cuting function).
     */
    final int level;

    /** The reason why the unwind of the stack was halted, if present.  null if not halted */
    final String reasonUnwindHalted;

    /** 
     * The stack frame information for this stack.
     */
    final ICallFrame frameInfo;

    /**
     * Built lazily by getFrameData() under frameDataLock; it is never cleared once set.
     */
    FrameDMData frameData = null;

    /** Lock to be used for synchronized blocks that use or modify frameData */
    Object frameDataLock = new Object();

    /**
     *  Constructor
     * 
     * @param threadDMCOntext The thread context of the thread this frame belongs to.
     * @param level The level of the frame.
     * @param frameInfo The data for the frame.
     * @param reasonUnwindHalted The reason why another stack frame is not present.
     */
    public FrameDMContext(ThreadDMContext threadDMCOntext,int level, ICallFrame frameInfo, String reasonUnwindHalted)
    {
        super(threadDMCOntext, "stack_frame_" + (level));
        this.level = level;
        this.frameInfo = frameInfo;
        this.reasonUnwindHalted = reasonUnwindHalted;
        if(CCSDebugPlugin.DEBUG)CCSDebugPlugin.debug("FrameDMContext() id:"+this.getId()+" level:"+level,IDebugFilter.STACK);
    }

    /*
     * The zero based level of the stack frame. frame 0 is always the top
     * (the currently executing function).
     *   
     * @see org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext#getLevel()
     */
    public int getLevel()
    {
        return level;
    }   

    /*
     * This is not part of the IStack.IFrameDMContext interface.
     * The call frame that contains information about the
     * stack frame.
     */
    @ThreadSafe
    public ICallFrame getFrameInfo() {
        return frameInfo;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     * The hash code is based on the level, the file, function, module and all
     * the locals (when there are a reasonable number of locals.)
     */
    @Override
    public int hashCode() {
        // The hash builds frame data if it is missing, so hashing can call into the thread's user
        // object.
        FrameDMData frameDMData = getFrameData();
        int h1 = getId().hashCode();
        int h2 = level;
        int h3 = frameDMData.getFile() != null ? frameDMData.getFile().hashCode() : 0;
        int h4 = frameDMData.getFunction() != null ? frameDMData.getFunction().hashCode() : 0;
        int h5 = frameDMData.getModule() != null ? frameDMData.getModule().hashCode() : 0;
        int h6 = 0;
        String[] thisListOfLocals = frameDMData.getLocals(); // possibly null
        // Locals feed into the hash only when there are fewer than MAX_LOCALS_TO_COMPARE of them,
        // which matches the same limit in equals.
        if(thisListOfLocals != null && thisListOfLocals.length < MAX_LOCALS_TO_COMPARE) {
            for(int i = 0; i < thisListOfLocals.length; i++) {
                // XOR ignores order, while equals compares locals position by position. Frames
                // that are equal still always get equal hashes.
                h6 ^= thisListOfLocals[i].hashCode();
            }
        }
        int h = h1 ^ h2 ^ h3 ^ h4 ^ h5 ^ h6;

        return h;

    }

    /** 
     * Returns the frame data for this stack frame.
     */
    @ThreadSafe
    public FrameDMData getFrameData() {
        // Allocate our data if needed.  
        synchronized(frameDataLock) {
            // The first call on any thread creates the data; later calls reuse the same object.
            if (frameData == null) {                    
                frameData = new FrameDMData(frameInfo,
                        getThreadDMContext().getUser().addrSizeInBits((short) 0),
                        this.getThreadDMContext().getId(), reasonUnwindHalted);
            }
            return frameData;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof FrameDMContext))
            return false;
        FrameDMContext otherDMC = (FrameDMContext) other;
        if (!this.getId().equals(otherDMC.getId()))
            return false;
        // Identity and level are checked before the more costly comparison of frame data.
        if (otherDMC.getLevel() != level)
            return false;
        FrameDMData otherDMData = otherDMC.getFrameData();
        FrameDMData frameDMData = getFrameData();

        String file = frameDMData.getFile();
        String function = frameDMData.getFunction();
        String module = frameDMData.getModule();

        String[] thisListOfLocals = frameDMData.getLocals(); // possibly null
        String[] otherListOfLocals = otherDMData.getLocals();
        if (file == null) {
            if (otherDMData.getFile() != null)
                return false;
        } else if (!file.equals(otherDMData.getFile()))
            return false;
        if (function == null) {
            if (otherDMData.getFunction() != null)
                return false;
        } else if (!function.equals(otherDMData.getFunction()))
            return false;
        if (module == null) {
            if (otherDMData.getModule() != null)
                return false;
        } else if (!module.equals(otherDMData.getModule()))
            return false;
        if (thisListOfLocals == null) {
            if (otherListOfLocals != null)
                return false;
        } else {
            if (otherListOfLocals == null)
                return false;
            // Lists of locals with different lengths are never equal. When there are
            // MAX_LOCALS_TO_COMPARE or more, only the length is compared.
            if (thisListOfLocals.length != otherListOfLocals.length)
                return false;
            if (thisListOfLocals.length < MAX_LOCALS_TO_COMPARE) {
                for (int i = 0; i < thisListOfLocals.length; i++) {
                    if (!thisListOfLocals[i].equals(otherListOfLocals[i]))
                        return false;
                }
            }
        }
        return true;
    }
}
