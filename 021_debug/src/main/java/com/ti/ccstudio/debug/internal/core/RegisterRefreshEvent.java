/*
 * Bundles a DSP user, a listener for refresh event data and a registered view into one mutable
 * holder; each constructor leaves a different field null, and any field can be replaced later
 * through its setter. Nothing here checks for null, so callers reading a field must expect null in
 * the cases the constructors allow.
 */
package com.ti.ccstudio.debug.internal.core;

import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IRegisteredView;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

public class RegisterRefreshEvent {

    private IDspUser fDspUser;
    private IObjectEventListener < IRefreshEventData > fEventListener;
    private IRegisteredView fRegisteredViewForRefresh;

    public RegisterRefreshEvent (IDspUser dspUser,
        IObjectEventListener < IRefreshEventData > eventListener,
        IRegisteredView registeredViewForRefresh) {
        fDspUser = dspUser;
        fEventListener = eventListener;
        fRegisteredViewForRefresh = registeredViewForRefresh;
    }
    
    /**
     * Used when no DSP user is involved; getDspUser returns null until setfDspUser is called.
     */
    public RegisterRefreshEvent (IObjectEventListener < IRefreshEventData > eventListener,
                                 IRegisteredView registeredViewForRefresh) {
      fDspUser = null;
      fEventListener = eventListener;
      fRegisteredViewForRefresh = registeredViewForRefresh;
    }

    /**
     * Used when no view is registered for refresh; getRegisteredViewForRefresh returns null until
     * a view is set.
     */
    public RegisterRefreshEvent (IDspUser dspUser,
                    IObjectEventListener < IRefreshEventData > eventListener) {
        fDspUser = dspUser;
        fEventListener = eventListener;
        fRegisteredViewForRefresh = null;
    }
    
    public IDspUser getDspUser() {
        return fDspUser;
    }

    public void setfDspUser(IDspUser dspUser) {
        this.fDspUser = dspUser;
    }

    public IObjectEventListener < IRefreshEventData > getEventListener() {
        return fEventListener;
    }

    public void setEventListener(IObjectEventListener < IRefreshEventData > eventListener) {
        this.fEventListener = eventListener;
    }

    public IRegisteredView getRegisteredViewForRefresh() {
        return fRegisteredViewForRefresh;
    }

    public void setRegisteredViewForRefresh(IRegisteredView registeredViewForRefresh) {
        this.fRegisteredViewForRefresh = registeredViewForRefresh;
    }
    
     
}
