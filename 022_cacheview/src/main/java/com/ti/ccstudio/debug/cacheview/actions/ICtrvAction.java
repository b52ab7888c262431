/*
 * Contract for view actions tied to a user-configurable property: they get and set that property,
 * handle its change and validation-error events, and can be disposed.
 */
package com.ti.ccstudio.debug.cacheview.actions;

import com.ti.ccstudio.debug.cacheview.properties.IPropertyChangedEventHandler;
import com.ti.ccstudio.debug.cacheview.properties.IPropertyValidationErrorEventHandler;
import com.ti.ccstudio.debug.cacheview.properties.IUserConfigurableProperty;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

public interface ICtrvAction extends IDisposable, IPropertyChangedEventHandler, IPropertyValidationErrorEventHandler
{
    public IUserConfigurableProperty getProperty();

    public void setProperty(IUserConfigurableProperty value);
}
