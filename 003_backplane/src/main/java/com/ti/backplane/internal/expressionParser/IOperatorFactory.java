package com.ti.backplane.internal.expressionParser;

/**
 * Makes the operator node for one operator symbol.
 *
 * @param <T> the type of the operand's bind
 * @param <U> the type of the expression nodes
 */
interface IOperatorFactory<T, U> {
	/** The operator symbol, for example "!". */
	String getOperator();

	/** Returns the operator node applied to the operand node. */
	U create(U operand);
}
