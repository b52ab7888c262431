package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;

/**
 * Evaluates a negative integral or floating-point value.
 *
 */
public class Minus extends UnaryOperator 
{
    /**
     * Holds the result of the evaluation.  For all applicable instances, this
     * is a {@link LongInt} or a {@link FloatingPoint}.
     */
    private IDataField result;

    /**
     * Creates a handler for the unary negation operator.
     */
    public Minus(Token tok) 
    {
        // use default behaviors on these parts of evaluating & returning types
        token = tok;

        // set precedence
        setPrecedence(3);
        
        // negate floating point values
        floatingPrecisionEvaluator = new IEvaluate() 
        {
            // The result field is null until createResultStorage() runs, so it must be called
            // before evaluate().
            public IDataField evaluate(IDataField [] input) 
            {
                // operate on Numbers
                Number value = (Number)param.evaluate(input);

                // the result was allocated by createResultStorage()
                ((FloatingPoint)result).assign(-value.doubleValue());
                  
                return result;
            }
        };
        
        // negate all integral types
        intPrecisionEvaluator = new IEvaluate() 
        {
            // Negating Long.MIN_VALUE wraps around to itself.
            public IDataField evaluate(IDataField [] input) 
            {
                // operate on Numbers
                Number value = (Number)param.evaluate(input);

                // the result was allocated by createResultStorage()
                ((LongInt)result).setLong(-value.longValue());
                  
                return result;
            }
        };
        
        // configure the same for unsigned as signed
        uintPrecisionEvaluator = intPrecisionEvaluator;
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // allocate the result based on the value's type
        if (evaluator == floatingPrecisionEvaluator)
        {
            result = new FloatingPoint();
        }
        else
        {
            result = new LongInt();
        }

        return result;
    }
    
    @Override
    public String toString() 
    {
        return "-";
    }
}
