/*
 * Part of the stand-in for the debug server (the native server is not shipped): the event
 * sources of the simulated target. Listeners of both kinds (listener and callback) are called
 * in the order they were added, on the simulator's event thread.
 */
package com.ti.debug.engine.simulator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.IBooleanEventCallback;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventCallback;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventCallback;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.events.types.IStringEventCallback;
import com.ti.debug.engine.events.types.IStringEventListener;

final class Events {

	private Events() {
	}

	static final class Simple implements ISimpleEvent {
		private final List<ISimpleEventListener> listeners = new CopyOnWriteArrayList<ISimpleEventListener>();
		private final List<ISimpleEventCallback> callbacks = new CopyOnWriteArrayList<ISimpleEventCallback>();

		public void addISimpleEventListener(ISimpleEventListener listener) {
			listeners.add(listener);
		}

		public void removeISimpleEventListener(ISimpleEventListener listener) {
			listeners.remove(listener);
		}

		public void addListener(ISimpleEventCallback callback) {
			callbacks.add(callback);
		}

		public void removeListener(ISimpleEventCallback callback) {
			callbacks.remove(callback);
		}

		void fire() {
			for (ISimpleEventListener l : listeners) {
				l.onEvent();
			}
			for (ISimpleEventCallback c : callbacks) {
				c.onEvent();
			}
		}
	}

	static final class Bool implements IBooleanEvent {
		private final List<IBooleanEventListener> listeners = new CopyOnWriteArrayList<IBooleanEventListener>();
		private final List<IBooleanEventCallback> callbacks = new CopyOnWriteArrayList<IBooleanEventCallback>();

		public void addIBooleanEventListener(IBooleanEventListener listener) {
			listeners.add(listener);
		}

		public void removeIBooleanEventListener(IBooleanEventListener listener) {
			listeners.remove(listener);
		}

		public void addListener(IBooleanEventCallback callback) {
			callbacks.add(callback);
		}

		public void removeListener(IBooleanEventCallback callback) {
			callbacks.remove(callback);
		}

		void fire(boolean data) {
			for (IBooleanEventListener l : listeners) {
				l.onEvent(data);
			}
			for (IBooleanEventCallback c : callbacks) {
				c.onEvent(data);
			}
		}
	}

	static final class Str implements IStringEvent {
		private final List<IStringEventListener> listeners = new CopyOnWriteArrayList<IStringEventListener>();
		private final List<IStringEventCallback> callbacks = new CopyOnWriteArrayList<IStringEventCallback>();

		public void addIStringEventListener(IStringEventListener listener) {
			listeners.add(listener);
		}

		public void removeIStringEventListener(IStringEventListener listener) {
			listeners.remove(listener);
		}

		public void addListener(IStringEventCallback callback) {
			callbacks.add(callback);
		}

		public void removeListener(IStringEventCallback callback) {
			callbacks.remove(callback);
		}

		void fire(String data) {
			for (IStringEventListener l : listeners) {
				l.onEvent(data);
			}
			for (IStringEventCallback c : callbacks) {
				c.onEvent(data);
			}
		}
	}

	static final class Obj<T> implements IObjectEvent<T> {
		private final List<IObjectEventListener<? super T>> listeners = new CopyOnWriteArrayList<IObjectEventListener<? super T>>();
		private final List<IObjectEventCallback> callbacks = new CopyOnWriteArrayList<IObjectEventCallback>();

		public void addIObjectEventListener(IObjectEventListener<? super T> listener) {
			listeners.add(listener);
		}

		public void removeIObjectEventListener(IObjectEventListener<? super T> listener) {
			listeners.remove(listener);
		}

		public void addListener(IObjectEventCallback callback) {
			callbacks.add(callback);
		}

		public void removeListener(IObjectEventCallback callback) {
			callbacks.remove(callback);
		}

		void fire(T data) {
			for (IObjectEventListener<? super T> l : listeners) {
				l.onEvent(data);
			}
			for (IObjectEventCallback c : callbacks) {
				c.onEvent(data);
			}
		}
	}
}
