package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.Tool;

import org.w3c.dom.Node;

/**
 * Parses the tool options' definitions in the TI SCO format and generates the equivalent
 * buildDefinitions extension XML text.
 */
public class Generator extends AGenerator {       
    
    @Override
    protected void doGenerateBody() {
        Node rootNode = inputDocument.getDocumentElement();      

        // Scanning starts at the root's second child node. Every later sibling named exactly TOOL
        // gets its own delegate, in document order, indented two tabs.
        Node xmlNode = rootNode.getFirstChild().getNextSibling();
        while (xmlNode != null) {
            if ("TOOL".equals(xmlNode.getNodeName())) {
                new ToolGeneratorDelegate(new Tool(xmlNode), this, "\t\t").run();
            }

            xmlNode = xmlNode.getNextSibling();
        }
    }
}
