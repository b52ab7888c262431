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
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;

/**
 * Defines a property for the minimum address displayed
 * in the Cache Page Translation View
 */
public class CtrvProperty_MinAdrsToDisplay implements IUserConfigurableProperty, IMemoryRequestClient
{
	/**
	 * The minimum keeps its field default of 0 here; it does not call getMinAdrsInDevice(). The
	 * maximum-address object used for validation is set later through setMaxAdrsObj(). Until then,
	 * evaluated values are not checked against a maximum.
	 */
	public CtrvProperty_MinAdrsToDisplay(CtrvDspTaskItem hostDspTaskItem,
			                             ClientConfigOptions clientCfgOptions)
	{
		dspTaskItem = hostDspTaskItem;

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
	private CtrvDspTaskItem dspTaskItem = null;

	// Defines a reference to the memory request parameters object used in our constructor
	// This member is used by this module.
	private IMemoryRequestParameters memRequestParams = null;

	public long getValue()
	{
	   return  minAdrsToDisplay;
	}

	public void setValue(long value)
	{
       // The value is folded into the unsigned 32-bit range, 0 to 0xFFFFFFFF, before it is stored.
       UInt32 uint32 = new UInt32(value);

       setValueAndNotifyClients(uint32.getValue());
	}

	// Defines the minimum address displayed in the Cache Page Table View
	private long minAdrsToDisplay  = 0;

	// Defines the default value for this class
	private long defaultValue = 0;

	@Override
	public boolean isDefaultValue()
	{
		if (defaultValue == minAdrsToDisplay)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * This method sets the maximum address property
	 * that this property is validated against.
	 *
	 * @param value  the maximum address property object
	 */
	public void setMaxAdrsObj(CtrvProperty_MaxAdrsToDisplay value)
	{
		maxAdrsObj = value;
	}

	/**
	 * This method retrieves the maximum address property.
	 *
	 *  @return  the maximum address property object
	 */
	public CtrvProperty_MaxAdrsToDisplay getMaxAdrsObj()
	{
		return maxAdrsObj;
	}

	// Defines a reference to the maximum address property
	// This member is used by this module.
	private CtrvProperty_MaxAdrsToDisplay maxAdrsObj = null;

	public String getUserEnteredText()
	{
		return userEnteredText;
	}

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
	private static String name = "Min. Physical Adrs to Display";

	@Override
	public String getTooltip()
	{
		return tooltip;
	}

	//defines the tooltip text
	private static String tooltip = "Min. Physical Address to Display";

	@Override
	public String getDescription()
	{
		return description;
	}

	//defines the description text
	private static String description = "" +
	"Only page table entries for physical addresses >= " +
	"this adrs are displayed.  Prefix hex numbers with 0x.  Symbolic names and C expressions can be used to specify the adrs." +
	"  Hit the Escape key to" + "revert to the default value";

	@Override
	public String getXmlName()
	{
		return xmlName;
	}

	//defines this property name as used in the saved XML files
	private static String xmlName = "MinPhysicalAdrsToDisplay";

	@Override
	public String getXmlValue()
	{
		return CtrvUtils.get0x8HexString(getValue());
	}

	//Defines a method to set the property value
	@Override
	public void setXmlValue(String value)
	{
	  // The array is seeded with the current value. A string that fails to parse leaves the
	  // property unchanged.
	  long[] longValue = {getValue()};
	  boolean result = CtrvUtils.getLongFromString(value, longValue);

	  if (result)
	  {
		  setValue(longValue[0]);
	  }
	}

	/**
	 * This method is used to determine the minimum 32 bit address within all memory pages in the device
	 * @param dspTaskItem specifies the DSP (isa) for which to determine the smallest address in any memory page
	 * @return   the minimum 32 bit address value in any memory page
	 */
	public long getMinAdrsInDevice(CtrvDspTaskItem dspTaskItem)
	{
	    // With a null task item the result is 0. Otherwise the search starts at 0xFFFFFFFF and
	    // keeps the smallest page minimum. For example, pages starting at 0x1000 and 0x0800 give
	    // 0x0800. A device with no pages gives 0xFFFFFFFF.
	    long result = 0;

        if (dspTaskItem != null)
        {
           result = 0xFFFFFFFFL;
           long minPageAdrs = 0x00000000L;

           // Get a reference to the object that is used to get address range information about the target device
           TargetDeviceInfo targetInfo = dspTaskItem.getMemoryServer().targetHdlr.info;

           // Now iterate over all the memory pages in the device
           for (short pageNum = 0; pageNum < targetInfo.getNumMemoryPages(); pageNum++)
           {
        	   minPageAdrs = targetInfo.getMinAdrsInMemoryPage(pageNum);

        	   if (minPageAdrs < result)
        	   {
        		   // Found another entry that is smaller than our previous minimum address
        		   result = minPageAdrs;
        	   }
           }

           return result;
        }

        return result;
	}

	/**
	 * This method sets the value for this property and notifies
	 * any clients of the change.
	 *
	 * @param newValue  specifies the new value for this property.
	 */
	private void setValueAndNotifyClients(long newValue)
	{
		// The value is stored before listeners are notified, so a handler that reads getValue()
		// sees the new value.
		minAdrsToDisplay = newValue;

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

	public void updateOnTargetHalt()
	{
		// This method evaluates the user entered text, if any.
	    // If any, evaluating the text will set the minimum address
        // for the property to the correct value.

	    evaluateUserEnteredText();
	}

	@Override
	public void copyValues(IUserConfigurableProperty sourceProperty)
	{
        if (sourceProperty instanceof CtrvProperty_MinAdrsToDisplay)
        {
           // The copy runs with notification off and then restores the caller's previous
           // notification state.
           final boolean origNotificationState = isEventNotificationDisabled;

           isEventNotificationDisabled = true;    // Disable property changed event notification
           setValue(((CtrvProperty_MinAdrsToDisplay)sourceProperty).getValue());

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
		// ok becomes false only when the validation error is actually raised.
		boolean ok = true;

		if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
        {
           // Convert the adrs value returned by the C expression evaluation
           // to a "UNSIGNED" long in case we're dealing with a full 32-bit address
           UInt32 uint32 = new UInt32(req.getLong());
           long longValue = uint32.getValue();

           if (maxAdrsObj != null)
           {
	           // If the validation event is null, a value above the maximum is still stored,
	           // because ok stays true. The message lists the maximum first and the minimum
	           // second.
	           if ((longValue > maxAdrsObj.getValue()) && (onPropertyValidationErrorEvent != null))
	           {
                 String errorMsg = "Maximum Address (" + CtrvUtils.get0x8HexString(getMaxAdrsObj().getValue()) +
		                	") < Minimum Address (" + CtrvUtils.get0x8HexString(longValue) + ")";
                 onPropertyValidationErrorEvent.raise(errorMsg);
                 ok = false;
	           }
           }

           if (ok)
           {
                 setValueAndNotifyClients(longValue);
           }
         }
         else  // Something went wrong
         {
             if (onPropertyValidationErrorEvent != null)
             {
                // On failure only the memory server's error text is raised, with no prefix, and
                // the value stays unchanged.
                onPropertyValidationErrorEvent.raise(req.getErrorInfoString());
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

	//defines the "isDisposed" flag
    private volatile boolean isDisposed = false;

	public boolean isDisposed()
	{
		return isDisposed;
	}

	public void dispose()
	{
	   // Disposing twice is a no-op. After disposal the events are null, so value changes notify
	   // no one.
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
