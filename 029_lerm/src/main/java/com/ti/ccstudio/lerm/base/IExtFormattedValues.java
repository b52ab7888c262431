package com.ti.ccstudio.lerm.base;

import java.util.HashMap;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;

/**
 * Extension to {@link IFormattedValues} to allow the service to return previously set formats.. The returned
 * formats are for the last property of the context
 *
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */

public interface IExtFormattedValues {

  // Set of strings corresponding to formats
  public static final String FLOAT_FORMAT = "Float Scientific";
  public static final String REAL_FORMAT = "Float Real";
  public static final String SIGNED_INT_FORMAT = "Signed Int";

  /**
   * Key prefix used for stored default-format details; the NON-NLS marker keeps it out of
   * translation.
   */
  public static final String PREF_DEFAULT_FORMAT_DETAILS = "Pref_Default_Format_Details__"; //$NON-NLS-1$

  /**
   * A contributor supplies a format id for one context asynchronously through the request monitor.
   */
  public interface IFormatContributor {
    public void getFormat(IFormattedValues.IFormattedDataDMContext dmc, DataRequestMonitor<String> rm);
  }

  public void addFormatContributor(IFormatContributor contributor);

  public void removeFormatContributor(IFormatContributor contributor);

  /**
   * The map pairs format keys with their detail strings; the service holds whatever map it is
   * given.
   */
  public void setDefaultFormatDetails(HashMap<String, String> detailMap);

  public HashMap<String, String> getDefaultFormatDetails();

}
