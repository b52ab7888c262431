/*
 * Data for an index range of a binary-typed expression. It takes its type and type id from the
 * top-level expression when one is set, reports itself as an array with no address and no
 * enumerations, and lists its items from start to end of the meta.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IType;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.service.IExpressions;

/**
 * Base expression data for binary types
 */
@Immutable
class ExprBinData extends ExprData {

    private final ExprData topexpr;

    ExprBinData(ExprBinMeta meta, ExprData toplevel, String errmsg) {
        super(meta, null, errmsg);
        topexpr = toplevel;
    }

    @Override
    ExprBinMeta getMeta() {
        return (ExprBinMeta) super.getMeta();
    }

    @Override
    protected IType getTypeOrRefType() {
        // Delegating keeps the range typed like the whole expression; without a top-level
        // expression the base class answers.
        if (topexpr != null)
            return topexpr.getTypeOrRefType();
        else
            return super.getTypeOrRefType();
    }

    @Override
    public IExpressions.IExpressionDMData.BasicType getBasicType() {
        return IExpressions.IExpressionDMData.BasicType.array;
    }

    @Override
    public Map<String, Integer> getEnumerations() {
        return emptyEnums;
    }

    @Override
    public String getTypeId() {
        if (topexpr != null)
            return topexpr.getTypeId();
        else
            return super.getTypeId();
    }

    @Override
    public String getTypeName() {
        return "";
    }

    @Override
    IExpressions.IExpressionDMAddress getAddress() {
        return null;
    }

    /**
     * Binary types are not formatted.  Return either the error message or
     * an empty string.
     */
    @Override
    String[] formatValue(String formatId) {
        // Because isValid below always returns true, this class returns the empty pair unless a
        // subclass overrides isValid.
        if (!isValid())
            return new String[] { getErrorMessage(), "" };
        else 
            return new String[] { "", "" };
    }

    /**
     * Returns a list of sub expressions for the start..end item range.
     */
    @Override
    ArrayList<ExprMeta> getSubExpression() {
        // The lock makes the item list be built once and shared. Later calls return the cached
        // list.
        synchronized (subexprlock) {
            if (subexpr == null) {
                ExprBinMeta meta = getMeta();
                // Items are taken from the top-level expression's request expression, from the
                // meta start index to the end index.
                subexpr = getArrayItems(topexpr.getMeta().getRequestExpression(), meta.getStart(), meta.getEnd());
            }
        }
        return subexpr;
    }

    @Override
    boolean isValid() {
        return true;
    }

}
