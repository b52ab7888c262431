package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.mptv.model.MptvDspTaskItem;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;
import com.ti.ccstudio.debug.mptv.util.UInt32;

/**
 *----------------------------------------------------------------------------
 * User configurable property implementation.
 *----------------------------------------------------------------------------
*/
public class MptvProperty_MaxAdrsToDisplay implements IUserConfigurableProperty, IMemoryRequestClient, IDisposable
{
  /**
   *  MptvProperty_MaxAdrsToDisplay class constructor.
   *
   *  @param hostDspTaskItem MptvDspTaskItem "parent" of this "object".
  */
  public MptvProperty_MaxAdrsToDisplay(MptvDspTaskItem hostDspTaskItem,
                                       ClientConfigOptions clientCfgOptions,
                                       MptvProperty_MinAdrsToDisplay minAdrsToDisplayObj)
  {
    dspTaskItem = hostDspTaskItem;
    minAdrsObj = minAdrsToDisplayObj;

    // The value starts at the device's highest page address, and it becomes the default that
    // Escape reverts to.
    maxAdrsToDisplay = getMaxAdrsInDevice(hostDspTaskItem);
    defaultValue = maxAdrsToDisplay;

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
  public MptvDspTaskItem dspTaskItem = null;

  /**
   *  Custom memory request parameters
  */
  private IMemoryRequestParameters memRequestParams = null;


  /**
   *  Returns this property's value.
   *
   *  @return      Property's value
  */
  public long getValue()
  {
    return maxAdrsToDisplay;
  }

  /**
   *  Sets this property's value.
   *
   *  @param value Property's new value
  */
  public void setValue(long value)
  {
    // Wraps the value to an unsigned 32-bit range before storing it, so the getter and the XML
    // form stay within 0x00000000 to 0xFFFFFFFF.
    UInt32 uint32 = new UInt32(value);
    setValueAndNotifyClients(uint32.getValue());
  }

  /**
   *  Re-evaluates the user entered text when the target halts.
  */
  public void updateOnTargetHalt()
  {
    // Symbolic text is evaluated again on every halt because its value may depend on target state;
    // an empty text does nothing.
    evaluateUserEnteredText();
  }

  /**
   *  Property value
  */
  private long maxAdrsToDisplay = 0xFFFFFFFFL;

  /**
   *  Property default value
  */
  private long defaultValue = 0xFFFFFFFFL;

  /**
   *  Returns true if property's value is equal to default value.
   *
   *  @return      Returns true if property's value is equal to default value
  */
  @Override
  public boolean isDefaultValue()
  {
    // The default is computed from the device at construction, not the literal 0xFFFFFFFF.
    if (defaultValue == maxAdrsToDisplay)
      return true;
    else
      return false;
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
   * Only stores the text; the value changes once evaluateUserEnteredText completes asynchronously.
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
   *  Returns a property name.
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
  private static String name = "Max. Physical Adrs to Display";


  /**
   *  Returns a property tooltip.
   *
   *  @return      Returns the tooltip for this property
  */
  @Override
  public String getTooltip()
  {
    return tooltip;
  }

  /**
   *  Property tooltip
  */
  private static String tooltip = "Max. Physical Address to Display";


  /**
   *  Returns a property description.
   *
   *  @return      Description for this property
  */
  @Override
  public String getDescription()
  {
    return description;
  }

  /**
   *  Property description
  */
  private static String description = "Only page table entries for " +
                                      "physical addresses <= this adrs are " +
                                      "displayed.  Prefix hex numbers with " +
                                      "0x.  Symbolic names and C expressions " +
                                      "can be used to specify the adrs.  " +
                                      "Hit the Escape key to" +
                                      "revert to the default value";


  /**
   *  Returns a property xml name, used when saving an MPTV session.
   *
   *  @return    xml Name
  */
  @Override
  public String getXmlName()
  {
    return xmlName;
  }

  /**
   *  Property xml name
  */
  private static String xmlName = "MaxPhysicalAdrsToDisplay";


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
    // The one-element array carries the current value in and the parsed value out; the value is
    // set only if parsing succeeds, otherwise it stays as it was.
    long[] longValue = new long[1];
    longValue[0] = getValue();

    boolean result = MptvUtils.getLongFromString(value, longValue);

    if (result)
    {
      setValue(longValue[0]);
    }
  }

  /**
   *  MptvProperty_MinAdrsToDisplay object associated with this property.
  */
  private MptvProperty_MinAdrsToDisplay minAdrsObj = null;

  /**
   *  Returns the MptvProperty_MinAdrsToDisplay object associated
   *  with this property.
   *
   *  @return MptvProperty_MinAdrsToDisplay object.
  */
  public MptvProperty_MinAdrsToDisplay getMinAdrsObj()
  {
    return minAdrsObj;
  }

  /**
   *  Sets this property's value and notifies clients about the new value.
   *
   *  @param newValue Property's new value
   *
  */
  private void setValueAndNotifyClients(long newValue)
  {
    maxAdrsToDisplay = newValue;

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
    // The request id and error info are out-parameters that this method never reads.
    long[] requestId = new long[1];
    String[] strErrorInfo = new String[1];
    strErrorInfo[0] = "";

    // Specify this property as the client so that we know who
    // started the request.
    if (userEnteredText.length() > 0)
    {
      // Without a memory server there is no evaluation and the value stays unchanged. dspTaskItem
      // itself must be non-null.
      if (dspTaskItem.getMemoryServer() != null)
      {
        // This property acts as requester and as both callback targets, so the result comes back
        // through onCExpressionEvaluationCompleteHandler.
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
   *  Returns the largest physical address within any of the DSP's
   *  memory pages.
   *
   *  @return      maxAdrsInDevice;
  */
  public long getMaxAdrsInDevice(MptvDspTaskItem dspTaskItem)
  {
    // When dspTaskItem is null the full 32-bit range is used as the maximum.
    long maxAdrsInDevice = 0xFFFFFFFFL;
    long maxPageAdrs = 0;

    // Find the largest adrs in any of the DSP's memory pages.
    if(dspTaskItem != null)
    {
      // Starts at 0, so a device with no memory pages yields 0.
      maxAdrsInDevice = 0;
      maxPageAdrs = 0;

      ITargetDeviceInfo info;
      info = dspTaskItem.getMemoryServer().getTargetHdlr().getInfo();

      // Keeps the largest per-page maximum; for example, pages ending at 0x0FFF and 0x8FFF give
      // 0x8FFF.
      for (short pageNum = 0; pageNum < info.getNumMemoryPages(); pageNum++)
      {
        maxPageAdrs = info.getMaxAdrsInMemoryPage(pageNum);

        if (maxPageAdrs > maxAdrsInDevice)
        {
          maxAdrsInDevice = maxPageAdrs;
        }
      }
    }

    return maxAdrsInDevice;
  }

  /**
   * Called when the value supplied by the user has been evaluated and the
   * memory server has completed processing the DSP request created to
   * execute this C expression.
   *
   * @param req		The CExpression request descriptor
  */
  public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
  {
    // Keeps the current value unless the evaluation succeeds and passes validation.
    long tempValue = getValue();
    String errorMsg = "";

    if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
    {
      // The result is truncated to an unsigned 32 bits, the same as setValue.
      UInt32 uint32 = new UInt32(req.getLong());
      tempValue = uint32.getValue();

      // Make sure that Min. Adrs to Display <= Max. Adrs to Display
      if (minAdrsObj != null && tempValue < minAdrsObj.getValue())
      {
        if (onPropertyValidationErrorEvent != null)
        {
          errorMsg = "Maximum Adrs (" +
                     MptvUtils.get0x8HexString(tempValue) +
                     ") is less than Minimum Adrs (" +
                     MptvUtils.get0x8HexString(getMinAdrsObj().getValue()) +
                     ")";

          onPropertyValidationErrorEvent.raise(errorMsg);
        }
      }

      // Everything is OK.
      else
      {
        setValueAndNotifyClients(tempValue);
      }
    }
    else
    {
        // A failed evaluation reports the memory server's error text and keeps the old value.
        if (onPropertyValidationErrorEvent != null)
        {
          errorMsg = "Expression Evaluation Error: " +
                     req.getErrorInfoString();

          onPropertyValidationErrorEvent.raise(errorMsg);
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
      // Nulling this makes later value changes skip notification rather than touch a disposed
      // event.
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

      isDisposed = true;
    }
  }
}
