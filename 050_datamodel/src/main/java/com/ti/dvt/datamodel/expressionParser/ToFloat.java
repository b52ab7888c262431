/*
 * Cast operator that turns any numeric operand into a floating-point value. One evaluator serves
 * floating, signed and unsigned operands alike. No boolean evaluator is set, so `UnaryOperator`
 * rejects boolean operands.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;

class ToFloat extends UnaryOperator
{
    public ToFloat(Token tk)
    {
        token = tk;
        setPrecedence(4);
        result = new FloatingPoint();
        floatingPrecisionEvaluator = new IEvaluate()
        {
            public IDataField evaluate(IDataField[] vars)
            {
                Number p = (Number)ToFloat.this.param.evaluate(vars);    
                result.assign (p.doubleValue());
                return result;
            }
        };
        // Works for integer operands as well, since it only needs the operand's `doubleValue`.
        intPrecisionEvaluator = floatingPrecisionEvaluator;
        uintPrecisionEvaluator = floatingPrecisionEvaluator;
    }
    
    /**
     * Storage is allocated once in the constructor, so this ignores which evaluator was chosen.
     */
    protected IDataField createResultStorage(IEvaluate evaluator)
    {
        return result;
    }
    

    /**
     * Shared by every evaluation; each call overwrites it.
     */
    private FloatingPoint result;
    
    public String toString()
    {
        return "(float)";
    }
}
