/*
 * Converts relative source containers to and from an XML memento whose root element "relative"
 * carries elementDirPath, elementFilePath, modulePath and userPath. When restoring, an elementPath
 * attribute stands in for a missing file path, and an empty directory path is allowed. The file,
 * module and user paths are required, and a missing one aborts with a CoreException.
 */
package com.ti.ccstudio.debug.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CCSRelativeSourceContainerType extends AbstractSourceContainerTypeDelegate 
{

    public CCSRelativeSourceContainerType() 
    {
    }

    public ISourceContainer createSourceContainer(String memento) throws CoreException 
    {
        Node node = parseDocument(memento);
        if (node.getNodeType() == Node.ELEMENT_NODE) 
        {
            Element element = (Element)node;
            if ("relative".equals(element.getNodeName())) {  //$NON-NLS-1$
                
                //Get element path and make it be the file path if there is 
                //no file path
                String elementPath     = element.getAttribute("elementPath");   //$NON-NLS-1$
                String elementDirPath  = element.getAttribute("elementDirPath"); //$NON-NLS-1$
                String elementFilePath = element.getAttribute("elementFilePath");  //$NON-NLS-1$
                
                // An empty file path falls back to elementPath, so a memento with only
                // elementPath="main.c" gives the file path "main.c".
                if(elementFilePath == null || elementFilePath.length() == 0)
                    elementFilePath = elementPath;
                
                // An empty directory path is kept as it is; only null is replaced.
                if(elementDirPath == null)
                    elementDirPath = "";
                
                // The abort happens only if both elementFilePath and elementPath are empty.
                if(elementFilePath == null || elementFilePath.length() == 0)
                    abort("Missing elementFilePath attribute", null); //$NON-NLS-1$
                
                // Both values must be non-empty, or getAttributeValue aborts.
                String modulePath = getAttributeValue(element, "modulePath");
                String userPath   = getAttributeValue(element, "userPath");
                
                return new CCSRelativeSourceContainer(elementDirPath, elementFilePath, modulePath, userPath); 
            }
        }
        // Reached for a non-element node or another root name; abort throws a CoreException, so
        // the return below is never reached.
        abort("Missing Relative element", null);        //$NON-NLS-1$
        return null;
    }

    public String getMemento(ISourceContainer container) throws CoreException 
    {
        // Any other container type makes this cast fail with a ClassCastException.
        CCSRelativeSourceContainer relative = (CCSRelativeSourceContainer)container;
        Document document = newDocument();
        

        //Create root element 
        Element element = document.createElement("relative");
        
        // elementPath is never written, so mementos saved here always restore from elementFilePath
        // directly.
        element.setAttribute("elementDirPath", relative.getElementDirPath());
        element.setAttribute("elementFilePath", relative.getElementFilePath());
        element.setAttribute("modulePath", relative.getModulePath());
        element.setAttribute("userPath", relative.getUserPath());
        
        document.appendChild(element);

        return serializeDocument(document);
    }
    
    
    //Code to get tag value
    private String getAttributeValue(Element element, String attibuteName) throws CoreException 
    {
        String result = element.getAttribute(attibuteName);
        // An empty value is treated the same as a missing attribute.
        if (result == null || result.length() == 0) 
        {
            abort("Missing " + attibuteName + " attribute", null); //$NON-NLS-1$
        }
        return result;       
    }

}
