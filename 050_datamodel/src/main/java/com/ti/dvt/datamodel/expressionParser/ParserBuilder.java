/*
 * Builds an expression tree from tokens fed one at a time through addToken and hands it back
 * through getRoot. Tokens pass through a four-token look-ahead buffer, so each one is acted on
 * only after the next four have arrived. The cast, bit-field and trigger patterns inspect those
 * queued tokens and skip the ones they consume. '(', '[' and '?' push a StackFrame holding a
 * partial tree, and the matching closer pops it and attaches the group to the outer frame. getRoot
 * must come last, because it flushes the buffer and checks that the tree is complete.
 */
package com.ti.dvt.datamodel.expressionParser;

import java.util.ArrayList;

/*
 * Implements the Token addition to construct the Root which is an expression of type IExpression
 */
class ParserBuilder implements IParser
{		
	/**
	 * A linked stack of partial trees: each frame keeps its opening token, the tree built so far
	 * and the prefix operator still waiting for its right operand. push returns a new frame, so
	 * callers must reassign tos. The bottom frame has no link, so canPop is false there.
	 */
	private static class StackFrame
	{
		Token token;
		IExpression root = null;
		Operator curOperator = null;
		
		StackFrame push(Token token)
		{
			StackFrame retVal = new StackFrame();
			retVal.token = token;
			retVal.link = this;
			return retVal;
		}
	
		StackFrame pop()
		{
			return link;
		}
	
		boolean canPop()
		{
			if(link != null)
				return true;
			return false;
		}
	
		private StackFrame link = null; 
	}
	
	/*
	 * Buffer class that allows tokens to be added to the buffer
	 */
	private static class TokenBuffer
	{
		/**
		 * Number of tokens held back before one is released; flushTokens pushes exactly this many
		 * blanks.
		 */
		public static final int Depth = 4;

		public TokenBuffer()
		{
			queue = new ArrayList<Token>();
		}

		/**
		 * Queues the new token and, once Depth tokens were already queued, removes and returns the
		 * oldest. For example, the first four calls return null and the fifth returns the first
		 * token. After a release exactly four tokens remain queued, and get(0) is the token right
		 * after the released one.
		 */
		public Token getNextToken(Token curToken)
		{
			int count = queue.size();
			queue.add(count, curToken);
			return count >= Depth ? queue.remove(0) : null;
		}

		/**
		 * Tokens consumed by a look-ahead pattern are dropped here so they are never processed.
		 * The shorter queue then releases nothing until it holds Depth tokens again.
		 */
		public void skip(int n)
		{
			while(n-- > 0)
				queue.remove(0);
		}
		
		public Token get(int iLookAhead)
		{
			return queue.get(iLookAhead);
		}

		private ArrayList<Token> queue;
	}

	private StackFrame tos = new StackFrame();
	private TokenBuffer lookAhead = new TokenBuffer();

	/**
	 * Pushing Depth blanks releases exactly the real tokens still queued, even after a skip, while
	 * the blanks stay in the buffer.
	 */
	private void flushTokens() throws ParseException
	{
		int count = TokenBuffer.Depth;
		while(count-- > 0)
			addToken(new Token(0, 0, 0, null));
	}
		
	
	/**
	 * Rejects a tree still missing an operand and an opener that was never closed. With no tokens
	 * at all, root stays null and the result is "No operand found."
	 */
	IExpression getRoot() throws ParseException
	{
		flushTokens();
		if(isPostOperatorAllowed() == false)
			reportMissingOperand(null);
		else if(tos.canPop())
			reportMissingMatchingToken();

		return tos.root;
	}
	
	/*
	 * Method used to add Tokens while parsing through a String
	 */
	@Override
	public void addToken(Token token) throws ParseException
	{
		// Null means the buffer is still filling, so nothing is processed yet.
		token = lookAhead.getNextToken(token);
		if(token != null)
		{
			switch(token.getID())
			{
			case 21:
				addExpression(new BitwiseAND(token));
				break;
			case 23:
				addExpression(new BitwiseOR(token));
				break;
			case 22:
				addExpression(new BitwiseXOR(token));
				break;
			case 36:
				// '?' needs a complete left operand. After the ConditionalOperator is inserted, a
				// frame is pushed so the middle operand builds separately until ':' closes it.
				if(isPostOperatorAllowed())
				{					
					addExpression(new ConditionalOperator());
					tos = tos.push(token);
				}
				else
					reportMissingOperand(token);
				break;
			case 37:
				processesMatchingPair("Conditional", 36, '?', token);
				break;
			case 1:
				// A '(' where an operand is expected is either a cast, which consumes the type and
				// ')', or the start of a group with its own frame.
				if(isPostOperatorAllowed() == false)
				{					
					if(processCastOperator(token) == false)
						tos = tos.push(token);
				}
				else
					reportMissingOperator(token);
				break;
			case 44:
				addExpression(new RegularExpression(token));
				break;
			case 47:
				addExpression(new ContainsOperator(token));
				break;
			// A '+' where an operand is expected is dropped without adding any node.
			case 6:
				if(isPostOperatorAllowed())
					addExpression(new Add(token));
				break;
			// After an operand, '[' is tried first as a bit field such as [4..3]; otherwise it
			// starts an array index with its own frame, closed by ']'.
			case 3:
				if(isPostOperatorAllowed())
                {
				    if(!processBitFieldOperator(token))
				    {
	                    addExpression(new ArrayOperator(token)); 
	                    tos = tos.push(token);
				    }
                }
                else
                    reportMissingOperand(token);
				break;
			case 4:
				processesMatchingPair("bracket", 3, '[', token);
				break;
			case 20:
				addExpression(new NotEqual(token));
				break;
			case 17:
				addExpression(new GreaterThan(token));
				break;
			case 18:
				addExpression(new GreaterThanEqual(token));
				break;
			case 2:
				processesMatchingPair("brace", 1, '(', token);
				break;
			case 29:
				processIdentifier(token);
				break;
			case 9:
				addExpression(new LogicalNot(token));
				break;
			case 8:
				addExpression(new Not(token));
				break;
			case 35:
				addExpression(new LongIntLiteral(token));
				break;
			case 32:
				addExpression(new ULongLiteral(token));
				break;
			case 45:
				addExpression(new LongIntLiteral(token));
				break;
			case 31:
				addExpression(new FloatLiteral(token));
				break;
			case 41:					
			case 42:
				addExpression(new BooleanLiteral(token));
				break;
			case 30:
				addExpression(new StringLiteral(token));
				break;
			case 46:
				addExpression(new StringLiteral(token));
				break;
			case 10:
				addExpression(new Multiply(token));
				break;
			case 11:
				addExpression(new Divide(token));
				break;
			case 12:
				addExpression(new Modulus(token));
				break;
			case 16:
				addExpression(new LessThanEqual(token));
				break;
			case 13:
				addExpression(new ShiftLeft(token));
				break;
			case 14:
				addExpression(new ShiftRight(token));
				break;
			case 15:
				addExpression(new LessThan(token));
				break;
			case 19:
			case 28:
				addExpression(new Equals(token));
				break;
			case 25:
				addExpression(new LogicalOR(token));
				break;
			case 24:
				addExpression(new LogicalAND(token));
				break;
			case 43:
				throw new ParseException("Unexpected \"..\" token found.\nThe bit field operator takes two integer arguments; for example, [4..3]", token.getStartPos(), token.getEndPos());
			// The same token is subtraction after a complete operand and unary minus otherwise; in
			// -a-b the first '-' becomes Minus and the second becomes Subtract.
			case 7:
				if(isPostOperatorAllowed())
					addExpression(new Subtract(token));
				else
					addExpression(new Minus(token));
				break;
			default:
				throw new ParseException("Unrecognized token \""+ token.toString() + "\" found.", token.getStartPos(), token.getEndPos());
			}
		}
	}
	
	/**
	 * A cast is recognised only when the two queued tokens after '(' are a type keyword and ')'.
	 * On success the cast node is added and both tokens are skipped; otherwise the '(' is treated
	 * as a group.
	 */
	private boolean processCastOperator(Token token) throws ParseException
	{
		if(lookAhead.get(1).getID() == 2)
		{
			Token nextToken = lookAhead.get(0);
			switch(lookAhead.get(0).getID())
			{
			case 38:
				addExpression(new ToFloat(nextToken));
				break;
			case 39:
				addExpression(new ToLongInt(nextToken));
				break;
			case 40:
				addExpression(new ToULong(nextToken));
				break;		
			default:
				return false;
			}
			
			lookAhead.skip(2);
			return true;
		}
		return false;
	}
	
	/**
	 * Matches '[' followed by an integer literal, '..', an integer literal and ']'. It builds one
	 * node spanning from '[' to ']' and skips all four queued tokens.
	 */
	private boolean processBitFieldOperator(Token token) throws ParseException
	{
	    int i = 0;
	    Token t0 = lookAhead.get(i++);
	    Token t1 = lookAhead.get(i++);
	    Token t2 = lookAhead.get(i++);
	    Token t3 = lookAhead.get(i++);
	    
	    if(t1.getID() == 43 &&
	       t3.getID() == 4 &&
	       t0.getID() == 35 &&
	       t2.getID() == 35)
	    {
	        BitFieldOperator temp = new BitFieldOperator(token.getStartPos(), t0, t2, t3.getEndPos());
	        addExpression(temp);
	        lookAhead.skip(4);
	        return true;
	    }

	    return false;
	}
	
	/**
	 * An identifier followed by '.' needs another identifier and no second '.', and gives a
	 * two-part trigger identifier; the '.' and the name are then skipped. Any other identifier is
	 * a plain field name.
	 */
	private void processIdentifier(Token token) throws ParseException
	{
		int i = 0;
		Token t0 = lookAhead.get(i++);
		Token t1 = lookAhead.get(i++);
		Token t2 = lookAhead.get(i);
		
		if(t0.getID() == 5)
		{
			if(t1.getID() != 29)
				throw new ParseException("Missing name of trigger while parsing identifier.\nValid identifiers are <tap name>.<trigger name> or <field name>", token.getStartPos(), t0.getEndPos());
			else if(lookAhead.get(i).getID() == 5)
				throw new ParseException("Extra '.' character encountered while parsing identifier.\nValid identifiers are <tap name>.<trigger name> or <field name>", t2.getStartPos(), t2.getEndPos());
			
			addExpression(new TriggerIdentifier(token, t1));
			lookAhead.skip(i);
		}
		else
			addExpression(new Identifier(token));
	}
	
	/**
	 * Operands and prefix operators fill the empty root or the right side of the waiting operator,
	 * and an operand arriving with nothing waiting is an error. Binary operators are spliced in by
	 * precedence. Afterwards a prefix operator becomes the waiting operator, and anything else
	 * clears it.
	 */
	private void addExpression(IExpression subExpression) throws ParseException
	{
		if(subExpression.isPostOperator() == false)
		{
			if(tos.root == null)
				tos.root = subExpression;
			else if(tos.curOperator != null)
				tos.curOperator.setRightOperand(subExpression);
			else
				reportMissingOperator(subExpression.getToken());
		}
		else
		{
			if(isPostOperatorAllowed())
				tos.root = tos.root.insertPostOperator((Operator)subExpression);
			else
				throw new ParseException("Unexpected operator found.  Was expecting to find an identifier or a literal here.", subExpression.getToken().getStartPos(), subExpression.getToken().getEndPos());
		}
		
		tos.curOperator = (subExpression.isPreOperator()) ? (Operator)subExpression : null;
	}

	private boolean isPostOperatorAllowed()
	{
		if(tos.root != null && tos.curOperator == null)
			return true;
		return false;
	}
	
	/**
	 * With no waiting operator, the fault lies left of the given token, or the expression is empty
	 * when the token is null. Otherwise the waiting operator lacks its right side.
	 */
	private void reportMissingOperand(Token token) throws ParseException
	{
		if(tos.curOperator == null)
			if(token != null)
				throw new ParseException("The \"" + token.toString() + "\" operator is missing its left operand.", token.getStartPos(), token.getEndPos());
			else
				throw new ParseException("No operand found.", 0, 0);
		
		throw new ParseException("The \"" + tos.curOperator.token.toString() + "\" operator is missing its right operand.", tos.curOperator.token.getStartPos(), tos.curOperator.token.getEndPos());
	}
	
	private void reportMissingOperator(Token token) throws ParseException
	{
		throw new ParseException("Unexpected \"" + token.toString() + "\" found.  Was expecting an operator.", token.getStartPos(), token.getEndPos());
	}
	
	/**
	 * The expected closer comes from the innermost unclosed opener: ':' for '?', ']' for '[', and
	 * ')' otherwise.
	 */
	private void reportMissingMatchingToken() throws ParseException
	{		
		char endToken = ')';
		switch(tos.token.getID())
		{
		case 36:
			endToken = ':';
			break;
		case 3:
			endToken = ']';
			break;
		}
		
		throw new ParseException("'" +tos.token.toString() + "' is missing a matching '" + endToken + "'.", tos.token.getStartPos(), tos.token.getEndPos());		
	}

	/**
	 * The group's precedence is set to Group so that a later operator takes the whole group as its
	 * left operand instead of reaching into it.
	 */
	private void processesMatchingPair(String pairName, int openingTokenId, char openingSymbol, Token closingToken) throws ParseException
	{
		// An empty pair such as () or [] is rejected before any matching is tried.
		if(tos.root == null)
			throw new ParseException("Empty " + pairName + "s are not allowed.", tos.token.getStartPos(), closingToken.getEndPos());
		
		if(tos.canPop() == true && tos.token.getID() == openingTokenId)
		{
			if(tos.curOperator != null)
				reportMissingOperand(closingToken);
			else
			{
				IExpression group = tos.root;
				if(group instanceof Operator)
					((Operator)group).setPrecedence(Precedence.Group);
				
				tos = tos.pop();
				
				if(tos.root == null) // if nothing before then it's just a group: (expression)
					tos.root = group;
				else if(tos.curOperator instanceof ConditionalOperator)// if there is a conditional operator then we know it's the middle operand
				{
					((ConditionalOperator)tos.curOperator).setMiddleOperand(group);
					tos.curOperator.setToken(closingToken);
				}
				else
				{
				    if(tos.curOperator instanceof ArrayOperator)
				    {
				        // The array operator's token is extended to the closing ']' so its span
				        // covers the whole index.
				        tos.curOperator.getToken().setEndPos(closingToken.getEndPos());
				    }
					tos.curOperator.setRightOperand(group);// otherwise we assume it is part of an expression: a + (x * y)
					// Clearing the waiting operator lets a binary operator follow the closed
					// group.
					tos.curOperator = null;
				}
			}
		}
		else
			throw new ParseException("Unexpected '" + closingToken.toString() + "' found with no matching '" + openingSymbol + "'.", closingToken.getStartPos(), closingToken.getEndPos());
	}
}
