package com.ti.ccstudio.debug.internal.breakpoint.utils;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;

public class InternalTextProcessing {

  /* Replaces the internal_getMaxStackSize and internal_getMinStackSize
   * placeholders with the computed stack values
   */
  public static String processText (ThreadDMContext threadCtx, String baseText) {
    // Throws if baseText is null; any text other than the two placeholders is returned unchanged.
    if (baseText.equals("internal_getMaxStackSize")) {
      String stackSize = getMaxStackSize (threadCtx);
      if (stackSize != null) {
        return stackSize;
      }
    } else if (baseText.equals("internal_getMinStackSize")) {
      // getMinStackSize never returns null, so the placeholder is always replaced.
      String stackSize = getMinStackSize ();
      if (stackSize != null) {
        return stackSize;
      }             
    }
    return baseText;
  }
  
  public static String getMinStackSize() {
    String ret = "Enter minimum stack value here..."; //$NON-NLS-1$
    ILValue coLValue = BreakpointUtils.evaluateExpression("_stack"); //$NON-NLS-1$
    if (coLValue != null) {
      // When a _stack symbol resolves, its address expression is returned instead of a number.
      ret = "&_stack"; //$NON-NLS-1$
    }
    return ret;
  }

  /**
   * Retrieves and fills in the maximum stack
   * location for range breakpoints
   * @param threadCtx ThreadDMContext 
   * @return String String containing the calculated maximum stack value
   * 
   */
  public static String getMaxStackSize(ThreadDMContext threadCtx) {
    String ret = "Enter maximum stack value here..."; //$NON-NLS-1$
    ISymbolManager coSymbolManager = threadCtx.getUser().getSymbolManager();
    if (coSymbolManager != null) {
      ISymbolPackage coSymbolPackage = coSymbolManager.getSymbolPackage();
      // getSymbolPackage is used without a null check.
      int numSections = coSymbolPackage.getNumSections();
      for (int i = 0; i < numSections; i++) {
        ISectionInfo coSectionInfo = coSymbolPackage.getSectionInfo(i);
        if (coSectionInfo.getName().equals(".stack")) //$NON-NLS-1$
        {
          // No break, so if several sections are named .stack the last one's length wins.
          ret = Integer.toString(coSectionInfo.getLength());
        }
      }     
      return ret;
    } 
    else {
      return ret;
    }
  }
}
