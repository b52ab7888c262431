/*
 * Turns the template sets declared in a plugin's plugin.xml into standalone .projectspec files
 * under an output directory. start checks the three required paths and the optional flag.
 * generateProjectSpec then parses plugin.xml into doc, indexes templateGroup elements by id, and
 * fills each template's title and description from plugin.properties. For each templateSet it
 * builds a folder chain from the template's groups, writing a dir.properties into each folder.
 * writetoFile then serializes the whole set, renames its tags and applies the token map file.
 */
package com.ti.ccstudio.apps.internal.temp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TemplatesToProjectSpecs implements IApplication {

    /**
     * One templateGroup's name and description, plus the id of its first nested group element,
     * which the folder walk follows as the parent; the index maps group id to this.
     */
    private class GroupDescriptor {
        final String name;
        final String description;
        final String parentId;

        private GroupDescriptor(String name, String description, String parentId) {
            this.name = name;
            this.description = description;
            this.parentId = parentId;
        }

    }

    /**
     * Holds the parsed plugin.xml; the attribute edits made in generateProjectSpec happen in this
     * tree, so writetoFile serializes the edited nodes.
     */
    private Document doc = null;

    @Override
    public Object start(IApplicationContext context) {
        String[] args = (String[]) context.getArguments().get("application.args");

        // Too few arguments prints usage and still returns EXIT_OK, not an error code.
        if (args.length < 3) {
            System.out
                    .println("Usage: eclipsec \u0096application com.ti.ccstudio.apps.templatesToProjectSpecs <product-ui-plugin-root> <token-map-file> <output-dir> [-launchWizard]");
            return IApplication.EXIT_OK;
        }

        File pluginRoot = new File(args[0]);
        if (!pluginRoot.exists()) {
            System.out.println("Cannot file file " + pluginRoot);
            return Integer.valueOf(1);
        }

        File tokenMapFile = new File(args[1]);
        if (!tokenMapFile.exists()) {
            System.out.println("Cannot file file " + tokenMapFile);
            return Integer.valueOf(1);
        }

        File outputDir = new File(args[2]);
        boolean launchWizard = false;
        // The flag is read only when it is the fourth of exactly four arguments; any other value,
        // or a fifth argument, leaves it false.
        if (args.length == 4) {
            launchWizard = "-launchWizard".equals(args[3]);
        }
        // Any exception from parsing or writing is printed and mapped to exit code 1.
        try {
            generateProjectSpec(pluginRoot, tokenMapFile, launchWizard, outputDir);
        } catch (Exception e) {
            e.printStackTrace();
            return Integer.valueOf(1);
        }

        return IApplication.EXIT_OK;
    }

    @Override
    public void stop() {
    }

    private void generateProjectSpec(File pluginRoot, File tokenMapFile, boolean launchWizard, File outputDir)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        doc = db.parse(new File(pluginRoot, "plugin.xml"));
        // Merges adjacent text nodes so the later serialization works on a settled tree.
        doc.getDocumentElement().normalize();
        Map<String, GroupDescriptor> groupIndex = new HashMap<String, GroupDescriptor>();
        NodeList groupNodeList = doc.getElementsByTagName("templateGroup");
        for (int i = 0; i < groupNodeList.getLength(); ++i) {
            Element eGroup = (Element) groupNodeList.item(i);
            String id = eGroup.getAttribute("id");
            String name = eGroup.getAttribute("name");
            String description = eGroup.getAttribute("description");
            String parentId = null;
            // getElementsByTagName searches all descendants, so the first group element anywhere
            // under the templateGroup, in document order, becomes the parent.
            NodeList parentGroups = eGroup.getElementsByTagName("group");
            if (parentGroups.getLength() > 0) {
                parentId = ((Element) parentGroups.item(0)).getAttribute("id");
            }

            // A repeated group id replaces the earlier entry.
            groupIndex.put(id, new GroupDescriptor(name, description, parentId));
        }

        Properties prop = new Properties();
        FileInputStream fis = new FileInputStream(new File(pluginRoot, "plugin.properties"));
        prop.load(fis);
        fis.close();

        NodeList templateSetNodeLst = doc.getElementsByTagName("templateSet");
        for (int s = 0; s < templateSetNodeLst.getLength(); s++) {

            Node fstNode = templateSetNodeLst.item(s);
            // Only the first direct template child of each templateSet is used; sets without one
            // produce no file.
            Node template = getTemplateNode(fstNode);
            if (template != null && template.getNodeType() == Node.ELEMENT_NODE) {
                Element fstElement = (Element) template;
                Attr attr = fstElement.getAttributeNode("title");
                String property = fstElement.getAttribute("title");
                // A leading % marks a property key, so "%tmpl.title" looks up "tmpl.title";
                // without it the attribute text itself is used as the key.
                if (property.startsWith("%")) {
                    property = property.substring(1);
                }

                String value = prop.getProperty(property);

                // The looked-up text, passed through escape, replaces the attribute value in the
                // DOM, so the serialized set carries resolved text instead of the key.
                attr.setNodeValue(escape(value));

                Attr attr1 = fstElement.getAttributeNode("description");
                String property1 = fstElement.getAttribute("description");
                if (property1.startsWith("%")) {
                    property1 = property1.substring(1);
                }
                String value1 = prop.getProperty(property1);

                attr1.setNodeValue(escape(value1));
                if (launchWizard) {
                    fstElement.setAttribute("launchWizard", "true");
                }

                String id = fstElement.getAttribute("id");
                // Only the last dot-separated segment names the output file, so "a.b.myTemplate"
                // gives "myTemplate.projectspec"; the full id is kept only when that segment is
                // empty.
                String[] eles = id.split("\\.");
                if (eles[eles.length - 1].length() != 0) {
                    id = eles[eles.length - 1];
                }

                String groupId = null;
                NodeList parentGroups = fstElement.getElementsByTagName("group");
                if (parentGroups.getLength() > 0) {
                    groupId = ((Element) parentGroups.item(0)).getAttribute("id");
                }

                String destinationDirPath = outputDir.getAbsolutePath();
                // Starts at "." and gains "/.." per folder level, so two group folders give
                // "./../..", which writetoFile substitutes for %OUTPUTDIR% in the token values.
                StringBuilder backPath = new StringBuilder(".");
                // The walk goes from the template's group up toward the root. The root group, and
                // any unknown id, stop the walk without adding a folder. Each level adds one
                // folder and one "/.." to backPath, which is relative from the spec file to the
                // output dir. The groups are collected child first and the folders are then added
                // root first.
                List<GroupDescriptor> groupChain = new ArrayList<GroupDescriptor>();
                for (GroupDescriptor group; groupId != null; groupId = group.parentId) {
                    group = groupIndex.get(groupId);
                    if (group == null || group.parentId == null) {
                        break;
                    }
                    groupChain.add(0, group);
                }
                // dir.properties is written only when absent, so the first template reaching a
                // folder decides its name and description and later templates leave it unchanged.
                for (GroupDescriptor group : groupChain) {
                    String subFolder = composeDirectoryName(group.name);
                    destinationDirPath += '/' + subFolder;
                    backPath.append("/..");

                    File destinationDir = new File(destinationDirPath);
                    if (!destinationDir.isDirectory()) {
                        destinationDir.mkdirs();
                    }
                    File indexFile = new File(destinationDir, "dir.properties");
                    if (!indexFile.exists()) {
                        PrintWriter w = new PrintWriter(indexFile);
                        w.println("name = " + group.name);
                        w.println("description = " + group.description);
                        w.close();
                    }
                }
                // Creating the parent here covers a template with no group folders, where the
                // output directory itself may not exist yet.
                File outputFile = new File(destinationDirPath + "/" + id + ".projectspec");
                if (!(outputFile.getParentFile().isDirectory())) {
                    outputFile.getParentFile().mkdirs();
                }
                // fstNode is the whole templateSet, not only its template child, so the set's
                // other children are written too.
                writetoFile(outputFile, fstNode, backPath.toString(), tokenMapFile);
            }

        }
    }

    /**
     * Looks only at direct children and returns the first element tagged template, or null when
     * there is none.
     */
    private Node getTemplateNode(Node parent) {
        NodeList nodes = parent.getChildNodes();
        for (int s = 0; s < nodes.getLength(); s++) {
            Node fstNode = nodes.item(s);
            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                Element fstElement = (Element) fstNode;
                if (fstElement.getTagName().equals("template")) {
                    return fstElement;
                }
            }
        }
        return null;
    }

    /**
     * Serializes the node into memory with a default Transformer, then edits the XML as plain text
     * before writing it.
     */
    private void writetoFile(File outputFile, Node node, String backPath, File tokenMapFile) {
        try {
            // Use a Transformer for output
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(node);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(bos);

            transformer.transform(source, result);

            String s = bos.toString();
            // Removes eight spaces of indentation in front of each tag.
            s = s.replace("        <", "<");
            // "<templateSet" must be renamed before "<template", because the shorter pattern also
            // matches the start of the longer one and would yield "<projectSet"; the closing tags
            // follow the same order.
            s = s.replace("<templateSet", "\n\n<projectSpec");
            s = s.replace("<template", "<project");

            s = s.replace("</templateSet", "</projectSpec");
            s = s.replace("</template", "</project");

            // The token map is reloaded for every template set; each key is replaced as literal
            // text, with %OUTPUTDIR% in its value first swapped for this set's backPath.
            Properties tokenMap = new Properties();
            FileInputStream fis = new FileInputStream(tokenMapFile);
            tokenMap.load(fis);
            fis.close();
            for (String s_tok : tokenMap.stringPropertyNames()) {
                String t_tok = tokenMap.getProperty(s_tok);
                t_tok = t_tok.replace("%OUTPUTDIR%", backPath);
                s = s.replace(s_tok, t_tok);
            }

            PrintWriter w = new PrintWriter(outputFile);
            w.print(s);
            w.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Escape special characters in XML */
    private static String escape(String text) {
        text = text.replace("\"", "&quot;");
        text = text.replace("&", "&amp;");
        text = text.replace("<", "&lt;");
        text = text.replace(">", "&gt;");
        return text;
    }

    /**
     * Builds a camel-case folder name from a group name; for example "Hello World (C++)" becomes
     * "helloWorld_cpp": spaces capitalize the next character, '(' becomes '_', the 'C' after it is
     * lowercased, each '+' becomes 'p', and the final ')' is dropped.
     */
    private static String composeDirectoryName(String title) {
        StringBuilder sb = new StringBuilder();
        char[] chars = title.trim().toCharArray();
        boolean toUpperCase = false, toLowerCase = false, lowered = false;

        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];

            // Whitespace is never kept; it only forces the next kept character to upper case.
            if (Character.isWhitespace(c)) {
                toUpperCase = true;
                continue;
            }

            if (!Character.isJavaIdentifierPart(c)) {
                // Skip these characters
                if (c == ')' || c == ']') {
                    // A closing bracket is dropped only as the last character; elsewhere it falls
                    // through and becomes '_'.
                    if (i == chars.length - 1) {
                        continue;
                    }
                }
                // Hyphens and slashes are always dropped, which also keeps a slash from adding a
                // path level.
                if (c == '-') {
                    continue;
                }
                if (c == '/') {
                    continue;
                }

                if (c == '+') {
                    c = 'p';
                } else {
                    c = '_';
                }
            }

            // An underscore sets lowered, so uppercase letters right after it are lowercased until
            // a non-uppercase character appears; "_ABc" becomes "_abc".
            if (c == '_') {
                toLowerCase = true;
            }

            if (Character.isUpperCase(c) && lowered) {
                c = Character.toLowerCase(c);
            } else {
                lowered = false;
            }

            if (toUpperCase) {
                c = Character.toUpperCase(c);
                toUpperCase = false;
            }

            if (toLowerCase) {
                c = Character.toLowerCase(c);
                toLowerCase = false;
                lowered = true;
            }

            // The first kept character is always lowercased and also starts a lowered run, so
            // "ARM" becomes "arm".
            if (sb.length() == 0) {
                c = Character.toLowerCase(c);
                lowered = true;
            }

            sb.append(c);
        }

        return sb.toString();
    }

}
