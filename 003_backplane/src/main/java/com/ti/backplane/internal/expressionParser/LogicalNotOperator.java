/*
 * Defines the unary "!" operator for the expression parser. The factory is keyed by "!" and
 * creates operators, and each operator creates a binding that inverts a boolean.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

class LogicalNotOperator extends UnaryOperator<IBindValue, IUriValue> implements IUriValue {
	private static final String OP = "!";

	
	private static class Factory extends UnaryOperator.Factory<IBindValue, IUriValue> {
		private Factory()
		{
			super(OP);
		}
		@Override
		protected UnaryOperator<IBindValue, IUriValue> createOperator()
		{
			return new LogicalNotOperator();
		}
	}
	
	private static class Binding extends UnaryOperator.Binding<IBindValue> implements UnaryOperator.IBooleanOperator{
		
		@Override
		public boolean getValue(boolean value, boolean write)
		{
			// The write flag makes no difference, since negation undoes itself: true maps to false
			// and false to true in either direction.
			return !value;
		}
		
		@Override
		protected String getOperator(){ return OP; }
	}
		
	static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();
		
	@Override
	protected UnaryOperator.Binding<IBindValue> createBinding() {
		return new Binding();
	}
}
