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
import com.ti.ccstudio.debug.mptv.model.MptvDspTaskItem;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;
import com.ti.ccstudio.debug.mptv.util.UInt32;

/**
 * Property holding the first virtual address shown by the page table viewer. The value comes from
 * evaluating user text as a C expression on the target, so it changes asynchronously when the
 * evaluation completes.
 */
public class MptvProperty_VirtualStartAdrs implements IUserConfigurableProperty, IMemoryRequestClient, IDisposable
{
    public MptvProperty_VirtualStartAdrs(
    		MptvDspTaskItem dspTaskItem,
    		ClientConfigOptions clientCfgOptions,
    		MptvProperty_MinAdrsToDisplay minAdrsObj,
    		MptvProperty_MaxAdrsToDisplay maxAdrsObj)
    {
        this.dspTaskItem = dspTaskItem;
        this.minAdrsObj = minAdrsObj;
        this.maxAdrsObj = maxAdrsObj;

        this.onPropertyChangedEvent = new PropertyChangedEvent(this);
        this.onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);

        // Create a parameter object that will be used for memory requests to get the property values.
        this.memRequestParams = new MemoryRequestParameters(
                (short) 0,
                EnumDspValueType.DSP_LONG,
                (short) 0, EnumStringFormatStyle.C_STYLE_HEX, 0, clientCfgOptions, null
        		);
    }

    private MptvDspTaskItem dspTaskItem = null;
	private IMemoryRequestParameters memRequestParams = null;

    /**
     * Identifies the virtual start address value.
     * @return virtualAdrs virtual start address value
     */
    public long getValue() { return virtualStartAdrs; }
    /**
     * Every set raises the changed event unless notifications are disabled, even when the value is
     * the same as before.
     */
    public void setValue(long value)
    {
        setValueAndNotifyClients(value);
    }
    private long virtualStartAdrs = 0;
    private long defaultValue = 0;

    /**
     * Is true if the config option has the standard default value.
     * @return bool
     */
    public boolean isDefaultValue()
    {
        // The default is 0 and is never reassigned, so this is true only while the value is 0.
        if (this.defaultValue == this.virtualStartAdrs)
        {
        	return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The value of the configurable option as entered by the user. Note that this may be an
     * address field or an expression yet to be evaluated.
     */
    public String getUserEnteredText()
    {
    	return this.userEnteredText;
    }
    private String userEnteredText = "";

    /**
     * The Minimum Address To Display option.
     */
    public MptvProperty_MinAdrsToDisplay getMinAdrsObj() { return this.minAdrsObj; }
    private MptvProperty_MinAdrsToDisplay minAdrsObj = null;

    /**
     * The Maximum Address To Display option.
     */
    public MptvProperty_MaxAdrsToDisplay getMaxAdrsObj() { return this.maxAdrsObj; }
    private MptvProperty_MaxAdrsToDisplay maxAdrsObj = null;

    /**
     * Is true if property change notifications and property validation notifications are disabled.
     */
    public boolean isEventNotificationDisabled() { return this.isEventNotificationDisabled; }
    public void setIsEventNotificationDisabled(boolean value) { this.isEventNotificationDisabled = value; }
    private boolean isEventNotificationDisabled = false;

    /**
     * The short name of a client configurable option for display in a client (UI application). Similiar to a variable
     * name but not as restrictive (e.g., can have spaces). For example, "Keep Aligned" could be the name of a boolean
     * property whereas "Keep aligned with target value" would be its description.
     */
    public String getName() { return this.name; }
    private String name = "Virtual Adrs";

    /**
     * Provides additional information on hover over the name. For example, a typical simple tooltip could present for
     * the example used for Name ("Keep Aligned"), "Refresh PC Location View to maintain alignment with target".
     */
    public String getTooltip() { return this.tooltip; }
    private static String tooltip = "Virtual Address";
    
    /**
     * A lengthy description of a client configurable option (e.g., could be a paragraph). This can be used,
     * for example, to display in a Help window.
     */
    public String getDescription() { return this.description; }
    private static String description = "The virtual start address specifies the first entry to display in the MMU Page Table Viewer display.";

    /**
     * The option name to use in an XML configuration file.
     */
    public String getXmlName() { return this.xmlName; }
    private static String xmlName = "VirtualStartAdrs";

    /**
     * Get the property value formatted for use in an XML configuration file.
     */
    public String getXmlValue()
    {
        return MptvUtils.get0x8HexString(this.virtualStartAdrs);
    }

    /**
     * Set the property value based on the string value read from an XML configuration file.
     */
    public void setXmlValue(String value)
    {
		// The array carries the current value in and the parsed value out; setValue is called only
		// when parsing succeeds, so bad XML text leaves the value unchanged.
		long[] result = new long[] { this.virtualStartAdrs };
        if (MptvUtils.getLongFromString(value, result) == true)
        {
            setValue(result[0]);
        }
    }

    /**
     * Set a new property value and raise the property changed event unless notifications are disabled.
     *
     * @param newValue < Value to set into the Value property.
     */
    private void setValueAndNotifyClients(long newValue)
    {
        // The value is stored before the event is raised so listeners read the new value.
        this.virtualStartAdrs = newValue;
        // The null check covers calls made after dispose, which clears the event.
        if (this.isEventNotificationDisabled == false && this.onPropertyChangedEvent != null)
        {
            this.onPropertyChangedEvent.raise();
        }
    }

    /**
     * This event is raised when the property value changes.
     */
    public PropertyChangedEvent getOnPropertyChangedEvent()
    {
    	return this.onPropertyChangedEvent;
	}
    private PropertyChangedEvent onPropertyChangedEvent = null;

    /**
     * This event is raised when evaluating the property value fails.
     */
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
    {
    	return this.onPropertyValidationErrorEvent;
	}
    private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

    /**
     * Update the property value on target halt based on the UserEnteredText property value.
     */
    public void updateOnTargetHalt()
    {
    	// Re-evaluation is needed on each halt because the expression may depend on target state
    	// that changed while running.
    	evaluateUserEnteredText();
    }

    /**
     * Set the user entered property text, which may be an address or expression, and evaluate the expression as
     * though target halt occurred.
     *
     * @param strVirtualStartAdrs
     */
    public void setUserEnteredText(String strVirtualStartAdrs)
    {
        this.userEnteredText = strVirtualStartAdrs;
        // Nothing is set here directly; the value changes only when the evaluation callback
        // completes.
        evaluateUserEnteredText();
    }
    
    /**
     * Empty text and a missing memory server both do nothing, leaving the previous value and
     * raising no error. The request passes this object as the client and the handler, so
     * completion arrives in onCExpressionEvaluationCompleteHandler.
     */
    private void evaluateUserEnteredText()
    {
		// The request id and error info are out parameters that this method does not read
		// afterwards.
		long[] requestId = new long[1];
        String[] strErrorInfo = new String[] { "" };
        if (this.userEnteredText.length() > 0)
        {
            try
            {
                if (this.dspTaskItem.getMemoryServer() != null)
                {
                    this.dspTaskItem.getMemoryServer().requestCExpressionEvaluation(
                        this, this.userEnteredText, this.memRequestParams, this, this, requestId, strErrorInfo);
                }
            }
            catch (Exception ex)
            {
                String errorMsg = ex.getMessage();
                if (this.onPropertyValidationErrorEvent != null)
                {
                    this.onPropertyValidationErrorEvent.raise(errorMsg);
                }
            }
        }
    }

    /**
     * Memory Server notifies callee of request completion. Not used by this property.
     *
     * @param memoryRequestDescriptor < Contains all request status and returned data.
     * @param requestStartAdrs
     * @param requestLengthInMAUs
     */
    public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor, 
    		long requestStartAdrs, long requestLengthInMAUs)
    {
    }

    /**
     * Memory Server notifies callee of CExpression completion. On success the evaluated value becomes the
     * property value; otherwise the validation error event is raised.
     *
     * @param req < The request descriptor that contains all request status and returned data.
     */
    public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
    {
		long tempValue = getValue();
		
		if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
        {
			// The result is passed through UInt32 so the value is treated as an unsigned 32-bit
			// address rather than a signed long.
			UInt32 uint32 = new UInt32(req.getLong());
            tempValue = uint32.getValue();
            setValueAndNotifyClients(tempValue);
		}
        else
        {
            if (this.onPropertyValidationErrorEvent != null)
            {
                this.onPropertyValidationErrorEvent.raise(req.getErrorInfoString());
            }
		}
    }

    /**
     * Is disposed flag is set to true after the Dispose() method is called.
     * @return isDisposed
     */
    public boolean isDisposed() { return this.isDisposed; }
    private volatile boolean isDisposed = false;

    /**
     * Perform tasks as part of disposing resources held by the object.
     */
    public synchronized void dispose()
    {
        if (this.isDisposed == false)
        {
            if (this.onPropertyChangedEvent != null && this.onPropertyChangedEvent.isDisposed() == false)
            {
                this.onPropertyChangedEvent.dispose();
            }
            this.onPropertyChangedEvent = null;
            if (this.onPropertyValidationErrorEvent != null && this.onPropertyValidationErrorEvent.isDisposed() == false)
            {
                this.onPropertyValidationErrorEvent.dispose();
            }
            this.onPropertyValidationErrorEvent = null;
            this.isDisposed = true;
        }
    }
}
