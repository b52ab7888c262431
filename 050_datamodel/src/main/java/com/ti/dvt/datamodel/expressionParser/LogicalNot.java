package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * Describes the operator <code>!</code> that returns false if the value is
 * true, or true if the value is false.  If the value is integral, not only
 * 1 and 0 but anything non-zero and zero are supported, respectively.
 *
 */
class LogicalNot extends UnaryOperator 
{
    /**
     * Contains the result of the evaluation.  We allow only BooleanFlag result 
     * here. 
     */
    private BooleanFlag result;

    /**
     * Initializes the operator.  The operator will evaluate against only 
     * {@link BooleanFlag}s and integral values.
     * @param tok Tokenizer output used to generate this instance.
     */
    public LogicalNot(Token tok) 
    {
        // use default behaviors on these parts of evaluating & returning types
        token = tok;

        // set precedence
        setPrecedence(3);
        
        // allocate the result
        result = new BooleanFlag();

        // all integrals return the same result
        intPrecisionEvaluator = new IEvaluate() 
        {
            // Any non-zero integral value counts as true; for example !5 gives false and !0 gives
            // true.
            public IDataField evaluate(IDataField [] input) {
                result.setFlag(
                    ((Number)param.evaluate(input)).longValue() == 0);
                return result;
            }
        };

        // same implementation
        uintPrecisionEvaluator = intPrecisionEvaluator;
        
        booleanEvaluator = new IEvaluate() 
        {
            public IDataField evaluate(IDataField [] input) {
                // use the primitive boolean type
                result.setFlag(!((BooleanFlag)param.evaluate(input)).getFlag());
                // The same BooleanFlag is returned every call.
                return result;
            }
        };
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // The result is preallocated, whether the integral or the boolean evaluator is chosen.
        return result;
    }
    
    @Override
    public String toString() 
    {
        return "!";
    }    
}
