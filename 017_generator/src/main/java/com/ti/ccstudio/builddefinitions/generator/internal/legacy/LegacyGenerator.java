package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import com.ti.ccstudio.builddefinitions.generator.internal.AGenerator;

import org.w3c.dom.Node;

/**
 * Legacy tool definitions generator.
 */
public class LegacyGenerator extends AGenerator {

    /**
     * Generates the main body of the XML.
     */
    @Override
    protected void doGenerateBody() {
        Node root = inputDocument.getDocumentElement();
        
        // Starts at the second child and steps by two, so only element children are visited, on
        // the assumption that text and element nodes alternate.
        for (Node toolNode = root.getFirstChild().getNextSibling();
                toolNode != null;
                toolNode = toolNode.getNextSibling().getNextSibling()) {
            
            // OPTIONXML entries are not tools and are skipped.
            if ("OPTIONXML".equals(toolNode.getNodeName())) { //$NON-NLS-1$
                continue;
            }
            // Generate tool and category-grouping options
            new ToolGeneratorDelegate(toolNode, this, "\t\t").run(); //$NON-NLS-1$
        }
    }

}
