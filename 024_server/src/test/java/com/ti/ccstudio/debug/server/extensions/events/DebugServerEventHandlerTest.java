/*
 * Tests a turnstile event handler against a hand-driven string event source. The source only keeps
 * callbacks registered through addListener and calls them in order when fire is called. The
 * handler is told to listen to the source, and the test records which fired strings reach
 * syncHandleEvent before and after startListening, then checks that dispose unregisters the
 * handler's callback.
 */
package com.ti.ccstudio.debug.server.extensions.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.events.types.IStringEventCallback;
import com.ti.debug.engine.events.types.IStringEventListener;

/**
 * The event toolkit: a turnstile handler passes only the first event after startListening.
 */
public class DebugServerEventHandlerTest {

	/** An event source that fires on demand, as the engine's events do. */
	private static class Source implements IStringEvent {
		/**
		 * Read by the test after dispose to check that the handler's callback was removed.
		 */
		final List<IStringEventCallback> callbacks = new ArrayList<IStringEventCallback>();

		/**
		 * The listener-style registration is a no-op; only callbacks added through addListener are
		 * fired.
		 */
		public void addIStringEventListener(IStringEventListener listener) {
		}

		public void removeIStringEventListener(IStringEventListener listener) {
		}

		public void addListener(IStringEventCallback callback) {
			callbacks.add(callback);
		}

		public void removeListener(IStringEventCallback callback) {
			callbacks.remove(callback);
		}

		void fire(String data) {
			// Iterates over a copy, so a callback that adds or removes itself while handling the
			// event does not disturb the loop.
			for (IStringEventCallback c : new ArrayList<IStringEventCallback>(callbacks)) {
				c.onEvent(data);
			}
		}
	}

	@Test
	public void turnstilePassesOnlyTheFirstEventAfterStart() {
		final List<String> handled = new ArrayList<String>();
		DebugServerEventHandler handler = new DebugServerEventHandler(null, DebugServerEventHandler.MODE_TURNSTILE) {
			@Override
			public boolean syncHandleEvent(ServerEvent event) {
				handled.add(event.getStringData());
				return true;
			}
		};
		Source source = new Source();
		handler.addTrigger(source);

		// Fired before startListening, so it must not reach the handler.
		source.fire("before start");
		handler.startListening();
		source.fire("first");
		source.fire("second");
		// Only "first" is recorded: "before start" came too early and "second" came after the
		// turnstile passed its one event.
		assertEquals(List.of("first"), handled);

		handler.dispose();
		assertEquals(0, source.callbacks.size());
	}
}
