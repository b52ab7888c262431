/*
 * Names a variable under a thread; the variable string is both the id suffix and a stored field,
 * and it is mixed into the hash.
 */
package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.debug.service.IStack;

public class VariableDMContext extends ThreadChildDMContext implements IStack.IVariableDMContext {
  private final String fVariable;

  public VariableDMContext(ThreadDMContext threadCtx, String variable) {
    super(threadCtx, variable);
    fVariable = variable;
  }

  public String getVariable() {
    return fVariable;
  }

  @Override
  @SuppressWarnings("nls")
  public int hashCode() {
    return super.hashCode() ^ fVariable.hashCode();
  }

}
