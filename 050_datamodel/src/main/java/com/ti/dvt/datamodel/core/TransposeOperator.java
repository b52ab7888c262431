package com.ti.dvt.datamodel.core;

import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Expression operator which transposes the input by looking it up in a symbol table.
 * Input must be integer or long and output is a Label.
 */
public class TransposeOperator extends ExpressionOperator 
{
    private LongInt key= new LongInt();
    private Label value = new Label();
    
    private TreeMap symbols = new TreeMap();
    
    public void addSymbol(long key, String value) {
        // Keys are wrapped as LongInt so lookups use the reusable key field below, which must
        // compare equal to stored keys.
        symbols.put(new LongInt(key), value);
    }
    
    // output is always a Label
    public Class getFieldType(Class expressionReturnType) throws DataModel.ConfigurationException {
        // Only types assignable to Number are accepted, including Number itself.
        if (!Number.class.isAssignableFrom(expressionReturnType)) {
            DataModel.ConfigurationException c = new DataModel.ConfigurationException("Type for transpose is not numberic.");
            c.setDataProcessor(dp);
            throw c;
        }
        return Label.class;
    }

    /**
     * The same Label instance is returned each call, so callers must copy it before the next
     * evaluation.
     */
    public IDataField getFieldData(IDataField expressionResult, IDataField[] inputData) {
        key.setLong(((Number)expressionResult).longValue());
        String value = (String) symbols.get(key);
        if (value == null) {
            // Values with no symbol fall back to the number's own text.
            this.value.setText(key.toString());
        } else {
            this.value.setText(value);
        }
        return this.value;
    }

    public void reset() {
    }

    public void readFromXML(Element element) {
        super.readFromXML(element);
        Node child = element.getFirstChild();
        while (child!=null) {
            if (child instanceof Element) {
                Element tag = (Element) child;
                String childName = tag.getTagName();    
                // Each label child maps its value attribute, parsed as a long, to its name
                // attribute. A repeated value replaces the earlier name.
                if (childName.equals("label")) {
                    childName = tag.getAttribute("name");
                    String value = tag.getAttribute("value");
                    addSymbol(XMLParser.ParseLong(value), childName);
                }
            }
            child = child.getNextSibling();
        }
    }

    /**
     * @param dp The dp to set.
     */
    public void setDp(IDataProcessor dp) {
        this.dp = dp;
    }
    /**
     * @return Returns the dp.
     */
    public IDataProcessor getDp() {
        return dp;
    }
    private IDataProcessor dp;
}
