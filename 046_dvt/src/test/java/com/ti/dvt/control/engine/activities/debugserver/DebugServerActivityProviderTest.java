/*
 * Builds a fake debug server from hand-written stubs and a reflection proxy of the application,
 * announces it with applicationCreated, then drives a DebugServerActivityProvider through three
 * steps: listing its category, adding one activity to an analysis session, and losing the server's
 * provider. The StringEvent stubs keep the callbacks the code under test registers, so the test
 * itself can fire the removal event. The server stub has one provider, "Simulator", with two
 * activities. applicationEnding closes the application at the end.
 */
package com.ti.dvt.control.engine.activities.debugserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.engine.IActivityProviderServer;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventCallback;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.events.types.IStringEventCallback;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.genericproperties.IProperties;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter;
import com.ti.dvt.control.engine.activities.IActivity;

/**
 * The debug server's profiling activities appear under "Simulation Profiling"; one added to an
 * analysis session is enabled on the server and offers its properties; a provider the server
 * removes takes its activities away.
 */
public class DebugServerActivityProviderTest {

	/** Where the server announces its activity providers. */
	static class StringEvent implements IStringEvent {
		/**
		 * Only callbacks given to addListener are kept; listener-style registrations are ignored,
		 * so fire reaches callbacks alone.
		 */
		final ArrayList<IStringEventCallback> callbacks = new ArrayList<IStringEventCallback>();
		public void addIStringEventListener(IStringEventListener l) { }
		public void removeIStringEventListener(IStringEventListener l) { }
		public void addListener(IStringEventCallback c) { callbacks.add(c); }
		public void removeListener(IStringEventCallback c) { callbacks.remove(c); }
		void fire(String data) {
			// Iterating over a copy lets a callback add or remove callbacks during onEvent without
			// a ConcurrentModificationException on the live list.
			for (IStringEventCallback c : new ArrayList<IStringEventCallback>(callbacks))
				c.onEvent(data);
		}
	}

	/** A profiling activity of the server. */
	static class ServerActivity implements com.ti.debug.engine.IActivity {
		final String name;
		/**
		 * Holds the last value passed to enable, which is how the test sees that adding to a
		 * session switched the server activity on.
		 */
		boolean enabled;
		ServerActivity(String name) { this.name = name; }
		public boolean canEnable() { return true; }
		public void enable(boolean enable) { enabled = enable; }
		public String getDescription() { return name; }
		public String getName() { return name; }
		public IProperties getProperties() { return null; }
		public void setProperties(IProperties p) { }
		public boolean isEnabled() { return enabled; }
		/**
		 * Each call returns a new event that drops every listener, so completion of an enable is
		 * never signalled to the code under test.
		 */
		public IObjectEvent onActivityEnableComplete() {
			return new IObjectEvent<Object>() {
				public void addIObjectEventListener(IObjectEventListener<? super Object> l) { }
				public void removeIObjectEventListener(IObjectEventListener<? super Object> l) { }
				public void addListener(IObjectEventCallback c) { }
				public void removeListener(IObjectEventCallback c) { }
			};
		}
	}

	@Test
	public void serverActivitiesJoinSessionsAndLeaveWithTheirProvider() {
		System.setProperty("scripting", "true");
		final ServerActivity functionProfile = new ServerActivity("Function Profiling");
		final IActivityProvider simulator = new IActivityProvider() {
			public com.ti.debug.engine.IActivity getActivity(int index) {
				// Index 0 always returns the same functionProfile instance, so its enabled flag
				// can be checked afterwards; any other index makes a fresh "Code Coverage"
				// activity on every call.
				return index == 0 ? functionProfile : new ServerActivity("Code Coverage");
			}
			public int getActivityCount() { return 2; }
			public String getName() { return "Simulator"; }
		};
		final StringEvent added = new StringEvent(), removed = new StringEvent(), enabled = new StringEvent();
		final IActivityProviderServer server = new IActivityProviderServer() {
			// The index is ignored: with a count of 1, only index 0 is expected, and any index
			// gives the same provider.
			public IActivityProvider getActivityProvider(int index) { return simulator; }
			public int getNumActivityProviders() { return 1; }
			public IStringEvent onActivityEnabled() { return enabled; }
			public IStringEvent onActivityProviderAdded() { return added; }
			public IStringEvent onActivityProviderRemoved() { return removed; }
		};
		// The proxy answers getActivityProviderServer with the stub server; every other method of
		// the application returns null.
		IApplication app = (IApplication) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IApplication.class },
				(p, m, args) -> m.getName().equals("getActivityProviderServer") ? server : null);
		CCStudioIDEAdapter.applicationCreated(app);

		DebugServerActivityProvider provider = new DebugServerActivityProvider();
		IActivity category = provider.getActivities().get(0);
		assertEquals("Simulation Profiling", category.getName());
		// One child per server activity: getActivityCount returns 2, so the category holds
		// "Function Profiling" and "Code Coverage".
		assertEquals(2, category.getChildren().size());

		// Child 0 wraps functionProfile; adding it returns the session's own activity, named with
		// the " (1)" suffix checked below.
		IActivity inSession = category.getChildren().get(0).addToSession(new AnalysisSession("Session 1"));
		assertTrue(functionProfile.isEnabled());
		assertEquals("Function Profiling (1)", inSession.getName());
		assertEquals("Properties...", inSession.getConfigures().get(0).getWidgets().get(0).getText());

		// The fired name "Simulator" matches the provider's getName, and afterwards the provider
		// lists no activities at all.
		removed.fire("Simulator");
		assertTrue(provider.getActivities().isEmpty());
		CCStudioIDEAdapter.applicationEnding(app);
	}
}
