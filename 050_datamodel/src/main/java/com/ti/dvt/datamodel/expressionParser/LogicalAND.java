package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * Describes the logical AND operator <code>&amp;&amp;</code>.
 *
 */
class LogicalAND extends BinaryOperator 
{
    /**
     * Contains the result of the evaluation.  We allow only BooleanFlag result 
     * here. 
     */
    private BooleanFlag result;
    
    /**
     * Initializes the operator.  The operator will evaluate against only 
     * {@link BooleanFlag}s.
     * @param tok Tokenizer output used to generate this instance.
     */
    public LogicalAND(Token tok)
    {
        // use default behaviors on these parts of evaluating & returning types
        token = tok;

        // set precedence
        setPrecedence(13);
        
        // allocate the result
        result = new BooleanFlag();

        // only boolean operands are evaluated
        booleanEvaluator = new IEvaluate() 
        {
            // Java's && short-circuits, so the right operand is not evaluated when the left is
            // false; this matters for delayed identifiers whose queues advance on evaluation.
            public IDataField evaluate(IDataField [] input) {
                // set the result value
                result.setFlag( ((BooleanFlag)lParam.evaluate(input)).getFlag() 
                             && ((BooleanFlag)rParam.evaluate(input)).getFlag());
                // The shared result instance is overwritten on every call.
                return result;
            }
        };
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // Only a boolean result is possible, so one preallocated flag serves every case.
        return result;
    }

    public String toString() 
    {
        return "&&";
    }    
}
