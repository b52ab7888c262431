/*
 * Converts a CPUSpecificContainer to and from an XML memento so it can be saved and restored.
 * getMemento writes one cpuSpecificContainer element that holds the CPU name and one
 * childContainerEntry per child. Each entry records the child's type id and the memento that type
 * produces for it. createSourceContainer reads the same shape back and rebuilds each child through
 * the container type that the launch manager has registered for its id. Children are written and
 * read in document order, so a save followed by a restore keeps their order.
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
 * Generates a {@link CPUSpecificContainer} from its memento representation
 */
public class CPUSpecificContainerType extends AbstractSourceContainerTypeDelegate
{
	/**
	 * These element and attribute names define the memento format; getMemento and
	 * createSourceContainer must use the same ones, or saved mementos will no longer restore.
	 */
	private static final String CPU_SPECIFIC_CONTAINER = "cpuSpecificContainer"; //$NON-NLS-1$
	private static final String CPU_NAME = "cpuName"; //$NON-NLS-1$
	private static final String CHILD_CONTAINER_ENTRY = "childContainerEntry"; //$NON-NLS-1$
    private static final String ATTR_MEMENTO = "childMemento"; //$NON-NLS-1$
	private static final String ATTR_CHILD_TYPE = "childType"; //$NON-NLS-1$
	
    /**
     * Each malformed part makes abort throw a CoreException, as does a failing child type, so the
     * caller gets either a fully built container or an exception.
     */
    public ISourceContainer createSourceContainer(String memento) throws CoreException {
        Node node= parseDocument(memento);
        if (node.getNodeType() == 1) { // see Node#ELEMENT_NODE
            Element element= (Element)node;
            if (CPU_SPECIFIC_CONTAINER.equals(element.getNodeName())) // See
                                                               // MappingSourceContainer#ELEMENT_MAPPING
            {
            	String name= element.getAttribute(CPU_NAME); // See
                                                                 // MappingSourceContainer#ATTR_NAME
                if (name == null) {
                    name= ""; //$NON-NLS-1$
                }
                                  
                List<ISourceContainer> entries= new ArrayList<ISourceContainer>();                
                // Text and comment nodes between entries are skipped, and child elements with any
                // other name are ignored without error.
                for(Node childNode= element.getFirstChild(); childNode != null; childNode= childNode.getNextSibling()) {
                	if (childNode.getNodeType() == 1) { // see Node#ELEMENT_NODE
                		Element child= (Element)childNode;
                        if (CHILD_CONTAINER_ENTRY.equals(child.getNodeName())) {
                        	String childMemento= child.getAttribute(ATTR_MEMENTO);
                            // An entry must carry both the child memento and the child type id,
                            // since the child cannot be rebuilt without either one.
                            if (childMemento == null || childMemento.length() == 0) {
                                abort(CCSDebugMessages.CPUSpecificSourceContainerType_MementoExpected, null);
                            }
                            String childTypeId= child.getAttribute(ATTR_CHILD_TYPE);
                            if (childTypeId == null || childTypeId.length() == 0) {
                                abort(
                                    CCSDebugMessages.CPUSpecificSourceContainerType_TypeExpected,
                                    null);
                            }                            
                            // The type id is resolved through the launch manager, and an id that
                            // matches no registered type aborts the restore.
                            ISourceContainerType type= DebugPlugin.getDefault().getLaunchManager().getSourceContainerType(childTypeId);
                            if (type == null) {
                                abort(CCSDebugMessages.CPUSpecificSourceContainerType_Valid, null);
                            }
                            // Each child restores itself from its own nested memento, which can
                            // itself be a whole XML document held as attribute text.
                            ISourceContainer entry= type.createSourceContainer(childMemento);
                            entries.add(entry);
                        }
                    }
                }
                CPUSpecificContainer container = new CPUSpecificContainer(name);
                container.addSourceContainers(entries.toArray(new ISourceContainer[0]), false);
                return container;
            }
            abort(CCSDebugMessages.CPUSpecificSourceContainerType_MappingExpected, null);
        }
        abort(CCSDebugMessages.CPUSpecificSourceContainerType_InvalidMemento, null);
        // abort always throws, so this line is never executed; Java still requires a return here.
        return null;
    }

    public String getMemento(ISourceContainer container) throws CoreException {
        Document document= newDocument();
        Element element= document.createElement(CPU_SPECIFIC_CONTAINER); // see MappingSourceContainer#ELEMENT_MAPPING
        // Passing a container of any other class fails this cast with a ClassCastException.
        CPUSpecificContainer cpuSpecificContainer= (CPUSpecificContainer)container;
        element.setAttribute(CPU_NAME, cpuSpecificContainer.getCPUName()); // see MappingSourceContainer#ATTR_NAME

        ISourceContainer[] entries= container.getSourceContainers();
        for (int i= 0; i < entries.length; i++) {
            Element child= document.createElement(CHILD_CONTAINER_ENTRY); // see MappingSourceContainer#ELEMENT_MAP_ENTRY

            ISourceContainerType childType= entries[i].getType();
            child.setAttribute(ATTR_CHILD_TYPE, childType.getId()); // see MappingSourceContainer#ATTR_CHILD_TYPE
            // The child's memento is stored as an attribute value, so XML serialization escapes
            // any nested markup and createSourceContainer reads it back verbatim.
            child.setAttribute(ATTR_MEMENTO, childType.getMemento(entries[i])); // see MappingSourceContainer#ATTR_MEMENTO

            element.appendChild(child);
        }

        document.appendChild(element);
        return serializeDocument(document);
    }
}
