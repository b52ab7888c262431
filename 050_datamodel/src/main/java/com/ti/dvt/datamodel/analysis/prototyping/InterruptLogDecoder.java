package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.ULong;

import java.util.Stack;

/**
 * Translates exception entry, exit and return records into state events
 * (Enter, Exit, Resume, Preempted) for interrupts and the main thread.
 */
public class InterruptLogDecoder extends Translator{

	//Output 
	private IDataField[] oprecord;
	
	//input format descriptor
	private IChannelDescriptor inputfmt;
 
    //Fields for interrupt
    private int time_ipfield_index;
    private int interrupt_ipfield_index;
    private int class_ipfield_index;
    
    //output format fields
    private int time_opfield_index;
    private int data_opfield_index;
    private int event_opfield_index;
    private int presentation_opfield_index;
    
	private String time_field_name = "Time";
    private String interrupt_field_name = "Data Message";
    private String class_field_name = "Class";
    
    private String event_field_name = "Event";
    private String presentation_field_name = "Presentation";
    
    private static final String CLASS_ENTRY_IPFIELD = "Entry to Exception";
    private static final String CLASS_EXIT_IPFIELD = "Exit from Exception";
    private static final String CLASS_RETURN_IPFIELD = "Return to Exception";
    
    private static final String EVENT_ENTER_OPFIELD = "Enter";
    private static final String EVENT_EXIT_OPFIELD = "Exit";
    private static final String EVENT_RESUME_OPFIELD = "Resume";
    private static final String EVENT_PREEMPTED_OPFIELD = "Preempted";
    
    // Create stack to hold all entry and exit and return events
    private Stack<String> interrupt_stack = new Stack<String>();
    
    private static final String STRING_MAIN_THREAD = "Main thread";

	@Override
	public void reset() {
		// The main thread always stays at the bottom of the stack, so peek never finds it empty.
		interrupt_stack.clear();
        //add Main thread in the interrupt stack
		interrupt_stack.push(STRING_MAIN_THREAD);
	}
 
	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		inputfmt = fmt;

		// A null format leaves the output format, the record and the stack unconfigured.
		if(fmt == null)
			return;
		
		// If one field is missing, the lookups after it are skipped and their indices keep their
		// previous values.
		try {
			// for input format
			time_ipfield_index = inputfmt.findField(time_field_name);
			interrupt_ipfield_index = inputfmt.findField(interrupt_field_name);
			class_ipfield_index = inputfmt.findField(class_field_name);
		}catch(NoSuchFieldException e) {
			
			e.printStackTrace();
		}
		
		// configure output format
		ChannelDescriptor outfmt = new ChannelDescriptor("out");
		outfmt.addField(time_field_name, ULong.class);
		outfmt.addField(interrupt_field_name, Label.class);
		outfmt.addField(event_field_name, Label.class);
		outfmt.addField(presentation_field_name, Label.class);
		
		
		// These indices must follow the addField order above.
		time_opfield_index = 0;
		data_opfield_index = 1;
		event_opfield_index = 2;
		presentation_opfield_index = 3;
		 
		
		output.setFormat(outfmt);
		try {
			 oprecord = output.getFormat().createRecord();
		
		} catch (IllegalAccessException e) {
		  
			e.printStackTrace();
		} catch (InstantiationException e) {
			
			e.printStackTrace();
		}
		// The output connection is set up only after its format and record exist.
		output.configureConnection();
		
		//Add the name for presentation
		((Label)oprecord[presentation_opfield_index]).setText("State");
		
		
		// Every configure starts from a stack holding only the main thread.
		reset();
	
	}

	/*
	 * TODO - Handle duplicate entry to exception events that might exist due to filter
	 */
	@Override
	public void processInput(IDataField[] data) {
		
		// The time value is copied into the single reused output record before the class is
		// checked.
		long time_field = ((Numeric)data[time_ipfield_index]).longValue();
		String class_field = data[class_ipfield_index].toString();
		String interrupt_field = data[interrupt_ipfield_index].toString();
		
		//Copy input data to output
		((ULong)oprecord[time_opfield_index]).setLong(time_field);
		
		//check class type to decide if exit or enter
		if(class_field.equals(CLASS_ENTRY_IPFIELD)){
			
			// The top of stack is left: the main thread exits, an interrupt is preempted
			((Label)(oprecord[data_opfield_index])).setText(interrupt_stack.peek());
			// If the context being left is the main thread it reports Exit; a nested interrupt
			// reports Preempted.
			if(interrupt_stack.peek().equals(STRING_MAIN_THREAD))
			{
				((Label)(oprecord[event_opfield_index])).setText(EVENT_EXIT_OPFIELD);
			}
			else
			{
			((Label)(oprecord[event_opfield_index])).setText(EVENT_PREEMPTED_OPFIELD);
			}
			// Sent before the push, so the record names the context being left, not the new
			// interrupt.
			output.sendInput(oprecord);
			
			/*---------------------------------------------------------------------*/
			((Label)(oprecord[event_opfield_index])).setText(EVENT_ENTER_OPFIELD);
			((Label)(oprecord[data_opfield_index])).setText(interrupt_field);
			output.sendInput(oprecord);
			// The entered interrupt becomes the new top. Entries for the same name are pushed
			// again, not merged.
			interrupt_stack.push(interrupt_field);
			// This is an entry; push top one to stack 
		}
		else
		{
			if(class_field.equals(CLASS_EXIT_IPFIELD)){
				// record returns stop time or "Exit" for last interrupt
                //check that Main thread entries are not popped from stack
				if(interrupt_stack.peek().equals(STRING_MAIN_THREAD))
				{
					return;
				}
				interrupt_stack.pop();
				((Label)(oprecord[event_opfield_index])).setText(EVENT_EXIT_OPFIELD);
			} else if(class_field.equals(CLASS_RETURN_IPFIELD)){
				// record a "Resume" for the interrupt returned to
				((Label)(oprecord[event_opfield_index])).setText(EVENT_RESUME_OPFIELD);
			} else {
				// Any class other than entry, exit or return produces no output.
				return;
			}
			((Label)(oprecord[data_opfield_index])).setText(interrupt_field);
			//send event to output
			output.sendInput(oprecord);
			
			/*---------------------------------------------------------------------*/
			// After an exit back to the main thread, report the main thread as entered again
			if(class_field.equals(CLASS_EXIT_IPFIELD) && interrupt_stack.peek().equals(STRING_MAIN_THREAD)){
				((Label)(oprecord[data_opfield_index])).setText(STRING_MAIN_THREAD);
				((Label)(oprecord[event_opfield_index])).setText(EVENT_ENTER_OPFIELD);
				// A second record is sent for each exit, reusing the same output record with new
				// field values.
				output.sendInput(oprecord);
			}
			
		}
	}
	
	/*
	 * TODO - Do we need to flush the interrupt_stack?
	 */
	@Override
	public void processDiscontinuity(String msg) {
		// The stack is kept as it is across a discontinuity; only reset() clears it.
		output.sendDiscontinuity(msg);
	}
	
	
	
}
