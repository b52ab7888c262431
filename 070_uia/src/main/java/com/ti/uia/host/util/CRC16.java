/*
 * Computes 16-bit CRCs one byte at a time: update shifts each byte through the remainder
 * most-significant bit first, and getValue returns the result and resets it for the next message.
 * The default setting uses polynomial 0x8005, a zero start and reflected input and output. Passing
 * true switches to polynomial 0x1021 with start 0xFFFF and no reflection.
 */
package com.ti.uia.host.util;

public class CRC16 {
  private short polynomial= (short)0x8005;
  private short crc       = (short)0;
  private short checkValue = (short)0xBB3D;

  private short initReminder = (short)0x0000;
  private boolean reflectData = true;
  private boolean reflectRemainder = true;

  private boolean isCCITT = false;
  /**
   * Constructor
   */
  public CRC16(boolean isCCITT){
    this.isCCITT = isCCITT;
    if(this.isCCITT){ initCCITT(); }
    this.reset();
  }
  
  /**
   * Reset the CRC value to the initial remainder
   */
  public void reset(){
    this.crc = initReminder;
  }
  
  /**
   * Generate CRC-CCITT checksum
   * - Polynomial = x16 + x12 + x5 + 1 = 0x1021
   * - Initial Remainder = 0xFFFF
   * - Reflect Data = False
   * - Reflect Remainder = False
   */
  void initCCITT(){
	  polynomial= (short)0x1021;
	  initReminder = (short)0xFFFF;
	  checkValue = (short)0x29B1;
	  reflectData = false;
	  reflectRemainder = false;
  }
  
  public short getValue() { 
    short checksum = crc;
    if(reflectRemainder) checksum=reflect(crc,16);
    reset();
    return checksum;
  }

  /**
   * Only the low nBits bits are read, one per pass; sign bits that the shift brings in at the top
   * never reach bit 0 within nBits passes.
   */
  public short reflect(short data1,int nBits) { 
	short data2 = 0; 
	int dataLen = nBits;
	for (int i=0; i<dataLen; i++) { 
		if ((data1&0x1) != 0) data2 |= 1<<(nBits-1-i);
		data1 >>>= 1;
	}
	return data2;
  }

  public void update(byte data) {
    byte crcTest = reflectData?(byte)reflect(data, 8):data;
    crc = (short) (crc ^ (short)(crcTest<<8) );
    for(int bit=8;bit>0;--bit) {
      int topBit=(int)crc & (short)0x8000;
      if (topBit!=0)    {
    	 crc = (short)(crc<<1);
         crc =(short) (crc ^ polynomial);
       } else {
    	  crc = (short) (crc<<1);
       }
    }
  }
  
  public static short getCRC(String s,boolean isCCITT) {
    assert(s!=null);
    CRC16 c = new CRC16(isCCITT);
    int l = s.length();
    for(int i=0; i<l; i++) {
      char e = s.charAt(i);
      // Each char adds its low byte, and then its high byte only when that byte is 1..0x7F as a
      // signed value. For example, 0x0141 feeds 0x41 and 0x01, while 0x8041 feeds only 0x41.
      byte b=(byte)(e&0xff);
      c.update(b);
      byte b1=(byte)((e>>>8)&0xff);
      if(b1>0) c.update(b1);
    }
    return c.getValue();
  }
  public static short getCRC16(String s){ return getCRC(s,false); }
  public static short getCCITT(String s){ return getCRC(s,true); }
}
