/*
 * Contract for a parse-tree node: it evaluates like IEvaluate, reports its token and operator role
 * to the parser, type-checks through getReturnType and prints itself.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

import java.io.PrintStream;

interface IExpression  extends IEvaluate {
	boolean isPreOperator();
	boolean isPostOperator();
	Token getToken();
	IDataField getReturnType(IChannelDescriptor fmt, DataModel model) throws ParseException;
	IExpression insertPostOperator(Operator newBinOp) throws ParseException;
	void printParseTree(final String leader, PrintStream out);
}
