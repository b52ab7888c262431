package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Common base of the generator's delegate classes.
 * <ul>
 * <li>Delegate classes are used by the Generator to isolate the processing of its model objects</li>
 * <li>Tag (and name) are not serially redundant with the model objects, and are computed by this
 * base to ease the processing in the concrete delegates</li>
 * <li>The delegates also each expose a String id that is computed by the generator during the
 * model's processing</li>
 * </ul>
 */
public abstract class AGeneratorDelegate {
    
/**
 * Prefix shared by every generated id. The tool tags are compared with a tool delegate's tag, and
 * compilerID enables the compiler-only categories.
 */
protected static final String TI_BUILD_DEFINITIONS = "com.ti.ccstudio.buildDefinitions";
protected static final String TOOL_COMPILER = "compilerID"; //$NON-NLS-N$
protected static final String TOOL_LINKER = "linkerID"; //$NON-NLS-N$
protected static final String TOOL_ARCHIVER = "archiverID"; //$NON-NLS-N$
    
    /**
     * Associated model's object
     */
    protected AObject modelObject;
    /**
     * The matching generated id
     */
    protected String id;
    /**
     * Delegate's name
     */
    protected String name;
    /**
     * Delegate's tag
     */
    protected final String tag;
    /**
     * Version suffix for id's
     */
    protected final String definitionVersionSuffix;
    /**
     * Output writer
     */
    protected PrintWriter out;
    /**
     * The parent generator
     */
    protected Generator generator;
    /**
     * Used for line indentation
     */
    protected String lineIndent;
    
    
    /**
     * Default constructor for AGeneratorDelegate instances
     *
     * @param modelObject The model's object managed by the delegate
     * @param generator The generator that created this delegate
     * @param lineIndent Used for line indentation
     */
    protected AGeneratorDelegate(AObject modelObject, Generator generator, String lineIndent) {
        this.modelObject = modelObject;
        this.generator = generator;
        // getTag and getName are overridable and run from this constructor, before any subclass
        // field is assigned, so overrides may rely only on the modelObject argument.
        this.tag = getTag(modelObject);
        this.name = getName(modelObject);
        // For example, definitionVersion "6.1" gives the suffix "_6.1", while null gives no
        // suffix.
        this.definitionVersionSuffix = (generator.definitionVersion != null) ? "_"+generator.definitionVersion : ""; //$NON-NLS-N$
        this.out = generator.getWriter();
        this.lineIndent = lineIndent;
    }
    
    /**
     * Triggers the processing of the delegate class.
     * 
     * The actual job of processing a DOM model object is done by the doRun() method
     */
    public final void run() {
        // id is set before doRun so that nested delegates can read a parent's id while the parent
        // is still running.
        this.id = generateId();
        doRun();
    }
    
    // Abstract methods to be overridden by client sub-classes
    
    /**
     * Returns the id associated to this client class delegate
     *
     * @return The id
     */
    protected abstract String generateId();
    /**
     * Actual job of processing the model, in charge of output the XML stream
     */
    protected abstract void doRun();
    
    // Tag/name management, optionally overridden by client classes
    
    /**
     * Returns the tag associated to this client class delegate
     *
     * @param modelObject The model's entry for the delegate
     * @return The tag
     */
    protected String getTag(AObject modelObject) {
        return modelObject.tag;
    }
    
    /**
     * Returns the client class delegate's name, taken from the model's entry.
     *
     * @param modelObject The model's entry for the delegate
     * @return The name
     */
    protected String getName(AObject modelObject) {
        return modelObject.name;
    }
    
    /**
     * Outputs one or several XML text lines indented by the common indent string scheme
     *
     * @param line A single XML text line or several by using the '\n' escape
     */
    protected void gen(String line) {
        // lineIndent is prefixed once, so with an embedded \n only the first line is indented.
        out.println(lineIndent + line);
    }   
    
    /**
     * Searches direct children only and returns the first exact, case-sensitive name match, or
     * null when there is none.
     */
    protected static Node findChildNode(Node parent, String childName) {
        for (Node child = parent.getFirstChild();
             child != null;
             child = child.getNextSibling()) {
            if (child.getNodeName().equals(childName)) {
                return child;
            }
        }
        return null;
    }

    protected static String getChildNodeAttribute(Node parent, String childNodeName, String attributeName) {
        Node value = null;
        Node child = null;
        
        // Null when either the child or the attribute is missing.
        if((child=findChildNode(parent, childNodeName))==null)
            return null;
        
        value = child.getAttributes().getNamedItem(attributeName);
        
        if(value == null)
            return null;
        else
            return value.getNodeValue();
    }

    protected static String getText(Node node) {
        if (node == null) {
            return "";
        }
        // A null node gives "". Otherwise only the value of the node's first child is read, so the
        // node is expected to have one.
        return escape(node.getFirstChild().getNodeValue());
    }
    
    // escapes angle brackets, and ampersands only when surrounded by whitespace
    protected static String escape(String s) {
        // Angle brackets are replaced first. & is handled last by a regex that also consumes the
        // surrounding whitespace, so "a & b" gives "a&amp;b", while "a&b" is left unchanged.
        s = s.replaceAll(">", "&gt;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll("\\s&\\s", "&amp;");
        
        return s;
    }
}
