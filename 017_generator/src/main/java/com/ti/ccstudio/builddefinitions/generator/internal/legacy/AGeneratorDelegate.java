package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Abstract base class of sub-components within the build-definitions.xml
 */
public abstract class AGeneratorDelegate {

    /**
     * Base string for common tool (and category) properties IDs
     */
    protected static final String TI_BUILD_DEFINITIONS = "com.ti.ccstudio.buildDefinitions"; //$NON-NLS-1$

    /**
     * Standard ID suffixes for compiler-related options and categories.
     */
    protected static final String TOOL_COMPILER = "compilerID"; //$NON-NLS-1$
    
    /**
     * Standard ID suffixes for linker-related options and categories.
     */
    protected static final String TOOL_LINKER = "linkerID"; //$NON-NLS-1$
    
    /**
     * Standard ID suffixes for archiver-related options and categories.
     */
    protected static final String TOOL_ARCHIVER = "archiverID"; //$NON-NLS-1$
    
    // Input properties
    
    /**
     * The root input node.
     */
    protected final Node node;
    
    /**
     * The associated generator.
     */
    protected LegacyGenerator generator;

    /**
     * The associated tag (<code>CPROC</code> for example). This is retrieved
     * based on the kind of node being processed.
     */
    protected final String tag;
    
    /**
     * The associated name/label.
     * This can be {@code null} if a name/label isn't used.
     */
    protected String name;
    
    /**
     * Suffix to use for injecting the definition version into property IDs.
     */
    protected final String definitionVersionSuffix; 
    
    // Output properties
    
    /**
     * The generated tag ID (<code>tool.id</code> for example).
     * This is set by {@link #run()}
     */
    protected String id;
    
    /**
     * The output stream.
     */
    protected PrintWriter out;

    /**
     * Added to the start of each line in {@link #gen} for proper indentation.
     */
    protected String lineIndent;
    
    /**
     * Constructor.
     * @param node
     * @param generator
     */
    protected AGeneratorDelegate(Node node, LegacyGenerator generator, String lineIndent) {
        this.node = node;
        this.generator = generator;
        // getTag and getName are overridable calls made from the constructor, so subclass
        // overrides run before subclass fields are assigned; overrides must rely only on node and
        // generator.
        this.tag = getTag();
        this.name = getName();
        
        // With definitionVersion "2.0" the suffix is "_2.0", so IDs read like
        // "...buildDefinitions.<family>_2.0.<tag>"; with no version the suffix is empty and IDs
        // carry no version part.
        this.definitionVersionSuffix = generator.definitionVersion != null
                ? "_" + generator.definitionVersion //$NON-NLS-1$
                : ""; //$NON-NLS-1$
        
        // The writer is fetched once here, so every delegate writes to the generator's current
        // writer as of construction.
        this.out = generator.getWriter();
        this.lineIndent = lineIndent;
    }
    
    /**
     * Top-level function to generate the build-definitions.
     */
    public final void run() {
        // The ID is computed before doRun so that doRun and any child delegates it creates can
        // read id, for example as the owner of a category.
        this.id = generateId();
        doRun();
    }
    
    /**
     * Available to {@link #run()} implementations to generate an ID.
     * <p>
     * Derived implementations can simply rely on the {@link #tag}
     * and {@link #definitionVersionSuffix} fields within the implementation.
     * 
     * @return the properly formatted ID
     */
    protected abstract String generateId();
    
    /**
     * The actual internal run for node generation.
     * <p>
     * {@link #id} will already be set when this is invoked.
     */
    protected abstract void doRun();
    
    /**
     * Optional name/label generation for the derived component.
     * This is called prior to {@link #doRun()}.
     * This can return {@code null} if a name/label isn't used.
     * 
     * @return name/label for usage by the derived class
     */
    protected String getName() {
        return null;
    }
    
    /**
     * The expected component tag to use.
     * This can return {@code null} if the component is not included
     * within the legacy build-definitions.xml
     * 
     * @return tag to use
     */
    protected String getTag() {
        return null;
    }
    
    /**
     * Generates the text line
     * 
     * @param line
     */
    protected void gen(String line) {
        out.println(lineIndent + line);
    }

    /**
     * Searches the given node for a child node with the given name.
     * 
     * @param parent
     *            the parent node
     * @param childName
     *            the child node name to find
     * @return the child node
     */
    protected static Node findChildNode(Node parent, String childName) {
        // Returns the first match only; later siblings with the same name are ignored, and null
        // means no child had that name.
        for (Node child = parent.getFirstChild(); 
                    child != null; 
                    child = child.getNextSibling()) {
            if (child.getNodeName().equals(childName)) {
                return child;
            }
        }
        return null;
    }
    
    /**
     * Searches the given node for a child node with the given name and
     * attribute name
     * 
     * @param parent
     *            the parent node
     * @param childNodeName
     *            the child node name to find
     * @param attributeName
     *            the child node attribute name
     * @return the value of the attribute
     */
    protected static String getChildNodeAttribute(Node parent, 
            String childNodeName, String attributeName) {
        Node child = findChildNode(parent, childNodeName);
        if (child == null) {
            return null;
        }
        // Assumes the child is an element; getAttributes returns null for other node kinds.
        Node value = child.getAttributes().getNamedItem(attributeName);
        if (value == null) {
            return null;
        }
        return value.getNodeValue();
    }

    /**
     * Retrieves text from the node value with escape for XML characters.
     * 
     * @param node
     *            the node of interest or {@code null} if it doesn't exist.
     * @return the XML escaped node text or the empty string if the node is
     *         {@code null}.
     */
    protected static String getText(Node node) {
        if (node == null) {
            return ""; //$NON-NLS-1$
        }
        // Only the first child's value is used, so the node is expected to hold a single text
        // child; an empty element would have no first child.
        return XMLUtils.escape(node.getFirstChild().getNodeValue());
    }
}
