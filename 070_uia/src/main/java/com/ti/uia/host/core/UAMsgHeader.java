/*
 * Holds a 16-byte UIA message header both as decoded fields and as raw big-endian bytes. read
 * copies 16 bytes into raw, and unpack splits its four 32-bit words into fields by mask; pack
 * rebuilds the words from the fields, and write copies raw out. Only unpack and pack bring fields
 * and raw into step, so after changing fields a caller must call pack before write. Word 0 carries
 * header type, payload endian bit, length, message type and service id; word 1 sequence number and
 * command id; word 2 the tag; word 3 destination and source addresses.
 */
package com.ti.uia.host.core;

import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;

public class UAMsgHeader extends UAPacket{
    int payloadEndian = 0;
    int msgLen = 0;
    EnumMsgType msgType = EnumMsgType.CMD;
    int serviceId = 0;
    int seqNum;
    int cmdId;
    int tag =0;
    int srcAddr =0;
    int destAddr =0;

    private TargetEncoder enc;
    private TargetDecoder dec;
    
    boolean payloadLittleEndian = true;
    
    // Header fields masks and declarations
    final static int PAYLOAD_ENDIAN_MASK = 0x08000000;
    /**
     * The field widths follow from the masks: length has 11 bits (0..2047), message type 4 bits,
     * service id 12 bits, and sequence number, command id and each address 16 bits.
     */
    final static int MESSAGE_LENGTH_MASK = 0x07FF0000;
    final static int MESSAGE_TYPE_MASK = 0xF000;
    final static int SERVICE_ID_MASK = 0x0FFF;
    final static int SEQ_NUM_MASK = 0xFFFF0000;
    final static int COMMAND_ID_MASK = 0x0000FFFF;
    final static int DEST_ADDR_MASK = 0xFFFF0000;
    final static int SRC_ADDR_MASK = 0x0000FFFF;

    /**
     * Codes 0 to 15 fill the whole 4-bit message type field, so every value unpack reads maps to a
     * constant.
     */
    public enum EnumMsgType {
        ACK(0,"Ack"), 
        CMD(1,"Command"), 
        RESULT(2, "Result"), 
        PARTIAL_RESULT(3, "Partial Resulot"), 
        NOTIFY(4, "Notify"),
        FLOW_CONTROL(5, "Flow control"),
        DATA(6, "Data"),
        RESERVED7(7, "Reserved"),
        RESERVED8(8, "Reserved"),
        RESERVED9(9, "Reserved"),
        RESERVED10(10, "Reserved"),
        RESERVED11(11, "Reserved"),
        RESERVED12(12, "Reserved"),
        RESERVED13(13, "Reserved"),
        NACK_BAD_DATA(14, "NACK: Bad Data"),
        NACK_WITH_ERROR_CODE(15, "NACK With Error Code");

        int msgType;
        private String caption;
        
        private EnumMsgType(int msgType, String caption) {
            this.msgType = msgType;
            this.caption = caption;
        }
        
        public String getString() {
            return caption;
        }
        
        public int getMsgType() {
            return msgType;
        }
        
        public String toString() {
            return caption;
        }
        
        public int getInt() {
            return msgType;
        }
        

        /**
         * Linear search over values(); an int outside 0..15 ends in IndexOutOfBoundsException.
         */
        public static EnumMsgType fromInt(int msgType) {
            for(EnumMsgType item: values()) {
                if(item.getMsgType() == msgType) {
                    return item;
                }
            }
            throw new IndexOutOfBoundsException("itemMsgType.fromInt: Invalid integer value (" + Integer.toString(msgType) +")");
        }
        
        /**
         * Matches the caption exactly, e.g. "Command" gives CMD; any other string throws.
         */
        public static EnumMsgType fromString(String caption) {
            for(EnumMsgType item: values()) {
                if(item.caption.contentEquals(caption)) {
                    return item;
                }
            }
            throw new IndexOutOfBoundsException("EnumMsgType.fromString(" + caption + "): Invalid String value for EnumMsgType");
        }
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies only the field values; the copy's raw is a fresh buffer, so call pack on the copy
        // before its write.
        UAMsgHeader other = new UAMsgHeader();
        other.hdrType = this.hdrType;
        other.payloadEndian = this.payloadEndian;
        other.msgLen = this.msgLen;
        other.msgType = this.msgType;
        other.serviceId = this.serviceId;
        other.seqNum = this.seqNum;
        other.cmdId = this.cmdId;
        other.tag = this.tag;
        other.srcAddr = this.srcAddr;
        other.destAddr = this.destAddr;
        
        return other;
    }
    
    public UAMsgHeader() {
        raw = new byte[16];
        hdrType = UAPacket.HDR_TYPE_MSG;
        // Both codecs are big-endian, which sets the byte order that unpack reads and pack writes.
        dec = new TargetDecoder(TargetType.Endianess.BIG, 8);
        enc = new TargetEncoder(TargetType.Endianess.BIG, 8);
    }

    @Override
    public void read(byte[] buff, int offset) throws IllegalMessageException {
        // At least 16 bytes must remain from offset; otherwise the exception reports the remaining
        // length, or 0 for a null buffer.
        if(buff != null && (buff.length - offset) >= raw.length){
            System.arraycopy(buff, offset, raw, 0, 16);
            unpack();
        }else{
            throw new IllegalMessageException(new IllegalSize(buff != null ? (buff.length - offset) : 0));
        }
    };

    public void unpack(){
        // Each word is read big-endian, e.g. bytes 90 10 10 05 give w0 = 0x90101005.
        int w0 = (int)dec.decodeBytes(raw, 0, 4, false);
        int w1 = (int)dec.decodeBytes(raw, 4, 4, false);
        int w2 = (int)dec.decodeBytes(raw, 8, 4, false);
        int w3 = (int)dec.decodeBytes(raw, 12, 4, false);
        
        // Tracing w0 = 0x90101005 gives hdrType 9, payloadEndian 0, msgLen 0x10 = 16, msgType 1 =
        // CMD and serviceId 5.
        hdrType = readVal(w0, HDR_TYPE_MASK);
        payloadEndian = readVal(w0, PAYLOAD_ENDIAN_MASK);
        msgLen = readVal(w0, MESSAGE_LENGTH_MASK);
        msgType = EnumMsgType.fromInt(readVal(w0, MESSAGE_TYPE_MASK));
        serviceId = readVal(w0, SERVICE_ID_MASK);

        seqNum = readVal(w1, SEQ_NUM_MASK);
        cmdId = readVal(w1, COMMAND_ID_MASK);

        // The tag takes the whole third word, unmasked.
        tag = w2;

        destAddr = readVal(w3, DEST_ADDR_MASK);
        srcAddr = readVal(w3, SRC_ADDR_MASK);
    }

    /**
     * Values are shifted into place without masking, so each must fit its field width; e.g. a
     * serviceId above 0xFFF would spill into the message type bits.
     */
    public void pack() {
        /* Constructing first word */
        int w0 = hdrType << getShiftCount(HDR_TYPE_MASK); 
        w0 |= payloadEndian << getShiftCount(PAYLOAD_ENDIAN_MASK);
        w0 |= msgLen << getShiftCount(MESSAGE_LENGTH_MASK);
        w0 |= msgType.getInt() << getShiftCount(MESSAGE_TYPE_MASK);
        w0 |= serviceId << getShiftCount(SERVICE_ID_MASK);
        
        /* Constructing second word */
        int w1 = seqNum << getShiftCount(SEQ_NUM_MASK);
        w1 |= cmdId << getShiftCount(COMMAND_ID_MASK);

        int w2 = tag;

        /* Last word */
        int w3 = destAddr << getShiftCount(DEST_ADDR_MASK);
        w3 |= srcAddr << getShiftCount(SRC_ADDR_MASK);

        /* Write the words into the raw buffer */
        enc.encodeBytes(raw, 0, w0, 4);
        // Like the first word, each word is written big-endian into raw at byte offsets 0, 4, 8
        // and 12, ready for write.
        enc.encodeBytes(raw, 4, w1, 4);
        enc.encodeBytes(raw, 8, w2, 4);
        enc.encodeBytes(raw, 12,w3, 4);
    }

    /**
     * Copies the current raw bytes, not the fields, so pack must have run after the last field
     * change; the space check matches read.
     */
    public void write(byte[] buff, int offset) throws IllegalMessageException {
        int len = buff != null ? (buff.length - offset) : 0 ;
        if( len >= 16){
            System.arraycopy(raw, 0, buff, offset, 16);
        }else{
            throw new IllegalMessageException(new IllegalSize(len));
        }
    }
    
    public int getPayloadEndian() {
        return payloadEndian;
    }

    public void setPayloadEndian(int payloadEndian) {
        this.payloadEndian = payloadEndian;
    }

    public int getMsgLength() {
        return msgLen;
    }

    /**
     * Setters change only the field; raw follows at the next pack.
     */
    public void setMsgLength(int msgLen) {
        this.msgLen = msgLen;
    }

    public EnumMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(EnumMsgType msgType) {
        this.msgType = msgType;
    }

    public int getCmdId() {
        return cmdId;
    }
    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }
    public int getServiceId() {
        return serviceId;
    }
    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
    public int getSeqNum() {
        return seqNum;
    }
    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }
    public int getTag() {
        return tag;
    }
    public void setTag(int tag) {
        this.tag = tag;
    }
    public int getSrcAddr() {
        return srcAddr;
    }
    public void setSrcAddr(int srcAddr) {
        this.srcAddr = srcAddr;
    }
    public int getDestAddr() {
        return destAddr;
    }
    public void setDestAddr(int destAddr) {
        this.destAddr = destAddr;
    }
}
