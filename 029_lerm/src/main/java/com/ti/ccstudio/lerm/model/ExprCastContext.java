package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;

/**
 * Context for "casted" expressions. This actual context is used for the "real"
 * casted expression, rather than a new expression context based on the cast.
 */
@ThreadSafe
public class ExprCastContext extends ExprContext implements IExpressions2.ICastedExpressionDMContext {

  //
  // Construction
  //

  ExprCastContext(String sessionId, IExpressions.IExpressionDMContext parent, ExprMeta meta, ExprContextKey secret) {
    super(sessionId, parent, meta, secret);
  }

  //
  // ICastedExpressionDMContext interface
  //

  @Override
  public IExpressions2.CastInfo getCastInfo() {
    // Cast details are stored in the meta.
    return getMeta().getCastInfo();
  }

  @Override
  public boolean canCreateWatchExpression() {
    // no watch after cast of array
    final IExpressions2.CastInfo castInfo = getCastInfo();
    // A cast that produces an array count blocks watch creation; other casts follow the base rule.
    if (castInfo != null && castInfo.getArrayCount() > 0)
      return false;
    return super.canCreateWatchExpression();
  }

}
