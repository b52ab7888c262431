/*
 * Holds the token and numeric precedence shared by operator nodes and places each following
 * operator into the tree by comparing precedences. A lower number means the operator binds
 * tighter.
 */
package com.ti.dvt.datamodel.expressionParser;

/*
 * Base class for the Operator classes
 */
abstract class Operator implements IExpression
{
	@Override
	public Token getToken()
	{
		return token;
	}
	
	public void setToken(Token token)
	{
		this.token=token;
	}

	public abstract void setRightOperand(IExpression operand);
	protected abstract IExpression getRightOperand();
	protected abstract void setLeftOperand(IExpression operand);
	
	@Override
	public IExpression insertPostOperator(Operator operator) throws ParseException 
	{
		// If the incoming operator binds looser, or binds equally and is left-associative, it
		// takes this whole node as its left operand. For example, in a*b+c the + (6) outranks the
		// * (5) and becomes the root; in a+b*c the * descends into the right operand instead.
		if (operator.getPrecedence() >= precedence && (operator.getPrecedence() != precedence || !operator.isRightAssociative())) 
		{
			operator.setLeftOperand(this);
			return operator;
		} 
		else 
		{
			setRightOperand(getRightOperand().insertPostOperator(operator));
			return this;
		}
	}
	
	public int getPrecedence()
	{
	    return precedence;
	}
	
	public void setPrecedence(int newPrecedence)
	{
	    precedence = newPrecedence;
	}
	
	/**
	 * Returning false makes operators of equal precedence group left to right unless a subclass
	 * overrides this.
	 */
	public boolean isRightAssociative()
	{
		return false;
	}
	
	private int precedence;
	protected Token token;
	private int charPos;
}
