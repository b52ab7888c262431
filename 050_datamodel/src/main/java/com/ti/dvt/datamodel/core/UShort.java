package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class is used to store a 16-bit UNSIGNED Integer.  It also provides a state
 * member to be used to store status characteristics about the contents of the 
 * value member.
 * We extend Numeric since it is a container class in all ways except that our
 * storage is available to everybody.
 */

public class UShort extends Numeric implements IDataField {

   /**
    * Holds the raw 16 bits signed; intValue() gives the unsigned 0..65535 view.
    */
   protected short value; // The storage data is protected to all so the IO class can use it

   /****************************************************************************
    * Constructors
    ***************************************************************************/
   public UShort() {
      super();
      setUninitialized();
   }

   public UShort(short value) {
      this.value = value;
      setValidNumber();
   }

   /****************************************************************************
    * Setter/Getter Methods
    ***************************************************************************/
   // Setters
   public void setShort(short value) {
      this.value = value;
      setValidNumber();
   }

   @Override
   public short shortValue() {
      // Returns the raw signed short without masking, so 65535 comes back as -1.
      return value;
   }

   /****************************************************************************
    * Misc Methods
    ***************************************************************************/
   @Override
   // External double mask is: 65535
   public double doubleValue() {
      return intValue();
   }

   @Override
   // External float mask is: 65535
   public float floatValue() {
      return intValue();
   }

   @Override
   // External int mask is: 65535
   public int intValue() {
      // The value is signed no matter what.  But we really want it to be unsigned.
      // To do that we cast it up to an int and mask it off
      return value & 0xFFFF;
   }

   @Override
   // External long mask is: 65535
   public long longValue() {
      return intValue();
   }

   @SuppressWarnings("boxing")
@Override
   public Object clone() {
      // Copies both the value and the state, so an uninitialized or divide-by-zero source stays so.
      UShort result = new UShort(value);
      result.copy(this);
      return result;
   }

   @Override
   public int compareTo(Object o) {
      if ( !isValidNumber() && !((UShort) o).isValidNumber()) 
         return 0;
      if (isValidNumber() && ((UShort) o).isValidNumber()) {
         // Both sides lie in 0..65535, so the subtraction cannot overflow.
         long result = intValue() - ((UShort) o).intValue();
         return (result < 0 ? -1 : (result > 0 ? 1 : 0));
      }
      // A valid value sorts above an invalid one.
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
      // Sources of other types are ignored silently.
      if ( ! (src instanceof UShort))
         return;
      super.copy(src);
      value = ((UShort) src).value;
   }

   @Override
   public void setUninitialized() {
      super.setUninitialized();
      // Marker 0x8000 (32768 unsigned) stored with the uninitialized state.
      value = (short) 0x8000;
   }

   @Override
   public void setDivideByZero() {
      super.setDivideByZero();
      // Marker 0x7FFF stored with the divide-by-zero state.
      value = 0x7FFF;
   }
   
   /****************************************************************************
    * Methods to support Target and Media Operations
    ***************************************************************************/
   @Override
   public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
      // Two value bytes then one state byte, the same order as every other read and write
      // overload.
      value = s.readShort();
      state = s.readByte();
   }

   @Override
   public void writeExternal(DataOutputStream s) throws IOException {
      s.writeShort(value);
      s.writeByte(state);
   }

   @Override
   public void readExternal(ByteBuffer s) {
      value = s.getShort();
      state = s.get();
   }

   @Override
   public void writeExternal(ByteBuffer s) {
      s.putShort(value);
      s.put(state);
   }

   @Override
   public void readExternal(ByteBuffer s, int index) {
      value = s.getShort(index);
      // The state byte follows the two value bytes, at index + 2.
      index += 2;
      state = s.get(index);
   }

   @Override
   public void writeExternal(ByteBuffer s, int index) {
      s.putShort(index, value);
      index += 2;
      s.put(index, state);
   }

   @Override
   public int getStorageSize() {
      // Two value bytes plus one state byte, 3 bytes in all.
      return (2 * 1) + 1;
   }

   @Override
   public int getStorageSizeExternal(ByteBuffer s, int index) {
      // The size of this value is fixed so we don't look at the passed in buffer
      return getStorageSize();
   }
}
