/*
 * Contract for a monitor that exposes queue display items, events for queue info and status
 * changes, disconnected and disposed state, a caller-owned tag object, and status text built from
 * chosen icon types.
 */
package com.ti.uia.transport.jtag;

import com.ti.uia.transport.jtag.events.QueueInfoReadyToDisplayEvent;
import com.ti.uia.transport.jtag.events.StatusChangedEvent;

public interface IUIATransportMonitor {

 
  QueueInfoReadyToDisplayEvent onReadyToDisplayQueueInfo();

 
  StatusChangedEvent onStatusChanged();

 
  IUIATransportMonitorItems getDisplayList();

 
  boolean isDisposed();

 
  void refresh();

 
  boolean isDisconnected();

 
  Object getTagObject();

 
  void setTagObject(Object tagObject);

 
  String getStatusMsg(EnumStatusIcon[] displayStatusTypes);

 
  enum EnumStatusIcon {
    NONE, INFO, INFO_WITH_LABEL, PROGRESS, WARNING, ERROR;
  }
}
