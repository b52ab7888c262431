/*
 * Declares a refresh event that records when a refresh is called, when an update begins and ends,
 * and when an update is impossible, and that exposes its details, source and data-model context.
 */
package com.ti.ccstudio.leru.model;

import com.ti.debug.engine.events.data.IRefreshEventData;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IRefreshEvent {
    public void markRefreshCalled();
    public void markUpdateBegin();
    public void markUpdateImpossible();
    public void markUpdateEnd();
    public boolean needTrackUpdate();
    public IRefreshEventData getDetails();
    public Object getSource();
    public IDMContext getDMContext();
}
