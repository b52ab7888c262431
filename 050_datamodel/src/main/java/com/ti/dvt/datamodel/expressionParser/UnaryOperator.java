/*
 * Base class for single-operand operators. The left-operand and right-operand setters both store
 * into `param`, so the same node can act as a prefix or a postfix operator. `getReturnType`
 * resolves the operand's type and picks the matching evaluator, throwing if the subclass left it
 * null, then asks the subclass for result storage. `evaluate` simply delegates to that chosen
 * evaluator. `printParseTree` indents the operand by the width of the operator text.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;

import java.io.PrintStream;

abstract class UnaryOperator extends Operator
{
    /**
     * Shares `param` with `setLeftOperand`, so whichever side the parser attaches becomes the only
     * operand.
     */
    public void setRightOperand(IExpression subExpression)
    {
        param = subExpression;
    }
    
    public IExpression getRightOperand()
    {
        return param;
    }
    
    public void setLeftOperand(IExpression subExpression)
    {
        param = subExpression;
    }
    
    protected abstract IDataField createResultStorage(IEvaluate evaluator);
    
    public IDataField evaluate(IDataField[] vars)
    {
        // Returns null until `getReturnType` has chosen an evaluator.
        return (evaluator != null)? evaluator.evaluate(vars) : null;
    }
    
    public IDataField getReturnType(IChannelDescriptor fmt, DataModel script) throws ParseException
    {
        // The operand's type is resolved first, recursively down the subtree.
        IDataField type = param.getReturnType(fmt, script);
        // `FloatingPoint` and `LongInt` are tested before plain `Number`, so the `Number` branch
        // sees only other numeric types, which its message calls unsigned.
        if (type instanceof FloatingPoint)
        {
            if (floatingPrecisionEvaluator == null)
                throw new ParseException("This operator is not defined for floating point data types",
                							token.getStartPos(), token.getEndPos());
            evaluator = floatingPrecisionEvaluator;
        }
        else if (type instanceof LongInt)
        {
            if (intPrecisionEvaluator == null)
                throw new ParseException("This operator is not defined for integer data types",
                							token.getStartPos(), token.getEndPos());
            evaluator = intPrecisionEvaluator;
        }
        else if (type instanceof Number)
        {
            if (uintPrecisionEvaluator == null)
                throw new ParseException("This operator is not defined for unsigned integer data types",
                							token.getStartPos(), token.getEndPos());
            evaluator = uintPrecisionEvaluator;
        }
        else if (type instanceof BooleanFlag)
        {
            if (booleanEvaluator == null)
                throw new ParseException("This operator is not defined for boolean data types",
        								token.getStartPos(), token.getEndPos());
            evaluator = booleanEvaluator;
        }
        else
            throw new ParseException("This operator is not defined for " + ((type instanceof Label)? "string":"the given") + " data types", 
            							token.getStartPos(), token.getEndPos());
        // Passes the chosen evaluator so subclasses can pick storage by identity, as `Subtract`
        // does.
        return createResultStorage(evaluator);
    }
    
    /**
     * Entries hold one to five spaces; the entry used is indexed by the operator text's length.
     */
    private static final String[] spaces =
	{
    	" ",
    	"  ",
    	"   ",
    	"    ",
    	"     ",
 	};
    
    public void printParseTree(String indent, PrintStream out)
    {

        String display = toString();
        int nSpaces = display.length();
        out.print(indent);
        out.println(display);
        // The indent is one space wider than the operator text, capped at five: "-" (length 1)
        // gives `spaces[1]`, two spaces, while "(unsigned)" (length 10) is capped to `spaces[4]`,
        // five spaces.
        if (nSpaces >= spaces.length)
        	nSpaces = spaces.length - 1;
        param.printParseTree(indent + spaces[nSpaces], out);
    }
    
    /**
     * `postOperatorFlag` defaults to false, so an operator counts as prefix unless a subclass
     * calls `setPostOperator(true)`.
     */
    public boolean isPreOperator()  { return !postOperatorFlag;  }
    public boolean isPostOperator() { return postOperatorFlag; }
    protected void setPostOperator(boolean flag) { postOperatorFlag = flag; }
    
    protected IEvaluate floatingPrecisionEvaluator;
    protected IEvaluate intPrecisionEvaluator;
    protected IEvaluate uintPrecisionEvaluator;
    /**
     * Left null unless a subclass sets it, in which case boolean operands are rejected.
     */
    protected IEvaluate booleanEvaluator;
    protected IExpression param;
    /**
     * Set only by `getReturnType`.
     */
    private IEvaluate evaluator;
    private boolean postOperatorFlag = false;

}
