package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * Describes the relational operator &lt;= <code>&lt;=</code>.
 *
 */
class LessThanEqual extends BinaryOperator 
{
    /**
     * Contains the result of the evaluation.
     */
    private BooleanFlag result;
    
    /**
     * Initializes the operator.
     * @param tok Tokenizer output used to generate this instance.
     */
    public LessThanEqual(Token tok) 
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
            // The right operand is evaluated before the left, the same order as in the other
            // relational operators.
            public IDataField evaluate(IDataField [] input) {
                // operate on Numbers
                Number rValue = (Number)rParam.evaluate(input);
                Number lValue = (Number)lParam.evaluate(input);

                // compare
                result.setFlag(lValue.doubleValue() <= rValue.doubleValue());
                // The single shared BooleanFlag is overwritten on each evaluation.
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
                result.setFlag(lValue.longValue() <= rValue.longValue());                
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
                // Non-numeric types are ordered by the operands' own compareTo.
                result.setFlag(lParam.evaluate(input).
                    compareTo(rParam.evaluate(input)) <= 0);
                
                return result;
            }
        };
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // The result is allocated once in the constructor, whatever evaluator is chosen.
        return result;
    }

    public String toString() 
    {
        return "<=";
    }
}
