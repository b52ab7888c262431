/*
 * Converts a ModuleMappingSourceContainer to and from an XML memento. getMemento writes one
 * moduleMapping element whose name attribute is the module path, plus one moduleMapEntry per
 * child, each holding that child's type id and its own memento. createSourceContainer parses the
 * same shape back and rebuilds each child through the container type that the launch manager has
 * registered for its id. Both methods walk children in order, so a save and a restore keep the
 * order of the children. Any missing attribute, unknown type id or wrongly named element aborts
 * with a CoreException.
 */
package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.CCSDebugMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Transform a {@link ModuleMappingSourceContainer} to a xml memento and vice-versa
 * @see MappingSourceContainerType
 * 
 */
public class ModuleMappingSourceContainerType extends AbstractSourceContainerTypeDelegate
{
	// Memento stuff
	
	private static final String ELEMENT_MAPPING = "moduleMapping"; 	//$NON-NLS-1$
	/**
	 * These names are the stored format; renaming any of them leaves earlier mementos unreadable.
	 */
	private static final String ELEMENT_MAP_ENTRY = "moduleMapEntry";//$NON-NLS-1$
	private static final String ATTR_NAME = "name"; 				//$NON-NLS-1$
	private static final String ATTR_MEMENTO = "memento"; 			//$NON-NLS-1$
	private static final String ATTR_CHILD_TYPE = "moduleMapEntryType"; //$NON-NLS-1$
	

	
    @Override
    public ISourceContainer createSourceContainer(String memento) throws CoreException {
        Node node= parseDocument(memento);
        if (node.getNodeType() == 1) { // see Node#ELEMENT_NODE
            Element element= (Element)node;
            if (ELEMENT_MAPPING.equals(element.getNodeName())) // See
                                                               // MappingSourceContainer#ELEMENT_MAPPING
            {
            	// The name is the module path that findSourceElementsFromContext later compares
            	// against the symbol's module.
            	String name= element.getAttribute(ATTR_NAME); // See
                                                                 // MappingSourceContainer#ATTR_NAME
                if (name == null) {
                    name= ""; //$NON-NLS-1$
                }
                                  
                List<ISourceContainer> entries= new ArrayList<ISourceContainer>();                
                // Whitespace text between entries is skipped, and elements with other names are
                // ignored silently.
                for(Node childNode= element.getFirstChild(); childNode != null; childNode= childNode.getNextSibling()) {
                	if (childNode.getNodeType() == 1) { // see Node#ELEMENT_NODE
                		Element child= (Element)childNode;
                        if (ELEMENT_MAP_ENTRY.equals(child.getNodeName())) {
                        	String childMemento= child.getAttribute(ATTR_MEMENTO);
                            // Both attributes are required because the child is rebuilt from its
                            // own memento by the type that the id names.
                            if (childMemento == null || childMemento.length() == 0) {
                                abort(CCSDebugMessages.ModuleMappingSourceContainerType_MementoExpected, null);
                            }
                            String childTypeId= child.getAttribute(ATTR_CHILD_TYPE);
                            if (childTypeId == null || childTypeId.length() == 0) {
                                abort(
                                    CCSDebugMessages.ModuleMappingSourceContainerType_TypeExpected,
                                    null);
                            }                            
                            // A type id that matches no registered source container type aborts
                            // the restore.
                            ISourceContainerType type= DebugPlugin.getDefault().getLaunchManager().getSourceContainerType(childTypeId);
                            if (type == null) {
                                abort(CCSDebugMessages.ModuleMappingSourceContainerType_Valid, null);
                            }
                            ISourceContainer entry= type.createSourceContainer(childMemento);
                            entries.add(entry);
                        }
                    }
                }
                // The constructor parses the name into a Path, so on Windows a saved
                // "C:/bin/app.out" is written back as "C:\bin\app.out".
                ModuleMappingSourceContainer container = new ModuleMappingSourceContainer(name);
                container.addContainers(entries.toArray(new ISourceContainer[0]));
                return container;
            }
            abort(CCSDebugMessages.ModuleMappingSourceContainerType_MappingExpected, null);
        }
        abort(CCSDebugMessages.ModuleMappingSourceContainerType_InvalidMemento, null);
        // abort always throws, so this return is never executed; Java still requires it.
        return null;
    }

    @Override
    public String getMemento(ISourceContainer container) throws CoreException {
        Document document= newDocument();
        Element element= document.createElement(ELEMENT_MAPPING); // see MappingSourceContainer#ELEMENT_MAPPING
        // Passing any other container class fails here with a ClassCastException.
        ModuleMappingSourceContainer mmContaner = (ModuleMappingSourceContainer)container;
        element.setAttribute(ATTR_NAME, mmContaner.getModuleName()); // see MappingSourceContainer#ATTR_NAME

        ISourceContainer[] entries= container.getSourceContainers();
        for (int i= 0; i < entries.length; i++) {
            Element child= document.createElement(ELEMENT_MAP_ENTRY); // see MappingSourceContainer#ELEMENT_MAP_ENTRY

            ISourceContainerType childType= entries[i].getType();
            child.setAttribute(ATTR_CHILD_TYPE, childType.getId()); // see MappingSourceContainer#ATTR_CHILD_TYPE
            // Nested mementos are stored as attribute text; serialization escapes their markup and
            // parsing restores it unchanged.
            child.setAttribute(ATTR_MEMENTO, childType.getMemento(entries[i])); // see MappingSourceContainer#ATTR_MEMENTO

            element.appendChild(child);
        }

        document.appendChild(element);
        return serializeDocument(document);
    }
}
