/*
 * Saves library source containers as a memento holding only an empty librarySource element, and
 * rebuilds a fresh container from such a memento. No container state is written, so a restored
 * container has no decoration.
 */
package com.ti.ccstudio.debug.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CCSLibrarySourceContainerType extends AbstractSourceContainerTypeDelegate 
{
    private static final String ELEMENT_LIBRARY_SOURCE = "librarySource";   //$NON-NLS-1$

    public CCSLibrarySourceContainerType()
    {
    }

    public ISourceContainer createSourceContainer(String memento) throws CoreException 
    {
        // Create Document from memento
        Node node = parseDocument(memento);

        // Parse the document
        if (node.getNodeType() == Node.ELEMENT_NODE) 
        {
            Element element = (Element)node;
            // A non-element node or any other root name yields null instead of aborting.
            if (ELEMENT_LIBRARY_SOURCE.equals(element.getNodeName())) 
            {
                return new CCSLibrarySourceContainer();
            }
        }

        return null;
    }

    public String getMemento(ISourceContainer container) throws CoreException 
    {
        // Serialize container to Document
        Document document = newDocument();
        // No attributes are written, so restoring gives an undecorated container.
        Element element = document.createElement(ELEMENT_LIBRARY_SOURCE);
        
        document.appendChild(element);

        // Serialize Document to String
        return serializeDocument(document);
    }
    


}
