package com.ti.uia.transport.jtag.xml;

import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;
import com.ti.uia.transport.jtag.model.LoggerDescriptor;

import java.io.File;
import java.util.ArrayList;

/**
 *  This class stores the information found in the XML file that the provided by the target.
 *
 */
public class JTXmlLoggerInfo 
{
    
    /**
     * Builds the logger list from the target's XML file. It is ready to use only when the file
     * name is non-null, the file exists and an XPath object was created. Otherwise the loggers
     * list is left untouched.
     */
    public JTXmlLoggerInfo(String xmlFileName, ArrayList<LoggerDescriptor> listOfLoggers)
    {

    	this.setXmlFileName(xmlFileName);
        
        this.readyToUse = false;
        if ( (xmlFileName != null))
        {
        	// The root path selects the RtaDecoderData element. Every later query in this class
        	// starts from that node.
        	this.xpathNav = new MyXPathNavigator(xmlFileName, "/xdc.runtime.Types.RtaDecoderData");
            File xmlFile = new File(this.getXmlFileName());
            if (     ((xmlFile.exists()))
        		  && (this.xpathNav != null)
        		  && (this.xpathNav.getXpath() != null)
        	   )
            {
            	this.readLoggerInfoFromXmlFile(listOfLoggers);
                // This is set even when readLoggerInfoFromXmlFile returns false, so ready to use
                // does not mean that any loggers were read.
                this.readyToUse = true;
            }            	
        }
    }

    /**
     * Reads the XMLs file to find logger information.
     * @param listOfLoggers - list of loggers that should be updated to store
     *        information that is found in the XML file.
     * @return  true if successful; otherwise, false.
     */
    public boolean readLoggerInfoFromXmlFile(ArrayList<LoggerDescriptor> listOfLoggers) 
    {
    	// Any exception below is swallowed and gives false. Loggers added before the failure stay
    	// in the caller's list.
    	boolean result = false;

        XmlHelper xmlHelper = new XmlHelper();
    	
        try
        {
	       // Set the current node to the root.
	        MyXPathNodeIterator rtaXmlFileIterator = this.getXpathNav().moveToRoot(); 
	        if ((rtaXmlFileIterator != null) && rtaXmlFileIterator.hasNext())
	        {
	            XmlElement rootNode = rtaXmlFileIterator.getCurrent();
				MyXPathNodeIterator nodeIterator = rootNode.getIteratorForChildNodes();
	      
	            // Get the modMap nodes.
				MyXPathNodeIterator moduleIterator = nodeIterator.getIteratorForNodesWithName("modMap", true); 
	      
	            // Get the loggers from the loggers node.
				MyXPathNodeIterator loggerIterator = nodeIterator.getIteratorForNodesWithName("loggers", true);
	            
				// Get the loggers-length node to get the number of loggers.
		        XmlElement numLoggersNode = nodeIterator.findFirstNodeWithName("loggers-length", false, true);

		        int numLoggers = 0;
	            // If the length node is missing or unreadable, the count is 0 and no logger is
	            // added.
	            numLoggers = xmlHelper.getInt(numLoggersNode, "loggers-length", 0, 0); 	            

				int index = 0;
				XmlElement loggerNode = loggerIterator.get(index++);
	      	
	            // index is already 1 after the first get, so the test "index <= numLoggers" lets
	            // exactly numLoggers entries through. For example, with 3 it reads indices 0, 1
	            // and 2. It stops early if fewer logger nodes exist.
	            while ((loggerNode != null) && (index <= numLoggers)) 
	            {
	            	LoggerDescriptor loggerInfo = createLoggerDescriptor(loggerNode, moduleIterator);
	                listOfLoggers.add(loggerInfo);
	                loggerNode = loggerIterator.get(index++);
	            }
	            result = true;
	        } 
       }
       catch(Exception e)
       {
       }
        return (result);
    }


    /**
     * Creates this LoggerInfo from the provided XML Node.
     * @param loggerNode - Node that contains logger data.
     * @param moduleIterator reference to element with first element of module map
     * @return  newly populated LoggerInfo.
     */
    private LoggerDescriptor createLoggerDescriptor(XmlElement loggerNode, MyXPathNodeIterator moduleIterator) 
    {
    	// The descriptor is always created, even when no module map entry matches the logger's
    	// type.
    	LoggerDescriptor result = null; 

        XmlHelper xmlHelper = new XmlHelper();
    	
        // Field names and resulting attributes.
        String instanceName = xmlHelper.getString(loggerNode, "name", "", 0);
        // A missing instanceId gives -1 and a missing priority gives 0. A missing name or type
        // gives an empty string.
        int instanceId = xmlHelper.getInt(loggerNode, "metaArgs/instanceId", -1, 0);       
        int priority = xmlHelper.getInt(loggerNode, "metaArgs/priority", 0, 0);
        String moduleName = xmlHelper.getString(loggerNode, "type", "", 0);
                        
        // Set up the module name for this logger.
        
        boolean found = false;
        XmlElement moduleNode = null;
        int index = 0;
        
        moduleNode = moduleIterator.get(index++);

        String moduleNameAttribute = "";
        // This is a linear scan of the module map, matched on the "key" attribute. The comparison
        // ignores case and the first match wins.
        while ((found == false) && (moduleNode != null))
        {
        		moduleNameAttribute = moduleNode.getAttribute("key");
        		if (moduleNameAttribute.compareToIgnoreCase(moduleName) == 0)
        		{
        			found = true;
        			// The id value read here is not stored anywhere and does not affect the
        			// descriptor.
        			xmlHelper.getInt(moduleNode, "id", 0, 0);
        		} 
        		else
        		{
        			moduleNode = moduleIterator.get(index++);
        		}
        }
                
        result = new LoggerDescriptor(instanceName, instanceId, priority, moduleName);
        
        return result;
    }


    /**
     * Returns true if this XML section is ready to use.
     * @return - true if ready to use; other false.
     */
	public boolean isReadyToUse() {
		return readyToUse;
	}

    private boolean readyToUse = false;
    
    
    /**
     * Returns file name of the XML file.
     * @return XML file name
     */
    public String getXmlFileName() {
		return xmlFileName;
	}

    /**
     * Sets the current XML file name.
     * @param xmlFileName - file name to set
     */
	public void setXmlFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}


	private String xmlFileName;
    
    /**
     * Returns the XPath for the top of the XML structure.  Note that this may be null if not using XPath.
     * @return the current XPath navigator for the file.
     */
    public MyXPathNavigator getXpathNav() {
		return xpathNav;
	}

    private MyXPathNavigator xpathNav = null;
    

    /**
     * Returns the XML file version.
     * @return XML file version
     */
    public String getXmlFileVersion() {
		return xmlFileVersion;
	}

    /**
     * Sets the XML file version.
     * @param xmlFileVersion XML file version to set
     */
	public void setXmlFileVersion(String xmlFileVersion) {
		this.xmlFileVersion = xmlFileVersion;
	}

	private String xmlFileVersion = "";
}
