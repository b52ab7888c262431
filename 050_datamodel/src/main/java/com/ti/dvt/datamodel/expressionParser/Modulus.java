package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/**
 * Evaluates the modulus operator.  As in C-based languages, the % operator
 * provides the remainder operation, <code>x - (x / y) * y</code>.
 *
 */
public class Modulus extends BinaryOperator 
{
    /**
     * Holds the result of the evaluation.  For all applicable instances, this
     * is a {@link LongInt}, a {@link ULong} or a {@link FloatingPoint}.
     */
    private IDataField result;

    /**
     * Creates a handler for the modulus operator.
     */
    public Modulus(Token tok) 
    {
        // use default behaviors on these parts of evaluating & returning types
        token = tok;

        // set precedence
        setPrecedence(5);
        
        // floating point calculation
        floatingPrecisionEvaluator = new IEvaluate() 
        {
            // The right operand is evaluated first, matching the other binary operators.
            public IDataField evaluate(IDataField [] input) 
            {
                // do calculations in the highest-precision float
                Number rValue = (Number)rParam.evaluate(input);
                Number lValue = (Number)lParam.evaluate(input);

                // the result was allocated by createResultStorage().  catch
                // divide by zero.
                try
                {
                    ((FloatingPoint)result).assign(lValue.doubleValue() % 
                                               rValue.doubleValue());
                }
                catch (ArithmeticException ae)
                {
                    ((FloatingPoint)result).setDivideByZero();
                }
                  
                return result;
            }
        };
        
        // integer calculation
        intPrecisionEvaluator = new IEvaluate() 
        {
            public IDataField evaluate(IDataField [] input) 
            {
                // do calculations in the highest-precision signed integer type
                Number rValue = (Number)rParam.evaluate(input);
                Number lValue = (Number)lParam.evaluate(input);

                // the result was allocated by createResultStorage().  catch
                // divide by zero.
                try
                {
                    ((LongInt)result).setLong(lValue.longValue() % 
                                              rValue.longValue());
                }
                catch (ArithmeticException ae)
                {
                    ((LongInt)result).setDivideByZero();
                }
                  
                return result;
            }
        };
        
        // unsigned integer calculation
        uintPrecisionEvaluator = new IEvaluate() 
        {
            // This is computed with signed longValue(), so operands at or above 2^63 give signed
            // remainders.
            public IDataField evaluate(IDataField [] input) 
            {
                // do calculations in the highest-precision unsigned integer
                Number rValue = (Number)rParam.evaluate(input);
                Number lValue = (Number)lParam.evaluate(input);

                // the result was allocated by createResultStorage().  catch
                // divide by zero.
                try
                {
                    ((ULong)result).setLong(lValue.longValue() % 
                                            rValue.longValue());
                }
                catch (ArithmeticException ae)
                {
                    ((ULong)result).setDivideByZero();
                }
                  
                return result;
            }
        };
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // allocate the result based on which evaluator was selected
        if (evaluator == floatingPrecisionEvaluator)
        {
            result = new FloatingPoint();
        }
        else if (evaluator == intPrecisionEvaluator)
        {
            result = new LongInt();
        }
        else if (evaluator == uintPrecisionEvaluator)
        {
            result = new ULong();
        }

        return result;
    }
    
    @Override
    public String toString() 
    {
        return "%";
    }
}
