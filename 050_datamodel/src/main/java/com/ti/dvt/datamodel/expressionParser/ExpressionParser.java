/*
 * Holds one expression string and its parse tree. parseExpression lexes the string into a
 * ParserBuilder, keeps the resulting root, type-checks it and returns its result type. After that,
 * evaluate can be called repeatedly.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

import java.io.PrintStream;

public class ExpressionParser  {
	private String expression;
	private IExpression root;
	
	public String getExpression() {
		return expression;
	}
	
	public void setExpression(String newExpression) {
		expression = newExpression;
		// Dropping the old tree makes evaluate return null until parseExpression runs again.
		root = null;
	}
	
	public IDataField parseExpression(IChannelDescriptor fmt, DataModel model)
		throws ParseException
	{
		Lexer lexer = new Lexer();
		ParserBuilder parser = new ParserBuilder();
		lexer.parse(expression, parser);
		root = parser.getRoot();
		return root.getReturnType(fmt, model);
	}

	public IDataField evaluate(IDataField[] input) {
		if(root == null)
			return null;
		return root.evaluate(input);
	}
	void printParseTree(String indent, PrintStream out)
	{
		if(root != null)
			root.printParseTree(indent, out);
	}
}
