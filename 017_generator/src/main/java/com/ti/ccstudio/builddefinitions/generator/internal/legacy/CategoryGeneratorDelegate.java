package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import org.w3c.dom.Node;

/**
 * Delegate for processing a <code>CPROC</code> (or equivalent) tag within the 
 * build-definitions.xml.
 */
public class CategoryGeneratorDelegate extends AGeneratorDelegate {

    /**
     * The parent {@link ToolGeneratorDelegate}.
     */
    public ToolGeneratorDelegate toolGenerator;

    /**
     * Constructor.
     * @param node
     * @param generator
     * @param toolGenerator
     */
    public CategoryGeneratorDelegate(Node node, ToolGeneratorDelegate toolGenerator, LegacyGenerator generator, String lineIndent) {
        super(node, generator, lineIndent);
        this.toolGenerator = toolGenerator;
    }

    /**
     * @return the category ID
     */
    @Override
    protected String generateId() 
    {
        // For example, with family "C6000", suffix "_2.0", tool tag "compilerID" and category tag
        // "PREPROC", this gives
        // "com.ti.ccstudio.buildDefinitions.C6000_2.0.cat.compilerID.PREPROC".
        return TI_BUILD_DEFINITIONS + '.' +
                generator.isaFamily.id + definitionVersionSuffix + '.' +
                "cat" + '.' + toolGenerator.tag + '.' + tag; //$NON-NLS-1$
    }



    /**
     * Grabs the <code>CPROC</code> information and populates the internal 
     * category structure accordingly.
     */
    @Override
    protected void doRun() {
        // Walks by fixed sibling offsets, skipping the whitespace text node between elements:
        // CNAME is the second child, CDESC two siblings later, then the first option. This relies
        // on the input being formatted with exactly one text node between elements.
        Node cname     = node.getFirstChild().getNextSibling();
        Node cdesc     = cname.getNextSibling().getNextSibling();
        Node optionNode = cdesc.getNextSibling().getNextSibling();
        
        // A category element is written only if at least one option ended up in it, counting both
        // injected and parsed options.
        boolean anyOptionsGenerated = false;
        boolean injectPPDirectoryOption = false;

        //Inject preprocessor categories
        if (TOOL_COMPILER.equals(toolGenerator.tag)) {
            
            String optionId;

            //Default to automatic
            if ("PREPROC".equals(tag)) { //$NON-NLS-1$
                
                optionId = TI_BUILD_DEFINITIONS + '.' +
                        generator.isaFamily.id + definitionVersionSuffix + '.' +
                        toolGenerator.tag + ".PREPROC_MODE";  //$NON-NLS-1$
                
                gen("<option"); //$NON-NLS-1$
                gen("	id=\"" + optionId + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("	name=\"Mode\""); //$NON-NLS-1$
                gen("	tip=\"In 'automatic' mode, CCS will implicitly use the parser-preprocessing options to generate source dependency-graph. In 'manual' mode, no dependency-graph is generated, and the user has full manual control over the preprocessing options.\"");  //$NON-NLS-1$
                gen("	category=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("	valueType=\"enumerated\">"); //$NON-NLS-1$
                gen("	<enumeratedOptionValue"); //$NON-NLS-1$
                gen("		id=\"" + optionId + ".automatic\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("		name=\"automatic (default)\""); //$NON-NLS-1$
                gen("		isDefault=\"true\""); //$NON-NLS-1$
                gen("		command=\"\"/>"); //$NON-NLS-1$
                gen("	<enumeratedOptionValue"); //$NON-NLS-1$
                gen("		id=\"" + optionId + ".manual\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("		name=\"manual\""); //$NON-NLS-1$
                gen("		command=\"\"/>"); //$NON-NLS-1$
                gen("</option>"); //$NON-NLS-1$

                anyOptionsGenerated = true;                
            }
            
            //Default to automatic
            if ("DIRECTORY".equals(tag) || //$NON-NLS-1$
                ("TMS470".equals(generator.isaFamily.id) && generator.definitionVersion.startsWith("2.") && "FILE".equals(tag))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                
                optionId = TI_BUILD_DEFINITIONS + '.' +
                        generator.isaFamily.id + definitionVersionSuffix + '.' +
                        toolGenerator.tag + ".DIRECTORY_MODE";  //$NON-NLS-1$
                
                gen("<option"); //$NON-NLS-1$
                gen("	id=\"" + optionId + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("	name=\"Mode\""); //$NON-NLS-1$
                gen("	tip=\"In 'automatic' mode, CCS will implicitly control intermediate-file directories to reflect the source-file directory structure. In 'manual' mode, the user has full manual control over the intermediate-file directories.\""); //$NON-NLS-1$
                gen("	category=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("	valueType=\"enumerated\">"); //$NON-NLS-1$
                gen("	<enumeratedOptionValue"); //$NON-NLS-1$
                gen("		id=\"" + optionId + ".automatic\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("		name=\"automatic (default)\""); //$NON-NLS-1$
                gen("		isDefault=\"true\""); //$NON-NLS-1$
                gen("		command=\"\"/>"); //$NON-NLS-1$
                gen("	<enumeratedOptionValue"); //$NON-NLS-1$
                gen("		id=\"" + optionId + ".manual\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                gen("		name=\"manual\""); //$NON-NLS-1$
                gen("		command=\"\"/>"); //$NON-NLS-1$
                gen("</option>"); //$NON-NLS-1$

                anyOptionsGenerated = true;
                
                // The PP_DIRECTORY option is deferred until after the parsed options so it is
                // emitted after them inside the same category.
                injectPPDirectoryOption = true;
            }
        }

        while (true) {
            if (optionNode == null) {
                break;
            }
            OptionGeneratorDelegate ogd = new OptionGeneratorDelegate(optionNode, this, generator, lineIndent);
            ogd.run();
            // The || keeps the flag true once any earlier option was generated.
            anyOptionsGenerated = anyOptionsGenerated || ogd.anyOptionsGenerated();
            // Steps two siblings each time to skip the text node between options. The last option
            // must still have a following sibling, or getNextSibling() returns null and the
            // chained call throws.
            optionNode = optionNode.getNextSibling().getNextSibling();
        }
        
        if (injectPPDirectoryOption) {
            //Inject the preprocessor directory if necessary
            //    This should always be <compiler tag>.PP_DIRECTORY
            String optionId = TI_BUILD_DEFINITIONS + '.' +
                generator.isaFamily.id + definitionVersionSuffix + '.' +
                toolGenerator.tag + ".PP_DIRECTORY"; //$NON-NLS-1$
                
            gen("<option"); //$NON-NLS-1$
            gen("	id=\"" + optionId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("	name=\"Preprocessor file directory (default is .)\""); //$NON-NLS-1$
            gen("	tip=\"Place preprocessor output files in specified directory.\""); //$NON-NLS-1$
            gen("	category=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("	applicabilityCalculator=\"com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator\""); //$NON-NLS-1$
            gen("	browseType=\"directory\""); //$NON-NLS-1$
            gen("	browseFilterPath=\"${PROJECT_BUILD_DIR}\""); //$NON-NLS-1$
            gen("	valueType=\"string\"/>"); //$NON-NLS-1$
        }
                
        // The category is emitted after its options and references the tool's ID as owner, so the
        // tool's run must have set toolGenerator.id first.
        if (anyOptionsGenerated) {
            gen("<optionCategory"); //$NON-NLS-1$
            gen("	id=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("	name=\"" + name + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("	owner=\"" + toolGenerator.id + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * {@inheritDoc}
     * For {@link CategoryGeneratorDelegate}, this is the text of the CNAME child node.
     */
    @Override
    protected String getTag() {
        Node cname = findChildNode(node, "CNAME"); //$NON-NLS-1$
        return getText(cname);
    }
    
    /**
     * {@inheritDoc}
     * This performs additional checks required for processing categories.
     */
    @Override
    protected String getName() {
        Node cdesc = findChildNode(node, "CDESC"); //$NON-NLS-1$
        String name = getText(cdesc);
        //Remove the colon : at the end if present
        if (name.endsWith(":")) { //$NON-NLS-1$
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }
}
