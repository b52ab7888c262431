package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * This class is used to store a 64-bit UNSIGNED integer quantity.  It also provides
 * a state member to be used to store status characteristics about the contents of
 * the value member.
 * We extend Numeric since it is a container class in all ways except that our
 * storage is available to everybody.
 */

public class ULong extends Numeric implements IDataField {

   /**
    * Holds all 64 bits; values of 2^63 and above are stored as negative longs.
    */
   protected long value; // The storage data is protected to all so the IO class can use it

   /****************************************************************************
    * Constructors
    ***************************************************************************/
   public ULong() {
      super();
      setUninitialized();
   }

   public ULong(long value) {
      this.value = value;
      setValidNumber();
   }

   /****************************************************************************
    * Setter/Getter Methods
    ***************************************************************************/
   // Setters
   public void setLong(long value) {
      this.value = value;
      setValidNumber();
   }

   /****************************************************************************
    * Misc Methods  (Override Numeric)
    ***************************************************************************/

   public void setInt(int value) {
      this.value = value;
      // Masking undoes the sign extension from the int cast, e.g. -1 becomes 4294967295.
      this.value = 0xFFFFFFFFL & this.value;
      setValidNumber();
   }

   public void setShort(short value) {
      this.value = value;
      // Keeps only the low 16 bits, e.g. short -1 becomes 65535.
      this.value = 0xFFFFL & this.value;
      setValidNumber();
   }

   public void setByte(byte value) {
      this.value = value;
      // Keeps only the low 8 bits, e.g. byte -1 becomes 255.
      this.value = 0xFFL & this.value;
      setValidNumber();
   }

   // Unsigned comparison; invalid numbers sort below valid ones
   public int compareTo(ULong anotherULong) {
      long thisVal = this.value;
      long anotherVal = anotherULong.value;
      if ( !isValidNumber() && !anotherULong.isValidNumber())
         return 0;
      if (isValidNumber() && anotherULong.isValidNumber()) {
         // Negative raw values are at least 2^63 unsigned, so they are larger than any
         // non-negative one.
         if (thisVal < 0 && anotherVal >= 0) {
            return 1;
         }
         if (thisVal >= 0 && anotherVal < 0) {
            return -1;
         }

         if (thisVal < 0 && anotherVal < 0) {
            // The left then right shift clears the top bit; both values had it set, so their order
            // is kept.
            thisVal = thisVal << 1;
            thisVal = thisVal >>> 1;
            anotherVal = anotherVal << 1;
            anotherVal = anotherVal >>> 1;
         }
         return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
      }
      return isValidNumber() ? 1 : -1;
   }

   @Override
   public int compareTo(Object o) {
      return compareTo((ULong) o);
   }

   @Override
   public String toString() {
      if (isValidNumber()) {
         // If value string is positive just print it, else make it unsigned and print it
         if (value < 0) {
            // Adding 2^64 to a negative raw value gives its unsigned decimal, e.g. -1 becomes
            // 18446744073709551615.
            BigInteger bigValue = new BigInteger(String.valueOf(value));
            BigInteger bit64 = new BigInteger("10000000000000000", 16);
            BigInteger unsignedLong = new BigInteger("0");
            unsignedLong = bigValue.add(bit64);
            return unsignedLong.toString();
         }
         else
            return String.valueOf(value);
      }
      return super.toString();
   }

   @Override
public Object clone() {
      ULong retVal = new ULong();
      retVal.copy(this);
      return retVal;
   }

   @Override
public void copy(IDataField src) {
      if ( !(src instanceof ULong))
         return;
      super.copy(src);
      value = ((ULong) src).value;
   }

   @Override
   public double doubleValue() {
      // Uses the signed value, so raw values of 2^63 and above convert as negative numbers.
      return (double) value;
   }

   @Override
   public float floatValue() {
      return (float) value;
   }

   @Override
   public int intValue() {
      // Truncates to the low 32 bits.
      return (int) value;
   }

   @Override
   public long longValue() {
      return value;
   }

   @Override
public void setUninitialized() {
      super.setUninitialized();
      // Marker 0x8000000000000000 (2^63 unsigned) stored with the uninitialized state.
      value = 0x8000000000000000L;
   }

   @Override
public void setDivideByZero() {
      super.setDivideByZero();
      // Marker Long.MAX_VALUE stored with the divide-by-zero state.
      value = 0x7FFFFFFFFFFFFFFFL;
   }

   /****************************************************************************
    * Methods to support Target and Media Operations
    ***************************************************************************/
   @Override
public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
      // Eight value bytes then one state byte.
      value = s.readLong();
      state = s.readByte();
   }

   @Override
public void writeExternal(DataOutputStream s) throws IOException {
      s.writeLong(value);
      s.writeByte(state);
   }

   @Override
public void readExternal(ByteBuffer s) {
      value = s.getLong();
      state = s.get();
   }

   @Override
public void writeExternal(ByteBuffer s) {
      s.putLong(value);
      s.put(state);
   }

   @Override
public void readExternal(ByteBuffer s, int index) {
      value = s.getLong(index);
      // The state byte follows the eight value bytes, at index + 8.
      index += 8;
      state = s.get(index);
   }

   @Override
public void writeExternal(ByteBuffer s, int index) {
      s.putLong(index, value);
      index += 8;
      s.put(index, state);
   }

   @Override
public int getStorageSize() {
      // Eight value bytes plus one state byte, 9 bytes in all.
      return (8 * 1) + 1;
   }

   @Override
public int getStorageSizeExternal(ByteBuffer s, int index) {
      // The size of this value is fixed so we don't look at the passed in buffer
      return getStorageSize();
   }
}
