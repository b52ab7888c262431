/*
 * Loads breakpoint type descriptions from XML files and turns each into a NewBreakpointInfo
 * holding its targets, the views it can be shown in, default property groups, submit sequence and
 * dialog widgets. A lazily created single instance reads the product's version in its constructor
 * and then runs initInfo. initInfo scans a bundle resource folder, then a folder under the base
 * directory from PathManager, and parses every file whose name ends in xml. It drops files that
 * are hidden or whose version range excludes the running product. Each element child of a file's
 * root goes to one private parse method, and dialog widgets are built by small attribute and
 * child-element readers. A file that fails at any step is logged and left out, so the others still
 * load.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.CheckBoxInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.ComboBoxInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.EnableConditionInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.FileBrowseInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.LabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.TextInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.WidgetInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.DefaultPropertyInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInBreakpointViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInDisassemblyViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInEditorInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInMethodObjectInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInVariableObjectInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.TargetInfo;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Internal use only. Subject to change.
 * 
 * XML parser for breakpoints in "new" XML format.
 * 
 */
@SuppressWarnings("restriction")
public class NewBreakpointXmlParser
{
    /**
     * Singleton instance
     */
    private static NewBreakpointXmlParser fInstance = null;

    /**
     * Returns the singleton instance.
     * 
     * @return The singleton instance
     */
    public static NewBreakpointXmlParser getInstance()
    {
        // Created on the first call, and the constructor parses all the XML at once, so the first
        // caller pays the cost of reading every file. Later calls return the same object and its
        // already-parsed array.
        if (fInstance == null)
        {
            fInstance = new NewBreakpointXmlParser();
        }
        return fInstance;
    }

    /**
     * List of info for each breakpoint parsed from xml.
     */
    private NewBreakpointInfo[] fInfo;

    /**
     * Version of CCS IDE (as found in product definition).
     */
    private Version            productVersion;

    /**
     * Private constructor. Called only once during the lifetime to initialize
     * info from xml.
     */
    private NewBreakpointXmlParser()
    {
        // initInfo compares the ccs.min.ver and ccs.max.ver attributes against this product
        // version, so the version must be set before initInfo runs.
        Bundle producingBundle = Platform.getProduct().getDefiningBundle();
        productVersion = producingBundle.getVersion();
        initInfo();
    }

    /**
     * Returns the breakpoint info list.
     * 
     * @return The parsed breakpoint infos
     */
    public NewBreakpointInfo[] getBreakpointInfos()
    {
        // Returns the array stored by the latest initInfo call itself, not a copy. The array is
        // empty rather than null when the scan as a whole failed.
        return fInfo;
    }

    /**
     * Initializes the NewBreakpointInfo objects from the XML files.
     */
    public void initInfo()
    {
        // There are two levels of exception handling. The inner try around each file logs and
        // skips only that file. This outer one catches failures in locating or listing the folders
        // and leaves fInfo as an empty array.
        try
        {
            ArrayList<NewBreakpointInfo> infoList = new ArrayList<NewBreakpointInfo>();

            Bundle debugBundle = CCSDebugUIPlugin.getDefault().getBundle();
            URL resDir = debugBundle.getEntry("resources/newBp");
            // toFileURL gives a file-system URL for the bundle entry, so its folder can be listed
            // with java.io.File below.
            URL fileURL = FileLocator.toFileURL(resDir);

            // Files from this folder are placed after the bundle's own files, so their infos
            // appear later in the resulting array.
            File customDir = PathManager.INSTANCE.getCCSBaseDir().append("common/IDE/breakpoint/NewBp").toFile();
            File[] customFiles = customDir.listFiles();
            // listFiles returns null when the folder does not exist or cannot be read. Treating
            // that as an empty listing lets the bundle's files load on their own.
            if (customFiles == null)
                customFiles = new File[0];
            // The path part of the file URL is used directly as the bundle folder's location on
            // disk.
            File dir = new File(fileURL.getFile());
            File[] files = dir.listFiles();
            // Merges both listings into one array: indexes below files.length take bundle files
            // and the rest take custom files. With 3 bundle files and 2 custom files, allFiles has
            // 5 entries, and index 4 takes customFiles[4 - 3], that is customFiles[1].
            File[] allFiles = new File[customFiles.length + files.length];
            for (int i = 0; i < allFiles.length; i++)
            {
                if (i < files.length)
                {
                    allFiles[i] = files[i];
                }
                else
                {
                    allFiles[i] = customFiles[i - files.length];
                }
            }

            for (int i = 0; i < allFiles.length; i++)
            {
                try
                {
                    // The check lowercases the name and looks only at its ending, so both a.xml
                    // and A.XML are parsed. Other files in the folders are passed over.
                    if (allFiles[i].getName().toLowerCase().endsWith("xml"))
                    {
                        // The info gets the file's absolute path before any parsing. It is added
                        // to infoList only if every step below succeeds.
                        NewBreakpointInfo info = new NewBreakpointInfo(allFiles[i].getAbsolutePath());

                        FileInputStream dataInputStream = new FileInputStream(allFiles[i]);
                        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                        // do not resolve external entities
                        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // If the parser factory does not support one of these features, setFeature
                        // throws a ParserConfigurationException and the per-file catch skips this
                        // file.
                        docBuilderFactory.setExpandEntityReferences(false);
                        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(dataInputStream);

                        Element rootElement = doc.getDocumentElement();

                        // DOM getAttribute returns an empty string for a missing attribute, which
                        // is why each optional attribute is checked for length and not only for
                        // null.
                        String _hidden = rootElement.getAttribute("hidden");
                        if (_hidden != null && _hidden.length() > 0)
                        {
                            try
                            {
                                boolean hidden = Boolean.parseBoolean(_hidden);
                                // A value of true, in any case, skips the file through continue,
                                // before the version checks or any other attribute is read. false
                                // or any other text keeps the file.
                                if (hidden)
                                    continue;
                            }
                            catch (Exception e)
                            {
                                // ignore invalid value
                            }
                        }

                        // Both bounds are optional, and each applies only when its attribute is
                        // non-empty.
                        Version minVer = null;
                        Version maxVer = null;
                        String _minVer = rootElement.getAttribute("ccs.min.ver");
                        String _maxVer = rootElement.getAttribute("ccs.max.ver");

                        // Check if breakpoint should be loaded based on version
                        // range
                        if (_minVer != null && _minVer.length() > 0)
                        {
                            // A malformed version string makes the Version constructor throw; the
                            // per-file catch logs it and the file is left out.
                            minVer = new Version(_minVer);
                            if (minVer.getQualifier().isEmpty())
                            {
                                // A bound written without a qualifier takes the product's
                                // qualifier, so only major, minor and micro decide the comparison.
                                minVer = new Version(minVer.getMajor(), minVer.getMinor(), minVer.getMicro(), productVersion.getQualifier());
                            }
                            // The range is inclusive: only a product strictly below the minimum
                            // skips the file.
                            if (productVersion.compareTo(minVer) < 0)
                                continue;
                        }
                        if (_maxVer != null && _maxVer.length() > 0)
                        {
                            maxVer = new Version(_maxVer);
                            if (maxVer.getQualifier().isEmpty())
                            {
                                // For a product at 10.2.0.q and ccs.max.ver 10.2.0, the bound
                                // becomes 10.2.0.q and compares equal, so the file loads. Left as
                                // 10.2.0 with an empty qualifier, the product would compare
                                // greater and the file would be skipped.
                                maxVer = new Version(maxVer.getMajor(), maxVer.getMinor(), maxVer.getMicro(), productVersion.getQualifier());
                            }

                            // A product strictly above the maximum skips the file; an equal
                            // version still loads.
                            if (productVersion.compareTo(maxVer) > 0)
                                continue;
                        }

                        // get breakpoint attributes
                        info.fName = rootElement.getAttribute("name");
                        info.fBreakpointName = rootElement.getAttribute("breakpointName");

                        // breakpointType is required in practice: a missing or non-numeric value
                        // makes parseInt throw and the whole file is skipped. isDefault and
                        // showAdvanced, by contrast, read as false when missing.
                        info.fBreakpointType = Integer.parseInt(rootElement.getAttribute("breakpointType"));
                        info.fDefault = Boolean.parseBoolean(rootElement.getAttribute("isDefault"));
                        info.fShowAdvanced = Boolean.parseBoolean(rootElement.getAttribute("showAdvanced"));

                        String enableByDefault = rootElement.getAttribute("enable");
                        // fEnable is assigned only when the attribute is present; otherwise it
                        // keeps the value NewBreakpointInfo gave it.
                        if (enableByDefault != null && enableByDefault.length() > 0)
                        {
                            info.fEnable = Boolean.parseBoolean(enableByDefault);
                        }

                        NodeList childNodes = rootElement.getChildNodes();
                        // Only element children are dispatched; text and comment nodes are
                        // ignored, as are element names not matched below. Assignments overwrite,
                        // so a repeated kind of element replaces the earlier one, except that an
                        // empty defaultProperty leaves the earlier value in place.
                        for (int j = 0; j < childNodes.getLength(); j++)
                        {
                            Node childNode = childNodes.item(j);
                            if (childNode.getNodeType() == Node.ELEMENT_NODE)
                            {
                                // get element name
                                String nodeName = childNode.getNodeName();

                                if (nodeName.equalsIgnoreCase("targets"))
                                {
                                    // Each TargetInfo entry keeps its four target fields as the
                                    // strings read from the file.
                                    TargetInfo[] targets = parseTargetsElementNode(childNode);
                                    info.fSupportedISAs = targets;
                                }
                                else if (nodeName.equalsIgnoreCase("showIn"))
                                {
                                    info.fShowIn = parseShowInElementNode(childNode);
                                }
                                else if (nodeName.equalsIgnoreCase("defaultProperty"))
                                {
                                    DefaultPropertyInfo[] infos = parseDefaultElementNode(childNode);
                                    // A single defaultProperty element is stored as a one-row
                                    // two-dimensional array, the same shape that defaultProperties
                                    // produces.
                                    if (infos.length > 0)
                                    {
                                        info.fDefaultProperties = new DefaultPropertyInfo[][] 
                                        { 
                                            infos 
                                        };
                                    }
                                }
                                else if (nodeName.equals("defaultProperties"))
                                {
                                    info.fDefaultProperties = parseDefaultElementNodes(childNode);
                                }
                                else if (nodeName.equalsIgnoreCase("submitSequence"))
                                {
                                    info.fSubmitSequence = parseSubmitElementNode(childNode);
                                }
                                else if (nodeName.equalsIgnoreCase("dialog"))
                                {
                                    NamedNodeMap attributes = childNode.getAttributes();
                                    // colCount is required on dialog and must be an integer. A
                                    // missing attribute gives a null node, non-numeric text makes
                                    // parseInt throw, and either way the file is skipped.
                                    Node colCountNode = attributes.getNamedItem("colCount");
                                    String colCountString = colCountNode.getTextContent();
                                    info.fDialogGridColCount = Integer.parseInt(colCountString);
                                    info.fWidgets = parseDialogNode(childNode);
                                }
                            }
                        }

                        // Reached only when no exception was thrown and neither the hidden flag
                        // nor the version range excluded the file.
                        infoList.add(info);
                    }
                }
                catch (Exception e)
                {
                    // Logs the file name with the cause and moves on to the next file, so one
                    // malformed file does not block the others.
                    CCSDebugPlugin.log(new StringBuilder("Breakpoint manager failed to parse ").append(allFiles[i].getName()).toString(), e);
                }
            }
            fInfo = infoList.toArray(new NewBreakpointInfo[infoList.size()]);
        }
        catch (Exception e)
        {
            // Replaces any previously loaded array, so a failed rescan leaves callers with no
            // breakpoint infos rather than the old ones.
            fInfo = new NewBreakpointInfo[0];
        }
    }

    /**
     * Parses a targets element node.
     * 
     * @param targetsNode The target node.
     * @return The target info
     */
    private TargetInfo[] parseTargetsElementNode(Node targetsNode)
    {
        // Builds one TargetInfo per element child of the targets element. Each reads the type,
        // familyId, subfamilyId and revision child elements, matched by name without case.
        ArrayList<TargetInfo> targetInfo = new ArrayList<TargetInfo>();

        // target placeholders
        String type = "";
        String familyId = "";
        String subFamilyId = "";
        String revision = "";

        NodeList targetNodes = targetsNode.getChildNodes();

        // encounters all nodes in targets section
        for (int i = 0; i < targetNodes.getLength(); i++)
        {
            Node targetNode = targetNodes.item(i);

            if (targetNode.getNodeType() == Node.ELEMENT_NODE)
            {
                // start of new target found
                if (targetNode.getNodeName().equalsIgnoreCase("target"))
                {
                    // Only element children of a target are examined, and names other than the
                    // four recognized ones are passed over.
                    NodeList targetElementNodes = targetNode.getChildNodes();

                    // encounters all nodes in one target section
                    for (int j = 0; j < targetElementNodes.getLength(); j++)
                    {
                        Node targetElementNode = targetElementNodes.item(j);

                        if (targetElementNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            // get the element nodes for the target
                            String targetElementNodeName = targetElementNode.getNodeName();
                            // getTextContent returns the element's full text including nested
                            // descendants, and the value is stored without trimming.
                            String nodeText = targetElementNode.getTextContent();

                            if (targetElementNodeName.equalsIgnoreCase("type"))
                            {
                                type = nodeText;
                            }
                            else if (targetElementNodeName.equalsIgnoreCase("familyId"))
                            {
                                familyId = nodeText;
                            }
                            else if (targetElementNodeName.equalsIgnoreCase("subfamilyId"))
                            {
                                subFamilyId = nodeText;
                            }
                            else if (targetElementNodeName.equalsIgnoreCase("revision"))
                            {
                                revision = nodeText;
                            }
                        }
                    }
                }
                // end of one current target found
                targetInfo.add(new TargetInfo(type, familyId, subFamilyId, revision));
            }
        }
        return targetInfo.toArray(new TargetInfo[targetInfo.size()]);
    }

    /**
     * Parses a ShowIn element node.
     * 
     * @param showInNode The ShowIn element node.
     * @return The array of ShowInInfo
     */
    private ShowInInfo[] parseShowInElementNode(Node showInNode)
    {
        // Each element child of showIn names one view. The element name picks which ShowInInfo
        // subclass is built, and names not listed below add nothing.
        ArrayList<ShowInInfo> infoList = new ArrayList<ShowInInfo>();
        NodeList viewNodes = showInNode.getChildNodes();
        for (int i = 0; i < viewNodes.getLength(); i++)
        {
            Node viewNode = viewNodes.item(i);
            if (viewNode.getNodeType() == Node.ELEMENT_NODE)
            {
                NamedNodeMap viewNodeAttributes = viewNode.getAttributes();
                // isAutoSubmit
                Node autoSubmitNode = viewNodeAttributes.getNamedItem("autoSubmit");
                // autoSubmit is required on every view element, even on names not recognized
                // below. A missing attribute gives a null node, and the exception skips the whole
                // file. Any value other than true, in any case, reads as false.
                String autoSubmitString = autoSubmitNode.getTextContent();

                boolean autoSubmit = Boolean.parseBoolean(autoSubmitString);

                // page
                int page = 0;
                // page is optional and defaults to 0; a non-numeric value is swallowed and also
                // leaves 0. Only the editor entry passes page on.
                Node pageNode = viewNodeAttributes.getNamedItem("page");
                if (pageNode != null)
                {
                    try
                    {
                        String pageString = pageNode.getTextContent();
                        page = Integer.parseInt(pageString);
                    }
                    catch (Exception e)
                    {
                        // ignore invalid page
                    }
                }

                String viewNodeName = viewNode.getNodeName();

                // breakpointView takes only the autoSubmit flag, and any children it has are not
                // read.
                if (viewNodeName.equalsIgnoreCase("breakpointView"))
                {
                    // there is no property selection for this one
                    infoList.add(new ShowInBreakpointViewInfo(autoSubmit));
                }
                else if (viewNodeName.equalsIgnoreCase("editor"))
                {
                    // Each property child adds its id and selectionLocation texts to two separate
                    // lists. The two arrays line up by position only when every property has both
                    // children.
                    ArrayList<String> property = new ArrayList<String>();
                    ArrayList<String> propertySelection = new ArrayList<String>();

                    NodeList childNodes = viewNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        Node childNode = childNodes.item(j);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            String childNodeName = childNode.getNodeName();

                            if (childNodeName.equalsIgnoreCase("property"))
                            {
                                NodeList grandChildNodes = childNode.getChildNodes();
                                for (int k = 0; k < grandChildNodes.getLength(); k++)
                                {
                                    Node grandChildNode = grandChildNodes.item(k);
                                    if (grandChildNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        String grandChildNodeName = grandChildNode.getNodeName();
                                        if (grandChildNodeName.equalsIgnoreCase("id"))
                                        {
                                            property.add(grandChildNode.getTextContent());
                                        }
                                        else if (grandChildNodeName.equalsIgnoreCase("selectionLocation"))
                                        {
                                            propertySelection.add(grandChildNode.getTextContent());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // SelectionType
                    ShowInEditorInfo.SelectionType selectionType = ShowInEditorInfo.SelectionType.source;
                    // selectionType is required on an editor element. variable and register,
                    // compared without case, select those types, and any other value falls back to
                    // source.
                    Node selectionTypeNode = viewNodeAttributes.getNamedItem("selectionType");
                    String selectionTypeString = selectionTypeNode.getTextContent();
                    if (selectionTypeString.equalsIgnoreCase("variable"))
                    {
                        selectionType = ShowInEditorInfo.SelectionType.variable;
                    }
                    else if (selectionTypeString.equalsIgnoreCase("register"))
                    {
                        selectionType = ShowInEditorInfo.SelectionType.register;
                    }

                    // add the editor show in info
                    infoList.add(new ShowInEditorInfo(autoSubmit, selectionType, page, property.toArray(new String[property.size()]), propertySelection
                        .toArray(new String[propertySelection.size()])));
                }
                else if (viewNodeName.equalsIgnoreCase("disassemblyView"))
                {
                    // Collected the same way as for editor, but no page or selection type is
                    // passed on.
                    ArrayList<String> property = new ArrayList<String>();
                    ArrayList<String> propertySelection = new ArrayList<String>();

                    NodeList childNodes = viewNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        Node childNode = childNodes.item(j);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            String childNodeName = childNode.getNodeName();

                            if (childNodeName.equalsIgnoreCase("property"))
                            {
                                NodeList grandChildNodes = childNode.getChildNodes();
                                for (int k = 0; k < grandChildNodes.getLength(); k++)
                                {
                                    Node grandChildNode = grandChildNodes.item(k);
                                    if (grandChildNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        String grandChildNodeName = grandChildNode.getNodeName();
                                        if (grandChildNodeName.equalsIgnoreCase("id"))
                                        {
                                            property.add(grandChildNode.getTextContent());
                                        }
                                        else if (grandChildNodeName.equalsIgnoreCase("selectionLocation"))
                                        {
                                            propertySelection.add(grandChildNode.getTextContent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // add the disassembly show in info
                    infoList.add(new ShowInDisassemblyViewInfo(autoSubmit, property.toArray(new String[property.size()]), propertySelection.toArray(new String[propertySelection.size()])));
                }
                else if (viewNodeName.equalsIgnoreCase("methodObject"))
                {
                    // Uses the same collection as editor, but only the first id and the first
                    // selection location are passed on. With no id or no selectionLocation child,
                    // get(0) throws and the file is skipped.
                    ArrayList<String> property = new ArrayList<String>();
                    ArrayList<String> propertySelection = new ArrayList<String>();

                    NodeList childNodes = viewNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                    	Node childNode = childNodes.item(j);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            String childNodeName = childNode.getNodeName();

                            if (childNodeName.equalsIgnoreCase("property"))
                            {
                                NodeList grandChildNodes = childNode.getChildNodes();
                                for (int k = 0; k < grandChildNodes.getLength(); k++)
                                {
                                    Node grandChildNode = grandChildNodes.item(k);
                                    if (grandChildNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        String grandChildNodeName = grandChildNode.getNodeName();
                                        if (grandChildNodeName.equalsIgnoreCase("id"))
                                        {
                                            property.add(grandChildNode.getTextContent());
                                        }
                                        else if (grandChildNodeName.equalsIgnoreCase("selectionLocation"))
                                        {
                                            propertySelection.add(grandChildNode.getTextContent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // add the methodObject show in info
                    infoList.add(new ShowInMethodObjectInfo(autoSubmit, property.get(0), propertySelection.get(0)));
                }
                else if (viewNodeName.equalsIgnoreCase("variableObject"))
                {
                    // As with methodObject, only the first id and the first selection location are
                    // used, and the same requirement applies.
                    ArrayList<String> property = new ArrayList<String>();
                    ArrayList<String> propertySelection = new ArrayList<String>();

                    NodeList childNodes = viewNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                    	Node childNode = childNodes.item(j);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            String childNodeName = childNode.getNodeName();

                            if (childNodeName.equalsIgnoreCase("property"))
                            {
                                NodeList grandChildNodes = childNode.getChildNodes();
                                for (int k = 0; k < grandChildNodes.getLength(); k++)
                                {
                                    Node grandChildNode = grandChildNodes.item(k);
                                    if (grandChildNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        String grandChildNodeName = grandChildNode.getNodeName();
                                        if (grandChildNodeName.equalsIgnoreCase("id"))
                                        {
                                            property.add(grandChildNode.getTextContent());
                                        }
                                        else if (grandChildNodeName.equalsIgnoreCase("selectionLocation"))
                                        {
                                            propertySelection.add(grandChildNode.getTextContent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // add the variableObject show in info
                    infoList.add(new ShowInVariableObjectInfo(autoSubmit, property.get(0), propertySelection.get(0)));
                }
            }
        }
        return infoList.toArray(new ShowInInfo[infoList.size()]);
    }

    /**
     * Parse a default element node.
     * 
     * @param defaultNode The default element node
     * @return The array of DefaultPropertyInfo
     */
    private DefaultPropertyInfo[] parseDefaultElementNode(Node defaultNode)
    {
        // Reads each element child of a default group as one property, whatever its element name,
        // from its name and value attributes. Both attributes are required, since a missing one
        // gives a null node and an exception that skips the file.
        ArrayList<DefaultPropertyInfo> infoList = new ArrayList<DefaultPropertyInfo>();
        NodeList propertyNodes = defaultNode.getChildNodes();
        for (int i = 0; i < propertyNodes.getLength(); i++)
        {
            Node propertyNode = propertyNodes.item(i);
            if (propertyNode.getNodeType() == Node.ELEMENT_NODE)
            {
                NamedNodeMap attributes = propertyNode.getAttributes();

                String name = attributes.getNamedItem("name").getTextContent();
                String value = attributes.getNamedItem("value").getTextContent();

                infoList.add(new DefaultPropertyInfo(name, value));
            }
        }
        // Returns an empty array when the group has no element children, which initInfo treats as
        // nothing to store for a single defaultProperty.
        return infoList.toArray(new DefaultPropertyInfo[0]);
    }

    /**
     * Parse a defaultProperties element node.
     * 
     * @param defaultNodes The defaultProperties element node
     * @return The array of DefaultPropertyInfo arrays
     */
    private DefaultPropertyInfo[][] parseDefaultElementNodes(Node defaultNodes)
    {
        // Each element child is one group of defaults, parsed by parseDefaultElementNode and kept
        // in document order. Unlike the single-group case, empty groups are kept as empty rows.
        ArrayList<DefaultPropertyInfo[]> infoLists = new ArrayList<DefaultPropertyInfo[]>();
        NodeList propertyNodes = defaultNodes.getChildNodes();
        for (int i = 0; i < propertyNodes.getLength(); i++)
        {
            Node propertyNode = propertyNodes.item(i);
            if (propertyNode.getNodeType() == Node.ELEMENT_NODE)
            {
                infoLists.add(parseDefaultElementNode(propertyNode));
            }
        }
        return infoLists.toArray(new DefaultPropertyInfo[0][0]);
    }

    /**
     * Parse a submit element node.
     * 
     * @param submitNode The submit element node
     * @return The array of string
     */
    private String[] parseSubmitElementNode(Node submitNode)
    {
        // Each element child adds its text, in document order and regardless of element name,
        // building the sequence stored as fSubmitSequence.
        ArrayList<String> infoList = new ArrayList<String>();
        NodeList idNodes = submitNode.getChildNodes();
        for (int i = 0; i < idNodes.getLength(); i++)
        {
            Node idNode = idNodes.item(i);
            if (idNode.getNodeType() == Node.ELEMENT_NODE)
            {
                infoList.add(idNode.getTextContent());
            }
        }
        return infoList.toArray(new String[infoList.size()]);
    }

    /**
     * Parse a dialog element node.
     * 
     * @param layoutNode The dialog element node
     * @return The array of WidgetInfo.
     */
    private WidgetInfo[] parseDialogNode(Node layoutNode)
    {
        // Widgets are returned in document order, and unknown element names are skipped. Every
        // widget reads its text, size hints, alignments, spans and id through the getWidget
        // helpers below, and gets its secondary ids through setSecondaryId after construction.
        ArrayList<WidgetInfo> infoList = new ArrayList<WidgetInfo>();
        NodeList widgetNodes = layoutNode.getChildNodes();
        for (int i = 0; i < widgetNodes.getLength(); i++)
        {
            Node widgetNode = widgetNodes.item(i);
            if (widgetNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String widgetName = widgetNode.getNodeName();
                if (widgetName.equalsIgnoreCase("label"))
                {
                    // Labels are the only widget built without an enable condition.
                    LabelInfo info = new LabelInfo(getWidgetText(widgetNode), getWidgetWidthHint(widgetNode), getWidgetHeightHint(widgetNode),
                        getWidgetHorizontalAlign(widgetNode), getWidgetVerticalAlign(widgetNode), getWidgetHorizontalSpan(widgetNode), getWidgetVerticalSpan(widgetNode),
                        getWidgetId(widgetNode));
                    info.setSecondaryId(getWidgetSecondaryId(widgetNode));
                    infoList.add(info);
                }
                else if (widgetName.equalsIgnoreCase("textbox"))
                {
                    TextInfo info = new TextInfo(getWidgetText(widgetNode), getWidgetWidthHint(widgetNode), getWidgetHeightHint(widgetNode),
                        getWidgetHorizontalAlign(widgetNode), getWidgetVerticalAlign(widgetNode), getWidgetHorizontalSpan(widgetNode), getWidgetVerticalSpan(widgetNode),
                        getWidgetId(widgetNode), getWidgetEnableCondition(widgetNode));
                    info.setSecondaryId(getWidgetSecondaryId(widgetNode));
                    infoList.add(info);
                }
                else if (widgetName.equalsIgnoreCase("comboBox"))
                {
                    // Starts empty, so a combo box without a choices child still gets an empty
                    // choice list.
                    String[] choiceList = new String[0];
                    NodeList childNodes = widgetNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        Node node = childNodes.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (node.getNodeName().equalsIgnoreCase("choices"))
                            {
                                NodeList items = node.getChildNodes();
                                ArrayList<String> itemList = new ArrayList<String>();
                                for (int k = 0; k < items.getLength(); k++)
                                {
                                    Node item = items.item(k);
                                    if (item.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        if (item.getNodeName().equalsIgnoreCase("item"))
                                        {
                                            itemList.add(item.getTextContent());
                                        }
                                    }
                                }
                                choiceList = itemList.toArray(new String[itemList.size()]);
                                // Only the first choices element is read, and the break ends the
                                // search once it is found. Within it, only item elements count.
                                break;
                            }
                        }
                    }
                    ComboBoxInfo info = new ComboBoxInfo(getWidgetText(widgetNode), getWidgetWidthHint(widgetNode), getWidgetHeightHint(widgetNode),
                        getWidgetHorizontalAlign(widgetNode), getWidgetVerticalAlign(widgetNode), getWidgetHorizontalSpan(widgetNode), getWidgetVerticalSpan(widgetNode),
                        choiceList, getWidgetId(widgetNode), getWidgetEnableCondition(widgetNode));
                    info.setSecondaryId(getWidgetSecondaryId(widgetNode));
                    infoList.add(info);
                }
                else if (widgetName.equalsIgnoreCase("fileBrowse"))
                {
                    ArrayList<String> filterName = new ArrayList<String>();
                    ArrayList<String> filterExtension = new ArrayList<String>();
                    int defaultFilter = 0;
                    NodeList childNodes = widgetNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        Node node = childNodes.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (node.getNodeName().equalsIgnoreCase("filter"))
                            {
                                // Only the first filter element is read. Its default attribute is
                                // required and must be an integer, and it is passed on with no
                                // check against the number of filter types.
                                defaultFilter = Integer.parseInt(node.getAttributes().getNamedItem("default").getTextContent());
                                NodeList filterNodes = node.getChildNodes();
                                for (int k = 0; k < filterNodes.getLength(); k++)
                                {
                                    Node filterNode = filterNodes.item(k);
                                    if (filterNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        if (filterNode.getNodeName().equalsIgnoreCase("type"))
                                        {
                                            String filter = filterNode.getTextContent();
                                            // Each type text is split at its first bar into a
                                            // display name and an extension pattern. Source|*.c
                                            // gives name Source and extension *.c, and a|b|c gives
                                            // name a and extension b|c. Text with no bar makes
                                            // indexOf return -1, substring throws, and the file is
                                            // skipped.
                                            int l = filter.indexOf("|");
                                            filterName.add(filter.substring(0, l));
                                            filterExtension.add(filter.substring(l + 1));
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    FileBrowseInfo info = new FileBrowseInfo(getWidgetText(widgetNode), getWidgetWidthHint(widgetNode), getWidgetHeightHint(widgetNode),
                        getWidgetHorizontalAlign(widgetNode), getWidgetVerticalAlign(widgetNode), getWidgetHorizontalSpan(widgetNode), getWidgetVerticalSpan(widgetNode),
                        filterName.toArray(new String[filterName.size()]), filterExtension.toArray(new String[filterExtension.size()]), defaultFilter,
                        getWidgetId(widgetNode), getWidgetEnableCondition(widgetNode));
                    info.setSecondaryId(getWidgetSecondaryId(widgetNode));
                    infoList.add(info);
                }
                else if (widgetName.equalsIgnoreCase("checkBox"))
                {
                    // Values used when the children are absent: unchecked and left-aligned.
                    boolean checked = false;
                    boolean leftAligned = true;

                    NodeList childNodes = widgetNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        // A checked child reads as true only for the text true, in any case; any
                        // other text leaves the box unchecked.
                        Node node = childNodes.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            String nodeName = node.getNodeName();
                            if (nodeName.equalsIgnoreCase("checked"))
                                checked = Boolean.parseBoolean(node.getTextContent());
                            else if (nodeName.equalsIgnoreCase("align"))
                            {
                                String alignment = node.getTextContent();
                                // Any align value other than left, including an empty one, turns
                                // left alignment off.
                                if (alignment.equalsIgnoreCase("left"))
                                    leftAligned = true;
                                else
                                    leftAligned = false;
                            }
                        }
                    }
                    CheckBoxInfo info = new CheckBoxInfo(getWidgetText(widgetNode), getWidgetWidthHint(widgetNode), getWidgetHeightHint(widgetNode),
                        getWidgetHorizontalAlign(widgetNode), getWidgetVerticalAlign(widgetNode), getWidgetHorizontalSpan(widgetNode), getWidgetVerticalSpan(widgetNode),
                        checked, leftAligned, getWidgetId(widgetNode), getWidgetEnableCondition(widgetNode));
                    info.setSecondaryId(getWidgetSecondaryId(widgetNode));
                    infoList.add(info);
                }
            }
        }
        return infoList.toArray(new WidgetInfo[infoList.size()]);
    }

    /**
     * Returns the id of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The widget id
     */
    private String getWidgetId(Node widgetNode)
    {
        // The id attribute is optional, and an absent one yields an empty string.
        NamedNodeMap attributes = widgetNode.getAttributes();
        Node idNode = attributes.getNamedItem("id");
        if (idNode != null)
        {
            return idNode.getTextContent();
        }
        return "";
    }

    /**
     * Returns the secondary ids (attributes id_0, id_1, ...) of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The secondary ids
     */
    private String[] getWidgetSecondaryId(Node widgetNode)
    {
        ArrayList<String> id = new ArrayList<String>();
        NamedNodeMap attributes = widgetNode.getAttributes();
        int i = 0;
        while (true)
        {
            // Probes id_0, id_1 and so on, stopping at the first missing index, so the numbering
            // must be contiguous. With id_0, id_1 and id_3 present, only the first two are
            // returned.
            Node idNode = attributes.getNamedItem(new StringBuilder("id_").append(Integer.toString(i)).toString());
            if (idNode == null)
                break;
            id.add(idNode.getTextContent());
            i++;
        }
        return id.toArray(new String[id.size()]);
    }

    /**
     * Get the text attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The text attribute of the node
     */
    private String getWidgetText(Node widgetNode)
    {
        // Uses the first text child element, matched without case, and ignores any later ones.
        // With none, it returns an empty string.
        NodeList nodes = widgetNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node.getNodeName().equalsIgnoreCase("text"))
                {
                    return node.getTextContent();
                }
            }
        }
        return "";
    }

    /**
     * Get the width attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The width of the widget
     */
    private int getWidgetWidthHint(Node widgetNode)
    {
        // widthHint is required on every widget. A missing attribute gives a null node and a
        // non-numeric value makes parseInt throw; either way the whole file is skipped.
        Node hintWidth = widgetNode.getAttributes().getNamedItem("widthHint");
        return Integer.parseInt(hintWidth.getTextContent());
    }

    /**
     * Get the height attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The height of the widget
     */
    private int getWidgetHeightHint(Node widgetNode)
    {
        // heightHint has the same requirement as widthHint: present and numeric, or the file is
        // skipped.
        Node hintWidth = widgetNode.getAttributes().getNamedItem("heightHint");
        return Integer.parseInt(hintWidth.getTextContent());
    }

    /**
     * Get the horizonal span attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The span of the widget
     */
    private int getWidgetHorizontalSpan(Node widgetNode)
    {
        // Spans are optional and default to 1. A value that is given must parse as an integer, or
        // the file is skipped.
        Node hSpan = widgetNode.getAttributes().getNamedItem("horizontalSpan");
        if (hSpan != null)
            return Integer.parseInt(hSpan.getTextContent());
        return 1;
    }

    /**
     * Get the vertical span attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The span of the widget
     */
    private int getWidgetVerticalSpan(Node widgetNode)
    {
        // Defaults to 1 when absent; a value that is given must parse as an integer.
        Node vSpan = widgetNode.getAttributes().getNamedItem("verticalSpan");
        if (vSpan != null)
            return Integer.parseInt(vSpan.getTextContent());
        return 1;
    }

    /**
     * Get the horizontal alignment attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The alignment of the widget (1 = left, 2 = center, 3 = right, 4 = fill)
     */
    private int getWidgetHorizontalAlign(Node widgetNode)
    {
        // A missing or unrecognized value returns 1, the same code as left. For example, center
        // gives 2, while an unrecognized value such as middle gives 1.
        Node hAlign = widgetNode.getAttributes().getNamedItem("horizontalAlign");
        if (hAlign != null)
        {
            String align = hAlign.getTextContent();
            if (align.equalsIgnoreCase("left"))
            {
                return 1;
            }
            else if (align.equalsIgnoreCase("right"))
            {
                return 3;
            }
            else if (align.equalsIgnoreCase("center"))
            {
                return 2;
            }
            else if (align.equals("fill"))
            {
                return 4;
            }
        }
        return 1;
    }

    /**
     * Get the vertical alignment attribute of a specific widget.
     * 
     * @param widgetNode The widget node
     * @return The alignment of the widget (1 = top, 2 = center, 3 = bottom, 4 = fill)
     */
    private int getWidgetVerticalAlign(Node widgetNode)
    {
        // Same mapping scheme as the horizontal case, with top in place of left. An absent
        // attribute or an unrecognized value returns 1, the code for top.
        Node vAlign = widgetNode.getAttributes().getNamedItem("verticalAlign");
        if (vAlign != null)
        {
            String align = vAlign.getTextContent();
            if (align.equalsIgnoreCase("top"))
            {
                return 1;
            }
            else if (align.equalsIgnoreCase("bottom"))
            {
                return 3;
            }
            else if (align.equalsIgnoreCase("center"))
            {
                return 2;
            }
            else if (align.equalsIgnoreCase("fill"))
            {
                return 4;
            }
        }
        return 1;
    }

    /**
     * Get the enabling condition of the widget.
     * 
     * @param widgetNode The widget node
     * @return The value of the condition
     */
    private EnableConditionInfo[] getWidgetEnableCondition(Node widgetNode)
    {
        // Each enableCondition child yields one EnableConditionInfo, pairing its id attribute with
        // the texts of its value children in document order. A widget with no conditions gets an
        // empty array.
        ArrayList<EnableConditionInfo> infoList = new ArrayList<EnableConditionInfo>();
        NodeList nodes = widgetNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                String nodeName = node.getNodeName();
                if (nodeName.equalsIgnoreCase("enableCondition"))
                {
                    // id is required on each enableCondition; a missing one gives a null node, and
                    // the exception skips the file.
                    String id = node.getAttributes().getNamedItem("id").getTextContent();
                    ArrayList<String> values = new ArrayList<String>();
                    NodeList childNodes = node.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        Node valueNode = childNodes.item(j);
                        if (valueNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (valueNode.getNodeName().equalsIgnoreCase("value"))
                            {
                                values.add(valueNode.getTextContent());
                            }
                        }
                    }
                    infoList.add(new EnableConditionInfo(id, values.toArray(new String[values.size()])));
                }
            }
        }
        return infoList.toArray(new EnableConditionInfo[infoList.size()]);
    }

}
