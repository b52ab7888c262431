/*
 * Holds a symbol's name, file path and line number as final fields, and offers two loose
 * comparisons. equals checks all three fields, while srcEquals checks only path and line. Paths
 * are compared as Eclipse Path objects rather than as raw strings.
 */
package com.ti.ccstudio.debug.internal.core;

import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;

import org.eclipse.core.runtime.Path;

/**
 * SymbolInfo that implements ISymbolInfo
 */
public class SymbolInfo implements ISymbolInfo {
  /** Symbol Name */
  private final String fName;
  /** Symbol Location */
  private final String fFilePath;
  /** Symbol Line Number */
  private final Integer fLineNumber;

  /** anonymous/empty */
  public SymbolInfo() {
    // Fields are non-null, so a default instance still takes part in every field comparison.
    this("", "", Integer.valueOf(0));
  }

  /**
   * Create a symbol handle with name, location and line number
   *
   * @param name Name of the symbol
   * @param filePath Symbol location
   * @param lineNumber Line number
   */
  public SymbolInfo(String name, String filePath, Integer lineNumber) {
    fName = name;
    fFilePath = filePath;
    fLineNumber = lineNumber;
  } 

  @Override
  public String getName() {
    return fName;
  }

  @Override
  public String getFilePath() {
    return fFilePath;
  }

  @Override
  public Integer getLineNumber() {
    return fLineNumber;
  }

  public boolean equals(ISymbolInfo info) {
    if (info == null) return false;

    // A null name on either side skips the name check. For example, "main" against a null name
    // still matches if path and line agree.
    if (fName != null && info.getName() != null) {
      if (!(fName.equals(info.getName()))) return false;
    }

    if (!equals(fFilePath, info.getFilePath())) return false;

    if (fLineNumber != null && info.getLineNumber() != null) {
      if (!fLineNumber.equals(info.getLineNumber())) return false;
    }

    return true;
  }

  /**
   * Same rules as equals, but the name is ignored, so two symbols at the same file and line match.
   */
  public boolean srcEquals(ISymbolInfo info) {
    if (info == null) return false;

    if (!equals(fFilePath, info.getFilePath())) return false;

    if (fLineNumber != null && info.getLineNumber() != null) {
      if (!fLineNumber.equals(info.getLineNumber())) return false;
    }

    return true;
  }

  private boolean equals(String s1, String s2) {
    // Two nulls or the same reference match, and exactly one null fails. Otherwise both strings
    // are parsed as Path and compared.
    if (s1 == s2) return true;

    if ((s1 == null && s2 != null) || (s1 != null && s2 == null)) return false;

    return new Path(s1).equals(new Path(s2));
  }
}
