/*
 * Subtraction node of the expression tree, computing left minus right at one of three precisions.
 * The constructor builds a floating, a signed and an unsigned evaluator, and each writes into the
 * shared `result` field. `createResultStorage` must run first for the chosen evaluator, because it
 * allocates that field with the matching type; calling an evaluator before then fails on a null
 * `result`. Every evaluation overwrites and returns the same object.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

class Subtract extends BinaryOperator
{
    /**
     * Reused for every evaluation, so a caller holding an earlier return value sees it change on
     * the next call.
     */
    private IDataField result;
    
    public Subtract(Token tk)
    {
        token = tk;
        setPrecedence(6);
        floatingPrecisionEvaluator = new IEvaluate()
        { 
            public IDataField evaluate(IDataField[] vars)
            {
                // The right operand is evaluated before the left, and both are cast to `Number`,
                // so either operand must produce a numeric field.
                Number rParam = (Number)Subtract.this.rParam.evaluate(vars);    
                Number lParam = (Number)Subtract.this.lParam.evaluate(vars);
                ((FloatingPoint)result).assign(lParam.doubleValue() - rParam.doubleValue());
                return result;
            }
        };
        intPrecisionEvaluator = new IEvaluate()
        { 
            public IDataField evaluate(IDataField[] vars)
            {
                Number rParam = (Number)Subtract.this.rParam.evaluate(vars);    
                Number lParam = (Number)Subtract.this.lParam.evaluate(vars);
                ((LongInt)result).setLong(lParam.longValue() - rParam.longValue());
                return result;
            }
        };
        uintPrecisionEvaluator = new IEvaluate()
        { 
            public IDataField evaluate(IDataField[] vars)
            {
                // Note: this function has no difference between uint and int because uint and long both use
                // a java long primitive to store their values.
                Number rParam = (Number)Subtract.this.rParam.evaluate(vars);    
                Number lParam = (Number)Subtract.this.lParam.evaluate(vars);
                ((ULong)result).setLong(lParam.longValue() - rParam.longValue());
                return result;
            }
        };
    }    

    /**
     * Chooses the storage type by comparing evaluator identity; if no evaluator matches, `result`
     * keeps whatever it held before, possibly null.
     */
    protected IDataField createResultStorage(IEvaluate evaluator)
    {
        if (evaluator == floatingPrecisionEvaluator)
            result = new FloatingPoint();
        else if (evaluator == intPrecisionEvaluator)
            result = new LongInt();
        else if (evaluator == uintPrecisionEvaluator)
            result = new ULong();
        return result;
    }
    
    public String toString()
    {
        return "-";
    }
    
}
