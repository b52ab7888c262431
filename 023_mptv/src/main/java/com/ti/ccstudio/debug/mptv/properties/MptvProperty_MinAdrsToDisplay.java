package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.mptv.model.MptvDspTaskItem;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;
import com.ti.ccstudio.debug.mptv.util.UInt32;

/**
 *----------------------------------------------------------------------------
 * User configurable property implementation.
 *----------------------------------------------------------------------------
*/
public class MptvProperty_MinAdrsToDisplay implements
                                               IUserConfigurableProperty,
                                               IMemoryRequestClient,
                                               IDisposable
{
  /**
   *  MptvProperty_MinAdrsToDisplay class constructor.
   *
   *  @param hostDspTaskItem MptvDspTaskItem "parent" of this "object".
  */
  public MptvProperty_MinAdrsToDisplay(MptvDspTaskItem hostDspTaskItem,
                                       ClientConfigOptions clientCfgOptions)
  {
    // The max-address partner is not set here; it must be linked afterwards through setMaxAdrsObj
    // before cross-validation applies.
    dspTaskItem = hostDspTaskItem;

    // Initialize custom memory request parameters object
    memRequestParams = new MemoryRequestParameters((short)0,
                                                   EnumDspValueType.DSP_LONG,
                                                   (short)0,
                                                   EnumStringFormatStyle.C_STYLE_HEX,
                                                   0,
                                                   clientCfgOptions,
                                                   null);

    onPropertyChangedEvent = new PropertyChangedEvent(this);
    onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
  }

  /**
   *  MptvDspTaskItem object associated with this property
  */
  private MptvDspTaskItem dspTaskItem = null;

  /**
   *  Memory request parameters.
  */
  private IMemoryRequestParameters memRequestParams = null;

  /**
   *  Returns this property's value.
   *
   *  @return      Property's value
  */
  public long getValue()
  {
    return minAdrsToDisplay;
  }

  /**
   *  Sets this property's value.
   *
   *  @param value Property's new value
  */
  public void setValue(long value)
  {
    // Wraps the value to an unsigned 32-bit range before storing it. Direct sets skip the
    // max-address check that evaluated text goes through.
    UInt32 uint32 = new UInt32(value);
    setValueAndNotifyClients(uint32.getValue());
  }

  /**
   *  Property value
  */
  private long minAdrsToDisplay = 0x00000000L;

  /**
   *  Property default value
  */
  private long defaultValue = 0x00000000L;

  /**
   *  Returns true if property's value is equal to default value.
   *
   *  @return      Returns true if property's value is equal to default value
  */
  @Override
  public boolean isDefaultValue()
  {
    // The default is fixed at 0, the lowest 32-bit address.
    if (defaultValue == minAdrsToDisplay)
      return true;
    else
      return false;
  }

  /**
   *  Sets the MptvProperty_MaxAdrsToDisplay object associated with this
   *  property.
   *
   *  @param value     MptvProperty_MaxAdrsToDisplay object
  */
   public void setMaxAdrsObj(MptvProperty_MaxAdrsToDisplay value)
   {
     // Used only to check that an evaluated minimum does not exceed the maximum; null disables
     // that check.
     maxAdrsObj = value;
   }

  /**
   *  MptvProperty_MaxAdrsToDisplay object associated with this property.
  */
  private MptvProperty_MaxAdrsToDisplay maxAdrsObj = null;

  /**
   *  Returns the MptvProperty_MaxAdrsToDisplay object associated
   *  with this property.
   *
   *  @return MptvProperty_MaxAdrsToDisplay object.
  */
  public MptvProperty_MaxAdrsToDisplay getMaxAdrsObj()
  {
    return maxAdrsObj;
  }

  /**
   *  "User entered" text that is not converted into a "real" value
   *  until it is evaluated.
  */
  public String getUserEnteredText()
  {
    return userEnteredText;
  }

  /**
   * Only stores the text; the value changes when evaluateUserEnteredText completes asynchronously.
   */
  public void setUserEnteredText(String value)
  {
    userEnteredText = value;
  }

  /**
   *  "User entered" text string that is not converted into a "real" value
   *  until it is evaluated.
  */
  private String userEnteredText = "";

  /**
   *  Returns true for CCS plugin "clients" that do not want to be notified
   *  whenever this property's value changes.
   *
   *  @return      Returns true if this property's events are disabled
  */
  @Override
  public boolean isEventNotificationDisabled()
  {
    return isEventNotificationDisabled;
  }

  /**
   * When set to true, value changes still take effect but raise no PropertyChangedEvent.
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
  private static String name = "Min. Physical Adrs to Display";


  /**
   *  Returns a brief description of what this property does.  Typically shown
   *  in a tooltip popup window to provide this information to the user.
   *
   *  @return      Tooltip for this property
  */
  @Override
  public String getTooltip()
  {
    return tooltip;
  }

  /**
   *  Property tooltip
  */
  private static String tooltip = "Min. Physical Address to Display";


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
  private static String description = "Only page table entries for " +
                                      "physical addresses >= this adrs are " +
                                      "displayed.  Prefix hex numbers with " +
                                      "0x.  Symbolic names and C expressions " +
                                      "can be used to specify the adrs.  " +
                                      "Hit the Escape key to" +
                                      "revert to the default value";


  /**
   *  Returns an xml name for this property, used when saving an MPTV
   *  session.
   *
   *  @return    xml Name
  */
  @Override
  public String getXmlName()
  {
    // This name differs from the XML name the max-address property uses.
    return xmlName;
  }

  /**
   *  XML name for this property
  */
  private static String xmlName = "MinPhysicalAdrsToDisplay";


  /**
   *  Returns an xml value for this property, used when saving an MPTV
   *  session.
   *
   *  @return    xml value
  */
  @Override
  public String getXmlValue()
  {
    // Saved as an 8-digit hex string, which setXmlValue reads back.
    return MptvUtils.get0x8HexString(getValue());
  }

  /**
   *  Parses an xml value for this property.  The value is left unchanged
   *  if the string cannot be parsed.
   *
   *  @param value    xml value
  */
  @Override
  public void setXmlValue(String value)
  {
    // The array carries the current value in and the parsed value out; on a parse failure the
    // value is kept.
    long[] longValue = new long[1];
    longValue[0] = getValue();

    boolean result = MptvUtils.getLongFromString(value, longValue);

    if (result)
    {
      setValue(longValue[0]);
    }
  }

  /**
   *  Returns the smallest physical address within any of the DSP's
   *  memory pages.
   *
   *  @return      minAdrsInDevice
  */
  public long getMinAdrsInDevice(MptvDspTaskItem dspTaskItem)
  {
    // Returns 0 when the dspTaskItem argument is null.
    long minAdrsInDevice = 0x00000000L;
    long minPageAdrs;

    // Find the smallest adrs in any of the DSP's memory pages.
    if(dspTaskItem != null)
    {
      // Starts at 0xFFFFFFFF, so a device with no memory pages yields 0xFFFFFFFF.
      minAdrsInDevice = 0xFFFFFFFFL;
      minPageAdrs = 0;

      TargetDeviceInfo targetInfo;
      // The target info comes from the field dspTaskItem, not from the argument; the argument only
      // gates the null case.
      targetInfo = this.dspTaskItem.getMemoryServer().targetHdlr.info;

      for (short pageNum = 0; pageNum < targetInfo.getNumMemoryPages(); pageNum++)
      {
        // Keeps the smallest per-page minimum; for example, pages starting at 0x8000 and 0x0800
        // give 0x0800.
        minPageAdrs = targetInfo.getMinAdrsInMemoryPage(pageNum);

        if (minPageAdrs < minAdrsInDevice)
        {
          minAdrsInDevice = minPageAdrs;
        }
      }
    }

    return minAdrsInDevice;
  }

  /**
   *  Sets this property's value and notifies clients about the new value.
   *
   *  @param newValue Property's new value
   *
  */
  private void setValueAndNotifyClients(long newValue)
  {
    minAdrsToDisplay = newValue;

    // Notify property clients about the new property value.
    if (!isEventNotificationDisabled)
    {
      if (onPropertyChangedEvent != null)
      {
        onPropertyChangedEvent.raise();
      }
    }
  }

  /**
   *  Evaluates the value entered by the user via a DSP request.  Once this
   *  value has been evaluated, the onCExpressionEvaluationCompleteHandler
   *  method is called.
   *
  */
  public void evaluateUserEnteredText()
  {
    long[] requestId = new long[1];
    String[] strErrorInfo = new String[1];
    strErrorInfo[0] = "";

    // Specify this property as the client so that we know who
    // started the request.
    if (userEnteredText.length() > 0)
    {
      // Without a memory server no evaluation happens. dspTaskItem must be non-null.
      if (dspTaskItem.getMemoryServer() != null)
      {
        // This property is both requester and callback target, so the result arrives in
        // onCExpressionEvaluationCompleteHandler.
        dspTaskItem.getMemoryServer().requestCExpressionEvaluation(this,
                                                                   userEnteredText,
                                                                   memRequestParams,
                                                                   this,
                                                                   this,
                                                                   requestId,
                                                                   strErrorInfo);
      }
    }
  }

  /**
   * Callback routine that is registered with the memory server to be called
   * when a caller-requested memory DSP request has completed.
   *
   * @param memoryRequestDescriptor           Memory request descriptor that
   *                                          identifies what memory was
   *                                          requested.
   * @param requestStartAdrs                  Address within DSP memory where
   *                                          the request was made.
   * @param requestLengthInMAUs               Length of the memory request (in
   *                                          MAUs).
  */
  public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor,
                                             long requestStartAdrs,
                                             long requestLengthInMAUs)
  {
    // Not used by this property.
  }

  /**
   * Called when the C expression entered by the user has been evaluated.
   *
   * @param req		The CExpression request descriptor
  */
  public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
  {
    if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
    {
      // The result is truncated to an unsigned 32 bits, the same as setValue.
      UInt32 uint32 = new UInt32(req.getLong());
      long longValue = uint32.getValue();

      // ok becomes false only when an error event exists to report the rejection; without one, a
      // value above the maximum is still accepted.
      boolean ok = true;

      // Make sure that Min. Adrs to Display <= Max. Adrs to Display
      if (maxAdrsObj != null && longValue > maxAdrsObj.getValue())
      {
        if (onPropertyValidationErrorEvent != null)
        {
          String errorMsg = "Maximum Address (" +
                            MptvUtils.get0x8HexString(getMaxAdrsObj().getValue()) +
                            ") < Minimum Address (" +
                            MptvUtils.get0x8HexString(longValue) +
                            ")";

          onPropertyValidationErrorEvent.raise(errorMsg);

          ok = false;
        }
      }

      // Everything is OK.
      if (ok)
      {
        setValueAndNotifyClients(longValue);
      }
    }
    else
    {
      if (onPropertyValidationErrorEvent != null)
      {
        // Unlike the max-address property, the error text is raised without a prefix.
        onPropertyValidationErrorEvent.raise(req.getErrorInfoString());
      }
    }
  }

  /**
   *  Re-evaluates the user entered text when the target halts.
   *
  */
  public void updateOnTargetHalt()
  {
    // Symbolic text is re-evaluated on each halt since its value may change; empty text does
    // nothing.
    evaluateUserEnteredText();
  }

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
