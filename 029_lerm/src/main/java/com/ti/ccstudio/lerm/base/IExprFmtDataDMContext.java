package com.ti.ccstudio.lerm.base;

import org.eclipse.cdt.dsf.debug.service.IExpressions;

/**
 * Ti extension for compat with other Ti contexts.
 *
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */

public interface IExprFmtDataDMContext extends IExpressions.IExpressionDMContext{

  /**
   * @return The choice content based on Ti Objects preference choices and
   * data types
   */
  public Object[] getEditorChoiceContent();

  /**
   * @return parent will be provided by an expression item that is a
   * sub expression
   */
  public IExprFmtDataDMContext getParentExpressionDMContext();

  /**
   * Initial determination of what kind of cast is legal for the current
   * DMC.
   */
  public abstract boolean canCastToType();

  /**
   * Initial determination of whether a legal watch expression can be creates
   * for current DMC.
   */
  public boolean canCreateWatchExpression();

  /**
   * @return isQValueCapable will indicate whether this should be represented
   *         in a Qvalue capable editor
   */
  public boolean isQvalueCapable();
}
