/*
 * Callback that CtrvMemoryLevelEnableChangedEvent.raise invokes with the wrapped source, the
 * config option and the enabled flag. All three are passed through unchanged from the raise call.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvMemoryLevelEnableChangedEventHandler extends EventListener
{
	public abstract void handleMemoryLevelEnableChangedEvent(EventObject sourceObj, IConfigOption_MemoryLevelEnable memoryLevelConfigOption, boolean isEnabled);
}
