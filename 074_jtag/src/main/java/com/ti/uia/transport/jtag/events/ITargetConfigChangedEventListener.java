package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.enums.EnumConfigChangeType;

import java.util.EventListener;

/**
 * ITargetConfigChangedEventListener is notified when the target configuration
 * changes, with the kind of change passed as an EnumConfigChangeType.
 *
 */
public interface ITargetConfigChangedEventListener extends EventListener {

	//  when this event occurs, then run this code:
    void onTargetConfigChangedEvent(EnumConfigChangeType changeType);
}
