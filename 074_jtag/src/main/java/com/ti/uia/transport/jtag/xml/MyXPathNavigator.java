package com.ti.uia.transport.jtag.xml;

import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class provides support for XPath parsing of an XML file.
 */
public class MyXPathNavigator implements IDisposable
{
    //  xmlFileName
    //  The name of the XML file being parsed.
    public String xmlFileName = "";

    // xmlFile
    // the File that refers to the XML file on disk
    public File xmlFile = null;

    // factory
    // an XPathFactory field; the constructor uses a local factory instead
    public XPathFactory factory = null;

    // xpath
    // the XPath object used by the XPathNavigator used to select nodes from
    // the xmlDoc
    private XPath xpath = null;

    // listOfNodes
    // The current list of nodes in the xml file.
    public Vector<Node> listOfNodes = null;

    // xmlDoc
    // the Xml Document object to be navigated using the XPathNavigator
    private Document xmlDoc = null;

    public String strRootElementPath = "";

    // XPathNavigator
    public MyXPathNavigator(String xmlFileName, String strRootElementPath) 
    {
    	// Nothing is parsed here. The document is built lazily on the first getXmlDoc call.
    	this.xmlFileName = xmlFileName;
    	this.strRootElementPath = strRootElementPath;
    	
    	this.listOfNodes = new Vector<Node>();
    	this.xpath = null;

    	this.xmlFile = new File(xmlFileName);
    	// When the file is missing, xpath stays null. Callers check getXpath() for null before
    	// using this navigator.
    	if (xmlFile.exists())
    	{
	        XPathFactory factory = XPathFactory.newInstance();
	        this.xpath = factory.newXPath();            
    	}
    }

    private void createDocument()
    {
    	// On any parse or XPath failure the stack trace is printed and xmlDoc may stay null, so
    	// getXmlDoc returns null.
    	if (this.xmlFile.exists())
    	{
	        try 
			{
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				// Namespace awareness applies to the root path compiled below, which carries no
				// namespace prefix.
				domFactory.setNamespaceAware(true);
				// Do not resolve external entities while parsing.
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				this.xmlDoc = builder.parse(this.xmlFile.toURI().toString());
				
				XPathExpression expr;
				expr = xpath.compile(this.strRootElementPath);					
				
				Object result = expr.evaluate(this.xmlDoc,XPathConstants.NODESET);
				NodeList nodelist = (NodeList)result;
				
				// This fills listOfNodes from the root-path query. select() does not use that list
				// and evaluates each query again.
				this.setNodeList(nodelist);
			} 
	        catch (XPathExpressionException e) 
			{
				e.printStackTrace();
			} 
	        catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			} 
	        catch (SAXException e) 
			{
				e.printStackTrace();
			} 
	        catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    	
    }
    
    /**
     * Returns the XmlDoc associated with this object, creating it on first use.
     * @return the current XML Document, or null if it could not be created.
     */
    public Document getXmlDoc()
    {
        // This runs the parse only while the document is still null. A failed parse is therefore
        // retried on every call.
        if (this.xmlDoc == null)
        {
        	// Need to create the document
        	this.createDocument();
        }
            
        return this.xmlDoc ;
    }

    /**
     * Returns the XPath of this object.
     * @return the current XPath associated with this object, or null if the file did not exist.
     */
    public XPath getXpath()
    {
        return this.xpath;
    }

    private void setNodeList(NodeList nodes)
    {
    	this.listOfNodes.clear();
    	int count = nodes.getLength();
    	for (int i = 0; i < count; i++)
    	{
    		this.listOfNodes.add(nodes.item(i));
    	}
    }
    
    private Vector<Node> getVector(NodeList nodes)
    {
    	Vector<Node> result = new Vector<Node>();
    	int count = nodes.getLength();
    	for (int i = 0; i < count; i++)
    	{
    		result.add(nodes.item(i));
    	}
    	
    	return result;
    }
    
    public MyXPathNodeIterator select(String strXPath)
    {
        MyXPathNodeIterator result = null;

        try
        {
			// Only XPathExpressionException is caught, in which case the result is null. A null
			// xpath gives a NullPointerException, which reaches the caller.
			XPathExpression expr = this.getXpath().compile(strXPath);
			Object nodeset = expr.evaluate(this.getXmlDoc(),XPathConstants.NODESET);
			NodeList nodelist = (NodeList)nodeset;
			result = new MyXPathNodeIterator(getVector(nodelist));
        } 
        catch (XPathExpressionException e)
        {
        	JTTrace.logException("Exception parsing " + strXPath + " for file " + this.xmlFileName, "MyXPathNavigator.select", e, null);
            e.printStackTrace();
        }
        return result;
    }

    public MyXPathNodeIterator moveToRoot() 
    {
        return this.select(this.strRootElementPath);
    }

    /**
     * Returns the contents of a node denoted by a given path.
     * @param strXPath - path to node whose contents are needed
     * @return contents of the given node 'strXPath' if the node exists; otherwise, empty string.
     * @throws XPathExpressionException if the node is invalid
     */
    public String getTextStringValue(String strXPath) throws XPathExpressionException
    {    	
        String result = "";

        //Create the expression - add "text()" to ensure that only the text of the node is returned.
        String strExpr = this.appendSlashIfNecessary(strXPath) + "text()";
        
        // Prefix with "//" if not present already.
        if (strExpr.startsWith("//") == false)
        {
        	// A path with no slash is made a descendant search with "//", and a path with a single
        	// leading slash gets another "/". For example, "a/b" becomes "//a/b/text()" and "/a"
        	// becomes "//a/text()".
        	if (strExpr.startsWith("/") == false)
        	{
        		strExpr = "//" + strExpr;
        	}
        	else
        	{
        		strExpr = "/" + strExpr;
        	}

        }

        XPathExpression expr = this.getXpath().compile(strExpr);
		Object nodeset = expr.evaluate(this.getXmlDoc(),XPathConstants.NODESET);
		NodeList nodeList = (NodeList)nodeset;
		
		// Only the first matching text node is returned. With no match the result is an empty
		// string.
		if (nodeset != null)
		{
			Node node = nodeList.item(0);
			if (node != null)
			{
				result = node.getTextContent();
			}
		}

        return result;
    }

    
    /**
     * Ensures that a non-empty path ends with a forward slash
     * @param strPath - path whose ending should be tested for a training forward slash.
     * @return the path ending with a trailing forward slash, or the path unchanged if it is empty.
     */
    public String appendSlashIfNecessary(String strPath)
    {
        String result = strPath;
        if (strPath.length() > 0)
        {
       	    if (strPath.endsWith("/") == false)
            {
            	result = result + "/";
            }
        }
        return result;
    }

    
    /**
     * strips the forward slash off the end of the strPath if it is present
     * @param strPath - the path to check for an ending slash
     * @return the path with trailing forward slash stripped under all circumstances.
     */
    public String stripSlashIfNecessary(String strPath) 
    {
        String result = strPath;
        
        // The length test keeps an empty string unchanged. Only one trailing slash is removed, so
        // "a//" becomes "a/".
        if (    (strPath.length() >= 1)
        	 && (strPath.endsWith("/") == true))
        {
        	result = strPath.substring(0, strPath.length()-1);
        }
                                
        return result;
    }
    
    
    /**
     * Return an iterator over the child nodes of the first node found using the specified XPath expression, or null if none is found.
     */
    public MyXPathNodeIterator selectChildNodesOf(String strNavPath) 
    {
        MyXPathNodeIterator result = null;
        MyXPathNodeIterator nodeIterator = null;

        try 
        {
        	nodeIterator = this.select(strNavPath);

        	result = null;
        	// Only the current node's children are returned. Further matches of the path are
        	// ignored.
        	if ((nodeIterator != null) && (nodeIterator.hasNext()))
        	{
	            // Get the child nodes of the current node
	            result = nodeIterator.getCurrent().getIteratorForChildNodes();
	        }
        } 
        catch (Exception ex) {
            if(JTTrace.IsTraceErrorsEnabled){
                JTTrace.logException("Exception searching for " + strNavPath, "XPathNavigator.selectChildNodesOf", ex, null);      
            }
        }
        return result;
    }
    

    public void dispose()
    {
    	this.dispose(true);
    }
    
    private boolean disposed = false;
	/**
	 * Once disposed, further calls do nothing. The XPath object and the root path are kept, so
	 * getXmlDoc would try to use xmlFile after dispose.
	 */
	protected synchronized void dispose(boolean disposing) 
	{
        if (! disposed) 
        {
            if (disposing) 
            {
            	this.listOfNodes.clear();
            	this.xmlDoc = null;
            	this.xmlFile = null;
            }
        }
        disposed = true;
    }
	
	/**
	 * Use when an object is being shared.
	 */
	public void acquire()
	{
		// Sharing not supported at this time
	}
	
	/**
     * Checks if object has been disposed.
     * @return boolean
     */
    public boolean isDisposed() 
    {
		return disposed;
	}		

}
