package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.mptv.model.MptvMmuHdlr;

/**
 *----------------------------------------------------------------------------
 * User configurable property used to flush the MMU's instruction TLBs.
 *----------------------------------------------------------------------------
*/
public class MptvProperty_FlushInstructionTlbs implements IUserConfigurableProperty, IDisposable
{
  /**
   *  MptvProperty_FlushInstructionTlbs class constructor.
   *
   *  @param mmuHdlr "parent" of this "object".
  */
  public MptvProperty_FlushInstructionTlbs(MptvMmuHdlr mmuHdlr)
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
    // The property has no stored state: it always reads false, so saved sessions record "false"
    // and the default check always holds.
    return false;
  }

  /**
   *  Sets this property's value.
   *
   *  @param value Property's new value
  */
  public void setValue(boolean value)
  {
    // Any call, whether with true or false, triggers a flush; the value passed in is ignored.
    setValueAndNotifyClients(value);
  }

  /**
   *  Returns true if property's value is equal to default value.
   *
   *  @return      Returns true if property's value is equal to default value
  */
  @Override
  public boolean isDefaultValue()
  {
    // Always true, because getValue never changes, so this property never counts as modified.
    return true;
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
   * When set to true, later value changes still take effect but raise no PropertyChangedEvent.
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
  private String name = "Flush Instruction TLBs";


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
  private String toolTip = "Flushes the MMUs cached Instruction Translation Lookaside Buffers";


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
  private String description = "Flushes the MMUs cached Instruction Translation Lookaside Buffers.";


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
  private String xmlName = "FlushInstructionTlbs";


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
    // Restoring a session calls setValue, so loading this property flushes the instruction TLBs
    // even when the saved value is "false".
    setValue(Boolean.parseBoolean(value));
  }

  /**
   *  Flushes the instruction TLBs and notifies clients.
   *
   *  @param newValue Property's new value
  */
  private void setValueAndNotifyClients(boolean newValue)
  {
    // The flush runs before the notification, so listeners only hear about it after the hardware
    // request has been issued.
    mmuHdlr.flushInstructionTlbs();

    // Notify property clients about the new property value.
    if (!isEventNotificationDisabled)
    {
      // The event is null after dispose, so a set made after disposal still flushes but notifies
      // nobody.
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
    // Repeated calls are no-ops, and the method is synchronized so two threads cannot dispose the
    // events twice.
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
      // Cleared even if already disposed elsewhere, so later sets skip raising the event.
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

      // Set last so that isDisposed only reports true once both events have been released.
      isDisposed = true;
    }
  }
}
