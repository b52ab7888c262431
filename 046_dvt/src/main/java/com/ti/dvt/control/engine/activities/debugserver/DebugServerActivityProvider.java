/*
 * Builds the control-engine activity tree from the debug server's activity providers. The
 * constructor reads each provider that already exists and registers an event handler. That handler
 * adds or removes providers, by name, as the server reports them. Every provider's activities
 * become DSActivity children of one category node named "Simulation Profiling". They are also
 * stored per provider name, so a later removal can find them. The category node is added when a
 * provider with activities arrives, and removed once no provider is left in the map.
 */
package com.ti.dvt.control.engine.activities.debugserver;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.engine.IActivityProviderServer;
import com.ti.debug.engine.IApplication;
import com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter;
import com.ti.ccstudio.debug.server.extensions.events.DebugServerEventHandler;
import com.ti.dvt.control.engine.activities.ActivityProvider;
import com.ti.ccstudio.debug.server.extensions.events.ServerEvent;
import com.ti.dvt.profileanalysismanager.ProfileServerPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DebugServerActivityProvider extends ActivityProvider {
	private static final String DS_ACTIVITY_CATEGORY = "Simulation Profiling";

	private IActivityProviderServer m_debugServerActivityProviderServer = null;
	/**
	 * Keyed by provider name; put replaces any earlier entry with the same name.
	 */
	private HashMap<String, Vector<DSActivity>> m_dsMapActivities = new HashMap<String, Vector<DSActivity>>();
	/**
	 * A node with no wrapped activity; it is the parent of every provider's activities.
	 */
	private DSActivity m_parent = new DSActivity(null);
	private MyDVTDebugServerEventHandler m_dvtDebugServerEventHandler;
	
	/**
	 * Boolean.valueOf yields true only for "true", ignoring case. An unset property gives null and
	 * so false, and the constructor then loads the plugin default.
	 */
	boolean m_bscript = Boolean.valueOf(System.getProperty("scripting"));

	private class MyDVTDebugServerEventHandler extends DebugServerEventHandler {
		public MyDVTDebugServerEventHandler() {
			super(null);

			// The inner class reads the outer field here, so it must be built after the
			// constructor sets the server. Built earlier, it would register no triggers.
			if(m_debugServerActivityProviderServer != null) {
				this.addTrigger(m_debugServerActivityProviderServer.onActivityProviderAdded());
				this.addTrigger(m_debugServerActivityProviderServer.onActivityProviderRemoved());
				this.addTrigger(m_debugServerActivityProviderServer.onActivityEnabled());
			}
		}
		
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			
			this.dispose();
		}
		
		@Override
		public void dispose() {
			if(m_debugServerActivityProviderServer != null) {
				this.removeTrigger(m_debugServerActivityProviderServer.onActivityProviderAdded());
				this.removeTrigger(m_debugServerActivityProviderServer.onActivityProviderRemoved());
				this.removeTrigger(m_debugServerActivityProviderServer.onActivityEnabled());		
			}

			super.dispose();
		}
		
		public boolean syncHandleEvent(ServerEvent evt) {
			this.handleSyncEvent(evt);
			return true;
		}
		
		/**
		 * Handles the event on the calling thread and ignores the context.
		 */
		public void asyncHandleEvent(ServerEvent evt, Object varCtx) {
			this.handleSyncEvent(evt);
		}
		
		public void handleSyncEvent(ServerEvent evt) {
			// The event source is compared by identity with each server event. An added provider
			// is looked up by name and added, a removed one is dropped by name, and an enabled
			// event changes nothing.
			if(evt.getSource() == m_debugServerActivityProviderServer.onActivityProviderAdded()) {
				addActivityProvider(getDSActivityProvider(evt.getStringData()));
			} else if(evt.getSource() == m_debugServerActivityProviderServer.onActivityProviderRemoved()) {
				removeActivityProvider(evt.getStringData());
			} else if(evt.getSource() == m_debugServerActivityProviderServer.onActivityEnabled()) {
			}
		}
	}
	
	public DebugServerActivityProvider() {
		if(m_bscript == false){
			ProfileServerPlugin.getDefault();
		}
		m_parent.setName(DS_ACTIVITY_CATEGORY);
		IApplication coRTApp = null;
		// If the application can't be obtained, the error is printed and the provider stays empty,
		// with no event handler.
		try {
			coRTApp = CCStudioIDEAdapter.getCCStudioApplication();
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(coRTApp != null) {
			m_debugServerActivityProviderServer = coRTApp.getActivityProviderServer();
			m_dvtDebugServerEventHandler = new MyDVTDebugServerEventHandler();
			
			int nTotalProviders = m_debugServerActivityProviderServer.getNumActivityProviders();
			// A failure at one index is printed and the loop moves on to the next provider.
			for(int nActivityProviderIdx = 0; nActivityProviderIdx < nTotalProviders; nActivityProviderIdx++) {
				try {
					IActivityProvider iActivityProvider = m_debugServerActivityProviderServer.getActivityProvider(nActivityProviderIdx);
					addActivityProvider(iActivityProvider);
				} catch(IActivityProviderServer.ActivityProviderServerException e) {
					e.printStackTrace();
				}
			}

			coRTApp = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		m_dvtDebugServerEventHandler.dispose();
		m_dvtDebugServerEventHandler = null;
		
		super.finalize();
	}

	protected void addActivityProvider(IActivityProvider dsActivityProvider) {
		int nTotalCount = dsActivityProvider.getActivityCount();
		Vector<DSActivity> dsVecActivities = new Vector<DSActivity>();

		try {
			// The category node is added only for providers that have activities.
			if(nTotalCount > 0) {
				addActivity(m_parent);
			}
			
			for(int nActivityIdx = 0; nActivityIdx < nTotalCount; nActivityIdx++) {
				IActivity iActivity = dsActivityProvider.getActivity(nActivityIdx);
				DSActivity dsActivity = new DSActivity(iActivity);
				dsVecActivities.add(dsActivity);
				m_parent.addChild(dsActivity);
			}

			// Reached only if every activity was read. If getActivity throws partway, the children
			// already added stay under m_parent, but the provider is not recorded.
			m_dsMapActivities.put(dsActivityProvider.getName(), dsVecActivities);
		} catch(IActivityProvider.ActivityProviderException e) {
			e.printStackTrace();
		}
	}

	protected void removeActivityProvider(String strDSActivityProviderName) {
		Vector<DSActivity> dsVecActivities = m_dsMapActivities.get(strDSActivityProviderName);
		Iterator<DSActivity> objRTIterator = dsVecActivities.iterator();
		
		while(objRTIterator.hasNext() == true) {
			DSActivity dsActivity = objRTIterator.next();
			com.ti.dvt.control.engine.activities.IActivity liveActivity = dsActivity;
			removeActivity(liveActivity);
		}
		
		m_dsMapActivities.remove(strDSActivityProviderName);
		
		// Any recorded provider, even one with no activities, keeps the category node in place.
		if(m_dsMapActivities.size() == 0) {
			removeActivity(m_parent);
		}
	}

	protected IActivityProvider getDSActivityProvider(String strActivityProviderName) {
		IActivityProvider iActivityProvider = null;
		// Scans by index and returns the first provider whose name is equal. It returns null if
		// none matches, and a failure at one index is printed and skipped.
		int nTotalProviders = m_debugServerActivityProviderServer.getNumActivityProviders();
		
		for(int nActivityProviderIdx = 0; nActivityProviderIdx < nTotalProviders; nActivityProviderIdx++) {
			try {
				iActivityProvider = m_debugServerActivityProviderServer.getActivityProvider(nActivityProviderIdx);
				if(iActivityProvider.getName().equals(strActivityProviderName) == true) {
					return iActivityProvider;
				}
			} catch(IActivityProviderServer.ActivityProviderServerException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
