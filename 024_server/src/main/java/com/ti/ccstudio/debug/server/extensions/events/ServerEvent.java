/*
 * Wraps one notification from a debug-engine event source. Each constructor stores the source and
 * at most one payload: a boolean, a long, a string, or an object given either as IEventData or as
 * a bare IDisposable. Fields for other payload types keep their defaults. A synchronized
 * string-keyed property map lets handlers attach flags such as the isStale marker. dispose
 * releases object payloads, except that an IDisposable payload fetched through getObjectData
 * becomes the caller's and is left alone.
 */
package com.ti.ccstudio.debug.server.extensions.events;

import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.INumberEvent;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.framework.IDisposable;

import java.util.HashMap;
import java.util.Map;

public class ServerEvent
{

    /**
     * DUMMY has a null simple source and no payload. It is a single shared object, so a property
     * set on it is seen by every holder.
     */
    public static final ServerEvent DUMMY = new ServerEvent(null);

    private Object source;

    private boolean booleanData;
    private long    numberData;
    private String  stringData;

    private IDisposable disposableObjectData;
    private IEventData eventObjectData;
    /* Indicate if clients called ServerEvent.getObjectData() */
    private boolean getObjectDataCalled = false;
    
    /**
     * Guarded by the map's own monitor in both accessors, because an event can be read and flagged
     * from different threads.
     */
    private Map<String, Object> properties;

    public ServerEvent(ISimpleEvent source) {
        properties = new HashMap<String, Object>();
        this.source = source;
    }

    public ServerEvent(IBooleanEvent source, boolean data) {
        properties = new HashMap<String, Object>();
        this.source = source;
        this.booleanData = data;
    }

    public ServerEvent(INumberEvent source, long data) {
        properties = new HashMap<String, Object>();
        this.source = source;
        this.numberData = data;
    }

    public ServerEvent(IStringEvent source, String data) {
        properties = new HashMap<String, Object>();
        this.source = source;
        this.stringData = data;
    }

    public ServerEvent(IObjectEvent source, IDisposable disposableObjectData) {
        properties = new HashMap<String, Object>();
        this.source = source;
        this.disposableObjectData = disposableObjectData;
    }

    public ServerEvent(IObjectEvent source, IEventData eventObjectData) {
        properties = new HashMap<String, Object>();
        this.source = source;
        this.eventObjectData = eventObjectData;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setProperty(String key, Object value) {
        synchronized(properties) {
            properties.put(key, value);
        }
    }

    public Object getProperty(String key, Object defaultValue) {
        synchronized(properties) {
            Object value = properties.get(key);
            // A key mapped to null looks the same as a missing key. For example,
            // getProperty("isStale", false) yields false until true is stored.
            return value != null ? value : defaultValue;
        }
    }

    /**
     * Like the next two getters, this returns the field default (false, 0 or null) when the event
     * was built for a different source type.
     */
    public boolean getBooleanData() {
        return booleanData;
    }

    public long getNumberData() {
        return numberData;
    }

    public String getStringData() {
        return stringData;
    }

    public IDisposable getObjectData() {
    	// An IEventData payload is checked first, and its content is cast to IDisposable. If that
    	// content is not an IDisposable, a message is printed and the cast throws
    	// ClassCastException when assertions are off; a null content is returned as null.
    	if (eventObjectData != null) {
    		Object disposealbe = eventObjectData.getEventData();
    		/* Only to catch DSP contact api changes */
    		if (!(disposealbe instanceof IDisposable)) {
                System.out.println("DebugServer contact validation!The object returned by IEventData.getEventData() in not an instance of IDisposable!");
    		}
    		assert disposealbe instanceof IDisposable;
    		return (IDisposable)disposealbe;	
    	}else if (disposableObjectData != null) {
    		// Marks the bare payload as handed out, so a later dispose will not dispose it. The
    		// IEventData branch never sets this flag.
    		getObjectDataCalled = true;
    		return disposableObjectData;
    	} else {
    		// Reached for simple, boolean, number and string events, which carry no object
    		// payload. It throws AssertionError only when assertions are enabled; otherwise it
    		// returns null.
    		System.out.println("ServerEvent.getObjectData() - the event data is null.");
    		assert(false);
    		return null;
    	}
    }

    /**
     * Package-private, so only classes in this package can release payloads. Each released field
     * is nulled, so a repeated call does not dispose the same object twice.
     */
    void dispose() {
    	
       	if (eventObjectData != null) {
       		eventObjectData.dispose();
       		eventObjectData = null;
       	}
       	
        if (disposableObjectData != null && getObjectDataCalled == false) {
            // A payload already disposed elsewhere is only reported, not disposed again. The field
            // is cleared in both cases.
            if (!disposableObjectData.isDisposed()) {
                disposableObjectData.dispose();
            }
            else {
                System.out.println("ServerEvent.dispose() disposableObjectData is already disposed!");
            }
            disposableObjectData = null;
        }
        
    }

}
