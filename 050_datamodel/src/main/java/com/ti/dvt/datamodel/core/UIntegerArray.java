/*
 * Holds a block of 32-bit values read as unsigned and moves it between memory and stream or buffer
 * form as a 4-byte element count followed by four bytes per element. No null marker is written or
 * read here, so the header is always an element count and getStorageSize and
 * getStorageSizeExternal both give 4 + 4n. The constructor, setUIntegerArray, copy and clone all
 * keep the same array reference.
 */
package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class is used to store an array of 32-bit UNSIGNED integers.
 */
public class UIntegerArray implements IDataField.IBlock {

   private static final long  serialVersionUID = 1L;

   private int[]        storage        = null;

   /****************************************************************************
    * Constructors
    ***************************************************************************/
   public UIntegerArray() {
      super();
   }

   public UIntegerArray(int[] buffer) {
      storage = buffer;
   }

   /****************************************************************************
    * Setter/Getter Methods
    ***************************************************************************/
   // Setters
   public void setUIntegerArray(int[] newData) {
      storage = newData;
   }

   @Override
   public Object getStorage() {
      return storage;
   }

   // Getters
   public double[] getIntegerArray() {
      // Each int is zero-extended through a long before widening, so -1 becomes 4294967295.0.
      double[] result = new double[storage.length];
      for (int i = 0; i < storage.length; i++) {
         result[i] = 0xFFFFFFFFL & storage[i];
      }
      return result;
   }

   /****************************************************************************
    * Overrides
    ***************************************************************************/
   // For this class we actually return a hexadecimal
   @Override
public String toString() {
      if (storage == null || storage.length == 0)
         return "";

      StringBuffer result = new StringBuffer();
      // As with the byte array, at most 16 elements are printed, and "..." marks any more.
      for (int i = 0; i < Math.min(16, storage.length); i++) {
         int
          data = storage[i];
         // %02X only sets a minimum width: 16 prints "10", 255 prints "FF", and -1 prints
         // "FFFFFFFF".
         result.append(String.format("%02X", data)).append(' ');
      }
      if (storage.length > 16)
         result.append("...");
      return result.toString();
   }

   @Override
   public void copy(IDataField src) {
      storage = ((UIntegerArray) src).storage;
   }

   @Override
public Object clone() {
      // The new object gets the same array, so element writes through either one are visible to
      // the other.
      return new UIntegerArray(storage);
   }

   @Override
   public int compareTo(Object other) {
      UIntegerArray block = (UIntegerArray) other;
      // A null array on either side makes the two compare as equal.
      if (block.storage == null || storage == null)
         return 0;
      int size = block.storage.length;
      if (size > storage.length)
         size = storage.length;
      for (int i = 0; i < size; i++) {
         if (storage[i] != block.storage[i]) {
            // Unsigned comparison of the zero-extended values.
            return (0xFFFFFFFFL & storage[i]) < (0xFFFFFFFFL & block.storage[i]) ? -1 : 1;
         }
      }
      // With an equal prefix the shorter array sorts first.
      return storage.length - block.storage.length;
   }

   /****************************************************************************
    * Methods to support Target and Media Operations
    ***************************************************************************/
   @Override
public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
      int length = 0;
      length = s.readInt();
      if (length < 0)
         throw new IOException("Invalid array length: " + length);
      // The first allocation is capped at 1024 ints and doubled as values arrive, as in the byte
      // array.
      storage = new int[Math.min(length, 1024)];
      for (int i = 0; i < length; i++) {
         if (i == storage.length)
            storage = Arrays.copyOf(storage, (int) Math.min(length, 2L * i));
         storage[i] = s.readInt();
      }
   }

   @Override
public void writeExternal(DataOutputStream s) throws IOException {
      s.writeInt(storage.length);
      for (int i = 0; i < storage.length; i++) {
         s.writeInt(storage[i]);
      }
   }

   @Override
public void readExternal(ByteBuffer s) {
      int length = 0;
      length = s.getInt();
      // The count is checked against whole ints left: 10 bytes remaining allow at most 2 elements.
      if (length < 0 || length > s.remaining() / 4)
         throw new BufferUnderflowException();
      storage = new int[length];
      for (int i = 0; i < length; i++) {
         storage[i] = s.getInt();
      }
   }

   @Override
public void writeExternal(ByteBuffer s) {
      s.putInt(storage.length);
      for (int i = 0; i < storage.length; i++) {
         s.putInt(storage[i]);
      }
   }

   @Override
public void readExternal(ByteBuffer s, int index) {
      int length = 0;
      length = s.getInt(index);
      index += 4;
      // The same whole-int check is made from just after the header up to the limit, and the
      // buffer's position is left alone.
      if (length < 0 || length > (s.limit() - index) / 4)
         throw new IndexOutOfBoundsException("Invalid array length: " + length);
      storage = new int[length];
      for (int i = 0; i < length; i++) {
         storage[i] = s.getInt(index);
         index += 4;
      }
   }

   @Override
public void writeExternal(ByteBuffer s, int index) {
      s.putInt(index, storage.length);
      index += 4;
      for (int i = 0; i < storage.length; i++) {
         s.putInt(index, storage[i]);
         index += 4;
      }
   }

   @Override
public int getStorageSize() {
      // For example 3 elements need 4 + 12 = 16 bytes.
      return 4 + (storage.length * 4);
   }

   @Override
public int getStorageSizeExternal(ByteBuffer s, int index) {
      // Only the header at index is read to size the block.
      int length = s.getInt(index);
      return 4 + (length * 4);
   }
}
