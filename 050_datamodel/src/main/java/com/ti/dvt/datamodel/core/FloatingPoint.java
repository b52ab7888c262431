/*
 * A numeric data field holding a double alongside the inherited state byte. Assign and the value
 * constructor mark the number valid, while the uninitialized and divide-by-zero setters also set
 * the double to NaN or positive infinity. Serialization writes the 8-byte double and then the
 * 1-byte state, in the same order for streams and for ByteBuffers with relative or absolute
 * positions. compareTo orders invalid values below valid ones and treats two invalid values as
 * equal.
 */
package com.ti.dvt.datamodel.core;

public class FloatingPoint
                extends Numeric
                implements IDataField
{
   private double value;
   
   public FloatingPoint()
   {
      setUninitialized();
   }

   public FloatingPoint(double initialValue)
   {
      value = initialValue;
      setValidNumber();
   }
   
   public void assign(double newVal)
   {
      value = newVal;
      setValidNumber();
   }
   
   @Override
   public double doubleValue()
   {
      return value;
   }

   @Override
   public float floatValue()
   {
      return (float)value;
   }

   @Override
   public int intValue()
   {
      return (int)value;
   }

   @Override
   public long longValue()
   {
      return (long)value;
   }
   
   @Override
   public void copy(IDataField src)
   {
      // Throws ClassCastException for any other field type; super.copy handles the inherited part.
      FloatingPoint srcVal = (FloatingPoint)src;
      value = srcVal.value;
      super.copy(src);
   }

   @Override
   public Object clone()
   {
      // Starts as NaN and uninitialized, then copy overwrites both value and state.
      FloatingPoint fp = new FloatingPoint();
      fp.copy(this);
      return fp;
   }

   @Override
   public int compareTo(Object fp)
   {
      // Both invalid gives 0; this valid and other invalid gives 1, the reverse gives -1; two
      // valid values compare by sign of difference, so 2.5 against 1.0 gives 1.
      if(!isValidNumber() && !((FloatingPoint)fp).isValidNumber()) return 0;
      if(isValidNumber() && ((FloatingPoint)fp).isValidNumber())
      {
         double diff = value - ((FloatingPoint)fp).value;
         return (diff>0)?1:((diff<0)?-1:0);
      }
      return (isValidNumber()?1:-1);
   }
   
   @Override
   public String toString()
   {
      // Invalid values defer to the inherited text rather than printing NaN or Infinity.
      if(isValidNumber())
      {
        long roundedValue = (int) (value * 1000 + 0.5);
         return String.valueOf(value);
      }
      else
      {
         return super.toString();
      }
   }

   @Override
   public void setUninitialized()
   {
      super.setUninitialized();
      value = Double.NaN;
   }

   @Override
   public void setDivideByZero()
   {
      super.setDivideByZero();
      value = Double.POSITIVE_INFINITY;
   }
   
   @Override
   public void readExternal(java.io.DataInputStream s) throws ClassNotFoundException, java.io.IOException
   {
      value = s.readDouble();
      // Read order must match writeExternal: double first, then state.
      state = s.readByte();
   }

   @Override
   public void writeExternal(java.io.DataOutputStream s) throws java.io.IOException
   {
      s.writeDouble(value);
      s.writeByte(state);
   }

   @Override
   public void readExternal(java.nio.ByteBuffer s)
   {
      value = s.getDouble();
      state = s.get();
   }

   @Override
   public void writeExternal(java.nio.ByteBuffer s)
   {
      s.putDouble(value);
      s.put(state);
   }

   // The state byte follows the 8-byte double
   @Override
   public void readExternal(java.nio.ByteBuffer s, int index)
   {
      value = s.getDouble(index);
      // The absolute index does not move the buffer position, so the local copy steps past the
      // double; index 16 reads state at 24.
      index += 8;
      state = s.get(index);
   }

   @Override
   public void writeExternal(java.nio.ByteBuffer s, int index)
   {
      s.putDouble(index, value);
      index += 8;
      s.put(index, state);
   }

   @Override
   public int getStorageSize()
   {
      // 8 bytes for the double plus 1 state byte.
      return 9;
   }

   @Override
   public int getStorageSizeExternal(java.nio.ByteBuffer s, int index)
   {
      // Size is fixed, so the buffer and index are not consulted.
      return getStorageSize();
   }
}
