/*
 * Builds a floating-point constant from the token text, parsed with Double.parseDouble.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;

class FloatLiteral extends Literal {
	
	public FloatLiteral(Token token) {
		this.token = token;
		literal = new FloatingPoint(Double.parseDouble(token.toString()));
	}
}
