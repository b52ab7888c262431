package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.mptv.model.MptvMmuHdlr;

/**
 *----------------------------------------------------------------------------
 * User configurable property used to enable or disable the Memory
 * Management Unit.
 *----------------------------------------------------------------------------
*/
public class MptvProperty_MmuEnable implements IUserConfigurableProperty, IDisposable
{
  /**
   *  MptvProperty_MmuEnable class constructor.
   *
   *  @param mmuHdlr "parent" of this "object".
  */
  public MptvProperty_MmuEnable(MptvMmuHdlr mmuHdlr)
  {
    this.mmuHdlr = mmuHdlr;
    onPropertyChangedEvent = new PropertyChangedEvent(this);
    onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
  }

  /**
   *  MptvMmuHdlr object associated with this property
  */
  public MptvMmuHdlr mmuHdlr = null;

  /**
   *  Returns this property's value.
   *
   *  @return      Property's value
  */
  public boolean getValue()
  {
    // The value is not cached: it is read from the MMU handler each time, so it reflects changes
    // made outside this property.
    return mmuHdlr.isMmuEnabled();
  }

  /**
   *  Sets this property's value.
   *
   *  @param value Property's new value
  */
  public void setValue(boolean value)
  {
    // Each call pushes the value to the MMU handler and notifies clients, even if the value has
    // not changed.
    setValueAndNotifyClients(value);
  }

  /**
   *  Property default value
  */
  private boolean defaultValue = true;

  /**
   *  Returns true if property's value is equal to default value.
   *
   *  @return      Returns true if property's value is equal to default value
  */
  @Override
  public boolean isDefaultValue()
  {
    // Compared against the live MMU state, so this can change without any call to setValue.
    if (defaultValue == getValue())
      return true;
    else
      return false;
  }

  /**
   *  Returns true for CCS plugin "clients" that do not want to be notified
   *  whenever this property's value changes.
   *
   *  @return      True if this property's events are disabled
  */
  @Override
  public boolean isEventNotificationDisabled()
  {
    return isEventNotificationDisabled;
  }

  /**
   * When set to true, the MMU state still changes but no PropertyChangedEvent is raised.
   */
  @Override
  public void setIsEventNotificationDisabled(boolean value)
  {
    isEventNotificationDisabled = value;
  }

  /**
   *  Set to true for CCS plugin "clients" that do not want to be
   *  notified whenever this property's value changes.
  */
  private boolean isEventNotificationDisabled = false;


  /**
   *  Returns the name of this property.
   *
   *  @return    String containing name of property.
  */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   *  Property name
  */
  private String name = "MMU Enable";


  /**
   *  Returns a brief description of what this property does.  Typically shown
   *  in a tooltip popup window to provide this information to the user.
   *
   *  @return      Tooltip for this property
  */
  @Override
  public String getTooltip()
  {
    return toolTip;
  }

  /**
   *  Tooltip for this property
  */
  private String toolTip = "Controls whether the Memory Management Unit is enabled or not.";


  /**
   *  Returns a longer description of what this property does.
   *
   *  @return      Description of this property
  */
  @Override
  public String getDescription()
  {
    return description;
  }

  /**
   *  Description of this property
  */
  private String description = "Controls whether the Memory Management Unit is enabled or not.";


  /**
   *  Returns an xml name for this property, used when saving an MPTV
   *  session.
   *
   *  @return    xml Name
  */
  @Override
  public String getXmlName()
  {
    return xmlName;
  }

  /**
   *  XML name for this property
  */
  private String xmlName = "MmuEnable";


  /**
   *  Returns an xml value for this property, used when saving an MPTV
   *  session.
   *
   *  @return    xml value
  */
  @Override
  public String getXmlValue()
  {
    return Boolean.toString(getValue());
  }
  /**
   *  Parses an xml value for this property.
   *
   *  @param value    xml value
  */
  @Override
  public void setXmlValue(String value)
  {
    // Boolean.parseBoolean treats anything other than "true" (case-insensitive), including null,
    // as false, so a bad saved value disables the MMU.
    setValue(Boolean.parseBoolean(value));
  }

  /**
   *  Sets this property's value and notifies clients about the new value.
   *
   *  @param newValue Property's new value
  */
  private void setValueAndNotifyClients(boolean newValue)
  {
    // The MMU state is applied before listeners are notified, so they read the new state through
    // getValue.
    mmuHdlr.setIsMmuEnabled(newValue);

    // Notify property clients about the new property value.
    if (!isEventNotificationDisabled)
    {
      // The event is null after dispose, so a later set still updates the MMU but notifies nobody.
      if (onPropertyChangedEvent != null)
      {
        onPropertyChangedEvent.raise();
      }
    }
  }


  /**
   *  Called by this property when its value changes.
   *
   *  @return    PropertyChangedEvent object.
  */
  @Override
  public PropertyChangedEvent getOnPropertyChangedEvent()
  {
    return onPropertyChangedEvent;
  }

  /**
   *  Called by this property when its value changes.
  */
  private PropertyChangedEvent onPropertyChangedEvent = null;


  /**
   *  Called when a user specified property value is not valid.
   *
   *  @return    PropertyValidationErrorEvent
  */
  @Override
  public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
  {
    return onPropertyValidationErrorEvent;
  }

  /**
   *  Called when a user specified property value is not valid.
  */
  private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;


  /**
   *  Returns true if this object has been "disposed".
  */
  public boolean isDisposed()
  {
    return isDisposed;
  }

  /**
   *  Set to true if this object has been "disposed".
  */
  private volatile boolean isDisposed = false;


  /**
   *  Releases this property's event objects.
   *
  */
  public synchronized void dispose()
  {
    // Repeated calls are no-ops; synchronized so concurrent callers cannot dispose twice.
    if (!isDisposed)
    {
      // Destroy PropertyChangedEvent object.
      if (onPropertyChangedEvent != null)
      {
        if (!onPropertyChangedEvent.isDisposed())
        {
          onPropertyChangedEvent.dispose();
        }
      }
      onPropertyChangedEvent = null;

      // Destroy PropertyValidationErrorEvent object.
      if (onPropertyValidationErrorEvent != null)
      {
        if (!onPropertyValidationErrorEvent.isDisposed())
        {
          onPropertyValidationErrorEvent.dispose();
        }
      }
      onPropertyValidationErrorEvent = null;

      // Set last so that isDisposed only turns true once both events are released.
      isDisposed = true;
    }
  }
}
