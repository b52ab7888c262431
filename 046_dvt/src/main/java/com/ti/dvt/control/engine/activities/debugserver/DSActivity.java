/*
 * Wraps a debug-server activity as a control-engine activity and copies its name and description.
 * Enabling switches the wrapped activity on and adds a Properties... button that runs configure(),
 * which shows its properties through ConfigDebugServerProperty. Two fields link an available
 * activity and the session copy that addToSession makes from it, in both directions. Links between
 * the parent nodes are set the same way. With a null wrapped activity the object is a plain named
 * node, and every debug-server call is skipped.
 */
package com.ti.dvt.control.engine.activities.debugserver;

import com.ti.debug.engine.IActivity;
import com.ti.debug.genericproperties.IProperties;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertiesProxy;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigDebugServerProperty;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.datamodel.ui.Logger;

class DSActivity extends Activity implements IRun {
	
	/**
	 * Set on an available activity: the copy made for it by addToSession, reused by later adds and
	 * cleared when that copy leaves its session.
	 */
	DSActivity m_sessionActivity;
	/**
	 * Set on a session copy: the available activity it came from, so removeFromSession can clear
	 * that activity's m_sessionActivity.
	 */
	DSActivity m_availableActivity;
	
	private IActivity m_activity;
	private Listener coActivityCallback;
	private PropertiesProxy m_propertiesProxy;
	private ConfigDebugServerProperty m_property;

	public DSActivity(IActivity activity) {
		m_activity = activity;
		if(m_activity != null) {
			this.setName(m_activity.getName());
			this.setDescription(m_activity.getDescription());
			
			coActivityCallback = new Listener();
			m_activity.onActivityEnableComplete().addIObjectEventListener(coActivityCallback);
		}

	}

	public void dispose() {
		if(m_activity != null && coActivityCallback != null) {
			m_activity.onActivityEnableComplete().removeIObjectEventListener(coActivityCallback);
			// Nulling the listener makes a second dispose() do nothing.
			coActivityCallback = null;
		}
	}

	@Override
	protected String addInstanceName() {
		// A node with no wrapped activity uses its plain name.
		if(m_activity == null) {
			return getName();
		}

		return super.addInstanceName();
	}

	@Override
	protected void removeInstanceName() {
		if(m_activity == null)
			return;

		super.removeInstanceName();
	}

    /**
     * Recursively set the parent to session activity
     * @param sessionActivity
     */
    public void setParentSessionActivity(DSActivity sessionActivity){
        // Both parents are cast to DSActivity, so the parent chain must hold only DSActivity
        // nodes. Each pass links this activity's parent with the given session activity both ways.
        // It then repeats with that session activity's own parent, until either side is null.
        DSActivity parentActivity = (DSActivity) this.getParent();

        if ((parentActivity != null) && (sessionActivity != null)) {
            parentActivity.m_sessionActivity = sessionActivity;
            parentActivity.m_sessionActivity.m_availableActivity = parentActivity;

            DSActivity anotherParent = (DSActivity) sessionActivity.getParent();

            // Recursively call this method
            this.setParentSessionActivity(anotherParent);
        }
    }

	@Override
	public com.ti.dvt.control.engine.activities.IActivity addToSession(AnalysisSession session) {
		// The first add makes the session copy, links it back here, then links the parents.
		if(m_sessionActivity == null) {
			m_sessionActivity = (DSActivity)super.addToSession(session);
			m_sessionActivity.m_availableActivity = this;

            // Set all Parents recursively
            this.setParentSessionActivity((DSActivity) m_sessionActivity.getParent());
			
			return m_sessionActivity;
		}
		
		// Later adds make no new copy; they only make the copy's session current.
		SessionManager.get().setCurrentSession(m_sessionActivity.getSession());		
		return m_sessionActivity;
	}

	@Override
	public void removeFromSession() {
		if(m_availableActivity != null) {
			// Clearing the available side's link lets its next addToSession make a fresh copy.
			m_availableActivity.m_sessionActivity = null;
			m_availableActivity = null;
		}
		
		super.removeFromSession();
	}
	
	public void configure() {
		// Runs from the Properties... button, which enable() adds only after the wrapped activity
		// was switched on.
		IProperties properties = m_activity.getProperties();
		m_propertiesProxy = new PropertiesProxy(properties, m_activity);
		m_property = new ConfigDebugServerProperty();
		m_property.setProperties(m_propertiesProxy);
		
		try {
			m_property.execute();
		} catch (Exception e) {
			Logger.error("Cannot open properties.", e);
		}
		
	}

	public boolean enable() {
		if(m_activity == null)
			return true;

		// If m_activity is enabled then return true
		if (m_activity.isEnabled()){
			return true;
		}

		// Returns false when the debug server refuses the enable or throws.
		if(m_activity.canEnable() == false)
			return false;

		try {
			m_activity.enable(true);
		} catch (IActivity.ActivityException e) {
			Logger.error(e.getMessage(), e);
			return false;
		}

		// Reached only when the activity goes from off to on, so an already enabled activity gets
		// no second button.
		Configure topConfig = new Configure();
		ConfigButton childConfig = new ConfigButton();
		childConfig.setText("Properties...");
		childConfig.addRun(this);
		topConfig.addWidget(childConfig);
		this.addConfigure(topConfig);
		
		return true;
	}

	public void disable() {
		if(m_activity == null)
			return;
		
		try {
			m_activity.enable(false);
		} catch (IActivity.ActivityException e) {
			Logger.error(e.getMessage(), e);
		}
	}

	public void reset() {
	}

	public void run() {
		// run the configuration for Debug Server
		this.configure();
	}
	
	public void stop() {
	}
}
