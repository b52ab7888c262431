/*
 * Presents an IChannelDescriptor as an IDataProvider.IFormat so views can read field names, types,
 * display formats and timing data from it. Most accessors tolerate a null descriptor and return
 * empty defaults (empty name, zero fields, Object.class) rather than failing. Field types are
 * sorted into coarse categories by class assignability, and timing values come from the first
 * TimeInfo found in a field's metadata list.
 */
package com.ti.dvt.datamodel.ui.views;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.time.TimeInfo;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.IDataProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DataFormatAdapter implements IDataProvider.IFormat {

  /**
   * May be null; the name, record, count and type accessors, findField and the timing lookups each
   * check for that before using it.
   */
  IChannelDescriptor fmt;
  
  public DataFormatAdapter(IChannelDescriptor desc) {
    fmt = desc;
  }
  
  public String getName() {
    return fmt == null ? "" : fmt.name();
  }

  public Object[] createRecord() throws IllegalAccessException, InstantiationException {
    return fmt == null ? new Object[0] : fmt.createRecord();
  }

  public int getFieldCount() {
    return fmt == null ? 0 : fmt.fieldCount();
  }

  public String getFieldName(int index) {
    return  fmt == null ? "" : fmt.fieldName(index);
  }
  
  public Class getFieldType(int index) {
    return fmt == null ? Object.class : fmt.fieldType(index);
  }
  
  public static final String NUMBER_TYPE  = "Number";
  public static final String BLOCK_TYPE = "Block";
  public static final String STRING_TYPE = "String";
  public static final String UNKNOWN_TYPE = "";
  
  /**
   * Checks run in order, so a class that is both Numeric and an IBlock reports "Number". With a
   * null descriptor the type is Object.class, which matches none of the three and gives
   * UNKNOWN_TYPE.
   */
  public String getFieldTypeDesc(int index) {
    Class type = getFieldType(index);
    if (Numeric.class.isAssignableFrom(type)) {
      return NUMBER_TYPE;
    }
    if (IDataField.IBlock.class.isAssignableFrom(type)) {
      return BLOCK_TYPE;
    }
    if (Label.class.isAssignableFrom(type)) {
      return STRING_TYPE;
    }
    return UNKNOWN_TYPE;
  }
  
  /**
   * Works only on the class passed in, not on the descriptor; subclasses of the listed types also
   * count as floating.
   */
  public boolean isFloating(Class type) {
    if (Float.class.isAssignableFrom(type)) {
      return true;
    }
    if (Double.class.isAssignableFrom(type)) {
      return true;
    }
    if (BigDecimal.class.isAssignableFrom(type)) {
      return true;
    }
    if (FloatingPoint.class.isAssignableFrom(type)) {
      return true;
    }
    return false;
  }
 
  /**
   * Like isFloating, a class matched by neither check is simply treated as neither floating nor
   * integral.
   */
  public boolean isIntegral(Class type) {
    if (Byte.class.isAssignableFrom(type)) {
      return true;
    }
    if (Short.class.isAssignableFrom(type)) {
      return true;
    }
    if (Integer.class.isAssignableFrom(type)) {
      return true;
    }
    if (Long.class.isAssignableFrom(type)) {
      return true;
    }
    if (BigInteger.class.isAssignableFrom(type)) {
      return true;
    }
    if (AtomicInteger.class.isAssignableFrom(type)) {
      return true;
    }
    if (AtomicLong.class.isAssignableFrom(type)) {
      return true;
    }
    if (LongInt.class.isAssignableFrom(type)) {
      return true;
    }
    if (UInteger.class.isAssignableFrom(type)) {
      return true;
    }
    if (ULong.class.isAssignableFrom(type)) {
      return true;
    }
    if (UShort.class.isAssignableFrom(type)) {
      return true;
    }
    return false;
  }
  
  /**
   * Maps the descriptor's enum to FmtUtil constants; a null format, or any value other than the
   * four listed, falls back to the plain string "General".
   */
  public Object getDisplayFormat(int index) {

    IChannelDescriptor.DisplayFormat cdf = fmt.getDisplayFormat(index);
    if(cdf != null){
        if(cdf.equals(IChannelDescriptor.DisplayFormat.Decimal)) {
           return FmtUtil.DEC;
        }
        else if (cdf.equals(IChannelDescriptor.DisplayFormat.Hex)) {
           return FmtUtil.HEX;
        }
        else if (cdf.equals(IChannelDescriptor.DisplayFormat.Scientific)) {
          return FmtUtil.SCI;
        }
        else if (cdf.equals(IChannelDescriptor.DisplayFormat.Binary)) {
          return FmtUtil.BIN;
        }
    }  
    return "General";      
    
  }
  
  /**
   * A null descriptor is reported as NoSuchFieldException with an explanatory message; otherwise
   * the lookup and its failure are left to the descriptor.
   */
  public int findField(String fieldName) throws NoSuchFieldException {
    if (fmt == null) {
      throw new NoSuchFieldException(fieldName + " cannot be found because data format is not defined");
    }
    return fmt.findField(fieldName);
  }
  
  /**
   * Returns the first TimeInfo in the field's metadata, or null when there is no descriptor, no
   * metadata list, or no TimeInfo entry.
   */
  private TimeInfo findTimeInfo(int index) {
    if (fmt == null) {
      return null;
    }
    ArrayList<IMetadata> metaDatas = fmt.getMetadata(index);
    if (metaDatas == null) {
      return null;
    }
    for (IMetadata metadata : metaDatas) {
      if (metadata instanceof TimeInfo) {
        return (TimeInfo) metadata;
      }
    }
    return null;
  }
  
  /**
   * NaN marks missing timing data; callers must test with Double.isNaN because NaN never equals
   * itself.
   */
  public double getFrequencyInHz(int index) {
    TimeInfo timeInfo = findTimeInfo(index);
    return timeInfo == null ? Double.NaN : timeInfo.getFrequencyInHz();
  }
  
  /**
   * Empty string when the field has no TimeInfo.
   */
  public String getUnitName(int index) {
    TimeInfo timeInfo = findTimeInfo(index);
    return timeInfo == null ? "" : timeInfo.getUnit().toString();
  }

}
