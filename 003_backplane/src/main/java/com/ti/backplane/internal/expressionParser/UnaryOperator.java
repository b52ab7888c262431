package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;

/**
 * An operator with one operand. Its bind value is a {@link Binding} over the operand's bind value.
 *
 * @param <T> the type of the operand's bind
 * @param <U> the type of the expression nodes
 */
abstract class UnaryOperator<T extends IBindValue, U> {

	/**
	 * Makes operator nodes for one symbol.
	 */
	abstract static class Factory<T extends IBindValue, U> implements IOperatorFactory<T, U> {
		private final String fOperator;

		protected Factory(String operator) {
			fOperator = operator;
		}

		@Override
		public String getOperator() {
			return fOperator;
		}

		@SuppressWarnings("unchecked")
		@Override
		public U create(U operand) {
			// The operand is stored on the new operator, so createOperator must give a fresh
			// instance each call or an earlier operand is overwritten.
			UnaryOperator<T, U> op = createOperator();
			op.fOperand = operand;
			// The cast holds only if the operator subclass is also a node of type U.
			return (U) op;
		}

		protected abstract UnaryOperator<T, U> createOperator();
	}

	/**
	 * Maps a boolean read from (write false) or written to (write true) the operand.
	 */
	interface IBooleanOperator {
		/**
		 * The write flag lets the mapping differ between reading from and writing to the operand.
		 */
		boolean getValue(boolean value, boolean write);
	}

	/**
	 * The value of the operator applied to the operand's value. Writing it writes the mapped value
	 * to the operand; a change of the operand is passed on to this bind's listeners.
	 */
	abstract static class Binding<T extends IBindValue> extends AbstractBindValue {
		protected T fOperand;
		/**
		 * Operand changes go to this bind's own listeners with the same callback.
		 */
		private final IChangedListener fOperandListener = new IChangedListener() {
			@Override
			public void onValueChanged(IFinished callback) {
				notifyChangedListeners(callback);
			}
		};

		protected Binding() {
			// Built with a null model and value; its data type is Boolean.
			super(null, null, Boolean.class);
		}

		void setOperand(T operand) {
			fOperand = operand;
			// The name is the symbol followed by the operand's name: "!" and "enabled" give
			// "!enabled". With no operand, it is the symbol alone.
			setName(getOperator() + (operand != null ? operand.getName() : ""));
		}

		protected abstract String getOperator();

		/**
		 * A number is true when not zero, so 0.0 and -0.0 are false and NaN is true. A string is
		 * true only for "true", ignoring case. Any other non-null object is true, and null is
		 * false.
		 */
		private static boolean toBoolean(Object value) {
			if (value instanceof Boolean)
				return (Boolean) value;
			if (value instanceof Number)
				return ((Number) value).doubleValue() != 0;
			if (value instanceof String)
				return Boolean.parseBoolean((String) value);
			return value != null;
		}

		@Override
		public Object getValue() {
			// Only subclasses implementing IBooleanOperator give a value; the rest read as null.
			if (fOperand == null || !(this instanceof IBooleanOperator))
				return null;
			return ((IBooleanOperator) this).getValue(toBoolean(fOperand.getValue()), false);
		}

		@Override
		public void setValue(Object value, IFinished callback) {
			// Without an operand or a mapping, the write is dropped but the callback still
			// completes with no error.
			if (fOperand != null && this instanceof IBooleanOperator)
				fOperand.setValue(((IBooleanOperator) this).getValue(toBoolean(value), true), callback);
			else if (callback != null)
				callback.done(null);
		}

		@Override
		protected void onFirstChangeListenerAdded() {
			// The operand is listened to only while this bind has listeners of its own.
			if (fOperand != null)
				fOperand.addChangedListener(fOperandListener);
		}

		@Override
		protected void onLastChangedListenerRemoved() {
			if (fOperand != null)
				fOperand.removeChangedListener(fOperandListener);
		}
	}

	/**
	 * The operand node, set by Factory.create; it must be an IUriValue.
	 */
	protected U fOperand;

	protected abstract Binding<T> createBinding();

	/**
	 * Returns a new bind of this operator over the operand node's bind value.
	 */
	@SuppressWarnings("unchecked")
	public IBindValue getBindValue() {
		// Each call makes a new Binding, so two calls give two independent binds.
		Binding<T> binding = createBinding();
		binding.setOperand((T) ((IUriValue) fOperand).getBindValue());
		return binding;
	}
}
