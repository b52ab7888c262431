package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Delegate for processing a tool-grouping entry within the build-definitions.xml.
 */
public class ToolGeneratorDelegate extends AGeneratorDelegate {

    /**
     * Constructor.
     * 
     * @param node
     * @param generator
     */
    public ToolGeneratorDelegate(Node node, LegacyGenerator generator, String lineIndent) {
        super(node, generator, lineIndent);
    }
    
    /**
     * @return the tool grouping ID
     */
    @Override
    protected String generateId() 
    {
        // In legacy support mode the ID has no version suffix, so a single abstract tool ID can be
        // shared across definition versions.
        if (generator.inLegacySupportMode) {
            return TI_BUILD_DEFINITIONS + '.' +
                    generator.isaFamily.id + '.' +
                    tag;
        } else {
            return TI_BUILD_DEFINITIONS + '.' +
                generator.isaFamily.id + definitionVersionSuffix + '.' +
                tag;
        }
    }
    
    /**
     * The main derived implementation. Uses tag name to determine what to process.
     */
    @Override
    protected void doRun() {
        gen("<tool"); //$NON-NLS-1$
        gen("	id=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        
        // In legacy mode only an empty abstract tool is written, and its categories are not
        // processed.
        if (generator.inLegacySupportMode) {
            // Close out the tool grouping
            gen("	isAbstract=\"true\"/>"); //$NON-NLS-1$
        }
        else 
        {
            // Compiler and linker hardcoded info
            if (tag.equals(TOOL_COMPILER)) {
                gen("	superClass=\"com.ti.ccstudio.buildDefinitions.baseCompilerTool\""); //$NON-NLS-1$
                gen("	isAbstract=\"true\""); //$NON-NLS-1$
                gen("	name=\"" + generator.isaFamily.name + " Compiler\""); //$NON-NLS-1$ //$NON-NLS-2$
                gen("	command=\"&quot;${CG_TOOL_CL}&quot;\">"); //$NON-NLS-1$
            } else if (tag.equals(TOOL_LINKER)) {
                gen("	superClass=\"com.ti.ccstudio.buildDefinitions.baseLinkerTool\""); //$NON-NLS-1$
                gen("	isAbstract=\"true\""); //$NON-NLS-1$
                gen("	name=\"" + generator.isaFamily.name + " Linker\""); //$NON-NLS-1$ //$NON-NLS-2$
                gen("	command=\"&quot;${CG_TOOL_CL}&quot;\""); //$NON-NLS-1$
                gen("	outputFlag=\"-o\">"); //$NON-NLS-1$
                
                //Inject the hidden "Linker flag" option (-z)
                gen("	<option"); //$NON-NLS-1$
                // The hidden option ID is the tool ID plus ".Z", matching the -z command it
                // injects.
                gen("		id=\"" + id + ".Z\""); //$NON-NLS-1$ //$NON-NLS-2$
                gen("		name=\"Linker flag\""); //$NON-NLS-1$
                gen("		applicabilityCalculator=\"com.ti.common.project.core.internal.options.HiddenOptionApplicability\""); //$NON-NLS-1$
                gen("		command=\"-z\""); //$NON-NLS-1$
                gen("		value=\"true\""); //$NON-NLS-1$
                gen("		valueType=\"boolean\"/>"); //$NON-NLS-1$

            }
    
            // The first category is the fourth child, found by skipping fixed sibling positions in
            // the tool element; this assumes a fixed layout of leading children.
            Node categoryNode = node.getFirstChild().getNextSibling().getNextSibling().getNextSibling();
            
            while (true) {
                if (categoryNode == null) {
                    break;
                }
                
                // Categories are indented one tab deeper so they nest inside the tool element.
                new CategoryGeneratorDelegate(categoryNode, this, generator, lineIndent + "\t").run();
                // As with options, the last category must have a trailing sibling for the two-step
                // walk to end on null rather than throw.
                categoryNode = categoryNode.getNextSibling().getNextSibling();
            }
            
            gen("</tool>"); //$NON-NLS-1$

        }
    }
    
    /**
     * {@inheritDoc}
     * For {@link ToolGeneratorDelegate}, this is the lower-cased "tag" attribute
     * (or node name if absent) followed by "ID".
     */
    @Override
    protected String getTag() {
        NamedNodeMap attrs = node.getAttributes();
        String tag = null;
        Node attrTag = attrs.getNamedItem("tag"); //$NON-NLS-1$
        if (attrTag != null) {
            tag = attrTag.getNodeValue();
        } else {
            tag = node.getNodeName();
        }
        // A fixed locale keeps the lower-casing independent of the default locale; the Turkish
        // locale, for example, would change how "I" is mapped. An attribute of "Compiler" yields
        // "compilerID", which matches TOOL_COMPILER.
        StringBuilder sb = new StringBuilder(tag.toLowerCase(Locale.ENGLISH));
        sb.append("ID"); //$NON-NLS-1$
        return sb.toString();
    }
}
