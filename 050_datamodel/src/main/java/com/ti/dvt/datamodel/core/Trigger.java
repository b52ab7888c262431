package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

public class Trigger implements ITrigger
{

    // possible states:
    private final static int disabled = 0;
    private final static int enabled  = 1;
    private final static int triggered = 2;
    
    private String name = "";
    private int state = enabled;
    private IAction action = null;
    private DataModel model = null;
    
    private ExpressionParser triggerParser = null;
    private IChannelDescriptor fmt = null;

    public boolean isTriggered() {
        if ( state == triggered ) return true;
        return false;
    }
    
    public boolean isEnabled() {
		if (state != Trigger.disabled) return true;
		else return false;
    }
    
    public String getCondition() {
        if (triggerParser==null)
            return null;
        else
            return triggerParser.getExpression();
    }

    public void setCondition(String booleanExpression) throws ParseException 
    {
        // Stays null on clearing or first set, so the change event reports no previous condition.
        String oldTriggerCondition = null;
        if ( booleanExpression == null || booleanExpression.length() == 0 )
        {
        	// XXX: An exception could be thrown if it exists but is not valid,
        	// but this would require that all GUI usages of this function be updated to handle
        	// the exception properly. For now just fix up memory as if the previous bad expression
        	// had completely cleared:
        	triggerParser = null;
        }
        else
        {
            if ( triggerParser == null )
                triggerParser = new ExpressionParser();
            oldTriggerCondition = triggerParser.getExpression();
            
            // We want to throw this exception here:
	        triggerParser.setExpression(booleanExpression);  
        }

        // Whereas the following code should not, because it is dependent on the state of
        // some inputOperator which may have changed.
        if (model!=null) {
        	// Validation needs a model and format; before configure runs, the condition is stored
        	// without being checked.
        	configureTrigger();
        	model.fireTriggerChangeEvent(this,"condition",oldTriggerCondition,booleanExpression);
        }
    }

    private void configureTrigger() throws ParseException
    {
    	try
    	{
	    	if (triggerParser!=null)
	        {
	            IDataField result = triggerParser.parseExpression(fmt, model);
	            // A condition must evaluate to a boolean, because evaluateTrigger casts the result
	            // to BooleanFlag.
	            if (!(result instanceof BooleanFlag))
	                throw new ParseException("This trigger expression does not evaluate to a boolean",0,triggerParser.getExpression().length());
	        }
    	}
    	catch (ParseException e)
    	{
    		// Something went wrong during parsing. disable the trigger in this case
    		this.disable();
    		// The trigger is disabled first, then the error is rethrown to the caller.
    		throw e;
    	}
    }
    
    public void configure(DataModel model, IChannelDescriptor fmt) throws ParseException {
        // Called on start of a data run.
        this.model = model;
        this.fmt = fmt;
        configureTrigger();
    }
    
    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        this.name = newName;
        if (model!=null) {
			model.fireTriggerChangeEvent(this, "name", oldName, newName);
		}
    }

    public void enable() {
        if ( state == disabled )
        {
            state = enabled;
            if (model!=null)
                model.fireTriggerChangeEvent(this, "enabled", new Boolean(false), new Boolean(true));
        }
        else if ( state == triggered )
        {
            state = enabled;
            if (model!=null)
                model.fireTriggerChangeEvent(this, "triggered", new Boolean(true), new Boolean(false));
        }
    }

    public void disable() {
        // Leaving the triggered state goes through enabled first, so listeners see both the
        // triggered and the enabled change events.
        if ( state == triggered )
        {
            state = enabled;
            if (model!=null)
                model.fireTriggerChangeEvent(this, "triggered", new Boolean(true), new Boolean(false));
        }
        if ( state == enabled )
        {
            state = disabled;
            if (model!=null)
                model.fireTriggerChangeEvent(this, "enabled", new Boolean(true), new Boolean(false));
        }
    }

    public IAction getAction() {
        return action;
    }

    public void setAction(IAction newAction) {
        IAction oldAction = action;
        this.action = newAction;
        if (model!=null) {
			model.fireTriggerChangeEvent(this, "action", oldAction, newAction);
		}
    }

    public void evaluateTrigger(IDataField[] data) {
        // Only an enabled trigger fires. Once triggered it stays quiet until enable or disable
        // resets it.
        if ( state == enabled )
        {
            if ( triggerParser != null )
            {
                BooleanFlag tmp = (BooleanFlag)triggerParser.evaluate(data);
                if (tmp.getFlag())
                {
                    state = Trigger.triggered;
                    // The action runs before listeners are notified of the new triggered state.
                    if (action!=null)
                        action.onTriggerEvent(this);
                    if (model!=null)
                        model.fireTriggerChangeEvent(this, "triggered", new Boolean(false), new Boolean(true));
                }
            }
        }
    }
    
    public IChannelDescriptor getFormat() {
        return fmt;
    }
}
