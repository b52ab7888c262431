/*
 * Lets callers choose field names by string and read back the current selection.
 */
package com.ti.dvt.datamodel.core.proxybuffer;

public interface IFieldSelecter {
  public abstract boolean selectFields(String[] fields);
  public abstract String[] getSelectedFields();
}
