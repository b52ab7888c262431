package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class is used to store a 32-bit UNSIGNED integer quantity.  It also provides
 * a state member to be used to store status characteristics about the contents of
 * the value member.
 * We extend Numeric since it is a container class in all ways except that our
 * storage is available to everybody.
 */

public class UInteger extends Numeric implements IDataField {

   private static final long serialVersionUID = 1L;

   /**
    * Holds the raw 32 bits in a signed int; longValue() gives the unsigned view.
    */
   protected int value; // The storage data is protected to all so the IO class can use it

   /****************************************************************************
    * Constructors
    ***************************************************************************/
   public UInteger() {
      super();
      setUninitialized();
   }

   public UInteger(int value) {
      this.value = value;
      setValidNumber();
   }

   /****************************************************************************
    * Setter/Getter Methods
    ***************************************************************************/
   // Setters
   public void setInteger(int value) {
      this.value = value;
      setValidNumber();
   }

   /****************************************************************************
    * Misc Methods
    ***************************************************************************/
   // External double mask is: 0000 0000 FFFF FFFF
   @Override
   public double doubleValue() {
      return longValue();
   }

   // External float mask is: 0000 0000 FFFF FFFF
   @Override
   public float floatValue() {
      return longValue();
   }

   // Returns the raw 32 bits
   @Override
   public int intValue() {
      // No masking happens here, so values of 2^31 and above come back negative.
      return value;
   }

   // External long mask is: 0000 0000 FFFF FFFF
   @Override
   public long longValue() {
      // Zero-extends to 0..4294967295, e.g. raw -1 becomes 4294967295.
      return 0xFFFFFFFFL & value;
   }

   @Override
   public Object clone() {
      UInteger retVal = new UInteger();
      retVal.copy(this);
      return retVal;
   }

   @Override
   public int compareTo(Object o) {
      if ( !isValidNumber() && !((UInteger) o).isValidNumber())
         return 0;
      if (isValidNumber() && ((UInteger) o).isValidNumber()) {
         // Unsigned longs are subtracted, so 0xFFFFFFFF sorts above 1; the difference fits in a
         // long.
         long result = longValue() - ((UInteger) o).longValue();
         return (result < 0 ? -1 : (result > 0 ? 1 : 0));
      }
      // When only one side is valid, the valid value sorts higher.
      return isValidNumber() ? 1 : -1;
   }

   @SuppressWarnings("boxing")
@Override
   public String toString() {
      if (isValidNumber())
         return String.valueOf(longValue());
      return super.toString();
   }

   @Override
   public void copy(IDataField src) {
      // Sources of other types are ignored without an error.
      if ( !(src instanceof UInteger))
         return;
      super.copy(src);
      value = ((UInteger) src).value;
   }

   @Override
   public void setUninitialized() {
      super.setUninitialized();
      // Marker 0x80000000, which reads as 2147483648 unsigned, stored with the uninitialized
      // state.
      value = 0x80000000;
   }

   @Override
   public void setDivideByZero() {
      super.setDivideByZero();
      // Marker 0x7FFFFFFF stored with the divide-by-zero state.
      value = 0x7FFFFFFF;
   }

   /****************************************************************************
    * Methods to support Target and Media Operations
    ***************************************************************************/
   @Override
   public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
      // Four value bytes then one state byte; both stream and buffer forms use this layout.
      value = s.readInt();
      state = s.readByte();
   }

   @Override
   public void writeExternal(DataOutputStream s) throws IOException {
      s.writeInt(value);
      s.writeByte(state);
   }

   @Override
   public void readExternal(ByteBuffer s) {
      value = s.getInt();
      state = s.get();
   }

   @Override
   public void writeExternal(ByteBuffer s) {
      s.putInt(value);
      s.put(state);
   }

   @Override
   public void readExternal(ByteBuffer s, int index) {
      value = s.getInt(index);
      // The state byte follows the four value bytes, at index + 4.
      index += 4;
      state = s.get(index);
   }

   @Override
   public void writeExternal(ByteBuffer s, int index) {
      s.putInt(index, value);
      index += 4;
      s.put(index, state);
   }

   @Override
   public int getStorageSize() {
      // Four value bytes plus one state byte, 5 bytes in all.
      return (4 * 1) + 1;
   }

   @Override
   public int getStorageSizeExternal(ByteBuffer s, int index) {
      // The size of this value is fixed so we don't look at the passed in buffer
      return getStorageSize();
   }
}
