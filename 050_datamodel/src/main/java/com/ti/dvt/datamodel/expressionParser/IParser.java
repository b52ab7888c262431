/*
 * Token sink fed one token at a time; it may throw ParseException.
 */
package com.ti.dvt.datamodel.expressionParser;

interface IParser {
	void addToken(Token token) throws ParseException;
}
