/*
 * Holds a cache address to find, stored as a long that starts at 0. The address is set either
 * directly or from a C expression the user typed, which the task item's memory server evaluates.
 * evaluateUserEnteredText sends userEnteredText with the hex-formatted DSP_LONG request parameters
 * built in the constructor, naming this object as client. onCExpressionEvaluationCompleteHandler
 * then checks a completed result against the optional CtrvProperty_MaxAdrsToDisplay and either
 * stores it with a change event or raises a validation error. setUserEnteredText must come before
 * evaluation, since empty text sends nothing.
 */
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

public class CtrvProperty_FindAdrs implements IUserConfigurableProperty,
        IMemoryRequestClient
{
    /**
     * The request parameters are built once here and reused for every evaluation; clientCfgOptions
     * is kept only inside them.
     */
    public CtrvProperty_FindAdrs(
            CtrvDspTaskItem hostDspTaskItem,
            ClientConfigOptions clientCfgOptions)
    {
        dspTaskItem = hostDspTaskItem;
        memRequestParams =
            new MemoryRequestParameters(
                    (short) 0,
                    EnumDspValueType.DSP_LONG,
                    (short) 0,
                    EnumStringFormatStyle.C_STYLE_HEX,
                    0,
                    clientCfgOptions,
                    null);
        
        
        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = 
                new PropertyValidationErrorEvent(this);
    }

    /**
     * Supplies the memory server used for evaluation and the device info read by
     * getMinAdrsInDevice.
     */
    private CtrvDspTaskItem dspTaskItem = null;
    private IMemoryRequestParameters memRequestParams = null;
    //******** Specialized Methods of this Object *****
    
    /**
    * The Current Value
    */
    public long getValue()
    {
        return findAdrs;
    }
    
    /**
     * Set the Value to newVal and notify all listeners of a change
     * 
     * @param newVal
     */
    public void setValue(long newVal)
    {
        // The value is passed through UInt32 and whatever its getValue returns is stored. This is
        // the same conversion that evaluation results get in the completion handler.
        UInt32 adrsAsUnsignedLong = new UInt32(newVal);
        setValueAndNotifyClients(adrsAsUnsignedLong.getValue());
    }

    private long findAdrs = 0;
    private long defaultValue = 0;

    //********* Implement IUserConfigurableProperty

    @Override
    public boolean isDefaultValue()
    {
        // True only while the address is 0, its starting value.
        if(defaultValue == findAdrs)
        {
            return true;
        }
        return false;
    }

    /**
     * When this is set, evaluation results above its value are rejected in the completion handler,
     * and null turns that check off. Direct setValue calls are never checked against it.
     */
    public void setMaxAdrsObj(CtrvProperty_MaxAdrsToDisplay value)
    {
        maxAdrsObj = value;
    }
    
    public CtrvProperty_MaxAdrsToDisplay getMaxAdrsObj()
    {
        return maxAdrsObj;
    }
    
    private CtrvProperty_MaxAdrsToDisplay maxAdrsObj = null;
    
    public String getUserEnteredText()
    {
        return userEnteredText;
    }
    
    public void setUserEnteredText(String value)
    {
        userEnteredText = value;
    }
    
    /**
     * Only evaluateUserEnteredText reads this text. Setting it raises no event and does not change
     * the address.
     */
    private String userEnteredText = "";
    
    @Override
    public boolean isEventNotificationDisabled()
    {
        return isEventNotificationDisabled;
    }

    @Override
    public void setIsEventNotificationDisabled(boolean isDisabled)
    {
        isEventNotificationDisabled = isDisabled;
    }

    private boolean isEventNotificationDisabled = false;

    @Override
    public PropertyChangedEvent getOnPropertyChangedEvent()
    {
        return onPropertyChangedEvent;
    }

    private PropertyChangedEvent onPropertyChangedEvent = null;

    @Override
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
    {
        return onPropertyValidationErrorEvent;
    }

    private PropertyValidationErrorEvent onPropertyValidationErrorEvent =
            null;

    @Override
    public String getName() {
        return name;
    }


    /**
     * These strings are static, so every instance shares them.
     */
    private static String name = "Find Address";

    @Override
    public String getTooltip()
    {
        return tooltip;
    }

    private static String tooltip =
        "Address in cache to search for and display.";


    @Override
    public String getDescription() {
        return description;
    }

    private static String description =
        "Address in cache to search for and display.";

        
    @Override
    public String getXmlName() {
        return xmlName;
    }

    private static String xmlName = "FindAdrs";


    @Override
    public String getXmlValue() {
        // Uses the same CtrvUtils hex helper as the validation message in the completion handler.
        return CtrvUtils.get0x8HexString(getValue());
    }

    @Override
    public void setXmlValue(String value) {
        // The one-element array, seeded with the current address, receives the parsed number. When
        // getLongFromString returns false, the address stays unchanged and no event is raised.
        long longValue[] =
            new long[] {getValue()};
        boolean result =
            CtrvUtils.getLongFromString(value, longValue);
        
        if(result)
        {
            setValue(longValue[0]);
        }
    }

    public long getMinAdrsInDevice(CtrvDspTaskItem dspTaskItem)
    {
        // A null argument gives 0.
        long result = 0;
        
        if (dspTaskItem != null)
        {
            // The search starts at 0xFFFFFFFF so that the first smaller page minimum replaces it,
            // and with no memory pages this start value is returned. For example, page minimums of
            // 0x1000 and 0x0800 give 0x0800.
            result = 0xFFFFFFFFL;
            long minPageAdrs = 0;
            // The argument is only tested for null; the pages are read through the task item given
            // to the constructor.
            TargetDeviceInfo targetInfo = this.dspTaskItem.getMemoryServer().
                  targetHdlr.info;
    
            for (short pageNum = 0; pageNum < targetInfo.getNumMemoryPages();
                 pageNum++)
            {
                minPageAdrs = targetInfo.getMinAdrsInMemoryPage(
                        pageNum);
                
                if (minPageAdrs < result)
                {
                    result = minPageAdrs;
                }
            }
        }
        
        return result;
    }

    private void setValueAndNotifyClients(long newVal)
    {
        findAdrs = newVal;
    
        if ((!isEventNotificationDisabled) &&
             (onPropertyChangedEvent != null))
        {
            onPropertyChangedEvent.raise();
        }
    }

    public void evaluateUserEnteredText()
    {
        long requestId[] = new long[1];
        String strErrorInfo[] = new String[] {""};

        // Empty text sends no request. This method never changes the address itself; only the
        // completion handler below stores a result.
        if ((userEnteredText.length() > 0) &&
            (dspTaskItem.getMemoryServer() != null))
        {
            this.dspTaskItem.getMemoryServer().
                requestCExpressionEvaluation(
                       this,
                       userEnteredText,
                       memRequestParams,
                       this,
                       this,
                       requestId,
                       strErrorInfo);
        }
    }

    /**
     * Listeners see a change only if the new evaluation completes and passes the maximum check.
     */
    public void updateOnTargetHalt()
    {
        //Equivalent to Re-Evaluating the Text
        evaluateUserEnteredText();
    }
    
    @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        // Only the address is copied. The source's userEnteredText and maxAdrsObj are not, and the
        // value passes through UInt32 again in setValue.
        if (sourceProperty instanceof CtrvProperty_FindAdrs)
        {
            boolean origNotificationState = isEventNotificationDisabled;
            isEventNotificationDisabled = true;
            
            this.setValue(((CtrvProperty_FindAdrs)sourceProperty).
                    getValue());
            isEventNotificationDisabled = origNotificationState;            
        }
    }
    
    /**
     * Receives the outcome of an evaluation started by evaluateUserEnteredText, which named this
     * object as client.
     */
    public void onCExpressionEvaluationCompleteHandler(
                   CExprRequestDescriptor req)
    {
       // Any status other than REQUEST_COMPLETE is reported through the validation event with the
       // request's error text, and the address keeps its old value.
       if (req.getRequestStatus() == EnumMemoryRequestStates.REQUEST_COMPLETE)
       {
           UInt32 tmp = new UInt32(req.getLong());
           long newlySetValue =
               tmp.getValue();
           boolean ok = true;
           
           // The test is strictly greater. With a maximum of 0x8000, a result of 0x9000 raises the
           // error and keeps the old address, while 0x8000 itself is accepted.
           if((maxAdrsObj != null) &&
              (newlySetValue > maxAdrsObj.getValue()))
           {
               if(onPropertyValidationErrorEvent != null)
               {
                   String errorMsg = "Maximum Address (" +
                           CtrvUtils.get0x8HexString(
                                   this.getMaxAdrsObj().getValue()) +
                           ") < Minimum Address (" +
                           CtrvUtils.get0x8HexString(
                                   newlySetValue) +
                           ")";
                   onPropertyValidationErrorEvent.raise(errorMsg);
                   ok = false;
               }
           }
           
           if(ok)
           {
               // The result was already converted by UInt32 above, so it goes straight to storage
               // and notification instead of through setValue.
               setValueAndNotifyClients(newlySetValue);
           }
       }
       else
       {
           if(onPropertyValidationErrorEvent != null)
           {
               onPropertyValidationErrorEvent.raise(req.getErrorInfoString());
           }
       }
    }

    /**
     * Handle Receipt of New Memory Info from the Hardware
     */
    public void onMemoryRequestCompleteHandler(
            MemoryRequestDescriptor memoryRequestDescriptor,
            long requestStartAdrs,
            long requestLengthInMAUs)
    {
    }

    private volatile boolean isDisposed = false;

    public boolean isDisposed()
    {
        return isDisposed;
    }

    public synchronized void dispose()
    {
        // Repeat calls do nothing. Each event is disposed only if not already disposed, then
        // nulled so setValueAndNotifyClients stops raising. The method is synchronized, so
        // concurrent calls run one at a time.
        if (isDisposed == false)
        {
            if ((onPropertyChangedEvent != null) && 
                (onPropertyChangedEvent.isDisposed() == false))
            {
                onPropertyChangedEvent.dispose();
            }
            onPropertyChangedEvent = null;

            if ((onPropertyValidationErrorEvent != null) && 
                    (onPropertyValidationErrorEvent.isDisposed() == false))
            {
                onPropertyValidationErrorEvent.dispose();
            }
            onPropertyValidationErrorEvent = null;

            isDisposed = true;
        }
    }

}
