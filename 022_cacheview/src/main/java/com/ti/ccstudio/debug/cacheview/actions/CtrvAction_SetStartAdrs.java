package com.ti.ccstudio.debug.cacheview.actions;

import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_StartAdrs;
import com.ti.ccstudio.debug.cacheview.properties.IUserConfigurableProperty;
import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;

import java.util.EventObject;

import org.eclipse.jface.action.Action;

/*
 * Start address bar used by the view to set the window start address to display in the table.
 */
/**
 * Class used by the view to set the address of the table's top row.
 * The address entered in the address bar is verified before being set and either an error shown or
 * the table is updated to start at the given address.
 */
public class CtrvAction_SetStartAdrs extends Action implements ICtrvAction
{
    public CtrvAction_SetStartAdrs(String text, CtrvView owner)
    {
        super(text);
        this.owner = owner;
    }

    @Override
    /**
     * Defined in Action class
     */
    public void run()
    {
        String userInput = owner.getAddressBar().getText();

        if (this.property != null)
            this.property.setUserEnteredText(userInput);
        else
        {
            final String errorMsg = "Not connected to a supported target";

            owner.setStatusMessage_async(errorMsg, EnumStatusIcon.WARNING);
        }
    }

    private CtrvView owner = null;

    public IUserConfigurableProperty getProperty()
    {
        return this.property;
    }

    /**
     * Listeners are moved from the old property to the new one so that only one property ever
     * notifies this action.
     */
    public void setProperty(IUserConfigurableProperty value)
    {
        if (this.property != null)
        {
            if (this.property.getOnPropertyChangedEvent() != null)
                this.property.getOnPropertyChangedEvent().removeListener(this);

            if (this.property.getOnPropertyValidationErrorEvent() != null)
                this.property.getOnPropertyValidationErrorEvent().removeListener(this);
        }

        // The cast means only a CtrvProperty_StartAdrs, or null, can be passed here.
        this.property = (CtrvProperty_StartAdrs)value;

        if (value != null)
        {
            if (this.property.getOnPropertyChangedEvent() != null)
                this.property.getOnPropertyChangedEvent().addListener(this);

            if (this.property.getOnPropertyValidationErrorEvent() != null)
                this.property.getOnPropertyValidationErrorEvent().addListener(this);
        }
    }

    private CtrvProperty_StartAdrs property = null;

    /**
     * @see IDisposable#dispose()
     */
    public synchronized void dispose()
    {
        if (!isDisposed)
        {
            isDisposed = true;
        }
    }

    /**
     * @see IDisposable#isDisposed()
     */
    public boolean isDisposed()
    {
        return this.isDisposed;
    }

    private volatile boolean isDisposed = false;

    /**
     * Called after a valid address was accepted; the status shows it as 0x-prefixed hex, then the
     * table is moved to start there.
     */
    public void handlePropertyChangedEvent(EventObject sender)
    {
        CtrvProperty_StartAdrs startAdrsProperty = this.property;
        String strStartAdrs = CtrvUtils.get0x8HexString(startAdrsProperty.getValue());

        this.owner.setStatusMessage_async(strStartAdrs, EnumStatusIcon.NONE);
        this.owner.setStartAdrs(startAdrsProperty.getValue(), true);
    }

    /**
     * Validation failures reach the user only through the status message, flagged as an error.
     */
    public void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg)
    {
        this.owner.setStatusMessage_async(errorMsg, EnumStatusIcon.ERROR);
    }

}
