package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.models.CtrvDspTaskItem;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.cacheview.utils.UInt32;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;

/**
 * Defines a property for the maximum address displayed
 * in the Cache Page Translation View
 */
public class CtrvProperty_MaxAdrsToDisplay implements IUserConfigurableProperty, IMemoryRequestClient
{
	/**
	 * The maximum starts at the largest page address the device reports, and that value also
	 * becomes the default that isDefaultValue() compares against. The minimum-address object
	 * passed in is kept only for validating evaluated expressions.
	 */
	public CtrvProperty_MaxAdrsToDisplay(CtrvDspTaskItem hostDspTaskItem,
			                             ClientConfigOptions clientCfgOptions,
			                             CtrvProperty_MinAdrsToDisplay minAdrsToDisplayObj)
	{
		dspTaskItem = hostDspTaskItem;
        minAdrsObj = minAdrsToDisplayObj;

        // getMaxAdrsInDevice() goes through dspTaskItem.getMemoryServer() when the task item is
        // not null, so the memory server must already exist when this constructor runs.
        maxAdrsToDisplay = getMaxAdrsInDevice(hostDspTaskItem);
        defaultValue = maxAdrsToDisplay;

        // Construct the MemoryRequestParams object that specifies how we want to
        // format the response string that is sent to us by the memory server
        memRequestParams = new MemoryRequestParameters(
        		(short) 0,
        		EnumDspValueType.DSP_LONG,
        		(short) 0,
        		EnumStringFormatStyle.C_STYLE_HEX,
        		0,
        		clientCfgOptions,
        		null);  // The postProcessor object can be null

        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
	}

	// Defines a reference to the DSP task item that we receive in our constructor
	// This member is used by this module.
	public CtrvDspTaskItem dspTaskItem = null;

	// Defines a reference to the memory request parameters object used in our constructor
	// This member is used by this module.
	private IMemoryRequestParameters memRequestParams = null;

	public long getValue()
	{
	   return  maxAdrsToDisplay;
	}

	public void setValue(long value)
	{
       // UInt32 folds the value into the unsigned 32-bit range before it is stored, so setValue()
       // and setXmlValue() both yield a value from 0 to 0xFFFFFFFF.
       UInt32 uint32 = new UInt32(value);

       setValueAndNotifyClients(uint32.getValue());
	}

	// Defines the maximum address displayed in the Cache Page Table View
	private long maxAdrsToDisplay  = 0xFFFFFFFFL;

	// Defines the default value for this class
	private long defaultValue = 0xFFFFFFFFL;

	@Override
	public boolean isDefaultValue()
	{
		if (defaultValue == maxAdrsToDisplay)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// Returns the user-entered text for this property
	public String getUserEnteredText()
	{
		return userEnteredText;
	}

	// Sets the user entered text for this property
	public void setUserEnteredText(String value)
	{
		userEnteredText = value;
	}

	// Defines the user-entered text for this property
	private String userEnteredText = "";

	@Override
	public boolean isEventNotificationDisabled()
	{
		return isEventNotificationDisabled;
	}

	@Override
	public void setIsEventNotificationDisabled(boolean value)
	{
		isEventNotificationDisabled = value;
	}

	//defines the "is event notification disabled" flag
	private boolean isEventNotificationDisabled = false;

	@Override
	public PropertyChangedEvent getOnPropertyChangedEvent()
	{
		return onPropertyChangedEvent;
	}
	//defines the property changed event
	private PropertyChangedEvent onPropertyChangedEvent = null;

	@Override
	public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
	{
		return onPropertyValidationErrorEvent;
	}

	//defines the validation error event
	private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

	@Override
	public String getName()
	{
		return name;
	}

	//defines the property name
	private static String name = "Max. Physical Adrs to Display";

	@Override
	public String getTooltip()
	{
		return tooltip;
	}

	//defines the tooltip text
	private static String tooltip = "Max. Physical Address to Display";

	@Override
	public String getDescription()
	{
		return description;
	}

	//defines the description text
	private static String description = "" +
	"Only page table entries for physical addresses <= " +
	"this adrs are displayed.  Prefix hex numbers with 0x.  Symbolic names and C expressions can be used to specify the adrs." +
	"  Hit the Escape key to" + "revert to the default value";

	@Override
	public String getXmlName()
	{
		return xmlName;
	}

	//defines this property name as used in the saved XML files
	private static String xmlName = "MaxPhysicalAdrsToDisplay";

	@Override
	public String getXmlValue()
	{
		return CtrvUtils.get0x8HexString(getValue());
	}

	//Defines a method to set the property value
	@Override
	public void setXmlValue(String value)
	{
	  // The array is seeded with the current value and used as an out parameter. If parsing fails,
	  // the property stays unchanged and no change event is raised.
	  long[] longValue = {getValue()};
	  boolean result = CtrvUtils.getLongFromString(value, longValue);

	  if (result)
	  {
		  setValue(longValue[0]);
	  }
	}

	/**
	 * This method returns the minimum address property
	 * that this property is validated against.
	 *
	 * @return  the minimum address property object
	 */
	public CtrvProperty_MinAdrsToDisplay getMinAdrsObj()
	{
		return minAdrsObj;
	}

	// Defines a reference to the minimum address property
	// This member is used by this module.
	private CtrvProperty_MinAdrsToDisplay minAdrsObj = null;

	/**
	 * This method sets the value for this property and notifies
	 * any clients of the change.
	 *
	 * @param newValue  specifies the new value for this property.
	 */
	private void setValueAndNotifyClients(long newValue)
	{
		// The value is stored before the event is raised, so listeners that call getValue() see
		// the new value.
		maxAdrsToDisplay = newValue;

	   if (!isEventNotificationDisabled && onPropertyChangedEvent != null)
	   {
		  onPropertyChangedEvent.raise();
	   }
	}

	/**
	 * This method is used to get the target adrs of a symbolic variable or C expression
	 *
	 * The new value for this property is passed
     * to the onCExpressionEvaluationCompleteHandler() method in this
	 * class to process the evaluation response from the MemoryServer.
	 */
	public void evaluateUserEnteredText()
	{
       // requestId and strErrorInfo are out parameters for the request call. Their contents are
       // not read after the call.
       long[] requestId = new long[1];
	   String[] strErrorInfo = {""};

	   // Make a memory request to the memory server to process the symbolic
       // variable and/or C expression typed in by the user in the debug engine
       if (userEnteredText.length() > 0)
       {
    	   if (dspTaskItem.getMemoryServer() != null)
    	   {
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
	 * This method is used to determine the maximum 32 bit address within all memory pages in the device
	 * @param dspTaskItem specifies the DSP (isa) for which to determine the biggest address in any memory page
	 * @return   the maximum 32 bit address value in any memory page
	 */
	public long getMaxAdrsInDevice(CtrvDspTaskItem dspTaskItem)
	{
        // With a null task item the result is the full 32-bit maximum, 0xFFFFFFFF. Otherwise the
        // search starts at 0 and keeps the largest page maximum. For example, pages ending at
        // 0x0FFF and 0x8000FFFF give 0x8000FFFF. A device with no pages gives 0.
        long result = 0xFFFFFFFFL;

        if (dspTaskItem != null)
        {
           result = 0;
           long maxPageAdrs = 0;

           // Get a reference to the object that is used to get address range information about the target device
           ITargetDeviceInfo info = dspTaskItem.getMemoryServer().getTargetHdlr().getInfo();

           // Now iterate over all the memory pages in the device
           for (short pageNum = 0; pageNum < info.getNumMemoryPages(); pageNum++)
           {
        	   maxPageAdrs = info.getMaxAdrsInMemoryPage(pageNum);

        	   if (maxPageAdrs > result)
        	   {
        		   // Found another entry that is larger than our previous maximum address
        		   result = maxPageAdrs;
        	   }
           }

           return result;
        }

        return result;
	}

	@Override
	public void copyValues(IUserConfigurableProperty sourceProperty)
	{
        if (sourceProperty instanceof CtrvProperty_MaxAdrsToDisplay)
        {
           // Notification is switched off during the copy, so copying a value raises no change
           // event. The previous state is restored afterwards, not forced back to enabled.
           final boolean origNotificationState = isEventNotificationDisabled;

           isEventNotificationDisabled = true;    // Disable property changed event notification
           setValue(((CtrvProperty_MaxAdrsToDisplay)sourceProperty).getValue());

           // Restore the property changed event notification to the initial state
        	isEventNotificationDisabled = origNotificationState;
        }
	}

	/**
	 * This method is the event handler for the memory server
	 * to notify our module when it is done evaluating the C expression
	 * specified by our text property
	 *
	 * @param req  specifies a reference to the request descriptor object that gives details about the request
	 */
	public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
	{
		// The value is checked against the minimum before it is stored. A value below the minimum
		// raises a validation error and leaves the property unchanged.
		long tempValue = getValue();
		String errorMsg = "";

		if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
        {
           // Convert the adrs value returned by the C expression evaluation
           // to an "UNSIGNED" long in case we're dealing with a full 32-bit address
           UInt32 uint32 = new UInt32(req.getLong());
           tempValue = uint32.getValue();

           if ( (minAdrsObj != null) && (tempValue < minAdrsObj.getValue()) )
           {
              // If the validation event has already been disposed, a value below the minimum is
              // dropped silently, with neither an error nor an update.
              if (onPropertyValidationErrorEvent != null)
              {
            	 errorMsg = "Maximum Adrs (" + CtrvUtils.get0x8HexString(tempValue) +
		                	") is less than Minimum Adrs (" +
		                	CtrvUtils.get0x8HexString(getMinAdrsObj().getValue()) + ")";
            	 onPropertyValidationErrorEvent.raise(errorMsg);
              }
            }
            else
            {
               setValueAndNotifyClients(tempValue);
            }
         }
         else  // Something went wrong
         {
            if (onPropertyValidationErrorEvent != null)
            {
            	errorMsg = "Expression Evaluation Error: " + req.getErrorInfoString();
                onPropertyValidationErrorEvent.raise(errorMsg);
            }
         }
	}

	public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor,
                                               long requestStartAdrs,
                                               long requestLengthInMAUs)
	{
		// Since our property does not make direct
        // memory requests, we can ignore the event handler method
        // that controls processing of the response from those requests.
	}

	/**
	 * Each target halt re-evaluates the text, so a symbolic address follows the symbol's current
	 * value.
	 */
	public void updateOnTargetHalt()
	{
		// This method evaluates the user entered text, if any.
	    // If any, evaluating the text will set the maximum address
        // for the property to the correct value.

	    evaluateUserEnteredText();
	}

	//defines the "isDisposed" flag
    private volatile boolean isDisposed = false;

	public boolean isDisposed()
	{
		return isDisposed;
	}

	public void dispose()
	{
	   // Disposing twice is a no-op. The events are nulled after disposal, so later set calls
	   // still store the value but notify no one.
	   if (!isDisposed)
       {
		   if ( (onPropertyChangedEvent != null) && (!onPropertyChangedEvent.isDisposed()) )
		   {
			   onPropertyChangedEvent.dispose();
		   }

		   onPropertyChangedEvent = null;

		   if ( (onPropertyValidationErrorEvent != null) && (!onPropertyValidationErrorEvent.isDisposed()) )
		   {
			   onPropertyValidationErrorEvent.dispose();
		   }

		   onPropertyValidationErrorEvent = null;

           isDisposed = true;
       }
	}
}
