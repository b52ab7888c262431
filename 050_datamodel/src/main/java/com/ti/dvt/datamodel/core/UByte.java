package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class is used to store a 8-bit UNSIGNED integer.  It also provides a state
 * member to be used to store status characteristics about the contents of the 
 * value member.
 * We extend Numeric since it is a container class in all ways except that our
 * storage is available to everybody.
 */

public class UByte extends Numeric implements IDataField {

   /**
    * Holds the raw 8 bits as a signed Java byte; readers must mask with 0xFF to see the unsigned
    * 0..255 range, so 0xFF is 255 rather than -1.
    */
   protected byte value; // The storage data is protected to all so the IO class can use it

   /****************************************************************************
    * Constructors
    ***************************************************************************/
   public UByte() {
      super();
      setUninitialized();
   }

   public UByte(byte value) {
      this.value = value;
      setValidNumber();
   }

   /****************************************************************************
    * Setter/Getter Methods
    ***************************************************************************/
   // Setters
   public void setByte(byte value) {
      this.value = value;
      setValidNumber();
   }

   // Getters
   @Override
   public byte byteValue() {
      return value;
   }

   /****************************************************************************
    * Misc Methods
    ***************************************************************************/
   @Override
   // External double mask is: 255
   public double doubleValue() {
      return intValue();
   }

   @Override
   // External float mask is: 255
   public float floatValue() {
      return intValue();
   }

   @Override
   // External int mask is: 255
   public int intValue() {
      // Masking widens to an int without sign extension: byte -1 becomes 255, byte 0x80 becomes
      // 128.
      return value & 0xFF;
   }

   @Override
   // External long mask is: 255
   public long longValue() {
      return intValue();
   }

   @SuppressWarnings("boxing")
@Override
   public Object clone() {
      UByte result = new UByte();
      result.copy(this);
      return result;
   }

   @Override
   public int compareTo(Object o) {
      if (!isValidNumber() && !((UByte) o).isValidNumber())
         return 0;
      if (isValidNumber() && ((UByte) o).isValidNumber()) {
         // Both operands lie in 0..255, so the difference cannot overflow; only its sign is
         // returned.
         long result = intValue() - ((UByte) o).intValue();
         return (result < 0 ? -1 : (result > 0 ? 1 : 0));
      }
      // Exactly one side is valid here, and the valid value always sorts above the invalid one.
      return isValidNumber() ? 1 : -1;
   }

   @SuppressWarnings("boxing")
@Override
   public String toString() {
      if (isValidNumber())
         return String.valueOf(intValue());
      return super.toString();
   }

   @Override
   public void copy(IDataField src) {
      // A source of another type is ignored silently, leaving this value and its state unchanged.
      if (!(src instanceof UByte))
         return;
      super.copy(src);
      value = ((UByte) src).value;
   }

   @Override
   public void setUninitialized() {
      super.setUninitialized();
      // Marker value 0x80 stored alongside the uninitialized state; as an unsigned number it reads
      // as 128.
      value = (byte) 0x80;
   }

   @Override
   public void setDivideByZero() {
      super.setDivideByZero();
      // Marker value 0x7F (127) stored alongside the divide-by-zero state.
      value = 0x7F;
   }

   /****************************************************************************
    * Methods to support Target and Media Operations
    ***************************************************************************/
   @Override
   public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
      // Wire order is value then state; every read and write overload must keep that order.
      value = s.readByte();
      state = s.readByte();
   }

   @Override
   public void writeExternal(DataOutputStream s) throws IOException {
      s.writeByte(value);
      s.writeByte(state);
   }

   @Override
   public void readExternal(ByteBuffer s) {
      value = s.get();
      state = s.get();
   }

   @Override
   public void writeExternal(ByteBuffer s) {
      s.put(value);
      s.put(state);
   }

   @Override
   public void readExternal(ByteBuffer s, int index) {
      // Absolute reads leave the buffer position unchanged; the state byte sits at index + 1.
      value = s.get(index++);
      state = s.get(index);
   }

   @Override
   public void writeExternal(ByteBuffer s, int index) {
      s.put(index++, value);
      s.put(index, state);
   }

   @Override
   public int getStorageSize() {
      // One value byte plus one state byte, 2 bytes in all.
      return (1 * 2);
   }

   @Override
   public int getStorageSizeExternal(ByteBuffer s, int index) {
      // The size of this value is fixed so we don't look at the passed in buffer
      return getStorageSize();
   }
}
