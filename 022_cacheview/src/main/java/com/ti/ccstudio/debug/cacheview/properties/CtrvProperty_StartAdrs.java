package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.actions.ICtrvAction;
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

import java.util.EventObject;

/**
 * Defines the user-configurable virtual start address property.
 */
public class CtrvProperty_StartAdrs
    implements ICtrvAction, IMemoryRequestClient, IUserConfigurableProperty
{

    /**
     * Initializes a new instance of the CtrvProperty_StartAdrs class.
     * 
     * @param dspTaskItem DSP Task associated with this property container.
     * @param clientCfgOptions
     */
    public CtrvProperty_StartAdrs(CtrvDspTaskItem dspTaskItem,
            ClientConfigOptions clientCfgOptions,
            CtrvProperty_MinAdrsToDisplay minAdrsObj,
            CtrvProperty_MaxAdrsToDisplay maxAdrsObj)
    {
        // The task item must be non-null before a non-empty expression is evaluated, since
        // evaluation calls getMemoryServer() on it.
        this.dspTaskItem = dspTaskItem;
        // The min/max containers are only held for the getters; this class never reads or changes
        // them itself.
        this.minAdrsObj = minAdrsObj;
        this.maxAdrsObj = maxAdrsObj;

        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);

        // Parameters are built once and reused for every expression evaluation; the value type is
        // DSP_LONG with C-style hex formatting.
        memRequestParams = new MemoryRequestParameters((short) 0,
                EnumDspValueType.DSP_LONG,
                (short) 0,
                EnumStringFormatStyle.C_STYLE_HEX,
                0,
                clientCfgOptions,
                null);
    }
    /**
     * DSP task item associated with this property
     */
    private CtrvDspTaskItem dspTaskItem = null;

    /**
     * Memory request parameters used for requests to the MemoryServer
     */
    private IMemoryRequestParameters memRequestParams = null;

    /**
     * Gets the value to be written out to a CTRV configuration file.
     * 
     * @return The value to be written out to a CTRV configuration file.
     */
    public long getValue()
    {
        return virtualStartAdrs;
    }

    /**
     * Sets the value that was read in from a CTRV configuration file.
     * 
     * @param value The value that was read in from a CTRV configuration file.
     */
    public void setValue(long value)
    {
        setValueAndNotifyClients(value);
    }

    /**
     * Current and default virtual start address
     */
    private long virtualStartAdrs = 0;
    /**
     * The default is 0, so a start address of 0 counts as the default.
     */
    private long defaultValue = 0;

    /**
     * Returns whether or not the property value equals the default value for
     * that property.
     * 
     * @return Returns whether or not the property value equals the default
     *         value for that property.
     */
    @Override
    public boolean isDefaultValue()
    {
        if (defaultValue == virtualStartAdrs)
        {
            return true;
        }

        return false;
    }

    /**
     * Gets the c-expression value entered by the user.
     * 
     * @return Returns the c-expression value entered by the user.
     */
    public String getUserEnteredText()
    {
        return userEnteredText;
    }

    /**
     * An empty string means no expression; evaluation is skipped while it stays empty.
     */
    private String userEnteredText = "";

    /**
     * This property container manages minAdrsToDisplay
     */
    public CtrvProperty_MinAdrsToDisplay getMinAdrsObj()
    {
        return minAdrsObj;
    }
    private CtrvProperty_MinAdrsToDisplay minAdrsObj = null;

    /**
     * This property container manages maxAdrsToDisplay
     */
    public CtrvProperty_MaxAdrsToDisplay getMaxAdrsObj()
    {
        return maxAdrsObj;
    }
    private CtrvProperty_MaxAdrsToDisplay maxAdrsObj = null;

    /**
     * Returns true if event notification for the property is disabled, false
     * for normal (default) notification behavior.
     */
    @Override
    public boolean isEventNotificationDisabled()
    {
        return isEventNotificationDisabled;
    }

    /**
     * Sets whether event notification for the property is disabled, false for
     * normal (default) notification behavior.
     */
    @Override
    public void setIsEventNotificationDisabled(boolean value)
    {
        isEventNotificationDisabled = value;
    }
    /**
     * Whether notification of changed/errors events is disabled
     */
    private boolean isEventNotificationDisabled = false;

    /**
     * Gets the property name, suitable for displaying to an end-user.
     * 
     * @return The property name, suitable for displaying to an end-user.
     */
    @Override
    public String getName()
    {
        return name;
    }
    /**
     * Property display name
     */
    private String name = "Virtual Adrs";

    /**
     * Gets the property's tooltip, suitable for displaying to an end-user.
     * 
     * @return The property's tooltip, suitable for displaying to an end-user.
     */
    @Override
    public String getTooltip()
    {
        return tooltip;
    }
    /**
     * Property tooltip text
     */
    private static String tooltip = "Virtual Address";

    /**
     * Gets the property description, suitable for displaying to an end-user.
     * 
     * @return The property descriptions, suitable for displaying to an end-user.
     */
    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Virtual Start Address property description
     */
    private static String description =
            "The virtual start address specifies the first entry to display in the MMU Page Table Viewer display.";

    /**
     * Gets the property name, suitable for writing out to a CCXML file.
     * 
     * @return The property name, suitable for writing out to a CCXML file.
     */
    @Override
    public String getXmlName()
    {
        return xmlName;
    }

    /**
     * Virtual Start Address property name for XML
     */
    private static String xmlName = "VirtualStartAdrs";

    /**
     * Gets the property value suitable for writing out to a CTRV config file.
     * 
     * @return The property value suitable for writing out to a CTRV config
     *         file.
     */
    @Override
    public String getXmlValue()
    {
        // Formats through CtrvUtils.get0x8HexString, and setXmlValue parses the result back with
        // getLongFromString.
        String result = CtrvUtils.get0x8HexString(virtualStartAdrs);

        return result;
    }

    /**
     * Sets the property value read in from a CTRV config file.
     * 
     * @param value The property value read in from a CTRV config file.
     */
    @Override
    public void setXmlValue(String value)
    {
        // The array holds the current value and is written only by the parser; the value changes
        // only when parsing succeeds, so bad text leaves the property as it was.
        long[] result = {virtualStartAdrs};

        if (CtrvUtils.getLongFromString(value, result))
        {
            setValue(result[0]);
        }
    }

    /**
     * Sets the property value and notifies clients of the change.
     * 
     * @param newValue The new property value.
     */
    private void setValueAndNotifyClients(long newValue)
    {
        virtualStartAdrs = newValue;

        if (!isEventNotificationDisabled)
        {
            if (onPropertyChangedEvent != null)
            {
                onPropertyChangedEvent.raise();
            }
        }
    }

    /**
     * copies values from one property container to another.
     * 
     * @param sourceProperty
     */
    @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        if (sourceProperty instanceof CtrvProperty_StartAdrs)
        {
            boolean origNotificationState = this.isEventNotificationDisabled;
            isEventNotificationDisabled = true;

            this
                    .setValue(((CtrvProperty_StartAdrs) sourceProperty)
                            .getValue());

            isEventNotificationDisabled = origNotificationState;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.cacheview.properties.
     * IUserConfigurableProperty#getOnPropertyChangedEvent()
     */
    @Override
    public PropertyChangedEvent getOnPropertyChangedEvent()
    {
        return onPropertyChangedEvent;
    }
    /**
     * Notifies clients when a property change has occurred.
     */
    private PropertyChangedEvent onPropertyChangedEvent = null;

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.cacheview.properties.
     * IUserConfigurableProperty#getOnPropertyValidationErrorEvent()
     */
    @Override
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
    {
        return onPropertyValidationErrorEvent;
    }

    /**
     * Notifies clients when a property validation error has occurred.
     */
    private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

    /**
     * This function will evaluate all of the C-Expressions whenever the target
     * core is halted.
     */
    public void updateOnTargetHalt()
    {
        // Re-evaluates the stored expression because its result can depend on target state at the
        // halt.
        evaluateUserEnteredText();
    }

    /**
     * Saves a new c-expression entered by the user, and evaluates it to see if
     * it is valid.
     */
    public void setUserEnteredText(String strVirtualStartAdrs)
    {
        this.userEnteredText = strVirtualStartAdrs;

        // Evaluation is asynchronous, so the value is not yet updated when this returns; the
        // result arrives in onCExpressionEvaluationCompleteHandler().
        evaluateUserEnteredText();
    }

    /*
     * @see com.ti.ccstudio.debug.cacheview.actions.ICtrvAction#getProperty()
     */
    @Override
    public IUserConfigurableProperty getProperty()
    {
        // This object is both the action and its own property.
        return (IUserConfigurableProperty) this;
    }

    /*
     * @see com.ti.ccstudio.debug.cacheview.actions.ICtrvAction#setProperty(com
     * .ti.ccstudio.debug.cacheview.properties.IUserConfigurableProperty)
     */
    @Override
    public void setProperty(IUserConfigurableProperty value)
    {
        // Goes through copyValues, so a non-matching type is ignored and no change event is
        // raised.
        this.copyValues(value);
    }

    /**
     * This function will evaluate all of the C-Expressions whenever the target
     * core is halted. This is an asynchronous function, in that the return
     * value will be saved in a call-back function called
     * onCExpressionEvaluationCompleteHandler().
     */
    private void evaluateUserEnteredText()
    {
        // The request id and error info are filled by the call but not read afterwards.
        long[] requestId = new long[1];
        String[] strErrorInfo = {""};

        if (userEnteredText.length() > 0)
        {
            try
            {
                // With no memory server the request is skipped without any error event.
                if (dspTaskItem.getMemoryServer() != null)
                {
                    dspTaskItem
                            .getMemoryServer()
                            .requestCExpressionEvaluation(this,
                                    userEnteredText,
                                    memRequestParams,
                                    this,
                                    this,
                                    requestId,
                                    strErrorInfo);
                }
            }
            catch (Exception ex)
            {
                // A thrown exception is reported through the validation error event instead of
                // being thrown to the caller; the message may be null.
                String errorMsg = ex.getMessage();

                if (onPropertyValidationErrorEvent != null)
                {
                    onPropertyValidationErrorEvent.raise(errorMsg);
                }
            }
        }
    }

    /**
     * Required call-back function for handling completion of a real memory
     * request. Not used by this property.
     */
    public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor,
            long requestStartAdrs,
            long requestLengthInMAUs)
    {
        return; // empty function
    }

    /**
     * Required for handling the completion of the asynchronously fired
     * C-expression for the virtual start address.
     * 
     * @param req CExprRequestDescriptor instance
     */
    public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
    {
        // Starts from the current value, which is kept on failure.
        long tempValue = getValue();

        if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
        {
            // The result is passed through UInt32, so the stored value is the 32-bit unsigned form
            // of the result (range 0 to 0xFFFFFFFF).
            UInt32 uint32 = new UInt32(req.getLong());
            tempValue = uint32.getValue();

            // Notifies even when the evaluated address equals the current one.
            setValueAndNotifyClients(tempValue);
        }
        else
        {
            if (onPropertyValidationErrorEvent != null)
            {
                // On failure the address keeps its previous value and only the error text is
                // reported.
                onPropertyValidationErrorEvent.raise(req.getErrorInfoString());
            }
        }
    }

    // Intentionally empty.
    @Override
    public void handlePropertyChangedEvent(EventObject sender)
    {
    }
    // Intentionally empty.
    @Override
    public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg)
    {
    }

    /**
     * Returns whether or not this control container has been disposed.
     */
    public boolean isDisposed()
    {
        return isDisposed;
    }

    /**
     * Set to true once class is disposed, false otherwise.
     */
    private volatile boolean isDisposed = false;

    /**
     * Disposes resources associated with this container class.
     */
    public synchronized void dispose()
    {
        // Synchronized and flag-guarded, so repeated calls are harmless. Only the events are
        // released; the task item and min/max containers are left alone.
        if (isDisposed == false)
        {
            if (onPropertyChangedEvent != null)
            {
                if (onPropertyChangedEvent.isDisposed() == false)
                {
                    onPropertyChangedEvent.dispose();
                }
            }
            onPropertyChangedEvent = null;

            if (onPropertyValidationErrorEvent != null)
            {
                if (onPropertyValidationErrorEvent.isDisposed() == false)
                {
                    onPropertyValidationErrorEvent.dispose();
                }
            }
            onPropertyValidationErrorEvent = null;


            isDisposed = true;
        }
    }
}
