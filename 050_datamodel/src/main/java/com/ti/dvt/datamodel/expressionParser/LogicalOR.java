package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * Describes the logical OR operator <code>||</code>.
 *
 */
class LogicalOR extends BinaryOperator 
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
    public LogicalOR(Token tok) 
    {
        // use default behaviors on these parts of evaluating & returning types
        token = tok;

        // set precedence
        setPrecedence(14);
        
        // allocate the result
        result = new BooleanFlag();

        // only boolean operands are evaluated
        booleanEvaluator = new IEvaluate() 
        {
            // Java's || short-circuits, so the right operand is skipped when the left is true;
            // delayed identifiers there will not advance.
            public IDataField evaluate(IDataField [] input) {
                // set the result value
                result.setFlag( ((BooleanFlag)lParam.evaluate(input)).getFlag() 
                             || ((BooleanFlag)rParam.evaluate(input)).getFlag());
                // The shared result is reused on each evaluation.
                return result;
            }
        };
    }
    
    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) 
    {
        // One boolean result serves all evaluations.
        return result;
    }

    @Override
    public String toString() 
    {
        return "||";
    }    
}
