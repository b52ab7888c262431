/*
 * Cast operator that stores a numeric operand's `longValue` into a `ULong`. The same evaluator
 * handles floating, signed and unsigned operands. With no boolean evaluator set, boolean operands
 * fail at `getReturnType`.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.ULong;

class ToULong extends UnaryOperator
{
    public ToULong(Token tk)
    {
        token = tk;
        setPrecedence(4);
        result = new ULong();
        floatingPrecisionEvaluator = new IEvaluate()
        {
            public IDataField evaluate(IDataField[] vars)
            {
                Number p = (Number)ToULong.this.param.evaluate(vars);    
                // The value is passed on as a Java long without any range check here.
                result.setLong (p.longValue());
                return result;
            }
        };
        intPrecisionEvaluator = floatingPrecisionEvaluator;
        uintPrecisionEvaluator = floatingPrecisionEvaluator;
    }
    
    /**
     * Storage is fixed at construction, so the evaluator argument is unused.
     */
    protected IDataField createResultStorage(IEvaluate evaluator)
    {
        return result;
    }
    
    private ULong result;
    
    public String toString()
    {
        return "(unsigned)";
    }
}
