/*
 * Base for UIA packet headers. It defines the 4-bit header type codes held in the top bits of the
 * first word, and static helpers that read fields straight from a byte buffer with a
 * TargetDecoder. Each peek method returns -1 when the decoder is null. readVal and getShiftCount
 * do the mask-and-shift extraction that UAMsgHeader also uses.
 */
package com.ti.uia.host.core;

import com.ti.uia.host.decoder.TargetDecoder;

/**
 * Common generic UIA packet header is abstracted on the first 4 bytes of the packet
 * The contents of the first word of each packet is the header type, all of which are 
 * defined in this class
 */
public abstract class UAPacket extends AbstractMessage {
    
    // Header type
    public final static int HDR_TYPE_MASK       = 0xF0000000;

    public final static int HDR_TYPE_RESERVED_0 = 0x0;
    public final static int HDR_TYPE_MSG_PID    = 0x1;
    public final static int HDR_TYPE_EVENT_REC_PID = 0x2;
    public final static int HDR_TYPE_MIN_EVENT_REC = 0x3;
    public final static int HDR_TYPE_RESERVED_4 = 0x4;
    public final static int HDR_TYPE_RESERVED_5 = 0x5;
    public final static int HDR_TYPE_RESERVED_6 = 0x6;
    public final static int HDR_TYPE_RESERVED_7 = 0x7;

    public final static int HDR_TYPE_CHANNELIZED_DATA = 0x8;
    public final static int HDR_TYPE_MSG          = 0x9;
    public final static int HDR_TYPE_EVENT_REC      = 0xA;
    public final static int HDR_TYPE_CPU_TRACE      = 0xB;
    public final static int HDR_TYPE_STM_TRACE      = 0xC;

    public final static int HDR_TYPE_USER1      = 0xD;
    public final static int HDR_TYPE_USER2      = 0xE;
    public final static int HDR_TYPE_USER3      = 0xF;


    // HDR_TYPE_MSG fields
    final static int DEST_ADDR_MASK = 0xFFFF0000;
    final static int SRC_ADDR_MASK    = 0x0000FFFF;

    // END HDR_TYPE_MSG

    // HDR_TYPE_EVENT_REC fields
    final static int REC_LEN_MASK     = 0x07FFFFFF;

    /**
     * Takes the top four bits of the word, e.g. 0x90101005 gives 9, HDR_TYPE_MSG.
     */
    public static int peekHeaderType(int w0){
        return readVal(w0, HDR_TYPE_MASK);
    }

    public static int peekHeaderType(TargetDecoder dec,byte []buff , int offset){
        if( dec == null ){
            return -1;
        }else
            return (peekHeaderType((int) dec.decodeBytes(buff, offset, 4, false)));
    }

    /**
     * Source and destination share the fourth word of a message header, which starts at offset+12.
     */
    public static int peekSrcAddr(TargetDecoder dec,byte []buff , int offset){
        if( dec == null ){
            return -1;
        }else
            return readVal((int) dec.decodeBytes(buff, offset+12, 4, false), SRC_ADDR_MASK);
    }

    public static int peekDestAddr(TargetDecoder dec,byte []buff , int offset){
        if( dec == null ){
            return -1;
        }else
            return readVal((int) dec.decodeBytes(buff, offset+12, 4, false), DEST_ADDR_MASK);
    }

    /**
     * Takes the low 27 bits of the first word as the record length.
     */
    public static int peekRecLength(TargetDecoder dec,byte []buff , int offset){
        if( dec == null ){
            return -1;
        }else
            return readVal((int) dec.decodeBytes(buff, offset, 4, false), REC_LEN_MASK);
    }

    /**
     * Counts the mask's trailing zero bits, e.g. 0x07FF0000 gives 16; the mask must be nonzero, or
     * the loop never ends.
     */
    protected static int getShiftCount(int mask) {
        int shift = 0;
        while ((mask & 0x1) == 0) {
            shift++;
            mask = mask >> 1;
        }
        return shift;
    }
    
    // unsigned extraction of the masked field
    protected static int readVal(int w, int mask){
        // The 0xFFFFFFFFL mask treats w as unsigned, so a field in the top bits comes out
        // positive; e.g. w = 0xA0000000 with HDR_TYPE_MASK gives 10.
        return (int) ((0xFFFFFFFFL & w & mask) >> getShiftCount(mask));
    }
}
