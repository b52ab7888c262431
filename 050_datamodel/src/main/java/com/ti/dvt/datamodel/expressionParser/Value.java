/*
 * Base for leaf expression nodes. `insertPostOperator` attaches this value as the left operand of
 * a postfix operator and returns that operator as the new subtree root. A leaf prints as a single
 * line and reports itself as no kind of operator.
 */
package com.ti.dvt.datamodel.expressionParser;

import java.io.PrintStream;

abstract class Value implements IExpression
{
    public IExpression insertPostOperator(Operator operator)
    {
        // The operator, not this value, becomes the root, so the caller must store the returned
        // node in place of this one.
        operator.setLeftOperand(this);
        return operator;
    }
    
    public Token getToken() { return token; }
    
    public void printParseTree(String indent, PrintStream out)
    {
        out.print(indent);
        out.println(toString());
    }
    
    public boolean isPreOperator()  { return false; }
    public boolean isPostOperator() { return false; }
    public boolean isCastOperator() { return false; }
    protected Token token;
}
