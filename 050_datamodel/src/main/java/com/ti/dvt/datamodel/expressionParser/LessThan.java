package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * Describes the relational operator &lt; <code>&lt;</code>.
 *
 */
class LessThan extends BinaryOperator 
{
    /**
     * Contains the result of the evaluation.
     */
    private BooleanFlag result;
    
    /**
     * Initializes the operator.
     * @param tok Tokenizer output used to generate this instance.
     */
    public LessThan(Token tok) 
    {
        // use default behaviors on these parts of evaluating & returning types
        token = tok;

        // set precedence
        setPrecedence(8);
        
        // allocate the result
        result = new BooleanFlag();

        // create floating point evaluator
        floatingPrecisionEvaluator = new IEvaluate() 
        {
            // The right operand is evaluated before the left; operands with side effects, such as
            // delayed identifiers, see this order.
            public IDataField evaluate(IDataField [] input) {
                // operate on Numbers
                Number rValue = (Number)rParam.evaluate(input);
                Number lValue = (Number)lParam.evaluate(input);

                // compare
                result.setFlag(lValue.doubleValue() < rValue.doubleValue());
                // The same BooleanFlag instance is returned on every call, so callers must read it
                // before the next evaluation.
                return result;
            }
        };
        
        intPrecisionEvaluator = new IEvaluate() 
        {
            public IDataField evaluate(IDataField [] input) {
                // operate on Numbers
                Number rValue = (Number)rParam.evaluate(input);
                Number lValue = (Number)lParam.evaluate(input);

                // compare
                result.setFlag(lValue.longValue() < rValue.longValue());                
                return result;
            }
        };
        
        // configure the same for unsigned as signed
        uintPrecisionEvaluator = intPrecisionEvaluator;
        
        // compare other types through compareTo()
        compareToEvaluator = new IEvaluate() 
        {
            public IDataField evaluate(IDataField [] input) 
            {
                // Used for non-numeric types such as strings, relying on the operands' compareTo
                // ordering.
                result.setFlag(lParam.evaluate(input).
                    compareTo(rParam.evaluate(input)) < 0);
                
                return result;
            }
        };
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // Result storage is allocated once in the constructor and shared by all evaluators.
        return result;
    }

    public String toString() 
    {
        return "<";
    }
}
