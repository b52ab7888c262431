/*
 * Turns each incoming record into a new output record by running a list of field operators read
 * from an XML config file, whose root holds elements such as passthru, transpose, symbolic,
 * stringParser, recordEval, renameAll and passthruAll. setXMLconfigFile parses the file into
 * FieldOperatorRecord entries, and configure lets each operator append its fields to a fresh
 * channel descriptor, recording the slot range each one owns. processInput then has every operator
 * fill its slots of one shared output array and sends that array downstream. A re-entry flag stops
 * configure and setXMLconfigFile, which call each other, from looping. The nested
 * FieldTranslatorHelper builds such an XML file from method calls.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Inherits from PassthruTranslator so that input fields can be passed through;
// setName keeps the output format name in sync with the processor name
public class FieldTranslator extends PassthruTranslator
{
    // list of field translation operations
    private ArrayList<FieldOperatorRecord> outputFields;    // export these as generated output fields
    /**
     * Config file name as given by the caller, resolved against the model each time it is used;
     * null or empty makes configure log an error and stop.
     */
    private String xmlConfigFile;
    /**
     * Single output record built from the descriptor in configure and reused for every input:
     * operators overwrite their slots and the same array is sent downstream each time.
     */
    private IDataField[] outputData;
  
    /**
     * Pairs an operator with the half-open range [firstField, lastField) of output slots it added
     * during configure; processInput, findExpOp and RenameOperator all rely on that range.
     */
    class FieldOperatorRecord
    {
        IFieldOperator      fieldOperator;  // the field translator
        /**
         * Stays -1 until configure runs, so the range is empty and the blank filter checks nothing
         * before then.
         */
        int                 firstField;   // translate outputs to output fields here
        int                 lastField;
        boolean             filterBlanks;

        FieldOperatorRecord(IFieldOperator op, boolean skipBlanks)
        {
            fieldOperator = op;
            filterBlanks = skipBlanks;
            firstField = -1;
            lastField = -1;
        }
    }

    public FieldTranslator()
    {
        outputFields = new ArrayList<FieldOperatorRecord>();
    }


    /**
     * Runs every operator on the input, in list order, before deciding whether to send; a
     * blank-filtered range ends the call early, and nothing is sent for that input.
     */
    @Override
    public void processInput(IDataField[] data)
    {
        // The base pass-through handling runs first, before any operator writes or any filtering
        // decision.
        super.processInput(data);
        boolean passthruEnabled = true;
        for (int i = 0; i < outputFields.size(); i++)
        {
            FieldOperatorRecord op = outputFields.get(i);
            // The &= means one operator returning false stops the send, while the remaining
            // operators still run for this input.
            passthruEnabled &= op.fieldOperator.processInput(data, outputData);
            // for this field operator's output, are any of them blank?
            // then ignore this input record
            if( op.filterBlanks )
            {
                // Only the slots this operator owns are checked; with firstField 2 and lastField
                // 5, slots 2, 3 and 4 are tested.
                for( int j = op.firstField; j < op.lastField; j++ )
                {
                // Numeric fields count as blank when they hold no valid number; any other field
                // counts as blank when its text is empty.
                if( (outputData[j] instanceof Numeric))
                    {
                    if( ((Numeric)outputData[j]).isValidNumber() == false)
                        return; // do nothing - ignore rest of  fields
                    }
                    else
                    {
                        if( (outputData[j].toString().length() == 0))
                            return; // do nothing - ignore rest of  fields
                    }
                }
            }
        }
        
        if (passthruEnabled)
        {
            output.sendInput(outputData);
        }
    }

    /**
     * Discontinuities skip the operators and go straight to the output, so operator state is not
     * touched by them.
     */
    @Override
    public void processDiscontinuity(String msg)
    {
        output.sendDiscontinuity(msg);
    }

    /**
     * Re-entry guard: configure calls setXMLconfigFile, which calls configure again, and this flag
     * makes the inner call return at once.
     */
    boolean m_bConfiguring = false;
    @Override
    public void configure(DataModel model) throws DataModel.ConfigurationException
    {
        super.configure(model);
        configure(inputFmt);
    }

    /**
     * Last input format seen; setXMLconfigFile uses it to reconfigure when the config file changes
     * after the model is already set up.
     */
    IChannelDescriptor inputFmt;
    @Override
    public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException
    {
        // UNDONE: check if passthru is getting done properly here
        
        //
        // This method checks for cyclical connections in the graph

        if( m_bConfiguring)
        {
            return;
        }
        m_bConfiguring = true;

        try
        {
          super.configure(inputFmt);

            this.inputFmt = inputFmt;

            // Without a model the file name cannot be resolved, so the output format is left as it
            // is until a later call.
            if (model == null)
            {
                m_bConfiguring = false;
                return;
            }

            if (inputFmt == null)
            {
                m_bConfiguring = false;
                return;
            }


            // force rebuild of output descriptor from scratch
            if (xmlConfigFile == null || xmlConfigFile.length() == 0)
            {
                Logger.error("XML Config File is not set!", getName());
                m_bConfiguring = false;
                return;
            }
            else
            {
                String absFileName = DataModel.findAbsoluteFileName(xmlConfigFile, model, getName());
                // A missing file stops configuration with an error instead of letting the parser
                // fail later.
                if (!(new File(absFileName)).exists())
                {
                    Logger.error("XML Config File "+absFileName+" does not exist!", getName());
                    m_bConfiguring = false;
                    return;
                }

                // Re-reading the file rebuilds the operator list from scratch; its own call back
                // into configure returns at once because the guard is set.
                setXMLconfigFile(xmlConfigFile);/* re-set to trigger update */ 
                
                // now we have the new output fields - time to get the descriptor

                // Need to keep track of position in output stream so we know is the previous field
                // translator has more data coming or not
               IChannelDescriptor fmt = new ChannelDescriptor(getName());

                // push input field list downstream of string parser, and through the recordeval's
                for (int i = 0; i < outputFields.size(); i++)
                {
                    FieldOperatorRecord o = outputFields.get(i);
                    // Field counts taken before and after configure give each operator its slot
                    // range; if the first operator adds 2 fields and the second adds 3, their
                    // ranges are [0,2) and [2,5).
                    o.firstField = fmt.fieldCount();       // trap the add fields
                    o.fieldOperator.configure(inputFmt, model, fmt);
                    o.lastField = fmt.fieldCount();
                   
                    // This holds for operators created from passthru elements, which are
                    // ExpressionOperator instances; only the last field they added gets its type
                    // changed.
                    if (o.fieldOperator.getClass().isAssignableFrom(ExpressionOperator.class))
                    {
                        // use the output field type from the expression operator
                        String type = ((ExpressionOperator)o.fieldOperator).getType();
                        // Type names that match none of these leave the field type set by the
                        // operator's own configure.
                        if (type.equals("string"))
                            fmt.setFieldType(o.lastField-1, Label.class);
                        else if (type.equals("boolean"))
                            fmt.setFieldType(o.lastField-1, BooleanFlag.class);
                        else if (type.equals("float"))
                            fmt.setFieldType(o.lastField-1, FloatingPoint.class);
                        else if (type.equals("ubyte"))
                            fmt.setFieldType(o.lastField-1, UByte.class);
                        else if (type.equals("ushort"))
                            fmt.setFieldType(o.lastField-1, UShort.class);
                        else if (type.equals("uinteger"))
                            fmt.setFieldType(o.lastField-1, UInteger.class);
                        else if (type.equals("integer"))
                            fmt.setFieldType(o.lastField-1, LongInt.class);
                        else if (type.equals("ulong"))
                            fmt.setFieldType(o.lastField-1, ULong.class);
                        

                        // and preserve the metadata from the input field
                        String fieldName = fmt.fieldName(o.lastField-1);
                        try
                        {
                           // If the output field name does not occur in the input, findField
                           // throws and the metadata is simply not copied.
                           int inputFieldIndex = inputFmt.findField(fieldName);
                           fmt.setFieldMetaData(o.lastField-1, inputFmt.getMetadata(inputFieldIndex));
                        }
                        catch (NoSuchFieldException ex)
                        {
                        }
                    }
                }

                // publish the rebuilt output format
                output.setFormat(fmt);
                try
               {
                   // A record is created from the finished descriptor so that processInput has one
                   // slot per output field; on failure the error is logged, outputData keeps its
                   // previous value, and finally still clears the guard.
                   outputData = fmt.createRecord();
                }
                catch (IllegalAccessException e)
                {
                   Logger.error("IllegalAccessException while creating a new record", e, getName());
                   return;
               }
               catch (InstantiationException e)
               {
                   Logger.error("InstantiationException while creating a new record", e, getName());
                   return;
               }
            }
        }
      catch (Exception e)
      {
          m_bConfiguring = false;
          if (e instanceof DataModel.ConfigurationException)
                throw (DataModel.ConfigurationException)e;
            Logger.error("Exception", e);
        }
        finally
        {
            m_bConfiguring = false;
        }
    }

    /**
     * Each operator clears its own state, for example running totals, in list order.
     */
    @Override
    public void reset()
    {
        for (int i = 0; i < outputFields.size(); i++)
        {
            FieldOperatorRecord op = outputFields.get(i);
            op.fieldOperator.reset();
        }
    }

    /**
     * Keeps the output format's name equal to the processor name by copying the descriptor under
     * the new name and telling the model, which lets downstream processors update.
     */
    @Override
    public void setName(String newName)
    {
        super.setName(newName);
        if (model != null)
        {
            IChannelDescriptor fmt = output.getFormat();
            // Nothing to rename when no format exists yet or the name already matches, which also
            // avoids needless reconfiguration.
            if (fmt == null || fmt.name().compareTo(newName) ==0)
                return;
            fmt = new ChannelDescriptor(newName, fmt);
            output.setFormat(fmt);
            model.configureOutput(output);
        }
    }

    /**
     * Operators are appended in XML order, and that order fixes their output slot ranges in
     * configure.
     */
    private void addOutputField(IFieldOperator field, boolean filterBlanks)
    {
        outputFields.add(new FieldOperatorRecord(field, filterBlanks));
    }

    
    public String getXMLconfigFile()
    {
        return xmlConfigFile;
    }


    //
    // this is the master routine to read the XML file
    //
    public void setXMLconfigFile(String xmlConfig)
    {
        xmlConfigFile = xmlConfig;
        if (xmlConfig == null)
            return;

        // Before the model is attached only the name is stored; configure calls this method again
        // later to do the parsing.
        if (model == null)
        {
            return;
        }

        String absFileName = DataModel.findAbsoluteFileName(xmlConfigFile, model, getName());
        // A null document means the file could not be read or parsed; the current operators stay
        // in place.
        Document document = XMLParser.getDocument(absFileName);
        if (document == null)
        {
            Logger.error("XML Config file " + xmlConfig + " is invalid", getName());
            return;
        }
        // no longer output these by default
        setPassthroughAllFields(false);

        Element node = document.getDocumentElement();
        // the document type is read but not enforced
        node.getTagName().equals("translate");

        // tear down the current structure
        outputFields.clear();

        // process the translations
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Text and comment nodes between elements are skipped; element names not listed below
            // leave op null and add nothing.
            if (child instanceof Element)
            {
               IFieldOperator op = null;
               String name = ((Element)child).getTagName();
               if (name.equals("passthru"))
               {
                   op = new ExpressionOperator();
                   op.readFromXML((Element)child);
               }
               else if (name.equals("transpose"))
               {
                   op = new TransposeOperator();
                   op.readFromXML((Element)child);
               }
               else if (name.equals("symbolic"))
               {
                   op = new SymbolicOperator();
                   op.readFromXML((Element)child);
               }
               else if (name.equals("stringParser"))
               {
                   op = new StringParserOperator();
                   op.readFromXML((Element)child);
               }
               else if (name.equals("recordEval"))
               {
                   op = new RecordEvalOperator();
                   op.readFromXML((Element)child);
               }
               else if (name.equals("renameAll"))
               {
                   // pass-through operator that renames the input fields by substring replacement
                   class RenameOperator implements IFieldOperator
                   {
                       HashMap<String, String> translations = new HashMap<String, String>();

                       @Override
                       public void configure(IChannelDescriptor inputFmt, DataModel model, IChannelDescriptor outputFmt) throws DataModel.ConfigurationException
                       {
                           // With no translations it returns before adding any output field, so
                           // its slot range stays empty.
                           if (translations.size() == 0)
                           {
                               outputFmt = inputFmt;
                               return;
                           }

                           // One output field is added per input field, with the same type and
                           // display format, so the slot count equals the input field count.
                           for (int i = 0; i < inputFmt.fieldCount(); i++)
                           {
                               String inputFieldName = inputFmt.fieldName(i);
                               String outputFieldName = inputFieldName;
 
                               // replace the first matching substring only

                               for (String from : translations.keySet())
                               {
                                   int indexOf = inputFieldName.indexOf(from);
                                   if (indexOf !=-1)
                                   {
                                       outputFieldName = inputFieldName.substring(0, indexOf) + translations.get(from) + inputFieldName.substring(indexOf + from.length());
                                       break;
                                   }
                               }

                               outputFmt.addField(outputFieldName, inputFmt.fieldType(i), inputFmt.getDisplayFormat(i));
                           }
                       }

                       /**
                        * Finds its own record by identity to learn which slots it owns, then
                        * copies the input fields into them by position.
                        */
                       @Override
                       public boolean processInput(IDataField[] inputData, IDataField[] outputData)
                       {
                           // Writes into the output slots this operator added during configure.
                           int first = 0, last = 0;
                           for (FieldOperatorRecord r : outputFields)
                           {
                               if (r.fieldOperator == this)
                               {
                                   first = r.firstField;
                                   last = r.lastField;
                               }
                           }
                           // Copying stops at whichever runs out first; with first 4, last 7 and
                           // five input fields, inputs 0, 1 and 2 go to slots 4, 5 and 6.
                           for (int i = 0; i < inputData.length && first + i < last; i++)
                           {
                               // copy the field so the output does not share instances with the input
                               outputData[first + i] = (IDataField)inputData[i].clone();
                           }
                           return true;
                       }

                       @Override
                       public void setDp(IDataProcessor dp)
                       {
                       }

                       /**
                        * Each child element contributes one from/to pair; pairs with either
                        * attribute empty are skipped, and a repeated from key keeps the last to
                        * value.
                        */
                       @Override
                       public void readFromXML(Element node)
                       {
                           for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
                           {
                               if (!(child instanceof Element))
                                   continue;

                                String from = ((Element)child).getAttribute("from");
                                String to = ((Element)child).getAttribute("to");
                                if (from != null && from.length() > 0 && to != null && to.length() > 0)
                                {
                                    translations.put(from, to);
                                }
                           }
                       }

                       @Override
                       public void reset()
                       {
                       }
                   }
                   op = new RenameOperator();
                   op.readFromXML((Element)child);
               }
               else if (name.equals("passthruAll"))
               {
                   // take this entry out and time to pull the fields in
                   clearRemovePassthruAll();

                   setPassthroughAllFields(true);

                   for (Node grandChild = child.getFirstChild(); grandChild != null; grandChild = grandChild.getNextSibling())
                   {
                       if (!(grandChild instanceof Element))
                            continue;

                       // Only removeField children count; a removeField with an empty name
                       // attribute is ignored.
                       if (!((Element)grandChild).getTagName().equals("removeField"))
                            continue;

                       // load specific fields that should be removed
                       String sRemoveField = ((Element)grandChild).getAttribute("name");
                       if (sRemoveField.length() > 0)
                           addRemovePassthruAll(sRemoveField);
                   }
               }

               // Links each operator back to this translator before it is added to the list.
               if (op != null)
                   op.setDp(this);

               // add the optional filterBlanks option
               boolean filterBlanks = false;
               // DOM returns an empty string for a missing attribute, so filterBlanks stays false
               // unless the value is true in any letter case.
               String filterBlanksOption = ((Element)child).getAttribute("filterBlanks");
               if (filterBlanksOption != null)
               {
                   if (filterBlanksOption.compareToIgnoreCase("true") == 0)
                       filterBlanks = true;
               }
               if (op != null)
                   addOutputField(op, filterBlanks);
            }
        }

        // XML Config file is set, which could be after the model is set and configured as well
        // so reconfigure here
        if (inputFmt == null)
        {
            return;
        }

        try
        {
            // reconfigure output since configuration changes
            configure(inputFmt);
            
            // and tell the next processor about the change
            if (getNumOutputs() != 0 && getOutput(0) != null)
                getOutput(0).configureConnection();
        }
        catch (DataModel.ConfigurationException e)
        {
            Logger.error("Configuration Exception in field translator while setting the xml config file", e, getName());
        }
    }


    public static Object getXMLconfigFileInfo()
    {
        return new PropertyInfo(1);
    }

    /**
     * Passing null only clears the stored name; the parse is skipped, so the current operators
     * remain until the next configure.
     */
    public void resetXMLconfigFile()
    {
        setXMLconfigFile(null);
    }

    @Override
    public Object getPassthroughAllFieldsInfo()
    {
        return new PropertyInfo(7);
    }

    /**
     * Maps an output field name to the ExpressionOperator that writes it, using the slot ranges
     * recorded by configure; returns null if the field is unknown or is written by another kind of
     * operator.
     */
    public ExpressionOperator findExpOp(String fieldName)
    {
        // find correct record number
        try
        {
            int fieldIndex = output.getFormat().findField(fieldName);
            for (FieldOperatorRecord fieldOp : outputFields)
            {
                // Ranges do not overlap, so the first record containing the index is the only
                // candidate and the loop stops after it.
                if (fieldIndex < fieldOp.firstField || fieldIndex >= fieldOp.lastField)
                    continue;

                if (fieldOp.fieldOperator instanceof ExpressionOperator)
                    return (ExpressionOperator)fieldOp.fieldOperator;

                 break;   
            }
        }
        catch( NoSuchFieldException e )
        {
        }
        return null;
    }


    /**
     * Looks up the operator that produces the field and gives it the new expression; an unknown
     * field only logs an error.
     */
    public void changeExpression(String fieldName, String newExpression)
    {
        String err = null;

        ExpressionOperator expOp = findExpOp(fieldName);
        if (expOp == null)
        {
            err = "Cannot find a valid ExpressionOperator field " + "\"" + fieldName + "\"";
            Logger.error(err, getName());
            return;
        }
        
        expOp.setExpression(newExpression);
    }
    
    /**
     * Returns null when the field is not produced by an ExpressionOperator.
     */
    public String getExpression(String fieldName)
    {
        ExpressionOperator expOp = findExpOp(fieldName);
        if (expOp == null)
            return null;
        return expOp.getExpression();
    }



    ////////////////////////////////////////////////
    // methods to interface with helper to generate
    ////////////////////////////////////////////////
    private FieldTranslatorHelper xml_gen;
    /**
     * Must be called before any ftHelper method, because they all use xml_gen, which is null until
     * then.
     */
    public void createFieldTranslatorHelper(String name)
    {
        xml_gen = new FieldTranslatorHelper(name);
    }
    public void ftHelperRenameField(String new_field_name, String old_field_name)
    {
        xml_gen.renameField(new_field_name, old_field_name);
    }    
    
    public void ftHelperPassthruAsIs(String field_name)
    {
        xml_gen.passthruAsIs(field_name);
    }
    
    public void ftHelperCreateNewField(String out_field_name, String input_expression)
    {
        xml_gen.createNewField(out_field_name, input_expression);
    }
    
    public void ftHelperGenerateXML(String filename)
    {
        xml_gen.generateXML(filename);
    }
    

    
    
    /**
     * Collects descriptions of translate elements through its create methods and writes them as an
     * XML file in a fixed order (passthruAll, string parsers, passthrus, transposes, recordEvals),
     * whatever order the calls came in; that order then sets the output slot order when the file
     * is loaded.
     */
    class FieldTranslatorHelper
    {
        // attribute values used in the generated XML
        public final String RECORDEVAL_TYPE_AUTO = "auto";
        public final String RECORDEVAL_TYPE_INTEGER = "integer";
        public final String RECORDEVAL_TYPE_STRING = "string";
        public final String RECORDEVAL_TYPE_UINTEGER = "uinteger";
        public final String RECORDEVAL_TYPE_ULONG = "ulong";
        
        public final String RECORDEVAL_DISPLAY_DECIMAL = "Decimal";
        public final String RECORDEVAL_DISPLAY_HEX = "Hex";
        public final String RECORDEVAL_DISPLAY_SCIENTIFIC = "Scientific";
        public final String RECORDEVAL_DISPLAY_BINARY = "Binary";
        
        public final String STRINGPARSER_TYPE_STRING = "string";
        public final String STRINGPARSER_TYPE_INTEGER = "integer";
        public final String STRINGPARSER_TYPE_FLOAT = "float";
        public final String STRINGPARSER_TYPE_HEXUBYTE = "hexubyte";
        public final String STRINGPARSER_TYPE_HEXCHAR = "hexchar";
        public final String STRINGPARSER_TYPE_HEXUSHORT = "hexushort";
        public final String STRINGPARSER_TYPE_HEXUINT = "hexuint";
        public final String STRINGPARSER_TYPE_HEXULONG = "hexulong";
        public final String STRINGPARSER_TYPE_HEXUBYTEARRAY = "hexubytearray";
        
        private String name;
        /**
         * Stays null unless a passthruAll method is called, in which case no passthruAll element
         * is written.
         */
        private PassthruAll passthruall;
        private ArrayList<Passthru> passthruArray;
        private ArrayList<Transpose> transposeArray;
        private ArrayList<RecordEval> recordevalArray;
        private ArrayList<StringParser> stringparserArray;

        class Passthru
        {
            private String name;
            private String input;
            private boolean filterBlanks;

            public Passthru(String name, String input)
            {
                this.name = name;
                this.input = input;
            }

            public void filterBlanks()
            {
                this.filterBlanks = true;
            }

            public boolean generateXML(PrintWriter out)
            {
                // Name and input are written without escaping.
                out.println("  <passthru " + "name=\"" + name + "\"" + "\t\tinput=\""
                        + input + "\" />");
                return true;
            }
        }

        class PassthruAll
        {
            public String[] removefield;

            public PassthruAll(String[] removefield)
            {
                this.removefield = removefield;
            }

            public boolean generateXML(PrintWriter out)
            {
                // Null or empty removal list gives a self-closing passthruAll element, meaning
                // every input field is passed.
                if (removefield == null || removefield.length == 0)
                {
                    out.println("  <passthruAll/>");
                    return true;
                }

                out.println("  <passthruAll>");

                for (int i = 0; i < removefield.length; i++)
                {
                    out.println("\t<removeField name=\"" + removefield[i] + "\"/>");
                }

                out.println("  </passthruAll>");
                return true;
            }
        }

        class Transpose
        {
            public String name;
            public String input;
            
            class Label
            {
                private String name;
                private String value;
                
                public Label(String name, String value)
                {
                    this.name = name;
                    this.value = value;
                }
                
                public boolean generateXML(PrintWriter out)
                {
                    out.println("\t<label " + "name=\"" + name + "\"" + "\t\t value=\""
                                        + value + "\"/>");
                    return true;
                }
            }
            
            private ArrayList<Label> labelArray;

            /**
             * Each table row is read as {name, value}, so every row needs at least two entries.
             */
            public Transpose(String name, String input, String[][] transpose_table)
            {
                this.name = name;
                this.input = input;
                labelArray = new ArrayList<Label>();

                for (int i = 0; i < transpose_table.length; i++)
                {
                    Label l = new Label(transpose_table[i][0], transpose_table[i][1]);
                    labelArray.add(l);
                }
            }

            public boolean generateXML(PrintWriter out)
            {
                out.println("  <transpose " + "name=\"" + name + "\"" + "\t\tinput=\""
                        + input + "\">");
                for (int i = 0; i < labelArray.size(); i++)
                {
                    labelArray.get(i).generateXML(out);
                }
                out.println("  </transpose>");

                return true;
            }
        }

        class RecordEval
        {
            public String expression;   // input expression, such as "accum(Time_Data)"
            public String value = "";           // required when expression contains formula such as @Time_Data
            
            private boolean accum = false;      // if true, expression contains "accum"+field name
            private boolean delta = false;      // if true, expression contains "delta"+field name
            
            private String out_field;           // name of field to be created
            private String in_field;            // name of the source "field" used to create field
            private String type;                // one of: auto; integer; uinteger; ulong; string
            private String display;             // one of: Decimal; Hex; Scientific; Binary
            private String defaultVal;          // note it can be an empty value

             public RecordEval(String out_field, String type)
            {
                this.out_field = out_field;
                this.type = type;
                this.display = "";
                this.defaultVal = "";
            }

            public void setInField(String in_field)
             {
                 this.in_field = in_field;
             }

            public void setValue(String value)
            {
                this.value = value;
            }

            public void setDefaultVal(String value)
            {
                this.defaultVal = value;
            }

            public void setDisplay(String display)
            {
                this.display = display;
            }

            public void setAccum(String in_field)
            {
                this.in_field = in_field;
                this.accum = true;
            }

            public void setDelta(String in_field)
            {
                this.in_field = in_field;
                this.delta = true;
            }

            public void setExpression(String expression)
            {
                this.expression = expression;
            }

            /**
             * Chooses one of two shapes: with an empty value it writes type and display and a
             * single item whose expression is accum(field), delta(field) or the raw expression;
             * otherwise it writes defaultVal instead of display and adds the value attribute to
             * the item.
             */
            public boolean generateXML(PrintWriter out)
            {
                // value is set either means expression is a formula
                if (value.equals(""))
                {
                    out.println("  <recordEval " + "field=\"" + out_field + "\""
               			   + "\t\ttype=\"" + type + "\""
               			   + "\t\tdisplay=\"" + display + "\">");
                      if (accum)
                      {
                          out.println("\t<item expression=\"accum(" + in_field +")\"/>");
                      }
                      else if (delta)
                      {
                          out.println("\t<item expression=\"delta(" + in_field +")\"/>");
                      }
                      else
                          out.println("\t<item expression=\"" + expression +"\"/>");
                }
                    else
                    {
                        // For
                        // createRecordEvalConditionalField("Out","Time_Data","integer","0","x>5")
                        // value is @Time_Data, so this writes defaultVal="0" and an item with
                        // expression x>5 and value @Time_Data.
                        out.println("  <recordEval " + "field=\"" + out_field + "\"" 
                                 + "\t\ttype=\"" + type + "\""
                                 + "\t\tdefaultVal=\"" + defaultVal + "\">");
                        out.println("\t<item expression=\"" + expression + "\""
                                 + "\t\tvalue=\"" + value + "\"/>");
                    }

                    out.println("  </recordEval>");
                return true;
            }
        }

        class StringParser
        {
            private String delimiters;
            private String input;
            private String pattern;
            
            class Output
            {
                public String type; // one of the STRINGPARSER_TYPE_* values
                public String name;
                public String translate;
            
                public Output(String type, String name, String translate)
                {
                    this.type = type;
                    this.name = name;
                    this.translate = translate;
                }

                /**
                 * The element name is the output type, for example an integer element carrying the
                 * name and translate attributes.
                 */
                public boolean generateXML(PrintWriter out)
                {
                    // The element name is the output type and the tag is self-closing.
                    out.println("\t "+ "<" + type + " name=\""+name+"\"" +"\t\t translate=\"" + translate + "\"/>");
                    return true;
                }
            }
            
            private ArrayList<Output> outputArray;

            public StringParser(String input)
            {
                this.input = input;
                this.delimiters = "";
                this.pattern = "";
                this.outputArray = new ArrayList<Output>();
            }

            public void setDelimiters(String chars)
            {
                this.delimiters = chars;
            }

            public void setPattern(String regex)
            {
                this.pattern = regex;
            }

            public boolean generateXML(PrintWriter out)
            {
                // use the pattern when no delimiters are set
                if (delimiters.equals(""))
                    out.println("  <stringParser " + "pattern=\"" + pattern + "\"" + "\t\t input=\"" + input
                            + "\">");
                else
                    out.println("  <stringParser " + "delimiters=\"" + delimiters + "\"" + "\t\t input=\""
                            + input + "\">");

                for (int i = 0; i < outputArray.size(); i++)
                {
                    outputArray.get(i).generateXML(out);
                }
                out.println("  </stringParser>");

                return true;
            }

            public void createOutput(String type, String name, String translate)
            {
                Output o = new Output(type, name, translate);
                outputArray.add(o);
            }
        }

        /**
         * All lists start empty, so generateXML on a fresh helper writes only the translate root
         * element.
         */
        public FieldTranslatorHelper(String name)
        {
            this.name = name;
            this.passthruArray = new ArrayList<Passthru>();
            this.transposeArray = new ArrayList<Transpose>();
            this.recordevalArray = new ArrayList<RecordEval>();
            this.stringparserArray = new ArrayList<StringParser>();
        }
        
        // to create a new field with input_expression
        public void createNewField(String out_field_name, String input_expression)
        {
            createPassthru(out_field_name, input_expression);
        }

        // to rename old_field_name to new_field_name
        public void renameField(String new_field_name, String old_field_name)
        {
            createPassthru(new_field_name, old_field_name);
        }
 
        // pass through and filter out blanks
        public void createPassthruAndFilterBlanks(String out_field_name, String input_expression)
        {
            Passthru p = new Passthru(out_field_name, input_expression);
            p.filterBlanks();
            passthruArray.add(p);
        }

        // to pass fields and does not filter out blanks
        public void createPassthru(String out_field_name, String input_expression)
        {
            Passthru p = new Passthru(out_field_name, input_expression);
            passthruArray.add(p);
        }

        public void passthruAsIs(String field_name)
        {
            Passthru p = new Passthru(field_name, field_name);
            passthruArray.add(p);
        }
        
        // Pass through and filter out the blanks
        public void passthruAsIsAndFilterBlanks(String field_name)
        {
            Passthru p = new Passthru(field_name, field_name);
            p.filterBlanks();
            passthruArray.add(p);
        }
        
        // Pass through all fields
        public void passthruAllFields()
        {
            passthruall = new PassthruAll(null);
        }
        
        // pass through all fields except fields in the remove_fields[]
        public void passthruAllFieldsExcept(String[] remove_fields)
        {
            passthruall = new PassthruAll(remove_fields);
        }

        // transpose_table is an array of {name, value} label pairs
        public void createTranspose(String name, String field, String[][] transpose_table)
        {
            Transpose t = new Transpose(name, field, transpose_table);
            transposeArray.add(t);
        }

        public void createRecordEvalAccumulatorField(String out_field, String in_field, String type, String display)
        {
            RecordEval r = new RecordEval(out_field, type);
            r.setDisplay(display);
            r.setAccum(in_field);
            recordevalArray.add(r);
        }
        
        public void createRecordEvalDeltaField(String out_field, String in_field, String type, String display)
        {
            RecordEval r = new RecordEval(out_field, type);
            r.setDisplay(display);
            r.setDelta(in_field);
            recordevalArray.add(r);
        }
        
        public void createRecordEvalConditionalField(String out_field, String in_field, String type, String defaultVal, String exp)
        {
            RecordEval r = new RecordEval(out_field, type);
            r.setDefaultVal(defaultVal);
            r.setInField(in_field);
            
            r.setExpression(exp);
            
            // need additional step to assign value
            r.setValue("@"+in_field);
            
            recordevalArray.add(r);
        }
        
        // all the values are optional except out_field and type
        public void createRecordEvalGenericField(String out_field, String type, String display, String defaultVal, String exp, String value)
        {
            RecordEval r = new RecordEval(out_field, type);
            r.setDisplay(display);
            r.setDefaultVal(defaultVal);
            r.setExpression(exp);
            r.setValue(value);
            
            recordevalArray.add(r);
        }
        
        // create stringParser split by delimiters; output_fields[][] =
        // {{type1,name1,translate1}, {type2,name2,translate2},...}
        public void createStringParserUsingDelimiters(String delimiters, String input_field, String[][] output_fields)
        {
            StringParser s = new StringParser(input_field);
            s.setDelimiters(delimiters);
            
            for (int i = 0; i < output_fields.length; i++)
            {
                s.createOutput(output_fields[i][0], output_fields[i][1], output_fields[i][2]);
            }
            
            stringparserArray.add(s);
        }
        
        // create stringParser with a regex pattern; output_fields as above
        public void createStringParserUsingRegex(String regex, String input_field, String[][] output_fields)
        {
            StringParser s = new StringParser(input_field);
            s.setPattern(regex);
            
            for (int i = 0; i < output_fields.length; i++)
            {
                s.createOutput(output_fields[i][0], output_fields[i][1], output_fields[i][2]);
            }
            
            stringparserArray.add(s);
        }

        /**
         * Writes the collected elements as a translate document; returns false only if the file
         * cannot be opened.
         */
        public boolean generateXML(String filename)
        {
            // resolve the file name against the model
           String absoluteConfigFileName = DataModel.findAbsoluteFileName(filename, model, getName());

            // open config file
            FileWriter outFile = null;
            try
            {
                outFile = new FileWriter(absoluteConfigFileName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
            // PrintWriter does not throw on write errors, so a true result means the file was
            // opened, not that every write succeeded.
            PrintWriter out = new PrintWriter(outFile);

            out.println("<translate name=\"" + this.name + "\">");
            out.println("");
            out.println("");
            
            if (passthruall != null)
            {
                passthruall.generateXML(out);
                out.println("");
            }
            
            if (stringparserArray.size() != 0)
            {
                for (int i = 0; i < stringparserArray.size(); i++)
                {
                    stringparserArray.get(i).generateXML(out);
                }
                out.println("");
            }

            
            if (passthruArray.size() != 0)
            {
                for (int i = 0; i < passthruArray.size(); i++)
                {
                    passthruArray.get(i).generateXML(out);
                }
                out.println("");
            }

            
            if (transposeArray.size() != 0)
            {
                for (int i = 0; i < transposeArray.size(); i++)
                {
                    transposeArray.get(i).generateXML(out);
                }
                out.println("");
            }

            
            if (recordevalArray.size() != 0)
            {
                for (int i = 0; i < recordevalArray.size(); i++)
                {
                    recordevalArray.get(i).generateXML(out);
                }
                out.println("");
            }

            out.println("");
            out.println("");
            out.println("</translate>");

            // Closing flushes the buffered text and releases the file.
            out.close();
            
            return true;
        }
        
        // this is used if the \" char had to be substituted and needs to be preserved during the conversion back
        private String quote_substitue_used = "";
        public void setQuoteSubstitueUsed(String quote_substitue_used)
        {
            this.quote_substitue_used = quote_substitue_used;
        }
        
        // this method changes all the characters that need substitution
        public String convertSimpleExpToXMLExp(String exp)
        {
            exp = exp.replaceAll("&", "&amp;");
            exp = exp.replaceAll("<", "&lt;");
            exp = exp.replaceAll(">", "&gt;");
            exp = exp.replaceAll("'", "&apos;");
            
            // we dont need to escape " all the time. Only when used inside the string literal
            if (!quote_substitue_used.equals(""))
            {
                // replaceAll treats the marker as a regular expression, so regex metacharacters in
                // it match more than the literal text.
                exp = exp.replaceAll(quote_substitue_used, "&quot;");
            }

            return exp;
        }
    }
}
