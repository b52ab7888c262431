/*
 * Cast operator that turns a numeric operand into a signed `LongInt` through its `longValue`. One
 * evaluator serves all three precisions. Boolean operands are rejected because no boolean
 * evaluator is set.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;

class ToLongInt extends UnaryOperator
{
    public ToLongInt(Token tk)
    {
        token = tk;
        setPrecedence(4);
        result = new LongInt();
        floatingPrecisionEvaluator = new IEvaluate()
        {
            public IDataField evaluate(IDataField[] vars)
            {
                Number p = (Number)ToLongInt.this.param.evaluate(vars);    
                // The result depends entirely on the operand's own `longValue` conversion.
                result.setLong (p.longValue());
                return result;
            }
        };
        intPrecisionEvaluator = floatingPrecisionEvaluator;
        uintPrecisionEvaluator = floatingPrecisionEvaluator;
    }
    
    /**
     * Returns the field allocated in the constructor, whatever the evaluator.
     */
    protected IDataField createResultStorage(IEvaluate evaluator)
    {
        return result;
    }
    
    /**
     * Single result object, overwritten on each evaluation.
     */
    private LongInt result;
    
    public String toString()
    {
        return "(int)";
    }
}
