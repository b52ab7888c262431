package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;

/**
 * A boolean constant; any token id other than 41 yields false.
 */
class BooleanLiteral extends Literal {
	
	public BooleanLiteral(Token token) {
		this.token = token;
		// token id 41 is the "true" keyword
		literal = new BooleanFlag(token.getID()== 41);
	}
}
