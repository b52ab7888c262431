/*
 * Derives one output field per record from an ordered list of expression/value pairs read from a
 * recordEval XML element. readFromXML builds the pairs. configure parses each pair against the
 * input format, drops pairs that fail to parse, resolves the output field type and adds the field
 * to the output descriptor. processInput then evaluates the pairs in order until one writes the
 * field. Boolean expressions act as conditions that pick a literal value or, with an "@" value,
 * copy an input field. The delta(...) and accum(...) forms keep running state per pair between
 * records, which reset clears, so calls go readFromXML, configure, then processInput.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Conditional AssignmentOperator . input1 ? (boolean) -> output1: (Label type)
 *
 * Notes on auto type determination: if auto type is defined, all expressions
 * must have same return type, to be able to derive output field type; else no
 * output field is created.
 */

public class RecordEvalOperator implements IFieldOperator {
    /*------------------------------------------------------------------------------------
     Inner classes
     ------------------------------------------------------------------------------------*/

    public class ExprValuePair {
        // Internal variables
        private ExpressionParser expParser = new ExpressionParser();
        /**
         * expr is the raw expression text; val is the value written when a boolean expression
         * holds, either a literal or "@" followed by an input field name.
         */
        private String expr;
        private String val;

        /**
         * Delta state: the field name inside "delta(...)", its input index, and a three-field
         * scratch record (old, new, delta) that the parser evaluates against instead of the input
         * record.
         */
        private boolean isDelta = false;
        private String deltaField;
        private int deltaFieldIndex;
        private IDataField deltaScratchPad[] = null;
        private ChannelDescriptor deltaScratchDesc = null;

        /**
         * Accum state mirrors the delta state, with a scratch record of old, new and accum.
         */
        private boolean isAccum = false;
        private String accumField;
        private int accumFieldIndex;
        private IDataField accumScratchPad[] = null;
        private ChannelDescriptor accumScratchDesc = null;

        /**
         * isFirstTime means no record has been evaluated since configure or reset, so "old" holds
         * no earlier value yet.
         */
        private boolean isFirstTime = true;
        private boolean isAutoCopyField = false;
        private String autoCopyField = null;
        private int autoCopyFieldIndex;

        public ExprValuePair(String expr, String val) {
            this.val = val;
            this.expr = expr;
            // Both checks run to set their flags; the prefixes differ, so at most one of them is
            // set.
            boolean bDeltaExpr = checkDeltaExpr(expr);
            boolean bAccumExpr = checkAccumExpr(expr);
            if (!bDeltaExpr && !bAccumExpr)
                expParser.setExpression(expr);
            else {
                if (bDeltaExpr) {
                    // The parser gets a fixed expression over the scratch field names "old" and
                    // "new", not the user text; the named input field is copied into the scratch
                    // record at evaluation time.
                    expParser.setExpression("new - old");
                }
                else // accum expression
                {
                    expParser.setExpression("new + old");
                }
            }
        }

        /**
         * For "delta(timeStamp)" the prefix and suffix are stripped, leaving deltaField
         * "timeStamp"; only the start and end are tested, so inner text is not checked here.
         */
        private boolean checkDeltaExpr(String expr) {
            isDelta = false;
            if (expr.startsWith(strDeltaStart)
                    && expr.endsWith(strDeltaEnd)) {
                deltaField = expr.substring(strDeltaStart.length(), expr
                        .length()
                        - strDeltaEnd.length());
                isDelta = true;
            }
            return isDelta;
        }

        /**
         * Looks up the field's type, instantiates it to confirm it is an IDataField, and builds a
         * scratch record of three fields of that type. It returns the parser's result for "new -
         * old", which the outer configure uses as the type marker. Any exception clears isDelta
         * and returns whatever result was set so far.
         */
        private IDataField configureDelta(IChannelDescriptor inputFmt,
                DataModel dm, IChannelDescriptor outputFmt) {
            IDataField result = null;
            // Ensures the first evaluated record primes "old" instead of using a stale value.
            isFirstTime = true;
            try {
                deltaFieldIndex = inputFmt.findField(deltaField);
                @SuppressWarnings("unchecked")
                Class ftype = inputFmt.fieldType(deltaFieldIndex);
                // newInstance needs an accessible no-argument constructor; if it has none, the
                // exception is caught below.
                Object newObj = ftype.newInstance();
                if (newObj instanceof IDataField) {
                    result = (IDataField) newObj;

                    // Create channel descriptor having three fields: old, new,
                    // delta
                    deltaScratchDesc = null;
                    deltaScratchDesc = new ChannelDescriptor("scratch");
                    deltaScratchDesc.addField("old", ftype);
                    deltaScratchDesc.addField("new", ftype);
                    deltaScratchDesc.addField("delta", ftype);
                    // The record's field order follows the addField order, so evaluateDelta relies
                    // on index 0 being "old" and index 1 being "new".
                    deltaScratchPad = deltaScratchDesc.createRecord();

                    result = expParser.parseExpression(deltaScratchDesc, dm);
                } else
                    isDelta = false;
            } catch (Exception e) {
                isDelta = false;
            }
            return result;
        }

        /**
         * Same stripping as checkDeltaExpr, for the "accum(" prefix.
         */
        private boolean checkAccumExpr(String expr) {
            isAccum = false;
            if (expr.startsWith(strAccumStart)
                    && expr.endsWith(strAccumEnd)) {
                accumField = expr.substring(strAccumStart.length(), expr
                        .length()
                        - strAccumEnd.length());
                isAccum = true;
            }
            return isAccum;
        }

        /**
         * Mirrors configureDelta, building an old/new/accum scratch record and parsing "new + old"
         * against it.
         */
        private IDataField configureAccum(IChannelDescriptor inputFmt,
                DataModel dm, IChannelDescriptor outputFmt) {
            IDataField result = null;
            isFirstTime = true;
            try {
                accumFieldIndex = inputFmt.findField(accumField);
                @SuppressWarnings("unchecked")
                Class ftype = inputFmt.fieldType(accumFieldIndex);
                Object newObj = ftype.newInstance();
                if (newObj instanceof IDataField) {
                    result = (IDataField) newObj;

                    // Create channel descriptor having three fields: old, new,
                    // accum
                    accumScratchDesc = null;
                    accumScratchDesc = new ChannelDescriptor("scratch");
                    accumScratchDesc.addField("old", ftype);
                    accumScratchDesc.addField("new", ftype);
                    accumScratchDesc.addField("accum", ftype);
                    // evaluateAccum relies on index 0 being "old" and index 1 being "new".
                    accumScratchPad = accumScratchDesc.createRecord();

                    result = expParser.parseExpression(accumScratchDesc, dm);
                } else
                    isAccum = false;
            } catch (Exception e) {
                isAccum = false;
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        public IDataField configure(IChannelDescriptor inputFmt, DataModel dm,
                IChannelDescriptor outputFmt) {
            IDataField result = null;
            if (isDelta) {
                result = configureDelta(inputFmt, dm, outputFmt);
            } else if (isAccum) {
                result = configureAccum(inputFmt, dm, outputFmt);
            } else {
                try {
                    result = expParser.parseExpression(inputFmt, dm);
                    // Allow using field names in the "value" field
                    if (result instanceof BooleanFlag
                            && val.startsWith(strSrcField)) {
                        String sval = val.substring(strSrcField.length());
                        try {
                            autoCopyFieldIndex = inputFmt.findField(sval);
                            autoCopyField = sval;
                            isAutoCopyField = true;

                            Class ftype = inputFmt.fieldType(autoCopyFieldIndex);
                            Object newObj = ftype.newInstance();
                            if (newObj instanceof IDataField) {
                                result = (IDataField) newObj;
                            }
                        } catch (Exception e) {
                            isAutoCopyField = false;
                            autoCopyField = null;
                        }
                    }
                } catch (ParseException e) {
                    result = null;
                }
            }
            return result;
        }

        public IDataField evaluate(IDataField[] inputData) {
            if (isDelta) {
                return evaluateDelta(inputData);
            } else if (isAccum) {
                return evaluateAccum(inputData);
            } else {
                return expParser.evaluate(inputData);
            }
        }

        private void copyRecord(IDataField[] inputData, IDataField[] outputData) {
            for (int i = 0; i < outputData.length; i++) {
                IDataField dfield = outputData[i];
                dfield.copy(inputData[i]);
            }
        }

        /**
         * On the first record, "old" is set to the incoming value, so the first "new - old" sees
         * equal operands. With inputs 100 then 130, the second call sees old 100 and new 130. An
         * index outside the input record returns null, which processInput skips.
         */
        private IDataField evaluateDelta(IDataField[] inputData) {
            if ((deltaFieldIndex >= 0) && (deltaFieldIndex < inputData.length)) {
                IDataField result = null;
                if (isFirstTime) {
                    // Initialize "old" to first received value
                    deltaScratchPad[0].copy(inputData[deltaFieldIndex]);
                }
                // Insert new value
                deltaScratchPad[1].copy(inputData[deltaFieldIndex]);
                // Now perform delta calculation
                // "delta" = "new - old"
                result = expParser.evaluate(deltaScratchPad);
                // Shift old data
                deltaScratchPad[0].copy(deltaScratchPad[1]);
                // "old" now holds this record's value for the next call.
                isFirstTime = false;
                return result;
            } else {
                return null;
            }
        }

        /**
         * A Label field or a value that is not a valid number returns null without touching the
         * running total, so processInput moves on to the next pair. Non-Label fields are cast to
         * Numeric.
         */
        private IDataField evaluateAccum(IDataField[] inputData) {
            if ((accumFieldIndex >= 0) && (accumFieldIndex < inputData.length)
                    && (inputData[accumFieldIndex].getClass() != Label.class)
                    && ((Numeric) inputData[accumFieldIndex]).isValidNumber()) {
                IDataField result = null;

                IDataField temp = null;
                // On the first record, when the scratch "old" is a Number, it is swapped for a
                // ULong holding defaultLongVal, so the sum starts from the default. The original
                // field is kept in temp and restored after evaluation. With default 0 and inputs 5
                // then 3, the results are 5 and then 8.
                if (isFirstTime) {
                    // Start "old" from the default value on the first record
                    if (accumScratchPad[0] instanceof Number) {
                        temp = accumScratchPad[0];
                        accumScratchPad[0] = new ULong(defaultLongVal);
                    }
                }
                // Insert new value
                accumScratchPad[1].copy(inputData[accumFieldIndex]);
                // Now perform accum calculation
                // "accum" = "old + new"
                result = expParser.evaluate(accumScratchPad);

                if (isFirstTime) {
                    accumScratchPad[0] = temp;
                }

                // Shift old data
                accumScratchPad[0].copy(result);
                isFirstTime = false;
                return result;
            } else {
                return null;
            }
        }

        /**
         * The next evaluate re-primes "old" as on a first record.
         */
        void reset() {
            isFirstTime = true;
        }
    }

    /*------------------------------------------------------------------------------------
     Class variables
     ------------------------------------------------------------------------------------*/
    private static HashMap<String, Class> typeMap = new HashMap<String, Class>(
            4);
    static {
        // Keys are lowercase, and the lookup in configure uses HashMap.get on the attribute text,
        // so it is case-sensitive.
        typeMap.put("string", Label.class);
        typeMap.put("integer", LongInt.class);
        typeMap.put("uinteger", UInteger.class);
        typeMap.put("ulong", ULong.class);
    }

    static String strDeltaStart = "delta(";
    static String strDeltaEnd = ")";

    static String strAccumStart = "accum(";
    static String strAccumEnd = ")";

    /**
     * A value starting with this prefix names an input field to copy instead of a literal.
     */
    static String strSrcField = "@";

    /*------------------------------------------------------------------------------------
     Instance variables
     ------------------------------------------------------------------------------------*/
    ArrayList<ExprValuePair> evList = new ArrayList<ExprValuePair>();
    /**
     * fieldName and fieldType come from the "field" and "type" attributes; fieldType "auto" or
     * null selects the type from the parsed expressions.
     */
    private String fieldName; // Destination field name
    private String fieldType; // Destination field type
    /**
     * Extra option to allow user to select whether to display hex or decimal
     * format for the field value.
     */
    private IChannelDescriptor.DisplayFormat displayFormat;
    /**
     * -1 makes processInput skip all work.
     */
    private int fieldIndex; // Index to destination field in channel
    // descriptor
    private String defaultStrVal = "";
    /**
     * Used as the LongInt value when a condition is false and as the starting total for accum; it
     * is parsed from defaultStrVal in configure only when the output type is LongInt.
     */
    private long defaultLongVal = 0;
    
    /**
     * Only stored and returned through setDp and getDp here.
     */
    private IDataProcessor dp;

    /*------------------------------------------------------------------------------------
     Methods
     ------------------------------------------------------------------------------------*/
    public void configure(IChannelDescriptor inputFmt, DataModel dm,
            IChannelDescriptor outputFmt)
            throws DataModel.ConfigurationException {
        // Without an output descriptor there is nowhere to add the field, so nothing is parsed.
        if (outputFmt == null)
            return;

        // Phase 1: Configure expressions
        ArrayList<Object> evalTypes = new ArrayList<Object>();
        // Failed pairs are removed and i steps back, so the element that shifts into slot i is not
        // skipped. Removing index 1 of 3 sets i to 0, and the loop then reads the former index 2
        // at 1. evalTypes stays parallel to the surviving evList.
        for (int i = 0; i < evList.size(); i++) {
            ExprValuePair evp = evList.get(i);
            Object result = evp.configure(inputFmt, dm, outputFmt);
            if (result != null)
                evalTypes.add(result);
            else {
                evList.remove(evp);
                i--;
            }
        }
        // With no pairs left, no field is added and processInput evaluates nothing.
        if (evList.size() == 0) {
            // no valid expressions found
            return;
        }

        // Phase 2: Resolve field type
        boolean isAutoType = false;
        // Per DOM, getAttribute returns an empty string for a missing attribute, so an absent
        // "type" reaches typeMap and resolves to null rather than auto.
        if (fieldType == null)
            isAutoType = true;
        else if (fieldType.equalsIgnoreCase("auto"))
            isAutoType = true;

        Class fieldClass = null;
        if (isAutoType) {
            // Auto typing needs every surviving result to share one class. For example, LongInt
            // and Label results give null, and no field is created.
            fieldClass = evalTypes.get(0).getClass();
            for (int j = 1; j < evalTypes.size(); j++) {
                Class iCls = evalTypes.get(j).getClass();
                if (iCls != fieldClass) {
                    fieldClass = null;
                    break;
                }
            }
        } else
            fieldClass = typeMap.get(fieldType);

        // An unresolved type clears all pairs, so processInput evaluates nothing for this
        // operator.
        if (fieldClass == null) {
            evList.clear();
            return;
        }

        // Add field to output channel descriptor
        if ((fieldName != null) && (fieldClass != null))
            outputFmt.addField(fieldName, fieldClass, displayFormat);

        // Discover field index by name
        try {
            // findField returns the index used by processInput; if it is not found, -1 disables
            // processing.
            fieldIndex = outputFmt.findField(fieldName);
        } catch (NoSuchFieldException e) {
            fieldIndex = -1;
            evList.clear();
        }

        // For example, defaultval="-1" with type LongInt makes the false-branch and accum default
        // -1.
        if (fieldClass == LongInt.class) {
            if ((defaultStrVal != null) && (defaultStrVal.length() > 0)) {
                defaultLongVal = Long.parseLong(defaultStrVal);
            }
        }
    }

    /**
     * Processes input data received from external producer
     */
    public boolean processInput(IDataField[] inputData, IDataField[] outputData) {
        // ----------------------------------------------------------------
        // If destination field was not found in channel descriptor, skip
        // processing.
        if (fieldIndex < 0)
            return true;
        // The output record's own field object is written in place through copy, setText or
        // setLong.
        IDataField outField = outputData[fieldIndex];

        // ----------------------------------------------------------------
        // Loop until one match is found
        for (int i = 0; i < evList.size(); i++) {
            // The first pair that writes the field wins, so item order in the XML sets priority.
            ExprValuePair evp = evList.get(i);
            IDataField result = evp.evaluate(inputData);

            // ----------------------------------------------------------------
            // if eval expression is not boolean type, then just return the
            // result upon first try. This is for delta type calculations.
            if (result instanceof BooleanFlag) {
                // when result is boolean type, evaluate right-side value...
                String val = evp.val;
                // A true condition copies the named input field and stops. A false one resets the
                // field to the default and continues, so a later pair can still write it, and a
                // record matching no pair keeps the default.
                if (evp.isAutoCopyField) {
                    if (((BooleanFlag) result).getFlag()) {
                        outField.copy(inputData[evp.autoCopyFieldIndex]);
                        break;
                    } else {
                        if (outField instanceof Label)
                            ((Label) outField).setText(defaultStrVal);
                        else if (outField instanceof Numeric)
                            ((Numeric) outField).setUninitialized();
                    }
                } else {
                    // For example, with items x>5 -> "HIGH" then x>0 -> "LOW" and x = 3, the first
                    // pair writes the default and the second writes "LOW". On true, only Label and
                    // LongInt outputs are written and end the loop.
                    if (((BooleanFlag) result).getFlag()) {
                        if (outField instanceof Label) {
                            ((Label) outField).setText(val);
                            break; // Done for current inputData
                        } else if (outField instanceof LongInt) {
                            ((LongInt) outField).setLong(Long.parseLong(val));
                            break; // Done for current inputData;
                        }
                    } else {
                        if (outField instanceof Label)
                            ((Label) outField).setText(defaultStrVal);
                        else if (outField instanceof LongInt)
                            ((LongInt) outField).setLong(defaultLongVal);
                    }
                }
            } else if (result != null) {
                // A non-boolean result, such as a delta, accum or arithmetic value, is copied as
                // is and ends the loop; a null result skips the pair.
                outField.copy(result);
                break;
            }
        }
        // Always reports the record as handled.
        return true;
    }

    /*
     * For example: <recordEval field="Latency" type="ulong"
     * defaultval="-1"> <item expression="a.timeStamp - b.timeStamp"
     * value="a.timeStamp - b.timeStamp"/> </recordEval>
     */
    public void readFromXML(Element node) {
        // Other tag names leave evList empty, and the field settings keep their earlier values.
        String tagName = node.getTagName();
        evList.clear();
        if (tagName.equals("recordEval")) {
            fieldName = node.getAttribute("field");
            fieldType = node.getAttribute("type");
            defaultStrVal = node.getAttribute("defaultval");
            // Reset here and parsed again in configure once the field type is known.
            defaultLongVal = 0;
            if (defaultStrVal == null)
                defaultStrVal = "";

            // Add extra display type
            String display = node.getAttribute("display");
            // Matches the enum names case-insensitively; any other value leaves displayFormat
            // unchanged.
            if (display.length() != 0) {
                if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Hex.name()))
                    displayFormat = IChannelDescriptor.DisplayFormat.Hex;
                else if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Decimal.name()))
                    displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
            }

            // Only direct child elements named "item" become pairs, added in document order;
            // missing attributes yield empty strings per DOM.
            for (Node child = node.getFirstChild(); child != null; child = child
                    .getNextSibling()) {
                if (child instanceof Element) {
                    Element cnode = (Element) child;
                    String name = cnode.getTagName();
                    if (name.equals("item")) {
                        evList.add(new ExprValuePair(cnode
                                .getAttribute("expression"), cnode
                                .getAttribute("value")));
                    }
                }
            }
        }
    }

    public void setDp(IDataProcessor dp) {
        this.dp = dp;
    }

    public IDataProcessor getDp() {
        return dp;
    }

    /**
     * Each pair's isFirstTime is set again, so delta and accum start over on the next record.
     */
    public void reset() {
        // Reset state of any internal variables used during post-processing.
        // For example, RecordEval uses
        // internal variables to keep previous record for delta calculations.

        // must reset all ValuePair fields
        for (int i = 0; i < evList.size(); i++) {
            ExprValuePair evp = evList.get(i);
            evp.reset();
        }
    }

}
