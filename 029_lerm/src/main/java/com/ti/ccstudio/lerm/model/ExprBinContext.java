/*
 * Context for one index range of a binary-typed expression. It keeps the top-level expression data
 * so the range can be resolved against it, and it refuses editing, casting and watch creation.
 */
package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Base expression context for binary types.
 */
@ThreadSafe
public class ExprBinContext extends ExprContext {

    /**
     * The top-level expression whose items this range covers.
     */
    private final ExprData topexpr;

    ExprBinContext(String sessionId, IDMContext ctx, ExprBinMeta meta, ExprData toplevel, ExprContextKey secret) {
        super(sessionId, ctx, meta, secret);
        topexpr = toplevel;
    }

    @Override
    ExprBinMeta getMeta() {
       return (ExprBinMeta) super.getMeta();
    }

    @Override
    public boolean isQvalueCapable() {
        return false;               // not editable
    }

    @Override
    public boolean canCastToType() {
        return false;               // no casting
    }

    @Override
    public boolean canCreateWatchExpression() {
        return false;               // no watch
    }

    ExprData getTopExpression() {
        return topexpr;
    }

}
