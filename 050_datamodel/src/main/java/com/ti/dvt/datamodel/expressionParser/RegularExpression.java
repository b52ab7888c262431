package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;

import java.util.regex.Pattern;

/*
 * Performs pattern matching on two input strings to check if they are a match.  Returns the result in a BooleanFlag
 */
class RegularExpression extends BinaryOperator
{
	public RegularExpression(Token token)
	{
		this.token = token;
		setPrecedence(Precedence.Like);	
		result = new BooleanFlag();
		
		// Only string operands are supported; the right side is the pattern and must match the
		// whole left string.
		stringEvaluator = new IEvaluate(){
			public IDataField evaluate(IDataField[] input) {
				Label rValue = (Label) rParam.evaluate(input);
				Label lValue = (Label) lParam.evaluate(input);
				result.setFlag(Pattern.matches(rValue.toString(), lValue.toString()));
				return result;
			}};
	}
	
	/**
	 * One BooleanFlag serves every evaluation.
	 */
	@Override
	protected IDataField createResultStorage(IEvaluate evaluator)
	{
		return result;
	}
	
	public String toString() {return "like";}
	
	private BooleanFlag result;
}
