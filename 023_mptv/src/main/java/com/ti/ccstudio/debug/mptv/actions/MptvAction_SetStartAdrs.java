/*
 * Moves a view's start address to the text the user types into the view's address bar, by way of a
 * start-address property. run hands the bar's text to the bound property. setProperty subscribes
 * this action to that property's events: a change event makes the view adopt the property's value
 * as its start address, and a validation-error event shows the message as an error status. Until
 * setProperty is given a property, run only posts a not-connected warning. dispose unsubscribes
 * from the property and releases it.
 */
package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.mptv.properties.IUserConfigurableProperty;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_VirtualStartAdrs;
import com.ti.ccstudio.debug.mptv.ui.internal.MptvView;

import java.util.EventObject;

import org.eclipse.jface.action.Action;

/**
 * Internal class for updating a view's start address with the address
 * entered in the view's address bar.
 * 
 */
public class MptvAction_SetStartAdrs
    extends Action
    implements IMptvAction
{

//=============================================================================
// Initialization
//

    public MptvAction_SetStartAdrs(final String text, MptvView view)
    {
        super(text);
        this.owner = view;
    }


//=============================================================================
// Private Class constants, variables, and types
//
    private MptvView owner = null;



//=============================================================================
// Public methods
//


    @Override
    public void run()
    {
        // The raw text goes through unparsed, so turning it into an address is left to the
        // property.
        String userInput = owner.getAddressBar().getText();

        // A null property means nothing is bound yet or the action was disposed.
        if(property != null)
            property.setUserEnteredText(userInput);
        else
        	owner.setStatusMessage_async("Not connected to a supported target",
            								EnumStatusIcon.WARNING);
    } // run()


//-----------------------------------------------------------------------------
    @Override
    public IUserConfigurableProperty getProperty()
    {
        return(property);
    } // getProperty()


//-----------------------------------------------------------------------------
    @Override
    public void setProperty(IUserConfigurableProperty value)
    {
        // Unsubscribe from events
        if(property != null)
        {
            // Detach from the old property first so it no longer calls back into this action once
            // replaced; each event is checked separately because either may be null.
            if(property.getOnPropertyChangedEvent() != null)
                property.getOnPropertyChangedEvent().removeListener(this);

            if(property.getOnPropertyValidationErrorEvent() != null)
                property.getOnPropertyValidationErrorEvent().removeListener(this);
        }

        // The cast means any non-null value must be an MptvProperty_VirtualStartAdrs; otherwise a
        // ClassCastException is thrown here, after the old property has already been unsubscribed.
        property = (MptvProperty_VirtualStartAdrs)value;

        // Subscribe to events from this new property
        if(value != null)
        {
            // Subscribing makes this action the route by which the property's changes and errors
            // reach the owning view.
            if(property.getOnPropertyChangedEvent() != null)
                property.getOnPropertyChangedEvent().addListener(this);

            if(property.getOnPropertyValidationErrorEvent() != null)
                property.getOnPropertyValidationErrorEvent().addListener(this);
        }
    } // setProperty(IUserConfigurableProperty)

    /**
     * The bound property, null until setProperty is called and again after dispose.
     */
    private MptvProperty_VirtualStartAdrs property = null;


//=============================================================================
// IDisposable implementation
//

//-----------------------------------------------------------------------------
    /**
     * Disposes of this object's resources.
     */
    public synchronized void dispose()
    {
        // The flag makes a second dispose do nothing, and synchronized keeps two callers from both
        // detaching.
        if(!isDisposed)
        {
            if(property != null)
            {
                if(property.getOnPropertyChangedEvent() != null)
                    property.getOnPropertyChangedEvent().removeListener(this);

                if(property.getOnPropertyValidationErrorEvent() != null)
                    property.getOnPropertyValidationErrorEvent().removeListener(this);

                // Dropping the reference makes a later run post the warning instead of writing to
                // a released property.
                property = null;
            }

            isDisposed = true;
        }
    } // dispose()


//-----------------------------------------------------------------------------
    /** @return true if the object is disposed. */
    public boolean isDisposed()
    {
        return(isDisposed);
    } // isDisposed()

    /**
     * volatile lets isDisposed see the flag written inside the synchronized dispose without taking
     * the lock.
     */
    private volatile boolean isDisposed = false;


//=============================================================================
// IPropertyChangedEventHandler implementation
//

//-----------------------------------------------------------------------------
    @Override
    public void handlePropertyChangedEvent(EventObject sender)
    {
        // This updates the owning view's start address with the
        // property's value.

        MptvProperty_VirtualStartAdrs p = property;
    	// The value comes from the bound property rather than from the sender, so the view follows
    	// whichever property setProperty last bound.
    	this.owner.setStartAdrs(p.getValue()); 
    } // handlePropertyChangedEvent(EventObject)


//=============================================================================
// IPropertyValidationErrorEventHandler implementation
//

//-----------------------------------------------------------------------------
    /**
     *
     * @param sender the object that initiated the event.
     */
    @Override
    public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg)
    {
        // The validation message is shown unchanged as an error in the view's status area.
        owner.setStatusMessage_async(errorMsg, EnumStatusIcon.ERROR);
    } // handlePropertyValidationErrorEvent(EventObject, String)
}
