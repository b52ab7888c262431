package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/**
 * A node of a parsed binding expression: it gives the bind value that the node stands for.
 */
interface IUriValue {
	/**
	 * UnaryOperator casts its operand node to this type to get the bind.
	 */
	IBindValue getBindValue();
}
