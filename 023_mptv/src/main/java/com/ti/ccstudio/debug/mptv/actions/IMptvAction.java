/*
 * Contract for a view action bound to one user-configurable property: the property can be set and
 * read back, its change and validation-error events are handled, and the action is disposable.
 */
package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.mptv.properties.IPropertyChangedEventHandler;
import com.ti.ccstudio.debug.mptv.properties.IPropertyValidationErrorEventHandler;
import com.ti.ccstudio.debug.mptv.properties.IUserConfigurableProperty;

public interface IMptvAction
    extends IDisposable, IPropertyChangedEventHandler, IPropertyValidationErrorEventHandler
{
    public IUserConfigurableProperty getProperty();


    public void setProperty(IUserConfigurableProperty value);

}
