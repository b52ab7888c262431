/*
 * Part of the stand-in for the debug server (the native server is not shipped): the data the
 * simulated target's events and requests carry. Like the server's own event data, each can be
 * disposed, so event handlers that take disposable data accept it.
 */
package com.ti.debug.engine.simulator;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.events.data.IBreakpointHitData;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.data.IFileLoadedEventData;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.framework.IDisposable;

final class SimData {

	private SimData() {
	}

	/** Event data that remembers whether it was disposed. */
	abstract static class Disposable implements IDisposable {
		private boolean disposed;

		public void dispose() {
			disposed = true;
		}

		public boolean isDisposed() {
			return disposed;
		}
	}

	static final class FileLoaded extends Disposable implements IFileLoadedEventData {
		private final int errorCode;

		FileLoaded(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	/** A request that has already completed: cancelling it does nothing. */
	static final class Done implements ICancelable {
		public void cancel() {
		}
	}

	static final class EventData<T> extends Disposable implements IEventData<T> {
		private final T data;

		EventData(T data) {
			this.data = data;
		}

		public T getEventData() {
			return data;
		}
	}

	static final class Refresh extends Disposable implements IRefreshEventData {
		private final RefreshReason reason;

		Refresh(RefreshReason reason) {
			this.reason = reason;
		}

		public RefreshReason getReasonForRefresh() {
			return reason;
		}

		public int getRefreshType() {
			return reason.ordinal();
		}
	}

	static final class BreakpointHit extends Disposable implements IBreakpointHitData {
		private final IBreakpoint breakpoint;

		BreakpointHit(IBreakpoint breakpoint) {
			this.breakpoint = breakpoint;
		}

		public boolean getActionTriggered() {
			return false;
		}

		public IBreakpoint getTriggeredBreakpoint() {
			return breakpoint;
		}
	}

	static final class MemoryAccess extends Disposable implements IMemoryAccessEventData {
		private final IDspMemory memory;

		MemoryAccess(IDspMemory memory) {
			this.memory = memory;
		}

		public IDspMemory getMemory() {
			return memory;
		}

		public boolean wasRequestAborted() {
			return false;
		}
	}

	/** The result of an expression: an error message, or a value with its l-value. */
	static final class Evaluation extends Disposable implements IExpressionEvaluationData {
		private final String expression;
		private final String error;
		private final SimSymbols.LValue lvalue;
		private final boolean wrote;

		Evaluation(String expression, String error, SimSymbols.LValue lvalue, boolean wrote) {
			this.expression = expression;
			this.error = error;
			this.lvalue = lvalue;
			this.wrote = wrote;
		}

		public boolean accessedGELWrite() {
			return false;
		}

		public boolean accessedTargetWrite() {
			return wrote;
		}

		public int getErrorCode() {
			return error == null ? 0 : 1;
		}

		public String getErrorMessage() {
			return error;
		}

		public String getExpression() {
			return expression;
		}

		public ILValue getLValue() {
			return lvalue;
		}

		public IDspValue getTargetData() {
			return lvalue == null ? null : lvalue.getValue().getDspValue();
		}
	}
}
