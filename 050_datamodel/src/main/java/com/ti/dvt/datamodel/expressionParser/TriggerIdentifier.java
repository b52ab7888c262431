/*
 * Leaf node for a `tap.trigger` reference that evaluates to a boolean. The constructor turns
 * underscores into spaces in both names and builds one identifier token spanning the whole
 * reference. `getReturnType` looks up the tap and then the trigger through the model and reports a
 * missing one as a `ParseException`; it must succeed before `evaluate`, which reads the found
 * trigger's state into one reused flag.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.ITrigger;
import com.ti.dvt.datamodel.core.Tap;

class TriggerIdentifier extends Value
{
    public TriggerIdentifier(Token tapName, Token triggerName) 
    { 
    	// Underscores stand for spaces, so `My_Tap` is looked up as "My Tap".
    	this.tapName = tapName.toString().replace('_', ' ');
    	this.triggerName = triggerName.toString().replace('_', ' ');
        // The merged token keeps the underscored text and spans from the tap's start to the
        // trigger's end, so errors can mark the whole reference.
        token = new Token(Token.Identifier, 
        				  tapName.getStartPos(), triggerName.getEndPos(), 
        				  tapName.toString() + '.' + triggerName.toString());
        result = new BooleanFlag();
    }
    
    public IDataField getReturnType(IChannelDescriptor fmt, DataModel script) throws ParseException
    {
    	Tap tap = script.findTap(tapName);
    	if (tap == null)
    		throw new ParseException("Tap \"" + tapName + "\" does not exist in the solution." +
    								 "\nNote: Use '_' to represent spaces in Tap names.",
     						        token.getStartPos(), token.getEndPos());
    	trigger = tap.findTrigger(triggerName);
    	if (trigger == null)
    		throw new ParseException("Trigger \"" + triggerName + "\" does not exist in tap \"" + tapName + "\"." +
			  						 "\nNote: Use '_' to represent spaces in Trigger names.",
	        						 token.getStartPos() + tapName.length() + 1, token.getEndPos());
        return result;
    }
    
    public IDataField evaluate(IDataField[] fields)
    {
    	// The fields array is ignored; the value comes only from the trigger found during
    	// `getReturnType`.
    	result.setFlag(trigger.isTriggered());
        return result;
    }
    
    public String toString()
    { 
    	return tapName + "." + triggerName; 
    }

    private String tapName, triggerName;
    private ITrigger trigger;
    /**
     * Same flag object returned on every evaluation.
     */
    private BooleanFlag result;
}
