/*
 * Adds one output field whose value comes from evaluating an expression over each input record.
 * readFromXML loads the name, target type, expression, display format and optional flag. configure
 * then parses the expression against the input channel, appends the output field and sets up type
 * conversion. processInput evaluates each record and writes the result into the slot that
 * configure recorded. A parse failure on an optional field makes the operator write nothing
 * instead of failing, and reset reparses the expression against the stored formats.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

import org.w3c.dom.Element;

public class ExpressionOperator implements IFieldOperator
{

	public ExpressionOperator()
	{
		this.typeconverter = new DataTypeConversion();
	}
	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getExpression()
	{
		return this.evaluator.getExpression();
	}

	public void setExpression(String expression)
	{
		this.evaluator.setExpression(expression);
	}
	public Class getFieldType(Class expressionReturnType) throws DataModel.ConfigurationException {
	    return expressionReturnType;
    }
	public void configure(IChannelDescriptor inputFmt, DataModel dm, IChannelDescriptor outputFmt)
	throws DataModel.ConfigurationException
	{
		m_inputFmt = inputFmt;
		m_dm = dm;
		skipOptionalField = false;
		IDataField result;
		try {
	        // The parsed result is an IDataField whose runtime class becomes the declared type of
	        // the output field.
	        result = this.evaluator.parseExpression(inputFmt, dm);
        } catch (ParseException e) {
        	// An optional field whose expression does not parse is skipped: the method returns
        	// before addField, so no column is created and processInput leaves outputData
        	// untouched.
        	if(optional){
        		skipOptionalField = true;
        		return;
        	}else{
        		DataModel.ConfigurationException c = new DataModel.ConfigurationException(e.getMessage());
        		c.setDataProcessor(dp);
        		throw c;
        	}
        }

		// The index is read before addField appends the field, so it names the new column; with
		// three existing fields, this operator writes slot 3.
		this.iOutputField = outputFmt.fieldCount();
		outputFmt.addField(getName(), getFieldType(result.getClass()), getDisplayFormat());
		
		// The converter's input type is taken from the field just registered, so this step must
		// follow addField.
		if (this.type != null && ! this.type.equals("")) {
			typeconverter.setInputField(outputFmt.fieldType(iOutputField));
			typeconverter.setType(type);
		}
	}

	public IDataField getFieldData(IDataField expressionResult, IDataField[] inputData)
	{
		if(type != null && ! type.equals("")) {
			return typeconverter.convert(expressionResult);		
		} else {
			return expressionResult;
		}
	}
	
	public boolean processInput(IDataField[] inputData, IDataField[] outputData) {
		if(!skipOptionalField){
			// Each call evaluates the expression on the current record and converts the result
			// only when a target type is set.
			outputData[ iOutputField ] = getFieldData(this.evaluator.evaluate(inputData), inputData );
		}
		return true;
	}

	public void readFromXML(Element root)
	{
		if (root == null) {
			return;
		}
		setName(root.getAttribute("name"));
		setType(root.getAttribute("type"));
		if (type != null && !type.equals("")){
			this.typeconverter.setType(type);
		}
		setExpression(root.getAttribute("input"));
		String display = root.getAttribute("display");
		// A display value that is neither Hex nor Decimal (ignoring case) leaves the display
		// format unchanged.
		if (display.length() != 0) {
			if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Hex.name())) {
				setDisplayFormat(IChannelDescriptor.DisplayFormat.Hex);
			} else if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Decimal.name())) {
				setDisplayFormat(IChannelDescriptor.DisplayFormat.Decimal);
			}
		}
		
		String sOptional = root.getAttribute("optional");
		// Only the exact string "true" marks the field optional; "TRUE" or a missing attribute
		// gives false.
		if(sOptional != null && sOptional.equals("true")){
			this.optional = true;
		}else{
			this.optional = false;
		}
		
	}

	public IChannelDescriptor.DisplayFormat getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(IChannelDescriptor.DisplayFormat displayFormat) {
		this.displayFormat = displayFormat;
	}

	/**
	 * Resets the operator to the state after configure() but before any data gets processed.
	 */
	public void reset() {
		// Reset does nothing until configure has stored an input format.
		if (m_inputFmt != null){
			evaluator.setExpression(evaluator.getExpression()); //reset expression
			try {
				evaluator.parseExpression(m_inputFmt, m_dm);
			} catch (ParseException e) { 
				//parse errors are ignored here
			}
		}
	}
		
	protected int iOutputField = 0;
	private String type = "";
	private String name;
	protected boolean optional;
	private boolean skipOptionalField; //determines if this is an optional field that was not present in input message
	private IChannelDescriptor.DisplayFormat displayFormat;
	
	protected ExpressionParser evaluator = new ExpressionParser(); 
	protected DataModel m_dm;
	private DataTypeConversion typeconverter;
	private IChannelDescriptor m_inputFmt;
	private IDataProcessor dp;
	
	public void setDp(IDataProcessor dp) {
		this.dp = dp;
	}
	public IDataProcessor getDp() {
		return dp;
	}

}
