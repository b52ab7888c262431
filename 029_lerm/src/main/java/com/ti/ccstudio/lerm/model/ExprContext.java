package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Base expression context. This context is used for either "real" expressions,
 * i.e. those evaluated in the code, or "intermediate"expressions like the
 * casted result type.
 * 
 */
@ThreadSafe
public class ExprContext extends MyDMContext implements IExprFmtDataDMContext {

  private final ExprMeta exprmeta;
  private final ExprContextKey secretKey;
  private ExprData exprdata = null;

  /**
   * Constructs a context.
   * 
   * @param sessionId
   * @param parent
   * @param meta
   */
  ExprContext(String sessionId, IDMContext parent, ExprMeta meta, ExprContextKey secret) {
    // The "e:" prefix keeps expression ids apart from other context kinds.
    super(sessionId, parent, "e:" + meta.getUID());
    exprmeta = meta;
    secretKey = secret;
  }

  @Override
  public Object getAdapter(Class adapterType) {
    // The second check always holds, since this class implements the interface.
    if (adapterType == IExprFmtDataDMContext.class && IExprFmtDataDMContext.class.isAssignableFrom(this.getClass())) {
      return this;
    }
    return super.getAdapter(adapterType);
  }

  @Override
  public String getExpression() {
    return exprmeta.getExpression();
  }

  /**
   * Gets the expression meta-information.
   * 
   * @return Expression meta-information.
   */
  ExprMeta getMeta() {
    return exprmeta;
  }

  @Override
  public boolean isQvalueCapable() {
    ExprData data = getData();
    if (data == null) {
      return false;
    }
    return data.isQvalueCapable();
  }

  @Override
  public Object[] getEditorChoiceContent() {
    ExprData data = getData();
    if (data != null) {
      Object[] ans = data.getEditorContent();
      // An empty choice array is reported as null, meaning no choices.
      if (ans.length > 0) {
        return ans;
      }
    }
    return null;
  }

  @Override
  public IExprFmtDataDMContext getParentExpressionDMContext() {
    // The parent comes from the key's context, not the DM parent chain.
    if(this.secretKey != null) {
      IDMContext ctx = this.secretKey.getContext();
      if(ctx instanceof IExprFmtDataDMContext) {
        return (IExprFmtDataDMContext) ctx;
      }
    }
    return null;
  }

  @Override
  public boolean canCastToType() {
    return true; // no overrides yet
  }

  @Override
  public boolean canCreateWatchExpression() {
    return true;
  }

  /**
   * @return data for the context
   */
  ExprData getData() {
    return exprdata;
  }

  /**
   * @param data
   *          for the context
   */
  void setData(ExprData data) {
    // Data is set after evaluation; getData returns null until then.
    exprdata = data;
  }

}
