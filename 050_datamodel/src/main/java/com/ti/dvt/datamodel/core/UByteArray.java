/*
 * Holds a block of raw bytes read as unsigned values and moves it between memory and stream or
 * buffer form as a 4-byte length header followed by one byte per element. The ByteBuffer forms
 * write a header of -1 for a null array and read it back as null, and getStorageSize and
 * getStorageSizeExternal count the same layout: 4 bytes for null, 4 + n otherwise. The
 * constructor, setUByteArray and copy keep the caller's array reference; only clone makes a new
 * array.
 */
package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class is used to store an array of 8-bit UNSIGNED integers.
 */
public class UByteArray implements IDataField.IBlock {

   private static final long  serialVersionUID = 1L;

   private byte[]       storage         = null;

   /****************************************************************************
    * Constructors
    ***************************************************************************/
   public UByteArray() {
      super();
   }

   public UByteArray(byte[] buffer) {
      storage = buffer;
   }

   /****************************************************************************
    * Setter/Getter Methods
    ***************************************************************************/
   // Setters
   public void setUByteArray(byte[] newData) {
      storage = newData;
   }

   @Override
   public Object getStorage() {
      return storage;
   }

   // Getters
   public short[] getByteArray() {
      // Each byte is widened to a short and masked with 0xFF, so a stored 0xFF comes back as 255
      // rather than -1; storage must be non-null here.
      short[] result = new short[storage.length];
      for (int i = 0; i < storage.length; i++) {
         result[i] = (short) (storage[i] & 0xFF);
      }
      return result;
   }

   /****************************************************************************
    * Overrides
    ***************************************************************************/

   // For this class we actually return a hexadecimal
   public String toString() {
      if (storage == null || storage.length == 0)
         return "";

      StringBuffer result = new StringBuffer();
      // Only the first 16 bytes are shown: a 20-byte array gives 16 two-digit hex pairs, each
      // followed by a space, and then "...".
      for (int i = 0; i < Math.min(16, storage.length); i++) {
         byte
          data = storage[i];
         // The formatter prints a negative byte as its unsigned value, so (byte) -1 appears as
         // "FF".
         result.append(String.format("%02X", data)).append(' ');
      }
      if (storage.length > 16)
         result.append("...");
      return result.toString();
   }

   @Override
   public void copy(IDataField src) {
      // The source is cast without a type check, so a non-UByteArray source throws
      // ClassCastException; the array itself is shared, not copied.
      storage = ((UByteArray) src).storage;
   }

   public Object clone() {
      // storage.clone() gives the copy its own array, so later writes to either side are not seen
      // by the other.
      return new UByteArray(storage.clone());
   }

   public int compareTo(Object other) {
      UByteArray block = (UByteArray) other;
      // A null array on either side makes the two compare as equal.
      if (block.storage == null || storage == null)
         return 0;
      // Only the shared prefix is compared element by element.
      int size = block.storage.length;
      if (size > storage.length)
         size = storage.length;
      for (int i = 0; i < size; i++) {
         if (storage[i] != block.storage[i]) {
            // Bytes compare as unsigned values here, so 0xFF (255) sorts above 0x01.
            return (storage[i] & 0xFF) - (block.storage[i] & 0xFF);
         }
      }
      // With an equal prefix the shorter array sorts first, e.g. lengths 3 and 5 give -2.
      return storage.length - block.storage.length;
   }

   /****************************************************************************
    * Methods to support Target and Media Operations
    ***************************************************************************/
   public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
      int length = 0;
      length = s.readInt();
      if (length < 0)
         throw new IOException("Invalid array length: " + length);
      // The first allocation is capped at 4096 and doubled only as bytes actually arrive. For a
      // header of 10000 it grows to 8192 at i=4096, then to min(10000, 16384) = 10000 at i=8192;
      // the 2L product keeps the doubling from overflowing int.
      storage = new byte[Math.min(length, 4096)];
      for (int i = 0; i < length; i++) {
         if (i == storage.length)
            storage = Arrays.copyOf(storage, (int) Math.min(length, 2L * i));
         storage[i] = s.readByte();
      }
   }

   public void writeExternal(DataOutputStream s) throws IOException {
      // This stream form has no null marker, so storage must be non-null.
      s.writeInt(storage.length);
      for (int i = 0; i < storage.length; i++) {
         s.writeByte(storage[i]);
      }
   }

   public void readExternal(ByteBuffer s) {
      int length = s.getInt();
      if (length == -1) {
         storage = null;
         return;
      }
      // The length is checked against the bytes left before allocating; on failure storage is
      // unchanged, but the position has already moved past the 4-byte header.
      if (length < 0 || length > s.remaining())
         throw new BufferUnderflowException();
      storage = new byte[length];
      for (int i = 0; i < length; i++) {
         storage[i] = s.get();
      }
   }

   public void writeExternal(ByteBuffer s) {
      if (storage == null) {
         s.putInt(-1);
         return;
      }
      s.putInt(storage.length);
      for (int i = 0; i < storage.length; i++) {
         s.put(storage[i]);
      }
   }

   /**
    * The absolute form reads from index and leaves the buffer's position where it was.
    */
   public void readExternal(ByteBuffer s, int index) {
      int length = s.getInt(index);
      index += 4;
      if (length == -1) {
         storage = null;
         return;
      }
      // The bound is measured from just after the header up to the limit, not to the capacity.
      if (length < 0 || length > s.limit() - index)
         throw new IndexOutOfBoundsException("Invalid array length: " + length);
      storage = new byte[length];
      for (int i = 0; i < length; i++) {
         storage[i] = s.get(index++);
      }
   }

   public void writeExternal(ByteBuffer s, int index) {
      if (storage == null) {
         s.putInt(index, -1);
         return;
      }
      // The caller must leave getStorageSize() bytes free from index.
      s.putInt(index, storage.length);
      index += 4;
      for (int i = 0; i < storage.length; i++) {
         s.put(index++, storage[i]);
      }
   }

   public int getStorageSize() {
      if (storage == null)
         return 4;
      return 4 + (storage.length * 1);
   }

   public int getStorageSizeExternal(ByteBuffer s, int index) {
      int length = s.getInt(index);
      // Only the header at index is read, so the array's bytes need not be present yet.
      if (length == -1)
         return 4;
      // Derived from the stored length header alone, e.g. 10 gives 14; a -1 null marker gives 4.
      return 4 + (length * 1);
   }
}
